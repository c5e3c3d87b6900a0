/*
 * Holds one category row as BlogRepository reads it from and writes it to h_cats: id, name, parent
 * id, post count and description. getParentId returns the value that "parent=" queries match when
 * finding subcategories.
 */
package com.mivanix.tickets.blog.data;

public class Category {
    private int id;
    private String name;
    private int parent;
    private int count;
    private String description;

    public Category(int id, String name, int parent, int count, String description){
        this.id = id;
        this.name =name;
        this.parent = parent;
        this.count=count;
        this.description=description;
    }

    public int getCount() {
        return count;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return this.name;
    }

    public int getParentId() {
        return parent;
    }

    public int getId() {
        return id;
    }

}
