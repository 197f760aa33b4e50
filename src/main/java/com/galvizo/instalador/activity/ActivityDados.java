/*
 * Shows the latest readings stored for one device serial and refreshes them every 5 seconds while
 * the screen is open. onCreate fills the screen through carregaTela, which builds the text in
 * carregaDados from Statics.getLastData() and schedules updateTimerThread on customHandler. Each
 * timer run starts a TaskGetSerialData for the same serial, but only when no earlier one is still
 * running, then calls carregaTela again, which schedules the next run. Setting customHandler to
 * null, on Back or on destroy, stops the loop at its next run.
 */
package com.galvizo.instalador.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galvizo.instalador.R;
import com.galvizo.instalador.util.Statics;
import com.galvizo.instalador.ws.TaskGetSerialData;

import java.util.Locale;

public class ActivityDados extends AppCompatActivity {

    Button buttonBack;
    Button buttonMap;
    TextView labelUp, labelDados;
    /**
     * Keeps the last fetch started by the timer, so that a slow fetch is not overlapped by a
     * second one for the same serial.
     */
    TaskGetSerialData syncTask;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Nulling the handler is what stops the refresh loop: the already posted runnable still
        // fires, but its null check then skips both the fetch and the reposting.
        customHandler = null;
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed without Back (home, rotation, the system): the 5 s refresh stops with the screen.
        if (customHandler != null)
            customHandler.removeCallbacks(updateTimerThread);
        customHandler = null;
    }

    @Override
    public Intent getSupportParentActivityIntent() {
        // Makes the action bar Up arrow behave exactly like Back, with the same slide animation;
        // returning null means no parent activity is started.
        onBackPressed();
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_data);
        carregaTela();
    }

    /**
     * Runs on create and again on every timer tick, so each call re-reads the stored data, resets
     * the title and the map listener, and posts exactly one further tick.
     */
    private void carregaTela() {
        Log.v("TelaDados", "Abriu " + Statics.getLastData().getSerial());
        carregaDados();
        try {
            getSupportActionBar().setIcon(R.drawable.voltar);
        } catch (Exception e1) {
        }
        String titulo = getString(R.string.dados, Statics.getLastData().getSerial());
        getSupportActionBar().setLogo(R.drawable.voltar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(titulo);

        buttonMap = (Button) findViewById(R.id.buttonMap);
        buttonMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Abre mapa
                String latitude = Statics.getLastData().getLATITUDE();
                String longitude = Statics.getLastData().getLONGITUDE();
                String pinName = Statics.getLastData().getSerial();
                Log.i("Mapa", "Abrindo mapa:" + latitude + "," + longitude);
                // For latitude -23.5, longitude -46.6 and serial ABC this builds
                // geo:-23.5,-46.6?q=-23.5,-46.6(ABC), so the map app centres there and shows a pin
                // labelled with the serial.
                String geoUri = "geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + "(" + pinName + ")";
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                startActivity(mapIntent);
            }
        });
        // The first refresh comes 5 s after the screen opens; later ones follow 5 s after each
        // tick, because the tick calls this method again.
        customHandler.postDelayed(updateTimerThread, 5000);
    }

    /**
     * Builds a single multi-line string, one label/value pair per line, reading every value from
     * Statics.getLastData() at the moment of the call, so each tick shows whatever that object
     * holds then.
     */
    private void carregaDados() {
        String texto = "Atenção: as datas estão em GMT. \n";
        texto = texto + getString(R.string.last_data) + Statics.getLastData().getData() + "\n";
        texto = texto + getString(R.string.last_data_serial) + Statics.getLastData().getSerial() + "\n";
        texto = texto + getString(R.string.driver) + Statics.getLastData().getDRIVER_ID() + "\n";
        texto = texto + getString(R.string.last_data_num_bloqueios) + Statics.getLastData().getNum_bloqueios() + "\n";
        texto = texto + getString(R.string.gps_signal) + Statics.getLastData().getGPS_SIGNAL() + "\n";
        // The antenna line appears only when the status is not an empty string; the RS232 and
        // telemetry blocks below are optional in the same way.
        if (!Statics.getLastData().getGPS_ANTENNA_STATUS().equals("")) {
            texto = texto + getString(R.string.gps_status_antenna) + Statics.getLastData().getGPS_ANTENNA_STATUS() + "\n";
        }
        texto = texto + getString(R.string.last_data_gps_data) + Statics.getLastData().getDATE() + "\n";
        texto = texto + getString(R.string.last_data_latitude) + Statics.getLastData().getLATITUDE() + "\n";
        texto = texto + getString(R.string.last_data_longitude) + Statics.getLastData().getLONGITUDE() + "\n";
        texto = texto + getString(R.string.last_data_endereco) + Statics.getLastData().getEndereco() + "\n";
        texto = texto + getString(R.string.last_data_speed) + Statics.getLastData().getSPEED() + "\n";
        // %,d adds the grouping separators of the device locale, e.g. 1234567 becomes 1,234,567 in
        // English or 1.234.567 in Portuguese.
        texto = texto + getString(R.string.last_data_hodometer) + String.format(Locale.getDefault(), "%,d", Integer.valueOf(Statics.getLastData().getHODOMETER())) + "\n";
        texto = texto + getString(R.string.last_data_rpm) + Statics.getLastData().getRPM() + "\n";
        texto = texto + getString(R.string.last_data_ignition) + Statics.getLastData().getIGNITION() + "\n";
        texto = texto + getString(R.string.last_data_battery) + Statics.getLastData().getPOWER_SUPPLY() + "\n";
        texto = texto + getString(R.string.last_data_input3) + Statics.getLastData().getINPUT3() + "\n";
        texto = texto + getString(R.string.last_data_input4) + Statics.getLastData().getINPUT4() + "\n";
        texto = texto + getString(R.string.last_data_input5) + Statics.getLastData().getINPUT5() + "\n";
        texto = texto + getString(R.string.last_data_input7) + Statics.getLastData().getINPUT7() + "\n";
        texto = texto + getString(R.string.last_data_output1) + Statics.getLastData().getOUTPUT1() + "\n";
        texto = texto + getString(R.string.last_data_output2) + Statics.getLastData().getOUTPUT2() + "\n";
        // The RS232 data and string lines go in together, and only the string field decides
        // whether they appear.
        if (!Statics.getLastData().getRS232_STRING().equals("")) {
            texto = texto + getString(R.string.rs232_data) + Statics.getLastData().getRS232_DATA() + "\n";
            texto = texto + getString(R.string.rs232_string) + Statics.getLastData().getRS232_STRING() + "\n";
        }
        if (Statics.getLastData().isTelemetria()) {
            texto = texto + getString(R.string.last_data_mx100_speed) + Statics.getLastData().getMX100_SPEED() + "\n";
            texto = texto + getString(R.string.last_data_mx100_hodometer) + String.format(Locale.getDefault(), "%,d", Integer.valueOf(Statics.getLastData().getMX100_HODOMETER())) + "\n";
            texto = texto + getString(R.string.last_data_mx100_rpm) + Statics.getLastData().getMX100_RPM() + "\n";
        }
        labelDados = (TextView) findViewById(R.id.labelDados);
        labelDados.setText(texto);
    }

    /**
     * Created during field initialisation on the thread that builds the activity, so the posted
     * runnable runs on that same UI thread and may touch views.
     */
    private Handler customHandler = new Handler();
    Runnable updateTimerThread = new Runnable() {
        public void run() {
            if (customHandler != null) {
                // A new fetch starts only when there is no earlier task or the earlier one has
                // finished; a task still pending or running is left alone.
                if (syncTask == null || syncTask.getStatus() == AsyncTask.Status.FINISHED) {
                    syncTask = new TaskGetSerialData(ActivityDados.this, Statics.getLastData().getSerial(), false);
                    syncTask.execute();
                }
                // Redraws and reschedules even when no new fetch was started.
                carregaTela();
            }
        }
    };

}
