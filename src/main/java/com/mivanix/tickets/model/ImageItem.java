/*
 * Plain holder pairing an in-memory Bitmap with its title and caption, exposed both as public
 * fields and through getters.
 */
package com.mivanix.tickets.model;

import android.graphics.Bitmap;

public class ImageItem {
    public Bitmap image;
    public String title;
    public String caption;
    public ImageItem(Bitmap image, String title, String caption) {
        this.image = image;
        this.title = title;
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
