package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.selrira.midapp.ast.sdk.sdkapi.ContextInitializer;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * This class provides anything related to cyrpto operations
 * 
 */
public class CryptoUtils {

	public static final byte[] PUBLIC_KEY = { (byte) 0x30, (byte) 0x82,
			(byte) 0x01, (byte) 0x22, (byte) 0x30, (byte) 0x0d, (byte) 0x06,
			(byte) 0x09, (byte) 0x2a, (byte) 0x86, (byte) 0x48, (byte) 0x86,
			(byte) 0xf7, (byte) 0x0d, (byte) 0x01, (byte) 0x01, (byte) 0x01,
			(byte) 0x05, (byte) 0x00, (byte) 0x03, (byte) 0x82, (byte) 0x01,
			(byte) 0x0f, (byte) 0x00, (byte) 0x30, (byte) 0x82, (byte) 0x01,
			(byte) 0x0a, (byte) 0x02, (byte) 0x82, (byte) 0x01, (byte) 0x01,
			(byte) 0x00, (byte) 0xd8, (byte) 0xfd, (byte) 0xbc, (byte) 0xc3,
			(byte) 0xe3, (byte) 0x5d, (byte) 0x8c, (byte) 0x96, (byte) 0xf2,
			(byte) 0xc4, (byte) 0x36, (byte) 0x9a, (byte) 0xf2, (byte) 0xc5,
			(byte) 0xf9, (byte) 0xeb, (byte) 0x1c, (byte) 0x21, (byte) 0xb6,
			(byte) 0x54, (byte) 0x88, (byte) 0x8d, (byte) 0x44, (byte) 0x22,
			(byte) 0x4a, (byte) 0xae, (byte) 0xaa, (byte) 0x10, (byte) 0x37,
			(byte) 0xe5, (byte) 0xf3, (byte) 0xcf, (byte) 0x7f, (byte) 0xae,
			(byte) 0xa6, (byte) 0x45, (byte) 0x53, (byte) 0xad, (byte) 0x18,
			(byte) 0x4b, (byte) 0x5f, (byte) 0x0d, (byte) 0x31, (byte) 0xa7,
			(byte) 0x3b, (byte) 0x3d, (byte) 0x56, (byte) 0x01, (byte) 0x8b,
			(byte) 0xf0, (byte) 0x9c, (byte) 0x5c, (byte) 0x3e, (byte) 0xa8,
			(byte) 0x65, (byte) 0xc5, (byte) 0xd6, (byte) 0x16, (byte) 0x24,
			(byte) 0x42, (byte) 0x8b, (byte) 0x6c, (byte) 0xa0, (byte) 0x67,
			(byte) 0x2a, (byte) 0x1c, (byte) 0x25, (byte) 0x6e, (byte) 0x67,
			(byte) 0x0b, (byte) 0x93, (byte) 0xa4, (byte) 0x1d, (byte) 0xef,
			(byte) 0x8c, (byte) 0xd0, (byte) 0x11, (byte) 0xe7, (byte) 0x76,
			(byte) 0x62, (byte) 0xe3, (byte) 0xf3, (byte) 0xee, (byte) 0x23,
			(byte) 0x17, (byte) 0x8a, (byte) 0xa6, (byte) 0xae, (byte) 0x27,
			(byte) 0x9c, (byte) 0xc3, (byte) 0x8c, (byte) 0x58, (byte) 0x79,
			(byte) 0xc5, (byte) 0x9a, (byte) 0x6a, (byte) 0x12, (byte) 0x2e,
			(byte) 0x83, (byte) 0x17, (byte) 0xc8, (byte) 0xc7, (byte) 0x12,
			(byte) 0x35, (byte) 0x68, (byte) 0x26, (byte) 0xbb, (byte) 0xa1,
			(byte) 0xfd, (byte) 0x44, (byte) 0xe1, (byte) 0xa8, (byte) 0xcc,
			(byte) 0x08, (byte) 0x78, (byte) 0x20, (byte) 0x2a, (byte) 0x5e,
			(byte) 0x44, (byte) 0xeb, (byte) 0x60, (byte) 0xab, (byte) 0xed,
			(byte) 0x69, (byte) 0x88, (byte) 0x5b, (byte) 0x76, (byte) 0x1d,
			(byte) 0x96, (byte) 0x24, (byte) 0x05, (byte) 0x17, (byte) 0xc7,
			(byte) 0xd2, (byte) 0xb4, (byte) 0xf8, (byte) 0xec, (byte) 0xa5,
			(byte) 0xa3, (byte) 0xa8, (byte) 0x50, (byte) 0xbc, (byte) 0x0e,
			(byte) 0x79, (byte) 0x56, (byte) 0xb2, (byte) 0x4a, (byte) 0x88,
			(byte) 0xa9, (byte) 0xf8, (byte) 0xcb, (byte) 0xe3, (byte) 0x30,
			(byte) 0x17, (byte) 0xf2, (byte) 0x17, (byte) 0xe0, (byte) 0x2c,
			(byte) 0x93, (byte) 0x1c, (byte) 0x3d, (byte) 0x54, (byte) 0x54,
			(byte) 0x21, (byte) 0x18, (byte) 0xe3, (byte) 0xe1, (byte) 0xd5,
			(byte) 0xc8, (byte) 0x67, (byte) 0x23, (byte) 0x64, (byte) 0x7a,
			(byte) 0x43, (byte) 0xc0, (byte) 0xc9, (byte) 0x51, (byte) 0xd1,
			(byte) 0x67, (byte) 0x03, (byte) 0xf4, (byte) 0x8b, (byte) 0x8e,
			(byte) 0xb5, (byte) 0xbc, (byte) 0xfe, (byte) 0x05, (byte) 0xfa,
			(byte) 0xc2, (byte) 0x41, (byte) 0x21, (byte) 0x94, (byte) 0xf2,
			(byte) 0x00, (byte) 0xfc, (byte) 0x61, (byte) 0x6d, (byte) 0x78,
			(byte) 0xad, (byte) 0xe5, (byte) 0xdb, (byte) 0x69, (byte) 0x5c,
			(byte) 0xce, (byte) 0xe9, (byte) 0x96, (byte) 0xc2, (byte) 0x1d,
			(byte) 0x9e, (byte) 0x92, (byte) 0xf5, (byte) 0x35, (byte) 0x7a,
			(byte) 0xd6, (byte) 0x9e, (byte) 0x47, (byte) 0x2b, (byte) 0x63,
			(byte) 0xc7, (byte) 0xe1, (byte) 0xaa, (byte) 0x32, (byte) 0xf0,
			(byte) 0xf4, (byte) 0xe8, (byte) 0xdb, (byte) 0xd8, (byte) 0x58,
			(byte) 0x9f, (byte) 0xe9, (byte) 0xb1, (byte) 0x5b, (byte) 0x11,
			(byte) 0x97, (byte) 0x0a, (byte) 0xb0, (byte) 0xb0, (byte) 0xd4,
			(byte) 0xd9, (byte) 0x05, (byte) 0xd7, (byte) 0xd8, (byte) 0x9d,
			(byte) 0xa3, (byte) 0x81, (byte) 0xca, (byte) 0x51, (byte) 0x7a,
			(byte) 0xe9, (byte) 0x4a, (byte) 0xfe, (byte) 0xf1, (byte) 0xe3,
			(byte) 0xae, (byte) 0xf9, (byte) 0x02, (byte) 0x03, (byte) 0x01,
			(byte) 0x00, (byte) 0x01 };

