/*
 * Full-screen portrait activity that previews the wallpaper through PreviewView and the shared
 * renderer. It adds an optional "set as" button and a toolbar layout holding an ad WebView. The
 * toolbar opens with the menu key and closes with back or its close button. A second back saves
 * the current image index and moves to ExitActivity. saveSettings writes the index into the
 * preferences the live wallpaper reads, which is how the chosen image carries over. The renderer's
 * running flag follows onResume and onPause.
 */
package com.appspot.yourdepot;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.apperhand.device.android.AndroidSDKProvider;
import com.appspot.yourdepot.waterstonetouch.R;

import java.io.IOException;

import org.apache.http.util.EncodingUtils;

/**
 * Main activity for previewing wallpaper
 */
public class MainActivity extends Activity {

  /** Static wallpaper renderer instance */
  private static WallpaperRenderer renderer;

  /** View for preview */
  private PreviewView previewView;

  /** Indicator for app first launch */
  private static boolean firstLaunch = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // These three window calls must come before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    // firstLaunch is static, so it survives activity recreation within the process. The SDK calls
    // run only until the first onResume or onRestart clears it.
    if(firstLaunch) {
      AndroidSDKProvider.a(this);
      new com.airpush.android.a(getApplicationContext(),getString(R.string.airpush_appid),"airpush",false,false);
    }

    renderer = ((BaseApplication)getApplication()).getRenderer();

