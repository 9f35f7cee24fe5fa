/*
 * Host placeholder, on the test class path only: Robolectric 4.18.1's WallpaperManager shadow names this
 * SDK 36 class, which SDK 35 lacks. Empty; the app never uses it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
