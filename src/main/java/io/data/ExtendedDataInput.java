/*
 * Reads the length-prefixed formats that ExtendedDataOutput writes. Byte arrays and images carry
 * an int length, short-prefixed byte arrays carry an unsigned 16-bit length, and short, int and
 * nested arrays carry a signed short count. Every read goes through readFully or the
 * DataInputStream primitives, so a stream that ends early raises EOFException.
 */
package io.data;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.graphics.Image;

/**
 * Extended utility classes to data input stream
 */
public class ExtendedDataInput extends DataInputStream
{
    public ExtendedDataInput(InputStream inputStream)
    {
        super(inputStream);
    }

    public final Image readImage() throws IOException
    {
        // read data length
        int length = this.readInt();

        // read data bytes
        byte[] data = new byte[length];

        this.readFully(data, 0, data.length);

        // convert byte array to image
        return Image.fromBytes(data, 0, data.length);
    }

    public final byte[] readByteArray() throws IOException
    {
        // get array size
        byte[] array = new byte[this.readInt()];
        this.readFully(array, 0, array.length);

        // now we can return the array
        return array;
    }

    /**
     * Masking the short makes the count 0..65535, so 0xFFFF on the wire means 65535 rather than
     * -1.
     */
    public final byte[] readShortByteArray() throws IOException
    {
        // get array size
        byte[] array = new byte[this.readShort() & 0xFFFF];
        this.readFully(array, 0, array.length);

        // now we can return the array
        return array;
    }

    public final byte[][] readByteArrays() throws IOException
    {
        // This count stays signed, so a value above 32767 reads as negative and the allocation
        // throws NegativeArraySizeException. The same holds in readShortArray, readShortArrays and
        // readIntArray.
        byte[][] array = new byte[this.readShort()][];

        for (int i = 0;i < array.length;i++)
            array[i] = this.readShortByteArray();

        return array;
    }

    public final short[] readShortArray() throws IOException
    {
        short[] array = new short[this.readShort()];

        for (int i = 0;i < array.length;i++)
            array[i] = this.readShort();

        return array;
    }

    public final short[][] readShortArrays() throws IOException
    {
        short[][] array = new short[this.readShort()][];

        for (int i = 0;i < array.length;i++)
            array[i] = this.readShortArray();

        return array;
    }

    public final int[] readIntArray() throws IOException
    {
        int[] array = new int[this.readShort()];

        for (int i = 0;i < array.length;i++)
            array[i] = this.readInt();

        return array;
    }
}
