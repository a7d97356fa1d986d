/*
 * A small working replacement of the unserved SuperAdapter library (org.byteam.superadapter): a
 * RecyclerView adapter over a list with one item layout, with only the members the app calls.
 */
package org.byteam.superadapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class SuperAdapter<T> extends RecyclerView.Adapter<SuperViewHolder> {
    private final List<T> items = new ArrayList<>();
    private int layoutResId;

    public abstract void onBind(SuperViewHolder holder, int viewType, int layoutPosition, T item);

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public void replaceAll(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SuperViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(SuperViewHolder holder, int position) {
        onBind(holder, getItemViewType(position), position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
