/*
 * Simulates a rope whose tip follows fixed-point sine and cosine curves of a tick counter, and
 * draws the rope in screen space. update moves the tip, and while the actor is in mode 1 or 6 it
 * copies the tip position, a velocity from the tip's movement and a rotation into that actor.
 * render maps world coordinates to screen with a 15/256 scale and an inverted y axis. It then
 * draws either a free rope with a swing frame or an attached rope with side lines. reset or
 * configure must set a nonzero length before update, since length divides the tick.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 
 * Swinging rope: moves the tip along a fixed-point curve, passes the
 * result to the attached actor and draws the rope with its sprites.
 *
 */
public final class Pendulum {

	/**
	 * Subtracted from the tip height; in mode 6 it grows every update up to a cap.
	 */
	private int velocity;

	private int strength;

	private int anchorY;

	private int tipX;
	private int tipY;

	private int swing;
	private int ropeOffset;


	/**
	 * Divisor of the curve phase: a larger value gives a slower swing.
	 */
	private int length;
	private int amplitude;
	private int decay;
	public ImageSet sprite;
	private ImageSet ropeSprite;
	private ImageSet tipSprite;

	

	private int baseOffset;


	private int prevX = 0;
	private int prevY = 0;

	private int tick = 0;


	Pendulum() {
		
		sprite = SpriteCache.get( 0x2001E );
		ropeSprite = SpriteCache.get( 0x2003B );
		tipSprite = SpriteCache.get( 0x20040 );
	}

	public final void render(Graphics g, int ox, int oy, int camX, int camY, boolean under, Actor bob) {

		int dNum = 15;
		// The anchor is always at world x 0; only its y comes from state.
		int px0 = ox + ( dNum * ( 0 - camX ) >> 8 );
		int py0 = oy - ( dNum * ( this.anchorY - camY  ) >> 8 );

		 int px1 = ox + ( dNum * ( this.tipX - camX ) >> 8 );
		 int py1 = oy - ( dNum * ( this.tipY - camY ) >> 8 );

		if ( ! bob.isAttached() && ! bob.isHolding() )  {

			g.setColor(0x4F6269);
			g.drawLine( px0,py0,px1,py1 );
			// A second line one pixel to the right in a lighter color gives the rope a two-tone
			// width.
			g.setColor(0x69848C);
			g.drawLine( px0 + 1,py0,px1 + 1,py1 );


			//pick the frame from the swing angle
			int angle = swing << 8;
			int part = 2;

			if ( angle > 910 ) {
				part = angle < 2184 ? 1 : 0;
			}
			else if ( angle <= -910 ) {

				part = angle > -2184 ? 3 : 4;

			}


			ropeSprite.setFrame( part );
			sprite.setFrame( part );

			if ( under ) {
				ropeSprite.draw( g, px1, py1 );
			}
			else {
				sprite.draw( g, px1, py1 );
			}

		}
		else {


			FramePart pa = bob.getPart( 0 );

			// Half-spread of the side lines comes from the actor's first part; the drop is that
			// part's y plus 10, or the actor height in some states.
			int hw = pa.getX();
			int hh = 0;


			if ( pa.getY() > 0  ) {

				hh = pa.getY() + 10;

			}

			if ( bob.getState() == 19
					|| bob.getState() == 20 ) {

				hh = bob.getHeight();

			}
			else if ( bob.isHolding() ) {
				if ( bob.getState() != 23) {

					hh = 6 + bob.getHeight();

				}
			}
			g.setColor(0x4F6269);
			// When the actor is attached or holding, the rope stops 30 pixels above the tip, where
			// the tip sprite is drawn.
			g.drawLine( px0,py0,px1,py1 - 30 );
			g.setColor(0x69848C);
			g.drawLine( px0 + 1,py0,px1 + 1,py1 - 30 );

			int mode = bob.getMode();
			if ( mode == 1
					|| mode == 6
					|| mode == 3
					|| mode == 4 ) {

				if ( !bob.isHolding()
						|| mode == 1 ) {

					g.setColor(0x4F6269);
					g.drawLine( px1, py1 - 30 , px1 - hw, py1 + hh );
					g.drawLine( px1, py1 - 30, px1 + hw, py1 + hh );
					g.setColor(0x69848C);
					g.drawLine( px1 + 1, py1 - 30 , px1 + 1 - hw, py1 + hh );
					g.drawLine( px1 + 1, py1 - 30, px1 + 1 + hw, py1 + hh );


				}
			}

			tipSprite.draw(g,px1, py1 - 30);

		}

	}

