/*
 * Serves reads from a RandomAccessFile through page-sized blocks, cached under soft references
 * keyed by page index, so the garbage collector may drop pages and getPage rereads them on demand.
 * position is the logical read offset, filePosition mirrors the file pointer to avoid redundant
 * seeks, and length is fixed at construction. seek only resets position and currentPage, deferring
 * all I/O to the next read.
 */
package app.io.bitstream;

import app.codec.bits.LongMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;

public class CachedFileInputStream extends InputStream {

  LongMap<SoftReference<Page>> pageCache = new LongMap<SoftReference<Page>>();

  long position;
  long length;

  int pageSize;
  RandomAccessFile file;
  Page currentPage;
  long filePosition;

  private Page getPage(long filePosition) throws IOException {
    Page page;
    // Example: pageSize 4096 and filePosition 10000 give page index 2, starting at 8192.
    long i = filePosition / pageSize;

    SoftReference<Page> pageRef = pageCache.get(i);
    if (pageRef == null) {
      page = null;
    } else {
      page = pageRef.get();
    }
    if (page == null) {
      filePosition = i * pageSize;

      // Pages read one after another need no seek, since the previous read left the file pointer
      // at the next page start.
      if (filePosition != this.filePosition) {
        file.seek(filePosition);
        this.filePosition = filePosition;
      }

      page = new Page();
      int l = file.read(page.data);
      if (l >= 0) {
        page.start = this.filePosition;
        page.length = l;
        this.filePosition += l;
      }

      pageCache.put(i, new SoftReference<Page>(page));
    }

    return page;
  }

  public void seek(long position) throws IOException {
    this.position = position;
    currentPage = null;
  }

  // a page-aligned block of the file, held softly in the cache
  private class Page {

    long start;
    int length;
    byte[] data;

    Page() {
      data = new byte[pageSize];
    }
  }

  public CachedFileInputStream(RandomAccessFile file, int approximatePageSize)
      throws IOException {
    pageSize = approximatePageSize;
    this.file = file;
    filePosition = file.getFilePointer();
    length = file.length();
  }

  public void close() throws IOException {
    file.close();
  }

  public boolean markSupported() {
    return false;
  }

  public final int read() throws IOException {
    if (position >= length) {
      return -1;
    }

    // currentPage is reused while position stays inside it; otherwise the page covering position
    // is looked up or loaded.
    if (currentPage == null || position - currentPage.start >= currentPage.length) {
      currentPage = getPage(position);
    }

    int b = currentPage.data[(int) (position++ - currentPage.start)] & 0xFF;
    return b;
  }

  public int read(byte[] buffer, int bufferPos, int dataLen)
      throws IOException {
    // throw null raises NullPointerException. The checks after it also catch overflow of bufferPos
    // + dataLen.
    if (buffer == null)
      throw null;

    if (bufferPos < 0 || bufferPos > buffer.length || dataLen < 0
        || bufferPos + dataLen > buffer.length || bufferPos + dataLen < 0)
      throw new IndexOutOfBoundsException();

    if (dataLen == 0)
      return 0;

    if (position >= length)
      return -1;

    int totalCopied = 0;
    int pagePos;
    // Copies page by page and stops early only at length.
    while (totalCopied < dataLen) {
      if (position == length)
        return totalCopied;

      if (currentPage == null
          || position - currentPage.start >= currentPage.length) {
        currentPage = getPage(position);
      }

      pagePos = (int) (position - currentPage.start);

      int toCopy = Math.min(dataLen - totalCopied, currentPage.length
          - pagePos);

      System.arraycopy(currentPage.data, pagePos, buffer, bufferPos
          + totalCopied, toCopy);

      position += toCopy;
      totalCopied += toCopy;
    }

    return totalCopied;
  }

}
