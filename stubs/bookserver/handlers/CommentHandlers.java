package bookserver.handlers;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import bookserver.BookServer;
import bookserver.Books;

/**
 * Book server stand-in: posting a comment on a book or a reply to one of its comments (30001) and
 * the user's own comments (30021). The user's posts are kept in the user's state; the detail (148)
 * lists a book's new comments before the data set's, each comment with its replies, and likes and
 * deletes them as it does the others (DetailHandlers).
 */
public final class CommentHandlers {
    private CommentHandlers() {
    }

    /** The user's posts, oldest first: commentId, bookId, replyTo (0: on the book), userId, senderName, content, sendTime. */
    private static JSONArray posts(BookServer.Call call) {
        return call.user.state("comments.posts", JSONArray::new);
    }

    /** The book's comments as the detail lists them: the user's new ones (newest first), then data's, with their replies. */
    static JSONArray ofBook(BookServer.Call call, String bookId, JSONArray data) {
        JSONArray all = new JSONArray();
        JSONArray posts = posts(call);
        for (int i = posts.size() - 1; i >= 0; i--) {
            JSONObject post = posts.getJSONObject(i);
            if (post.getString("bookId").equals(bookId) && post.getLongValue("replyTo") == 0) {
                all.add(post.clone());
            }
        }
        for (Object o : data == null ? new JSONArray() : data) {
            all.add(((JSONObject) o).clone());
        }
        for (Object o : all) {
            JSONObject comment = (JSONObject) o;
            JSONArray replies = new JSONArray();
            for (Object p : posts) {
                if (((JSONObject) p).getLongValue("replyTo") == comment.getLongValue("commentId")) {
                    replies.add(0, p);
                }
            }
            comment.put("replyList", replies);
            comment.put("commentNum", replies.size());
        }
        return all;
    }

    /** The user's post with the id, or null. */
    static JSONObject find(BookServer.Call call, long commentId) {
        for (Object p : posts(call)) {
            if (((JSONObject) p).getLongValue("commentId") == commentId) {
                return (JSONObject) p;
            }
        }
        return null;
    }

    /** The user's comments (data set's and posted) not deleted, newest first: replies or comments on books. */
    private static JSONArray mine(BookServer.Call call, boolean replies) {
        long userId = call.user.profile.getLongValue("userId");
        JSONArray list = new JSONArray();
        JSONArray posts = posts(call);
        for (int i = posts.size() - 1; i >= 0; i--) {
            if ((posts.getJSONObject(i).getLongValue("replyTo") != 0) == replies) {
                list.add(posts.getJSONObject(i));
            }
        }
        JSONObject books = ((JSONObject) BookServer.data("detail")).getJSONObject("books");
        for (String bookId : books.keySet()) {
            JSONArray comments = books.getJSONObject(bookId).getJSONArray("comments");
            for (Object o : replies || comments == null ? new JSONArray() : comments) {
                JSONObject comment = (JSONObject) ((JSONObject) o).clone();
                if (comment.getLongValue("userId") == userId) {
                    comment.put("bookId", bookId);
                    list.add(comment);
                }
            }
        }
        list.removeIf(c -> DetailHandlers.comments(call).deleted.contains(((JSONObject) c).getLongValue("commentId")));
        return list;
    }

    /** A comment as the comment screens give it (ProtocolData.PortalItem_Style9); info: its line under it. */
    private static JSONObject item(JSONObject comment, String info) {
        JSONObject item = new JSONObject(true);
        item.put("commentID", comment.getString("commentId"));
        item.put("userName", comment.getString("senderName"));
        item.put("content", comment.getString("content"));
        item.put("score", comment.getIntValue("score"));
        item.put("supportList", comment.getString("supportList"));
        item.put("msgCount", "0");
        item.put("upCount", String.valueOf(comment.getIntValue("supportNum")));
        item.put("statInfo", info);
        return item;
    }

    /** A reply as the comment screens give it (ProtocolData.PortalItem_Style9_Child). */
    private static JSONObject child(JSONObject reply) {
        JSONObject item = new JSONObject(true);
        item.put("userName", reply.getString("senderName"));
        item.put("content", reply.getString("content"));
        item.put("toName", reply.getString("toName"));
        return item;
    }

    private static JSONObject form(JSONArray items) {
        JSONObject form = new JSONObject(true);
        form.put("dataItemList", items);
        return form;
    }

    /**
     * 30001 post: BookId, Content, CommentId (the comment replied to; none: a comment on the book),
     * IsParagraph. Answers a Response_7001 whose one form holds the comment or the reply. An empty
     * Content fails with 10001, an unknown book with 10002, an unknown comment with 10003.
     */
    public static final class Post implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            String content = call.param("Content");
            if (content == null || content.trim().isEmpty()) {
                return BookServer.fail(10001, "Content missing");
            }
            String bookId = call.param("BookId");
            if (bookId == null || Books.find(bookId) == null) {
                return BookServer.fail(10002, "No such book");
            }
            long replyTo = call.intParam("CommentId", 0);
            JSONObject target = null;
            if (replyTo != 0) {
                for (Object o : ofBook(call, bookId, DetailHandlers.extra(bookId).getJSONArray("comments"))) {
                    if (((JSONObject) o).getLongValue("commentId") == replyTo) {
                        target = (JSONObject) o;
                    }
                }
                if (target == null) {
                    return BookServer.fail(10003, "No such comment");
                }
            }
            JSONObject post = new JSONObject(true);
            post.put("commentId", 90001 + posts(call).size());
            post.put("bookId", bookId);
            post.put("replyTo", replyTo);
            post.put("isParagraph", call.intParam("IsParagraph", 0));
            post.put("userId", call.user.profile.getLongValue("userId"));
            post.put("senderName", call.user.profile.getString("nickName"));
            post.put("content", content.trim());
            post.put("supportList", "");
            post.put("toName", target == null ? null : target.getString("senderName"));
            post.put("sendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
            posts(call).add(post);
            JSONArray items = new JSONArray();
            items.add(target == null ? item(post, post.getString("sendTime")) : child(post));
            JSONArray forms = new JSONArray();
            forms.add(form(items));
            JSONObject reply = BookServer.ok();
            reply.put("formList", forms);
            return reply;
        }
    }

    /** 30021 the user's comments: a Response_7001 with two forms, the comments on books (info: the book's name) and the replies. */
    public static final class Mine implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            JSONArray comments = new JSONArray();
            for (Object o : mine(call, false)) {
                JSONObject comment = (JSONObject) o;
                comments.add(item(comment, Books.find(comment.getString("bookId")).getString("bookName")));
            }
            JSONArray replies = new JSONArray();
            for (Object o : mine(call, true)) {
                replies.add(child((JSONObject) o));
            }
            JSONArray forms = new JSONArray();
            forms.add(form(comments));
            forms.add(form(replies));
            JSONObject reply = BookServer.ok();
            reply.put("formList", forms);
            return reply;
        }
    }
}
