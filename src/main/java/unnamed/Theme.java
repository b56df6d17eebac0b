package unnamed;

/**
 * Styles and labels of the popups, set by {@link LevelRenderer} from the
 * loaded fonts and strings.
 */
public final class Theme {

	public static TextStyle primaryStyle;
	public static TextStyle secondaryStyle;
	public static TextStyle tertiaryStyle;
	public static TextStyle titleStyle;
	public static String levelLabel;
	public static String scoreLabel;
	public static String timeLabel;
}
