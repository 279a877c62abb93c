package com.tormelin.favorite;

import android.os.Bundle;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.zone.personal.MetaDetail;
import com.tormelin.zone.personal.MetaDetailHelper;

/**
 * The user's reading history (show_view 0), bookmarks (show_view 1) or favorites (meta
 * "favorite"); history_amount is how many books the history holds.
 */
public class FavoritesActivity extends BaseActivity {
    public static final String EXTRA_SHOW_VIEW = "show_view";
    public static final String EXTRA_HISTORY_AMOUNT = "history_amount";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_plain_screen);
        int title;
        if (MetaDetail.Meta.favorite.name().equals(getIntent().getStringExtra(MetaDetailHelper.EXTRA_META))) {
            title = R.string.favorite_title;
        } else {
            title = getIntent().getIntExtra(EXTRA_SHOW_VIEW, 0) == 1 ? R.string.bookmark_title : R.string.history_title;
        }
        ((TextView) findViewById(R.id.screen_title)).setText(title);
        int amount = getIntent().getIntExtra(EXTRA_HISTORY_AMOUNT, 0);
        ((TextView) findViewById(R.id.screen_text)).setText(amount > 0 ? getString(R.string.history_amount, amount) : getString(R.string.list_empty));
    }
}