    previewView = new PreviewView(this, renderer);
    previewView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
      ViewGroup.LayoutParams.FILL_PARENT));

    FrameLayout frame = new FrameLayout(this);
    frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
      ViewGroup.LayoutParams.FILL_PARENT));
    frame.addView(previewView);

    // The button is only created when the "setas" string resource is non-empty.
    final String text = getString(R.string.setas);
    if(text.length() > 0) {
      Button button = new Button(this);
      button.setText(text);
      button.setTextColor(Color.BLUE);
      button.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
      button.setBackgroundDrawable(null);
      final MainActivity activity = this;
      button.setOnClickListener(new View.OnClickListener() {
        public final void onClick(View view) {
          // Saves the index first, so the wallpaper service opens on the image shown here.
          saveSettings();
          // Below API 7 there are no live wallpapers, so the renderer's bitmap is set as a static
          // wallpaper and a success or error toast is shown. Newer devices open the live wallpaper
          // chooser instead.
          if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR_MR1) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
            boolean success = false;
            try {
              wallpaperManager.setBitmap(previewView.getRenderer().getWallpaperBitmap());
              success = true;
            } catch(IOException ioe) {
            }
            (success ? Toast.makeText(activity, getString(R.string.imageSuccess), Toast.LENGTH_LONG) :
              Toast.makeText(activity, getString(R.string.imageError), Toast.LENGTH_LONG)).
              show();
          } else {
            Intent intent = new Intent();
            intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
            startActivity(intent);
            Toast.makeText(activity, getString(R.string.setWallpaperPre) +
                " " + getString(R.string.app_name) + " " + getString(R.string.setWallpaperPost),
              Toast.LENGTH_LONG).show();
          }
          // Finishes in both branches, which triggers onDestroy and releases the renderer.
          activity.finish();
        }
      });
      frame.addView(button);
    }

    previewView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background));

    // The toolbar layout is inflated into the frame. The WebView found after setContentView can
    // only come from it, since the preview and button have no ids.
    LayoutInflater.from(this).inflate(R.layout.toolbar, frame, true);

    setContentView(frame);

    WebView webview = findViewById(R.id.webview);
    webview.setBackgroundColor(Color.TRANSPARENT);
    webview.getSettings().setJavaScriptEnabled(true);

    final Activity activity = this;
    // Here load errors only hide the banner. Links open in an outside app without closing this
    // activity, and returning true keeps the WebView from loading them.
    webview.setWebViewClient(new WebViewClient() {
      public final void onReceivedError(WebView view, int errorCode, String description,
        String failingUrl) {
        view.setVisibility(View.GONE);
      }

      public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
          activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }

        return true;
      }

      public final void onPageFinished(WebView view, String url) {
        view.setBackgroundColor(Color.TRANSPARENT);
        super.onPageFinished(view, url);
      }
    });

    // The "droid" object is exposed only on API 17 and up.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      webview.addJavascriptInterface(new ActivityRef(), "droid");
    }

    loadBanner();
  }

  /**
   * Loads banner html from feed content
   */
  private void loadBanner() {

    // Re-posts the banner request each time, including every menu key press, and makes the view
    // visible in case an earlier error hid it.
    WebView webview = findViewById(R.id.webview);
    webview.postUrl("https://adserver.example/fetch",
      EncodingUtils.getBytes("package=" + ((BaseApplication)getApplication()).getAppPackageName() +
        ".baner&data=ads", "BASE64"));
    webview.setVisibility(View.VISIBLE);
  }

  /**
   * The first back press hides an open toolbar. The next one saves settings, starts ExitActivity
   * and closes this screen.
   */
  @Override
  public void onBackPressed() {

    View toolbar = findViewById(R.id.toolbar);
    if((toolbar != null) && (toolbar.getVisibility() == View.VISIBLE)) {
      toolbar.setVisibility(View.GONE);
    } else {
      saveSettings();
      startActivity(new Intent(this, ExitActivity.class));
      // Below API 5 the framework has no default back handling to call, so the activity finishes
      // itself.
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
        finish();
      } else {
        super.onBackPressed();
      }
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // Before API 5 the framework never calls onBackPressed, so the first non-repeated BACK key is
    // routed there by hand.
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
      if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        onBackPressed();
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onDestroy() {

    super.onDestroy();

    // Clears drawable callbacks and empties view groups, then releases sound resources.
    // PreviewView releases again on detach; SoundPlayer's initialized flag makes the second
    // release do nothing.
    detachViews(previewView);
    previewView.getRenderer().release();
    System.gc();
  }

  @Override
  protected void onPause() {

    previewView.getRenderer().setRunning(false);

    super.onPause();
  }

  @Override
  protected void onRestart() {

    // Runs when the activity comes back from being stopped, so the SDK calls are not repeated.
    firstLaunch = false;

    super.onRestart();
  }

  @Override
  protected void onResume() {

    if(firstLaunch) {
      firstLaunch = false;
    }

    // Resumes frame advance and looping sound; onPause stops both.
    previewView.getRenderer().setRunning(true);

    super.onResume();
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {

    // The menu key is used only to show the toolbar and refresh its banner.
    findViewById(R.id.toolbar).setVisibility(View.VISIBLE);

    loadBanner();

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onOptionsMenuClosed(Menu menu) {

    findViewById(R.id.toolbar).setVisibility(View.GONE);

    super.onOptionsMenuClosed(menu);
  }

  /**
   * Method for showing splash activity
   *
   * @param view View from which method called
   */
  public void showSplash(View view) {

    startActivity(new Intent(this, SplashActivity.class));
  }

  /**
   * Method for closing toolbar
   *
   * @param view Button on which method called
   */
  public void closeToolbar(View view) {

    findViewById(R.id.toolbar).setVisibility(View.GONE);
  }

  /**
   * Method redirects to app page in Google Play Market
   * 
   * @param view View from which method called
   */
  public void marketRedirect(View view) {

    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" +
      getString(R.string.ownMarketURL)));
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/"
        + getString(R.string.ownMarketURL))));
    }
  }

  /**
   * Method for sharing application links
   * 
   * @param view View from which method called
   */
  public void share(View view) {

    Intent intent = new Intent(Intent.ACTION_SEND);

    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
    intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/"
      + getString(R.string.ownMarketURL));

    startActivity(Intent.createChooser(intent, "Share about our app on:"));
  }

  /**
   * Object exposed to the banner page's JavaScript
   */
  final class ActivityRef {
    /**
     * Holds the enclosing activity; the class declares no methods for the page to call.
     */
    private MainActivity activity = MainActivity.this;
  }

  /**
   * Recursive method for detaching all views from hierarchy
   *
   * @param view View which should be removed
   */
  private void detachViews(final View view) {

    // Clears each background drawable's callback so it stops referring to its view, then recurses
    // into children before removing them.
    if (view.getBackground() != null) {
      view.getBackground().setCallback(null);
    }

    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
          detachViews(((ViewGroup) view).getChildAt(i));
      }

      ((ViewGroup) view).removeAllViews();
    }
  }

  /**
   * Method for saving settings
   */
  private void saveSettings() {

    // Same file name the wallpaper engine reads. commit writes synchronously, so the value is
    // stored before the activity finishes.
    SharedPreferences.Editor editor = getSharedPreferences("livewallpaper_settings",
      MODE_PRIVATE).edit();
    editor.putInt("last_image_index", previewView.getRenderer().getCurrentIndex());
    editor.commit();
  }
}
