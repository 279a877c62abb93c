package com.tormelin.bookread.book;

/** An online book as a link names it: its id and name. */
public class Book {
    private String id;
    private String name;

    public Book(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    // ---- read-online links (ReadOnlineNdAction)

    private String realId;
    private String sourceUrl;
    private int chapterIndex = -1;
    private int online;
    private int bookType;

    public Book() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRealId() {
        return realId;
    }

    public void setRealId(String realId) {
        this.realId = realId;
    }

    /** The link the book came from. */
    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    /** The chapter the link names, -1 when none. */
    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public boolean isOnline() {
        return online != 0;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getBookType() {
        return bookType;
    }
}
