/*
 * Data holder for a shop commodity: id, display image URL, name, remark and two prices.
 */
package com.elrotro.appstore.pb.model;

/**
 * A shop commodity on the home page; prices are shown as given.
 */
public class Commodity {
    private int id;
    private String displayUrl;
    private String name;
    private String remark;
    /**
     * Both prices are strings, so no arithmetic or rounding happens here; displayUrl, remark and
     * realPrice have no setters and change only by reflection during parsing.
     */
    private String realPrice;
    private String price;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDisplayUrl() {
        return displayUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public String getRealPrice() {
        return realPrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Commodity() {
    }
}
