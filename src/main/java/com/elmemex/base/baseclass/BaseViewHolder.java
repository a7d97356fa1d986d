/*
 * RecyclerView holder whose helpers look up a child view of the item by id and set text on it.
 */
package com.elmemex.base.baseclass;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * desc   : 终极 mvvm item封装
 */
public final class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
    public final <T extends View> T findView(int viewId) {
        // The cast is unchecked; a view of the wrong type fails with ClassCastException where the
        // caller assigns it.
        return (T) this.itemView.findViewById(viewId); //这里根据需要自己决定是否添加非空判断或者其他处理
    }

    public final void setText(int viewId, String text) {
        TextView view = findView(viewId);
        view.setText(text);
    }
}
