/*
 * Screen shown after the user backs out of MainActivity. It loads a remote page into a WebView and
 * hands every link the page opens to an outside app. If the page fails to load, it replaces itself
 * with SplashActivity. marketRedirect is bound from the layout and opens the app's store page.
 */
package com.appspot.yourdepot;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.appspot.yourdepot.waterstonetouch.R;

import org.apache.http.util.EncodingUtils;

/**
 * Activity shown on exit
 */
public class ExitActivity extends Activity {

  /** Activity reference */
  private Activity activity;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // Must run before setContentView, or the framework rejects the title feature request.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    activity = this;

    setContentView(R.layout.exit);

    WebView webview = findViewById(R.id.webview);
    webview.getSettings().setJavaScriptEnabled(true);
    webview.setWebViewClient(new WebViewClient() {
      // A load failure hides the view and replaces this screen with the splash screen, so the user
      // never sees a broken page.
      public final void onReceivedError(WebView view, int errorCode,
        String description, String failingUrl) {
        view.setVisibility(View.GONE);
        activity.startActivity(new Intent(activity, SplashActivity.class));
        activity.finish();
      }

      // Returning true keeps the WebView from loading the link itself. The activity finishes only
      // when an outside handler was found; otherwise the exception is dropped and this screen
      // stays.
      public final boolean shouldOverrideUrlLoading(WebView view, String url) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
          activity.startActivity(intent);
          activity.finish();
        } catch (ActivityNotFoundException e) {
        }
        return true;
      }
    });

    // The POST body is the application package plus ".offer" and a data field. MainActivity sends
    // the same form with ".baner".
    webview.postUrl("https://adserver.example/fetch",
      EncodingUtils.getBytes(
        "package=" + ((BaseApplication)getApplication()).getAppPackageName() + ".offer&data=ads",
        "BASE64"));
  }

  /**
   * Method redirects to app page in Google Play Market
   * 
   * @param view View from which method called
   */
  public void marketRedirect(View view) {

    // Tries the store app's market scheme first. If no app handles it, it falls back to the web
    // store URL with the same path.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" +
      getString(R.string.ownMarketURL)));
    // NO_HISTORY keeps the store screen out of the back stack once the user leaves it.
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/"
        + getString(R.string.ownMarketURL))));
    }
  }
}
