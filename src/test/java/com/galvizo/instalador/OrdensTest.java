/*
 * Logs in through entraComoJoao and drives ActivityList as the pending list, the accepted list and
 * the order detail. It checks row texts from the stub data, the confirmation dialogs and what the
 * stub server stores. Its static helpers are shared: tocaNaLinha taps a row and opens an
 * ActivityList when one starts, while pesquisa, espera and procura type into the search view and
 * wait for the background filter to change the row count.
 */
package com.galvizo.instalador;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galvizo.instalador.activity.ActivityList;
import com.galvizo.instalador.activity.ActivityLogin;
import com.galvizo.instalador.pojo.tipos.InstaladorData;
import com.galvizo.instalador.util.Statics;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Listas de ordens, pesquisa, detalhe com aceite e o local no mapa. */
public class OrdensTest extends Base {

    @Test
    public void listasPendenteEAceitaTrocamPelosBotoes() {
        ActivityList pendentes = entraComoJoao();
        // On the pending list the left button is disabled, and the right one finishes the screen
        // and opens the accepted list.
        assertFalse(pendentes.findViewById(R.id.buttonLeft).isEnabled());
        pendentes.findViewById(R.id.buttonRight).performClick();
        assertTrue(pendentes.isFinishing());
        ActivityList aceitas = proxima(pendentes, ActivityList.class);

        // Each row reads "name: (a/b) order code", with values taken from the stub data.
        assertEquals(Arrays.asList("carlos: (4/1) OS-102", "ana: (0/2) OS-103"), linhas(aceitas));
        assertEquals("Ordens aceitas", aceitas.getSupportActionBar().getTitle().toString());
        assertFalse(aceitas.findViewById(R.id.buttonRight).isEnabled());

        // O ícone de informação abre o detalhe da ordem
        ListView lista = aceitas.findViewById(R.id.listItens);
        // Even a row view made fresh by getView starts the detail when its info icon is tapped,
        // which shows that the click listener is set when the row is built.
        lista.getAdapter().getView(1, null, lista).findViewById(R.id.imagemview3).performClick();
        ActivityList detalhe = proxima(aceitas, ActivityList.class);
        assertEquals("OS-103: Detalhes da ordem", detalhe.getSupportActionBar().getTitle().toString());
        // Detail opened from the accepted list has no Yes/No buttons.
        assertNull(detalhe.findViewById(R.id.layoutYesNo));
    }

    @Test
    public void semOrdensAvisa() {
        // remove shifts any later entries down. This login then gets no orders.
        servidor.dados().getAsJsonArray("ordens").remove(3);
        ActivityLogin login = abreLogin();
        entra(login, "maria@instala.com.br", "abcd");
        ActivityList lista = proxima(login, ActivityList.class);
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(lista.getString(R.string.warning_no_orders), shadowOf(dialogo).getMessage().toString());
        assertTrue(linhas(lista).isEmpty());
    }

    @Test
    public void pesquisaFiltraSemDiferencaDeMaiusculasEMantemAoVoltar() throws Exception {
        ActivityList pendentes = entraComoJoao();
        pendentes.findViewById(R.id.buttonRight).performClick();
        ActivityList aceitas = proxima(pendentes, ActivityList.class);

        pesquisa(aceitas, "os-103");
        assertEquals(Arrays.asList("ana: (0/2) OS-103"), linhas(aceitas));

        pesquisa(aceitas, "");
        assertEquals(2, linhas(aceitas).size());

        pesquisa(aceitas, "CARLOS");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(aceitas);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(aceitas);
        // espera returns early only if the list leaves one row. With the filter kept it waits the
        // full 5 s, and the assertion then confirms one row.
        espera(aceitas, 1);
        assertEquals(Arrays.asList("carlos: (4/1) OS-102"), linhas(aceitas));
    }

    @Test
    public void detalheAceitoEnviaEAOrdemPassaParaAsAceitas() {
        ActivityList pendentes = entraComoJoao();
        ActivityList detalhe = tocaNaLinha(pendentes, 0);

        // Dates are formatted with the app's own formatter, so the expected text follows the same
        // time zone and locale as the screen.
        assertEquals(Arrays.asList("Número de serviços: 2", "Local: Av. Paulista, 1000 - São Paulo/SP",
                "Data de criação: " + dataHora(1765800000000L), "Data de instalação: " + dataHora(1766100000000L),
                "Instalador: inst1", "Observação: Cliente atende após as 8h"), linhas(detalhe));

        detalhe.findViewById(R.id.buttonYes).performClick();
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Confirma a resposta da ordem: Sim", shadowOf(dialogo).getMessage().toString());
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(detalhe.isFinishing());
        // The Yes answer is stored on order index 0 of the stub as aceite true.
        assertTrue(servidor.dados().getAsJsonArray("ordens").get(0).getAsJsonObject().get("aceite").getAsBoolean());

        // On resume the pending list reloads and no longer shows the accepted order.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(pendentes);
        assertTrue(linhas(pendentes).isEmpty());
        pendentes.findViewById(R.id.buttonRight).performClick();
        assertEquals("carlos: (2/0) OS-101", linhas(proxima(pendentes, ActivityList.class)).get(0));

        // O servidor a devolve aceita no próximo login
        Statics.setInstaladorData(new InstaladorData());
        // Deletes the saved state file as well as resetting InstaladorData, so the next login has
        // to load the orders from the server.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "InstaladorApp.json").delete();
        ActivityList outra = entraComoJoao();
        assertTrue(linhas(outra).isEmpty());
    }

