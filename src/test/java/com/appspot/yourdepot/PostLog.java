/*
 * Robolectric shadow of WebView that turns a POST into a plain load of the same URL, so tests can
 * read the posted address through getLastLoadedUrl; the body is dropped.
 */
package com.appspot.yourdepot;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Keeps the address that a WebView posts to as its last loaded URL. */
@Implements(WebView.class)
public class PostLog extends ShadowWebView {

  @Implementation
  protected void postUrl(String url, byte[] postData) {
    loadUrl(url);
  }
}
