package dalvoro.client.comm;

public class Conversions {

	/** read a 16-bit unsigned integer (0-65535) from a byte buffer
	 * beyond that the value will be interpreted as a signed int
	 * int range is -32768..32767
	 * Caution: this will return a short type, might be negative
	 * @param buffer		the buffer must have a length of at least offset+2
	 * @param offset		the position where the 2 bytes to convert start
	 * @return short containing the result
	 */
	public static short readInt16FromByteArray(byte[] buffer, int offset) {
		// The two bytes are read big-endian; 0x01 0x02 gives 258, while 0xFF 0xFE gives 65534,
		// which the short cast turns into -2.
		short s = 0;

		// the following code converts a signed byte with value "-1" to an "unsigned byte" of "255"
		if (buffer[offset] < 0)
			s = (short) ((256) + buffer[offset]);
		else
			s = buffer[offset];

		// shift s 8 bits and add the second byte
		if (buffer[offset + 1] < 0)
			s = (short) ((s << 8) | (256 + buffer[offset + 1]));
		else
			s = (short) ((s << 8) | buffer[offset + 1]);

		return s;
	}

	/** converts 16-bit unsigned integer (0-65535) to a byte buffer
	 * @param value the value to be written in the buffer
	 * @return a byte buffer of length 2 containing the value
	 */
	public static byte[] convertInt16ToByteArray(short value) {
		// Shifting keeps the two's complement bits, so -1 gives 0xFF 0xFF and 40000 (as a short)
		// reads back as 40000 unsigned.
		byte buffer[] = new byte[2];
		// extract first byte		
		buffer[0] = (byte) (value >> 8);
		// extract second byte			
		buffer[1] = (byte) value;

		return buffer;
	}

	/** 
	 * read 32-bit integer from byte buffer					
	 */
	public static int readInt32FromByteArray(byte[] buffer, int offset) {
		// Reads four bytes big-endian; 00 00 01 00 gives 256, and a first byte of 0x80 or more
		// gives a negative int.
		int i = 0;
		// extract into int by shifting bytes

		// the following code converts a signed byte with value "-1" to an "unsigned byte" of "255"
		if (buffer[offset] < 0)
			i = 256 + buffer[offset];
		else
			i = buffer[offset];

		if (buffer[offset + 1] < 0)
			i = (i << 8) | (256 + buffer[offset + 1]);
		else
			i = (i << 8) | buffer[offset + 1];

		if (buffer[offset + 2] < 0)
			i = (i << 8) | (256 + buffer[offset + 2]);
		else
			i = (i << 8) | buffer[offset + 2];

		if (buffer[offset + 3] < 0)
			i = (i << 8) | (256 + buffer[offset + 3]);
		else
			i = (i << 8) | buffer[offset + 3];

		return i;
	}

	/** 
	 * read 64-bit integer from byte buffer					
	 */
	public static long readInt64FromByteArray(byte[] buffer, int offset) {
		// Reads eight bytes big-endian into a long; each byte is turned unsigned before it is
		// shifted in.
		long l = 0;
		// extract into long by shifting bytes

		// the following code converts a signed byte with value "-1" to an "unsigned byte" of "255"
		if (buffer[offset] < 0)
			l = 256 + buffer[offset];
		else
			l = buffer[offset];

		if (buffer[offset + 1] < 0)
			l = (l << 8) | (256 + buffer[offset + 1]);
		else
			l = (l << 8) | buffer[offset + 1];

		if (buffer[offset + 2] < 0)
			l = (l << 8) | (256 + buffer[offset + 2]);
		else
			l = (l << 8) | buffer[offset + 2];

		if (buffer[offset + 3] < 0)
			l = (l << 8) | (256 + buffer[offset + 3]);
		else
			l = (l << 8) | buffer[offset + 3];

		if (buffer[offset + 4] < 0)
			l = (l << 8) | (256 + buffer[offset + 4]);
		else
			l = (l << 8) | buffer[offset + 4];

		if (buffer[offset + 5] < 0)
			l = (l << 8) | (256 + buffer[offset + 5]);
		else
			l = (l << 8) | buffer[offset + 5];

		if (buffer[offset + 6] < 0)
			l = (l << 8) | (256 + buffer[offset + 6]);
		else
			l = (l << 8) | buffer[offset + 6];

		if (buffer[offset + 7] < 0)
			l = (l << 8) | (256 + buffer[offset + 7]);
		else
			l = (l << 8) | buffer[offset + 7];

		return l;
	}

