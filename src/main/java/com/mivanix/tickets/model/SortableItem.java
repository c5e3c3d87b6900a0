/*
 * Carries a title and slug with an integer priority and orders items by priority ascending, so
 * sorting puts priority 1 before priority 5; ties compare as 0 and are not broken by title or
 * slug.
 */
package com.mivanix.tickets.model;

public class SortableItem implements Comparable<SortableItem> {
    private Integer priority;
    private String title;
    private String slug;

    public SortableItem(String title, String slug, int priority) {
        this.title = title;
        this.slug = slug;
        this.priority = priority;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSlug() {
        return slug;
    }

    public String getTitle() {
        return title;
    }

    public Integer getPriority() {
        return priority;
    }

    @Override
    public int compareTo(SortableItem that) {

        return this.getPriority().compareTo(that.getPriority());
    }

}
