/*
 * Tracks a fixed set of integer keys and calls the listener with the tracking id once every key
 * has been marked, then clears all marks so the same set can complete again; markCompleted and
 * reset share the key map under the instance lock.
 */
package com.yn.oblerex.utils;

import android.util.SparseBooleanArray;

public class CompletionTracker {
    private SparseBooleanArray keyStates;
    private OnCompletedListener listener;
    private int trackingId;

    public interface OnCompletedListener {
        void onCompleted(int trackingId);
    }

    public CompletionTracker(int keyIds[], OnCompletedListener listener, int trackingId) {
        keyStates = new SparseBooleanArray();
        for (int key : keyIds) {
            keyStates.append(key, false);
        }

        this.listener = listener;
        this.trackingId = trackingId;
    }

    public synchronized void reset() {
        for (int i = 0; i < keyStates.size(); i++) {
            keyStates.put(keyStates.keyAt(i), false);
        }
    }

    public synchronized void markCompleted(int key) {
        keyStates.put(key, true);

        boolean allCompleted = true;
        for (int i = 0; i < keyStates.size(); i++) {
            // Marking a key not passed to the constructor adds it as true, so it does not block
            // this round, but after the next reset it must be marked too.
            if (keyStates.get(keyStates.keyAt(i)) == false) {
                allCompleted = false;
                break;
            }
        }

        if (allCompleted && listener != null) {
            listener.onCompleted(trackingId);
            // Runs after the callback, so any key marked from inside onCompleted is cleared again.
            reset();
        }
    }

    /**
     * A key that was never added reads as false.
     */
    public boolean isCompleted(int key) {
        return keyStates.get(key);
    }
}
