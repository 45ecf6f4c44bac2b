/*
 * Maps int keys to int values in two parallel arrays, kept sorted by key over the first size
 * slots, so lookups and inserts use ArrayUtil.binarySearch over only that prefix. append keeps the
 * order by shifting later pairs right. clear only resets size, leaving stale entries beyond it.
 * clone copies both arrays, so the copy can change independently of the original.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.util.ArrayUtil;

import java.util.Arrays;

public final class IntKeyValueArray implements Cloneable {

    public int[] keys;
    public int[] values;
    public int size;

    public IntKeyValueArray() {
        this(10);
    }

    private IntKeyValueArray(int initialCapacity) {
        initialCapacity = ArrayUtil.idealIntArraySize(initialCapacity);
        this.keys = new int[initialCapacity];
        this.values = new int[initialCapacity];
        this.size = 0;
    }

    private IntKeyValueArray duplicate() {
        IntKeyValueArray clone = null;
        try {
            // super.clone would leave both objects sharing the arrays, so each array is cloned as
            // well; because the class implements Cloneable, the ignored exception cannot occur.
            clone = (IntKeyValueArray) super.clone();
            clone.keys = keys.clone();
            clone.values = values.clone();
        } catch (CloneNotSupportedException ignored) { }
        return clone;
    }

    /**
     * The value stored under key, or valueIfKeyNotFound.
     */
    public int get(int key, int valueIfKeyNotFound) {
        int i = ArrayUtil.binarySearch(keys, size, key);
        return i < 0 ? valueIfKeyNotFound : values[i];
    }

    /**
     * Puts the pair in key order, replacing the value of a key already there; both arrays grow
     * together when full.
     */
    public void append(int key, int value) {
        int i = ArrayUtil.binarySearch(keys, size, key);
        if (i >= 0) {
            values[i] = value;
            return;
        }
        // A miss gives the complemented insertion point, e.g. -3 means the key belongs at index 2.
        i = ~i;
        if (size == keys.length) {
            // Both arrays grow to the same length so that keys[i] and values[i] stay paired.
            int capacity = ArrayUtil.idealIntArraySize(size + 1);
            keys = Arrays.copyOf(keys, capacity);
            values = Arrays.copyOf(values, capacity);
        }
        // Pairs from i up to size move one slot right to open the gap; when i equals size nothing
        // moves.
        System.arraycopy(keys, i, keys, i + 1, size - i);
        System.arraycopy(values, i, values, i + 1, size - i);
        keys[i] = key;
        values[i] = value;
        size++;
    }

    public void clear() {
        size = 0;
    }

    @Override
    public Object clone() {
        return duplicate();
    }

}
