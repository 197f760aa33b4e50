/*
 * Robolectric tests of the repeating sync. After login an alarm aimed at Alarm15Min is scheduled,
 * and firing it sends the pending acceptances, reloads the orders, warns about new ones and saves
 * them to InstaladorData.json. The second test shows that an entry queued while a send is in
 * progress stays for the next send.
 */
package com.galvizo.instalador;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.galvizo.instalador.alarms.Alarm15Min;
import com.galvizo.instalador.alarms.ArquivosSD;
import com.galvizo.instalador.util.Statics;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** O alarme de 15 min envia o que está pendente e atualiza as ordens. */
public class SincronizacaoTest extends Base {

    @Test
    public void oAlarmeEnviaOPendenteEAvisaDeOrdensNovas() throws Exception {
        entraComoJoao();
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarmes = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarme = alarmes.getNextScheduledAlarm();
        // 900000 ms is the 15 minutes of the alarm's repeat interval.
        assertEquals(900000, alarme.interval);
        Intent disparo = shadowOf(alarme.operation).getSavedIntent();
        assertEquals(Alarm15Min.class.getName(), disparo.getComponent().getClassName());

        // Um aceite que ficou sem envio, e uma ordem nova no servidor
        Statics.getListAceiteSim().add("ord1");
        JsonObject nova = servidor.dados().getAsJsonArray("ordens").get(3).getAsJsonObject().deepCopy();
        nova.addProperty("_id", "ord5");
        nova.addProperty("link_instalador", "inst1");
        nova.addProperty("identificacao_ordem", "OS-104");
        servidor.dados().getAsJsonArray("ordens").add(nova);

        // Sending the PendingIntent fires the alarm as the system would.
        alarme.operation.send();
        idle();

        assertTrue(servidor.dados().getAsJsonArray("ordens").get(0).getAsJsonObject().get("aceite").getAsBoolean());
        assertTrue(Statics.getListAceiteSim().isEmpty());
        // The 3 orders held before plus the new OS-104.
        assertEquals(4, Statics.getInstaladorData().getListOrdem().size());
        assertEquals(app.getString(R.string.new_orders_found), ShadowToast.getTextOfLatestToast());
        String salvo = new String(Files.readAllBytes(new File(app.getFilesDir(), "InstaladorApp.json").toPath()), "UTF-8");
        assertTrue(salvo.contains("OS-104"));
    }

    @Test
    public void oQueEntraDuranteOEnvioFicaParaOProximo() throws Exception {
        entraComoJoao();
        Statics.getListAceiteSim().add("ord1");
        // O instalador recusa outra ordem enquanto o envio está em curso
        HttpServer lento = respondeSempre("{\"isOk\":true}", caminho -> {
            // The handler adds ord3 to the refusal list while the save request is being served,
            // that is, during the send.
            if (caminho.endsWith("/save")) Statics.getListAceiteNao().add("ord3");
        });
        ArquivosSD.ExecutaVerificacao(RuntimeEnvironment.getApplication());
        idle();
        lento.stop(0);
        // Sent entries are removed, but ord3, added mid-send, must survive, so the lists cannot
        // simply be cleared after a save.
        assertTrue(Statics.getListAceiteSim().isEmpty());
        assertEquals(Arrays.asList("ord3"), Statics.getListAceiteNao());
    }
}
