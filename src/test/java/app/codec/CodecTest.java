/*
 * Unit tests for the codec bit utilities. They pack and unpack int and long slices, set bits in a
 * BitArray, grow and sort a LongList, put, replace, remove and iterate the two int-keyed hash
 * maps, sort keys with payloads by radix, and check how CodecException.wrap treats each kind of
 * throwable. Each test builds its own objects and shares no state.
 */
package app.codec;

import app.codec.bits.BitArray;
import app.codec.bits.BitPacker;
import app.codec.bits.IntIterator;
import app.codec.bits.IntLongHashMap;
import app.codec.bits.IntObjectHashMap;
import app.codec.bits.LongBitPacker;
import app.codec.bits.LongList;
import app.codec.bits.RadixSort;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;
import org.junit.Test;

import static org.junit.Assert.*;

public class CodecTest {
    @Test
    public void packsAndUnpacksIntSlice() {
        // Offset 1 and length 4 pack only 8, -16, 24 and 1 << 30, all multiples of 8; the first
        // and last 7 stay outside the slice.
        int[] t = {7, 8, -16, 24, 1 << 30, 7};
        byte[] data = new BitPacker(t, 1, 4).getData();
        assertEquals(29, data[0]); // shared 3 trailing zeros dropped, -16 needs the top bit
        assertEquals(3, data[1]);
        BitPacker p = new BitPacker(data);
        // read takes an index into the packed slice, so read(0) returns t[1].
        for (int i = 0; i < 4; i++) {
            assertEquals(t[1 + i], p.read(i));
        }
    }

    @Test
    public void packsAndUnpacksLongSlice() {
        // The extremes, -1 and 0 check that sign and all 64 bits survive the round trip.
        long[] t = {-1L, 5L, Long.MAX_VALUE, Long.MIN_VALUE, 0L};
        LongBitPacker p = new LongBitPacker(new LongBitPacker(t, 0, 5).getData());
        for (int i = 0; i < 5; i++) {
            assertEquals(t[i], p.read(i));
        }
    }

    @Test
    public void bitArraySetsAndGets() {
        // The set bits lie on both sides of positions 32 and 64, and the unset ones right next to
        // them.
        BitArray b = new BitArray(70);
        b.set(0);
        b.set(33);
        b.set(69);
        assertTrue(b.get(0) && b.get(33) && b.get(69));
        assertFalse(b.get(1) || b.get(32) || b.get(68));
    }

    @Test
    public void longListGrowsAndSorts() {
        LongList l = new LongList();
        for (long v = 20; v > 0; v--) {
            // Values go in descending, 20e12 down to 1e12, all beyond the int range; first and
            // last follow insertion order until sort.
            l.add(v * 1000000000000L);
        }
        assertEquals(20, l.getSize());
        assertEquals(20000000000000L, l.first());
        assertEquals(1000000000000L, l.last());
        // After the ascending sort index 1 holds 2e12 and index 19 holds 20e12.
        l.sort();
        assertEquals(2000000000000L, l.get(1));
        assertEquals(20, l.toArray().length);
        assertEquals(20000000000000L, l.toArray()[19]);
    }

    @Test
    public void intLongHashMapPutsGetsAndMisses() {
        IntLongHashMap m = new IntLongHashMap();
        for (int k = -500; k < 500; k++) {
            // k times 7919 gives 1000 distinct keys; put returns false for a new key and true when
            // it replaces a value.
            assertFalse(m.put(k * 7919, k * 3L));
        }
        assertFalse(m.put(Integer.MIN_VALUE, 1L));
        assertTrue(m.put(Integer.MIN_VALUE, 2L));
        // Key -499 * 7919 was stored with -499 * 3, which is -1497.
        assertEquals(-1497L, m.get2(-499 * 7919));
        assertEquals(2L, m.get2(Integer.MIN_VALUE));
        // 1000 keys plus Integer.MIN_VALUE make 1001; the replacement added none.
        assertEquals(1001, m.toKeyArray().length);
        try {
            // A missing key throws NoSuchElementException instead of returning a default.
            m.get2(1);
            fail();
        } catch (NoSuchElementException expected) {
        }
        m.clear();
        assertEquals(0, m.toKeyArray().length);
    }

