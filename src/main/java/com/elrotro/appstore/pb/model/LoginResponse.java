/*
 * Holds the login or registration answer: the account id, session token and phone, plus an int
 * flag that the caller checks to decide what comes next.
 */
package com.elrotro.appstore.pb.model;

/**
 * Login and registration answer. needComplementInfo 1 means the profile steps follow.
 */
public class LoginResponse extends BaseResponse {
    private Info info;

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public LoginResponse() {
    }

    /**
     * The account and its session token.
     */
    public static class Info {
        private String uid;
        private String token;
        private String phone;
        /**
         * An int rather than a boolean. It stays 0 unless filled, so an answer without it reads as
         * not 1.
         */
        private int needComplementInfo;

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }

        public String getPhone() {
            return phone;
        }

        public int getNeedComplementInfo() {
            return needComplementInfo;
        }
    }
}
