package bookserver.handlers;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import bookserver.BookServer;
import bookserver.Books;

/**
 * Book server stand-in: the book detail page (148), another recommended list (150), liking a
 * comment (6663) and deleting one (30022). Books come from data/books.json, their fans, market
 * card, batch-buy entry and comments from data/detail.json (with the user's own posts, see
 * CommentHandlers); each user's likes and deletions are kept in the user's state.
 */
public final class DetailHandlers {
    private DetailHandlers() {
    }

    private static JSONObject data() {
        return (JSONObject) BookServer.data("detail");
    }

    /** The detail.json entry of the book (an empty one for a book without extras). */
    static JSONObject extra(String bookId) {
        JSONObject e = data().getJSONObject("books").getJSONObject(bookId);
        return e == null ? new JSONObject() : e;
    }

    /** The user's likes and deletions of comments. */
    static final class CommentState {
        final Set<Long> liked = new HashSet<>();
        final Set<Long> deleted = new HashSet<>();
    }

    static CommentState comments(BookServer.Call call) {
        return call.user.state("detail.comments", CommentState::new);
    }

    /** The book as lists and the detail header show it (ProtocolData.BookInfoViewDto). */
    private static JSONObject bookInfo(JSONObject book) {
        String id = book.getString("bookId");
        JSONObject info = new JSONObject(true);
        info.put("bookId", Long.parseLong(id));
        info.put("title", book.getString("bookName"));
        info.put("author", book.getString("author"));
        info.put("introduce", book.getString("introduce"));
        info.put("img", book.getString("img"));
        info.put("tags", extra(id).getJSONArray("tags"));
        info.put("href", "ndaction:readonline(bookid=" + id + "&chapterindex=0)");
        return info;
    }

    /**
     * A recommended list for the book: the next books not yet shown (skip), others than the book
     * itself; when none are left the round starts again. skipBooks: the shown ones so far.
     */
    private static JSONObject recommend(String bookId, String listId, String skipBooks, JSONObject reply) {
        Set<String> skip = new LinkedHashSet<>();
        if (skipBooks != null && !skipBooks.isEmpty()) {
            skip.addAll(Arrays.asList(skipBooks.split(",")));
        }
        List<JSONObject> pool = new ArrayList<>();
        for (int round = 0; round < 2 && pool.isEmpty(); round++) {
            if (round == 1) {
                skip.clear();
            }
            for (Object o : (JSONArray) BookServer.data("books")) {
                JSONObject b = (JSONObject) o;
                String id = b.getString("bookId");
                if (!id.equals(bookId) && !skip.contains(id)) {
                    pool.add(b);
                }
            }
        }
        JSONArray books = new JSONArray();
        for (JSONObject b : pool.subList(0, Math.min(data().getIntValue("listSize"), pool.size()))) {
            books.add(bookInfo(b));
            skip.add(b.getString("bookId"));
        }
        JSONObject header = new JSONObject(true);
        header.put("id", listId);
        header.put("style", "S1");
        header.put("title", data().getString("listTitle"));
        JSONObject list = new JSONObject(true);
        list.put("header", header);
        list.put("books", books);
        reply.put("skipBooks", String.join(",", skip));
        return list;
    }

    /** The book's comments as this user sees them: own likes counted, own deletions gone. */
    private static JSONObject commentBlock(BookServer.Call call, String bookId) {
        CommentState state = comments(call);
        long userId = call.user.profile.getLongValue("userId");
        String nickName = call.user.profile.getString("nickName");
        JSONArray shown = new JSONArray();
        JSONArray all = CommentHandlers.ofBook(call, bookId, extra(bookId).getJSONArray("comments"));
        for (Object o : all == null ? new JSONArray() : all) {
            JSONObject c = (JSONObject) o;
            long id = c.getLongValue("commentId");
            if (state.deleted.contains(id)) {
                continue;
            }
            JSONObject comment = (JSONObject) c.clone();
            boolean liked = state.liked.contains(id);
            comment.put("hasSupport", liked);
            if (liked) {
                comment.put("supportNum", c.getIntValue("supportNum") + 1);
                String others = c.getString("supportList");
                comment.put("supportList", others == null || others.isEmpty() ? nickName : nickName + "," + others);
            }
            comment.put("canDelete", c.getLongValue("userId") == userId);
            shown.add(comment);
        }
        JSONObject comments = new JSONObject(true);
        comments.put("commentCount", shown.size());
        comments.put("comments", shown);
        JSONObject header = new JSONObject(true);
        header.put("id", "comments");
        header.put("style", "S9");
        header.put("title", "Comments");
        JSONObject block = new JSONObject(true);
        block.put("header", header);
        block.put("comments", comments);
        return block;
    }

