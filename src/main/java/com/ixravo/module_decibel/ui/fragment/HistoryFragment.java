/*
 * Lists saved decibel recordings in a RecyclerView, with one ad container as the list header and
 * another in the bannerAd layout view, and keeps the list in step with the presenter through its
 * Callback methods. onViewReady builds the adapter from a copy of the presenter's history,
 * registers this fragment, builds and loads the ad, then wires the clear-all button and the
 * per-item menu. Clear and delete only call the presenter, and the rows change when it calls
 * onItemsCleared or onItemRemoved. Rename instead updates the adapter directly, and onItemUpdated
 * is empty. Views are looked up through findCachedView, whose cache is cleared in onDestroyView,
 * while the presenter detach and ad destroy wait for onDestroy.
 */
package com.ixravo.module_decibel.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixravo.module_decibel.R;
import com.ixravo.module_decibel.adapter.HistoryRecyclerViewAdapter;
import com.ixravo.module_decibel.ui.activity.PlayRecordingActivity;
import com.elmemex.base.baseclass.BaseFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import record.DecibelInfo;

import presenter.DecibelPresenter;

import kotlin.collections.CollectionsKt;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ad.AdLoader;

public final class HistoryFragment extends BaseFragment implements DecibelPresenter.Callback {
    /**
     * Attached in onViewReady and detached in onDestroy.
     */
    private final DecibelPresenter presenter = DecibelPresenter.Companion.getInstance();
    /**
     * Stays null until onViewReady passes the history check; the callbacks and setupListeners all
     * use it.
     */
    private HistoryRecyclerViewAdapter historyAdapter;
    /**
     * Kept across view recreation, so the old loader can be destroyed before a new one replaces it
     * and once more in onDestroy.
     */
    private AdLoader bannerAd;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history;
    }

    @Override
    protected void onViewReady() {
        List<DecibelInfo> history = presenter.getHistory();
        // If there is no history, or toMutableList yields null, setup stops here. There is then no
        // adapter, no presenter registration, no ad and no listeners.
        if ((history == null || (history = CollectionsKt.toMutableList(history)) == null)) {
            return;
        }
        // Kotlin's toMutableList returns a new list, so the adapter edits its own copy rather than
        // the presenter's list.
        this.historyAdapter = new HistoryRecyclerViewAdapter(history);
        ((RecyclerView) findCachedView(R.id.recyclerView)).setAdapter(historyAdapter);
        ((RecyclerView) findCachedView(R.id.recyclerView))
                .setLayoutManager(new LinearLayoutManager(getContext()));
        // Registration comes after the adapter exists, so callbacks arriving from here on find it
        // set.
        presenter.attach(this);
        FragmentActivity activity = getActivity();
        // If activity or context is missing, setup stops after registration: the list shows, but
        // no ad loads and no listeners are wired.
        if (activity == null) return;
        AdLoader.Builder bannerAdBuilder =
                new AdLoader.Builder(activity, "test_record_page");
        Context context = getContext();
        if (context == null) return;
        // This FrameLayout becomes the first row of the list and serves as the ad container, apart
        // from the bannerAd view in the layout.
        FrameLayout frameLayout = new FrameLayout(context);
        historyAdapter.setHeaderView(frameLayout);
        // A recreated view gets a new loader; the one of the old view is released first.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        bannerAd =
                bannerAdBuilder
                        .setAdContainer(frameLayout)
                        .setBannerContainer(((FrameLayout) findCachedView(R.id.bannerAd)))
                        .build();
        // The built loader is null-checked before load is called.
        if (bannerAd != null) {
            bannerAd.load();
        }
        setupListeners();
    }

    @Override
    public void onItemRemoved(DecibelInfo decibelInfo) {
        historyAdapter.removeItem(decibelInfo);
    }

    @Override
    public void onItemInserted(DecibelInfo decibelInfo) {
        historyAdapter.insert(decibelInfo);
    }

    @Override
    public void onItemsCleared() {
        historyAdapter.clearItems();
    }

    @Override
    public void onItemUpdated(DecibelInfo decibelInfo) {}

    @Override
    public void onDestroy() {
        // Detaching here rather than in onDestroyView means callbacks still reach the adapter
        // after the view is gone, until the fragment itself is destroyed.
        presenter.detach(this);
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, lookups on a recreated view would return views of the old one.
        clearViewCache();
    }

    public void clearViewCache() {
        viewCache.clear();
    }

    // looks a view up by id once and keeps it in the cache
    public View findCachedView(int i) {
        // A missing root view or id gives null, which is not cached, so a later call tries again.
        View view = viewCache.get(i);

        if (view == null) {
            View root = getView();
            if ((root == null) || ((view = root.findViewById(i)) == null)) {
                return null;
            }
            viewCache.put(i, view);
        }
        return view;
    }

    /**
     * Maps a view id to its view; filled only by findCachedView and emptied on view destruction.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public final void setupListeners() {
        ((ImageView) findCachedView(R.id.clearAll))
                .setOnClickListener(
                        v -> {
                            // Confirmation before clearing; only the positive button calls the
                            // presenter, and the list empties when onItemsCleared arrives.
                            new AlertDialog.Builder(getContext())
                                    .setMessage("是否要全部清空？")
                                    .setPositiveButton(
                                            "是",
                                            (dialog, which) -> {
                                                presenter.clearAll();
                                            })
                                    .setNegativeButton(
                                            "否",
                                            (dialog, which) -> {
                                                // user doesn't want to delete
                                            })
                                    .show();
                        });
        // A row tap opens a bottom sheet offering rename, delete and cancel; the play button
        // starts playback instead.
        historyAdapter.setListener(
                new HistoryRecyclerViewAdapter.OnItemActionListener() {
                    @Override
                    public void onItemClick(DecibelInfo decibelInfo) {
                        View inflate =
                                LayoutInflater.from(getContext())
                                        .inflate(R.layout.dialog_history_item_menu, null);
                        Context context = getContext();
                        if (context == null) {
                            return;
                        }
                        BottomSheetDialog d = new BottomSheetDialog(context);
                        d.setContentView(inflate);

                        d.show();
                        inflate.findViewById(R.id.renameItem)
                                .setOnClickListener(
                                        v -> {
                                            View view =
                                                    LayoutInflater.from(getContext())
                                                            .inflate(
                                                                    R.layout.dialog_edit_remark,
                                                                    null);

                                            // The rename dialog lives on its own, since the bottom
                                            // sheet is dismissed right after it opens.
                                            AlertDialog alertDialog =
                                                    new AlertDialog.Builder(getContext())
                                                            .setView(view)
                                                            .show();

                                            View viewById = view.findViewById(R.id.confirm);
                                            EditText remark = view.findViewById(R.id.remarkInput);
                                            viewById.setOnClickListener(
                                                    v2 -> {
                                                        Editable text = remark.getText();

                                                        // Null or empty input leaves the record untouched,
                                                        // but the dialog is dismissed either way.
                                                        if (text != null
                                                                && !text.toString()
                                                                        .isEmpty()) {
                                                            String textString = text.toString();
                                                            // copy of the record with only the remark replaced
                                                            historyAdapter.updateItem(
                                                                    DecibelInfo.copy(decibelInfo, textString));
                                                            // save the new remark
                                                            presenter.updateRemark(
                                                                    textString, decibelInfo);
                                                        }
                                                        alertDialog.dismiss();
                                                    });

                                            d.dismiss();
                                        });

                        inflate.findViewById(R.id.deleteItem)
                                .setOnClickListener(
                                        v -> {
                                            // Only the presenter is asked to delete; the row
                                            // disappears when onItemRemoved arrives.
                                            presenter.delete(decibelInfo);
                                            d.dismiss();
                                        });

                        inflate.findViewById(R.id.cancel).setOnClickListener(v -> d.dismiss());
                    }

                    @Override
                    public void onPlayClick(DecibelInfo decibelInfo) {
                        Context context = getContext();
                        if (context == null) {
                            return;
                        }
                        Intent intent = new Intent(context, PlayRecordingActivity.class);
                        // putExtra accepts a DecibelInfo here, so it must be Parcelable or
                        // Serializable, and the playback activity receives it under the key
                        // decibel_info.
                        intent.putExtra("decibel_info", decibelInfo);
                        startActivity(intent);
                    }
                });
    }
}
