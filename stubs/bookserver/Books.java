package bookserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Part of the book server stand-in: look-ups in data/books.json. */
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
}
