/*
 * 64-bit counterpart of the int packer, with the same layout: width in byte 0, the shared
 * trailing-zero shift in byte 1, and values packed most significant bit first from byte 2. Width
 * can reach 64, which still fits the signed byte. write ORs each narrowed piece of the long into
 * its byte, so it needs a zeroed buffer and each index written once.
 */
package app.codec.bits;

public class LongBitPacker {
    private byte width;
    private byte shift;
    private byte[] data;

    // used for reading
    public LongBitPacker(byte[] bb) {
        data = bb;
        width = bb[0];
        shift = bb[1];
    }

    private void allocate(int len, int numBits, int shift) {
        int byteLen = ((int) (((((long) len) * numBits) - 1) / 8)) + 2;
        data = new byte[byteLen + 1];
        this.width = data[0] = (byte) numBits;
        this.shift = data[1] = (byte) shift;
    }

    public void write(int i, long v) {
        v >>>= shift;
        int numBits = this.width;
        long bitPos = ((long) i) * numBits;
        int bytePos = ((int) (bitPos >>> 3)) + 2;
        final int firstBits = ((int) bitPos) & 7;

        int bitsToStore = firstBits + numBits;
        if (bitsToStore > 8) {
            bitsToStore -= 8;
            data[bytePos++] |= (v >>> bitsToStore);

            while (bitsToStore > 8) {
                bitsToStore -= 8;
                data[bytePos++] = (byte) (v >>> bitsToStore);
            }
        }
        int shift = 8 - bitsToStore;
        data[bytePos] |= (v << shift);
    }

    public LongBitPacker(int len, int leadingZeros, int trailingZeros) {
        allocate(len, 64 - leadingZeros - trailingZeros, trailingZeros);
    }

    public LongBitPacker(long[] t, int offset, int len) {
        long mask = 0;
        for (int i = 0; i < len; i++) {
            mask |= t[offset + i];
        }
        int leadingZeros = 0;
        for (; leadingZeros < 64; leadingZeros++) {
            if ((mask & (1L << (64 - leadingZeros - 1))) != 0) {
                break;
            }
        }
        int trailingZeros = 0;
        for (; trailingZeros < 64 - leadingZeros; trailingZeros++) {
            if ((mask & (1L << trailingZeros)) != 0) {
                break;
            }
        }
        // Example: 0x100 and 0x300 OR to 0x300, with 54 leading and 8 trailing zeros, so each is
        // stored in 2 bits, as 1 and 3, with shift 8.
        allocate(len, 64 - leadingZeros - trailingZeros, trailingZeros);

        for (int i = 0; i < len; i++) {
            write(i, t[offset + i]);
        }
    }


    public long read(int i) {
        long bitPos = ((long) i) * width;
        int bytePos = (int) (bitPos >>> 3);
        long firstByte = data[bytePos + 2];
        int firstBits = ((int) bitPos) & 7;
        long n;
        // Spanning case: the low bits of the first byte, then whole middle bytes, then the top
        // bitsToRead bits of the last byte; the int-valued byte terms widen to long before the OR.
        if ((firstBits + width) > 8) {
            long x = firstByte << firstBits;
            long v = ((x & 0xFF) >>> firstBits);
            int bitsRead = 8 - firstBits;
            int bitsToRead = width - bitsRead;
            int pos = bytePos + 3;
            while (bitsToRead > 8) {
                v = (v << 8) | (255 & data[pos++]);
                bitsToRead -= 8;
            }
            n = (v << bitsToRead) | (255 & data[pos++]) >>> (8 - bitsToRead);
        } else {
            long x = (firstByte << firstBits);
            int shift = 8 - width;
            n = ((x & 0xFF) >>> shift);
        }
        // The field shift restores the dropped trailing zeros; the local shift in the else branch
        // is out of scope here.
        return n << shift;
    }

    public byte[] getData() {
        return data;
    }
}
