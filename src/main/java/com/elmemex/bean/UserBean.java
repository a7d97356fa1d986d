package com.elmemex.bean;

/** The server's login reply: msg and the user's data (id and VIP fields). */
public class UserBean extends DataBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int id;
        private String mobile;
        /** VIP level: 0 none, 13 lifetime. */
        private int vip;
        /** VIP end, "yyyy-MM-dd HH:mm:ss". */
        private String viptime;

        public int getId() {
            return id;
        }

        public String getMobile() {
            return mobile;
        }

        public int getVip() {
            return vip;
        }

        public String getViptime() {
            return viptime;
        }
    }
}
