/*
 * Turns every broadcast it receives into a new broadcast with the action "SAVE_LOCATION", leaving
 * the work to whichever receiver listens for it.
 */
package uk.co.dortetor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DailyAlarmReceiver extends BroadcastReceiver {
    public DailyAlarmReceiver()
    {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent fireIntent=new Intent("SAVE_LOCATION");
        context.sendBroadcast(fireIntent);
    }
}
