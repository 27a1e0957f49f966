package android.app.wallpaper;

/** The host's part: Robolectric's WallpaperManager on SDK 35 loads this SDK 36 class. */
public class WallpaperDescription {}
