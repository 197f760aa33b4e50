/*
 * Drives the service form screen against the stub server. Each test reaches the accepted order's
 * service list through servicosDaOrdemAceita and opens a row with abre. It fills views with the
 * static helpers escreve and marca, and saves and answers dialogs with salva and responde. It then
 * checks the screen and the stub's JSON, read through servicoNoServidor. The field servicos
 * carries the service list from one step of a test to the next, so executado can only be used
 * after pendente has run or servicos has been assigned. A positive answer on the save confirmation
 * sends the form and finishes the activity, and reopening the service from the second list shows
 * the saved answers read back.
 */
package com.galvizo.instalador;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvizo.instalador.activity.ActivityDados;
import com.galvizo.instalador.activity.ActivityFormularios;
import com.galvizo.instalador.activity.ActivityList;
import com.galvizo.instalador.activity.TelaFoto;
import com.galvizo.instalador.util.Statics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static com.galvizo.instalador.OrdensTest.tocaNaLinha;
import static com.galvizo.instalador.ServicosTest.servicosDaOrdemAceita;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Formulários de instalação, manutenção, retirada e do tipo do servidor, fotos e saída. */
public class FormulariosTest extends Base {

    /**
     * Service list opened by the current test. pendente and the tests that call
     * servicosDaOrdemAceita assign it, and executado dereferences it, so calling executado first
     * throws a NullPointerException.
     */
    private ActivityList servicos;

