package com.tormelin.bookread.text.textpanel;

/**
 * A fixed number of slots. Used as a list (scroll mode: the pages fill the slots from 0, added at
 * either end) or as fixed slots (page mode: slot 2 is the current page). size() counts the
 * filled slots.
 */
public class CircularArray<T> {
    private final Object[] items;

    public CircularArray(int capacity) {
        items = new Object[capacity];
    }

    public int capacity() {
        return items.length;
    }

    /** The element in slot index, or null outside the slots. */
    @SuppressWarnings("unchecked")
    public T get(int index) {
        return index < 0 || index >= items.length ? null : (T) items[index];
    }

    public void setAt(T value, int index) {
        if (index >= 0 && index < items.length) {
            items[index] = value;
        }
    }

    public int size() {
        int count = 0;
        for (Object item : items) {
            if (item != null) {
                count++;
            }
        }
        return count;
    }

    private int lastIndex() {
        for (int i = items.length - 1; i >= 0; i--) {
            if (items[i] != null) {
                return i;
            }
        }
        return -1;
    }

    private int firstIndex() {
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                return i;
            }
        }
        return -1;
    }

    public T getFirst() {
        return get(firstIndex());
    }

    public T getLast() {
        return get(lastIndex());
    }

    /** Adds after the last element; false when the last slot is taken. */
    public boolean addLast(T value) {
        int index = lastIndex() + 1;
        if (index >= items.length) {
            return false;
        }
        items[index] = value;
        return true;
    }

    /** Adds before the first element, moving the others up; false when the last slot is taken. */
    public boolean addFirst(T value) {
        if (items[items.length - 1] != null) {
            return false;
        }
        System.arraycopy(items, 0, items, 1, items.length - 1);
        items[0] = value;
        return true;
    }

    /** Removes the first element and moves the others down. */
    public T removeFirst() {
        int index = firstIndex();
        if (index < 0) {
            return null;
        }
        T first = get(index);
        System.arraycopy(items, index + 1, items, 0, items.length - index - 1);
        for (int i = items.length - index - 1; i < items.length; i++) {
            items[i] = null;
        }
        return first;
    }

    public T removeLast() {
        int index = lastIndex();
        if (index < 0) {
            return null;
        }
        T last = get(index);
        items[index] = null;
        return last;
    }

    public void clear() {
        java.util.Arrays.fill(items, null);
    }

    public void copyFrom(CircularArray<T> other) {
        clear();
        System.arraycopy(other.items, 0, items, 0, Math.min(items.length, other.items.length));
    }
}