    /** The comment of some book with the id, or null. */
    private static JSONObject findComment(long commentId) {
        for (Object e : data().getJSONObject("books").values()) {
            JSONArray all = ((JSONObject) e).getJSONArray("comments");
            for (Object o : all == null ? new JSONArray() : all) {
                if (((JSONObject) o).getLongValue("commentId") == commentId) {
                    return (JSONObject) o;
                }
            }
        }
        return null;
    }

    /** 148 book detail: bookId (ProtocolData.Response148); an unknown book fails with 10002. */
    public static final class Detail implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            String bookId = call.param("bookId");
            JSONObject book = bookId == null ? null : Books.find(bookId);
            if (book == null) {
                return BookServer.fail(10002, "No such book");
            }
            JSONObject extra = extra(bookId);
            JSONObject reply = BookServer.ok();
            reply.put("bookDetail", bookInfo(book));
            reply.put("schemeId", data().getString("schemeId"));
            reply.put("channelId", data().getString("channelId"));
            reply.put("fans", extra.get("fans"));
            reply.put("market", extra.get("market"));
            JSONObject navigation = new JSONObject(true);
            navigation.put("hasCollect", false);
            navigation.put("readLink", bookInfo(book).getString("href"));
            navigation.put("batchBuy", extra.get("batchBuy"));
            reply.put("navigation", navigation);
            JSONArray lists = new JSONArray();
            lists.add(recommend(bookId, "recommend", null, new JSONObject()));
            lists.add(commentBlock(call, bookId));
            reply.put("lists", lists);
            return reply;
        }
    }

    /** 150 another recommended list: schemeId, channelId, bookId, listId, skipBooks (the books shown so far). */
    public static final class RecommendList implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            String bookId = call.param("bookId");
            if (bookId == null || Books.find(bookId) == null) {
                return BookServer.fail(10002, "No such book");
            }
            JSONObject reply = BookServer.ok();
            String skipBooks = call.param("skipBooks");
            if (skipBooks == null || skipBooks.isEmpty()) {
                // The first change: the books the detail page showed are skipped.
                recommend(bookId, null, null, reply);
                skipBooks = reply.getString("skipBooks");
            }
            reply.put("bookList", recommend(bookId, call.param("listId"), skipBooks, reply));
            return reply;
        }
    }

    /** 6663 like a comment: CommentId, StateType 0 likes, 1 takes the like back. */
    public static final class SupportComment implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            long id = call.intParam("CommentId", 0);
            if (findComment(id) == null && CommentHandlers.find(call, id) == null) {
                return BookServer.fail(10003, "No such comment");
            }
            if (call.intParam("StateType", 0) == 1) {
                comments(call).liked.remove(id);
            } else {
                comments(call).liked.add(id);
            }
            return BookServer.ok();
        }
    }

    /** 30022 delete a comment: CommentId; only the user's own comments. */
    public static final class DeleteComment implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            long id = call.intParam("CommentId", 0);
            JSONObject comment = findComment(id) != null ? findComment(id) : CommentHandlers.find(call, id);
            if (comment == null || comments(call).deleted.contains(id)) {
                return BookServer.fail(10003, "No such comment");
            }
            if (comment.getLongValue("userId") != call.user.profile.getLongValue("userId")) {
                return BookServer.fail(10004, "Only your own comments can be deleted");
            }
            comments(call).deleted.add(id);
            return BookServer.ok();
        }
    }
}
