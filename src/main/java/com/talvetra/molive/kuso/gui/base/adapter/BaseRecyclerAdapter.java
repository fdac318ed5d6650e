/*
 * Keeps a RecyclerView adapter's rows in one list, datas, that every method reads and edits in
 * place, and pairs most edits with a change notification so the bound RecyclerView redraws.
 * Subclasses supply view holders and binding; this class only owns the list, so getItemCount and
 * getItem reflect whatever datas holds at that moment.
 */
package com.talvetra.molive.kuso.gui.base.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> datas;

    public BaseRecyclerAdapter() {
        datas = new ArrayList<>();
    }

    /**
     * A null argument becomes a new empty list; otherwise the caller's list object itself is kept,
     * so later changes made through either reference are seen by both.
     */
    public BaseRecyclerAdapter(List<T> datas) {
        if (datas == null) datas = new ArrayList<>();
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public List<T> getItems() {
        return datas;
    }

    public void sort(Comparator<? super T> comparator) {
        Collections.sort(datas, comparator);
        notifyDataSetChanged();
    }

    public void replaceAll(List<T> list) {
        if (list == null) {
            return;
        }
        datas.clear();
        addAll(list);
    }

    /**
     * A position at or past the end yields null instead of an exception.
     */
    public T getItem(int position) {
        if (null == datas || position >= datas.size()) {
            return null;
        }
        return datas.get(position);
    }


    /**
     * Removes the first equal element but posts no notification, unlike removeItem.
     */
    public void removeData(T data) {
        if (null == datas || null == data) {
            return;
        } else {
            if (datas.contains(data)) {
                int index = datas.indexOf(data);
                datas.remove(index);
            }
        }
    }

    /**
     * Appends without posting a notification, unlike addAll.
     */
    public void addData(List<T> list) {

        if (null != list && null != datas) {
            datas.addAll(list);
        }
    }

    public void clear() {
        if (null == datas) {
            return;
        } else {
            datas.clear();
            notifyDataSetChanged();
        }
    }

    public void addAll(List<T> list) {
        if (list == null) {
            return;
        } else {
            datas.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes only the first equal element and reports just that index, so the RecyclerView can
     * animate a single row out.
     */
    public void removeItem(T T) {
        if ((datas == null) || datas.size() == 0 || T == null) {
            return;
        }
        if (datas.contains(T)) {
            int pos = datas.indexOf(T);
            datas.remove(pos);
            notifyItemRemoved(pos);
        }
    }
}
