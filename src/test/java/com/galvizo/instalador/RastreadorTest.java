/*
 * Robolectric tests of the tracker-data screen that the login opens when the master password is
 * used. The first test builds ActivityDados from the intent the login started and checks the
 * decoded fields. It then checks that the screen refreshes after the server data changes, that the
 * map button opens a geo intent, and that fetching stops once the activity is destroyed. The
 * second test checks the toasts for an unknown serial and for an unreachable server, and that no
 * activity starts in either case.
 */
package com.galvizo.instalador;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galvizo.instalador.activity.ActivityDados;
import com.galvizo.instalador.activity.ActivityLogin;
import com.galvizo.instalador.util.Statics;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Últimos dados de um rastreador, pelo login com a senha mestra. */
public class RastreadorTest extends Base {

    private static final String SENHA_MESTRA = "MASTER_PASSWORD_PLACEHOLDER";

    @Test
    public void mostraOsDadosDecodificadosAtualizaEAbreOMapa() {
        ActivityLogin login = abreLogin();
        entra(login, "358000000000003", SENHA_MESTRA);
        // The activity is built from the intent the login started, so it receives whatever that
        // intent carries. setup() takes it through create, start and resume.
        ActivityController<ActivityDados> controle = Robolectric.buildActivity(ActivityDados.class,
                shadowOf(login).getNextStartedActivity()).setup();
        ActivityDados dados = controle.get();

        assertEquals("Dados: 358000000000003", dados.getSupportActionBar().getTitle().toString());
        String texto = ((TextView) dados.findViewById(R.id.labelDados)).getText().toString();
        assertTrue(texto, texto.contains("Motorista: 000123"));
        assertTrue(texto, texto.contains("Sinal GPS: Válido"));
        assertTrue(texto, texto.contains("Endereço: Rua Augusta, 500 - Consolação, São Paulo - SP"));
        assertTrue(texto, texto.contains("Velocidade: 42"));
        assertTrue(texto, texto.contains("Texto RS232: PORTA ABERTA"));
        assertTrue(texto, texto.contains("Velocidade OBD: 41"));

        // O servidor recebe uma posição nova; em 5 s a tela a mostra
        JsonObject gps = servidor.dados().getAsJsonArray("rastreadores").get(0).getAsJsonObject()
                .getAsJsonObject("ultimo_liberado").getAsJsonObject("GPS");
        // The edit goes into the object returned by servidor.dados(). The next assertion relies on
        // the server answering from that same object.
        gps.addProperty("SPEED", "77");
        // Advancing the main looper by 5 s lets a delayed refresh run. Seeing 77 on the label
        // proves the screen fetched again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        texto = ((TextView) dados.findViewById(R.id.labelDados)).getText().toString();
        assertTrue(texto, texto.contains("Velocidade: 77"));

        dados.findViewById(R.id.buttonMap).performClick();
        Intent mapa = shadowOf(dados).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mapa.getAction());
        assertEquals("geo:-23.5534,-46.6521?q=-23.5534,-46.6521(358000000000003)", mapa.getData().toString());

        // Fechada sem Voltar (pelo sistema), a tela não busca mais
        controle.pause().stop().destroy();
        gps.addProperty("SPEED", "88");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("77", Statics.getLastData().getSPEED());
    }

    @Test
    public void serialDesconhecidoOuServidorForaDoArAvisamMesmoDepoisDeOutroRastreador() {
        ActivityLogin login = abreLogin();
        entra(login, "358000000000001", SENHA_MESTRA);
        assertEquals(ActivityDados.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // The same login screen is reused after a successful entry, so the earlier tracker must
        // not hide the error for the unknown serial.
        entra(login, "999", SENHA_MESTRA);
        assertEquals("Serial não encontrado: 999", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        servidor.para();
        entra(login, "358000000000003", SENHA_MESTRA);
        assertEquals(login.getString(R.string.last_data_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
