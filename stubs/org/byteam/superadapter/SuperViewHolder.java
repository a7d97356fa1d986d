/*
 * A small working replacement of the unserved SuperAdapter library (org.byteam.superadapter): the
 * item view holder, with only the members the app calls.
 */
package org.byteam.superadapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class SuperViewHolder extends RecyclerView.ViewHolder {
    public SuperViewHolder(View view) {
        super(view);
    }

    public void setText(int viewId, CharSequence text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
    }

    public void setImageResource(int viewId, int imageResId) {
        ((ImageView) itemView.findViewById(viewId)).setImageResource(imageResId);
    }
}
