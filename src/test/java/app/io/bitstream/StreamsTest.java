/*
 * Tests the bit streams and the file-backed input streams of this package against known bytes.
 * Bits written by BitOutputStream are read back by BitInputStream. BufferedFileInputStream,
 * CachedFileInputStream and PositionDataInputStream read temporary files in which each byte equals
 * its own offset, so every expected value can be read straight off the offsets. The last test
 * covers edge cases: a start offset the cached stream ignores, reads past the end, seeks 4 GiB
 * apart, skips beyond the int range, and a write after close.
 */
package app.io.bitstream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class StreamsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // a file holding the bytes 0, 1, 2, ... n-1
    private RandomAccessFile file(int n) throws IOException {
        // For n up to 128 each byte equals its offset, and every call here uses 100 or less, so
        // the int at offset 4 reads as 0x04050607.
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) i;
        }
        File f = tmp.newFile();
        Files.write(f.toPath(), b);
        return new RandomAccessFile(f, "r");
    }

    @Test
    public void bitsRoundTrip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BitOutputStream out = new BitOutputStream(bytes);
        out.writeBit(1);
        out.writeBits(5, 3);
        out.writeBits(0x1ABC, 13);
        // -2 fills all 32 bits, so getting -2 back shows that readBits(32) returns the whole int,
        // sign bit included. The 1 + 3 + 13 + 32 bits written here give the 49 bits checked below.
        out.writeBits(-2, 32);
        out.close();
        assertEquals(7, bytes.size()); // 49 bits, padded to 7 bytes
        BitInputStream in = new BitInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(1, in.readBit());
        assertEquals(5, in.readBits(3));
        assertEquals(0x1ABC, in.readBits(13));
        assertEquals(-2, in.readBits(32));
        in.close();
    }

    @Test
    public void bufferedFileStreamSeeksAndReads() throws IOException {
        RandomAccessFile raf = file(100);
        raf.seek(3);
        BufferedFileInputStream in = new BufferedFileInputStream(raf, 16);
        assertEquals(3, in.read()); // starts at the file's pointer
        // Reading byte 3 left the stream at offset 4, so the int is built from bytes 4 to 7, most
        // significant first.
        assertEquals(0x04050607, in.readInt());
        in.seek(1);
        byte[] b = new byte[40];
        // After seek(1) the 40 bytes are offsets 1 to 40, more than the 16-byte buffer holds, so
        // b[39] is 40.
        assertEquals(40, in.read(b, 0, 40));
        assertEquals(40, b[39]);
        long[] l = new long[2];
        in.seek(80);
        assertEquals(2, in.readLongs(l));
        // Offsets 80 to 95 hold 0x50 to 0x5f, taken eight bytes per long, high byte first.
        assertEquals(0x5051525354555657L, l[0]);
        assertEquals(0x58595a5b5c5d5e5fL, l[1]);
        in.seek(99);
        assertEquals(99, in.read());
        assertEquals(-1, in.read());
        in.close();
    }

    @Test
    public void cachedFileStreamReadsAcrossPages() throws IOException {
        CachedFileInputStream in = new CachedFileInputStream(file(100), 16);
        in.seek(50);
        assertEquals(50, in.read());
        byte[] b = new byte[40];
        // With 16-byte pages, offsets 51 to 90 lie in the pages that start at 48, 64 and 80.
        assertEquals(40, in.read(b, 0, 40));
        assertEquals(51, b[0]);
        assertEquals(90, b[39]);
        in.seek(10);
        assertEquals(10, in.read());
        in.seek(95);
        // Only offsets 95 to 99 remain, so the read returns 5 rather than 40.
        assertEquals(5, in.read(b, 0, 40));
        assertEquals(99, b[4]);
        assertEquals(-1, in.read());
        in.close();
    }

    @Test
    public void positionStreamCountsDataReads() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(-7);
        out.writeLong(1L << 40);
        out.writeShort(-2);
        out.writeUTF("héllo");
        out.writeDouble(1.5);
        out.write(new byte[10]);
        out.writeBoolean(true);
        PositionDataInputStream in = new PositionDataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(-7, in.readInt());
        assertEquals(1L << 40, in.readLong());
        assertEquals(-2, in.readShort());
        assertEquals("héllo", in.readUTF());
        assertEquals(1.5, in.readDouble(), 0);
        // The count is 4 for the int, 8 for the long, 2 for the short, 8 for the UTF string (a
        // 2-byte length, then 6 bytes, since the accented letter takes two) and 8 for the double,
        // giving 30. The skip of 10 and the one-byte boolean bring it to 41.
        assertEquals(30, in.getPosition());
        assertEquals(10, in.skipFully(10));
        assertTrue(in.readBoolean());
        assertEquals(41, in.getPosition());
        try {
            // Over a plain byte-array stream the seek is refused. Over BufferedFileInputStream
            // below, the seek works.
            in.seek(0);
            fail();
        } catch (UnsupportedOperationException expected) {
        }

        PositionDataInputStream f = new PositionDataInputStream(new BufferedFileInputStream(file(100)));
        f.seek(60);
        // Offsets 60 and 61 hold 0x3c and 0x3d. The position counts on from the seek target, so it
        // ends at 62.
        assertEquals(0x3c3d, f.readUnsignedShort());
        assertEquals(62, f.getPosition());
        f.close();
    }

    // the slips mended in CachedFileInputStream, BufferedFileInputStream, PositionDataInputStream
    // and BitOutputStream
    @Test
    public void mendedSlips() throws IOException {
        RandomAccessFile raf = file(10);
        raf.seek(5); // the cached stream still reads from offset 0
        CachedFileInputStream cached = new CachedFileInputStream(raf, 4);
        for (int i = 0; i < 10; i++) {
            // With 4-byte pages, these ten reads cross page edges at offsets 4 and 8.
            assertEquals(i, cached.read());
        }
        cached.seek(13); // past the end: end of stream, not a zero or an exception
        assertEquals(-1, cached.read());
        assertEquals(-1, cached.read(new byte[4], 0, 4));

        // a seek 4 GiB away must not be taken for one inside the buffer
        File big = tmp.newFile();
        RandomAccessFile sparse = new RandomAccessFile(big, "rw");
        sparse.setLength((1L << 32) + 8192);
        sparse.seek(100);
        sparse.write(0x11);
        sparse.seek((1L << 32) + 100);
        sparse.write(0x22);
        sparse.seek(1L << 32);
        // The buffer is filled at offset 1<<32, where the byte is 0. Offsets 100 and (1<<32)+100
        // agree in their low 32 bits, so reading 0x11 rather than 0x22 shows the seek used the
        // full long offset.
        BufferedFileInputStream buffered = new BufferedFileInputStream(sparse);
        assertEquals(0, buffered.read());
        buffered.seek(100);
        assertEquals(0x11, buffered.read());
        buffered.close();

        PositionDataInputStream endless = new PositionDataInputStream(new InputStream() {
            public int read() {
                return 0;
            }

            public long skip(long n) {
                return n;
            }
        });
        // This stream's skip returns whatever it is asked for, so 3000000000, which is above
        // Integer.MAX_VALUE, has to come back whole and be added to a long position.
        assertEquals(3000000000L, endless.skipFully(3000000000L));
        assertEquals(3000000000L, endless.getPosition());

        BitOutputStream out = new BitOutputStream(new ByteArrayOutputStream());
        out.close();
        try {
            out.writeBits(0xFF, 8);
            fail();
        } catch (IOException expected) {
        }
    }
}
