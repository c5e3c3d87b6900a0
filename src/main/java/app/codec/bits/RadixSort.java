/*
 * Sorts a key array and moves a parallel int array in step, so vals[i] stays paired with keys[i].
 * int keys end ascending and long keys descending. Ranges of up to RADIX_SORT_LEN elements go
 * straight to an LSD radix sort with one stable counting pass per byte. Longer ranges are first
 * split by a three-way quicksort partition around a median-of-three pivot, and the long version
 * sorts very short ranges by insertion instead.
 */
package app.codec.bits;

public class RadixSort {
    /**
     * v needs at least k.length entries. An empty or one-element array returns at once, because
     * high - low is below 1.
     */
    public static void sort(int[] k, int[] v) {
        quickSort(k, v, 0, k.length - 1);
    }

    /**
     * While scanning, the pivot sits at low, (low, i] holds smaller keys, and the next equal slots
     * hold pivot copies. A smaller key swaps in at i, and if equal keys exist, the equal key it
     * displaced moves to the end of that block. The final swap puts the pivot at i, so [i, i +
     * equal] are all equal, with smaller keys to the left and greater to the right.
     */
    private static int[] partition(int[] keys, int[] vals, int low, int high) {
        int middle = low + ((high - low) >> 1);
        int pivotIndex = medianIndex(keys, low, high, middle);
        int pivot = keys[pivotIndex];
        swap(keys, vals, low, pivotIndex);
        // multikey sorting
        // i is the boundary of items less that the pivot
        int i = low, equal = 0;
        for (int j = i + 1; j <= high; j++) { // start j with i+1
            if (keys[j] < pivot) {
                swap(keys, vals, ++i, j);
                if (equal > 0) {
                    swap(keys, vals, i + equal, j);
                }
            } else if (keys[j] == pivot) {
                swap(keys, vals, i + (++equal), j);
            }
        }
        swap(keys, vals, low, i);
        return new int[]{i, i + equal};
    }

    private static void swap(int[] keys, int[] vals, int i, int j) {
        int tmp = keys[i];
        keys[i] = keys[j];
        keys[j] = tmp;
        tmp = vals[i];
        vals[i] = vals[j];
        vals[j] = tmp;
    }

    public static void sortRange(int[] k, int[] v, int offset, int len) {
        quickSort(k, v, offset, offset + len - 1);
    }

    private static int medianIndex(int[] x, int i, int mi, int j) {
        int a = x[i];
        int b = x[mi];
        int c = x[j];

        if (a < b) {
            if (b <= c) {
                return mi;
            } else if (a < c) {
                return j;
            } else {
                return i;
            }
        } else {
            if (a <= c) {
                return i;
            } else if (b < c) {
                return j;
            } else {
                return mi;
            }
        }
    }

    /**
     * The four byte passes alternate between the range and the temporaries, so after an even count
     * the sorted data is back in keys at offset.
     */
    private static void radixSort(int[] keys, int[] vals, int offset, int len) {
        int[] o1 = new int[len];
        int[] v1 = new int[len];

        radixPass(keys, o1, vals, v1, offset, 0, len, 0);
        radixPass(o1, keys, v1, vals, 0, offset, len, 1);
        radixPass(keys, o1, vals, v1, offset, 0, len, 2);
        radixPass(o1, keys, v1, vals, 0, offset, len, 3);
    }

    private static final int INSERTION_SORT_LEN = 12;
    private static final int RADIX_SORT_LEN = 5000000;

    /**
     * m is the element count minus one. The smaller side of the partition is sorted first, and the
     * equal block is already in its final place.
     */
    private static void quickSort(int[] keys, int[] vals, int low, int high) {
        final int m = high - low;
        if (m < 1)
            return;
        if (m < RADIX_SORT_LEN) {
            radixSort(keys, vals, low, m + 1);
            return;
        }
        int[] p = partition(keys, vals, low, high);
        int i = p[0];
        int eqEnd = p[1];
        if (i - low <= high - eqEnd) {
            quickSort(keys, vals, low, i - 1);
            quickSort(keys, vals, eqEnd + 1, high);
        } else {
            quickSort(keys, vals, eqEnd + 1, high);
            quickSort(keys, vals, low, i - 1);
        }
    }

    // long keys are sorted in descending order
    public static void sort(long[] k, int[] v) {
        // The scratch arrays are left null, so each radix sort allocates its own.
        quickSort(k, v, null, null, 0, k.length - 1);
    }

    /**
     * o1 and v1 are reused scratch space written from index 0, so they must hold at least as many
     * elements as the longest radix-sorted range.
     */
    public static void sort(long[] keys, int[] vals, long[] o1, int[] v1) {
        quickSort(keys, vals, o1, v1, 0, keys.length - 1);
    }

    private static int medianIndex(long[] x, int i, int mi, int j) {
        long a = x[i];
        long b = x[mi];
        long c = x[j];

        if (a < b) {
            if (b <= c) {
                return mi;
            } else if (a < c) {
                return j;
            } else {
                return i;
            }
        } else {
            if (a <= c) {
                return i;
            } else if (b < c) {
                return j;
            } else {
                return mi;
            }
        }
    }

    /**
     * Eight passes, one per byte from the least significant, end with the result back in keys at
     * low.
     */
    private static void radixSort(long[] keys, int[] vals, long[] o1, int[] v1, int low, int len) {
        if (o1 == null) {
            o1 = new long[len];
        }
        if (v1 == null) {
            v1 = new int[len];
        }

        radixPass(keys, o1, vals, v1, low, 0, len, 0);
        radixPass(o1, keys, v1, vals, 0, low, len, 1);
        radixPass(keys, o1, vals, v1, low, 0, len, 2);
        radixPass(o1, keys, v1, vals, 0, low, len, 3);
        radixPass(keys, o1, vals, v1, low, 0, len, 4);
        radixPass(o1, keys, v1, vals, 0, low, len, 5);
        radixPass(keys, o1, vals, v1, low, 0, len, 6);
        radixPass(o1, keys, v1, vals, 0, low, len, 7);
    }

