/*
 * Generic base adapter that holds the items behind a list view and leaves only row views to
 * subclasses. Every mutator changes the shared list, then calls notifyDataSetChanged so the
 * attached view refreshes. The add methods create an ArrayList when no list is set, and getCount
 * reports zero for a null list.
 */
package com.example.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 万能
 */
public abstract class ListItemAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> myList;

    public List<T> getList() {
        return myList;
    }

    public void setList(List<T> myList) {
        // Keeps the caller's list reference itself, so later edits by either side act on the same
        // list.
        this.myList = myList;
        notifyDataSetChanged();
    }

    // 添加数据
    public void addList( List<T> aList) {
        if (this.myList == null) {
            this.myList = new ArrayList<T>();
        }
        this.myList.addAll(aList);
        notifyDataSetChanged();
    }

    public void addItem( T aItem) {
        if (this.myList == null) {
            this.myList = new ArrayList<T>();
        }
        this.myList.add(aItem);
        notifyDataSetChanged();
    }

    public void deleteItem(int position) {

        // With no list set nothing happens; an out-of-range position throws from List.remove.
        if (this.myList != null) {
            this.myList.remove(position);
            notifyDataSetChanged();
        }

    }

    // 修改数据
    public void changeItem( T aItem, int aAt) {
        if (this.myList == null) {
            this.myList = new ArrayList<T>();
        }
        this.myList.set(aAt, aItem);
        notifyDataSetChanged();
    }

    public Boolean isNull() {
        return myList == null || myList.size() == 0;
    }

    public ListItemAdapter( Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        return myList == null ? 0 : myList.size();
    }

    @Override
    public Object getItem(int position) {
        return myList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes when earlier rows are added or
        // removed.
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView,
    ViewGroup parent);

}
