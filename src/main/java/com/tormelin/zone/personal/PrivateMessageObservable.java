package com.tormelin.zone.personal;

import com.tormelin.frame.FrameConst;

import java.util.Observable;

/**
 * Tells the open screens (its observers) of a private message that came while the app is in the
 * foreground; the argument is the message's act. Observers are told on the main thread.
 */
public class PrivateMessageObservable extends Observable {
    private static final PrivateMessageObservable instance = new PrivateMessageObservable();

    public static PrivateMessageObservable getInstance() {
        return instance;
    }

    public void notifyReadMsg(final String act) {
        FrameConst.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                setChanged();
                notifyObservers(act);
            }
        });
    }
}
