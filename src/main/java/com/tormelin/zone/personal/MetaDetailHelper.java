package com.tormelin.zone.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tormelin.favorite.FavoritesActivity;
import com.tormelin.zone.ndaction.ActionEntity;
import com.tormelin.zone.ndaction.BaseNdAction;

/**
 * Opens a personal data page (one {@link MetaDetail.Meta}).
 */
public class MetaDetailHelper {
    public static final String EXTRA_META = "meta";

    /** A page: which data, and the screen that shows it. */
    public static class Entry {
        public final MetaDetail.Meta meta;
        public final Class<? extends Activity> screen;

        Entry(MetaDetail.Meta meta, Class<? extends Activity> screen) {
            this.meta = meta;
            this.screen = screen;
        }
    }

    public static Entry getPersonalDataEntry(MetaDetail.Meta meta) {
        return new Entry(meta, FavoritesActivity.class);
    }

    /** Opens the entry's page with the extras and the action's parameters. */
    public static void toMetaDeatil(Activity activity, Entry entry, Bundle extras, ActionEntity actionEntity) {
        Intent intent = BaseNdAction.createIntentFor(activity, actionEntity, entry.screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_META, entry.meta.name());
        activity.startActivity(intent);
    }
}
