/*
 * Uploads the pending work held in the shared Statics lists (accepted and refused items, new
 * services, forms and form JSON) in one WS.save call, then chains a TaskLoginAndLoadAll to reload
 * data. Only the first four lists trigger a send, so JSON forms go along with other work but not
 * on their own. On an ok reply, only the items in the sent copies are removed from the live lists.
 * On failure or an exception, every list is kept for the next run. The post step always saves to
 * storage and starts the reload.
 */
package com.galvizo.instalador.ws;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galvizo.instalador.alarms.ArquivosSD;
import com.galvizo.instalador.pojo.tipos.Servico;
import com.galvizo.instalador.util.JsonReader;
import com.galvizo.instalador.util.Statics;
import com.galvizo.instalador.ws.transport.RespostaWS;

import java.util.ArrayList;

public class TaskSave extends AsyncTask<Void, Void, Void> {

    private Context context;
    private Activity activity;
    /**
     * Passed on to TaskLoginAndLoadAll. Together with activity, it also picks which of that task's
     * constructors is used.
     */
    private boolean atualiza;

    /**
     * Filled from WS.save's reply by readJsonOfClass. A null or not-ok value leaves every queue
     * untouched.
     */
    RespostaWS resposta;

    public TaskSave(Activity activity,boolean atualiza) {
        Log.i("Save", "Activity");
        this.activity = activity;
        this.context = activity;
        this.atualiza = atualiza;
    }

    /**
     * Leaves activity null, so the follow-up reload always uses the Context constructor and runs
     * silently.
     */
    public TaskSave(Context context,boolean atualiza) {
        Log.i("Save", "Context");
        this.context = context;
        this.atualiza = atualiza;
    }

    @Override
    protected void onPreExecute() {}

    @Override
    protected Void doInBackground(Void... params) {

        try {

            Log.i("doInBackgroundAuto", "Inicio Envio AUTOMATICO... - AceiteSim: "+ Statics.getListAceiteSim().size()+" - AceiteNao: "+ Statics.getListAceiteNao().size()+" - Servicos: "+ Statics.getListNovosServicos().size()+" - Forms: "+ Statics.getListNovosFormularios().size());

            // If all four queues are empty, no request is made, but the post step still saves and
            // reloads.
            if (Statics.getListAceiteSim().size() > 0 || Statics.getListAceiteNao().size() > 0 || Statics.getListNovosServicos().size() > 0 || Statics.getListNovosFormularios().size() > 0) {

                Log.i("autoSend","Enviando autoSend");

                // Copies: what the screens add while the request is in flight stays for the next send.
                RespostaWS respostaWS = new RespostaWS();
                respostaWS.setListAceiteSim(new ArrayList<>(Statics.getListAceiteSim()));
                respostaWS.setListAceiteNao(new ArrayList<>(Statics.getListAceiteNao()));

                // Envia formularios
                respostaWS.setListFormularios(new ArrayList<>(Statics.getListNovosFormularios()));

                // Envia formularios JSON
                respostaWS.setListFormulariosJson(new ArrayList<>(Statics.getListNovosFormulariosJson()));

                // Tira formulario do servico antes do envio
                for(Servico servico: Statics.getListNovosServicos()){
                    // This clears the form on the shared Servico objects themselves, so the form
                    // stays cleared whether or not the send succeeds. Forms travel only in the
                    // form lists.
                    servico.setFormulario(null);
                }

                respostaWS.setListServico(new ArrayList<>(Statics.getListNovosServicos()));

                // Envio dos dados
                resposta = JsonReader.readJsonOfClass(WS.save(Statics.getInstaladorData().getLogin(), Statics.getInstaladorData().getPass(), respostaWS), RespostaWS.class);

                // Validando resposta do WS
                if (resposta != null && resposta.isOk()) {
                    Log.v("autoSend", "OK");

                    // removeAll drops every element equal to one that was sent, so an equal entry
                    // queued during the request goes too. For example, with [A] sent and the live
                    // list now [A, B, A], the list becomes [B].
                    Statics.getListAceiteSim().removeAll(respostaWS.getListAceiteSim());
                    Statics.getListAceiteNao().removeAll(respostaWS.getListAceiteNao());
                    Statics.getListNovosServicos().removeAll(respostaWS.getListServico());
                    Statics.getListNovosFormularios().removeAll(respostaWS.getListFormularios());
                    Statics.getListNovosFormulariosJson().removeAll(respostaWS.getListFormulariosJson());

                } else {
                    Log.v("autoSend", "ERROR");
                }

            }

        } catch (Exception e) {
            // Exceptions are only logged; the post step still saves and chains the reload.
            Log.w("doInBackgroundAuto", "Erro:" + e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        Log.i("doInBackgroundAuto", "Finalizou envio AUTOMATICO...");

        ArquivosSD.SalvaDados(context);

        //Chama proxima atualização
        if(activity != null && atualiza){
            new TaskLoginAndLoadAll(activity,atualiza).execute();
        }else{
            new TaskLoginAndLoadAll(context,atualiza).execute();
        }
    }

}
