package util.base64;

/**
 * <p>
 * Provides Base64 encoding.
 * this class does not provide decoding
 * <p>
 */

public class Base642 {

	private static byte[] decodeTable = new byte[255];
	private static byte[] encodeTable = new byte[64];

	final static byte[] lineSeparator = "\r\n".getBytes();
	final static int wrapWidth = 76;

	static {
		// setting up the decodeTable
		int i;
		int j;
		// Fill with -1 by default
		for (i = 0; i < 255; i++) {
			decodeTable[i] = (byte) -1;
		}
		for (i = 90; i >= 65; i--) {
			decodeTable[i] = (byte) (i - 65);
		}
		for (i = 122; i >= 97; i--) {
			decodeTable[i] = (byte) (i - 97 + 26);
		}
		for (i = 57; i >= 48; i--) {
			decodeTable[i] = (byte) (i - 48 + 52);
		}
		decodeTable['+'] = 62;
		decodeTable['/'] = 63;
		// The encode table is the standard Base64 alphabet: 0-25 'A'-'Z', 26-51 'a'-'z', 52-61
		// '0'-'9', 62 '+', 63 '/'.
		for (i = 0; i <= 25; i++) {
			encodeTable[i] = (byte) ('A' + i);
		}
		for (i = 26, j = 0; i <= 51; i++, j++) {
			encodeTable[i] = (byte) ('a' + j);
		}
		for (i = 52, j = 0; i <= 61; i++, j++) {
			encodeTable[i] = (byte) ('0' + j);
		}
		encodeTable[62] = '+';
		encodeTable[63] = '/';
	}

	/**
	 * Encodes a byte array into Base64 format. No blanks or line breaks are inserted.
	 *
	 * @param binaryData an array containing binary data
	 * @return the Base64 encoded data
	 */
	public byte[] encode(byte[] binaryData) {
		// Delegates with no line breaks.
		return encode(binaryData, false);
	}

