/*
 * A small working replacement of the unserved adapter library (com.chad.library.adapter.base):
 * the draggable list adapter; the app calls none of its drag members, so it is the plain adapter.
 */
package com.chad.library.adapter.base;

import java.util.List;

public abstract class BaseItemDraggableAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }
}
