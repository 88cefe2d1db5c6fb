/*
 * Adapts a caller-supplied list for a list view: the count and items come straight from that list,
 * each row comes from the subclass's dealView with the context, list and layout id given at
 * construction, and the edit methods change the list in place and then call notifyDataSetChanged
 * so the view redraws.
 */
package com.ixrevel.minganatomicalchart.ui.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of beans; subclasses build each row in dealView.
 */
public abstract class BaseInfoAdapter<T> extends BaseAdapter {
    protected Context _context;
    private List<T> list;
    private int layoutId;

    public BaseInfoAdapter(Context context, List<T> list, int layoutId) {
        this._context = context;
        this.list = list;
        this.layoutId = layoutId;
    }

    public abstract View dealView(Context _context, List<T> list, int layoutId, int position, View convertView);

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so after deleteItem the items that follow take lower ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return dealView(_context, list, layoutId, position, convertView);
    }

    public void deleteItem(int position) {
        // Because position is an int, this calls remove by index, not by value.
        list.remove(position);
        notifyDataSetChanged();
    }

    public void clearAll() {
        list.clear();
        notifyDataSetChanged();
    }

    public void add(List<T> items) {
        list.addAll(items);
        notifyDataSetChanged();
    }
}
