// The codec library in short: pack numbers into the fewest bits and read them back,
// then write single bits and bit fields and read them back.
import app.codec.bits.BitPacker;
import app.io.bitstream.*;
import java.io.*;

int[] numbers = {40, 8, 1000, 96};
byte[] packed = new BitPacker(numbers, 0, numbers.length).getData();
BitPacker packer = new BitPacker(packed);
System.out.println("4 ints packed into " + packed.length + " bytes, read back: "
        + packer.read(0) + " " + packer.read(1) + " " + packer.read(2) + " " + packer.read(3));

ByteArrayOutputStream bytes = new ByteArrayOutputStream();
BitOutputStream out = new BitOutputStream(bytes);
out.writeBit(1);
out.writeBits(5, 3);
out.writeBits(300, 9);
out.close();
BitInputStream in = new BitInputStream(new ByteArrayInputStream(bytes.toByteArray()));
System.out.println("13 bits written into " + bytes.size() + " bytes, read back: "
        + in.readBit() + " " + in.readBits(3) + " " + in.readBits(9));
/exit
