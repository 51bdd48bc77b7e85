/*
 * Accepts broadcasts but takes no action on any intent it receives.
 */
package com.talsavo.bridgeTheWall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
