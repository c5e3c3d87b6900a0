/*
 * Packs a run of ints into bytes at the smallest width they share. Byte 0 holds the width and byte
 * 1 the count of trailing zero bits common to every value; the values follow from byte 2, most
 * significant bit first. The array constructor measures width and shift and then writes each
 * value, and the byte[] constructor rereads the header so read can decode. write ORs bits into
 * place, so each index is written once into a fresh buffer.
 */
package app.codec.bits;

public class BitPacker {
    private byte width;
    private byte shift;
    private byte[] data;

    // used for reading
    public BitPacker(byte[] bb) {
        data = bb;
        width = bb[0];
        shift = bb[1];
    }

    private void allocate(int len, int numBits, int shift) {
        // This is the header plus exactly enough bytes for len * numBits bits: len 3 at width 5
        // needs 15 bits, so (14 / 8) + 2 = 3 and the array gets 4 bytes.
        int byteLen = ((int) (((((long) len) * numBits) - 1) / 8)) + 2;
        data = new byte[byteLen + 1];
        this.width = data[0] = (byte) numBits;
        this.shift = data[1] = (byte) shift;
    }

    public void write(int i, int v) {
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

    public BitPacker(int len, int leadingZeros, int trailingZeros) {
        allocate(len, 32 - leadingZeros - trailingZeros, trailingZeros);
    }

    public BitPacker(int[] t, int offset, int len) {
        int mask = 0;
        for (int i = 0; i < len; i++) {
            mask |= t[offset + i];
        }
        int leadingZeros = 0;
        for (; leadingZeros < 32; leadingZeros++) {
            if ((mask & (1 << (32 - leadingZeros - 1))) != 0) {
                break;
            }
        }
        int trailingZeros = 0;
        for (; trailingZeros < 32 - leadingZeros; trailingZeros++) {
            if ((mask & (1 << trailingZeros)) != 0) {
                break;
            }
        }
        // Example: 8 and 24 OR to 0b11000, giving 27 leading and 3 trailing zeros, so width 2 and
        // shift 3, and they are stored as 1 and 3. All-zero input gives width 0, and every read
        // returns 0.
        allocate(len, 32 - leadingZeros - trailingZeros, trailingZeros);

        for (int i = 0; i < len; i++) {
            write(i, t[offset + i]);
        }
    }


    public int read(int i) {
        long bitPos = ((long) i) * width;
        int bytePos = (int) (bitPos >>> 3);
        int firstByte = data[bytePos + 2];
        int firstBits = ((int) bitPos) & 7;
        int n;
        // A spanning value keeps the low 8 - firstBits bits of its first byte, appends whole
        // middle bytes, then takes the top bitsToRead bits of the last byte.
        if ((firstBits + width) > 8) {
            int x = firstByte << firstBits;
            int v = ((x & 0xFF) >>> firstBits);
            int bitsRead = 8 - firstBits;
            int bitsToRead = width - bitsRead;
            int pos = bytePos + 3;
            while (bitsToRead > 8) {
                v = (v << 8) | (255 & data[pos++]);
                bitsToRead -= 8;
            }
            x = data[pos++];
            v = (v << bitsToRead) | (255 & x) >>> (8 - bitsToRead);
            n = v;
        } else {
            int x = (firstByte << firstBits);
            int shift = 8 - width;
            n = ((x & 0xFF) >>> shift);
        }
        // This is the field shift, because the local one in the else branch is out of scope here.
        return n << shift;
    }

    public byte[] getData() {
        return data;
    }
}
