package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads resources in six steps, one per frame, and then makes the menu the next screen.
 */
public class DCGotham extends GameMidlet {
	private LevelScene pageMenu;
	private LevelScene currentScreen;
	private LevelScene nextScreen;
	private boolean loaded;
	private boolean loading;
	private int stepCount;
	private int stepIndex;
	private int pendingTimer;
	
	/** Screen height captured when loading starts. */
	private static int screenHeight;
	
	private TextStyle titleFont;
	private TextStyle bodyFont;
	private TextStyle buttonFont;
	private TextStyle hintFont;
	private TextStyle smallFont;
	
	private LevelRenderer mainLayer;

	/**
	 * The first call only arms loading. Each later call runs one step, and the call after step 5
	 * finishes.
	 */
	public final void updateLoading(int delta) {
		if (loaded)
		{
			// A requested screen takes over on the next update.
			if (nextScreen != currentScreen)
				currentScreen = nextScreen;
			if (currentScreen != null) {
				currentScreen.update(delta);
				// pendingTimer follows the screen's progress until it reads -1, and after that it
				// stays -1.
				if (pendingTimer != -1)				
					pendingTimer = currentScreen.getProgress();
			}
			
			return;
		}
		if (!loading) {
			stepCount = 6;
			stepIndex = 0;
			loading = true;
			// Kept for drawProgressBar, which uses this height rather than reading it again.
			screenHeight = ResourceLoader.getScreenHeight();
			return;
		}
		if(stepIndex < stepCount)
		{
			// one loading step per frame
			switch(stepIndex)
			{
			case 0:
				FixedMath.init();
				ImageSource.init();
				break;
			case 1:
				loadFonts();
				break;
			case 2:					
				{
					int wave1[] = {
							131077,
							131079,
							131078 
					};
					Bounds waveAnim1[] = ImageSource.loadFrames(wave1);
					
					int wave2[] = {
							131080,
							131082,
							131081
					};
					Bounds waveAnim2[] = ImageSource.loadFrames(wave2);
					
					CellState.setEffectSprites(
							new ImageSet(waveAnim1, true), 
							new ImageSet(waveAnim2, true)
					);
					
				}
				break;
			case 3:
				// Needs the text styles from step 1, so the steps cannot be reordered.
				mainLayer = new LevelRenderer(
						this, 
						bodyFont, 
						titleFont, 
						hintFont, 
						buttonFont, 
						hintFont, 
						smallFont
				);
				pageMenu = new LevelScene(65536, mainLayer);
				break;
			case 4:
			{
				int offset = 0;
				
				// records: type byte, index, cache flag, image id (-1 for none), extra byte
				byte data[] = ResourceLoader.loadBytes(2162716);
				// Each record is 1 + 4 + 1 + 4 + 1 = 11 bytes, so the data length has to be a
				// multiple of 11.
				int eof = data.length;
				while(offset < eof)
				{
					byte resourceType = data[offset++];
					
					int resourceIndex = LevelScene.readInt(data, offset);
					offset+=4;					
					
					boolean isResourceACache = (data[offset++] == 1);
					
					
					int imageId = LevelScene.readInt(data, offset);
					offset+=4;
					byte resourceFlag = data[offset++];
					
					Image source = null;
					
					if(imageId != -1)
					{
						// Cached images come from ImageSource, which step 0 initialised. Others
						// are loaded directly.
						if(isResourceACache)
						{
							source = ImageSource.getImage(imageId);
						}
						else
						{
							source = ResourceLoader.loadImage(imageId);
						}
					}
					
					ResourceLoader.registerResource(resourceType, resourceIndex, source, resourceFlag);
				}
			}
				break;
			case 5:
				for(int idx = 0; idx < ImageSource.getCount(); idx++)
				{
					ImageSource.loadNext();
				}
				break;
			default:
				break;
			}
			stepIndex++;
			Transition.update();
			return;
		}
		// Timing is reset so the frames spent loading do not enter the average frame time.
		loaded = true;
		loading = false;
		nextScreen = pageMenu;
		resetTiming();
		Transition.update();
	}

