/*
 * Login screen that either forwards an already logged-in user straight to the order list or shows
 * a form to sign in. onCreate loads the timers once, and onResume reruns carregaTela each time the
 * screen returns, both only when Permissions.verifyPermissions passes. carregaTela first calls
 * ArquivosSD.VerificaDados and then checks Statics.getInstaladorData(). The form is wired in two
 * steps, CarregaBotoes and then CarregaAcoes. Submitting it from the button or the keyboard's send
 * key goes through efetuaLogin, which either saves the credentials and starts TaskSave or starts
 * TaskGetSerialData.
 */
package com.galvizo.instalador.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galvizo.instalador.R;
import com.galvizo.instalador.alarms.ArquivosSD;
import com.galvizo.instalador.alarms.Timers;
import com.galvizo.instalador.util.Permissions;
import com.galvizo.instalador.util.Statics;
import com.galvizo.instalador.ws.TaskGetSerialData;
import com.galvizo.instalador.ws.TaskSave;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class ActivityLogin extends AppCompatActivity {

    private static String TAG = ActivityLogin.class.getSimpleName();
    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
    TextView textVersion, textSenha;
    AutoCompleteTextView textLogin;
    Button buttonEnter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.app_label);
        }
        // Timers are loaded only at creation, not on every resume, and only if the permission
        // check passes.
        if (Permissions.verifyPermissions(false, this)) {
            Timers.CarregaTimers(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so a logged-in user coming back here is sent on to
        // the list again; without the permissions no layout is set at all.
        if (Permissions.verifyPermissions(false, this)) {
            carregaTela();
        }
    }

    private void carregaTela() {
        // Runs before the isLogged test, which reads the installer data held in Statics.
        ArquivosSD.VerificaDados(this, null, false, true);
        if (Statics.getInstaladorData().isLogged()) {
            Log.i("Final", "Carregando tela pois ja esta logado");
            Intent intent = new Intent(this, ActivityList.class);
            // The list opens filtered by the OrderNotOk screen type; this activity is not finished
            // and stays below it in the back stack.
            intent.putExtra("SCREEN_TYPE", Statics.ScreenType.OrderNotOk.getCode());
            startActivity(intent);
        } else {
            setTitle("Login");
            setContentView(R.layout.activity_login);
            Log.i("DDMX_Inst", getLocalClassName() + "-Inicio");
            // Stays null if the package lookup fails, and the label then reads "<app name> vnull";
            // otherwise it reads e.g. "<app name> v1.4".
            String versao = null;
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                if (pInfo != null) {
                    versao = pInfo.versionName + "";
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Order matters: CarregaBotoes assigns the view fields that CarregaAcoes and the
            // setText lines below dereference.
            CarregaBotoes();
            CarregaAcoes();
            textVersion.setText(getResources().getString(R.string.app_name) + " v" + versao);
            textLogin.setText(Statics.getInstaladorData().getLogin());
            textSenha.setText(Statics.getInstaladorData().getPass());
        }
    }

    /**
     * Becomes true after the first tap on the login field, and stays true for the life of this
     * activity.
     */
    boolean touched = false;

    private void CarregaBotoes() {
        textVersion = (TextView) findViewById(R.id.textVersion);
        textLogin = (AutoCompleteTextView) findViewById(R.id.textLogin);
        Account[] accounts = null;
        // Device accounts are read only when GET_ACCOUNTS is granted; otherwise accounts stays
        // null and the suggestion list is empty.
        if (ActivityCompat.checkSelfPermission(ActivityLogin.this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            accounts = AccountManager.get(this).getAccounts();
        }
        // The set drops duplicate account names, so the dropdown order follows HashSet iteration
        // and not the order of the accounts.
        Set<String> emailSet = new HashSet<>();
        if (accounts != null && accounts.length > 0) {
            for (Account account : accounts) {
                if (EMAIL_PATTERN.matcher(account.name).matches()) {
                    emailSet.add(account.name);
                }
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, new ArrayList<>(emailSet));
        textLogin.setAdapter(adapter);
        textLogin.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch opens the suggestions. Until the first ACTION_UP all events are
                // consumed, so the first tap only opens the dropdown. From the next tap on the
                // events go on to the field's normal handling.
                textLogin.showDropDown();
                Log.d(TAG, "Action " + event.getAction() + " touched " + touched);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!touched) {
                        touched = true;
                        return true;
                    } else return false;
                } else return !touched;
            }
        });
        textSenha = (EditText) findViewById(R.id.textSenha);
        textSenha.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send action on the password field submits just like the Enter
                // button; returning true marks the action as handled.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    efetuaLogin();
                    return true;
                }
                return false;
            }
        });

        buttonEnter = (Button) findViewById(R.id.buttonEnter);
    }

    private void efetuaLogin() {
        if (Permissions.verifyPermissions(false, this)) {
            // The error dialog shows when the login is empty or has no @, or the password is
            // empty, unless the password equals the fixed literal. For example, login joao with
            // any other password fails; an empty login with that literal passes.
            if ((textLogin.getText().toString().isEmpty() || !textLogin.getText().toString().contains("@") || textSenha.getText().toString().isEmpty()) && !textSenha.getText().toString().equals("MASTER_PASSWORD_PLACEHOLDER")) {
                Log.i("DDMX_Inst", "Login nulo.. ERRO!");
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityLogin.this);
                builder.setTitle(R.string.error);
                builder.setMessage(R.string.login_error_message_with_example);
                builder.setNeutralButton("OK", null);
                builder.show();
            } else {
                // With the fixed literal, nothing is stored: the login text, not lower-cased, goes
                // straight to TaskGetSerialData, the task ActivityDados starts with a device
                // serial.
                if (textSenha.getText().toString().equals("MASTER_PASSWORD_PLACEHOLDER")) {
                    String login = textLogin.getText().toString();
                    TaskGetSerialData task = new TaskGetSerialData(ActivityLogin.this, login);
                    task.execute();
                } else {
                    String login = textLogin.getText().toString().toLowerCase();
                    String pass = textSenha.getText().toString();
                    Statics.getInstaladorData().setLogin(login);
                    Statics.getInstaladorData().setPass(pass);
                    Log.i("DDMX_Inst", "Login..." + login);
                    TaskSave taskSave = new TaskSave(ActivityLogin.this, true);
                    taskSave.execute();
                }
            }
        }
    }

    private void CarregaAcoes() {
        // buttonEnter is only non-null after CarregaBotoes has run.
        buttonEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                efetuaLogin();
            }
        });
    }
}
