/*
 * Shows one of five list screens in a single activity, chosen by the SCREEN_TYPE extra: pending or
 * accepted orders, pending or executed services of one order, or the detail rows of one order. On
 * every onResume, carregaTela reads the extras and builds rows from the shared
 * Statics.getInstaladorData(). The rows are Ordem, Servico or String objects depending on the
 * mode. It then finds the views, wires the buttons, sets the title and fills the ListView. Moving
 * between modes goes through the static loadNextScreen, which starts a new ActivityList for
 * result, picks a slide animation and sometimes finishes the caller. On the detail screen, the
 * yes/no dialog writes the decision into the shared order and the Statics id lists, starts
 * TaskSave, and closes the screen.
 */
package com.galvizo.instalador.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvizo.instalador.R;
import com.galvizo.instalador.activity.servicos.CriadorServico;
import com.galvizo.instalador.alarms.ArquivosSD;
import com.galvizo.instalador.pojo.tipos.Ordem;
import com.galvizo.instalador.pojo.tipos.Servico;
import com.galvizo.instalador.util.AdapterListView;
import com.galvizo.instalador.util.ItemListView;
import com.galvizo.instalador.util.JsonReader;
import com.galvizo.instalador.util.Statics;
import com.galvizo.instalador.ws.TaskSave;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the SearchView listener so the action-bar search box drives the ListView text filter.
 */
