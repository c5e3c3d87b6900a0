package com.mivanix.tickets.model;

/**
 * One bump package from the "package_bump" setting; the description and bump count are not kept
 * since no screen reads them.
 */
public class BumpPackage {
    private int id;
    private String title;
    private String price;

    /**
     * The price stays text exactly as the setting gives it. The description and bumps arguments
     * keep the parameter order only.
     */
    public BumpPackage(int id, String title, String description, String price, String bumps) {
        this.id = id;
        this.title = title;
        this.price = price;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
