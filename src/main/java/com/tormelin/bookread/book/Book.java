package com.tormelin.bookread.book;

/** An online book as a link names it: its id and name. */
public class Book {
    private final String id;
    private final String name;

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
}
