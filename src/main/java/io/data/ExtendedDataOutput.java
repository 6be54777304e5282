/*
 * Writes the length-prefixed arrays that ExtendedDataInput reads back. writeByteArray uses an int
 * length, while writeIntArray and writeShortByteArray use a short count.
 */
package io.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ExtendedDataOutput extends DataOutputStream
{
    public ExtendedDataOutput(OutputStream outputStream)
    {
        super(outputStream);
    }

    public final void writeByteArray(byte[] array) throws IOException
    {
        writeInt(array.length);
        write(array);
    }

    public final void writeIntArray(int[] array) throws IOException
    {
        writeShort(array.length);

        for (int i = 0;i < array.length;i++)
            writeInt(array[i]);
    }

    public final void writeShortByteArray(byte[] array) throws IOException
    {
        // Capping at 32767 keeps the length a positive short, and longer arrays throw before
        // anything is written.
        if (array.length > 32767)
            throw new IOException();

        writeShort(array.length);
        write(array);
    }
}
