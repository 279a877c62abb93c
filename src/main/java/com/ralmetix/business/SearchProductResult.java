package com.ralmetix.business;

/**
 * What the store last answered to the product queries (response code and its message), for
 * one-time products and for subscriptions.
 */
public class SearchProductResult {
    private static final SearchProductResult instance = new SearchProductResult();

    public volatile int inAppCode = Integer.MIN_VALUE;
    public volatile String inAppMessage;
    public volatile int subsCode = Integer.MIN_VALUE;
    public volatile String subsMessage;

    public static SearchProductResult getInstance() {
        return instance;
    }

    public void recordInAppResult(int code, String message) {
        inAppCode = code;
        inAppMessage = message;
    }

    public void recordSubsResult(int code, String message) {
        subsCode = code;
        subsMessage = message;
    }
}