    /** Abre o formulário do serviço na posição dada da lista. */
    private ActivityController<ActivityFormularios> abre(ActivityList lista, int posicao) {
        // tocaNaLinha only peeks at the started intent and takes it only when it targets
        // ActivityList, so the form's intent is still queued and getNextStartedActivity below
        // consumes it.
        tocaNaLinha(lista, posicao);
        Intent intent = shadowOf(lista).getNextStartedActivity();
        // Fails early if the tapped row started anything other than the form, before building it.
        assertEquals(ActivityFormularios.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume. The controller is returned instead of the
        // activity so the photo test can pause, resume and recreate the screens.
        return Robolectric.buildActivity(ActivityFormularios.class, intent).setup();
    }

    private ActivityFormularios pendente(int posicao) {
        // Logs in again and reaches the accepted order's services, so the position counts rows of
        // that pending list.
        servicos = servicosDaOrdemAceita();
        return abre(servicos, posicao).get();
    }

    /** Volta à lista (que se refaz ao voltar) e abre um serviço executado. */
    private ActivityFormularios executado(int posicao) {
        // Takes and drops whatever intent servicos has queued next, so the proxima call below
        // reads the intent started by the right button.
        shadowOf(servicos).getNextStartedActivity();
        // The right button opens a new ActivityList, and the position passed to abre counts rows
        // of that list.
        servicos.findViewById(R.id.buttonRight).performClick();
        return abre(proxima(servicos, ActivityList.class), posicao).get();
    }

    /**
     * The cast requires the id to name an EditText, otherwise it throws ClassCastException.
     */
    static void escreve(Activity tela, int id, String texto) {
        ((EditText) tela.findViewById(id)).setText(texto);
    }

    static void marca(Activity tela, int... ids) {
        // Clicks run in the given order, so when two ids share a radio group the later one ends up
        // checked, as with radioTroca at the end of the maintenance call.
        for (int id : ids) tela.findViewById(id).performClick();
    }

    static String texto(Activity tela, int id) {
        // EditText extends TextView, so this also reads typed fields such as the plate or
        // odometer.
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    static boolean marcado(Activity tela, int id) {
        return ((RadioButton) tela.findViewById(id)).isChecked();
    }

    /** Toca em Salvar; devolve o diálogo novo, se algum. */
    static AlertDialog salva(Activity tela) {
        // getLatestDialog keeps returning the last dialog shown even after it is dismissed, so the
        // identity comparison below is the only way to tell that a new one appeared.
        AlertDialog antes = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        tela.findViewById(R.id.buttonEnter).performClick();
        idle();
        AlertDialog depois = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Example: a failed validation shows only a toast, so before and after are the same object
        // and null is returned.
        return depois == antes ? null : depois;
    }

    static void responde(AlertDialog dialogo, int botao) {
        // getButton returns null for a button the dialog lacks, and this call then throws.
        dialogo.getButton(botao).performClick();
        // Runs the main looper work posted by the click, such as the send started by the positive
        // button, before the test goes on.
        idle();
    }

    private JsonObject servicoNoServidor(int ordem, int servico) {
        // ordem indexes the stub's "ordens" array and servico indexes that order's "listServico".
        // The tests read it after saving to see what reached the server.
        return servidor.dados().getAsJsonArray("ordens").get(ordem).getAsJsonObject()
                .getAsJsonArray("listServico").get(servico).getAsJsonObject();
    }

    @Test
    public void instalacaoConfereFotoECamposSalvaEnviaERecarrega() {
        ActivityFormularios form = pendente(0);
        assertEquals("Instalação: 358000000000007", form.getSupportActionBar().getTitle().toString());
        // The model field offers four suggestions, taken from the stub data.
        assertEquals(4, ((AutoCompleteTextView) form.findViewById(R.id.textModelo)).getAdapter().getCount());

        marca(form, R.id.radioCondicaoNao);
        // With condition Não and no photo, saving shows only the missing-photo toast, so salva
        // returns null.
        assertNull(salva(form));
        assertEquals(form.getString(R.string.toast_sem_foto), ShadowToast.getTextOfLatestToast());

        // Com a condição mudada para Sim, a foto deixa de ser pedida
        escreve(form, R.id.textPlaca, "BRA2E19");
        ((AutoCompleteTextView) form.findViewById(R.id.textModelo)).setText("VW Gol");
        marca(form, R.id.radioTensao24, R.id.radioCondicaoSim, R.id.radioRpmSim, R.id.radioChuvaNao,
                R.id.radioOdoSim, R.id.radioColocouLacreSim);
        escreve(form, R.id.textObs, "Painel");
        // The odometer is still blank, so saving raises the warning dialog and its toast instead
        // of the confirmation. The negative button dismisses it and leaves the form open.
        AlertDialog aviso = salva(form);
        assertEquals("ATENÇÃO", ((TextView) shadowOf(aviso).getCustomTitleView()).getText().toString());
        assertEquals("Verifique campos em branco", ShadowToast.getTextOfLatestToast());
        responde(aviso, DialogInterface.BUTTON_NEGATIVE);

        escreve(form, R.id.textOdometro, "120500");
        AlertDialog confirmacao = salva(form);
        // The confirmation lists the entered values one per line, in this order.
        assertTrue(shadowOf(confirmacao).getMessage().toString().contains("Placa: BRA2E19\nModelo: VW Gol\nOdometro: 120500\nTensão: 24"));
        responde(confirmacao, DialogInterface.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
        // The latest dialog is still the confirmation, so sending raised no further dialog.
        assertEquals(confirmacao, ShadowAlertDialog.getLatestAlertDialog());

        // The installation at pending position 0 is stored in the stub at order index 1, service
        // index 1.
        JsonObject noServidor = servicoNoServidor(1, 1);
        assertTrue(noServidor.get("executado").getAsBoolean());
        assertEquals("BRA2E19", noServidor.get("placa").getAsString());
        assertEquals(120500, noServidor.getAsJsonObject("formulario").get("odometro").getAsInt());
        // Nothing is left queued locally once the send succeeded.
        assertTrue(Statics.getListNovosFormularios().isEmpty());

        // In the executed list this installation sits at position 1.
        ActivityFormularios recarregado = executado(1);
        assertEquals("BRA2E19", texto(recarregado, R.id.textPlaca));
        assertEquals("VW Gol", texto(recarregado, R.id.textModelo));
        assertEquals("120500", texto(recarregado, R.id.textOdometro));
        assertTrue(marcado(recarregado, R.id.radioTensao24) && marcado(recarregado, R.id.radioChuvaNao)
                && marcado(recarregado, R.id.radioColocouLacreSim));
    }

    @Test
    public void manutencaoPedeObservacaoTrocaDeModuloEFotoSalvaERecarrega() {
        ActivityFormularios form = pendente(1);
        escreve(form, R.id.textOdometro, "50000");
        // With only the odometer filled, the first check that fails is the blank observation.
        assertNull(salva(form));
        assertEquals(form.getString(R.string.aviso_manutencao_obs_branco), ShadowToast.getTextOfLatestToast());

        // radioTroca enables the new-module field, and radioTrocaNao disables it and clears what
        // was typed there.
        marca(form, R.id.radioTroca);
        escreve(form, R.id.textNovoModulo, "358000000000001");
        assertTrue(form.findViewById(R.id.textNovoModulo).isEnabled());
        marca(form, R.id.radioTrocaNao);
        assertFalse(form.findViewById(R.id.textNovoModulo).isEnabled());
        assertEquals("", texto(form, R.id.textNovoModulo));

        escreve(form, R.id.textObs, "Chicote refeito");
        marca(form, R.id.radioDanificadoSim);
        // Damaged answered Sim makes a photo mandatory.
        assertNull(salva(form));
        assertEquals(form.getString(R.string.toast_sem_foto), ShadowToast.getTextOfLatestToast());

        // Com todas as respostas em Não, a foto deixa de ser pedida
        marca(form, R.id.radioDesligadoNao, R.id.radioDanificadoNao, R.id.radioLigacaoAdulteradaNao,
                R.id.radioLacreRompidoNao, R.id.radioResetSim, R.id.radioReinstalacaoNao, R.id.radioTroca);
        // Typed again because radioTrocaNao cleared the field above.
        escreve(form, R.id.textNovoModulo, "358000000000012");
        AlertDialog confirmacao = salva(form);
        assertTrue(shadowOf(confirmacao).getMessage().toString().contains("Efetuou troca: Sim\nNovo modulo: 358000000000012"));
        responde(confirmacao, DialogInterface.BUTTON_POSITIVE);
        // The new module lands under "formulario" of order 1, service 2 in the stub.
        assertEquals("358000000000012", servicoNoServidor(1, 2).getAsJsonObject("formulario").get("novo_modulo").getAsString());

        // The same position 1 as in the installation test, because each test starts from a fresh
        // stub.
        ActivityFormularios recarregado = executado(1);
        assertEquals("50000", texto(recarregado, R.id.textOdometro));
        assertEquals("Chicote refeito", texto(recarregado, R.id.textObs));
        assertEquals("358000000000012", texto(recarregado, R.id.textNovoModulo));
        assertTrue(marcado(recarregado, R.id.radioResetSim) && marcado(recarregado, R.id.radioTroca)
                && marcado(recarregado, R.id.radioDanificadoNao));
    }

    @Test
    public void retiradaComSerialFixoPedeFotoPeloLocalSalvaERecarrega() {
        ActivityFormularios form = pendente(2);
        EditText serial = form.findViewById(R.id.textSerial);
        // The serial comes prefilled from the server and cannot be edited: it has no key listener
        // and cannot take focus.
        assertEquals("358000000000005", serial.getText().toString());
        assertNull(serial.getKeyListener());
        assertFalse(serial.isFocusable());

        marca(form, R.id.radioDanificadoNao, R.id.radioLigacaoAdulteradaNao, R.id.radioFuncionandoSim, R.id.radioLocalNao);
        // Location Não makes a photo mandatory.
        assertNull(salva(form));
        assertEquals(form.getString(R.string.toast_sem_foto), ShadowToast.getTextOfLatestToast());

        // Com o local correto, a foto deixa de ser pedida
        escreve(form, R.id.textOdometro, "70100");
        marca(form, R.id.radioLocalSim);
        // The confirmation goes straight to responde. If salva returned null here, responde would
        // throw and the test would fail.
        responde(salva(form), DialogInterface.BUTTON_POSITIVE);
        // The removal odometer is stored as a number under "odometro_da_retirada".
        assertEquals(70100, servicoNoServidor(1, 3).getAsJsonObject("formulario").get("odometro_da_retirada").getAsInt());

        ActivityFormularios recarregado = executado(1);
        assertEquals("70100", texto(recarregado, R.id.textOdometro));
        assertEquals("358000000000005", texto(recarregado, R.id.textSerial));
        assertTrue(marcado(recarregado, R.id.radioFuncionandoSim) && marcado(recarregado, R.id.radioLocalSim));
    }

    @Test
    public void tipoDoServidorMontaOsCamposCobraCadaUmSalvaComoJsonERecarrega() {
        ActivityFormularios form = pendente(3);
        LinearLayout campos = form.findViewById(R.id.listItens);
        // One child view per field of the server-defined type. Child 2 holds a radio group with
        // two options.
        assertEquals(4, campos.getChildCount());
        RadioGroup bateria = campos.getChildAt(2).findViewById(R.id.radioGroup);
        assertEquals(2, bateria.getChildCount());
        assertEquals("Bateria em bom estado", ((TextView) campos.getChildAt(2).findViewById(R.id.labelItem)).getText().toString());

        // Fields are reached by child index: 0 plate, 1 mileage, 3 observation.
        EditText placa = campos.getChildAt(0).findViewById(R.id.editText);
        EditText km = campos.getChildAt(1).findViewById(R.id.editText);
        EditText obs = campos.getChildAt(3).findViewById(R.id.editText);
        placa.setText("JKL0M12");
        // Each save names the first empty field in child order: first mileage, then the battery
        // radio once mileage is filled.
        assertNull(salva(form));
        assertEquals("Preencha o campo Quilometragem.", ShadowToast.getTextOfLatestToast());
        km.setText("12345");
        assertNull(salva(form));
        assertEquals("Preencha o campo Bateria em bom estado.", ShadowToast.getTextOfLatestToast());
        bateria.getChildAt(0).performClick();
        obs.setText("Tudo certo");

        AlertDialog confirmacao = salva(form);
        // The message is one "label: value" line per field, each ending in a newline, with the
        // radio reported by its option text.
        assertEquals("Placa: JKL0M12\nQuilometragem: 12345\nBateria em bom estado: Sim\nObservação: Tudo certo\n",
                shadowOf(confirmacao).getMessage().toString());
        responde(confirmacao, DialogInterface.BUTTON_POSITIVE);
        JsonObject noServidor = servicoNoServidor(1, 4);
        assertTrue(noServidor.get("executado").getAsBoolean());
        // The answers are stored under json.nameValuePairs, with mileage kept as the string
        // "12345".
        assertEquals("12345", noServidor.getAsJsonObject("json").getAsJsonObject("nameValuePairs").get("km").getAsString());

        servicos.findViewById(R.id.buttonRight).performClick();
        ActivityList feitos = proxima(servicos, ActivityList.class);
        // The row is found by its text rather than by a fixed index. indexOf gives -1 when the
        // text is absent, and the tap then fails.
        ActivityFormularios recarregado = abre(feitos, linhas(feitos).indexOf("Erro na conversão")).get();
        campos = recarregado.findViewById(R.id.listItens);
        assertEquals("12345", ((EditText) campos.getChildAt(1).findViewById(R.id.editText)).getText().toString());
        // On reload the first battery option comes back checked.
        assertTrue(((RadioButton) ((RadioGroup) campos.getChildAt(2).findViewById(R.id.radioGroup)).getChildAt(0)).isChecked());
    }

    @Test
    public void tipoQueOServidorNaoDefineAvisaEFecha() {
        // An empty "tipos" array means the server defines no type for this service.
        servidor.dados().add("tipos", new JsonArray());
        ActivityFormularios form = pendente(3);
        AlertDialog erro = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tipo de serviço errado", shadowOf(erro).getMessage().toString());
        // The neutral button closes the error, and the form then finishes.
        responde(erro, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(form.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fotoTiradaFicaEmPeNaFaixaESaiAoToque() throws Exception {
        // Registers an activity for ACTION_IMAGE_CAPTURE in the shadow package manager, so the
        // capture intent resolves as it would on a phone with a camera.
        IntentFilter filtro = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName camera = new ComponentName("com.exemplo.camera", "com.exemplo.camera.Camera");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filtro);

        servicos = servicosDaOrdemAceita();
        ActivityController<ActivityFormularios> controle = abre(servicos, 0);
        ActivityFormularios form = controle.get();
        form.findViewById(R.id.buttonFoto).performClick();
        // The photo button starts TelaFoto, which in turn starts the capture.
        ActivityController<TelaFoto> controleFoto = Robolectric.buildActivity(TelaFoto.class,
                shadowOf(form).getNextStartedActivity()).setup();
        // The capture intent is kept, both for its EXTRA_OUTPUT address and to deliver the result
        // later.
        Intent pedido = shadowOf(controleFoto.get()).getNextStartedActivity();

        // O sistema refaz a tela com a câmera aberta: a câmera não é chamada de novo
        TelaFoto telaFoto = controleFoto.recreate().get();
        // No intent is queued after recreation, so the capture was not started a second time.
        assertNull(shadowOf(telaFoto).getNextStartedActivity());

        // A câmera grava uma foto 40x20, de lado, no arquivo pedido
        Uri destino = pedido.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Real pixels need NATIVE graphics mode, which is set on this test.
        Bitmap tirada = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        tirada.eraseColor(Color.RED);
        assertEquals("com.galvizo.instalador.fileprovider", destino.getAuthority());
        // The URI's last path segment is taken as the file name inside the external Pictures
        // directory, where the test writes the image.
        File arquivo = new File(telaFoto.getExternalFilesDir(Environment.DIRECTORY_PICTURES), destino.getLastPathSegment());
        try (OutputStream saida = new FileOutputStream(arquivo)) {
            tirada.compress(Bitmap.CompressFormat.JPEG, 90, saida);
        }
        ExifInterface exif = new ExifInterface(arquivo.getPath());
        // Marks the JPEG as rotated 90 degrees, as a camera held sideways would.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // A null data Intent is delivered, so the photo is only in the file that was asked for.
        shadowOf(telaFoto).receiveResult(pedido, Activity.RESULT_OK, null);
        assertTrue(telaFoto.isFinishing());

        // Pausing and resuming the form makes it rebuild the photo strip from what TelaFoto
        // stored.
        controle.pause().resume();
        LinearLayout faixa = form.findViewById(R.id.linearFotos);
        assertEquals(1, faixa.getChildCount());
        Bitmap guardada = ((BitmapDrawable) ((ImageView) faixa.getChildAt(0)).getDrawable()).getBitmap();
        // The 40x20 picture turned upright is 20x40, and the stored image is half that: 10 wide
        // and 20 high.
        assertEquals(10, guardada.getWidth());
        assertEquals(20, guardada.getHeight());

        // Tapping a thumbnail asks whether to delete it, and the positive answer empties the
        // strip.
        faixa.getChildAt(0).performClick();
        AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(form.getString(R.string.apagar_foto), shadowOf(pergunta).getMessage().toString());
        responde(pergunta, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ((LinearLayout) form.findViewById(R.id.linearFotos)).getChildCount());
    }

    @Test
    public void fotosDeUmFormularioExecutadoVemDoServidor() {
        servicos = servicosDaOrdemAceita();
        ActivityFormularios form = executado(0);
        // Photos of an executed service are loaded from the server, with a success toast.
        assertEquals("Imagem carregada com sucesso", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((LinearLayout) form.findViewById(R.id.linearFotos)).getChildCount());
        assertEquals("MNO3P45", texto(form, R.id.textPlaca));
    }

    @Test
    public void voltarSemSalvarPerguntaAntes() {
        ActivityFormularios form = pendente(0);
        form.onBackPressed();
        AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(form.getString(R.string.dialog_voltar), shadowOf(pergunta).getMessage().toString());
        responde(pergunta, DialogInterface.BUTTON_NEGATIVE);
        // Answering negative keeps the form open.
        assertFalse(form.isFinishing());

        form.onBackPressed();
        responde(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
        // Leaving without saving does not mark the service as executed.
        assertFalse(Statics.getServico().isExecutado());
    }

    @Test
    public void verificarAbreOsDadosDoSerialOuDoNovoModulo() {
        servicos = servicosDaOrdemAceita();
        ActivityFormularios instalacao = executado(0);
        instalacao.findViewById(R.id.buttonVerify).performClick();
        idle();
        // Verify opens ActivityDados for the executed installation's serial.
        assertEquals("Dados: 358000000000003", proxima(instalacao, ActivityDados.class).getSupportActionBar().getTitle().toString());

        // Drops the intent still queued on servicos, so the next abre reads the form intent for
        // position 1.
        shadowOf(servicos).getNextStartedActivity();
        ActivityFormularios manutencao = abre(servicos, 1).get();
        marca(manutencao, R.id.radioTroca);
        escreve(manutencao, R.id.textNovoModulo, "358000000000001");
        manutencao.findViewById(R.id.buttonVerify).performClick();
        idle();
        // For a maintenance with a module swap, Verify uses the typed new module instead of the
        // serial.
        assertEquals("Dados: 358000000000001", proxima(manutencao, ActivityDados.class).getSupportActionBar().getTitle().toString());
    }
}
