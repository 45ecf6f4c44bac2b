/*
 * Maps int keys to objects, with the keys sorted in a parallel array and found by binary search
 * over the first size slots. remove does not shift entries: it marks the value with the DELETED
 * sentinel and sets hasDeletedEntries, and compact later squeezes the sentinels out. keyAt,
 * valueAt and size compact first, so indices and counts skip removed entries. put reuses a removed
 * slot when the new key falls exactly there, and compacts before growing a full array.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.util.ArrayUtil;

/**
 * Mostly drop-in replacement for
 * {@link android.util.SparseArray SparseArray&lt;E&gt;}.
 */
public class IntSparseArray<T> {

    /**
     * Sentinel compared by identity; because it is private, no caller can store this same object
     * as a real value.
     */
    private static final Object DELETED = new Object();

    private boolean hasDeletedEntries = false;

    private int[] keys;
    private Object[] values;
    private int size;

    public IntSparseArray() {
        this(10);
    }

    private IntSparseArray(int initialCapacity) {
        values = new Object[initialCapacity];
        keys = new int[values.length];
        size = 0;
    }

    @SuppressWarnings("unchecked")
    public final T get(final int key) {
        int i = ArrayUtil.binarySearch(keys, size, key);
        // A removed slot still holds its key, so the sentinel check turns a found key into a miss
        // that returns null.
        if (i >= 0 && values[i] != DELETED)
            return (T) values[i];

        return null;
    }

    public final void put(final int key, T value) {
        int i = ArrayUtil.binarySearch(keys, size, key);

        if (i >= 0)
            values[i] = value;
        else {
            i = ~i;

            // The slot at the insertion point is free and its old key sorted after the new one, so
            // reusing it keeps the order with no shift; e.g. keys 3,5,8 with 5 removed, putting 4
            // gives i=1, whose value is DELETED, so 4 takes slot 1.
            if (i < size && values[i] == DELETED) {
                keys[i] = key;
                values[i] = value;
                return;
            }

            // Compaction can free room so the insert need not grow the arrays; because it moves
            // entries, the insertion point is searched again.
            if (hasDeletedEntries && size >= keys.length) {
                compact();

                i = ~ArrayUtil.binarySearch(keys, size, key);
            }

            // insert returns a new array twice the size when the old one is full, so both fields
            // are reassigned.
            keys = insert(keys, size, i, key);
            values = insert(values, size, i, value);
            ++size;
        }
    }

    public final void remove(int key) {
        int i = ArrayUtil.binarySearch(keys, size, key);
        if (i >= 0 && values[i] != DELETED) {
            values[i] = DELETED;
            hasDeletedEntries = true;
        }
    }

    /**
     * index is positional, valid from 0 to size()-1 once compaction has removed the sentinels.
     */
    public final int keyAt(int index) {
        if (hasDeletedEntries)
            compact();
        return keys[index];
    }

    @SuppressWarnings("unchecked")
    public final T valueAt(int index) {
        if (hasDeletedEntries)
            compact();
        return (T) values[index];
    }

    /**
     * Live value slots are nulled so their objects can be collected; keys are left alone because
     * size bounds every search.
     */
    public final void clear() {
        int n = size;
        Object[] values = this.values;

        for (int i = 0; i < n; ++i) {
            values[i] = null;
        }

        size = 0;
        hasDeletedEntries = false;
    }

    public final int size() {
        if (hasDeletedEntries)
            compact();
        return size;
    }

    /**
     * Moves each non-sentinel pair down to the next free position o, keeping key order, and nulls
     * the vacated value slot.
     */
    private void compact() {
        int n = size, o = 0;
        int[] keys = this.keys;
        Object[] values = this.values;

        for (int i = 0; i < n; ++i) {
            Object val = values[i];

            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }

                ++o;
            }

            hasDeletedEntries = false;
            size = o;
        }
    }

    // Inserts the element at the index, doubling the array when it is full.
    private static int[] insert(int[] array, int currentSize, int index, int element) {
        assert currentSize <= array.length;
        if (currentSize + 1 <= array.length) {
            System.arraycopy(array, index, array, index + 1, currentSize - index);
            array[index] = element;
            return array;
        }
        int[] newArray = new int[currentSize << 1];
        System.arraycopy(array, 0, newArray, 0, index);
        newArray[index] = element;
        // When growing, currentSize equals array.length, so this copies the whole tail after the
        // gap.
        System.arraycopy(array, index, newArray, index + 1, array.length - index);
        return newArray;
    }

    // Inserts the element at the index, doubling the array when it is full.
    private static Object[] insert(Object[] array, int currentSize, int index, Object element) {
        assert currentSize <= array.length;
        if (currentSize + 1 <= array.length) {
            System.arraycopy(array, index, array, index + 1, currentSize - index);
            array[index] = element;
            return array;
        }
        Object[] newArray = new Object[currentSize << 1];
        System.arraycopy(array, 0, newArray, 0, index);
        newArray[index] = element;
        System.arraycopy(array, index, newArray, index + 1, array.length - index);
        return newArray;
    }

}
