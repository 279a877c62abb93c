package bookserver.handlers;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import bookserver.BookServer;
import bookserver.Books;

/**
 * Book server stand-in: chapter updates (1013). The posted form body carries bookids (a
 * comma-separated list); each book with an entry in store.json's updates is answered with its
 * chapter count, last chapter and update time (that many hours before now).
 */
public final class ChapterUpdateHandlers {
    private ChapterUpdateHandlers() {
    }

    public static final class Updates implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) throws Exception {
            String ids = call.param("bookids");
            String body = new String(call.body, StandardCharsets.UTF_8);
            if (ids == null && body.startsWith("bookids=")) {
                ids = URLDecoder.decode(body.substring(8), "UTF-8");
            }
            if (ids == null) {
                return BookServer.fail(10001, "bookids missing");
            }
            JSONObject updates = StoreHandlers.store().getJSONObject("updates");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            JSONArray list = new JSONArray();
            for (String id : ids.split(",")) {
                JSONObject update = updates.getJSONObject(id.trim());
                JSONObject storeBook = update == null ? null : StoreHandlers.book(Long.parseLong(id.trim()));
                if (storeBook == null) {
                    continue;
                }
                JSONObject book = Books.find(id.trim());
                JSONArray chapters = book == null ? null : book.getJSONArray("chapters");
                JSONObject info = new JSONObject(true);
                info.put("bookID", id.trim());
                info.put("bookName", storeBook.getString("title"));
                info.put("isFull", update.getString("isFull"));
                info.put("chapterNum", String.valueOf(chapters != null ? chapters.size() : update.getIntValue("chapterNum")));
                info.put("lastChapterName", chapters != null
                        ? chapters.getJSONObject(chapters.size() - 1).getString("chapterName") : update.getString("lastChapterName"));
                long time = System.currentTimeMillis() - update.getLongValue("updatedHoursAgo") * 3600_000L;
                info.put("lastUpdateTime", format.format(new Date(time)));
                info.put("href", storeBook.getString("href"));
                list.add(info);
            }
            JSONObject reply = BookServer.ok();
            reply.put("pandaChapterInfoList", list);
            return reply;
        }
    }
}
