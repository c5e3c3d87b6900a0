/*
 * Buffers reads from a RandomAccessFile and keeps filePointer at the file offset just past the
 * buffered bytes, so seek can move within the loaded block without touching the file. read,
 * readInt and readLongs all consume from the same buffer, refilling through fill. The multibyte
 * readers decode big-endian values and copy into a separate array when a value straddles the end
 * of the buffer.
 */
package app.io.bitstream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class BufferedFileInputStream extends InputStream {

  private RandomAccessFile file;

  private long filePointer;

  private byte[] scratch = new byte[32];

  private byte[] buffer;

  private int bufferPos;

  private int bufferLimit;

  public BufferedFileInputStream(RandomAccessFile file) throws IOException {
    this(file, 8192);
  }

  /**
   * At end of file fill leaves the buffer state unchanged and returns -1.
   */
  private int fill() throws IOException {
    int l = file.read(buffer);
    if (l >= 0) {
      filePointer += l;
      bufferLimit = l;
      bufferPos = 0;
    }

    return l;
  }

  private void syncPosition() throws IOException {
    bufferLimit = 0;
    bufferPos = 0;
    filePointer = file.getFilePointer();
  }

  // stays inside the buffer when the target is already loaded
  public void seek(long pos) throws IOException {
    // The loaded bytes cover file offsets filePointer - bufferLimit to filePointer. Example: 8192
    // bytes ending at 16384 and seek(10000) give offset 6384, so bufferPos is 8192 - 6384 = 1808.
    long offset = filePointer - pos;

    if (offset >= 0 && offset <= bufferLimit) {
      bufferPos = bufferLimit - (int) offset;
    } else {
      file.seek(pos);
      syncPosition();
    }
  }

  public boolean markSupported() {
    return false;
  }

  public BufferedFileInputStream(RandomAccessFile file, int bufferSize) throws IOException {
    this.file = file;
    syncPosition();
    buffer = new byte[bufferSize];
  }

  public void close() throws IOException {
    file.close();
    buffer = null;
  }

  public final int read() throws IOException {
    if ((bufferPos >= bufferLimit && fill() < 0))
      return -1;
    if (bufferLimit == 0)
      return -1;
    return buffer[bufferPos++] & 0xFF;
  }

  public int read(byte[] data, int dataPos, int dataLen) throws IOException {
    if (dataLen == 0)
      return 0;
    if (bufferPos >= bufferLimit && fill() < 0)
      return -1;
    if (bufferLimit == 0)
      return -1;

    int totalCopied = 0;
    // Keeps refilling until dataLen bytes are copied; a short count is returned only when end of
    // file comes after at least one byte.
    for (; totalCopied < dataLen;) {

      if (bufferPos >= bufferLimit && fill() < 0)
        return totalCopied;

      int toCopy = Math.min(dataLen - totalCopied, bufferLimit - bufferPos);
      System.arraycopy(buffer, bufferPos, data, dataPos + totalCopied, toCopy);
      bufferPos += toCopy;
      totalCopied += toCopy;
    }

    return totalCopied;
  }

  private static final long bytesToLong(byte[] b, int offset) {
    return ((long) b[offset + 0] << 56) + ((long) (b[offset + 1] & 255) << 48)
        + ((long) (b[offset + 2] & 255) << 40) + ((long) (b[offset + 3] & 255) << 32)
        + ((long) (b[offset + 4] & 255) << 24) + ((b[offset + 5] & 255) << 16) + ((b[offset + 6] & 255) << 8)
        + ((b[offset + 7] & 255) << 0);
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

  public final int readInt() throws IOException {
    final int newbufPosition = bufferPos + 4;
    // The fast path decodes in place. Otherwise read gathers the four bytes across a refill, and a
    // short read at end of file becomes an IOException.
    if (newbufPosition < bufferLimit) {
      int ret = bytesToInt(buffer, bufferPos);
      bufferPos = newbufPosition;
      return ret;
    } else {
      if (read(scratch, 0, 4) != 4)
        throw new IOException();
      return bytesToInt(scratch, 0);
    }
  }

  public int readLongs(long[] keys) throws IOException {
    final int len = keys.length * 8;
    int offset = 0;
    byte[] b = buffer;
    // In the fast path, offset points at the first consumed byte in buffer. Otherwise the bytes
    // land at offset 0 of scratch, or of a new array when more than 32 are needed.
    if (bufferPos + len < bufferLimit) {
      bufferPos += len;
      offset = bufferPos - len;
    } else {
      b = len > scratch.length ? new byte[len] : scratch;
      if (read(b, 0, len) != len)
        throw new IOException();
    }

    for (int i = 0; i < keys.length; ++i)
      keys[i] = bytesToLong(b, i * 8 + offset);

    return keys.length;
  }
}
