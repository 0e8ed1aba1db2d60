/*
 * Receives any broadcast it is registered for, logs it, and has LocationAlarmScheduler schedule
 * the location alarms again, so each wake-up re-arms the schedule.
 */
package com.privilia.android.myglocations.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.alarm.LocationAlarmScheduler;

//唤醒
public class BW extends BroadcastReceiver
{
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        Log.d("MyGLocations", "BW: ");
        // 重新安排下一个报警任务
        LocationAlarmScheduler.scheduleLocationAlarms(context);
    }

}
