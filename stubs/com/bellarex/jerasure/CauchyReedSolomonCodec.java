package com.bellarex.jerasure;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's Jerasure binding (com.bellarex.jerasure, a native Cauchy Reed-Solomon codec; not
 * available). A small pure-Java erasure code of this project's own: k data blocks, m coding blocks, each
 * byte position coded on its own over GF(2^8) (polynomial x^8+x^4+x^3+x^2+1), coding row i = sum over j of
 * data j times 1/(x_i + y_j) with x_i = k + i and y_j = j (a Cauchy matrix, so any k of the k+m blocks
 * rebuild the data). Which Cauchy variant, word size and packet layout a real console uses is not in the
 * code: this choice agrees with the console stand-in, which encodes its parity with {@link #encode}, not
 * necessarily with a real console.
 */
public final class CauchyReedSolomonCodec {

    private static final int[] EXP = new int[512];
    private static final int[] LOG = new int[256];
    private static final Map<Long, CauchyReedSolomonCodec> CACHE = new ConcurrentHashMap<>();

    static {
        int x = 1;
        for (int i = 0; i < 255; i++) {
            EXP[i] = x;
            LOG[x] = i;
            x <<= 1;
            if (x >= 256) {
                x ^= 0x11D;
            }
        }
        for (int i = 255; i < EXP.length; i++) {
            EXP[i] = EXP[i - 255];
        }
    }

    private final int k;
    private final int m;
    private final int blockSize;
    /** m rows of k coefficients. */
    private final int[][] matrix;

    private CauchyReedSolomonCodec(int k, int m, int blockSize) {
        if (k <= 0 || m < 0 || k + m > 256 || blockSize <= 0) {
            throw new IllegalArgumentException("Unsupported code shape k=" + k + ", m=" + m + ", blockSize=" + blockSize);
        }
        this.k = k;
        this.m = m;
        this.blockSize = blockSize;
        this.matrix = new int[m][k];
        for (int i = 0; i < m; i++) {
            for (int j = 0; j < k; j++) {
                matrix[i][j] = inverse((k + i) ^ j);
            }
        }
    }

    public static void setupWithTemporaryFolder() {
        // Pure Java: no native library to unpack or load.
    }

    public static CauchyReedSolomonCodec getCauchyReedSolomonCodec(int k, int m, int blockSize) {
        long key = ((long) k << 48) | ((long) m << 32) | (blockSize & 0xFFFFFFFFL);
        return CACHE.computeIfAbsent(key, _ -> new CauchyReedSolomonCodec(k, m, blockSize));
    }

    public static void clearCauchyReedSolomonCodecCache() {
        CACHE.clear();
    }

    /** Fills the m coding blocks from the k data blocks (all blockSize long). */
    public void encode(byte[][] data, byte[][] coding) {
        for (int i = 0; i < m; i++) {
            Arrays.fill(coding[i], 0, blockSize, (byte) 0);
            for (int j = 0; j < k; j++) {
                addMultiple(coding[i], data[j], matrix[i][j]);
            }
        }
    }

    /**
     * Rebuilds the data blocks listed in erasures (block ids 0..k+m-1, ended by -1) in place. Missing coding
     * blocks may be null. Returns false when fewer than k blocks survive.
     */
    public boolean decode(byte[][] data, byte[][] coding, int[] erasures) {
        boolean[] erased = new boolean[k + m];
        for (int e : erasures) {
            if (e < 0) {
                break;
            }
            erased[e] = true;
        }
        for (int i = 0; i < m; i++) {
            if (coding[i] == null) {
                erased[k + i] = true;
            }
        }

        // The generator rows of the first k surviving blocks: identity rows for data, Cauchy rows for coding.
        int[][] rows = new int[k][];
        byte[][] blocks = new byte[k][];
        int count = 0;
        for (int id = 0; id < k + m && count < k; id++) {
            if (erased[id]) {
                continue;
            }
            int[] row = new int[k];
            if (id < k) {
                row[id] = 1;
                blocks[count] = data[id];
            } else {
                System.arraycopy(matrix[id - k], 0, row, 0, k);
                blocks[count] = coding[id - k];
            }
            rows[count++] = row;
        }
        if (count < k) {
            return false;
        }

        int[][] inverse = invert(rows);
        if (inverse == null) {
            return false;
        }
        for (int j = 0; j < k; j++) {
            if (erased[j]) {
                byte[] rebuilt = new byte[blockSize];
                for (int s = 0; s < k; s++) {
                    addMultiple(rebuilt, blocks[s], inverse[j][s]);
                }
                System.arraycopy(rebuilt, 0, data[j], 0, blockSize);
            }
        }
        return true;
    }

    private void addMultiple(byte[] target, byte[] source, int factor) {
        if (factor == 0) {
            return;
        }
        int logFactor = LOG[factor];
        for (int b = 0; b < blockSize; b++) {
            int value = source[b] & 0xFF;
            if (value != 0) {
                target[b] ^= (byte) EXP[LOG[value] + logFactor];
            }
        }
    }

    /** Gauss-Jordan inversion over GF(2^8); null when the matrix is singular. */
    private static int[][] invert(int[][] rows) {
        int n = rows.length;
        int[][] a = new int[n][];
        int[][] inv = new int[n][n];
        for (int i = 0; i < n; i++) {
            a[i] = rows[i].clone();
            inv[i][i] = 1;
        }
        for (int col = 0; col < n; col++) {
            int pivot = col;
            while (pivot < n && a[pivot][col] == 0) {
                pivot++;
            }
            if (pivot == n) {
                return null;
            }
            int[] t = a[pivot]; a[pivot] = a[col]; a[col] = t;
            t = inv[pivot]; inv[pivot] = inv[col]; inv[col] = t;
            int scale = inverse(a[col][col]);
            for (int c = 0; c < n; c++) {
                a[col][c] = multiply(a[col][c], scale);
                inv[col][c] = multiply(inv[col][c], scale);
            }
            for (int r = 0; r < n; r++) {
                int factor = a[r][col];
                if (r != col && factor != 0) {
                    for (int c = 0; c < n; c++) {
                        a[r][c] ^= multiply(factor, a[col][c]);
                        inv[r][c] ^= multiply(factor, inv[col][c]);
                    }
                }
            }
        }
        return inv;
    }

    private static int multiply(int a, int b) {
        return a == 0 || b == 0 ? 0 : EXP[LOG[a] + LOG[b]];
    }

    private static int inverse(int a) {
        return EXP[255 - LOG[a]];
    }
}
