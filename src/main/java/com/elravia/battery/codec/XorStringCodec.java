/*
 * Frames strings for data streams. writeString encodes a string with writeUTF into a buffer,
 * writes the buffer's byte count as an int, then writes each buffer byte XORed with a key byte.
 * readString reverses this: it reads the count, passes each byte through encodeByte and parses the
 * result with readUTF. The write side cycles through xorKey and the read side through
 * defaultXorKey, each with its own position kept on the instance, so each call continues the key
 * sequence where the previous one stopped. Every IOException leaves unchecked through rethrow.
 */
package com.elravia.battery.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public final class XorStringCodec {
	
	// placeholder key bytes
	private static final byte xorKey[] = {
		0
	};
	
	// placeholder key bytes
	public static final byte[] defaultXorKey = { 0 };
	
	/**
	 * Position in xorKey for the next byte written; it persists across writeString calls and wraps
	 * to 0 at the key's end.
	 */
	private int writeKeyPos = 0;
	/**
	 * Position in defaultXorKey for the next byte read, advanced only by encodeByte, so reads and
	 * writes on one instance keep separate positions.
	 */
	private int readKeyPos = 0;
	
	public final void writeString(DataOutputStream dataoutputstream, String s)
    {
        try
        {
            OutputStreamWriter outputstreamwriter = new OutputStreamWriter(System.out);
            try
            {
                outputstreamwriter.close();
            }
            catch(IOException ex) { }
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream1 = new DataOutputStream(bytearrayoutputstream);
            // A null string is written as the empty string, so readString gives "" for it rather
            // than null.
            if(s == null)
                s = "";
            // Cutting at 16384 chars keeps writeUTF under its 65535-byte limit, since each char
            // takes at most 3 bytes (16384 × 3 = 49152); the buffer also holds writeUTF's 2-byte
            // length, so "ab" becomes 4 bytes.
            dataoutputstream1.writeUTF(s.length() <= 16384 ? s : s.substring(0, 16384));
            byte abyte0[] = bytearrayoutputstream.toByteArray();
            dataoutputstream.writeInt(abyte0.length);
            for(int i = 0; i < abyte0.length; i++)
            {
            	byte temp = abyte0[i];
                // Wrapping before indexing repeats the key: with a 3-byte key, bytes use positions
                // 0,1,2,0,1,...
                if(writeKeyPos >= xorKey.length)
                	writeKeyPos = 0;
                dataoutputstream.writeByte((byte)(temp ^ xorKey[writeKeyPos++]));
            }
        }
        catch(IOException ioexception)
        {
            throw rethrow(ioexception);
        }

    }

    /**
     * XORs one byte with defaultXorKey at readKeyPos and advances the position; readString calls
     * it once per payload byte, in stream order.
     */
    public final byte encodeByte(byte encodedByte)
    {
        byte decodedByte;
        if(readKeyPos >= defaultXorKey.length)
        	readKeyPos = 0;
        decodedByte = (byte)(encodedByte ^ defaultXorKey[readKeyPos++]);
        return decodedByte;
    }

    public final String readString(DataInputStream datainputstream)
    {
        try
        {
            OutputStreamWriter outputstreamwriter = new OutputStreamWriter(System.out);
            try
            {
                outputstreamwriter.close();
            }
            catch(IOException ex) { }
            // The size comes straight from the stream; a negative count throws
            // NegativeArraySizeException, and a stream that ends early throws EOFException, which
            // is rethrown unchecked.
            byte abyte0[] = new byte[datainputstream.readInt()];
            for(int i = 0; i < abyte0.length; i++)
            	abyte0[i] = encodeByte(datainputstream.readByte());

            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
            DataInputStream datainputstream1 = new DataInputStream(bytearrayinputstream);
            return datainputstream1.readUTF();
        }
        catch(IOException ioexception)
        {
            throw rethrow(ioexception);
        }
    }

    public static int readInt(DataInputStream datainputstream)
    {
        try
        {
            return datainputstream.readInt();
        }
        catch(IOException ioexception)
        {
            throw rethrow(ioexception);
        }
    }

    public static void writeInt(DataOutputStream dataoutputstream, int i)
    {
        try
        {
            dataoutputstream.writeInt(i);
        }
        catch(IOException ioexception)
        {
            throw rethrow(ioexception);
        }
    }

    // Lets a checked exception propagate without a throws clause
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // Generic casts are erased, so the original exception is thrown unchanged; callers write
        // "throw rethrow(...)" so the compiler sees the branch end.
        throw (T) thrown;
    }
	
}
