/*
 * Looks up the latest data for one serial number. The background step fetches the reply with
 * WS.getLastData and passes it to JsonReader.readLastData, whose integer result sets the error
 * flags. The UI step decides on Statics.getLastData(): when it is non-null and carregaTela is set,
 * ActivityDados opens. Otherwise a toast tells whether the server was unreachable, the serial was
 * unknown, or something else failed. With carregaTela false, no dialog is shown, lastData is not
 * cleared first and no screen opens, so the call only refreshes the shared data.
 */
package com.galvizo.instalador.ws;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.galvizo.instalador.R;
import com.galvizo.instalador.activity.ActivityDados;
import com.galvizo.instalador.util.JsonReader;
import com.galvizo.instalador.util.Statics;

public class TaskGetSerialData extends AsyncTask<Void, Void, Void> {

    private static String TAG = TaskGetSerialData.class.getSimpleName();

    private ProgressDialog dialogAviso;
    private Context context;
    private Activity activity;
    private String serial;

    /**
     * Set when there is no reply or readLastData returns 0 or less.
     */
    boolean offline = false;

    /**
     * Set when readLastData returns 1: the server answered, but the serial was not found.
     */
    boolean serial_error = false;

    String resposta;

    /**
     * When false, the task runs without a dialog or screen change and does not clear lastData
     * beforehand.
     */
    boolean carregaTela = true;

    /**
     * Leaves carregaTela at its default of true, so this constructor always shows the dialog and
     * opens ActivityDados on success.
     */
    public TaskGetSerialData(Activity activity, String serial) {
        Log.i("Save", "Activity");
        this.activity = activity;
        this.context = activity;
        this.serial = serial;
        this.dialogAviso = new ProgressDialog(this.context);
    }

    public TaskGetSerialData(Activity activity,String serial,boolean carregaTela) {
        Log.i("Save", "Activity");
        this.activity = activity;
        this.context = activity;
        this.serial = serial;
        this.carregaTela = carregaTela;
        // The dialog is created only for a visible load. The pre and post steps skip it while it
        // is null.
        if(this.carregaTela) {
            this.dialogAviso = new ProgressDialog(this.context);
        }
    }

    @Override
    protected void onPreExecute() {
        // A new lookup is judged by its own reply; the refresh of ActivityDados compares against the data it holds.
        if (carregaTela) Statics.setLastData(null);
        try {
            if (dialogAviso != null) {
                dialogAviso.setMessage("Carregando dados...");
                dialogAviso.show();
            }
        } catch (Exception e) {
            Log.w("WSPre", "" + e.getMessage());
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {

            Log.i("readLastDataBackGround", "Pegando ultimos dados do servidor para o serial "+this.serial);

            resposta = WS.getLastData(this.serial);

            // A null reply counts as 0 and falls into the offline branch below. Outcomes are 3
            // (success and the notification sound plays), 2 (success), 1 (serial_error), and 0 or
            // less (offline).
            int success = resposta != null ? JsonReader.readLastData(resposta) : 0;

            if(resposta != null && success > 0){
                if(success >= 2){
                    if(success == 3){
                        Log.d(TAG, "Gerando ringtone");
                        RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play();
                    }
                    Log.v("readLastData", "OK");
                }else{
                    serial_error = true;
                    Log.v("readLastData", "WS OK mas serial não existe.");
                }
            }else{
                Log.v("readLastData", "Erro ao buscar dados do serial...");
                offline = true;
            }

        } catch (Exception e) {
            // An exception leaves both flags false, so unless lastData is set, the generic error
            // toast is shown.
            Log.w("readLastData", "Erro:" + e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.i("readLastDataPost", "Finalizou readLastData");

        try {
            if (dialogAviso != null && dialogAviso.isShowing()) {
                dialogAviso.dismiss();
            }
        } catch (Exception e) {
            Log.w("WSPost", "" + e.getMessage());
        }

        // With carregaTela false, lastData was not cleared, so an earlier value makes this branch
        // run and no error toast appears.
        if(Statics.getLastData() != null){
            Log.i("Final", "Carregando tela");
            if(carregaTela) {
                Intent intent = new Intent(activity, ActivityDados.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        }else {
            // The check order matters: offline wins over serial_error, and the generic message
            // comes last.
            if(offline){
                Toast.makeText(context, context.getString(R.string.last_data_error), Toast.LENGTH_SHORT).show();
            }else if(serial_error){
                Toast.makeText(context, context.getString(R.string.last_data_serial_error) + ": " + serial, Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
