/*
 * Fetches the form for one service link on a background thread and attaches it to the current
 * service held in Statics. Then, on the UI thread, it notifies ActivityFormularios through its
 * sendBroadcast helper. A null form leaves the current service unchanged, and any exception is
 * only logged. The broadcast is sent in every case, so the receiver must read Statics.getServico()
 * to learn whether a form arrived.
 */
package com.galvizo.instalador.ws;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galvizo.instalador.activity.ActivityFormularios;
import com.galvizo.instalador.pojo.tipos.Formulario;
import com.galvizo.instalador.util.Statics;

public class TaskGetFormulario extends AsyncTask<Void, Void, Void> {

    private static String TAG = TaskGetFormulario.class.getSimpleName();

    private Context context;

    private String link_servico;

    public TaskGetFormulario(Context context,String link_servico){
        this.context = context;
        this.link_servico = link_servico;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {

            Log.i("readLastDataBackGround", "Pegando formulario para link_servico: " + link_servico);

            // Puxando formulario
            Formulario formulario = WS.getFormulario(link_servico);

            // With a null form nothing is written, so any earlier form on the service stays.
            if(formulario != null){
                // Setando formulario no servico atual
                Statics.getServico().setFormulario(formulario);
            }

        } catch (Exception e) {
            Log.w("readLastData", "Erro:" + e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.i("readLastDataPost", "Finalizou readLastData");
        ActivityFormularios.sendBroadcast(context);
    }

}
