package com.tormelin.bookshelf.usergrade;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.database.DatabaseManager;
import com.tormelin.db.entity.MessageInfo;
import com.tormelin.frame.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import model.UserInfo;

/**
 * A conversation with another user (extra "message_user", a UserInfo): the messages from that
 * user the app has received (stored by PushMng), oldest first.
 */
public class SamsDetailActivity extends BaseActivity {
    public static final String EXTRA_USER = "message_user";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_list_screen);
        UserInfo user = (UserInfo) getIntent().getSerializableExtra(EXTRA_USER);
        List<String> rows = new ArrayList<>();
        if (user != null) {
            ((TextView) findViewById(R.id.screen_title)).setText(user.nickName);
            for (MessageInfo message : DatabaseManager.getMessageDB().findByUser(user.uid)) {
                // PushMng stores the text with its spaces escaped (%20).
                rows.add(getString(R.string.message_row, message.ts, Uri.decode(message.msg)));
            }
        }
        ListView list = findViewById(R.id.list_rows);
        list.setEmptyView(findViewById(R.id.list_empty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
