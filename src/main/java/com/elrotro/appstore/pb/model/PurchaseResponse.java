/*
 * Holds a category's detail page in info: the header as an Activity2, one free sample item, the
 * ordered page items and the purchase configuration. Any part may be null, so callers check each
 * one before using it.
 */
package com.elrotro.appstore.pb.model;

import java.util.List;

/**
 * Category detail (findCategoryDetail): its header, the free sample, the lessons or
 * books, and the user's purchase state.
 */
public class PurchaseResponse extends BaseResponse {
    private Info info;

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public PurchaseResponse() {
    }

    /**
     * title is the album header; pageContent the items in order.
     */
    public static class Info {
        private Activity2 title;
        /**
         * A single item kept apart from pageContent. It may be null when the answer carries no
         * sample.
         */
        private ContentItem freeBook;
        private List<ContentItem> pageContent;
        private PurchaseConfig purchase;

        public Activity2 getTitle() {
            return title;
        }

        public ContentItem getFreeBook() {
            return freeBook;
        }

        public List<ContentItem> getPageContent() {
            return pageContent;
        }

        public PurchaseConfig getPurchase() {
            return purchase;
        }
    }
}
