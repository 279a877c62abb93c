package epub;

/** An EPUB's title and author, from its package file. */
public class EpubInfo {
    private final String title;
    private final String author;

    public EpubInfo(String title, String author) {
        this.title = title;
        this.author = author;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }
}
