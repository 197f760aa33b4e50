/*
 * Feeds a ListView from a list of ItemListView entries and lets that list be narrowed by text.
 * getView builds each row from an item's text and up to three icons, and the third icon's click
 * either shows the service note or opens the order screen. The inner ArrayFilter keeps the first
 * list it sees as the full set, builds a new matching list on each request and swaps it into
 * mObjects, the list that getCount, getItem and getView read.
 */
package com.galvizo.instalador.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvizo.instalador.R;
import com.galvizo.instalador.activity.ActivityList;

import java.util.ArrayList;

public class AdapterListView extends BaseAdapter
        implements Filterable {

    /** Trava de edicao. */
    private final Object mLock = new Object();
    /** Valores originais da lista de itens. */
    private ArrayList<ItemListView> mOriginalValues;
    /** Valores filtrados da lista de itens. */
    private ArrayList<ItemListView> mObjects;
    /**
     * Built once from the constructor's context and reused for every row.
     */
    private LayoutInflater mInflater;
    /** Filtro da lista. */
    private ArrayFilter mFilter;

    /**
     * Construtor da classe AdapterListView.
     * @param context Contexto atual
     * @param objects Lista de itens
     */
    public AdapterListView(Context context, ArrayList<ItemListView> objects){
        // Keeps the caller's list reference as the shown list; the full set used for filtering is
        // captured later, on the first filter run.
        mObjects = objects;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public ItemListView getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the list currently shown, so the same item gets a different id
        // after a filter changes that list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final ItemListView item = mObjects.get(position);

        // A fresh row is inflated on every call and convertView is not reused, so icons and
        // listeners set on an earlier row never carry over.
        convertView = mInflater.inflate(R.layout.item_listview, null);
        ((TextView)convertView.findViewById(R.id.textListView)).setText(item.getTexto());
        ImageView imageview = (ImageView)convertView.findViewById(R.id.imagemview);
        imageview.setImageResource(item.getIconeRid());

        ImageView imageview2;
        // A resource id of 0 or less means no second icon, and the layout's own image is left as
        // is.
        if (item.getIconeRid2() > 0){
            imageview2 = (ImageView)convertView.findViewById(R.id.imagemview2);
            imageview2.setImageResource(item.getIconeRid2());
        }

        // Terceiro icone: mostra a observacao do servico ou abre a ordem
        if (item.getIconeRid3() > 0){
            ImageView imageview3 = (ImageView)convertView.findViewById(R.id.imagemview3);
            imageview3.setImageResource(item.getIconeRid3());
            // With a service attached the click shows its observation; without one the item must
            // carry an order, whose id and identification are passed to the order screen.
            if (item.getServico()!=null){
                imageview3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(parent.getContext(), item.getServico().getObservacao(), Toast.LENGTH_LONG).show();
                    }
                });
            }else {
                imageview3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(parent.getContext(), item.getTexto(), Toast.LENGTH_SHORT).show();
                        // The cast requires the list's context to be an Activity; any other
                        // context throws ClassCastException on click.
                        Activity activity = (Activity) parent.getContext();
                        ActivityList.loadNextScreen(
                                Statics.ScreenType.OrderShow.getCode(),
                                item.getOrdem().get_id(),
                                item.getOrdem().getIdentificacao_ordem(),
                                true,
                                activity,
                                Statics.ScreenType.OrderOk.getCode());
                    }
                });
            }
        }

        return convertView;
    }

    /* (non-Javadoc)
     * @see android.widget.Filterable#getFilter()
     */
    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    /**
     * Classe que filtra a list view.
     */
    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first run saves the list shown at that moment as the full set; later runs always
            // filter this saved set, never the already narrowed mObjects.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = mObjects;
                }
            }

            // Null or empty text yields a copy of the full set, so publishing it never makes
            // mObjects the saved list itself.
            if (prefix == null || prefix.length() == 0) {
                Log.d("Adapter", "Filtro vazio");
                synchronized (mLock) {
                    ArrayList<ItemListView> list = new ArrayList<>(mOriginalValues);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                Log.d("Adapter", "Filtrando: " + prefix.toString());
                final String prefixString = prefix.toString().toLowerCase();

                ArrayList<ItemListView> values = mOriginalValues;
                int count = values.size();
                ArrayList<ItemListView> newValues = new ArrayList<>(count);

                for (int i = 0; i < count; i++) {
                    ItemListView value = values.get(i);
                    String name = value.getTexto().toLowerCase();

                    // A case-insensitive substring test, not a prefix test: "AB" becomes "ab" and
                    // keeps an item whose text is "Cabo".
                    if (name.contains(prefixString)) {
                        newValues.add(value);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            mObjects = (ArrayList<ItemListView>) results.values;
            Log.d("Adapter", "Resultados..." + results.count);
            // An empty result invalidates the data set instead of reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
