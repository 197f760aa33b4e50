/*
 * Opens ActivityLogin either with all the permissions Base grants or with the camera permission
 * denied. It checks whether the login views are inflated and whether the screen requests the
 * permission or shows a rationale snackbar instead.
 */
package com.galvizo.instalador;

import android.Manifest;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galvizo.instalador.activity.ActivityLogin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tela de login abre, ou as permissões são pedidas antes. */
public class InicioTest extends Base {

    @Test
    public void comPermissoesMostraATelaDeLogin() {
        ActivityLogin tela = abreLogin();

        assertEquals("Instalador v1.0", ((TextView) tela.findViewById(R.id.textVersion)).getText().toString());
        assertNotNull((AutoCompleteTextView) tela.findViewById(R.id.textLogin));
        assertNotNull((EditText) tela.findViewById(R.id.textSenha));
        assertEquals("Entrar", ((Button) tela.findViewById(R.id.buttonEnter)).getText().toString());
        // A null last request means that no permission was asked for once all were granted.
        assertNull(shadowOf(tela).getLastRequestedPermission());
    }

    @Test
    public void semUmaPermissaoPedeAoSistemaEDepoisDaRecusaMostraOAviso() {
        // Denies only the camera, so the request must name only that permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ActivityLogin tela = abreLogin();

        ShadowActivity.PermissionsRequest pedido = shadowOf(tela).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, pedido.requestedPermissions);
        // The login layout is not inflated while a permission is missing, so textVersion is not
        // found.
        assertNull(tela.findViewById(R.id.textVersion));

        // Recusada uma vez: o aviso vem no lugar do pedido
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ActivityLogin outra = abreLogin();
        // With the rationale flag set, no request is made; the snackbar below is shown instead.
        assertNull(shadowOf(outra).getLastRequestedPermission());
        // The snackbar text id comes from the design support library, not from the app's
        // resources.
        TextView aviso = outra.findViewById(android.support.design.R.id.snackbar_text);
        assertTrue(aviso.getText().toString().contains("precisa das permissões"));
        assertNull(outra.findViewById(R.id.textVersion));
    }
}
