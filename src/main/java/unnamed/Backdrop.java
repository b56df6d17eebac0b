/*
 * Draws a scrolling backdrop: it fills the screen with a flat color, then draws each loaded layer
 * image set shifted vertically by a parallax offset computed from the camera. The constructor
 * loads the layer at index 0 only, records that layer's first part y as the base, and reads
 * per-slot values from a second image set. release drops every reference, and the object must not
 * be drawn afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 
 * Background layers drawn behind the play area, each moved with the
 * camera at its own speed.
 *
 */
public final class Backdrop {

  private ImageSet[] layers;


  private static final int[] LAYER_IDS = { 0x20041  };
  private static int[] LAYER_SPEEDS = { 1000, 500, 505, 515, 525 ,530, 500 };
  private int phase , baseY;


  private int offset;


  private int slotCount = 6;
  /**
   * Negated y of each part in the slot image set, or -1 where the set has no part at that index.
   */
  private int[] slotValues;

  static {
    int[] bgColors = {  12116991, 5620223, 4548312, 1712458, 1249337, 12116991 };
  }

  Backdrop() {

    this.layers = new ImageSet [LAYER_IDS.length];

    for ( int ii = 0; ii < LAYER_IDS.length; ii++ ){

      if ( ii == 0 ) {

        layers[ii] = new ImageSet ( ImageSource.load( LAYER_IDS[ii] ) );

      }

    }

    // Requires the first layer to have a part 0; getBaseOffset and getScaledBase are derived from
    // it.
    this.baseY = layers[0] .getPart( 0 ).getY();

    this.slotValues = new int[slotCount];

    ImageSet slots = new ImageSet( ImageSource.load( 0x2002E ) );

    for ( int ii = 0; ii < slotCount; ii++ ) {

      FramePart slot = slots.getPart(  ii );

      if ( slot == null ) {

        this.slotValues[ii] = -1;

      }
      else {

        this.slotValues[ii] = -slot.getY();


      }

    }


  }

  public final void release() {

    for ( int ii = 0; ii < LAYER_IDS.length; ii++ ) {

      if ( layers[ii] != null ) {

        layers[ii] = null;

      }

    }

    layers = null;
    slotValues = null;
    
  }

  public final void draw(Graphics g, int boardX, int boardY, int camY ) {


    final int WIDTH = ResourceLoader.getWidth();
    final int HEIGHT = ResourceLoader.getHeight();

    phase = 0;

    int tx = boardX;

    g.setColor( 0xB8E3FF );
    g.fillRect( 0  , 0 , WIDTH  , HEIGHT );

    // Drawn from the highest index down, so lower-index layers end up on top.
    for ( int ii = LAYER_IDS.length - 1; ii >= 0; ii-- ) {

      if ( layers[ii] != null ) {

        //parallax: the layer follows the camera at its own speed
        int ty = boardY - ( 15 * ( -offset + ( offset - camY ) * ( LAYER_SPEEDS[ii] - 50 ) / 1000 ) >> 8 );

        layers[ii].draw( g, tx, ty );

      }

    }

  }//render

  /**
   * Sets the same mode on every loaded layer and returns -1 in every case.
   */
  public final int setLayerValue( int index ) {

    for ( int ii = LAYER_IDS.length; --ii >= 0; ) {

      ImageSet layer = this.layers[ii];

      if ( layer != null ) {

        layer.setMode( index );

      }

    }

    return -1;

  }

  public final int getBaseOffset(){
    return -this.baseY;  	
  }

  public final int getScaledBase() {
		// Undoes the 15/256 screen scale, e.g. baseY -30 gives (30 << 8) / 15 = 512.
		return ( ( -this.baseY ) << 8 ) / 15;
  }

  public final void setOffset(int offX) {
	  
	  offset = offX;
	  
  }

}
