/*
 * Packs bit fields, most significant bit first, into a pending byte and moves each full byte into
 * a 16 KiB buffer, which is written to the OutputStream when it fills. bitsLeft counts the free
 * bits of the pending byte. flush pads that byte with zeros before writing. close leaves
 * bufferLeft at 0, so any later byte reaches the closed-stream IOException.
 */
package app.io.bitstream;

import app.text.Messages;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.OutputStream;

public class BitOutputStream implements Flushable, Closeable {

  private int pending;

  private int bufferPos;

  private byte[] tempBytes = new byte[128];

  private OutputStream out;

  private byte[] buffer;

  private int bufferLeft;

  private int bitsLeft;

  public BitOutputStream(OutputStream out) {
    this.out = out;

    buffer = new byte[0x4000];
    bufferLeft = 0x4000;
    bitsLeft = 8;
  }

  // pads the current byte with zero bits; returns the number of padding bits
  private int flushPartialByte() throws IOException {
    int c = bitsLeft;
    if (c != 8)
      accumulateBits(0, c);
    else
      c = 0;

    return c;
  }

  private void writeByte(int b) throws IOException {
    if (bufferLeft-- == 0) {
      if (out == null) {
        bufferLeft = 0;
        throw new IOException(Messages.BitOutputStream_Error_ArrayFull.text);
      }

      if (buffer == null) {
        out.write(b);
        bufferLeft = 0;
        return;
      }

      out.write(buffer);
      bufferLeft = buffer.length - 1;
      bufferPos = 0;
    }

    buffer[bufferPos++] = (byte) b;
  }

  public void close() throws IOException {
    flush();

    out.close();
    out = null;
    bufferLeft = 0;
    buffer = null;
    tempBytes = null;
  }

  public void flush() throws IOException {
    flushPartialByte();

    out.write(buffer, 0, bufferPos);
    bufferPos = 0;
    bufferLeft = buffer.length;
    out.flush();
  }

  public int writeBit(int data) throws IOException {
    return accumulateBits(data, 1);
  }

  public int writeBits(int data, int count) throws IOException {
    int bytes;
    int bitsLeft = this.bitsLeft;

    if (count <= bitsLeft)
      return accumulateBits(data, count);

    // Example: bitsLeft 5, count 12, data 0xABC gives rest 7 and bytes 0. The low 7 bits go to
    // tempBytes[0], then 0xABC >> 7 = 0b10101 fills the pending byte, then the 7 bits 0111100
    // follow.
    int rest = (count - bitsLeft) & 7;
    bytes = ((count - bitsLeft) >> 3);

    if (rest != 0) {
      tempBytes[bytes] = (byte) data;
      data >>= rest;
    }

    for (int i = bytes; i-- != 0;) {
      tempBytes[i] = (byte) data;
      data >>>= 8;
    }

    accumulateBits(data, this.bitsLeft);

    // The pending byte was just completed, so whole bytes go straight out. The cast in writeByte
    // and the mask in accumulateBits make the sign of tempBytes harmless.
    for (int i = 0; i < bytes; ++i)
      writeByte(tempBytes[i]);

    if (rest != 0)
      accumulateBits(tempBytes[bytes], rest);

    return count;
  }

  private int accumulateBits(int value, int count) throws IOException {
    int a = pending;

    bitsLeft -= count;
    a = a | ((1 << count) - 1 & value) << bitsLeft;
    pending = a;

    if (bitsLeft == 0) {
      writeByte(a);
      bitsLeft = 8;
      pending = 0;
    }

    return count;
  }
}
