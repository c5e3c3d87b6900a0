/*
 * Plain holder for one menu entry: id, display order, title, icon, type and nesting level, all set
 * by the constructor. metadata is public but the constructor does not set it, so it stays null
 * until assigned directly.
 */
package com.mivanix.tickets.blog.data;

public class MenuItem2 {
    public int order;
    public String title;
    public String icon;
    public String type;
    public String metadata;
    public int id;
    public int level;

    public MenuItem2(int id, int order, String title, String icon,String type,int level) {
        this.id = id;
        this.order = order;
        this.title = title;
        this.icon = icon;
        this.type= type;
        this.level=level;
    }
    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public int getOrder() {
        return order;
    }
}
