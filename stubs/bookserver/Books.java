package bookserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

/** Part of the book server stand-in: look-ups in data/books.json, and the add-book page built from it. */
public final class Books {
    private Books() {
    }

    public static JSONObject find(String bookId) {
        for (Object b : (JSONArray) BookServer.data("books")) {
            if (((JSONObject) b).getString("bookId").equals(bookId)) return (JSONObject) b;
        }
        return null;
    }

    public static JSONObject chapter(JSONObject book, String chapterId) {
        if (book == null) return null;
        for (Object c : book.getJSONArray("chapters")) {
            if (((JSONObject) c).getString("chapterId").equals(chapterId)) return (JSONObject) c;
        }
        return null;
    }

    /** The add-book page: each book with the app's links that put it on the shelf and read it. */
    public static byte[] addBookPage() {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Add books</title></head><body><ul>");
        for (Object b : (JSONArray) BookServer.data("books")) {
            JSONObject book = (JSONObject) b;
            String id = book.getString("bookId");
            html.append("<li><h3>").append(escape(book.getString("bookName"))).append("</h3><p>").append(escape(book.getString("author")))
                    .append("</p><p>").append(escape(book.getString("introduce")))
                    .append("</p><a href=\"").append(escape("ndaction:pushtoshelf(bookid=" + id + ")")).append("\">Add to shelf</a> <a href=\"")
                    .append(escape("ndaction:readonline(bookid=" + id + "&chapterindex=0)")).append("\">Read</a></li>");
        }
        return html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
