/*
 * Application subclass that hands the base application a new WaterRipple on each getRenderer call
 * and its own package name, and stores itself statically on creation.
 */
package com.appspot.yourdepot.waterstonetouch;

import com.appspot.yourdepot.BaseApplication;
import com.appspot.yourdepot.WallpaperRenderer;

public class MyApplication extends BaseApplication
{
	private static MyApplication instance;
	
	@Override
	public final WallpaperRenderer getRenderer()
	{
		return new WaterRipple();
	}

	@Override
	public final String getAppPackageName()
	{
		return MyApplication.class.getPackage().getName();
	}
	
	@Override
    public void onCreate()
    {
		super.onCreate();
		instance = this;
    }
	
}
