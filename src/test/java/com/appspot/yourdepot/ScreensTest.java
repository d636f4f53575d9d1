/*
 * Covers the small screens. ExitActivity's banner leaves through a clicked link, or through
 * SplashActivity after a load error. SplashActivity finishes after two seconds, and a boot
 * broadcast starts the ad SDK. The main looper is idled by hand, so delayed messages and
 * broadcasts run only when a test allows it.
 */
package com.appspot.yourdepot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.appspot.yourdepot.waterstonetouch.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostLog.class)
public class ScreensTest {

  /**
   * Builds an ExitActivity and checks that its banner was posted to the ad server. It then either
   * clicks a link or reports a host lookup error. In both cases the screen must be finishing, and
   * the intent it started is returned so the caller can tell the two exits apart.
   */
  private static Intent exitAd(boolean fails) {
    Activity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
    WebView webview = exit.findViewById(R.id.webview);
    assertEquals("https://adserver.example/fetch", shadowOf(webview).getLastLoadedUrl());
    if (fails) {
      shadowOf(webview).getWebViewClient().onReceivedError(webview, -2, "no host", "https://adserver.example/fetch");
    } else {
      shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, "http://example.org/offer");
    }
    assertTrue(exit.isFinishing());
    return shadowOf(exit).getNextStartedActivity();
  }

  @Test
  public void exitScreenOpensALinkOrTheSplashOnALoadError() {
    // A clicked link must leave as a VIEW intent for that same address.
    Intent link = exitAd(false);
    assertEquals(Intent.ACTION_VIEW, link.getAction());
    assertEquals("http://example.org/offer", link.getDataString());
    // After a load error the exit screen is expected to open SplashActivity instead of a link.
    assertEquals(SplashActivity.class.getName(), exitAd(true).getComponent().getClassName());
  }

  @Test
  public void splashClosesItselfAfterTwoSeconds() {
    Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // 1900 ms stays short of the 2000 ms delay, and 100 ms more reach it exactly, so the bound is
    // checked from both sides.
    ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
    assertFalse(splash.isFinishing());
    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    assertTrue(splash.isFinishing());
  }

  @Test
  public void bootStartsTheAirpushSdk() {
    // The broadcast reaches its receiver only when the main looper runs, hence the idle call
    // before the log check.
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    ShadowLooper.idleMainLooper();
    assertEquals(1, ShadowLog.getLogsForTag("Airpush").size());
  }
}
