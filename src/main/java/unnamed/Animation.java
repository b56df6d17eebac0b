package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Frame parts and drawing commands read from a data stream.
 */
public final class Animation {

  private FramePart parts[];
  private int commands[][];
  private ViewBounds cache;
  private Bounds context;

  private static final FramePart[] EMPTY_PARTS = new FramePart[0];
  private static final int[][] EMPTY_COMMANDS = new int[0][0];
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


  public final void load( DataInputStream is , boolean compressed , boolean isFinal ) throws IOException {

    
    if ( compressed ) {
    
      is.read();
      is.read();
    
    }
    else {
      is.readShort();
      is.readShort();
    }

    int len = is.read();
    
    if ( len == 0 ) {
    
      parts = EMPTY_PARTS;
      
    }
    else {

      parts = new FramePart[len];
      
    }

    for ( int ii = 0; ii < len; ii++ ) {

      int b = is.read();
      short e, f;
      int g, h;

      if ( compressed ) {

        e = (short) is.readByte();
        f = (short) is.readByte();
        g = is.read();
        h = is.read();

      }
      else {
        e = is.readShort();
        f = is.readShort();
        g = is.readShort();
        h = is.readShort();
      }

      parts[ii] = new FramePart(e,f,g,h,b); 

    }



    len = is.readShort();

    if (len == 0 ) {

      commands = EMPTY_COMMANDS;

    }
    else {


      commands = new int[len][];

    }

    for ( int ii = 0; ii < len; ii++ ) {

      int[] instruction = null;

      int j = is.read();

      if ( j == 1 ) {

        instruction = new int[5];

        if ( compressed ) {

          instruction[1] = (int)is.readByte();
          instruction[2] = (int)is.readByte();
        }
        else {

          instruction[1] = (int)is.readShort();
          instruction[2] = (int)is.readShort();

        }

        int e = is.read();
        int blend = e >> 4;
        e&=0xF;

        ImageSource.resolveImage( is.readInt(), is.read() ,  e, blend + 1  , isFinal ,scratch );

        instruction[3] =  scratch[0];
        instruction[4] = scratch[1];

      }
      else if ( j == 9 ) {

        instruction = new int[5];

        if ( compressed ) {

          instruction[1] = (int)is.readByte();
          instruction[2] = (int)is.readByte();
        }
        else {

          instruction[1] = (int)is.readShort();
          instruction[2] = (int)is.readShort();

        }

        is.read();
        int e = is.readInt();

        instruction[4] = ImageSource.registerImageSet ( e, isFinal );

      }
      else if ( j == 7 ) { //clipped
    
        instruction = new int[5];

        if ( compressed ) {

          instruction[1] = (int)is.readByte();
          instruction[2] = (int)is.readByte();
          instruction[3] = (int)is.read();
          instruction[4] = (int)is.read();
        }
        else {

          instruction[1] = (int)is.readShort();
          instruction[2] = (int)is.readShort();
          instruction[3] = (int)is.readShort();
          instruction[4] = (int)is.readShort();

        }    
      
      }
      else {

        int e = is.readInt();

        instruction = new int[6]; 

        if ( compressed ) {

          instruction[2] = (int)is.readByte();
          instruction[3] = (int)is.readByte();
          
          if ( j == 4 ) {
            instruction[4] = (int)is.readByte();
            instruction[5] = (int)is.readByte();
          }
          else {
            instruction[4] = (int)is.read();
            instruction[5] = (int)is.read();  
          }
          
        }
        else {

          for ( int k = 0; k < 4; k++ ) {
            instruction[2+k] = (int)is.readShort();
          }

        }
        
        instruction[1] = e;
      }

      instruction[0] = j;
      commands[ii] = instruction;
    }

  }

  public final void paint( int x, int y, int transform ) {

    int[] oldClip = null;
    
    int co = 0 , cy = 0; int cw = 0, ch = 0;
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
        int e = instruction[3];
        
        
        ViewBounds set = ImageSource.getFrameImage( e );
        
        int js = instruction[4];
        
        int transformMx = 0;
        
        if ( ( js & 1) != 0 ) {
          
          transformMx = 1;
          
        }
        if ( ( js & 2) != 0 ) {
          
          
          transformMx |= 2;
          
        }
  
          painter.drawImage( set , tx, ty, transformMx, 20 );
          

      }
      else if ( cmd == 7 ) {
    
        //save the clip the first time, restore it before each further clip
        if ( oldClip == null ) {
          
          
          oldClip = new int[4];
          co = painter.getClipX();
          cy = painter.getClipY();
          cw = painter.getClipWidth();
          ch = painter.getClipHeight();

         
          
        }
        else {
          
          painter.setClip( co,cy,cw,ch );
  
          
        }

        painter.clipRect(  instruction[1]+x, instruction[2]+y, instruction[3], instruction[4] );
            
        
      }//clip
      else if ( cmd == 9 ) {

        int tx= instruction[1] + x;
        int ty= instruction[2] + y;

        int e = instruction[4];
        ImageSet set = ImageSource.getImageSet( e );

        Bounds c = set.getBounds();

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

        painter.setColor( instruction[1] );
        
        if ( cmd == 4 ) {
          painter.drawLine( instruction[2], instruction[3], instruction[4], instruction[5] );
        }
        else if ( cmd == 2 ) {
          painter.fillRect( instruction[2], instruction[3], instruction[4], instruction[5] );
        }
              
      }

    }

    if ( oldClip != null  ) {
      painter.setClip( co,cy,cw,ch );
    }
    painter.setTranslation(ox, oy);
  }

  public final FramePart findPart(int ccc) {


    for ( int ii = parts.length; --ii >= 0; ) {

      int matches = parts[ii].getId();

      if ( matches == ccc )  {

        return parts[ii];

      }

    }

    return null;
  }

  public final int[][] getCommands() {

    return commands;

  }



  public final ViewBounds getCache() {
    if (cache == null ) {
      cache = new ViewBounds(context.getFrameWidth(),context.getFrameHeight());

    }

    return this.cache;
  }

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
