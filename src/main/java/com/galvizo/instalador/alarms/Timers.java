package com.galvizo.instalador.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Timers
{
    public static void CarregaTimers(Context contexto)
    {
        //agenda o Alarm15Min para rodar a cada intervalo determinado em ms
        Log.i("Alarm","Config");
        AlarmManager service = (AlarmManager) contexto.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(contexto, Alarm15Min.class);
        // The same request code and intent return one PendingIntent, so repeated calls replace the
        // alarm instead of adding another.
        PendingIntent pending = PendingIntent.getBroadcast(contexto, 0, i, 0);
        long intervalo = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
        service.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalo, intervalo, pending);
        Log.i("Alarm","Config OK...");
        // The first alarm fires one interval from now, so this call covers startup.
        ArquivosSD.ExecutaVerificacao(contexto);//executa na primeira chamada do app
    }
}
