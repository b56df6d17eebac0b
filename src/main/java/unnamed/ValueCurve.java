/*
 * Holds a keyframed value curve: each keyframe has a start time, a kind and a value, and valueAt
 * either holds a keyframe's value or interpolates toward the next one. type decides how each value
 * is read, and type 0 values are blended as colors. end is the loop length used when the last
 * keyframe wraps to the first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ValueCurve {

  private int type;

  private int[] values;
  private int[] thresholds;
  private int[] kinds;
  private int end;

  private static final int[] EMPTY_INTS = new int[0];

  public ValueCurve(int type , int endVal ) {

    this.type = type;
    this.end = endVal;
  }

  public final void load( DataInputStream dis , boolean compressed  ) throws IOException {

    int len = dis.read();

    if ( len == 0 ) {

      values = EMPTY_INTS;
      thresholds = EMPTY_INTS;
      kinds = EMPTY_INTS;
    }
    else {

      values = new int[len];
      thresholds = new int[len];
      kinds = new int[len];
    }

    for ( int ii = 0; ii < len; ii++ ) {



      thresholds[ii] = dis.readInt();

      // Kind 1 holds the value until the next keyframe, kind 0 interpolates, and any other kind
      // makes valueAt return -1 once time reaches that keyframe.
      kinds[ii] = dis.read();
      int val = -1;

      // Types 0, 3, 4 and 5 read an int, types 1 and 2 read a byte or short; other types read no
      // value and store -1.
      if ( type == 0 || type == 3 || type == 4 ) {

        val = dis.readInt();

      }
      else if ( type == 1 || type == 2 ) {
        if ( compressed ) {
          val = dis.readByte();
        }
        else {
          val = dis.readShort();
        }
      }
      else if ( type == 5 ) {
        val = dis.readInt();
      }


      this.values[ii] = val ;


    }   
  }

  public final int valueAt( int time , boolean wrapped ) {

    int val = -1;
    int ii;

    // An empty curve returns a per-type default: a fixed color for type 0, 1024 for types 3 and 4,
    // else 0.
    if ( thresholds.length == 0 ) {

    	if ( type == 0 ) return 0xFF000000 | 0x00808080;
      if ( type == 3 || type == 4 ) return 1024;

      return 0;

    }


    //last threshold not after the given time, else the first
    for ( ii = thresholds.length; --ii > 0; ) {

      if ( time >= thresholds[ii] ) break;

    }


    if ( kinds[ii] == 1 || time < thresholds[ii] ) {

      val = values[ii];

    }
    else {

      int t1 = time - thresholds[ii];


      int t2 = 0;

      int next = ii + 1;

      if ( next == thresholds.length  ) { 

        //cyclic
        if ( wrapped ) {
          // Wrapping interpolates from the last keyframe to the first over end minus its
          // threshold.
          t2 = end - thresholds[ii];
          next  = 0;	  	  
        }  
        else {     	
          return values[ii];

        }
      }
      else {
        // E.g. thresholds 0 and 100 at time 50 pass t1 = 50 and t2 = 100 to the lerp.
        t2 = thresholds[next] - thresholds[ii];
      }


      int lerpMode = kinds[ii];
      if ( lerpMode == 0 ) {

        if ( type == 0 ) { //color lerping

          val = ImageSource.lerpColor( values[ii] , values[next] , t1 , t2 );

        }
        else {//int lerping

          val = ImageSource.lerp ( values[ii] , values[next] , t1 , t2 );

        }
      }
   

    }

    return val;

  }

  public final int size() {
    return this.thresholds.length;
  }

}
