/*
 * Holds the single wallpaper renderer for the whole process, so the live wallpaper service and the
 * preview screen work on the same object. It also gives the other classes the package name they
 * use to build ad request bodies. The static instance field is set when the application is
 * created.
 */
package com.appspot.yourdepot;

import android.app.Application;

/**
 * Custom application class for caching wallpaper renderer
 */
public class BaseApplication extends Application {

    /**
     * Set in onCreate; nothing in this class reads it back.
     */
    private static BaseApplication instance;

    private WallpaperRenderer renderer;

    public void onCreate() {
            super.onCreate();
            instance = this;
    }

  /**
   * Getter of wallpaper render instance
   * 
   * @return WallpaperRenderer
   */
  public WallpaperRenderer getRenderer() {

    // Lazily created on first call; LiveWallpaper and MainActivity both get it here, so they share
    // one index, running flag and sound player.
    if(renderer == null) {
            renderer = new WallpaperRenderer();
    }

    return renderer;
  }

  /**
   * Getter of package name
   * 
   * @return String
   */
  public String getAppPackageName() {

    // Taken from this class's package; callers append ".offer" or ".baner" to it.
    return BaseApplication.class.getPackage().getName();
  }
}
