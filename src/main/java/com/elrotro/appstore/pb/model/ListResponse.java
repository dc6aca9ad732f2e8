/*
 * Holds one page of categories in info.list. Both info and the list may be null, so check each
 * before use.
 */
package com.elrotro.appstore.pb.model;

import java.util.List;

/**
 * All categories (findAllBanner; a banner is a category on the server).
 */
public class ListResponse extends BaseResponse {
    private Info info;

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public ListResponse() {
    }

    /**
     * The categories of the requested page.
     */
    public static class Info {
        /**
         * Null until filled, so iterate it only after a null check.
         */
        private List<Category> list;

        public List<Category> getList() {
            return list;
        }
    }
}
