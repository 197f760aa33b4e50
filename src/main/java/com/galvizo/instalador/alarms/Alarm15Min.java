/*
 * Broadcast receiver that runs ArquivosSD's data check each time its alarm fires.
 */
package com.galvizo.instalador.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Alarm15Min extends BroadcastReceiver
{
    public void onReceive(Context context, Intent intent)
    {
        ArquivosSD.ExecutaVerificacao(context);
    }
}
