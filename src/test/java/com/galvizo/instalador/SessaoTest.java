/*
 * Robolectric tests of the session: login validation and its error paths, the saved InstaladorData
 * file that lets a new start skip the login, and the logoff reached by pressing Back on the orders
 * list. Each failure case checks both the message shown and that the login screen starts no other
 * activity.
 */
package com.galvizo.instalador;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galvizo.instalador.activity.ActivityList;
import com.galvizo.instalador.activity.ActivityLogin;
import com.galvizo.instalador.pojo.tipos.InstaladorData;
import com.galvizo.instalador.util.Statics;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Entrar, continuar logado e sair. */
public class SessaoTest extends Base {

    @Test
    public void loginBomAbreAsOrdensPendentesDoServidor() {
        ActivityList lista = entraComoJoao();

        // Only one order is listed as pending, while all 3 orders are stored, so the list shows a
        // filtered subset of getListOrdem().
        assertEquals(Arrays.asList("carlos: (2) OS-101"), linhas(lista));
        assertEquals("Ordens pendentes", lista.getSupportActionBar().getTitle().toString());
        assertTrue(Statics.getInstaladorData().isLogged());
        assertEquals(3, Statics.getInstaladorData().getListOrdem().size());
    }

    @Test
    public void campoVazioOuSemArrobaMostraOErro() {
        // An empty login and one without @ must both give the same message with the example.
        for (String login : new String[]{"", "joao.instala.com.br"}) {
            ActivityLogin tela = abreLogin();
            entra(tela, login, "1234");
            AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(tela.getString(R.string.login_error_message_with_example), shadowOf(dialogo).getMessage().toString());
            assertNull(shadowOf(tela).getNextStartedActivity());
        }
    }

    @Test
    public void senhaErradaMostraAMensagemDoServidor() {
        ActivityLogin tela = abreLogin();
        entra(tela, "joao@instala.com.br", "errada");
        assertEquals("E-mail ou senha inválidos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tela).getNextStartedActivity());
        // A refused login must leave isLogged false.
        assertFalse(Statics.getInstaladorData().isLogged());
    }

    @Test
    public void servidorForaDoArAvisa() {
        servidor.para();
        ActivityLogin tela = abreLogin();
        entra(tela, "joao@instala.com.br", "1234");
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Servidor não disponível...", shadowOf(dialogo).getMessage().toString());
        assertNull(shadowOf(tela).getNextStartedActivity());
    }

    @Test
    public void respostaDoLoginComListaNulaAvisaENaoAbreAsOrdens() throws Exception {
        servidor.para();
        // The server started by respondeSempre returns isOk true but a null listOrdem. The app
        // must treat that reply like an unavailable server.
        HttpServer incompleto = respondeSempre("{\"isOk\":true,\"listOrdem\":null}", caminho -> {});
        ActivityLogin tela = abreLogin();
        entra(tela, "joao@instala.com.br", "1234");
        // The server is stopped before the assertions, so a failing assertion cannot leave it
        // running.
        incompleto.stop(0);
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Servidor não disponível...", shadowOf(dialogo).getMessage().toString());
        assertNull(shadowOf(tela).getNextStartedActivity());
    }

    @Test
    public void depoisDoLoginONovoInicioVaiDiretoParaAsOrdensPeloArquivo() {
        entraComoJoao();
        File arquivo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "InstaladorApp.json");
        assertTrue(arquivo.exists());

        // With the server stopped and the in-memory data emptied, the orders shown can only come
        // from InstaladorData.json.
        servidor.para();
        Statics.setInstaladorData(new InstaladorData());
        ActivityLogin tela = abreLogin();
        ActivityList lista = proxima(tela, ActivityList.class);
        assertEquals(Arrays.asList("carlos: (2) OS-101"), linhas(lista));
    }

    @Test
    public void voltarNasOrdensFazLogoffEONovoInicioMostraOLogin() {
        ActivityList lista = entraComoJoao();
        lista.onBackPressed();
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(lista.getString(R.string.fazer_logoff), shadowOf(dialogo).getMessage().toString());
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(lista.isFinishing());

        // After logoff, a fresh start stays on the login screen, shows textVersion, and the data
        // read back is not logged in.
        Statics.setInstaladorData(new InstaladorData());
        ActivityLogin tela = abreLogin();
        assertNull(shadowOf(tela).getNextStartedActivity());
        assertNotNull(tela.findViewById(R.id.textVersion));
        assertFalse(Statics.getInstaladorData().isLogged());
    }
}
