package com.mivanix.tickets.home.slide;

/**
 * One item of a home page module (slider, slide list, picture list): its title, picture url,
 * and the action (type) with its value that ActionHandler runs when it is tapped.
 */
public class SlideItem {
    public String title;
    public String value;
    public String type;
    public String image;

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public String getImage() {
        return image;
    }

    /**
     * The action is read from the type field. The fields are public and are assigned directly.
     */
    public String getAction() {
        return type;
    }
}
