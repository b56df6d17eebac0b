/*
 * Reads an animation from a stream into a table of frame parts and a list of drawing commands,
 * then replays those commands through the shared painter. load must run before paint, findPart or
 * hasEffect unless the constructor was given empty = true, because until then both arrays are
 * null. Each command is an int array whose slot 0 holds the command code. Image and image-set
 * commands are resolved through ImageSource while loading, so paint only looks them up by index.
 * The cached ViewBounds is sized from the Bounds given at construction and lives until clearCache
 * drops it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Frame parts and drawing commands read from a data stream.
 */
public final class Animation {

  /**
   * Frame parts in stream order; findPart searches them by id.
   */
  private FramePart parts[];
  /**
   * One int array per command: [0] is the code, and the meaning of the other slots depends on the
   * code, as laid out in load.
   */
  private int commands[][];
  private ViewBounds cache;
  private Bounds context;

  private static final FramePart[] EMPTY_PARTS = new FramePart[0];
  private static final int[][] EMPTY_COMMANDS = new int[0][0];
  /**
   * Shared output buffer for ImageSource.resolveImage; every call overwrites it, so load copies
   * both values out before the next command.
   */
  private static int scratch[] = new int[2];
  
  public Animation(boolean empty,Bounds context) {
    //if an empty animation, set as empty
    //(but still hold on to context)
    if ( empty ) {
      parts = EMPTY_PARTS;
      commands = EMPTY_COMMANDS;
    }
    this.context = context;
  }


  /**
   * In compressed form coordinates are signed bytes and sizes are unsigned bytes; otherwise every
   * field is a signed short.
   */
  public final void load( DataInputStream is , boolean compressed , boolean isFinal ) throws IOException {

    
    // The stream begins with a header of two fields that is read and discarded.
    if ( compressed ) {
    
      is.read();
      is.read();
    
    }
    else {
      is.readShort();
      is.readShort();
    }

    // The part count is one unsigned byte, so a single animation holds at most 255 parts.
    int len = is.read();
    
    if ( len == 0 ) {
    
      parts = EMPTY_PARTS;
      
    }
    else {

      parts = new FramePart[len];
      
    }

    for ( int ii = 0; ii < len; ii++ ) {

      // Each part record is id, x, y, width and height, in that order.
      int id = is.read();
      short x, y;
      int width, height;

      if ( compressed ) {

        x = (short) is.readByte();
        y = (short) is.readByte();
        width = is.read();
        height = is.read();

      }
      else {
        x = is.readShort();
        y = is.readShort();
        width = is.readShort();
        height = is.readShort();
      }

      parts[ii] = new FramePart(x,y,width,height,id); 

    }



    // The command count is a signed short, read after all part records.
    len = is.readShort();

    if (len == 0 ) {

      commands = EMPTY_COMMANDS;

    }
    else {


      commands = new int[len][];

    }

    for ( int ii = 0; ii < len; ii++ ) {

      int[] instruction = null;

      int cmd = is.read();

      if ( cmd == 1 ) {

        instruction = new int[5];

        if ( compressed ) {

          instruction[1] = is.readByte();
          instruction[2] = is.readByte();
        }
        else {

          instruction[1] = is.readShort();
          instruction[2] = is.readShort();

        }

        // The high nibble is the blend and the low nibble is the transform, e.g. 0x35 gives blend
        // 3 (passed on as 4) and transform 5.
        int transform = is.read();
        int blend = transform >> 4;
        transform&=0xF;

        // The int and the byte that follow select the image; the resolved region and flags land in
        // scratch and become slots 3 and 4.
        ImageSource.resolveImage( is.readInt(), is.read() ,  transform, blend + 1  , isFinal ,scratch );

        instruction[3] =  scratch[0];
        instruction[4] = scratch[1];

      }
      else if ( cmd == 9 ) {

        instruction = new int[5];

        if ( compressed ) {

          instruction[1] = is.readByte();
          instruction[2] = is.readByte();
        }
        else {

          instruction[1] = is.readShort();
          instruction[2] = is.readShort();

        }

        // One byte is skipped; only the set id is kept, and its registered index goes into slot 4
        // while slot 3 stays 0.
        is.read();
        int setId = is.readInt();

        instruction[4] = ImageSource.registerImageSet ( setId, isFinal );

      }
      else if ( cmd == 7 ) { //clipped
    
        instruction = new int[5];

        if ( compressed ) {

          instruction[1] = is.readByte();
          instruction[2] = is.readByte();
          instruction[3] = is.read();
          instruction[4] = is.read();
        }
        else {

          instruction[1] = is.readShort();
          instruction[2] = is.readShort();
          instruction[3] = is.readShort();
          instruction[4] = is.readShort();

        }    
      
      }
      else {

        // Line, fill and any other code share one layout: [1] is the color and [2..5] are four
        // coordinates.
        int color = is.readInt();

        instruction = new int[6]; 

        if ( compressed ) {

          instruction[2] = is.readByte();
          instruction[3] = is.readByte();
          
          // For lines (code 4) all four compressed values are signed, since both ends are points;
          // for other codes the last two are unsigned sizes.
          if ( cmd == 4 ) {
            instruction[4] = is.readByte();
            instruction[5] = is.readByte();
          }
          else {
            instruction[4] = is.read();
            instruction[5] = is.read();  
          }
          
        }
        else {

          for ( int k = 0; k < 4; k++ ) {
            instruction[2+k] = is.readShort();
          }

        }
        
        instruction[1] = color;
      }

      instruction[0] = cmd;
      commands[ii] = instruction;
    }

  }

