package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * A subclass of MIDlet with standard game loop.
 * <i> the game thread calls updateLoading once per frame </i>
 *
 */
public abstract class GameMidlet extends MIDlet implements Runnable {
	/** Time stamp of the previous frame. */
	private long lastFrameTime;
	/** Next slot in {@link #frameTimes}. */
	private int frameIndex;
	/** Durations of the last 8 frames. */
	private int[] frameTimes;
	/** Sum of the last 8 frame durations, each capped at 500 ms. */
	private int totalFrameTime;
	private boolean started;
	private boolean initialized;
	
	/** 
	 * Set when the application is shutting down; ends the game loop.
	 */
	protected boolean quitting;
	private boolean destroyed;
	private boolean paused;
	private boolean resumePending;
	private static GameMidlet instance;
	private static Thread gameThread;
	private static boolean skipUpdate;
	private boolean reserved = false;

	/**
	 * The most recently constructed instance is the one getInstance and setDisplay use.
	 */
	protected GameMidlet() {
		instance = this;		
		ResourceLoader.attach(this);
	}

	/**
	 * Returns the running instance.
	 */
	public static GameMidlet getInstance() {
		return instance;
	}

	/**
	 * Game loop.
	 */
	public void run()
	{
		do
		{
			try
			{
				// Runs on the first pass only: the timing history, then resources, then start
				// event 2.
				if(!initialized)
				{
					//setup
					frameTimes = new int[8];
					resetTiming();
					ResourceLoader.initialize();
					handleEvent(2);
					initialized = true;
				}
				// Set by startApp, so resuming runs on the game thread.
				if (resumePending) 
				{
					handleEvent(1);
					ResourceLoader.notifyState(1);
					paused = false;
					resumePending = false;
					ResourceLoader.flush();
				}
				if(!paused && !quitting)
				{
					//scheduling			
					{
						long time = System.currentTimeMillis();//get stamp
						int delta = (int)(time - lastFrameTime);
						lastFrameTime = time;
						
						// A rolling sum over 8 frames, each capped at 500 ms, so one long stall
						// adds at most 500. Eight frames of 40 give 320, an average of 40.
						totalFrameTime -= Math.min(frameTimes[frameIndex], 500);
						totalFrameTime += Math.min(delta, 500);
						
						frameTimes[frameIndex] = delta;
						// & 7 wraps the index within 0..7.
						frameIndex = frameIndex+1 & 7;				
					}								
					
					// average frame time
					int cycleMS = totalFrameTime >> 3;
					
					// A skipped frame still enters the average; only the frame statistics leave it
					// out.
					if (!skipUpdate) 
					{
						ResourceLoader.getFrameStats().addFrameTime(
								frameTimes[(frameIndex - 1 < 0) ? 7 : frameIndex - 1]
						);
					}
					
					skipUpdate = false;
					
					ResourceLoader.beginFrame();
					
					// Passes the smoothed average, not the raw delta.
					updateLoading(cycleMS);

					ResourceLoader.notifyState(2);
					ResourceLoader.flush();
				}				
				// The sleep also runs while paused, so the loop never spins without yielding.
				Thread.sleep(1);
			}
			catch(Exception e)
			{
			}
		}
		while (!quitting);
		
		// Cleanup happens here only when destroyApp was not called with conditional true.
		if (quitting && !destroyed) {
			ResourceLoader.release();
			ResourceLoader.shutdown();
			handleEvent(3);
			notifyDestroyed();
		}
	}

	/**
	 * Stops the game loop; when {@code conditional} is set, waits for the game thread to end.
	 */
	protected void destroyApp(boolean conditional) {
		ResourceLoader.release();
		ResourceLoader.shutdown();
		// destroyed is set only when conditional is true, so run then skips its own cleanup.
		destroyed = conditional;
		quitting = true;
		if (conditional) {
			handleEvent(3);
			try {
				if (gameThread != null) {
					// Blocks until the game thread has left its loop.
					gameThread.join();
					gameThread = null;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Overrides respective method of javax.microedition.midlet.MIDlet to pause
	 * an already running MIDlet.
	 */
	protected void pauseApp() {
		// Repeated pause calls do nothing.
		if (!paused) {
			ResourceLoader.suspend();
			ResourceLoader.release();
			handleEvent(0);
			ResourceLoader.notifyState(0);
			paused = true;
		}
	}

	/**
	 * Overrides respective method of javax.microedition.midlet.MIDlet to start the MIDlet.
	 * If MIDlet is already running, it resumes it.
	 */
	protected void startApp() {
		if (started && paused) {
			// The frame stamp is reset so the paused time does not become one huge delta.
			lastFrameTime = System.currentTimeMillis();
			resumePending = true;
			return;
		}
		if (!started) {
			ResourceLoader.setActive(true);
			if (gameThread == null) 
			{
				//run game thread 
				gameThread = new Thread(this);
				gameThread.start();
			}
			started = true;
		}
	}

	//game impl 
	public abstract void paintScreen(Graphics graphics);

	/** Called once per frame with the average frame time. */
	public abstract void updateLoading(int dt);

	public abstract void handlePointer(int x, int y);

	/** Lifecycle events: 0 pause, 1 resume, 2 start, 3 destroy, 5 shown. */
	public abstract void handleEvent(int event);

	/**
	 * Resets the frame timing history to its default values.
	 */
	protected final void resetTiming() {
		lastFrameTime = System.currentTimeMillis();
		frameIndex = 0;
		for (int i = 0; i < 8; i++) {
			frameTimes[i] = 40;
		}		
		// 8 frames of 40 ms.
		totalFrameTime = 320;
	}

	/**
	 * Sets the current displayable of this MIDlet's display.
	 * @param d to be displayed
	 */
	public static void setDisplay(Displayable d) 
	{
		Display.getDisplay(instance).setCurrent(d);
	}

	/**
	 * Request the application manager launch the specified <code>url</code>.
	 * @return <code>false</code> if the request failed with an exception; <code>true</code> otherwise.
	 */
	public static boolean openUrl(String url) 
	{
		boolean returnValue = true;
		try {
			// When the platform requires the MIDlet to exit first, the app stops without waiting
			// for the game thread.
			if (instance.platformRequest(url)) {
				instance.destroyApp(false);
			}
		} catch (Exception e) {
			returnValue = false;
		}
		return returnValue;
	}

	/**
	 * Called when a screen's transition has ended: the frame timing starts again.
	 */
	public void transitionFinished() {
		resetTiming();
	}

	/**
	 * Keeps the next frame's duration out of the frame statistics.
	 */
	public static void requestSkipUpdate() {
		skipUpdate = true;
	}

}
