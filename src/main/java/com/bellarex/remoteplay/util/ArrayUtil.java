package com.bellarex.remoteplay.util;

public final class ArrayUtil {

    private ArrayUtil() {}

    /**
     * The smallest int count whose bytes plus a 12-byte array header fill a power of two
     * (13, 29, 61, ...) and that holds need entries.
     */
    public static int idealIntArraySize(int need) {
        for (int i = 4; i < 32; i++) {
            if (need * 4 <= (1 << i) - 12) {
                return ((1 << i) - 12) / 4;
            }
        }
        // Reached only when no size up to 2^31 fits; need is then returned as is.
        return need;
    }

    /**
     * Searches the specified array of ints for the specified value using the
     * binary search algorithm.  The array must be sorted (as
     * by the {@link java.util.Arrays#sort(int[])} method) prior to making this call.
     * If it is not sorted, the results are undefined. If the range contains
     * multiple elements with the specified value, the first one is found.
     *
     * @param array the sorted array to be searched
     * @param size  the size of the sorted array
     * @param value the value to be searched for
     * @return the index of the search value, if it is contained in the array;
     * otherwise, {@code (-(<i>insertion point</i>) - 1)}.  The
     * <i>insertion point</i> is defined as the point at which the
     * key would be inserted into the array: the index of the first
     * element greater than the key, or {@code size} if all
     * elements in the array are less than the specified key.  Note
     * that this guarantees that the return value will be &gt;= 0 if
     * and only if the key is found.
     */
    public static int binarySearch(int[] array, int size, int value) {
        int hi = size;
        // Lo starts at -1 and hi at size, so array[lo] < value <= array[hi] holds without reading
        // outside the array.
        int lo = -1;
        while (hi - lo > 1) {
            // The sum stays below size, so there is no overflow for valid sizes.
            final int mid = (hi + lo) / 2;
            if (array[mid] < value)
                lo = mid;
            else
                hi = mid;
        }
        // Here hi is the first index whose entry is not below value, which is why the first of
        // several equal entries is the one found. ~size equals -size - 1.
        if (hi == size)
            return ~size; // value not present
        if (array[hi] == value)
            return hi; // value found
        return ~hi; // value not present
    }
}
