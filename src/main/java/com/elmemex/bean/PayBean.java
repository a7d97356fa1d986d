/*
 * Plain data for one VIP plan, as Gson fills it from JSON. select is the one field with a setter;
 * PayActivity reads it to find the plan to pay for.
 */
package com.elmemex.bean;

/** A VIP plan (res/raw/vip_plans.json); money in fen. */
public class PayBean {
    private String time;
    private int money;
    private int oldMoney;
    private String vipType;
    private boolean select;

    public String getTime() {
        return time;
    }

    public int getMoney() {
        return money;
    }

    public int getOldMoney() {
        return oldMoney;
    }

    public String getVipType() {
        return vipType;
    }

    public boolean getSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