	/**
	 * Encodes a byte array into Base64 format. If requested, a line separator is
	 * inserted after every 76 encoded characters and at the end.
	 *
	 * @param binaryData an array containing binary data
	 * @param insertLineBreaks whether line separators are inserted
	 * @return the Base64 encoded data
	 */
	public static byte[] encode(byte[] binaryData, boolean insertLineBreaks) {
		// Input must stay below 2^28 bytes, or this bit count overflows int.
		int lengthDataBits = binaryData.length * 8;
		// The remainder is 0, 8 or 16 bits, meaning 0, 1 or 2 trailing bytes. For example, 5 bytes
		// give 40 bits: one triplet and 16 bits left over, so 8 output characters.
		int fewerThan24bits = lengthDataBits % 24;
		int numberTriplets = lengthDataBits / 24;
		final int encodedDataLength;
		byte encodedData[];
		if (fewerThan24bits != 0) {
			//data not divisible by 24 bit
			encodedDataLength = (numberTriplets + 1) * 4;
		} else {
			// data divisible by 24 bit
			encodedDataLength = numberTriplets * 4;
		}
		final int nbrLines;
		if (insertLineBreaks) {
			//count data between line breaks per line
			if (lineSeparator.length == 0) {
				nbrLines = 0;
			} else {
				// Example: 100 bytes encode to 136 characters, ceil(136/76) = 2 lines, so the
				// array is 136 + 2*2 = 140 bytes.
				nbrLines = (int) Math.ceil(encodedDataLength / ((float) wrapWidth));
			}
			//add lineSeparator to each line
			encodedData = new byte[encodedDataLength + nbrLines * lineSeparator.length];
		} else {
			nbrLines = 0;
			encodedData = new byte[encodedDataLength];
		}

		byte k, l, b1, b2, b3;
		//nbr of chars between line breaks
		int encodedIndex = 0,  lineCount=0,  nextLineBreak = wrapWidth;
		int dataIndex = 0;

		for (int i = 0; i < numberTriplets; i++) {
			b1 = binaryData[dataIndex++];
			b2 = binaryData[dataIndex++];
			b3 = binaryData[dataIndex++];

			l = (byte) (b2 & 0x0f);
			// The low bits of b1 and b2 are saved here, before the shifts below overwrite them.
			k = (byte) (b1 & 0x03);
			//making the high-order bit to zero result is the same on
			//all JVMs no matter if signed integer representation is used or not
			if ((b1 & 0x80) != 0) {
				// Java's >> copies the sign bit, and the XOR clears those copied bits so the index
				// stays within 0-63. For example, (byte)0xFF >> 2 is 0xFF, and 0xFF ^ 0xC0 gives
				// 0x3F, which is 63.
				b1 = (byte) ((b1 >> 2) ^ 0xc0);
			} else {
				b1 = (byte) (b1 >> 2);
			}

			if ((b2 & 0x80) != 0) {
				b2 = (byte) ((b2 >> 4) ^ 0xf0);
			} else {
				b2 = (byte) (b2 >> 4);
			}

			if ((b3 & 0x80) != 0) {
				b3 = (byte) ((b3 >> 6) ^ 0xfc);
			} else {
				b3 = (byte) (b3 >> 6);
			}

			encodedData[encodedIndex++] = encodeTable[b1];
			encodedData[encodedIndex++] = encodeTable[b2 | (k << 4)];
			encodedData[encodedIndex++] = encodeTable[(l << 2) | b3];
			// The original third byte is reread here because b3 already holds its shifted value.
			encodedData[encodedIndex++] = encodeTable[binaryData[dataIndex - 1] & 0x3f];

			if (insertLineBreaks && encodedIndex == nextLineBreak) {
				System.arraycopy(lineSeparator, 0, encodedData, encodedIndex, lineSeparator.length);
				lineCount++;
				// encodedIndex also counts the separators already written. With "\r\n" the breaks
				// therefore fall at 76, then 76*2+2 = 154.
				nextLineBreak = wrapWidth * (lineCount + 1) + lineSeparator.length * lineCount;
				encodedIndex += lineSeparator.length;
			}
		}


		switch (fewerThan24bits) {
		case 8: {// 1 octet left
			b1 = binaryData[dataIndex];
			k = (byte) (b1 & 0x03);
			if ((b1 & 0x80) != 0) {
				b1 = (byte) ((b1 >> 2) ^ 0xc0);
			} else {
				b1 = (byte) (b1 >> 2);
			}
			encodedData[encodedIndex++] = encodeTable[b1];
			// k << 4 moves b1's low two bits to the top of the second 6-bit group; the two '='
			// signs pad the block to four characters.
			encodedData[encodedIndex++] = encodeTable[k << 4];
			// SUPPRESS CHECKSTYLE MagicNumber
			encodedData[encodedIndex++] = (byte) '=';
			// SUPPRESS CHECKSTYLE MagicNumber
			encodedData[encodedIndex++] = (byte) '=';
			break;
		}

		case 16: {
			// 2 octets left
			b1 = binaryData[dataIndex++];
			b2 = binaryData[dataIndex];
			l = (byte) (b2 & 0x0f);
			k = (byte) (b1 & 0x03);

			if ((b1 & 0x80) != 0) {
				// SUPPRESS CHECKSTYLE MagicNumber
				b1 = (byte) ((b1 >> 2) ^ 0xc0);
			} else {
				b1 = (byte) (b1 >> 2);
			}
			// SUPPRESS CHECKSTYLE MagicNumber
			if ((b2 & 0x80) != 0) {
				// SUPPRESS CHECKSTYLE MagicNumber
				b2 = (byte) ((b2 >> 4) ^ 0xf0);
			} else {
				b2 = (byte) (b2 >> 4);
			}

			encodedData[encodedIndex++] = encodeTable[b1];
			encodedData[encodedIndex++] = encodeTable[b2 | (k << 4)];
			encodedData[encodedIndex++] = encodeTable[l << 2];
			encodedData[encodedIndex++] = (byte) '=';
			break;
		}
		}

		//append line separator to the last encoded row 
		if (insertLineBreaks && lineCount < nbrLines) {
			// The final separator goes at the very end of the array. It is skipped when the last
			// line was already full: for example, 57 bytes give exactly 76 characters, so
			// lineCount equals nbrLines at 1.
			System.arraycopy(lineSeparator, 0, encodedData, encodedData.length - lineSeparator.length, lineSeparator.length);
		}

		return encodedData;
	}
}
