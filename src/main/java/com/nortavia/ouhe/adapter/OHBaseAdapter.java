/*
 * Backs list adapters with a caller-owned List: a null list counts as zero rows, and a row's
 * position doubles as its item id.
 */
package com.nortavia.ouhe.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * BaseAdapter over the list given to the constructor; subclasses supply getView.
 */
public abstract class OHBaseAdapter<T> extends BaseAdapter {

    private List<T> mDataList;

    public OHBaseAdapter(List<T> list) {
        this.mDataList = list;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public T getItem(int position) {
        // No null check is needed here, because the adapter only asks for positions below
        // getCount, and getCount is 0 for a null list.
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
