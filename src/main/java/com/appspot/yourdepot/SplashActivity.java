/*
 * Shows the background drawable stretched over a full-screen window with no title bar, then
 * finishes itself two seconds later through a delayed message on the main thread's looper.
 */
package com.appspot.yourdepot;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.appspot.yourdepot.waterstonetouch.R;

/**
 * Splash activity, closes itself after two seconds
 */
public class SplashActivity extends Activity {

  /** Time the splash is shown, in milliseconds */
  private static final long SPLASH_TIME = 2000;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // The title feature has to be requested before setContentView below; the platform throws if
    // content has already been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    ImageView image = new ImageView(this);
    // FIT_XY stretches the picture over the whole screen and ignores its aspect ratio.
    image.setScaleType(ImageView.ScaleType.FIT_XY);
    image.setImageResource(R.drawable.background);
    setContentView(image);

    // The Handler binds to the main thread's looper, so finish runs there; ScreensTest checks that
    // the activity is still open at 1900 ms and finishing at 2000 ms.
    new Handler().postDelayed(new Runnable() {
      public void run() {
        finish();
      }
    }, SPLASH_TIME);
  }
}
