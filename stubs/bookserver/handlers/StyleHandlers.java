package bookserver.handlers;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import bookserver.BookServer;

/**
 * Book server stand-in: server-driven style pages (data/style.json): 8001 a page of forms (a form
 * with a pageSize is paged by pageindex), 7001 a tab's other content, 5001/5002 a search by title
 * or author (Keyword posted as a form body).
 */
public final class StyleHandlers {
    private StyleHandlers() {
    }

    static JSONObject style() {
        return (JSONObject) BookServer.data("style");
    }

    /** The items with their itemStyle first (the app reads the item's type from its first key). */
    static JSONArray items(JSONArray data) {
        JSONArray items = new JSONArray();
        for (Object o : data) {
            JSONObject item = new JSONObject(true);
            item.put("itemStyle", ((JSONObject) o).getString("itemStyle"));
            item.putAll((JSONObject) o);
            items.add(item);
        }
        return items;
    }

    /** The form with its items for the page asked for (all of them when it is not paged). */
    static JSONObject form(JSONObject data, String pageName, int pageIndex) {
        JSONObject form = new JSONObject(true);
        form.putAll(data);
        int size = data.getIntValue("pageSize");
        JSONArray items = items(data.getJSONArray("dataItemList"));
        form.put("dataItemList", items);
        if (size > 0) {
            JSONArray page = new JSONArray();
            for (int i = (pageIndex - 1) * size; i < Math.min(items.size(), pageIndex * size); i++) {
                page.add(items.get(i));
            }
            form.put("dataItemList", page);
            form.put("pageIndex", pageIndex);
            form.put("recordNum", items.size());
            form.put("pageParams", "page=" + pageName);
        }
        return form;
    }

    /** 8001 style page: page (name in style.json), pageindex (from 1) for paged forms. */
    public static final class Page implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            String name = call.param("page");
            JSONObject page = name == null ? null : style().getJSONObject("pages").getJSONObject(name);
            if (page == null) {
                return BookServer.fail(10001, "no such page");
            }
            int pageIndex = Math.max(1, call.intParam("pageindex", 1));
            JSONArray forms = new JSONArray();
            for (Object f : page.getJSONArray("forms")) {
                forms.add(form((JSONObject) f, name, pageIndex));
            }
            JSONObject reply = BookServer.ok();
            reply.put("formList", forms);
            return reply;
        }
    }

    /** 7001 tab refresh: page and form; the form with its other content. */
    public static final class TabRefresh implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            String formName = call.param("form");
            JSONObject page = style().getJSONObject("pages").getJSONObject(String.valueOf(call.param("page")));
            JSONArray other = style().getJSONObject("refresh").getJSONArray(String.valueOf(formName));
            if (page == null || other == null) {
                return BookServer.fail(10001, "no such tab");
            }
            for (Object f : page.getJSONArray("forms")) {
                if (formName.equals(((JSONObject) f).getString("formName"))) {
                    JSONObject form = form((JSONObject) f, call.param("page"), 1);
                    form.put("dataItemList", items(other));
                    JSONArray forms = new JSONArray();
                    forms.add(form);
                    JSONObject reply = BookServer.ok();
                    reply.put("formList", forms);
                    return reply;
                }
            }
            return BookServer.fail(10001, "no such tab");
        }
    }

    /** 5001 search by title, 5002 by author: Keyword in the posted form body. */
    public static final class Search implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) throws Exception {
            String keyword = call.param("Keyword");
            String body = new String(call.body, StandardCharsets.UTF_8);
            if (keyword == null && body.startsWith("Keyword=")) {
                keyword = URLDecoder.decode(body.substring(8), "UTF-8");
            }
            if (keyword == null || keyword.trim().isEmpty()) {
                return BookServer.fail(10001, "Keyword missing");
            }
            String field = call.protocol == 5002 ? "author" : "title";
            JSONArray results = new JSONArray();
            for (Object b : StoreHandlers.store().getJSONArray("books")) {
                JSONObject book = (JSONObject) b;
                if (book.getString(field).toLowerCase(Locale.ROOT).contains(keyword.trim().toLowerCase(Locale.ROOT))) {
                    JSONObject item = new JSONObject(true);
                    item.put("itemStyle", "5");
                    item.put("title", book.getString("title"));
                    item.put("subTitle", book.getString("author"));
                    item.put("href", book.getString("href"));
                    results.add(item);
                }
            }
            JSONObject box = new JSONObject(true);
            box.put("itemStyle", "4");
            box.put("title", "Results for");
            JSONObject searchForm = new JSONObject(true);
            searchForm.put("formName", "search");
            searchForm.put("style", 4);
            searchForm.put("caption", "Search");
            searchForm.put("dataItemList", new JSONArray(java.util.Collections.<Object>singletonList(box)));
            JSONObject resultForm = new JSONObject(true);
            resultForm.put("formName", "results");
            resultForm.put("style", 5);
            resultForm.put("caption", results.isEmpty() ? "No books found" : results.size() + " books");
            resultForm.put("dataItemList", results);
            JSONArray forms = new JSONArray();
            forms.add(searchForm);
            forms.add(resultForm);
            JSONObject reply = BookServer.ok();
            reply.put("formList", forms);
            return reply;
        }
    }
}
