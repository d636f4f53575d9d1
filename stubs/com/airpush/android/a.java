/*
 * Stand-in for the Airpush ad SDK, which is an ad service and is not rebuilt here: it only logs
 * that it was started and with what.
 */
package com.airpush.android;

import android.content.Context;
import android.util.Log;

public class a {

  public a(Context context, String appId, String tag, boolean test, boolean icon) {
    Log.i("Airpush", "started for " + context.getPackageName() + " with app id " + appId
      + ", tag " + tag + ", test " + test + ", icon " + icon);
  }
}