    /**
     * Mirrors the int partition but moves greater keys left, so the result is descending.
     */
    private static int[] partition(long[] keys, int[] vals, int low, int high) {
        int middle = low + ((high - low) >> 1);
        int pivotIndex = medianIndex(keys, low, high, middle);
        long pivot = keys[pivotIndex];
        swap(keys, vals, low, pivotIndex);
        // multikey sorting
        // i is the boundary of items greater than the pivot
        int i = low, equal = 0;
        for (int j = i + 1; j <= high; j++) { // start j with i+1
            final long x = keys[j];
            if (x > pivot) {
                swap(keys, vals, ++i, j);
                if (equal > 0) {
                    swap(keys, vals, i + equal, j);
                }
            } else if (keys[j] == pivot) {
                swap(keys, vals, i + (++equal), j);
            }

        }
        swap(keys, vals, low, i);
        return new int[]{i, i + equal};
    }

    private static void swap(long[] keys, int[] vals, int i, int j) {
        long tmp = keys[i];
        keys[i] = keys[j];
        keys[j] = tmp;
        int v = vals[i];
        vals[i] = vals[j];
        vals[j] = v;
    }

    private static void quickSort(long[] keys, int[] vals, long[] otmp, int[] vtmp, int low, int high) {
        final int m = high - low;
        if (m < 1)
            return;
        if (m < RADIX_SORT_LEN) {
            // For up to 12 elements, each key is swapped left while its left neighbour is smaller,
            // which gives descending order.
            if (m < INSERTION_SORT_LEN) {
                // insertion sort
                for (int i = low; i <= high; i++) {
                    int j = i;
                    while (j > low && keys[j - 1] < keys[j]) {
                        swap(keys, vals, j, j - 1);
                        j--;
                    }
                }
                return;
            }
            radixSort(keys, vals, otmp, vtmp, low, m + 1);
            return;
        }

        int[] p = partition(keys, vals, low, high);
        int i = p[0];
        int pend = p[1];
        if (i - low <= high - pend) {
            quickSort(keys, vals, otmp, vtmp, low, i - 1);
            quickSort(keys, vals, otmp, vtmp, pend + 1, high);
        } else {
            quickSort(keys, vals, otmp, vtmp, pend + 1, high);
            quickSort(keys, vals, otmp, vtmp, low, i - 1);
        }
    }

    /**
     * One stable counting pass on byte number pass of each key: count each byte value, turn the
     * counts into start positions, then scatter keys and vals into o1 and v1 at off. Stability
     * keeps the order set by lower bytes among keys whose current byte is equal.
     */
    private static void radixPass(int[] keys, int[] o1, int[] vals, int[] v1, int offset, int off, int len, int pass) {
        int[] count = new int[256];
        int[] buff = new int[256];
        int[] positions = buff;

        int shift = pass * 8;
        int nlen = len;
        int k = offset + nlen;
        for (int i = offset; i < offset + nlen; i++) {
            count[0xff & (keys[i] >> shift)]++;
        }
        if (pass == 3) {
            // the top byte is signed: 0x80..0xff sort before 0x00..0x7f
            for (int i = 0x81; i < 256; i++) {
                positions[i] = positions[i - 1] + count[i - 1];
            }
            // Example: with three keys whose top byte is in 0x80..0xff, byte 0x00 starts at
            // position 3; positions[0x80] is already 0 in the fresh array.
            positions[0] = positions[0xff] + count[0xff];
            for (int i = 1; i < 128; i++) {
                positions[i] = positions[i - 1] + count[i - 1];
            }
        } else {
            for (int i = 1; i < 256; i++) {
                positions[i] = positions[i - 1] + count[i - 1];
            }
        }
        for (int i = offset; i < k; i++) {
            final int ix = 0xff & (keys[i] >> shift);
            int vpos = positions[ix];

            v1[vpos + off] = vals[i];
            o1[vpos++ + off] = keys[i];
            positions[ix] = vpos;
        }
    }

    /**
     * Descending version: start positions are filled from byte 0xff downward, so higher byte
     * values land first.
     */
    private static void radixPass(long[] keys, long[] o1, int[] vals, int[] v1, int offset, int off, int len, int pass) {
        int[] count = new int[256];
        int[] buff = new int[256];
        int[] positions = buff;

        int shift = pass * 8;
        int nlen = len;
        int k = offset + nlen;
        for (int i = offset; i < offset + nlen; i++) {
            count[(int) (0xffL & (keys[i] >> shift))]++;
        }
        if (pass == 7) {
            // the top byte is signed: 0x00..0x7f sort before 0x80..0xff when descending
            for (int i = 0x7e; i >= 0; i--) {
                positions[i] = positions[i + 1] + count[i + 1];
            }
            // positions[0x7f] stays 0, so the largest positive top bytes come first, and negative
            // top bytes start after all of 0x00..0x7f.
            positions[0xff] = positions[0] + count[0];
            for (int i = 0xfe; i >= 0x80; i--) {
                positions[i] = positions[i + 1] + count[i + 1];
            }
        } else {
            for (int i = 0xfe; i >= 0; i--) {
                positions[i] = positions[i + 1] + count[i + 1];
            }
        }
        for (int i = offset; i < k; i++) {
            final int ix = (int) (0xffL & (keys[i] >> shift));
            int vpos = positions[ix];

            v1[vpos + off] = vals[i];
            o1[vpos++ + off] = keys[i];
            positions[ix] = vpos;
        }
    }
}
