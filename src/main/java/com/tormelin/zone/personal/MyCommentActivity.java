/*
 * Builds a two-tab list screen, sends one request for the user's comments, and keeps the answer in
 * mine. showTab rebuilds the shared rows list from the chosen form whenever a tab is tapped or the
 * answer arrives. The tab field is updated on every tap. A tap made before the answer is therefore
 * the tab shown when the answer comes.
 */
package com.tormelin.zone.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormelin.R;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

/**
 * The user's comments (PROTOCOL_MINE answers a Response_7001 whose two forms are the tabs: the
 * comments on books, as PortalItem_Style9, and the replies, as PortalItem_Style9_Child);
 * TAB_INDEX_KEY picks the tab shown first.
 */
public class MyCommentActivity extends BaseActivity {
    public static final String TAB_INDEX_KEY = "TAB_INDEX_KEY";
    public static final int PROTOCOL_MINE = 30021;

    private final ArrayList<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ProtocolData.Response_7001 mine;
    private int tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_list_screen);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.my_comment_title);
        findViewById(R.id.list_tabs).setVisibility(View.VISIBLE);
        Button comments = findViewById(R.id.list_tab_0);
        comments.setText(R.string.my_comment_tab_comments);
        comments.setOnClickListener(v -> showTab(0));
        Button replies = findViewById(R.id.list_tab_1);
        replies.setText(R.string.my_comment_tab_replies);
        replies.setOnClickListener(v -> showTab(1));
        ListView list = findViewById(R.id.list_rows);
        list.setEmptyView(findViewById(R.id.list_empty));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        // Any value other than 1 falls back to the comments tab, so a stray extra such as 2 never
        // indexes a form that isn't there.
        tab = getIntent().getIntExtra(TAB_INDEX_KEY, 0) == 1 ? 1 : 0;

        HttpHelper.Builder<ProtocolData.Response_7001> builder = HttpHelper.instance.newBuilder();
        builder.responseClass = ProtocolData.Response_7001.class;
        builder.requestCode = PROTOCOL_MINE;
        builder.callback = new HttpCallback<ProtocolData.Response_7001>() {
            @Override
            public void onPulled(ProtocolData.Response_7001 data) {
                // Only resultState 10000 is taken. Any other answer leaves mine null and the list
                // on its empty view.
                if (data.resultState == 10000) {
                    mine = data;
                    showTab(tab);
                }
            }

            // Failures are not reported; the screen stays on its empty view.
            @Override
            public void onError(int code, Throwable error) {
            }
        };
        builder.request();
    }

    /**
     * Before the answer arrives this only marks the tab and clears the rows. The index is kept in
     * tab for onPulled.
     */
    private void showTab(int index) {
        tab = index;
        findViewById(R.id.list_tab_0).setSelected(index == 0);
        findViewById(R.id.list_tab_1).setSelected(index == 1);
        rows.clear();
        if (mine != null) {
            // The form index is the tab index: form 0 holds comments and form 1 holds replies.
            // Items arrive as fastjson JSONObjects and are converted row by row to the tab's type.
            for (Object item : mine.formList.get(index).dataItemList) {
                if (index == 0) {
                    ProtocolData.PortalItem_Style9 comment = ((JSONObject) item).toJavaObject(ProtocolData.PortalItem_Style9.class);
                    rows.add(getString(R.string.my_comment_row, comment.content, comment.statInfo));
                } else {
                    ProtocolData.PortalItem_Style9_Child reply = ((JSONObject) item).toJavaObject(ProtocolData.PortalItem_Style9_Child.class);
                    rows.add(getString(R.string.my_reply_row, reply.toName, reply.content));
                }
            }
        }
        // rows is the adapter's own backing list, so changing it in place and then notifying is
        // enough. Assigning a new list would leave the adapter showing the old one.
        adapter.notifyDataSetChanged();
    }
}
