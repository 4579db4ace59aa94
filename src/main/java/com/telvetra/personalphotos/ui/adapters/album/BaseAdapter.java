/*
 * Base RecyclerView adapter holding a list of items, a layout inflater built from the given
 * context and an optional selection listener. Subclasses bind rows from itemList and call
 * onItemSelected, which passes the chosen item and the context to the listener when one is set.
 * addAll and clear change the list without notifying the RecyclerView, so callers must send change
 * notifications themselves.
 */
package com.telvetra.personalphotos.ui.adapters.album;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<E, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context context;

    protected LayoutInflater layoutInflater;

    protected List<E> itemList;

    protected ItemSelectedListener<E> itemSelectedListener;

    protected BaseAdapter(Context context) {
        this.context = context;
        this.itemList = new ArrayList<>();
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void addAll(List<E> itemList) {
        this.itemList.addAll(itemList);
    }

    public void clear() {
        itemList.clear();
    }

    protected E getItemAt(int position) {
        return itemList.get(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public List<E> getItemList() {
        return itemList;
    }

    /**
     * Inflates with a null parent, so the layout root's params are not resolved against any
     * container.
     */
    public final View inflate(int resId) {
        return layoutInflater.inflate(resId, null);
    }

    public void onItemSelected(E e) {
        if (itemSelectedListener != null) {
            itemSelectedListener.onItemSelected(e, context);
        }
    }

    public void setItemSelectedListener(ItemSelectedListener<E> itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    public interface ItemSelectedListener<E> {

        void onItemSelected(E e, Context context);

    }

}
