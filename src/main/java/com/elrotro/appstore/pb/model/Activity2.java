/*
 * Data holder for a category detail header: image URL, description, bannerType, bookCount, praise
 * count and a voted flag.
 */
package com.elrotro.appstore.pb.model;

/**
 * Album or topic header of a category detail.
 */
public class Activity2 {
    private String imgUrl;
    private String description;
    private int bannerType;
    /**
     * bookCount has no setter, so after construction it changes only by reflection, as during JSON
     * parsing; otherwise it stays 0.
     */
    private int bookCount;
    private int pointPraise;
    private boolean voted;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getBannerType() {
        return bannerType;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    public int getBookCount() {
        return bookCount;
    }

    public int getPointPraise() {
        return pointPraise;
    }

    /**
     * pointPraise and voted can be changed locally, and nothing here ties one to the other.
     */
    public void setPointPraise(int pointPraise) {
        this.pointPraise = pointPraise;
    }

    public boolean isVoted() {
        return voted;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }

    public Activity2() {
    }
}