public class ActivityList extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Holds a Statics.ScreenType code. carregaTela sets it from the intent, and onActivityResult
     * can also overwrite it; every is* helper and mode branch compares against it.
     */
    private int activityScreenType;
    private String orderId;
    private String orderName;
    /**
     * Holds the last search text so carregaTela can reapply the filter after each resume rebuilds
     * the layout and adapter.
     */
    private String query = "";
    /**
     * Static, so every ActivityList instance shares it. Each carregaTela run overwrites it from
     * the ACCEPTED extra, and loadNextScreen reads it directly as ActivityList.accepted.
     */
    private static Boolean accepted = false;
    /**
     * Set only on the order-detail screen. A tap on the location row uses them to build the map
     * URI.
     */
    private String lat, lon, endereco;

    ListView mListView;
    LinearLayout layoutYesNo, layoutLeftRight;
    Button buttonLeft, buttonRight, buttonYes, buttonNo, buttonBack;
    /**
     * Rebuilt from scratch on each createListView call; it backs the adapter.
     */
    ArrayList<ItemListView> itens;

    /**
     * Request code that loadNextScreen passes to startActivityForResult and that onActivityResult
     * checks.
     */
    private static int BACK_FROM_SHOW = 1;

    /**
     * When a child screen started by loadNextScreen returns RESULT_OK, this adopts the SCREEN_TYPE
     * the child put in the result intent. showDialogAccept always sends OrderNotOk.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.i("BackResult", "request "+requestCode +" result "+resultCode);

        if (requestCode == BACK_FROM_SHOW && resultCode == RESULT_OK) {
            Log.i("ListResult", "" + data.getIntExtra("SCREEN_TYPE", 0));
            activityScreenType = data.getIntExtra("SCREEN_TYPE", 0);
        }
    }

    /**
     * On either order list, back asks the user to log off instead of leaving. On every other mode
     * it pops normally.
     */
    @Override
    public void onBackPressed () {

        Log.i("onBackPressed", "Back from "+activityScreenType);
        if (isOrder())
            mostraDialogLogoff();
        else
            super.onBackPressed();

        // Reverse slide, the mirror of the left-slide transitions loadNextScreen uses when going
        // forward.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * On OK, the dialog marks the installer as logged out, saves data through
     * ArquivosSD.SalvaDados, then finishes. Cancel leaves everything unchanged.
     */
    private void mostraDialogLogoff() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.warning));
        dialog.setMessage(getString(R.string.fazer_logoff));
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The logged flag is cleared before SalvaDados runs, so the save happens after the
                // logout state is set.
                Statics.getInstaladorData().setLogged(false);

                ArquivosSD.SalvaDados(ActivityList.this);

                finish();
            }
        });
        dialog.setNegativeButton(R.string.back, null);

        // If the dialog fails to show, the exception is only logged and the screen stays open.
        try {
            dialog.show();
        }
        catch (Exception e) {
            Log.w("DialogAvisoError", ""+e.getMessage());
        }
    }

    /**
     * Routes the action-bar up button to onBackPressed. Returning null gives the support library
     * no parent intent, so it does no up navigation of its own.
     */
    @Override
    public Intent getSupportParentActivityIntent() {
        onBackPressed();
        return null;
    }

    /**
     * Builds the search menu on every mode except order detail.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // No search menu on the order detail screen
        if (activityScreenType != Statics.ScreenType.OrderShow.getCode()) {
            // The add-service action appears only on the pending-services list of an accepted
            // order.
            if (activityScreenType == Statics.ScreenType.ServicesNotOk.getCode() && accepted)
                getMenuInflater().inflate(R.menu.search_and_add, menu);
            else
                getMenuInflater().inflate(R.menu.search, menu);

            // The search item may have no action view, so the listener is attached only when one
            // exists.
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
            if (searchView != null) {
                searchView.setIconifiedByDefault(true);
                searchView.setOnQueryTextListener(this);
                searchView.setQueryHint(getString(R.string.search_hint));
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The add button opens the new-service dialog for the order this screen was opened with.
        if (item.getItemId() == R.id.actionButtonAdd) {
            CriadorServico.mostraDialogNovoServico(this, orderId);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        verificaSearchBox(newText);
        return true;
    }

    /**
     * Stores the text in query and applies it as the ListView filter. Empty or null text clears
     * the filter instead of filtering by an empty string.
     */
    private void verificaSearchBox(String newText) {

        this.query = newText;

        if (TextUtils.isEmpty(newText)) {
            mListView.clearTextFilter();
        } else {
            mListView.setFilterText(newText);
        }
    }

    /**
     * Submit is consumed without action because filtering already happens on every text change.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

    /**
     * No layout is built here. carregaTela in onResume rebuilds the whole screen each time it
     * returns to the foreground, so lists reflect changes made in child screens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds a one-line label from the service type. An executed installation with a form shows
     * serial and the form's plate. An installation without a form shows the serial only. Removal
     * and maintenance show serial and the service's own plate. Any other type code yields the
     * error text.
     */
    private String converteServicoToString(Servico servico) {

        if (servico.getTipo() == Statics.TipoServico.Instalacao.getCode()) {

            if (servico.isExecutado() && servico.getFormulario() != null) {
                return Statics.TipoServico.Instalacao.getDescription() + ": "
                        + servico.getSerial() + " - " + servico.getFormulario().getPlaca();
            }
            else {
                return Statics.TipoServico.Instalacao.getDescription() + ": " + servico.getSerial();
            }
        }
        else if (servico.getTipo() == Statics.TipoServico.Retirada.getCode()){
            return Statics.TipoServico.Retirada.getDescription() + ": " + servico.getSerial()
                    + " - " + servico.getPlaca();
        }
        else if (servico.getTipo() == Statics.TipoServico.Manutencao.getCode()){
            return Statics.TipoServico.Manutencao.getDescription() + ": " + servico.getSerial()
                    + " - " + servico.getPlaca();
        }

        return "Erro na convers\u00e3o";
    }

    @Override
    protected void onResume() {

        carregaTela();

        super.onResume();
    }

    /**
     * Requires the launching intent to carry extras; loadNextScreen always puts all four keys.
     * This runs again on every resume, so it must be safe to repeat: views, listeners and adapter
     * are all recreated.
     */
    public void carregaTela() {

        // Re-inflating the layout means the views that carregaBotoes finds are new each time,
        // including the layouts that carregaAcoes removed on the previous run.
        setContentView(R.layout.activity_lists);

        activityScreenType = getIntent().getExtras().getInt("SCREEN_TYPE");
        orderId = getIntent().getExtras().getString("ORDER_ID");
        orderName = getIntent().getExtras().getString("ORDER_NAME");
        accepted = getIntent().getExtras().getBoolean("ACCEPTED");

        Log.v("ListLoaded", activityScreenType+" - "+orderId+" - "+orderName+" - "+accepted);

        // A failure to set the icon is ignored; setLogo below sets the same drawable.
        try {
            getSupportActionBar().setIcon(R.drawable.voltar);
        }
        catch (Exception e) {
            // ignored; the logo is set below
        }
        getSupportActionBar().setLogo(R.drawable.voltar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Log.i("DDMX", getLocalClassName());

        // Row types depend on the mode: Ordem for order lists, Servico for service lists, String
        // for the detail screen. createListView casts using the same mode tests.
        List<Object> list = new ArrayList<Object>();
        if (isOrder()){
            // Counts over all orders, where a null aceite counts as pending. For example, 3 orders
            // with one accepted and two null or false give ok 1 and pending 2, so OrderOk lists 1
            // and OrderNotOk lists 2.
            int ok = 0;
            int pending = 0;

            for (Ordem ordem : Statics.getInstaladorData().getListOrdem()){
                if (ordem.isAceite() != null && ordem.isAceite())
                    ok++;
                else
                    pending++;
            }

            // With no orders at all, a warning dialog is shown and the list below stays empty.
            if (ok <= 0 && pending <= 0) {
                Log.i("Orders", "Both null");
                mostraDialogSemNada();
            }
            else {

                if (activityScreenType == Statics.ScreenType.OrderOk.getCode()) {
                    Log.i("OrderOK", "Loading "+ok);

                    if (ok > 0) {
                        for (Ordem ordem : Statics.getInstaladorData().getListOrdem()) {
                            if (ordem.isAceite() != null && ordem.isAceite()) {
                                list.add(ordem);
                            }
                        }
                    }
                }
                else
                if (activityScreenType == Statics.ScreenType.OrderNotOk.getCode()) {
                    Log.i("OrderNotOK", "Loading "+pending);
                    if (pending > 0) {
                        for (Ordem ordem : Statics.getInstaladorData().getListOrdem()) {
                            if (ordem.isAceite() == null || !ordem.isAceite()) {
                                list.add(ordem);
                            }
                        }
                    }
                }
            }
        }
        else
        if (isService()){
            List<Servico> servicosOk = new ArrayList<Servico>();
            List<Servico> servicosNonOk = new ArrayList<Servico>();

            // The labelled loop stops at the first order whose id matches and that has a service
            // list. A match with a null list does not stop the scan.
            forOrders:
            for (Ordem ordem : Statics.getInstaladorData().getListOrdem()){
                Log.i("DDMX", "Verificando id "+orderId+" em ordem "+ordem);

                if (ordem.get_id().equals(orderId)) {

                    if (ordem.getListServico() != null) {

                        for (Servico servico : ordem.getListServico()) {
                            if (servico.isExecutado())
                                servicosOk.add(servico);
                            else
                                servicosNonOk.add(servico);
                        }

                        break forOrders;
                    }
                }
            }

            // If the order has no services in either state, the warning dialog appears and list
            // stays empty.
            if (servicosOk.size() <= 0 && servicosNonOk.size() <= 0) {
                Log.i("Servi\u00e7os", "Both null");
                mostraDialogSemNada();
            }
            else if (activityScreenType == Statics.ScreenType.ServicesOk.getCode()){
                Log.i("ServicesOK", orderName + " "+servicosOk.size());
                // Raw cast so the typed service list can be passed where List<Object> is expected.
                list = (List) servicosOk;
            }
            else if (activityScreenType == Statics.ScreenType.ServicesNotOk.getCode()){
                Log.i("ServicesNotOK", orderName + " "+servicosNonOk.size());
                list = (List) servicosNonOk;
            }
        }
        else
        {
            // Only OrderShow is handled in this branch; any other unknown code leaves list empty.
            if (activityScreenType == Statics.ScreenType.OrderShow.getCode()){
                Log.i("OrderShowOK", orderId);

                // Reset first, so a previous detail screen's order is not reused when the id is
                // not found. showDialogAccept later reads Statics.getOrdem().
                Statics.setOrdem(null);

                for (Ordem ordem : Statics.getInstaladorData().getListOrdem()){
                    if (ordem.get_id().equals(orderId)) {
                        Statics.setOrdem(ordem);
                        break;
                    }
                }

                if (Statics.getOrdem() != null) {

                    Ordem ordem = Statics.getOrdem();

                    // Each row is a label resource plus its value. Row clicks and icons later find
                    // rows by checking whether the text contains a label.
                    list.add(getString(R.string.accept_number_of_services)+(ordem.getListServico() == null ? 0 : ordem.getListServico().size()));
                    list.add(getString(R.string.accept_location)+ordem.getEndereco_da_instalacao());
                    // Both timestamps are passed to new Date as milliseconds and formatted with
                    // the shared full date-time pattern.
                    list.add(getString(R.string.accept_data_criacao)+ JsonReader.sdfDATAHORACOMPLETA.format(new Date(ordem.getData_criacao())));
                    list.add(getString(R.string.accept_data_instalacao)+ JsonReader.sdfDATAHORACOMPLETA.format(new Date(ordem.getData_instalacao())));
                    list.add(getString(R.string.instalador)+ordem.getLink_instalador());
                    list.add(getString(R.string.accept_obs)+ordem.getObservacao());

                    // Concatenating with the empty string turns the coordinates into text for the
                    // geo URI built on a row tap.
                    lat = ""+ordem.getLatitude_da_instalacao();
                    lon = ""+ordem.getLongitude_da_instalacao();
                    endereco = ordem.getEndereco_da_instalacao();
                }
            }
        }

        // Order matters: carregaBotoes must find the views before carregaAcoes and loadTexts use
        // them. The adapter must exist before the saved query is reapplied as a filter.
        carregaBotoes();
        carregaAcoes();
        loadTexts();

        createListView(list);

        verificaSearchBox(query);
    }

    /**
     * Picks the message by mode: no orders, order not accepted, or no services. On the detail
     * screen no message is set. The service-list click handler also calls this when the order is
     * not accepted.
     */
    private void mostraDialogSemNada() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.warning));

        if (isOrder())
            dialog.setMessage(getString(R.string.warning_no_orders));
        else
        if (isService()) {
            if (!accepted)
                dialog.setMessage(getString(R.string.warning_not_accepted));
            else
                dialog.setMessage(getString(R.string.warning_no_services));
        }

        dialog.setPositiveButton(R.string.ok, null);

        try {
            dialog.show();
        }
        catch (Exception e){
            Log.w("DialogAvisoError", ""+e.getMessage());
        }
    }

    /**
     * Looks the views up again after each setContentView. The removal code in carregaAcoes can
     * leave the layout fields null between runs.
     */
    private void carregaBotoes() {
        mListView = (ListView) findViewById(R.id.listItens);

        layoutYesNo = (LinearLayout) findViewById(R.id.layoutYesNo);
        layoutLeftRight = (LinearLayout) findViewById(R.id.layoutLeftRight);

        buttonNo = (Button) findViewById(R.id.buttonNo);
        buttonYes = (Button) findViewById(R.id.buttonYes);
        buttonLeft = (Button) findViewById(R.id.buttonLeft);
        buttonRight = (Button) findViewById(R.id.buttonRight);
    }

    /**
     * On both list modes, left opens the pending tab and right opens the done tab. On the detail
     * screen, yes and no open the accept dialog. Afterwards, the bar that does not belong to the
     * mode is removed from its parent.
     */
    private void carregaAcoes() {

        if (isOrder()){

            if (buttonLeft != null)
            buttonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Order lists pass null id and name because order tabs don't belong to a
                    // single order.
                    loadNextScreen(Statics.ScreenType.OrderNotOk.getCode(), null, null, accepted, ActivityList.this, activityScreenType);
                }
            });

            if (buttonRight != null)
            buttonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    loadNextScreen(Statics.ScreenType.OrderOk.getCode(), null, null, accepted, ActivityList.this, activityScreenType);
                }
            });
        }
        else
        if (isService()){

            if (buttonLeft != null)
            buttonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    loadNextScreen(Statics.ScreenType.ServicesNotOk.getCode(), orderId, orderName, accepted, ActivityList.this, activityScreenType);
                }
            });

            if (buttonRight != null)
            buttonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    loadNextScreen(Statics.ScreenType.ServicesOk.getCode(), orderId, orderName, accepted, ActivityList.this, activityScreenType);
                }
            });
        }
        else
        if (isOrderShow()) {

            // The yes/no buttons get listeners only while the order is not yet accepted. Once
            // accepted, the block at the end removes their layout anyway.
            if (!accepted) {

                if (buttonNo != null)
                buttonNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Log.v("Accept", "NAO");

                        showDialogAccept(false);
                    }
                });

                if (buttonYes != null)
                buttonYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Log.v("Accept", "SIM");

                        showDialogAccept(true);
                    }
                });
            }
        }

        if (buttonBack != null)
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        // The detail screen keeps the yes/no bar and drops the tab bar. Every list mode drops the
        // yes/no bar. Fields are nulled after removal so later checks skip them.
        if (isOrderShow()){

            if (layoutLeftRight != null) {
                ((ViewGroup) layoutLeftRight.getParent()).removeView(layoutLeftRight);
                layoutLeftRight = null;
            }
        }
        else {

            if (layoutYesNo != null) {
                ((ViewGroup) layoutYesNo.getParent()).removeView(layoutYesNo);
                layoutYesNo = null;
            }
        }

        // An already accepted order's detail screen shows neither bar.
        if (isOrderShow() && accepted){

            if (layoutLeftRight != null) {
                ((ViewGroup) layoutLeftRight.getParent()).removeView(layoutLeftRight);
                layoutLeftRight = null;
            }

            if (layoutYesNo != null){
                ((ViewGroup) layoutYesNo.getParent()).removeView(layoutYesNo);
                layoutYesNo = null;
            }
        }
    }

    /**
     * Starts a new ActivityList for the destination mode and chooses an animation. It finishes the
     * caller when switching between sibling tabs. For example, tapping right on OrderNotOk gives
     * destination OrderOk and origin OrderNotOk: left slide, and the origin is finished, so the
     * tabs replace each other instead of stacking.
     */
    public static void loadNextScreen(int destination, String id, String orderName, boolean accepted, Activity activity, int origin){

        Log.i("CarregaDados", "Loading");

        Intent intent = new Intent(activity, ActivityList.class);

        intent.putExtra("SCREEN_TYPE", destination);
        intent.putExtra("ORDER_ID", id);
        intent.putExtra("ORDER_NAME", orderName);
        intent.putExtra("ACCEPTED", accepted);

        // overridePendingTransition must follow right after startActivity or finish, so the
        // animation choice comes immediately after this call.
        activity.startActivityForResult(intent, BACK_FROM_SHOW);

        // The first matching branch wins. ServicesNotOk coming from OrderOk or OrderShow slides
        // left; from any other origin it slides right. Any unlisted destination falls to the last
        // branch.
        if (    destination == Statics.ScreenType.OrderOk.getCode())
        {
            ///////////////////////       LEFT ANIM      /////////////////////////
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        else
        if (    destination == Statics.ScreenType.ServicesOk.getCode())
        {
            ///////////////////////       LEFT ANIM      /////////////////////////
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        else
        if (    destination == Statics.ScreenType.ServicesNotOk.getCode()
                && origin == Statics.ScreenType.OrderOk.getCode())
        {
            ///////////////////////       LEFT ANIM      /////////////////////////
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        else
        if (    destination == Statics.ScreenType.ServicesNotOk.getCode()
                && origin == Statics.ScreenType.OrderShow.getCode())
        {
            ///////////////////////       LEFT ANIM      /////////////////////////
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        else
        if (    destination == Statics.ScreenType.OrderShow.getCode())
        {
            ///////////////////////       LEFT ANIM      /////////////////////////
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        else
        if (    destination == Statics.ScreenType.OrderNotOk.getCode())
        {
            ///////////////////////       RIGHT ANIM      /////////////////////////
            activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        else
        if (    destination == Statics.ScreenType.ServicesNotOk.getCode())
        {
            ///////////////////////       RIGHT ANIM      /////////////////////////
            activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        else
        {
            ///////////////////////       RIGHT ANIM      /////////////////////////
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }

        // Switching between the two order tabs finishes the tab being left, so back skips it.
        if (    origin == Statics.ScreenType.OrderOk.getCode()
                    && destination == Statics.ScreenType.OrderNotOk.getCode()
                ||
                origin == Statics.ScreenType.OrderNotOk.getCode()
                    && destination == Statics.ScreenType.OrderOk.getCode())
        {
            /////////////// FINISH ORIGIN
            activity.finish();
        }

        if (    origin == Statics.ScreenType.ServicesOk.getCode()
                    && destination == Statics.ScreenType.ServicesNotOk.getCode()
                ||
                origin == Statics.ScreenType.ServicesNotOk.getCode()
                    && destination == Statics.ScreenType.ServicesOk.getCode())
        {
            /////////////// FINISH ORIGIN
            activity.finish();
        }

        // Leaving the detail screen finishes it when the shared static accepted is false. That
        // value comes from the last carregaTela run, not from the accepted argument. For example,
        // tapping the services row on an unaccepted order's detail opens ServicesNotOk and closes
        // the detail.
        if (    origin == Statics.ScreenType.OrderShow.getCode()
                    && !ActivityList.accepted)
        {
            /////////////// FINISH IF NOT ACCEPTED
            activity.finish();
        }
    }

    /**
     * Sets button captions and the action-bar title, and disables the button of the tab already
     * shown. It assumes the left and right buttons exist in the layout on both list modes.
     */
    private void loadTexts() {

        String label;

        if (isOrder()) {

            buttonLeft.setText(getResources().getString(R.string.labelOrderNonOk));
            buttonRight.setText(getResources().getString(R.string.labelOrderOk));

            if (isOrderOk()) {
                label = getResources().getString(R.string.labelOrderOk);
                buttonRight.setEnabled(false);
            }
            else {
                label = getResources().getString(R.string.labelOrderNonOk);
                buttonLeft.setEnabled(false);
            }
        }
        else {

            // Non-order screens prefix the title with the order name. For example, detail becomes
            // the name, ": " and the detail label.
            label = orderName + ": ";

            if (isService()){
                buttonLeft.setText(getResources().getString(R.string.labelServices)+" "+getResources().getString(R.string.labelServicesNonOk));
                buttonRight.setText(getResources().getString(R.string.labelServices)+" "+getResources().getString(R.string.labelServicesOk));

                if (isServiceOk()) {
                    label = label + getResources().getString(R.string.labelServicesOk);

                    buttonRight.setEnabled(false);
                }
                else {
                    label = label + getResources().getString(R.string.labelServicesNonOk);

                    buttonLeft.setEnabled(false);
                }
            }
            else
            if (isOrderShow()){
                label = label + getResources().getString(R.string.labelOrderShow);
            }
        }

        getSupportActionBar().setTitle(label);
    }

    private void createListView(List<Object> lista) {

        // The click listener is attached before the adapter. It dispatches by the current mode,
        // not by the item's type.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> parent, final View view, int position, long id){

                // Assumes each row view is a LinearLayout whose child at index 1 is the text view.
                // The detail-screen branch below matches labels against this text.
                String itemText = ((TextView)((LinearLayout) view).getChildAt(1)).getText().toString();
                Log.i("List Select", itemText);

                ItemListView item = (ItemListView)mListView.getAdapter().getItem(position);

                if (isOrder()){

                    // A tap on the accepted list goes straight to that order's pending services. A
                    // tap on the pending list opens the detail screen for the accept decision.
                    // isOrderOk() is passed as accepted, which decides whether the next screen
                    // allows edits or shows yes/no.
                    int dest;
                    if (isOrderOk())
                        dest = Statics.ScreenType.ServicesNotOk.getCode();
                    else
                        dest = Statics.ScreenType.OrderShow.getCode();

                    Ordem ordem = item.getOrdem();

                    loadNextScreen(dest, ordem.get_id(),
                            ordem.getIdentificacao_ordem(), isOrderOk(), ActivityList.this, activityScreenType);
                }
                else
                if (isService()){

                    // Services open the form screen only for accepted orders; otherwise the
                    // not-accepted warning appears.
                    if (accepted) {
                        Intent intent = new Intent(ActivityList.this, ActivityFormularios.class);

                        Servico servico = item.getServico();

                        Log.i("ListSelected", "Carregando servico "+servico);

                        // The shared service is set before the null check, so the form screen can
                        // read it from Statics.
                        Statics.setServico(servico);
                        if (servico != null) {

                            intent.putExtra("VEHICLE_PLACA", servico.getPlaca());
                            intent.putExtra("VEHICLE_SERIAL", servico.getSerial());
                            intent.putExtra("VEHICLE_OBS", servico.getObservacao());
                            intent.putExtra("SERVICE_TYPE", servico.getTipo());
                            intent.putExtra("ORDER_ID", orderId);
                            intent.putExtra("ORDER_NAME", orderName);
                            intent.putExtra("ACCEPTED", accepted);

                            // Executed services open the form in vehicleLoad mode; pending ones
                            // open it in vehicleSave.
                            int dest = Statics.ScreenType.vehicleLoad.getCode();
                            if (!isServiceOk())
                                dest = Statics.ScreenType.vehicleSave.getCode();
                            intent.putExtra("SCREEN_TYPE", dest);

                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        }
                    }
                    else
                        mostraDialogSemNada();
                }
                else
                if (isOrderShow()){
                    // Rows are identified by the label text they contain. Only the location and
                    // service-count rows react to taps.
                    if (itemText.contains(getString(R.string.accept_location))) {

                        Log.i("Mapa", "Abrindo mapa:" +lat+","+lon);

                        // Builds a geo URI centered on the coordinates, with a query pin labelled
                        // by the address. For example, lat -23.5 and lon -46.6 give
                        // "geo:-23.5,-46.6?q=-23.5,-46.6(endereco)".
                        Uri gmmIntentUri = Uri.parse("geo:"+lat+","+lon+"?q="+lat+","+lon+"("+endereco+")");
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // If no installed app can handle the map intent, a toast is shown instead
                        // of starting it.
                        if (mapIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(mapIntent);
                        }
                        else {
                            Toast.makeText(ActivityList.this, getString(R.string.mapNaoSuportado), Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    if (itemText.contains(getString(R.string.accept_number_of_services))){
                        loadNextScreen(Statics.ScreenType.ServicesNotOk.getCode(), orderId, orderName, accepted, ActivityList.this, activityScreenType);
                    }
                }
            }
        });

        itens = new ArrayList<ItemListView>();

        if (lista != null) {
            // One-based row number passed to ItemListView with each row.
            int cont = 1;
            for (Object obj : lista) {

                ItemListView item = null;
                int cod = 0;
                String linha = null;
                int iconDecoration = 0;
                int iconDecoration2 = 0;

                Ordem ordem = null;
                Servico servico = null;

                if (isOrder()){
                    ordem = (Ordem) obj;
                    int pending = 0;
                    int ok = 0;

                    // An order with no service list counts as zero pending and zero executed.
                    for (Servico serv : ordem.getListServico() == null ? new ArrayList<Servico>() : ordem.getListServico()){
                        if (serv.isExecutado())
                            ok++;
                        else
                            pending++;
                    }

                    // Pending count in brackets; the accepted list also shows done count, e.g. 2
                    // pending and 3 executed gives "(2/3)". An order without a service list counts
                    // as none.
                    linha = ordem.getLogin_do_gestor()+": ("+pending+") " + ordem.getIdentificacao_ordem();

                    if (isOrderOk()){
                        linha = ordem.getLogin_do_gestor()+": ("+pending+"/"+ok+") " + ordem.getIdentificacao_ordem();
                        // The info decoration marks orders only on the accepted list.
                        iconDecoration = android.R.drawable.ic_menu_info_details;
                    }

                    cod = R.drawable.search;
                    iconDecoration2 = 0;

                }
                else
                if (isService()){
                    servico = (Servico) obj;

                    linha = converteServicoToString(servico);

                    // An info icon marks services with a non-empty observation. A camera icon
                    // marks those with a photo. Executed services get the search icon; pending
                    // ones get the radio icon.
                    if (servico.getObservacao() != null && !servico.getObservacao().isEmpty())
                        iconDecoration = android.R.drawable.ic_menu_info_details;

                    if (servico.isExecutado())
                        cod = R.drawable.search;
                    else
                        cod = R.drawable.radio;

                    if (servico.hasFoto())
                        iconDecoration2 = android.R.drawable.ic_menu_camera;// camera
                    else
                        iconDecoration2 = 0;
                }
                else{
                    String itemText = (String) obj;
                    linha = itemText;

                    // The two tappable detail rows get the search icon; the rest get the radio
                    // icon.
                    if (itemText.contains(getString(R.string.accept_number_of_services)) || itemText.contains(getString(R.string.accept_location))){
                        cod = R.drawable.search;
                    }
                    else
                        cod = R.drawable.radio;
                }

                // Argument order passes iconDecoration2 before iconDecoration.
                item = new ItemListView(linha, cod, iconDecoration2, iconDecoration, cont, ordem, servico);

                itens.add(item);

                cont++;
            }

        }

        AdapterListView adapter = new AdapterListView(ActivityList.this, itens);
        mListView.setAdapter(adapter);
        // Text filtering is enabled after the adapter is set, so verificaSearchBox can apply the
        // saved query to it.
        mListView.setTextFilterEnabled(true);
    }

    private boolean isOrderOk() {
        return activityScreenType == Statics.ScreenType.OrderOk.getCode();
    }

    /**
     * True on either order list, accepted or pending.
     */
    private boolean isOrder() {
        return  activityScreenType == Statics.ScreenType.OrderNotOk.getCode() ||
                activityScreenType == Statics.ScreenType.OrderOk.getCode();
    }

    private boolean isServiceOk() {
        return activityScreenType == Statics.ScreenType.ServicesOk.getCode();
    }

    /**
     * True on either service list, executed or pending.
     */
    private boolean isService() {
        return  activityScreenType == Statics.ScreenType.ServicesNotOk.getCode() ||
                activityScreenType == Statics.ScreenType.ServicesOk.getCode();
    }

    public boolean isOrderShow() {
        return  activityScreenType == Statics.ScreenType.OrderShow.getCode();
    }

    /**
     * On OK, the shared order's aceite is set, and its id goes into the Statics yes or no list.
     * The caller gets RESULT_OK with OrderNotOk as the screen type. TaskSave is then started and
     * the detail screen finishes. Cancel closes the dialog with nothing changed.
     */
    private void showDialogAccept(final boolean isAccepted) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.accept_confirm));

        dialog.setMessage(getString(R.string.accept_text)+getString(isAccepted ? R.string.yes : R.string.no));
        dialog.setNegativeButton(getString(R.string.cancel), null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (isAccepted) {
                    // Requires Statics.getOrdem() to be set, which carregaTela does on the detail
                    // screen when the id is found.
                    Statics.getOrdem().setAceite(true);
                    Statics.getListAceiteSim().add(Statics.getOrdem().get_id());

                    Log.v("OrderAccept", ""+Statics.getOrdem());

                    // Both outcomes return OrderNotOk, which onActivityResult in the caller stores
                    // as its screen type.
                    setResult(RESULT_OK, new Intent().putExtra("SCREEN_TYPE", Statics.ScreenType.OrderNotOk.getCode()));
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                else {
                    Statics.getOrdem().setAceite(false);
                    Statics.getListAceiteNao().add(Statics.getOrdem().get_id());

                    Log.v("OrderAccept", ""+Statics.getOrdem());

                    setResult(RESULT_OK, new Intent().putExtra("SCREEN_TYPE", Statics.ScreenType.OrderNotOk.getCode()));
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }

                // The save task is started before finish, using this activity as its context.
                TaskSave task = new TaskSave(ActivityList.this, false);
                task.execute();

                finish();
            }
        });

        try {
            dialog.show();
        }
        catch (Exception e){
            Log.w("AceiteDialogError", ""+e.getMessage());
        }
    }
}
