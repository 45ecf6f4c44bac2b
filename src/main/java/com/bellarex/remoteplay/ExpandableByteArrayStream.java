package com.bellarex.remoteplay;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.Objects;

public final class ExpandableByteArrayStream extends OutputStream {

    /**
     * The buffer where data is stored.
     */
    byte[] data;

    /**
     * The number of valid bytes in the buffer.
     */
    public int count;

    /**
     * Creates a new expandable byte array output stream.
     * The buffer capacity is initially 32 bytes, though its size increases if necessary.
     */
    public ExpandableByteArrayStream() {
        this(32);

    }

    /**
     * Creates a new expandable byte array output stream, with a buffer capacity of
     * the specified size, in bytes.
     *
     * @param   size   the initial size.
     * @exception  IllegalArgumentException if size is negative.
     */
    public ExpandableByteArrayStream(int size) {
        if (size < 0) {
            throw new IllegalArgumentException("Negative initial size: "
                    + size);
        }
        data = new byte[size];
    }

    /**
     * Increases capacity, if necessary, to ensure that it can hold at least the
     * number of elements specified by the minimum capacity argument.
     *
     * @param minCapacity the desired minimum capacity
     * @throws OutOfMemoryError if the required length cannot be allocated.
     */
    final void ensureCapacity(int minCapacity) {
        // Subtracting rather than comparing keeps this right when count plus the write length has
        // overflowed to a negative value.
        if (minCapacity - data.length > 0) {
            int oldCapacity = data.length;
            // Grows to at least double, or to exactly the request if that is larger; 32 bytes
            // needing 40 becomes 64.
            int newCapacity = oldCapacity + Math.max(minCapacity - oldCapacity, oldCapacity);
            // A non-positive or near-limit result means the doubling overflowed, so the size falls
            // back to the requested minimum or the cap.
            if (newCapacity <= 0 || newCapacity > Integer.MAX_VALUE - 8) {
                // A negative minimum means count plus the write length overflowed int, and no
                // array can hold it.
                if (minCapacity < 0) {
                    throw new OutOfMemoryError("Required array length " + oldCapacity + " + " +
                            (minCapacity - data.length) + " is too large");
                }
                newCapacity = Math.max(minCapacity, Integer.MAX_VALUE - 8);
            }
            data = Arrays.copyOf(data, newCapacity);
        }
    }

    /**
     * Writes the specified byte to this byte array output stream.
     *
     * @param   b   the byte to be written.
     */
    public void write(int b) {
        ensureCapacity(count + 1);
        data[count] = (byte) b;
        count += 1;
    }

    /**
     * Reserves all eight bytes once, so no byte write can run past the array.
     */
    public void writeLong(byte v1, byte v2, byte v3, byte v4, byte v5, byte v6, byte v7, byte v8) {
        ensureCapacity(count + 8);
        data[count] = v1;
        count += 1;
        data[count] = v2;
        count += 1;
        data[count] = v3;
        count += 1;
        data[count] = v4;
        count += 1;
        data[count] = v5;
        count += 1;
        data[count] = v6;
        count += 1;
        data[count] = v7;
        count += 1;
        data[count] = v8;
        count += 1;
    }

    /**
     * Writes {@code len} bytes from the specified byte array
     * starting at offset {@code off} to this byte array output stream.
     *
     * @param   b    the data.
     * @param   off  the start offset in the data.
     * @param   len  the number of bytes to write.
     */
    public void write(byte b[], int off, int len) {
        // Checks the range before growing, so a bad offset or length leaves both buffer and count
        // untouched.
        Objects.checkFromIndexSize(off, len, b.length);
        ensureCapacity(count + len);
        System.arraycopy(b, off, data, count, len);
        count += len;
    }

    /**
     * Creates a newly allocated byte array. Its size is the current
     * size of this output stream and the valid contents of the buffer
     * have been copied into it.
     *
     * @return  the current contents of this output stream, as a byte array.
     */
    public byte[] toByteArray() {
        return Arrays.copyOf(data, count);
    }

    /**
     * Converts the buffer's contents into a string decoding bytes using the
     * platform's default character set. The length of the new <tt>String</tt>
     * is a function of the character set, and hence may not be equal to the
     * size of the buffer.
     *
     * <p> This method always replaces malformed-input and unmappable-character
     * sequences with the default replacement string for the platform's
     * default character set. The {@linkplain java.nio.charset.CharsetDecoder}
     * class should be used when more control over the decoding process is
     * required.
     *
     * @return String decoded from the buffer's contents.
     */
    @Override
    public String toString() {
        // Decodes with the platform default charset, so the same bytes can read differently on
        // another machine.
        return new String(data, 0, count);
    }

    /**
     * Closing a <tt>ExpandableByteArrayStream</tt> has no effect. The methods in
     * this class can be called after the stream has been closed without
     * generating an <tt>IOException</tt>.
     */
    @Override
    public void close() {}

}
