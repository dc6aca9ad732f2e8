/*
 * Holds the answer to a third-party login or phone binding. info carries the account id, session
 * token, phone and the binding flag, and callers read them through the getters.
 */
package com.elrotro.appstore.pb.model;

/**
 * Third-party login and phone binding answer. needBindPhone 1 means a phone must be bound
 * before the account is used.
 */
public class DetailResponse extends BaseResponse {
    /**
     * Null until set or filled, so callers check it before reading any account field.
     */
    private Info info;

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public DetailResponse() {
    }

    /**
     * The account and its session token.
     */
    public static class Info {
        private String uid;
        private String token;
        private String phone;
        /**
         * Stays 0 unless filled, so an answer without it reads as not 1.
         */
        private int needBindPhone;

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }

        public String getPhone() {
            return phone;
        }

        public int getNeedBindPhone() {
            return needBindPhone;
        }
    }
}
