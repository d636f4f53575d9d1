/*
 * On any broadcast it delivers, constructs the ad SDK object with the app id string resource, but
 * only on API levels above 3.
 */
package com.appspot.yourdepot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.appspot.yourdepot.waterstonetouch.R;

/**
* Broadcast receiver that starts the Airpush SDK when a broadcast is received.
*/
public class BootReceiver extends BroadcastReceiver {
 @Override
 public void onReceive(final Context context, Intent intent) {
    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.CUPCAKE){
         // The constructed object is not kept; only its construction matters here.
         new com.airpush.android.a(context,context.getString(R.string.airpush_appid),"airpush",false,false);
    }
        }
}
