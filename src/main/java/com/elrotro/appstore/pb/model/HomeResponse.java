/*
 * Holds the home page answer, with each section as its own field of info. Every section is only
 * readable through a getter, and any of them may be null when the answer leaves it out. Callers
 * check info first, then each list, before building the page.
 */
package com.elrotro.appstore.pb.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Home page: categories, banners, recommended books, topics, commodities and ads.
 */
public class HomeResponse extends BaseResponse {
    private Info info;

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public HomeResponse() {
    }

    /**
     * Sections of the home page.
     */
    public static class Info {
        /**
         * Declared as ArrayList, unlike the other sections, so callers get the concrete list type
         * without a cast.
         */
        private ArrayList<Category> categoryList;
        /**
         * The banner pages are wrapped in an extra object rather than a plain list. Check
         * getRollTimeConfig for null before calling getRollPageList.
         */
        private RollTimeConfig rollTimeConfig;
        private List<Book> recommendList;
        private List<ListItem> topicList;
        private List<Commodity> skuList;
        private List<Ad> adList;

        public ArrayList<Category> getCategoryList() {
            return categoryList;
        }

        public RollTimeConfig getRollTimeConfig() {
            return rollTimeConfig;
        }

        public List<Book> getRecommendList() {
            return recommendList;
        }

        public List<ListItem> getTopicList() {
            return topicList;
        }

        public List<Commodity> getSkuList() {
            return skuList;
        }

        public List<Ad> getAdList() {
            return adList;
        }
    }

    /**
     * The rolling banner pages.
     */
    public static class RollTimeConfig {
        private List<BannerItem> rollPageList;

        public List<BannerItem> getRollPageList() {
            return rollPageList;
        }
    }
}
