/*
 * Backs a RecyclerView of saved decibel measurements, kept in a LinkedList copied from the
 * constructor argument, plus one optional extra row after the items that hosts a caller-supplied
 * FrameLayout. getItemViewType marks any position past the last item as type -1,
 * onCreateViewHolder wraps the extra view for that type, and onBindViewHolder skips it.
 * updateItem, removeItem and insert change the list and send the matching notify call, so only the
 * affected rows rebind; records are matched by their date-time value. Clicks on a row or on its
 * play control go to the registered OnItemActionListener, if there is one.
 */
package com.ixravo.module_decibel.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixravo.module_decibel.R;
import com.elmemex.base.baseclass.BaseViewHolder;

import record.DecibelInfo;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;

public final class HistoryRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * The adapter's own copy of the records, so later changes to the caller's list do not reach
     * it; LinkedList gives the front insertion that insert uses.
     */
    private final LinkedList<DecibelInfo> items;
    /**
     * When null, getItemCount adds no extra row; setHeaderView sends no notify call, so the count
     * changes at the next full count query.
     */
    private FrameLayout headerView;
    private OnItemActionListener listener;

    private final NumberFormat numberFormat = NumberFormat.getInstance();

    private final DateFormat dateFormat = DateFormat.getInstance();

    public interface OnItemActionListener {
        void onPlayClick(DecibelInfo item);

        void onItemClick(DecibelInfo item);
    }

    public HistoryRecyclerViewAdapter(List<DecibelInfo> decibelInfo) {
        super();
        items = new LinkedList<DecibelInfo>(decibelInfo);
        // Exactly one decimal place, so 65 shows as 65.0 and 64.97 also shows as 65.0.
        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setMinimumFractionDigits(1);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // Type -1 is the extra trailing row: a full-width, wrap-content FrameLayout that holds
            // headerView centred at 300 dp wide.
            case -1:
                Context context = parent.getContext();
                FrameLayout frameLayout = new FrameLayout(context);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                frameLayout.setLayoutParams(params);
                if (headerView != null) {
                    // A View can have only one parent, so headerView is taken out of any earlier
                    // container, by clearing that container, before it is added here.
                    ViewParent headerViewParent = headerView.getParent();
                    if (headerViewParent instanceof ViewGroup) {
                        ((ViewGroup) headerViewParent).removeAllViews();
                    }
                    int width = 300;
                    // Converts 300 dp to pixels for this screen; at a density of 2.0 this gives
                    // 600 px.
                    int widthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, parent.getContext().getResources().getDisplayMetrics());
                    FrameLayout.LayoutParams headerParams = new FrameLayout.LayoutParams(
                            widthPx,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    headerParams.gravity = Gravity.CENTER_HORIZONTAL;
                    headerView.setLayoutParams(headerParams);
                    frameLayout.addView(headerView);
                }
                return new BaseViewHolder(frameLayout);
            default:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i, parent, false);
                return new BaseViewHolder(view);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions from items.size() upward belong to the extra row; with 3 items, position 3 is
        // type -1.
        if (position >= items.size()) {
            return -1;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The extra row has no record to bind.
        if (position >= items.size()) {
            return;
        }
        final DecibelInfo item = items.get(position);
        holder.setText(R.id.j, item.getRemark());
        holder.setText(R.id.m, item.getDescription());
        holder.setText(R.id.A, dateFormat.format(item.getDateTime()));
        holder.setText(R.id.u, numberFormat.format(item.getMaxDecibel()));
        holder.setText(R.id.v, numberFormat.format(item.getMinDecibel()));
        holder.setText(R.id.c, numberFormat.format(item.getAvgDecibel()));
        // Rounds milliseconds to the nearest second: 1499 ms gives 1s and 1500 ms gives 2s.
        long time = (item.getDuration() + 500) / 1000;
        holder.setText(R.id.l, time + "s");
        // Listeners are set on every bind and capture this row's item, so a recycled view reports
        // the record it now shows; listener is read at click time, so a later setListener takes
        // effect.
        holder.findView(R.id.o).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPlayClick(item);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size()+(headerView == null ? 0 : 1);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }


    public void updateItem(DecibelInfo decibelInfo) {
        DecibelInfo toUpdate = null;
        // Finds the first record with the same date-time value and replaces it in place; if none
        // matches, nothing changes and no notification is sent.
        for(DecibelInfo item : items) {
            if (item.getDateTime() == decibelInfo.getDateTime()) {
                toUpdate = item;
                break;
            }
        }
        if (toUpdate == null) {
            return;
        }
        int index = items.indexOf(toUpdate);
        items.set(index, decibelInfo);
        notifyItemChanged(index);
    }

    public void removeItem(DecibelInfo decibelInfo) {
        DecibelInfo toDelete = null;
        // Matches on date-time value as updateItem does; the index is reported so only that row is
        // removed from the display.
        for(DecibelInfo item : items) {
            if (item.getDateTime() == decibelInfo.getDateTime()) {
                toDelete = item;
                break;
            }
        }
        if (toDelete == null) {
            return;
        }
        int index = items.indexOf(toDelete);
        items.remove(index);
        notifyItemRemoved(index);
    }

    public void insert(DecibelInfo decibelInfo) {
        // New records go to the front and every existing row moves down by one.
        items.addFirst(decibelInfo);
        notifyItemInserted(0);
    }

    public void setHeaderView(FrameLayout headerView) {
        this.headerView = headerView;
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }
}
