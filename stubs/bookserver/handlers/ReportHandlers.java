package bookserver.handlers;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import bookserver.BookServer;
import bookserver.Books;

/** Book server stand-in: reader reports. */
public final class ReportHandlers {
    private ReportHandlers() {
    }

    /**
     * 8101 text error report: BookId, ChapterId, ChapterIndex, ErrorTypeId, ParagraphIndex,
     * OriginText, FeedBack, optionally an attached file. Answers the report's number and the
     * attachment's size.
     */
    public static final class ErrorReport implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            String bookId = call.param("BookId");
            if (Books.find(bookId) == null) {
                return BookServer.fail(10001, "no such book " + bookId);
            }
            JSONObject report = new JSONObject(true);
            for (String key : new String[]{"BookId", "ChapterId", "ChapterIndex", "ErrorTypeId", "ParagraphIndex", "OriginText", "FeedBack"}) {
                report.put(key, call.param(key));
            }
            int attachment = 0;
            for (Map.Entry<String, byte[]> file : call.files.entrySet()) {
                report.put("file", file.getKey());
                attachment += file.getValue().length;
            }
            JSONArray reports = call.user.state("reports", JSONArray::new);
            reports.add(report);
            JSONObject reply = BookServer.ok();
            reply.put("reportId", reports.size());
            reply.put("attachmentSize", attachment);
            return reply;
        }
    }
}