    @Test
    public void recusarTambemPerguntaERegistra() {
        ActivityList detalhe = tocaNaLinha(entraComoJoao(), 0);
        detalhe.findViewById(R.id.buttonNo).performClick();
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Confirma a resposta da ordem: Não", shadowOf(dialogo).getMessage().toString());
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The No answer is stored as aceite false.
        assertFalse(servidor.dados().getAsJsonArray("ordens").get(0).getAsJsonObject().get("aceite").getAsBoolean());
    }

    @Test
    public void localAbreOMapaOuAvisaQueNaoHaMapa() {
        ActivityList detalhe = tocaNaLinha(entraComoJoao(), 0);
        tocaNaLinha(detalhe, 1);
        // Detail row 1 is the location. With no app handling geo URIs, nothing is started and a
        // toast explains why.
        assertNull(shadowOf(detalhe).getNextStartedActivity());
        assertEquals(detalhe.getString(R.string.mapNaoSuportado), ShadowToast.getTextOfLatestToast());

        // Com um aplicativo de mapas, como num telefone
        IntentFilter filtro = new IntentFilter(Intent.ACTION_VIEW);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        filtro.addDataScheme("geo");
        ComponentName mapas = new ComponentName("com.exemplo.mapas", "com.exemplo.mapas.Mapa");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mapas);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mapas, filtro);
        tocaNaLinha(detalhe, 1);
        Intent mapa = shadowOf(detalhe).getNextStartedActivity();
        // The geo URI holds the coordinates twice, with the address as the label of the query.
        assertEquals(Uri.parse("geo:-23.5614,-46.6559?q=-23.5614,-46.6559(Av. Paulista, 1000 - São Paulo/SP)"), mapa.getData());
    }

    static String dataHora(long quando) {
        // Formats epoch milliseconds with the app's date-time formatter.
        return com.galvizo.instalador.util.JsonReader.sdfDATAHORACOMPLETA.format(new java.util.Date(quando));
    }

    /** Toca numa linha da lista; devolve a tela aberta, se alguma. */
    static ActivityList tocaNaLinha(ActivityList tela, int posicao) {
        ListView lista = tela.findViewById(R.id.listItens);
        View linha = lista.getAdapter().getView(posicao, null, lista);
        // performItemClick runs the list's item click listener with this row, position and id.
        lista.performItemClick(linha, posicao, posicao);
        idle();
        // peek leaves the intent queued. It is taken only when it targets ActivityList; any other
        // intent, such as the form's, stays queued for the caller.
        Intent proxima = shadowOf(tela).peekNextStartedActivity();
        return proxima != null && proxima.getComponent() != null && proxima.getComponent().getClassName().equals(ActivityList.class.getName())
                ? proxima(tela, ActivityList.class) : null;
    }

    /** Abre a pesquisa da barra e digita o texto. */
    static void pesquisa(ActivityList tela, String texto) throws Exception {
        // Clicks the search action to expand it before the SearchView can be found in the window.
        tela.findViewById(R.id.action_search).performClick();
        idle();
        SearchView pesquisa = procura(tela.getWindow().getDecorView(), SearchView.class);
        // The row count before the query is what espera waits to see change. A query that leaves
        // the count as it was costs the full 5 s.
        int antes = linhas(tela).size();
        // false types the query without submitting it.
        pesquisa.setQuery(texto, false);
        espera(tela, antes);
    }

    /** O filtro roda numa linha própria: espera a lista mudar (até 5 s). */
    static void espera(ActivityList tela, int antes) throws Exception {
        // 100 tries of 50 ms give 5 s. On timeout it returns silently, so the caller's assertion
        // reports the failure.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            idle();
            if (linhas(tela).size() != antes) return;
        }
    }

    static <T extends View> T procura(View v, Class<T> classe) {
        // Depth-first, in child order: the first match wins, and null is returned when the tree
        // has none.
        if (classe.isInstance(v)) return classe.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T achado = procura(((ViewGroup) v).getChildAt(i), classe);
                if (achado != null) return achado;
            }
        return null;
    }
}
