/*
 * Shows a list of PayBean payment options as selectable cards, each with its time label, price and
 * struck-through old price. The selected state is kept only in each bean's select flag: binding
 * reads it to pick the card background and text color. A click sets the flag on the tapped
 * position and clears it on every other bean, then posts notifyDataSetChanged so every row is
 * rebound.
 */
package com.elmemex.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elmemex.bean.PayBean;
import com.elmemex.measure.R;

import java.util.List;

import utils.MoneyUtils;

public class VipRecylerViewAdapter extends RecyclerView.Adapter<VipRecylerViewAdapter.VipViewHolder> {
        /**
         * This is the same list object the caller passed in, so the click handler changes the
         * select flags of the caller's beans in place.
         */
        private List<PayBean> beans;
        private Context context;

        public VipRecylerViewAdapter(List<PayBean> beans) {
            this.beans = beans;
        }

        @NonNull
        @Override
        public VipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The context is taken from the parent each time a row is inflated.
            context = parent.getContext();
            return new VipViewHolder(LayoutInflater.from(context).inflate(R.layout.item_vip, parent, false));
        }



        @Override
        public void onBindViewHolder(@NonNull final VipViewHolder holder, final int position) {
            holder.timeView.setText(beans.get(position).getTime());
            holder.moneyView.setText(MoneyUtils.format(beans.get(position).getMoney()));
            holder.oldMoneyView.setText("原价￥"+ MoneyUtils.format(beans.get(position).getOldMoney()));
            // setFlags replaces every paint flag, including anti-aliasing, so the next line turns
            // anti-aliasing back on.
            holder.oldMoneyView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.oldMoneyView.getPaint().setAntiAlias(true);
            // Both branches set the background and the color, because a recycled holder still
            // carries whatever the previous bean gave it.
            if (beans.get(position).getSelect()) {
                holder.containerView.setBackgroundResource(R.drawable.bg_vip_selected);
                holder.timeView.setTextColor(Color.parseColor("#FF9436"));
            } else {
                holder.containerView.setBackgroundResource(R.drawable.bg_vip_normal);
                holder.timeView.setTextColor(Color.parseColor("#3E3E3E"));
            }

            // The icon is made visible only when the vip type equals "VIP13".
            if ("VIP13".equals(beans.get(position).getVipType())) {
                holder.vipIconView.setVisibility(View.VISIBLE);
            }

            //item的点击监听
            holder.containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves exactly one bean selected. With three items, tapping position 1 gives
                    // false, true, false. The position is the one captured when this holder was
                    // bound.
                    for (int i = 0; i < beans.size(); i++) {
                        if (i != position) {
                            beans.get(i).setSelect(false);
                        } else {
                            beans.get(i).setSelect(true);
                        }
                    }
                    // The refresh is posted to the current thread's looper, so it runs after the
                    // click handler returns. The whole data set is refreshed so the previously
                    // selected row also loses its highlight.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows the live list, so any change to it needs a notify call.
            return beans.size();
        }

        /**
         * Holds the row's child views, looked up once when the row is inflated.
         */
        static class VipViewHolder extends RecyclerView.ViewHolder {
            TextView timeView;
            TextView moneyView,oldMoneyView;
            ImageView vipIconView;
            LinearLayout containerView;
            public VipViewHolder(@NonNull View itemView) {
                super(itemView);

                timeView = itemView.findViewById(R.id.tvTime);
                moneyView = itemView.findViewById(R.id.tvMoney);
                TextView vipTypeView = itemView.findViewById(R.id.tvVipType);
                containerView = itemView.findViewById(R.id.llContainer);
                vipIconView = itemView.findViewById(R.id.ivVipIcon);
                oldMoneyView =itemView.findViewById(R.id.tvOldMoney);
            }
        }
    }
