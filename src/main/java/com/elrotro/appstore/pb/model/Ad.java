/*
 * Data holder for a home-page ad: image URL, openModel code and target url, each with a getter and
 * setter and no other logic.
 */
package com.elrotro.appstore.pb.model;

/**
 * An ad on the home page; openModel as for banners.
 */
public class Ad {
    private String imgUrl;
    private int openModel;
    private String url;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getOpenModel() {
        return openModel;
    }

    public void setOpenModel(int openModel) {
        this.openModel = openModel;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Ad() {
    }
}
