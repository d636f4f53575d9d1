/*
 * Exercises the interactive preview, MainActivity, on a 320x480 screen. The tests cover drawing,
 * touch ripples, picture cycling, and saving the chosen index before handing off to the system's
 * live wallpaper chooser. They also cover the toolbar and menu key, the more, rate and share
 * intents, the banner web view, back handling, looping sound and ad SDK startup. Before each test,
 * setup forces the static firstLaunch flag back to true, builds a fresh activity and lays its
 * window out by hand. The tests then draw and touch the decor view directly, while the SoundLog
 * and PostLog shadows record sound calls and banner posts.
 */
package com.appspot.yourdepot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.appspot.yourdepot.waterstonetouch.R;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp", shadows = {SoundLog.class, PostLog.class})
public class MainActivityTest {

  private ActivityController<MainActivity> controller;
  private MainActivity activity;
  private View screen;
  private final Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);

  @Before
  public void launch() throws Exception {
    // firstLaunch is static, so it would keep its value from an earlier test; setting it to true
    // makes every test take the first-launch path that firstLaunchStartsTheAdSdks checks.
    Field firstLaunch = MainActivity.class.getDeclaredField("firstLaunch");
    firstLaunch.setAccessible(true);
    firstLaunch.set(null, true);
    SoundLog.calls.clear();
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    // The decor view is measured and laid out at exactly 320x480, so the pixel and touch
    // coordinates below refer to that frame.
    screen = Start.layOut(activity);
  }

  // Redraws the whole window into the one shared bitmap and reads a single pixel, so later
  // getPixel calls on bitmap see this latest draw.
  private int drawnAt(int x, int y) {
    screen.draw(new Canvas(bitmap));
    return bitmap.getPixel(x, y);
  }

  private void press(int x, int y) {
    long now = SystemClock.uptimeMillis();
    // Only ACTION_DOWN is sent, never UP, so every behaviour tested through press has to start on
    // the down event alone.
    screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
  }

  private View toolbar() {
    return activity.findViewById(R.id.toolbar);
  }

  // Expects the toolbar's second child to be a ViewGroup whose buttons are, in order, more (0),
  // rate (1), share (2) and close (3), as the tests below use them.
  private void clickToolbarButton(int index) {
    ((ViewGroup) ((ViewGroup) toolbar()).getChildAt(1)).getChildAt(index).performClick();
  }

  private boolean yellow(int color) {
    // A loose colour band that matches across antialiasing: red above 200, green above 150 and
    // blue below 100.
    return Color.red(color) > 200 && Color.green(color) > 150 && Color.blue(color) < 100;
  }

  @Test
  public void previewDrawsTheFirstBackgroundWithTheNextIcon() {
    assertTrue(yellow(drawnAt(160, 160)));
    assertTrue(Color.blue(bitmap.getPixel(10, 100)) > 120);
    // The exact icon colour is expected near the bottom-right corner in preview; WaterRippleTest
    // checks that the same pixel differs in wallpaper mode.
    assertEquals(0xFFFF8C00, bitmap.getPixel(310, 456));
  }

  @Test
  public void pressRipplesTheWaterThere() {
    // The pixel must match before the press, so a mismatch afterwards shows that the ripple moved
    // the picture at that spot.
    assertTrue(yellow(drawnAt(236, 316)));
    press(236, 316);
    assertFalse(yellow(drawnAt(236, 316)));
  }

  @Test
  public void nextIconShowsTheNextPictureAndWrapsAfterThree() {
    // Four draws with three icon presses in between: centre 3 equal to centre 0, with the first
    // three all different, shows the index wraps after three pictures.
    int[] centres = new int[4];
    for (int i = 0; i < 4; i++) {
      centres[i] = drawnAt(160, 160);
      // 310,470 falls on the next-picture icon in the bottom-right corner.
      press(310, 470);
    }
    assertNotEquals(centres[0], centres[1]);
    assertNotEquals(centres[1], centres[2]);
    assertNotEquals(centres[0], centres[2]);
    assertEquals(centres[0], centres[3]);
  }

  @Test
  public void setAsWallpaperSavesTheIndexOpensTheChooserAndCloses() {
    // One icon press moves to index 1, which is the value checked as saved below.
    press(310, 470);
    // Child 1 of the content frame is taken to be the set-as-wallpaper button.
    ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    frame.getChildAt(1).performClick();
    assertEquals(1, activity.getSharedPreferences("livewallpaper_settings", 0).getInt("last_image_index", -1));
    assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER",
      shadowOf(activity).getNextStartedActivity().getAction());
    assertEquals("Choose Water Stone Touch in the list of live wallpapers", ShadowToast.getTextOfLatestToast());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void menuShowsTheToolbarAndClosingOrCloseHidesIt() {
    // Close hides the toolbar; the banner is then hidden by hand, so the menu key can be seen to
    // bring both back.
    clickToolbarButton(3);
    assertEquals(View.GONE, toolbar().getVisibility());
    View banner = activity.findViewById(R.id.webview);
    banner.setVisibility(View.GONE);
    // Both halves of the key press are dispatched, and the toolbar and banner must be visible once
    // the pair is through.
    screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
    screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
    assertEquals(View.VISIBLE, toolbar().getVisibility());
    assertEquals(View.VISIBLE, banner.getVisibility());
    // Closing the options panel must hide the toolbar again.
    activity.onPanelClosed(Window.FEATURE_OPTIONS_PANEL, null);
    assertEquals(View.GONE, toolbar().getVisibility());
  }

  @Test
  public void moreRateAndShareStartTheirScreens() {
    // More starts SplashActivity, rate starts a market details intent, and share wraps a
    // plain-text message in a chooser whose text ends with the store details path.
    clickToolbarButton(0);
    assertEquals(SplashActivity.class.getName(),
      shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    clickToolbarButton(1);
    assertEquals("market://details?id=com.appspot.yourdepot.waterstonetouch",
      shadowOf(activity).getNextStartedActivity().getDataString());
    clickToolbarButton(2);
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent message = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("text/plain", message.getType());
    assertEquals("Water Stone Touch", message.getStringExtra(Intent.EXTRA_SUBJECT));
    assertTrue(message.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.appspot.yourdepot.waterstonetouch"));
  }

  @Test
  public void rateWithoutMarketAppOpensTheWebStore() {
    // This web address is what the activity must open when nothing handles the market intent.
    Intent web = new Intent(Intent.ACTION_VIEW,
      Uri.parse("http://play.google.com/store/apps/details?id=com.appspot.yourdepot.waterstonetouch"));
    ResolveInfo browser = new ResolveInfo();
    browser.activityInfo = new android.content.pm.ActivityInfo();
    browser.activityInfo.packageName = "browser";
    browser.activityInfo.name = "Browser";
    // Only the web intent resolves here, to a fake browser; checkActivities(true) makes starting
    // an unresolved intent throw, and the test expects marketRedirect to recover by starting the
    // web intent.
    shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
    shadowOf(activity.getApplication()).checkActivities(true);
    // The View argument is null, so this path passes only if marketRedirect does not use it.
    activity.marketRedirect(null);
    assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
  }

  @Test
  public void bannerLinkOpensTheBrowserAndLoadErrorHidesTheBanner() {
    WebView webview = activity.findViewById(R.id.webview);
    // PostLog records postUrl as a load, so the banner's POST to the ad server shows up as the
    // last loaded URL.
    assertEquals("https://adserver.example/fetch", shadowOf(webview).getLastLoadedUrl());
    WebViewClient client = shadowOf(webview).getWebViewClient();
    // true tells the WebView not to load the link itself; the activity must instead start a VIEW
    // intent for it.
    assertTrue(client.shouldOverrideUrlLoading(webview, "http://example.org/offer"));
    Intent view = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("http://example.org/offer", view.getDataString());
    // -2 is WebViewClient.ERROR_HOST_LOOKUP; after this error the banner must be gone.
    client.onReceivedError(webview, -2, "no host", "https://adserver.example/fetch");
    assertEquals(View.GONE, webview.getVisibility());
  }

  @Test
  public void backHidesTheToolbarFirstThenSavesAndOpensTheExitScreen() {
    // While the toolbar shows, the first back press only hides it: the activity does not finish
    // and starts nothing.
    activity.onBackPressed();
    assertEquals(View.GONE, toolbar().getVisibility());
    assertFalse(activity.isFinishing());
    assertEquals(null, shadowOf(activity).getNextStartedActivity());
    // Moving to index 1 gives the save on exit a non-zero value to check.
    press(310, 470);
    activity.onBackPressed();
    assertEquals(ExitActivity.class.getName(),
      shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    assertEquals(1, activity.getSharedPreferences("livewallpaper_settings", 0).getInt("last_image_index", -1));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void soundLoopsWhileThePreviewRunsAndPausesWhenItStops() {
    // Setup alone starts a forever loop; pausing the activity must leave pause as the last
    // recorded call, whatever came between.
    assertEquals("play loop -1", SoundLog.calls.get(0));
    controller.pause();
    assertEquals("pause", SoundLog.calls.get(SoundLog.calls.size() - 1));
  }

  @Test
  public void firstLaunchStartsTheAdSdks() {
    // The ad SDKs log under their own tags, and with firstLaunch forced to true each must log
    // exactly once.
    assertEquals(1, ShadowLog.getLogsForTag("Airpush").size());
    assertEquals(1, ShadowLog.getLogsForTag("Apperhand").size());
  }
}