	/**
	 * Shared by the AES methods and created once in the static block.
	 */
	private static Provider cryptoProvider;

	static {
		LogHelper.tagOf(CryptoUtils.class);
		SdkBootstrap.initialize();

		// Passed explicitly to Cipher.getInstance for AES/CTR, so that cipher does not depend on
		// the platform's provider order.
		cryptoProvider = new BouncyCastleProvider();
		byte[] fixedKeyStub = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	}

	/**
	 * This method re-reads the given entry of the current application's package
	 * and verifies the signature which is appended to the end of that entry.
	 * The signature is a sha256 hash encrypted with an RSA private key.
	 * 
	 * @param entryName
	 *            the entry inside the application zip which should be verified
	 * @param key
	 *            The key to use to verify the signature
	 * @return true if verification succeeded
	 * @throws IOException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws NoSuchPaddingException
	 */
	public static boolean verifySignature(String entryName,
			PublicKey key) throws IOException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// The entry is its content followed by a 256-byte signature trailer. For a 10,000-byte
		// entry, the first 9,744 bytes are hashed in chunks of 8,192 and 1,552, and the last 256
		// are the signature.
		ZipFile packageFile = new ZipFile(ContextInitializer.INSTANCE.getContext()
				.getPackageCodePath());
		byte[] calculatedHash;
		byte[] signatureBuffer;
		try {
		ZipEntry entryToCheck = packageFile.getEntry(entryName);
		// The zip is closed before throwing so the file handle is released.
		if (entryToCheck == null) {
			packageFile.close();	
			throw new IOException("Could not find zipFile");
		}
		InputStream packageFileStream = packageFile
				.getInputStream(entryToCheck);
		MessageDigest sha256 = MessageDigest.getInstance("SHA256");
		// 256 is the trailer length, the size of one 2048-bit RSA block. If the entry is 256 bytes
		// or smaller, or its size is unknown (-1), nothing is hashed and the digest is that of
		// empty input.
		long bytesTillSignature = entryToCheck.getSize() - (256);
		while (bytesTillSignature > 0) {
			// Reading in 8 KiB chunks keeps memory bounded whatever the entry size.
			long toRead = Math.min(bytesTillSignature, 8 * 1024);
			byte[] readBuffer = readFully(packageFileStream, (int) toRead);
			sha256.update(readBuffer);
			bytesTillSignature -= toRead;
		}
		calculatedHash = sha256.digest();
		signatureBuffer = readFully(packageFileStream, 256);
		packageFileStream.close();
		} finally {
		packageFile.close();
		}
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] signedHash = cipher.doFinal(signatureBuffer);
		// A SHA-256 digest is 32 bytes. Only the last 32 bytes of the decrypted block are
		// compared, so whatever precedes the hash in that block is ignored.
		byte[] signatureHashOnly = new byte[32];
		System.arraycopy(signedHash, signedHash.length
				- signatureHashOnly.length, signatureHashOnly, 0,
				signatureHashOnly.length);
		// Arrays.equals also requires equal length, which the fixed 32-byte copy guarantees.
		return Arrays.equals(calculatedHash, signatureHashOnly);
	}

	/**
	 * Loops because InputStream.read may return fewer bytes than asked. Throws IOException if the
	 * stream ends first, so callers never get a short array. A length of 0 returns an empty array.
	 */
	private static byte[] readFully(InputStream input, int length)
			throws IOException {
		byte[] buffer = new byte[length];
		int offsetInBuffer = 0;
		do {
			int read = input.read(buffer, offsetInBuffer, buffer.length
					- offsetInBuffer);
			if (read < 0) {
				//Abandon the do-while-loop: 
				break;
			}
			offsetInBuffer += read;
		} while (offsetInBuffer < buffer.length);
		if (offsetInBuffer < buffer.length) {
			throw new IOException("read failed");
		}
		return buffer;
	}

	/**
	 * This method ciphers input data using the AES algorithm in CTR mode with
	 * the provided key and initialization vector.
	 * 
	 * @param key
	 *            The key to use for ciphering
	 * @param data
	 *            the data to be ciphered
	 * @return a byte array with the encrypted data
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public static byte[] encryptAesCtr(byte[] key, byte []initvector,byte[] data)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// AES accepts 16, 24 or 32-byte keys, and CTR needs a 16-byte IV. With NoPadding the
		// output length equals the input length, e.g. 37 bytes in gives 37 bytes out.
		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		IvParameterSpec ivSpec = new IvParameterSpec(initvector);
		Cipher aesCipher = Cipher.getInstance("AES/CTR/NoPadding",
				cryptoProvider);
		// In CTR mode a key and IV pair must not be reused for a second message, since both would
		// share one keystream; each call needs its own IV for a given key.
		aesCipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		return aesCipher.doFinal(data);
	}

	/**
	 * This method deciphers input data using the AES algorithm in CTR mode with
	 * the provided key and initialization vector.
	 * 
	 * @param key
	 *            the key to use for deciphering
	 * @param data
	 *            the data to be deciphered
	 * @return the plaintext of the input data as byte array
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public static byte[] decryptAesCtr(byte[] key,byte []initvector, byte[] data)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// Decryption regenerates the same keystream as encryptAesCtr, so it needs the exact key
		// and IV used there. A wrong key yields garbage rather than an exception, as CTR has no
		// padding to check.
		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		IvParameterSpec ivSpec = new IvParameterSpec(initvector);
		Cipher aesCipher = Cipher.getInstance("AES/CTR/NoPadding",
				cryptoProvider);
		aesCipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		return aesCipher.doFinal(data);
	}
}
