/*
 * Wraps an InputStream as a DataInput that counts each consumed byte in position, and for the two
 * seekable file streams of this package it can also jump elsewhere. The one- and two-byte readers
 * call in.read directly and add to position themselves. readInt, readLong, readFully, readUTF and
 * the skip methods go through this class's read and skip overrides, which do the counting.
 * Marking, resetting and readLine are unsupported.
 */
package app.io.bitstream;

import app.text.Messages;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PositionDataInputStream extends FilterInputStream implements DataInput {

  private final byte[] scratch = new byte[32];

  private long position = 0;

  public PositionDataInputStream(InputStream in) {
    super(in);
  }

  public long getPosition() {
    return position;
  }

  public boolean markSupported() {
    return false;
  }

  /**
   * Loops because skip may move fewer bytes than asked. It stops when skip returns 0 or less and
   * returns the count actually skipped.
   */
  public final long skipFully(long amount) throws IOException {
    long total = 0;

    while (total < amount) {
      long bytesSkipped = skip(amount - total);

      if (bytesSkipped <= 0)
        break;
      else
        total += bytesSkipped;
    }

    return total;
  }

  @Override
  public void mark(int readLimit) {
    throw new UnsupportedOperationException(Messages.PositionInputStream_mark.text);
  }

  @Override
  public int read() throws IOException {
    int b = super.read();
    if (b != -1)
      position++;
    return b;
  }

  @Override
  public boolean readBoolean() throws IOException {
    // Reads from in, not through read(), so position is advanced only here.
    int ch = in.read();
    if (ch < 0)
      throw new EOFException();
    else
      position++;
    return (ch != 0);
  }

  @Override
  public byte readByte() throws IOException {
    int ch = in.read();
    if (ch < 0)
      throw new EOFException();
    else
      position++;
    return (byte) ch;
  }

  @Override
  public char readChar() throws IOException {
    int ch1 = in.read();
    int ch2 = in.read();
    // Either read returning -1 makes the OR negative. The bytes combine big-endian, e.g. 0x12 and
    // 0x34 give 0x1234.
    if ((ch1 | ch2) < 0)
      throw new EOFException();
    else
      position += 2;
    return (char) ((ch1 << 8) + (ch2 << 0));
  }

  @Override
  public double readDouble() throws IOException {
    return Double.longBitsToDouble(readLong());
  }

  @Override
  public float readFloat() throws IOException {
    return Float.intBitsToFloat(readInt());
  }

  @Override
  public final void readFully(byte[] buffer) throws IOException {
    readFully(buffer, 0, buffer.length);
  }

  @Override
  public final int readInt() throws IOException {
    // readFully goes through read(byte[], int, int), which has already added the 4 bytes to
    // position.
    readFully(scratch, 0, 4);
    return bytesToInt(scratch, 0);
  }

  @Override
  public String readLine() throws IOException {
    throw new UnsupportedOperationException();
  }

  @Override
  public final long readLong() throws IOException {
    readFully(scratch, 0, 8);
    return bytesToLong(scratch, 0);
  }

  @Override
  public short readShort() throws IOException {
    int ch1 = in.read();
    int ch2 = in.read();
    if ((ch1 | ch2) < 0)
      throw new EOFException();
    else
      position += 2;
    return (short) ((ch1 << 8) + (ch2 << 0));
  }

  @Override
  public String readUTF() throws IOException {
    // Passing this routes the length and body reads through the counting methods, so position
    // covers the whole encoded string.
    return DataInputStream.readUTF(this);
  }

  @Override
  public final int readUnsignedByte() throws IOException {
    int ch = in.read();
    if (ch < 0)
      throw new EOFException();
    else
      position += 1;
    return ch;
  }

  @Override
  public int readUnsignedShort() throws IOException {
    int ch1 = in.read();
    int ch2 = in.read();
    if ((ch1 | ch2) < 0)
      throw new EOFException();
    else
      position += 2;
    return (ch1 << 8) + (ch2 << 0);
  }

  @Override
  public void reset() {
    throw new UnsupportedOperationException(Messages.PositionInputStream_reset.text);
  }

  @Override
  public long skip(long n) throws IOException {
    // position grows by what the wrapped stream reports skipped, not by n.
    long skipped = super.skip(n);
    position += skipped;
    return skipped;
  }

  @Override
  public final int skipBytes(int n) throws IOException {
    int total = 0;
    while (total < n) {
      int skipped = (int) skip(n - total);

      if (skipped <= 0)
        break;
      else
        total += skipped;
    }

    return total;
  }

  /**
   * Big-endian. Only the top byte is unmasked, since its sign extension is shifted out past bit
   * 63.
   */
  private static final long bytesToLong(byte[] b, int offset) {
    return ((long) b[offset + 0] << 56) + ((long) (b[offset + 1] & 255) << 48)
        + ((long) (b[offset + 2] & 255) << 40) + ((long) (b[offset + 3] & 255) << 32)
        + ((long) (b[offset + 4] & 255) << 24) + ((b[offset + 5] & 255) << 16) + ((b[offset + 6] & 255) << 8)
        + ((b[offset + 7] & 255) << 0);
  }

  // only the seekable file streams of this package support repositioning
  public void seek(long pos) throws IOException {
    // position takes pos directly, so after a seek it reports the offset in the underlying file.
    if (in instanceof CachedFileInputStream) {
      position = pos;
      ((CachedFileInputStream) in).seek(pos);
    } else if (in instanceof BufferedFileInputStream) {
      position = pos;
      ((BufferedFileInputStream) in).seek(pos);
    } else {
      throw new UnsupportedOperationException(Messages.PositionInputStream_seek.text);
    }
  }

  /**
   * Loops over read until len bytes arrive. End of stream before that throws EOFException, with
   * the bytes already read still counted in position.
   */
  public final void readFully(byte[] ba, int off, int len) throws IOException {
    int k = 0;

    while (k < len) {
      int b = read(ba, off + k, len - k);
      if (b < 0)
        throw new EOFException();

      k += b;
    }
  }

  /**
   * All bulk reads, including those of readFully, pass here; -1 leaves position unchanged.
   */
  public int read(byte[] buf, int off, int len) throws IOException {
    int bytesRead = super.read(buf, off, len);
    if (bytesRead != -1)
      position += bytesRead;
    return bytesRead;
  }

  private static final int bytesToInt(byte[] b, int offset) throws IOException {
    int ch1 = b[offset + 0] & 255;
    int ch2 = b[offset + 1] & 255;
    int ch3 = b[offset + 2] & 255;
    int ch4 = b[offset + 3] & 255;
    if ((ch1 | ch2 | ch3 | ch4) < 0)
      throw new EOFException();
    return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
  }
}