    @Test
    public void intObjectHashMapPutsRemovesAndIterates() {
        IntObjectHashMap<String> m = new IntObjectHashMap<String>();
        for (int k = 0; k < 100; k++) {
            assertNull(m.put(k * 31, "v" + k));
        }
        // Key 93 is 3 * 31, so put returns the old value v3.
        assertEquals("v3", m.put(93, "w3"));
        for (int k = 0; k < 100; k += 2) {
            assertEquals("v" + k, m.remove2(k * 31));
        }
        // Key 0 was removed in the loop above, so removing it again returns null.
        assertNull(m.remove2(0));
        assertEquals(50, m.getCount());
        // Key 62 is 2 * 31, one of the even entries removed.
        assertFalse(m.containsKey(62));
        assertEquals("w3", m.get(93));
        int[] keys = m.toKeyArray();
        Object[] values = m.toValueArray();
        IntIterator ki = m.keyIterator();
        Iterator<String> vi = m.iterator();
        // Key array, value array and both iterators must walk entries in the same order for these
        // index-wise checks.
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], ki.next());
            assertEquals(values[i], vi.next());
            assertEquals(keys[i] == 93 ? "w3" : "v" + keys[i] / 31, values[i]);
        }
        assertFalse(ki.hasNext() || vi.hasNext());
        m.clear();
        assertTrue(m.isEmpty());
    }

    @Test
    public void radixSortOrdersKeysWithPayload() {
        int[] k = {5, -3, 9, 0, Integer.MIN_VALUE, 7, 2};
        int[] v = {0, 1, 2, 3, 4, 5, 6};
        RadixSort.sort(k, v);
        assertArrayEquals(new int[]{Integer.MIN_VALUE, -3, 0, 2, 5, 7, 9}, k);
        // Payloads follow their keys: Integer.MIN_VALUE came from index 4, so 4 comes first.
        assertArrayEquals(new int[]{4, 1, 3, 6, 0, 5, 2}, v);
        RadixSort.sortRange(k, v, 4, 3);
        // The keys are already sorted, so the largest key 9 stays at the end.
        assertEquals(9, k[6]);

        long[] lk = new long[40];
        int[] lv = new int[40];
        for (int i = 0; i < 40; i++) {
            // Even indices give negative keys and odd ones positive, up to 39e12.
            lk[i] = (i % 2 == 0 ? -1L : 1L) * i * 1000000000000L;
            lv[i] = i;
        }
        long[] sorted = lk.clone();
        RadixSort.sort(lk, lv, new long[40], new int[40]);
        Arrays.sort(sorted);
        for (int i = 0; i < 40; i++) {
            // Unlike the int sort above, long keys come out largest first.
            assertEquals(sorted[39 - i], lk[i]); // long keys descend
            // Each payload still matches its key after the move.
            assertEquals(lk[i], (lv[i] % 2 == 0 ? -1L : 1L) * lv[i] * 1000000000000L);
        }
        long[] few = {1, 3, 2};
        // Three keys sort without scratch arrays and also come out descending.
        RadixSort.sort(few, new int[3]);
        assertArrayEquals(new long[]{3, 2, 1}, few);
    }

    @Test
    public void wrapNormalisesThrowables() {
        CodecException c = new CodecException("bad");
        // wrap returns a CodecException itself, unwraps one from a RuntimeException cause, and
        // wraps an IOException as the cause.
        assertSame(c, CodecException.wrap(c));
        assertSame(c, CodecException.wrap(new RuntimeException(c)));
        IOException io = new IOException();
        assertSame(io, CodecException.wrap(io).getCause());
        IllegalStateException re = new IllegalStateException();
        try {
            // Other unchecked exceptions are rethrown unchanged rather than wrapped.
            CodecException.wrap(re);
            fail();
        } catch (IllegalStateException e) {
            assertSame(re, e);
        }
    }

    // the slips mended in BitArray, LongBitPacker and IntObjectHashMap
    @Test
    public void mendedSlips() throws Exception {
        try {
            new BitArray(0).get(0); // no words, not 512 MiB of them
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        assertArrayEquals(new byte[]{2, 0, (byte) 0x6C}, new LongBitPacker(new long[]{1, 2, 3}, 0, 3).getData());
        // Both values are multiples of 2 to the 40th, which the test expects as 40 in the second
        // byte, with 2 in the first.
        byte[] wide = new LongBitPacker(new long[]{1L << 40, 3L << 40}, 0, 2).getData();
        assertEquals(2, wide[0]);
        assertEquals(40, wide[1]);

        IntObjectHashMap<String> m = new IntObjectHashMap<String>();
        m.put(1, "one");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A round trip through Java serialization must keep the map's entries.
        new ObjectOutputStream(bytes).writeObject(m);
        Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("one", ((IntObjectHashMap<?>) copy).get(1));
    }
}
