/*
 * Keeps one registry of observers keyed by an int state type and calls every matching observer
 * when notifyState runs. The two lists run in parallel: index i in types belongs to index i in
 * observers.
 */
package state;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells observers registered for a state type when that state changes.
 */
public enum StateManager {
    INSTANCE;

    public interface StateObserver {
        void onStateChanged(int type, Object value);
    }

    private final List<Integer> types = new ArrayList<>();
    private final List<StateObserver> observers = new ArrayList<>();

    public synchronized void registStateObserver(int type, StateObserver observer) {
        types.add(type);
        observers.add(observer);
    }

    public void notifyState(int type, Object value) {
        // Matches are copied under the lock and called outside it, so observers run without the
        // lock held. An observer registered twice for a type is called twice.
        List<StateObserver> targets = new ArrayList<>();
        synchronized (this) {
            for (int i = 0; i < types.size(); i++) {
                if (types.get(i) == type) {
                    targets.add(observers.get(i));
                }
            }
        }
        for (StateObserver observer : targets) {
            observer.onStateChanged(type, value);
        }
    }
}
