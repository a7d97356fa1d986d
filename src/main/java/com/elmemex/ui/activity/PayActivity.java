/*
 * Reads the plan list from a raw JSON resource with Gson and gives it to the adapter. The pay
 * button charges the first plan marked selected through BillingClient, passing that plan's vipType
 * and money. A successful payment stores isvip as true and closes the screen; any other result
 * only shows a message.
 */
package com.elmemex.ui.activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elmemex.base.baseclass.BaseActivity;
import com.elmemex.bean.PayBean;
import com.elmemex.measure.R;
import com.elmemex.ui.adapter.VipRecylerViewAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import billing.BillingClient;
import prefs.PreferenceStore;
import util.ToastUtils;

/** VIP purchase: the plans of res/raw/vip_plans.json, one selected, paid through the billing service. */
public class PayActivity extends BaseActivity {
    private List<PayBean> plans;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    protected boolean useActionBarLayout() {
        return true;
    }

    @Override
    protected void initView() {
        setActionBarTitle("开通VIP");
        // The TypeToken keeps the List<PayBean> element type through erasure, so Gson builds
        // PayBean objects rather than maps.
        plans = new com.google.gson.Gson().fromJson(new InputStreamReader(
                getResources().openRawResource(R.raw.vip_plans), StandardCharsets.UTF_8),
                new TypeToken<List<PayBean>>() {}.getType());
        RecyclerView list = findViewById(R.id.rv_vip);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new VipRecylerViewAdapter(plans));
        findViewById(R.id.tv_pay).setOnClickListener(v -> pay());
    }

    private void pay() {
        // Only the first selected plan is charged, and the return ends the loop once payment
        // starts. If no plan is selected, the loop falls through to the prompt to choose one.
        for (PayBean plan : plans) {
            if (plan.getSelect()) {
                showLoading();
                // The amount is in fen, as in PayBean, so 1800 means 18 yuan.
                BillingClient.pay(this, plan.getVipType(), plan.getMoney(), paid -> {
                    dismissLoading();
                    if (paid) {
                        PreferenceStore.getInstance().putBoolean("isvip", true);
                        ToastUtils.getInstance(this).show("支付成功");
                        finish();
                    } else {
                        ToastUtils.getInstance(this).show("支付未完成");
                    }
                });
                return;
            }
        }
        ToastUtils.getInstance(this).show("请选择套餐");
    }
}
