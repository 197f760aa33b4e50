/*
 * Logs the stored installer in again and reloads orders, models and types into
 * Statics.getInstaladorData(), then saves them with ArquivosSD.SalvaDados. The request is sent
 * only when a login is stored and the user is already logged in or atualiza is true. Built with an
 * Activity, the task shows a non-cancelable dialog and on success opens ActivityList on the order
 * list. Built with a plain Context, it stays silent except for toasts. TaskSave starts this task
 * after each send.
 */
package com.galvizo.instalador.ws;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.galvizo.instalador.R;
import com.galvizo.instalador.activity.ActivityList;
import com.galvizo.instalador.alarms.ArquivosSD;
import com.galvizo.instalador.util.Statics;
import com.galvizo.instalador.ws.transport.RespostaWS;

import java.util.List;

public class TaskLoginAndLoadAll extends AsyncTask<Void, Void, Void> {

    private ProgressDialog dialogAviso;
    private Context context;
    private Activity activity;
    /**
     * offline is set when there is no reply or on any exception. login_error is set when the reply
     * is not ok, and the reply's message is kept for the toast.
     */
    boolean offline = false;
    boolean login_error = false;
    boolean newOrders = false;
    boolean atualiza = false;

    RespostaWS resposta = null;
    String message = null;

    List<String> stringList = null;

    public TaskLoginAndLoadAll(Activity activity, boolean atualiza) {
        this.activity = activity;
        this.context = activity;
        this.atualiza = atualiza;
        this.dialogAviso = new ProgressDialog(this.activity);
    }

    /**
     * Leaves both dialogAviso and activity null, so no dialog, alert or screen change happens.
     * Only the toasts and the new-order sound remain.
     */
    public TaskLoginAndLoadAll(Context context, boolean atualiza) {
        this.activity = null;
        this.context = context;
        this.atualiza = atualiza;
    }

    @Override
    protected void onPreExecute() {
        try {
            if (dialogAviso != null) {
                dialogAviso.setCancelable(false);
                dialogAviso.setMessage("Aguarde...");
                dialogAviso.show();
            }
        } catch (Exception e) {
            Log.w("WSPre", "" + e.getMessage());
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {

            Log.i("doInBackground", "Inicio LOGIN...");

            // If the login is empty, or the user is logged out and atualiza is false, nothing is
            // sent and every flag stays false. The post step then takes the no-error branch, which
            // with an Activity opens ActivityList.
            if(!Statics.getInstaladorData().getLogin().equals("") && (Statics.getInstaladorData().isLogged() || atualiza)){

                resposta = WS.doLoginNew(Statics.getInstaladorData().getLogin(), Statics.getInstaladorData().getPass());

                if (resposta == null){
                    Log.i("WS", "Sem conexao");
                    offline = true;
                    return null;
                }

                Log.i("LoginWS", "Recebey dados "+resposta);

                if (resposta.isOk()) {

                    // Verificando se existe novas ordens
                    if(Statics.getInstaladorData().getListOrdem().size() != resposta.getListOrdem().size()){
                        // Only the counts are compared, so a reply with the same number of
                        // different orders does not set this. For example, 4 stored and 5 received
                        // sets it, while 4 and 4 does not.
                        newOrders = true;
                    }

                    //Controle de login
                    Statics.getInstaladorData().setLogged(true);

                    //Lista de ordens
                    Statics.getInstaladorData().setListOrdem(resposta.getListOrdem());

                    //Lista de modelos
                    Statics.getInstaladorData().setListModelo(resposta.getListModelos());

                    //Lista de tipos
                    Statics.getInstaladorData().setListTipos(resposta.getListTipos());

                    //Salva dados
                    ArquivosSD.SalvaDados(context);

                } else {
                    message = resposta.getMessage();
                    login_error = true;
                }

            }

        } catch (Exception e) {
            // Any failure in the request, the parsing or the save lands here, leaving the shared
            // data as far as it was updated.
            e.printStackTrace();
            Log.i("doInBackground", "Erro:"+e);
            // A reply that could not be used is no success: the post step shows the server error.
            offline = true;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            if (dialogAviso != null && dialogAviso.isShowing()) {
                dialogAviso.dismiss();
            }
        } catch (Exception e) {
            Log.w("WSPost", "" + e.getMessage());
        }

        Log.i("Final", "Entrou na chamada");

        // The checks run in order: offline first, then a successful or skipped login, then a
        // rejected login whose server message is shown as a toast.
        if(offline){
            Log.i("Final", "Offline");
            if(activity != null){
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle("Erro");
                alert.setMessage("Servidor não disponível...");
                alert.setNeutralButton("OK", null);
                try {
                    alert.show();
                } catch (Exception e) {
                    Log.w("WSPost", "" + e.getMessage());
                }
            }
        } else if (!login_error) {

            if(activity != null){

                Log.i("Final", "Carregando tela");

                Intent intent = new Intent(activity, ActivityList.class);
                //Inicia activity na tela de lista de ordens
                intent.putExtra("SCREEN_TYPE", Statics.ScreenType.OrderNotOk.getCode());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }

        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }

        // Caso exista novas ordens e a tarefa nao foi chamada por uma activity
        if(newOrders && activity == null){
            // This runs apart from the branches above. A task built with an Activity never reaches
            // it, even when newOrders is set.
            Toast.makeText(context, context.getString(R.string.new_orders_found), Toast.LENGTH_LONG).show();

            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            RingtoneManager.getRingtone(context, notification).play();

        }
    }
}
