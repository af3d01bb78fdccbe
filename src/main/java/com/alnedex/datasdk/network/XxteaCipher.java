/*
 * Encrypts a byte array with the XXTEA block cipher: bytes are packed into little-endian ints with
 * the original length appended, the int array is mixed in place over several rounds with a 128-bit
 * key, and the result is unpacked back to bytes.
 */
package com.alnedex.datasdk.network;

public final class XxteaCipher {
	// XXTEA mixing function
	private static final int mix(int sum, int y, int z, int p, int e, int[] key) {
		return (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (key[p & 3 ^ e] ^ z);
	}

	public static final byte[] encrypt(byte[] dataBuffer, byte[] keyBuffer) {
		// Empty input comes back unchanged. Otherwise the output length is a multiple of four and
		// includes the length word: 5 bytes become 2 data ints plus 1 length int, so 12 bytes.
		return dataBuffer.length == 0 ? dataBuffer
				: toByteArray(bteaEncode(toIntArray(dataBuffer, true), toIntArray(keyBuffer, false)), false);
	}

	private static final int[] bteaEncode(int[] data, int[] key) {
		int n = data.length - 1;
		if (n < 1) {
			return data;
		} else {
			int[] fullKey;
			// pad the key to 128 bits
			if (key.length < 4) {
				fullKey = new int[4];
				System.arraycopy(key, 0, fullKey, 0, key.length);
			} else {
				fullKey = key;
			}

			int z = data[n];
			int y = data[0];
			// Fewer words get more rounds: 3 ints (n = 2) give 52 / 3 + 6 = 23 rounds.
			int rounds = 52 / (n + 1) + 6;

			int sum = 0;
			while (rounds-- > 0) {
				// add the XXTEA delta (0x9E3779B9)
				sum += -1640531527;
				int e = sum >>> 2 & 3;
				int p;
				for (p = 0; p < n; ++p) {
					y = data[p + 1];
					z = data[p] + mix(sum, y, z, p, e, fullKey);
					data[p] = z;
				}

				y = data[0];
				z = data[n] + mix(sum, y, z, p, e, fullKey);
				data[n] = z;
			}

			return data;
		}
	}

	// packs bytes little-endian into ints; optionally appends the original length
	private static final int[] toIntArray(byte[] bytes, boolean includeLength) {
		int count;
		if ((bytes.length & 3) == 0) {
			count = bytes.length >>> 2;
		} else {
			count = (bytes.length >>> 2) + 1;
		}

		int[] result;
		if (includeLength) {
			result = new int[count + 1];
			result[count] = bytes.length;
		} else {
			result = new int[count];
		}

		int length = bytes.length;

		for (int i = 0; i < length; ++i) {
			result[i >>> 2] |= (255 & bytes[i]) << ((i & 3) << 3);
		}

		return result;
	}

	// unpacks ints little-endian into bytes; optionally uses the stored length from the last int
	private static final byte[] toByteArray(int[] ints, boolean includeLength) {
		int maxLength = ints.length << 2;
		int length;
		if (includeLength) {
			length = ints[ints.length - 1];
			if (length > maxLength) {
				return null;
			}
		} else {
			length = maxLength;
		}

		byte[] result = new byte[length];

		for (int i = 0; i < length; ++i) {
			result[i] = (byte) (255 & ints[i >>> 2] >>> ((i & 3) << 3));
		}

		return result;
	}
}
