/*
 * Stand-in for the Apperhand ad SDK, which is an ad service and is not rebuilt here: it only logs
 * that it was started and with what.
 */
package com.apperhand.device.android;

import android.content.Context;
import android.util.Log;

public class AndroidSDKProvider {

  public static void a(Context context) {
    Log.i("Apperhand", "started for " + context.getPackageName());
  }
}