	/**
	 * Creates the text styles used by the screens and menus.
	 */
	private void loadFonts() {
		try {
			// Instantiate Javax.microedition.lcdui Fonts
			Font f_MaginotMedium = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			Font f_FranklinGothicDemiSizeMedium = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
			Font f_EagleSizeMedium = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			Font f_MaginotLarge = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			Font f_FranklinGothicDemiSizeLarge = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
			Font f_EagleSizeLarge = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
			
			// Instantiate text styles from above Fonts
			titleFont = new TextStyle(f_MaginotMedium, 0x115ea0, -1);
			new TextStyle(f_FranklinGothicDemiSizeMedium, 0xffffff, -1);
			bodyFont = new TextStyle(f_EagleSizeMedium, 0xffffff, 0x04b404);
			buttonFont = new TextStyle(f_MaginotLarge, 0xffffff, 0x04b404);
			hintFont = new TextStyle(f_FranklinGothicDemiSizeLarge, 0x115ea0, -1);
			smallFont = new TextStyle(f_EagleSizeLarge, 0x115ea0, -1);
			
			CellState.setDefaultStyles(buttonFont, titleFont, hintFont);
			
		} catch (IOException e) {
		}
	}

	public final void paintScreen(Graphics g) {
		if (loading) {
			// Loading fills the first half of the bar, e.g. step 3 of 6 draws 25%.
			drawProgressBar(g, 50 * stepIndex / stepCount);
			return;
		}
		if (currentScreen != null) {
			if (pendingTimer != -1) {
				// Screen progress fills the second half, e.g. 60 draws 50 + 30 = 80%.
				drawProgressBar(g, 50 + (pendingTimer >> 1));
				return;
			}
			// While a transition is active it is painted instead of the screen.
			if (Transition.active) {
				Transition.paint(g);
				if (Transition.finished) {
					Transition.active = false;
				}
			} else {
				currentScreen.paint(g);
			}
		}
	}

	/**
	 * Ends the game loop.
	 */
	public final void stop() {
		// run leaves its loop after the current frame and then releases resources itself.
		quitting = true;
	}

	public final void handlePointer(int x, int y) {
		// Input is dropped while loading.
		if (loading) {
			return;
		}
		if (currentScreen != null) {
			currentScreen.onPointer(x, y);
		}
	}

	public final void handleEvent(int event) {
		if (loading) {
			return;
		}
		if (currentScreen != null) {
			// Event 1 pauses the screen and event 5 resumes it. Other events are ignored here.
			if (event == 1) {
				currentScreen.pause();
				return;
			}
			if (event == 5) {
				currentScreen.resume();
			}
		}
	}

	/**
	 * Clears the screen to white and draws a centered progress bar.
	 * @param g <code>Graphics</code> to be drawn on
	 * @param progress Control how many percent to fill with color, range {@code 0} to {@code 100}.
	 */
	static void drawProgressBar(Graphics g, int progress) {
		// Draw white background while clearing any previous content
		g.setColor(0xffffff);
		g.fillRect(0, 0, ResourceLoader.getScreenWidth(), ResourceLoader.getScreenHeight());
		
		// Bar is half the screen width; its height scales with the screen height.
		int width = (88 * ResourceLoader.getScreenWidth() / 176);
		// The height scales with the height captured at load start, e.g. 208 gives 8 and 320 gives
		// 12, with a minimum of 5.
		int height = (screenHeight << 3) / 208;
		
		// Ensure size of bar's height is not less than 5 pixels
		if (height < 5) {
			height = 5;
		}
		
		// Set progressbar's starting position
		int startX = (ResourceLoader.getScreenWidth() - width) >> 1;
		int startY = (screenHeight - height) >> 1;
		
		// Calculate how much progressbar should be filled with color
		int nProgress = ((width - 4) * progress) / 100;
		
		g.setColor(0x000000);
		g.drawRect(startX, startY, width - 1, height - 1);
		g.fillRect(startX + 2, startY + 2, nProgress, height - 4);
	}
}
