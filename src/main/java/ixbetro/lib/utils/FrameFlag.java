package ixbetro.lib.utils;

/**
 * Names shared by the framework classes.
 */
public class FrameFlag {
	/** The one SharedPreferences file that holds the user's login and first-use flags. */
	public static final String SHARD_NAME = "ixbetro_shared";
}
