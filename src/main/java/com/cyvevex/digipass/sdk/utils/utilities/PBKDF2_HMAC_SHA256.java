package com.cyvevex.digipass.sdk.utils.utilities;

import bc.org.bouncycastle.crypto.Mac;
import bc.org.bouncycastle.crypto.digests.SHA256Digest;
import bc.org.bouncycastle.crypto.macs.HMac;
import bc.org.bouncycastle.crypto.params.KeyParameter;

/**
 * RFC2898 Password-Based Cryptography standard
 */
public class PBKDF2_HMAC_SHA256 {

	private static final int macSize = new HMac( new SHA256Digest() ).getMacSize();

	/**
	 * @param password
	 *            password to derive
	 * @param salt
	 *            salt to use in the derivation
	 * @param iterationCount
	 *            number of iteration to use
	 * @param dkLength
	 *            expected number of bytes to return
	 * @return a <code>byte[]</code> with the derived key
	 * @throws IllegalArgumentException if the password is null or the iteration count is not higher than 0
	 */
	public static byte[] generateDerivedKey( byte[] password, byte[] salt, int iterationCount, int dkLength ) {

		if( password == null ) {
			throw new IllegalArgumentException( "The password to derive must not be null" );
		}
		if( iterationCount <= 0 ) {
			throw new IllegalArgumentException( "The iteration counter must be higher than 0" );
		}

		// number of blocks to produce for the dkLength desired bytes
		final int blocksCount = (dkLength + macSize - 1) / macSize;
		final byte[] index = new byte[4];
		final byte[] dkBytes = new byte[blocksCount * macSize];

		for( int i = 1; i <= blocksCount; i++ ) {
			index[0] = (byte) (i >> 24);
			index[1] = (byte) (i >>> 16);
			index[2] = (byte) (i >>> 8);
			index[3] = (byte) i;

			computeBlock( password, salt, iterationCount, index, dkBytes, (i - 1) * macSize );
		}

		final byte[] buffer = new byte[dkLength];
		System.arraycopy( dkBytes, 0, buffer, 0, dkLength );
		return buffer;

	}

	private static void computeBlock( byte[] password, byte[] salt, int iterationCount, byte[] index, byte[] dkBytes, int dkOffset ) {

		// prf( P, S|| INT(i) ) is equivalent to taking as pseudorandom
		// function the HMAC with SHA-256 of the password and the data
		// (salt || index)
		final Mac mac = new HMac( new SHA256Digest() );
		final byte[] block = new byte[macSize];
		final KeyParameter kp = new KeyParameter( password );
		mac.init( kp );
		if( salt != null ) {
			mac.update( salt, 0, salt.length );
		}
		mac.update( index, 0, index.length );
		mac.doFinal( block, 0 );

		System.arraycopy( block, 0, dkBytes, dkOffset, block.length );

		// pseudo-random function is iterated iterationCount times yielding
		// the i-th block of the derived key
		for( int i = 1; i < iterationCount; i++ ) {
			mac.init( kp );
			mac.update( block, 0, block.length );
			mac.doFinal( block, 0 );

			for( int j = 0; j != block.length; j++ ) {
				dkBytes[dkOffset + j] ^= block[j];
			}
		}
	}

}