	/** converts a 64-bit integer to a byte buffer
	 * @param value the value to be written in the buffer
	 * @return a byte buffer of length 8 containing the value
	 */
	public static byte[] convertInt64ToByteArray(long value) {
		byte data[] = new byte[8];

		// The mask byte is -1, which widens to all one bits, so each shifted mask clears only the
		// low bits below that byte.
		byte mask = (byte) 0xFF;
		// extract 8 bytes and store them into the array
		data[7] = (byte) (mask & value);
		data[6] = (byte) (((mask << 8) & value) >> 8);
		data[5] = (byte) (((mask << 16) & value) >> 16);
		data[4] = (byte) (((mask << 24) & value) >> 24);
		data[3] = (byte) (((mask << 32) & value) >> 32);
		data[2] = (byte) (((mask << 40) & value) >> 40);
		data[1] = (byte) (((mask << 48) & value) >> 48);
		data[0] = (byte) (((mask << 56) & value) >> 56);

		return data;
	}

	/** converts a 32-bit integer to a byte buffer
	 * @param value the value to be written in the buffer
	 * @return a byte buffer of length 4 containing the value
	 */
	public static byte[] convertInt32ToByteArray(int value) {
		// Writes big-endian; 258 gives 0, 0, 1, 2.
		byte data[] = new byte[4];

		byte mask = (byte) 0xFF;
		// extract 4 bytes and store them into the array
		data[3] = (byte) (mask & value);
		data[2] = (byte) (((mask << 8) & value) >> 8);
		data[1] = (byte) (((mask << 16) & value) >> 16);
		data[0] = (byte) (((mask << 24) & value) >> 24);

		return data;
	}

	/**	converts a string to a NULL-terminated byte buffer
	 * @param str the string to be written in the buffer
	 * @return a byte buffer containing the value, or null if str is null
	 */
	public static byte[] convertStringToByteArray(String str) {
		if (str == null) {
			return null;
		} else {
			// Uses the platform default encoding; the appended zero byte ends the string for
			// readStringFromByteArray.
			byte[] srcByte = str.getBytes();
			int srcLength = srcByte.length;
			byte[] result = new byte[srcLength + 1];
			System.arraycopy(srcByte, 0, result, 0, srcLength);
			result[srcLength] = (byte)0;
			return result;
		}
	}

	/** 
	 * reads a NULL-terminated string from a byte buffer
	 * @param	buffer	buffer containing the string
	 * @param	offset	offset of string start
	 * @return the string without the terminating NULL, or null if buffer is null
	 */
	public static String readStringFromByteArray(byte[] buffer, int offset) {
		if (buffer != null) {
			int i = offset;
			// Scans until a zero byte and throws if none occurs before the end of the buffer.
			while (buffer[i] != 0)
				i++;

			return new String(buffer, offset, i - offset);
		}
		return null;
	}

	/**
	 * writes an unsigned 16-bit integer (0-65535) to a buffer, low byte first
	 * @param num value to write
	 * @param buffer
	 * @param offset
	 */
	public static void WriteUInt16ToByteArray(
			short num, byte[] buffer, int offset) {
		// Writes low byte first, unlike the reader above; 258 gives 2, 1.
		for (int i=0; i < 2; i++) {
			buffer[offset + i] = (byte)((num >> (i * 8)) & 0xFF);
		}
	}

	/** 
	 * writes an signed 16-bit integer (-32768..32767) to a buffer
	 * negative values are stored with the topmost bit set
	 * @param num value to write
	 * @param buffer the buffer must have a length of at least startPos+2
	 * @param startPos
	 */
	public static void WriteInt16ToByteArray(
			short num, byte[] buffer, int startPos) {

		// A negative value is stored as sign bit plus magnitude, so -5 becomes 0x8005 rather than
		// the two's complement 0xFFFB.
		if (num < 0) {
			num = (short)(0x8000 | (-num & 0x7FFF));
		} else {
			num = (short)(0x0000 | (num & 0x7FFF));
		}
		WriteUInt16ToByteArray(num, buffer, startPos);
	}
}
