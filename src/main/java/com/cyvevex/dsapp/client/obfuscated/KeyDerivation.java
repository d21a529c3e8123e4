package com.cyvevex.dsapp.client.obfuscated;

import bc.org.bouncycastle.crypto.digests.SHA256Digest;
import bc.org.bouncycastle.crypto.macs.HMac;
import bc.org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import bc.org.bouncycastle.crypto.params.KeyParameter;
import bc.org.bouncycastle.math.ec.ECPoint;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;

/**
 * Contains the method to create a derived key from an activation password
 * with an HMAC-SHA256 based derivation in the manner of PKCS#5 v2.0, as well
 * as encoding helpers for EC points and private keys.
 */
public class KeyDerivation {

	/**
	 * Computes a 16 bytes derived key from a password with 1024 HMAC-SHA256
	 * iterations per block.
	 * 
	 * @param password
	 *            The password from which the key is derived
	 * @param salt
	 *            The salt used to derived the key.
	 * @param iterationCount
	 *            Not used, 1024 iterations are always performed
	 * @param dLen
	 *            Not used, a 16 bytes key is always returned
	 * 
	 * @return the derived key
	 */
	public static byte[] pbkdf2(byte[] password, byte[] salt, int iterationCount, int dLen) {
		SHA256Digest hash = new SHA256Digest();
		int hLen = hash.getDigestSize();
		int l = Math.max(16, hLen); // number of blocks
		int r = 16 - (l - 1) * hLen;

		byte[] derivedKey = new byte[l * hLen];
		int offset = 0;

		// Conversion to octet string:
		// number are written as integers,
		// and integers are written as octet string, as specified by PKCS#1 v.2.0 needed by Hmac

		// First temporary block
		byte[] T;
		// Temporary block use for intermediate calculations
		byte[] W;

		for (int i = 1; i <= l; i++) {
			T = new byte[hLen];

			/* U_1 = HMAC keyed with (Salt || INT(i)) over Password. */
			byte[] U_18 = new byte[salt.length + 4];
			System.arraycopy(salt, 0, U_18, 0, salt.length);
			U_18[salt.length] = (byte) (i / (256 * 256 * 256));
			U_18[salt.length + 1] = (byte) (i / (256 * 256));
			U_18[salt.length + 2] = (byte) (i / 256);
			U_18[salt.length + 3] = (byte) (i);

			/*
			 * U_2 = HMAC keyed with U_1 over Password, ..., U_c = HMAC keyed
			 * with U_c-1 over Password
			 */
			for (int j = 0; j < 1024; j++) {
				byte[] U_19 = new byte[hLen];

				// Init Hmac
				hash = new SHA256Digest();
				W = new byte[hash.getDigestSize()];
				HMac mac = new HMac(hash);
				mac.init(new KeyParameter(U_18));
				mac.update(password, 0, password.length);
				mac.doFinal(W, 0);
				System.arraycopy(W, 0, U_19, 0, W.length);

				/* T_i = U_1 \xor U_2 \xor ... \xor U_c */
				xorInto(T, U_19);

				U_18 = U_19;
			}

			System.arraycopy(T, 0, derivedKey, offset, hLen);
			offset += hLen;
		}

		// Keep only the first 16 bytes
		if (r < hLen) {
			byte[] dk = new byte[16];
			System.arraycopy(derivedKey, 0, dk, 0, 16);
			return dk;
		}
		else {
			return derivedKey;
		}
	}

	/**
	 * Encodes the provided point into its byte representation (reversed X
	 * followed by reversed Y).
	 * 
	 * @param point
	 *            the point to encode
	 * 
	 * @return the byte representation of the provided point
	 */
	public static byte[] encodePoint(ECPoint.Fp point) {

		// Get the point X coordinate Hex String representation
		String xHexString = point.getX().toBigInteger().toString(16);

		// Left-pad the hex String to 64 characters
		while (xHexString.length() != 64) {
			xHexString = new StringBuffer("0").append(xHexString).toString();
		}

		// Get the x byte array then reverse it
		byte[] bigEndianX = reverseBytes(UtilitiesSDK.hexaToBytes(xHexString));

		// Get the point Y coordinate Hex String representation
		String yHexString = point.getY().toBigInteger().toString(16);

		// Left-pad the hex String to 64 characters
		while (yHexString.length() != 64) {
			yHexString = new StringBuffer("0").append(yHexString).toString();
		}

		// Get the y byte array then reverse it
		byte[] bigEndianY = reverseBytes(UtilitiesSDK.hexaToBytes(yHexString));

		// Return the encoded point (x y)
		return UtilitiesSDK.hexaToBytes(UtilitiesSDK.bytesToHexa(bigEndianX)
				+ UtilitiesSDK.bytesToHexa(bigEndianY));
	}

	/**
	 * XOR a source in a destination.
	 * 
	 * @param dest
	 *            The output
	 * @param src
	 *            The input to be xored
	 */
	private static void xorInto(byte[] dest, byte[] src) {
		for (int i = 0; i < dest.length; i++) {
			dest[i] ^= src[i];
		}
	}

	/**
	 * Reverses the given array.
	 * 
	 * @param input
	 *            the array to reverse
	 * 
	 * @return the reversed array
	 */
	private static byte[] reverseBytes(byte[] input) {

		// Initialize the reversed input
		byte[] reversedInput = new byte[input.length];

		// For each element
		for (int i = 0; i < reversedInput.length; i++) {
			// Reverse the element
			reversedInput[i] = input[reversedInput.length - i - 1];
		}

		return reversedInput;
	}

	/**
	 * Gets the client private key as an uppercase hexadecimal string.
	 *
	 * @param key EC private key as an ECPrivateKeyParameters object
	 * @return EC private key as an uppercase hexadecimal string
	 */
	public static String privateKeyToHex(ECPrivateKeyParameters key) {
		String privateKeyString = key.getD().toString(16).toUpperCase();
		
		// Left-pad the hex String to 64 characters
		while (privateKeyString.length() != 64) {
			privateKeyString = new StringBuffer("0").append(privateKeyString).toString();
		}
		
		return privateKeyString;
	}
}
