package com.galvizo.instalador.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Permissions {

    private static String TAG = Permissions.class.getSimpleName();

    /** Permissoes necessarias para o aplicativo. */
    public static List<String> LIST_PERMISSIONS = Arrays.asList(
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA);

    /** Mensagem de aviso. */
    private static final String SNACK_MESSAGE = "O aplicativo precisa das permissões para funcionar corretamente.";

    /**
     * Verifica se o aplicativo possui as permissoes necessarias.
     * @param force True caso deseje forcar a mensagem de solicitacao se existirem permissoes faltando
     * @param activity Activity atual
     * @return True caso o aplicativo possua todas as permissoes necessarias
     */
    public static boolean verifyPermissions(boolean force, Activity activity){
        boolean ok = true;

        // Below Android M, permissions are granted at install time, so this returns true without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!requestPermission(force, LIST_PERMISSIONS, activity)) {
                ok = false;
            }
        }

        if (ok) Log.d(TAG,"Permissoes OK");
        return ok;
    }

    /**
     * Metodo privado que tenta obter as permissoes.
     * Caso alguma permissao tenha sido negada a mensagem de aviso sera exibida.
     * @param force True para forcar a solicitacao
     * @param permissions list
     * @return true caso todas as autorizacoes ja existam
     */
    private static boolean requestPermission(boolean force, List<String> permissions, Activity activity) {
        // Returns true only when nothing is missing. It returns false even right after sending a
        // request, because the user's answer arrives later through the activity's permission
        // result callback.
        boolean requestFlag = true;
        Log.d(TAG, "Force " + force);
        List<String> faltantes = new ArrayList<>();

        for (String permission : permissions) {
            if (!verifyPermission(permission, activity)){
                Log.d(TAG, "Falta " + permission);
                faltantes.add(permission);
            }
        }

        if (faltantes.size() == 0){
            Log.d(TAG,"Permissoes OK");
            return true;
        }

        Log.d(TAG,"Falta " + faltantes);

        // Without force, if any missing permission is flagged for a rationale (denied before), the
        // snackbar is shown instead of the system prompt. One snackbar is enough, hence the break.
        if (!force) {
            for (String permission : faltantes) {
                if (activity.shouldShowRequestPermissionRationale(permission)) {
                    Log.d(TAG, "Nao permitiu " + permission);
                    createSnackPermission(activity);
                    requestFlag = false;
                    break;
                }
            }
        }

        if (requestFlag) {
            String[] list = faltantes.toArray(new String[faltantes.size()]);
            // Request code 0 is what the activity's permission result callback will receive.
            activity.requestPermissions(list, 0);
        }

        return false;
    }

    /**
     * Metodo privado para verificar uma permissao especifica.
     * @param _permission Nome da permissao
     * @return True caso exista
     */
    private static boolean verifyPermission(String _permission, Activity activity) {
        Log.d(TAG, "Verificando permissao " + _permission);
        boolean retorno = false;
        if (activity.checkSelfPermission(_permission) == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Permissao OK");
            retorno = true;
        }
        return retorno;
    }

    /**
     * Cria uma SnackBar para informar o usuario.
     */
    private static void createSnackPermission(final Activity activity) {
        Log.d(TAG,"createSnackPermission");

        // The snackbar needs an anchor view; when nothing has focus, the content root is used.
        View coordinatorLayout = activity.getCurrentFocus();
        if (coordinatorLayout==null) coordinatorLayout = activity.findViewById(android.R.id.content);

        // LENGTH_INDEFINITE keeps the message on screen until the action is tapped or it is
        // dismissed.
        Snackbar.make(coordinatorLayout, SNACK_MESSAGE, Snackbar.LENGTH_INDEFINITE)
                .setAction(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Runs again with force=true, which skips the rationale check and goes
                        // straight to the system prompt.
                        verifyPermissions(true, activity);
                    }
                })
                .show();

        Log.d(TAG,"createSnackPermission OK");
    }
}
