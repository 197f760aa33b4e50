/*
 * Robolectric tests of an order's service lists and of the dialog that creates a service. They go
 * from the pending orders opened by entraComoJoao, through the accepted orders, to one order's
 * services. They cover the pending and executed lists, the block on an order not yet accepted, the
 * field and duplicate checks of the new-service dialog, and an order with no service list. They
 * also check that a created service reaches the server data and comes back after a fresh login.
 * The static helpers lista, abreNovoServico and preenche drive the list and the dialog.
 */
package com.galvizo.instalador;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.galvizo.instalador.activity.ActivityFormularios;
import com.galvizo.instalador.activity.ActivityList;
import com.galvizo.instalador.pojo.tipos.InstaladorData;
import com.galvizo.instalador.util.Statics;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static com.galvizo.instalador.OrdensTest.tocaNaLinha;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Serviços de uma ordem e a criação de um serviço. */
public class ServicosTest extends Base {

    /** Os serviços pendentes da OS-102, aceita. */
    static ActivityList servicosDaOrdemAceita() {
        ActivityList pendentes = entraComoJoao();
        // buttonRight on the pending list switches to the accepted orders, and row 0 there is the
        // order whose services are opened.
        pendentes.findViewById(R.id.buttonRight).performClick();
        return tocaNaLinha(proxima(pendentes, ActivityList.class), 0);
    }

    @Test
    public void pendentesEExecutadosComObservacaoEFoto() {
        ActivityList pendentes = servicosDaOrdemAceita();
        assertEquals("OS-102: pendentes", pendentes.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Instalação: 358000000000007", "Manutenção: 358000000000004 - DEF4G56",
                "Retirada: 358000000000005 - GHI7J89", "Erro na conversão"), linhas(pendentes));

        ListView lista = pendentes.findViewById(R.id.listItens);
        // getView builds row 1 from the adapter directly, so the click on imagemview3 exercises
        // that row's listener without a laid-out ListView.
        lista.getAdapter().getView(1, null, lista).findViewById(R.id.imagemview3).performClick();
        assertEquals("Verificar o chicote", ShadowToast.getTextOfLatestToast());

        // Tocar num serviço abre o formulário
        tocaNaLinha(pendentes, 1);
        assertEquals(ActivityFormularios.class.getName(), shadowOf(pendentes).getNextStartedActivity().getComponent().getClassName());
        // The serial stored in Statics shows that row 1, the Manutenção service, is the one handed
        // to the form.
        assertEquals("358000000000004", Statics.getServico().getSerial());

