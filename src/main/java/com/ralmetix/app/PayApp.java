package com.ralmetix.app;

/**
 * The app's hooks into the payment library: told of a payment's end and of login results.
 */
public class PayApp {
    public interface Callback {
        void onSuccess();

        void onLoginResult(boolean success);

        void onCancel();
    }

    private static Callback callback;

    public static void register(Callback cb) {
        callback = cb;
    }
}
