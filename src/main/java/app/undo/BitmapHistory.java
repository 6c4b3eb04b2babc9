/*
 * A bounded undo/redo stack of bitmaps, ordered oldest to newest, with a cursor on the current
 * state. push discards every state after the cursor, appends the new one, drops the oldest beyond
 * the capacity of 10, and moves the cursor to the newest. undo and redo move the cursor by one.
 * Listeners are notified after every push, undo, redo and clear. Bitmaps removed from the stack
 * are recycled, so callers must not draw them afterwards.
 */
package app.undo;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BitmapHistory {

    public static interface HistoryListener {

        void onHistoryChanged();

    }

    public final int capacity;

    public LinkedList<Bitmap> bitmaps = new LinkedList<Bitmap>();

    /**
     * -1 means empty; otherwise the index of the current state in bitmaps.
     */
    public int cursor = -1;

    public List<HistoryListener> listeners = new ArrayList<HistoryListener>(2);

    public BitmapHistory() {
        this.capacity = 10;
    }

    public void notifyListeners() {
        for (HistoryListener listener : listeners) {
            listener.onHistoryChanged();
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public Bitmap getCurrent() {
        if (cursor >= 0 && cursor < bitmaps.size()) {
            Bitmap bitmap = bitmaps.get(cursor);
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            }
        }
        return null;
    }

    public void addListener(HistoryListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized boolean push(Bitmap item) {
        // Null or recycled bitmaps are rejected with no change and no notification.
        if (item == null || item.isRecycled()) return false;

        // Drop every state after the cursor before appending the new one
        while (!isAtNewest()) {
            recycleBitmap(bitmaps.pollLast());
        }

        Bitmap sameItem = null;

        // Compares by identity: a bitmap already in the list is moved to the end instead of being
        // added twice.
        for (Bitmap existing : bitmaps) {
            if (item == existing && !item.isRecycled()) {
                sameItem = item;
                break;
            }
        }

        if (sameItem != null) {
            bitmaps.remove(sameItem);
            bitmaps.addLast(sameItem);
        }
        else {
            bitmaps.addLast(item);
        }

        // Trimming happens before the cursor is reset, so the cursor always ends on the newest
        // remaining state.
        trimToCapacity();

        cursor = bitmaps.size() - 1;

        notifyListeners();
        return true;
    }

    public synchronized Bitmap undo() {
        Bitmap bitmap = null;
        // The cursor never goes below 0. When no step is possible, null is returned but listeners
        // are still notified.
        if (cursor > 0) {
            cursor--;
            bitmap = getCurrent();
        }

        notifyListeners();
        return bitmap;
    }

    public synchronized Bitmap redo() {
        Bitmap bitmap = null;
        // Only moves forward while a newer state exists; otherwise it returns null.
        if (cursor < bitmaps.size() - 1) {
            cursor++;
            bitmap = getCurrent();
        }

        notifyListeners();
        return bitmap;
    }

    public synchronized boolean isAtNewest() {
        return cursor == bitmaps.size() - 1;
    }

    public synchronized void clear() {
        for (Bitmap bitmap : bitmaps) {
            recycleBitmap(bitmap);
        }
        bitmaps.clear();
        cursor = -1;

        notifyListeners();
    }

    public final synchronized void trimToCapacity() {
        // For example, an 11th push recycles and removes the oldest bitmap, leaving 10.
        while (bitmaps.size() > capacity) {
            recycleBitmap(bitmaps.pollFirst());
        }
    }

}
