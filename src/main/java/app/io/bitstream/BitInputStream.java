/*
 * Reads bit fields, most significant bit first, from an InputStream through a 16 KiB buffer.
 * readBits and readBit share the partly read byte, and flush discards it along with all buffered
 * bytes.
 */
package app.io.bitstream;

import java.io.Closeable;
import java.io.EOFException;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;

public class BitInputStream implements Flushable, Closeable {

  private int currentByte;
  private int bitsLeft;
  private int bufferPos;
  private int bufferLeft;
  private InputStream in;
  private byte[] buffer;

  public BitInputStream(InputStream in) {
    this.in = in;
    buffer = new byte[0x4000];
  }

  /**
   * End of stream throws EOFException instead of returning -1.
   */
  private int readBufferedByte() throws IOException {
    if (bufferLeft == 0) {
      if ((bufferLeft = in.read(buffer)) == -1) {
        bufferLeft = 0;
        throw new EOFException();
      }
      bufferPos = 0;
    }

    --bufferLeft;
    return buffer[bufferPos++] & 0xFF;
  }

  public int readBit() throws IOException {
    return readBufferedBits(1);
  }

  public void close() throws IOException {
    in.close();
    in = null;
    buffer = null;
  }

  public void flush() {
    bufferLeft = 0;
    bufferPos = 0;
    bitsLeft = 0;
    return;
  }

  public int readBits(int count) throws IOException {
    int result = bitsLeft;

    if (count <= result) {
      return readBufferedBits(count);
    }

    // bits still needed after the ones left in the current byte
    int remaining = count - result;
    // Example: bitsLeft 3, count 12 takes the 3 leftover bits, then 9 >> 3 = 1 whole byte, then 9
    // & 7 = 1 bit of a new byte.
    int bits = readBufferedBits(bitsLeft);
    count = remaining >> 3;
    result = bits;

    while (count-- != 0) {
      result = (result << 8) | readBufferedByte();
    }

    count = remaining & 7;
    result <<= count;
    bits = readBufferedBits(count);
    result |= bits;

    return result;
  }

  /**
   * Needs count <= bitsLeft, or bitsLeft 0 and count <= 8. Example: byte 0b10110010, count 3 gives
   * 0b10110010 >>> 5 = 0b101 = 5.
   */
  private int readBufferedBits(int count) throws IOException {
    if (count == 0)
      return 0;

    int c;
    if (bitsLeft == 0) {
      c = currentByte = readBufferedByte();
      bitsLeft = 8;
    } else
      c = currentByte;

    bitsLeft -= count;
    c >>>= bitsLeft;
    return (1 << count) - 1 & c;
  }
}
