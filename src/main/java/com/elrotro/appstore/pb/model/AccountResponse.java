/*
 * Server answer for the update check: the BaseResponse fields plus an Info holding the update
 * flag, the forceUpdate code, content text and fullUrl.
 */
package com.elrotro.appstore.pb.model;

/**
 * App update check answer (checkAppUpdate), despite its name. forceUpdate 1 means the
 * update is forced.
 */
public class AccountResponse extends BaseResponse {
    private Info info;

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public AccountResponse() {
    }

    /**
     * The newest version compared with the one sent.
     */
    public static class Info {
        /**
         * Info has no setters or constructor arguments, so these fields get values only by
         * reflection, as a JSON deserializer sets them; otherwise they stay false, 0 and null.
         */
        private boolean needUpdate;
        private int forceUpdate;
        private String content;
        private String fullUrl;

        public boolean isNeedUpdate() {
            return needUpdate;
        }

        public int getForceUpdate() {
            return forceUpdate;
        }

        public String getContent() {
            return content;
        }

        public String getFullUrl() {
            return fullUrl;
        }
    }
}
