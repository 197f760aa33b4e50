package com.galvizo.instalador;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvizo.instalador.activity.ActivityList;
import com.galvizo.instalador.activity.ActivityLogin;
import com.galvizo.instalador.pojo.tipos.InstaladorData;
import com.galvizo.instalador.util.Statics;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import servidor.ServidorStub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base dos testes: o servidor de stubs/ no ar, as três URLs apontadas para ele, o estado do app como
 * num início limpo, as permissões concedidas e as tarefas de fundo executadas na hora.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Base {

    protected ServidorStub servidor;

    @Before
    public void preparaBase() throws Exception {
        servidor = new ServidorStub("stubs/dados.json");
        apontaPara(servidor.url());
        Statics.setInstaladorData(new InstaladorData());
        Statics.getListAceiteSim().clear();
        Statics.getListAceiteNao().clear();
        Statics.getListNovosServicos().clear();
        Statics.getListNovosFormularios().clear();
        Statics.getListNovosFormulariosJson().clear();
        Statics.setLastData(null);
        Statics.getVariaveis().setBitmap(null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // O som de notificação que um aparelho tem
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo(500, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
    }

    @After
    public void paraServidor() {
        servidor.para();
    }

    static void apontaPara(String url) {
        Statics.SERVER_URL = url + "appinstalador/";
        Statics.UPDATE_URL = url + "internal/v1/json/";
        Statics.GEO_URL = url;
    }

    /**
     * Aponta as URLs para um servidor que, a cada pedido, roda antes o que se dá (com o pedido ainda
     * em curso) e responde sempre o mesmo texto.
     */
    static HttpServer respondeSempre(String resposta, Consumer<String> duranteOPedido) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", troca -> {
            duranteOPedido.accept(troca.getRequestURI().getPath());
            byte[] bytes = resposta.getBytes(StandardCharsets.UTF_8);
            troca.sendResponseHeaders(200, bytes.length);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(bytes);
            }
        });
        http.start();
        apontaPara("http://127.0.0.1:" + http.getAddress().getPort() + "/");
        return http;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityLogin abreLogin() {
        return Robolectric.buildActivity(ActivityLogin.class).setup().get();
    }

    /** Digita login e senha e toca em Entrar. */
    static void entra(ActivityLogin tela, String login, String senha) {
        ((EditText) tela.findViewById(R.id.textLogin)).setText(login);
        ((EditText) tela.findViewById(R.id.textSenha)).setText(senha);
        tela.findViewById(R.id.buttonEnter).performClick();
        idle();
    }

    /** Abre a tela que a atual pediu, conferindo a classe. */
    static <T extends Activity> T proxima(Activity de, Class<T> classe) {
        Intent intent = shadowOf(de).getNextStartedActivity();
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    static ActivityList entraComoJoao() {
        ActivityLogin login = abreLogin();
        entra(login, "joao@instala.com.br", "1234");
        return proxima(login, ActivityList.class);
    }

    /** Os textos das linhas que a lista mostra. */
    static List<String> linhas(Activity tela) {
        ListView lista = tela.findViewById(R.id.listItens);
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++)
            textos.add(((TextView) lista.getAdapter().getView(i, null, lista).findViewById(R.id.textListView)).getText().toString());
        return textos;
    }
}
