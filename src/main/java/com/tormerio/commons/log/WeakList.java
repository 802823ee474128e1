/*
 * Holds objects through weak references so the list itself does not keep them alive, and skips
 * duplicates. Every public method is synchronized. add drops cleared references before inserting,
 * and iteration walks a copy of the references taken under the lock, so later changes to the list
 * do not affect an iterator already handed out.
 */
package com.tormerio.commons.log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

@Deprecated
public class WeakList<T> implements Iterable<T> {

    private LinkedList<WeakReference<T>> references = new LinkedList<WeakReference<T>>();

    public synchronized void add(T object) {
        purgeCleared();
        // Duplicates are judged by identity (==), not by equals.
        if (!contains(object)) {
            references.add(new WeakReference<T>(object));
        }
    }

    private synchronized void purgeCleared() {
        // Walks backwards so that removing an entry does not shift the entries still to be
        // visited.
        for (int i = references.size() - 1; i >= 0; i--) {
            WeakReference<T> reference = references.get(i);
            if (reference == null || reference.get() == null) {
                references.remove(reference);
            }
        }
    }

    private class SnapshotIterator implements Iterator<T> {

        private Iterator<WeakReference<T>> delegate;

        public SnapshotIterator(ArrayList<WeakReference<T>> referenceArrayList) {
            delegate = referenceArrayList.iterator();
        }

        @Override
        public boolean hasNext() {
            return delegate.hasNext();
        }

        @Override
        public T next() {
            // Can return null when the referent was collected after the snapshot was taken.
            return delegate.next().get();
        }

        @Override
        public void remove() {
            throw new RuntimeException("do not support remove() function");
        }

    }

    @Override
    public synchronized Iterator<T> iterator() {
        return new SnapshotIterator(new ArrayList<WeakReference<T>>(references));
    }

    private boolean contains(T object) {
        boolean contains = false;
        int size = references.size();
        for (int i = 0; i < size; i++) {
            WeakReference<T> weakReference = references.get(i);
            if (weakReference != null && weakReference.get() == object) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    public synchronized String toString() {
        String string = "";
        int size = references.size();
        for (int i = 0; i < size; i++) {
            WeakReference<T> reference = references.get(i);
            if (reference != null && reference.get() != null) {
                // The index also counts entries whose referent is gone, so the printed numbers can
                // have gaps; an empty list gives an empty string.
                string += "\n " + i + ": " + reference.get();
            }
        }
        return string;
    }

}
