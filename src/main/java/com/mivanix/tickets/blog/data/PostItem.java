/*
 * Holds the fields of one blog post row that the screens show. The constructor takes thirteen
 * column values in a fixed order and keeps six of them, all strings, and the getters return them
 * unchanged.
 */
package com.mivanix.tickets.blog.data;

/**
 * One h_appost row. The constructor takes the columns in BlogRepository.getPostItems order; only
 * the ones a screen reads are kept.
 */
public class PostItem {
    private String author;
    private String date;
    private String content;
    private String title;
    private String commentStatus;
    private String pic;

    /**
     * Several String parameters sit next to each other, so values passed in the wrong order still
     * compile and land in the wrong getter; id, commentCount, order, menu, type, metadata and icon
     * are accepted but dropped.
     */
    public PostItem(int id, String author, String date, String content, String title, int commentCount,
                    String commentStatus, String pic, int order, int menu, int type, String metadata, String icon) {
        this.author = author;
        this.date = date;
        this.content = content;
        this.title = title;
        this.commentStatus = commentStatus;
        this.pic = pic;
    }

    public String getAuthor() {
        return author;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getCommentStatus() {
        return commentStatus;
    }

    public String getPic() {
        return pic;
    }
}
