/*
 * Shows a dialog for adding a service to an order and checks the chosen type, serial and plate. On
 * success it appends a new Servico to the matching Ordem in the shared data that Statics holds.
 * The positive button's listener is replaced after show(), so an entry that fails a check leaves
 * the dialog open. Only an entry that passes every check reaches criaNovoServico and closes the
 * dialog. ordemContemServico is the duplicate check run before creation. criaNovoServico adds the
 * service to the order and to Statics' list of new services, starts a TaskSave, then asks the
 * ActivityList to reload its screen.
 */
package com.galvizo.instalador.activity.servicos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.galvizo.instalador.R;
import com.galvizo.instalador.activity.ActivityList;
import com.galvizo.instalador.pojo.tipos.Ordem;
import com.galvizo.instalador.pojo.tipos.Servico;
import com.galvizo.instalador.util.Statics;
import com.galvizo.instalador.ws.TaskSave;

import java.util.ArrayList;

public class CriadorServico {

    /*Cria dialog para escolher tipo de Serviço a ser inserido na ordem*/
    public static void mostraDialogNovoServico(final ActivityList contexto, final String idOrdem) {
        LayoutInflater li = LayoutInflater.from(contexto);
        final View promptsView = li.inflate(R.layout.dialog_novo_servico, null);
        // The positive button needs a listener here so the dialog creates it, but the stock
        // handling would close the dialog on any click, so this empty listener is swapped out
        // below.
        AlertDialog dialog = new AlertDialog.Builder(contexto).setView(promptsView).setTitle(contexto.getString(R.string.dialog_new_service_title)).setNegativeButton(contexto.getString(R.string.cancel), null).setPositiveButton(R.string.dialog_ok_criar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        }).create();
        try {
            // show() must run before getButton, because AlertDialog builds its buttons when shown
            // and getButton returns null before that.
            dialog.show();
            //sobrecarga p/ nao fechar =====
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Spinner spinner = (Spinner) promptsView.findViewById(R.id.spinnerDialogTipo);
                    final EditText serial = (EditText) promptsView.findViewById(R.id.textDialogSerial);
                    final EditText placa = (EditText) promptsView.findViewById(R.id.textDialogPlaca);
                    final EditText obs = (EditText) promptsView.findViewById(R.id.textDialogObs);
                    // Both rules must hold: a non-empty type label, and at least one of serial or
                    // plate filled in.
                    if (!spinner.getSelectedItem().toString().equals("") && (!serial.getText().toString().equals("") || !placa.getText().toString().equals(""))) {
                        boolean pode = true;
                        // The type code is the spinner position plus one, so the first entry maps
                        // to code 1; the same +1 is used wherever the type is passed on.
                        if ((spinner.getSelectedItemPosition() + 1) == Statics.TipoServico.Instalacao.getCode()) {
                            if (serial.getText().toString().equals("")) {
                                pode = false;
                                Toast.makeText(contexto, R.string.erro_criacao_instalacao_sem_serial, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Every type other than installation needs a plate, even when a serial
                            // was given.
                            if (placa.getText().toString().equals("")) {
                                pode = false;
                                Toast.makeText(contexto, contexto.getString(R.string.erro_criacao_sem_placa, spinner.getSelectedItem().toString()), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // The duplicate check runs even after a failed field check, so two toasts
                        // can appear for one click.
                        if (ordemContemServico(idOrdem, (spinner.getSelectedItemPosition() + 1), serial.getText().toString(), placa.getText().toString())) {
                            pode = false;
                            Toast.makeText(contexto, contexto.getString(R.string.erro_criacao_ja_existe), Toast.LENGTH_SHORT).show();
                        }
                        if (pode) {
                            criaNovoServico(contexto, (spinner.getSelectedItemPosition() + 1), spinner.getSelectedItem().toString(), serial.getText().toString(), placa.getText().toString(), obs.getText().toString(), idOrdem);
                            // An explicit dismiss is needed, since the replaced listener no longer
                            // closes the dialog on its own.
                            dialog.dismiss();
                        }
                    } else {
                        Toast.makeText(contexto, R.string.erro_criacao_serial_placa, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            // Errors while showing are only logged; the "" prefix keeps a null message from
            // reaching Log.w.
            Log.w("DialogNovoServicoError", "" + e.getMessage());
        }
    }

    //Verifica se a ordem já contém um serviço do mesmo tipo com o serial (instalação) ou com a placa (demais tipos)
    private static boolean ordemContemServico(String idOrdem, int tipoServico, String serial, String placa) {
        // Scans every order with this id; a service counts as a duplicate only when its type
        // matches and its serial (installation) or plate (other types) matches. Returns false when
        // no order matches or its list is null.
        for (Ordem ordem : Statics.getInstaladorData().getListOrdem()) {
            if (ordem.get_id().equals(idOrdem) && ordem.getListServico() != null) {
                for (Servico servico : ordem.getListServico()) {
                    if (servico.getTipo() == tipoServico) {
                        if (tipoServico == Statics.TipoServico.Instalacao.getCode()) {
                            if (servico.getSerial().equals(serial)) {
                                return true;
                            }
                        } else {
                            if (servico.getPlaca().equals(placa)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    //inclui o objeto do servico na ordem... muda a lista... executa o TaskSave()...  muda a tela (carregaTela())
    public static void criaNovoServico(ActivityList contexto, int tipo, String nomeTipo, String serial, String placa, String obs, String idOrdem) {
        // Builds the toast text, e.g. type "Troca", serial "123", plate "ABC1234", obs "teste"
        // gives the prefix + "troca para serial 123 placa ABC1234. Obs:teste."; with an empty
        // serial the text still reads "para serial " followed by nothing.
        String texto = contexto.getString(R.string.criando_novo_servico_de) + nomeTipo.toLowerCase() + " para serial " + serial;
        if (!placa.equals("")) {
            texto += " placa " + placa;
        }
        if (!obs.equals("")) {
            texto += ". Obs:" + obs;
        }
        texto += ".";
        Toast.makeText(contexto, texto, Toast.LENGTH_SHORT).show();
        // Only the first order whose id matches receives the service; the break stops the scan
        // there.
        for (Ordem ordem : Statics.getInstaladorData().getListOrdem()) {
            if (ordem.get_id().equals(idOrdem)) {
                Servico servicoNovo = new Servico(tipo, serial, placa, obs, ordem.get_id());
                // Orders with no services yet get a list made on first use.
                if (ordem.getListServico() == null)
                    ordem.setListServico(new ArrayList<Servico>());
                ordem.getListServico().add(servicoNovo);
                // The same object goes into both the order's list and Statics' list of new
                // services.
                Statics.getListNovosServicos().add(servicoNovo);
                new TaskSave(contexto, false).execute();
                break;
            }
        }
        // The screen is reloaded even when no order matched and nothing was added.
        contexto.carregaTela();
    }

}