	public final void update( Actor bob , int c ) {

		tick+=c;

		if ( bob.getMode() == 6 ) {
			// Integer math: c = 1 adds 0 and c = 3 adds 2; on reaching the cap the actor switches
			// to mode 1.
			this.velocity+= ( c * 2 ) / 3;

			int maxVelocity = 2464;
			if ( bob.isAttached() ) {
				maxVelocity = 1724;
			}
			
			if ( this.velocity >= maxVelocity ) {
				this.velocity = maxVelocity;

				bob.setMode( 1 );
			}

		}


		// The phase wraps at 256, e.g. tick 64 with length 100 gives 12800 / 100 = 128.
		tipX = (( this.amplitude * FixedMath.sin( (200 * tick / length) % 256 ) ) >> 8 );


		if ( bob.isAttached()) {
			this.swing = 0;
		}
		else {
			this.swing = -this.tipX/32;
		}	
		this.tipY = -( ( this.decay * FixedMath.cos((200 * tick / length) % 256 ) ) >> 8 );
		// The tip hangs below the anchor by the rope offset, velocity and base offset on top of
		// the curve.
		this.tipY+= this.anchorY - this.ropeOffset - ( this.velocity + this.baseOffset );



		// Only negative vertical speeds survive, scaled by 256 per tick; e.g. a drop of 3 over c =
		// 1 gives -768. max(c, 1) avoids division by zero when c is 0.
		int dl = Math.min( 0 ,( ( tipY - prevY ) << 8 ) / ( Math.max( c, 1 ) ) );

		if ( bob.getMode() == 1 || bob.getMode() == 6 ) {

			// Horizontal speed is dx * 104 / c, e.g. dx 5 over c = 2 gives (40 * 13) / 2 = 260.
			bob.setVelocity( ( ( ((tipX - prevX) << 3) * 13 )/ ( Math.max( c, 1 ) ) )  ,  dl );
			bob.setPosition( tipX, tipY );
			bob.setRotation( (swing * 80) / 100 );

		}

		// Stored after the actor update so the next call measures movement since this one.
		prevX= tipX;
		prevY = tipY;

	}

	/**
	 * Restarts the curve at tick 0 with default amplitude, decay and velocity. The tip is computed
	 * before baseOffset is set, so it uses the earlier baseOffset.
	 */
	public final void reset(int anchorY, int profile ) {

		strength = 0;
		setAnchor( anchorY);
		this.velocity = 2464;
		

		swing = 0;

		this.tick=0;
		ropeOffset = 0;
		length = GameTables.rates[profile];
		amplitude = 128;
		this.decay = 64;

		tipX = (( this.amplitude * FixedMath.sin( (200 * tick / length) % 256 ) ) >> 8 );

		this.tipY = -( ( this.decay * FixedMath.cos((200 * tick / length) % 256 ) ) >> 8 );
		this.tipY+= this.anchorY - this.ropeOffset - ( this.velocity + this.baseOffset );

		baseOffset = FixedMath.scale( ResourceLoader.getHeight() - 320 );

	}
	
	public final void configure( int profile , int rank ) {
		
		
    // Scales by 100 + rank/2 percent, e.g. rank 50 gives widths[profile] * 125 / 100.
    amplitude = GameTables.widths[profile] * ( 100 + ( ( rank * 100 ) / 200 ) ) /100;
    decay = GameTables.heights[profile] * (100 + ( ( rank * 100 ) / 200 ) )/100;
		
    if ( rank < 100 ) {
    
      // Slides length from rates[0] toward rates[profile + 2] as rank rises, never below the
      // latter; e.g. 200 and 100 at rank 40 give 160.
      this.length = Math.max( GameTables.rates[profile + 2], GameTables.rates[0] - ( ( rank * ( GameTables.rates[0] - GameTables.rates[profile + 2] ) ) / 100 ) );
      
    }
    else {
    	this.setRopeOffset( -Math.min( 256 , 128 + (((rank - 100)<< 8) / 300) ) );
    	
    }


    // E.g. rank 100 gives -(88700 / 200) = -443.
    this.setRopeOffset(-((rank * 887) / 200));
    
		
		
		
	}
	
	
	
	public final void setAnchor( int y ) {

		// The vertical shift depends on screen height; e.g. height 320 passes -7360 / 100 = -73 to
		// FixedMath.scale.
		anchorY = y - FixedMath.scale( -23 * ResourceLoader.getHeight() / 100 ) + 443;

	}
	
	public final void setTip( int x , int y) {
		this.tipX = x;
		this.tipY= y;
	}
	public final void resetLength(int stone) {
		this.length = GameTables.rates[1];
	}
	public final void setVelocity(int velocity) {
		this.velocity = velocity;

	}
	private void setRopeOffset( int offset ) {

		ropeOffset = offset;

	}
	
	public final int getX() {
		return tipX;
	}
	public final int getY() {
		return tipY;
	}

  public final int getSwing() {
    return swing;
  }

  public final int getAnchor() {
    return anchorY;
  }

}
