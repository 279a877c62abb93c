package com.tormelin.common.modelInterfaceImpl;

import com.tormelin.bookread.text.TextReaderHelper;

/**
 * Registered for state 1 (the account changed): an open reader reloads its chapter.
 */
public class StateObserver implements state.StateManager.StateObserver {
    @Override
    public void onStateChanged(int type, Object value) {
        TextReaderHelper.refresh();
    }
}
