/*
 * Comparator that casts both arguments to PendingTask and orders them by priority through
 * NumberCompare; the TaskQueue constructor argument is not stored.
 */
package app.task;

import java.util.Comparator;

import app.util.NumberCompare;

/**
 * Orders pending tasks by their priority value.
 */
public class EntryComparator implements Comparator<Object>{
    public EntryComparator(TaskQueue manager){
    }
    @Override
    public int compare(Object objectA, Object objectB) {
        PendingTask taskA = (PendingTask)objectA;
        PendingTask taskB = (PendingTask)objectB;
        return NumberCompare.compare(taskA.priority, taskB.priority);
    }

}
