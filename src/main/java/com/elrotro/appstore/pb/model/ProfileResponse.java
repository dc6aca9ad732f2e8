/*
 * Holds one page of read history as ContentItem entries inside info. Both info and the list stay
 * null until filled, so callers check them before use.
 */
package com.elrotro.appstore.pb.model;

import java.util.List;

/**
 * One page of the read history (findCateGoryDetailLog).
 */
public class ProfileResponse extends BaseResponse {
    private Info info;

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public ProfileResponse() {
    }

    /**
     * The history entries; historyId identifies each for deleteReadHistory.
     */
    public static class Info {
        /**
         * Kept in the order received; nothing here sorts or filters it.
         */
        private List<ContentItem> list;

        public List<ContentItem> getList() {
            return list;
        }
    }
}
