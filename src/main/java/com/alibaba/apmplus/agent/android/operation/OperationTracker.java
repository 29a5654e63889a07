package com.alibaba.apmplus.agent.android.operation;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The trail of activity lifecycle steps a crash report carries: the latest steps, oldest first,
 * each as "activity:step".
 */
public final class OperationTracker {
    private static final int MAX_OPERATIONS = 50;
    private static final OperationTracker instance = new OperationTracker();
    private final LinkedList<String> operations = new LinkedList<String>();

    private OperationTracker() {
    }

    public static OperationTracker getInstance() {
        return instance;
    }

    public synchronized void addOperation(String activity, String step) {
        operations.add(activity + ":" + step);
        if (operations.size() > MAX_OPERATIONS) {
            operations.removeFirst();
        }
    }

    public synchronized List<String> getOperations() {
        return new ArrayList<String>(operations);
    }
}
