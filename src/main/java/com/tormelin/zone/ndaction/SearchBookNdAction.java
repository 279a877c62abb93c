/*
 * Forwards the keyword of the "searchbook" action to whatever KeywordListener was set, and does
 * nothing else.
 */
package com.tormelin.zone.ndaction;

import android.text.TextUtils;
import android.webkit.WebView;

/**
 * 搜索书籍
 */
public class SearchBookNdAction extends BaseNdAction {
    /**
     * Set through setKeywordListener; while it is null, keywords are dropped.
     */
    private KeywordListener keywordListener;

    @Override
    protected int executeWithoutView(ActionEntity entity, ActionHandler handler) {
        if (entity != null) {
            String keyword = entity.getString("keyword");
            // A null entity or empty keyword skips the listener; the action returns 0 either way.
            if (!TextUtils.isEmpty(keyword)) {
                if (keywordListener != null) {
                    keywordListener.onKeyword(keyword);   // 通知订阅方
                }
            }
        }
        return 0;
    }

    @Override
    protected int execute(WebView actionSupervisor, ActionEntity entity, ActionHandler handler) {
        // Ignores the WebView and behaves exactly like executeWithoutView.
        return executeWithoutView(entity, handler);
    }

    @Override
    public String getActionName() {
        return "searchbook";
    }

    public void setKeywordListener(KeywordListener listener) {
        keywordListener = listener;
    }

    public interface KeywordListener {
        void onKeyword(String keyword);
    }
}