  /**
   * The painter's translation is moved to (x, y) for the whole pass and put back at the end, so
   * callers see it unchanged. transform is applied only to image-set commands.
   */
  public final void paint( int x, int y, int transform ) {

    int[] oldClip = null;
    
    int cx = 0 , cy = 0; int cw = 0, ch = 0;
    Painter painter = ResourceLoader.getPainter(); 
    
    
    int ox = painter.getTranslateX();
    int oy = painter.getTranslateY();
    
    painter.setTranslation( x, y );
    
    for ( int i = 0, l = commands.length; i < l; i++ ) {
      
      int[] instruction = commands[i];


      int cmd = instruction[0];

      if ( cmd == 1 ) { //image frame

        int tx= instruction[1] ;
        int ty= instruction[2];
        int region = instruction[3];
        
        
        ViewBounds image = ImageSource.getFrameImage( region );
        
        int flags = instruction[4];
        
        int transformMx = 0;
        
        // Only bits 0 and 1 of the stored flags pass through, so flags 3 gives transformMx 3 and
        // flags 4 gives 0.
        if ( ( flags & 1) != 0 ) {
          
          transformMx = 1;
          
        }
        if ( ( flags & 2) != 0 ) {
          
          
          transformMx |= 2;
          
        }
  
          painter.drawImage( image , tx, ty, transformMx, 20 );
          

      }
      else if ( cmd == 7 ) {
    
        //save the clip the first time, restore it before each further clip
        if ( oldClip == null ) {
          
          
          // Clip commands store their rectangles relative to (x, y), so the offset is added by
          // hand here.
          oldClip = new int[4];
          cx = painter.getClipX();
          cy = painter.getClipY();
          cw = painter.getClipWidth();
          ch = painter.getClipHeight();

         
          
        }
        else {
          
          // Each later clip command starts again from the saved clip, so clips replace one another
          // instead of shrinking cumulatively.
          painter.setClip( cx,cy,cw,ch );
  
          
        }

        painter.clipRect(  instruction[1]+x, instruction[2]+y, instruction[3], instruction[4] );
            
        
      }//clip
      else if ( cmd == 9 ) {

        int tx= instruction[1] + x;
        int ty= instruction[2] + y;

        ImageSet set = ImageSource.getImageSet( instruction[4] );

        Bounds c = set.getBounds();

        // The set's origin is subtracted to get its top-left corner, e.g. tx 50 with origin 10 and
        // width 20 spans x 40 to 60.
        int x0 = tx - c.getOriginX() ;
        int y0 = ty - c.getOriginY() ;

        int x1 = x0 + ( c.getWidth() );
        int y1 = y0 + ( c.getHeight() );

        //skip sets that lie outside the current clip
        if (!(( x1  >  painter.getClipX() 
            && y1 > painter.getClipY() 
            && x0 <  painter.getClipX() + painter.getClipWidth() 
            && y0 <  painter.getClipY() + painter.getClipHeight() ) ) )
         continue;

        set.setTransform( transform );

        set.paint( tx ,ty );


      }
      else {

        // Only codes 4 and 2 draw anything; any other code only sets the painter color.
        painter.setColor( instruction[1] );
        
        if ( cmd == 4 ) {
          painter.drawLine( instruction[2], instruction[3], instruction[4], instruction[5] );
        }
        else if ( cmd == 2 ) {
          painter.fillRect( instruction[2], instruction[3], instruction[4], instruction[5] );
        }
              
      }

    }

    // The clip is restored only when a clip command ran, which means cx..ch hold the saved values.
    if ( oldClip != null  ) {
      painter.setClip( cx,cy,cw,ch );
    }
    painter.setTranslation(ox, oy);
  }

  /**
   * Searches from the end, so with duplicate ids the last part read wins; returns null when no
   * part has the id.
   */
  public final FramePart findPart(int id) {


    for ( int ii = parts.length; --ii >= 0; ) {

      if ( parts[ii].getId() == id )  {

        return parts[ii];

      }

    }

    return null;
  }

  /**
   * Returns the live internal array, so a change made through it alters what paint draws.
   */
  public final int[][] getCommands() {

    return commands;

  }



  /**
   * Created lazily at the frame size of the context; a null context makes this throw a
   * NullPointerException.
   */
  public final ViewBounds getCache() {
    if (cache == null ) {
      cache = new ViewBounds(context.getFrameWidth(),context.getFrameHeight());

    }

    return this.cache;
  }

  /**
   * True as soon as any command is an image-set command (code 9).
   */
  public final boolean hasEffect() {

    for ( int i = commands.length; --i >= 0; ) {

      int[] instruction = commands[i];

      int cmd = instruction[0];

      if ( cmd == 9 ) { return true; }

    }

    return false;
  }


  public final void clearCache() {

    if ( this.cache != null ) {

      this.cache = null;

    }

  }

}
