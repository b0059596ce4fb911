/*
 * Keeps a context and a list for subclasses and answers count, item and id from that list, with
 * each id equal to its position. The list reference is stored, not copied, so changes to it show
 * after notifyDataSetChanged.
 */
package com.peltalix.duoraorder_version1.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类，子类只需实现getView
 */
public abstract class BasicAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> list;

    public BasicAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
