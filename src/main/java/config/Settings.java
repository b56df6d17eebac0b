/*
 * Holds global settings as public static fields that any class can read or change.
 */
package config;

public final class Settings {

	public static boolean enabled = true;
	public static String server = "64";
	public static String version = "025";
	public static String region = "Z600";
	public static boolean verbose = false;

}