        pendentes.findViewById(R.id.buttonRight).performClick();
        ActivityList feitos = proxima(pendentes, ActivityList.class);
        assertEquals(Arrays.asList("Instalação: 358000000000003 - MNO3P45"), linhas(feitos));
        ImageView camera = lista(feitos).getAdapter().getView(0, null, lista(feitos)).findViewById(R.id.imagemview2);
        // getCreatedFromResId checks that the executed row shows the system camera drawable.
        assertEquals(android.R.drawable.ic_menu_camera, shadowOf(camera.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void ordemNaoAceitaNaoAbreServico() {
        // Row 0 of the pending list and then row 0 of its detail lead to the services of an order
        // that is not accepted.
        ActivityList detalhe = tocaNaLinha(entraComoJoao(), 0);
        ActivityList servicos = tocaNaLinha(detalhe, 0);
        assertEquals(Arrays.asList("Instalação: 358000000000001", "Retirada: 358000000000002 - ABC1D23"), linhas(servicos));
        tocaNaLinha(servicos, 0);
        // Tapping a service of that order starts nothing and shows the not-accepted warning
        // instead.
        assertNull(shadowOf(servicos).getNextStartedActivity());
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(servicos.getString(R.string.warning_not_accepted), shadowOf(dialogo).getMessage().toString());
    }

    @Test
    public void novoServicoConfereOsCamposEOsRepetidos() {
        ActivityList servicos = servicosDaOrdemAceita();
        AlertDialog dialogo = abreNovoServico(servicos);

        // Each preenche call presses the positive button. The rejected cases, in order: both
        // fields empty, Instalação (type 0) with only a plate, Retirada (type 1) with only a
        // serial, a serial already in the order, and a Manutenção (type 2) plate already listed.
        preenche(dialogo, 0, "", "");
        assertEquals(servicos.getString(R.string.erro_criacao_serial_placa), ShadowToast.getTextOfLatestToast());
        preenche(dialogo, 0, "", "AAA1A11");
        assertEquals(servicos.getString(R.string.erro_criacao_instalacao_sem_serial), ShadowToast.getTextOfLatestToast());
        preenche(dialogo, 1, "358000000000099", "");
        assertEquals("O serviço de Retirada precisa da placa.", ShadowToast.getTextOfLatestToast());
        preenche(dialogo, 0, "358000000000007", "");
        assertEquals(servicos.getString(R.string.erro_criacao_ja_existe), ShadowToast.getTextOfLatestToast());
        preenche(dialogo, 2, "", "DEF4G56");
        assertEquals(servicos.getString(R.string.erro_criacao_ja_existe), ShadowToast.getTextOfLatestToast());
        // Every rejected entry keeps the dialog open and adds nothing. Order 1 still has its 5
        // services: 4 pending and 1 executed.
        assertTrue(dialogo.isShowing());
        assertEquals(5, Statics.getInstaladorData().getListOrdem().get(1).getListServico().size());
    }

    @Test
    public void novoServicoEntraNaListaVaiAoServidorEVoltaNoLogin() {
        ActivityList servicos = servicosDaOrdemAceita();
        AlertDialog dialogo = abreNovoServico(servicos);
        ((EditText) dialogo.findViewById(R.id.textDialogObs)).setText("Trocar módulo");
        // Spinner position 2 is Manutenção, as the resulting row text shows.
        preenche(dialogo, 2, "358000000000011", "XYZ9Z99");

        assertFalse(dialogo.isShowing());
        assertTrue(linhas(servicos).contains("Manutenção: 358000000000011 - XYZ9Z99"));
        // Index 5 is the first slot after the order's 5 existing services, so the new service was
        // appended to listServico of ordens[1].
        JsonObject novo = servidor.dados().getAsJsonArray("ordens").get(1).getAsJsonObject()
                .getAsJsonArray("listServico").get(5).getAsJsonObject();
        assertEquals("XYZ9Z99", novo.get("placa").getAsString());
        assertEquals("Trocar módulo", novo.get("observacao").getAsString());
        assertEquals("joao@instala.com.br", novo.get("criador").getAsString());

        // Emptying the in-memory data and deleting the saved file forces servicosDaOrdemAceita to
        // log in again. The row found there must therefore come back from the server.
        Statics.setInstaladorData(new InstaladorData());
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "InstaladorApp.json").delete();
        assertTrue(linhas(servicosDaOrdemAceita()).contains("Manutenção: 358000000000011 - XYZ9Z99"));
    }

    @Test
    public void ordemAceitaSemListaDeServicosMostraZeroERecebeUmNovo() {
        // deepCopy leaves order 1 untouched. The copy gets a new id and name and loses
        // listServico, to cover an order that has no list at all.
        JsonObject semLista = servidor.dados().getAsJsonArray("ordens").get(1).getAsJsonObject().deepCopy();
        semLista.addProperty("_id", "ord9");
        semLista.addProperty("identificacao_ordem", "OS-109");
        semLista.remove("listServico");
        servidor.dados().getAsJsonArray("ordens").add(semLista);
        ActivityList pendentes = entraComoJoao();
        pendentes.findViewById(R.id.buttonRight).performClick();
        ActivityList aceitas = proxima(pendentes, ActivityList.class);
        // The copy was appended after the accepted orders, so it is row 2, and it shows (0/0) for
        // the missing list.
        assertEquals("carlos: (0/0) OS-109", linhas(aceitas).get(2));

        lista(aceitas).getAdapter().getView(2, null, lista(aceitas)).findViewById(R.id.imagemview3).performClick();
        // The detail opened by imagemview3 counts 0 services rather than failing on the absent
        // list.
        assertEquals("Número de serviços: 0", linhas(proxima(aceitas, ActivityList.class)).get(0));

        ActivityList servicos = tocaNaLinha(aceitas, 2);
        AlertDialog aviso = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(servicos.getString(R.string.warning_no_services), shadowOf(aviso).getMessage().toString());
        preenche(abreNovoServico(servicos), 2, "358000000000012", "XYZ9Z98");
        assertEquals(Arrays.asList("Manutenção: 358000000000012 - XYZ9Z98"), linhas(servicos));
        // Index 4 is the appended copy. Its listServico did not exist before, and now holds
        // exactly the one new service.
        assertEquals(1, servidor.dados().getAsJsonArray("ordens").get(4).getAsJsonObject().getAsJsonArray("listServico").size());
    }

    static ListView lista(ActivityList tela) {
        return tela.findViewById(R.id.listItens);
    }

    static AlertDialog abreNovoServico(ActivityList servicos) {
        servicos.findViewById(R.id.actionButtonAdd).performClick();
        // idle() runs before the latest dialog is read, so the dialog opened by the click is the
        // one found.
        idle();
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Finding the type spinner confirms that the latest dialog is the new-service one and not
        // an earlier warning, such as the no-services notice.
        assertNotNull(dialogo.findViewById(R.id.spinnerDialogTipo));
        return dialogo;
    }

    static void preenche(AlertDialog dialogo, int tipo, String serial, String placa) {
        ((Spinner) dialogo.findViewById(R.id.spinnerDialogTipo)).setSelection(tipo);
        ((EditText) dialogo.findViewById(R.id.textDialogSerial)).setText(serial);
        ((EditText) dialogo.findViewById(R.id.textDialogPlaca)).setText(placa);
        // The positive button runs the validation. A rejected entry leaves the dialog showing, so
        // the same dialog can be filled again.
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
