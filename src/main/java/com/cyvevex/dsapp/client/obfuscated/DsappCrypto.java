package com.cyvevex.dsapp.client.obfuscated;

import java.math.BigInteger;
import java.security.SecureRandom;
import bc.org.bouncycastle.asn1.x9.X962NamedCurves;
import bc.org.bouncycastle.asn1.x9.X9ECParameters;
import bc.org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import bc.org.bouncycastle.crypto.BufferedBlockCipher;
import bc.org.bouncycastle.crypto.CipherParameters;
import bc.org.bouncycastle.crypto.engines.AESEngine;
import bc.org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import bc.org.bouncycastle.crypto.modes.CBCBlockCipher;
import bc.org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import bc.org.bouncycastle.crypto.params.ECDomainParameters;
import bc.org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import bc.org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import bc.org.bouncycastle.crypto.params.ECPublicKeyParameters;
import bc.org.bouncycastle.crypto.params.KeyParameter;
import bc.org.bouncycastle.crypto.params.ParametersWithIV;
import bc.org.bouncycastle.math.ec.ECCurve;
import bc.org.bouncycastle.math.ec.ECFieldElement;
import bc.org.bouncycastle.math.ec.ECPoint;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKCryptoResponse;
import com.cyvevex.dsapp.client.constants.DSAPPErrorCodes;
import com.cyvevex.dsapp.client.exceptions.DSAPPException;

/**
 * Cryptographic algorithms.
 */
public final class DsappCrypto {

	/** The random number generator. */
	private static SecureRandom random = new SecureRandom();

	/**
	 * Generates an array of random bytes of the given length.
	 * 
	 * @param length
	 *            the length of the random bytes array
	 * 
	 * @return the random bytes array
	 */
	public static byte[] randomBytes(final int length) {
		
		// Initialize the random array
		byte[] random_bytes = new byte[length];

		// Generate the bytes
		random.nextBytes(random_bytes);

		return random_bytes;
	}

	/**
	 * Generates an EC key pair on the prime256v1 curve.
	 * 
	 * @return the EC key pair
	 * 
	 * @see AsymmetricCipherKeyPair
	 */
	public static AsymmetricCipherKeyPair generateEcKeyPair() {
		
		// Get the prime256v1 curve parameters
		X9ECParameters p = X962NamedCurves.getByName("prime256v1");
		ECCurve curve = p.getCurve();
		ECDomainParameters ecParams = new ECDomainParameters(curve, p.getG(), p.getN(), p.getH());

		// Set up the key generation parameters
		ECKeyGenerationParameters keygenParams = new ECKeyGenerationParameters(ecParams, random);
		ECKeyPairGenerator generator = new ECKeyPairGenerator();
		
		// initialize the parameters
		generator.init(keygenParams);

		// Generate the client's key pair
		AsymmetricCipherKeyPair keypair = generator.generateKeyPair();

		return keypair;
	}

	/**
	 * Derives the session key based on the input.
	 * 
	 * @param optional_activation_password
	 *            the given optional activation password (can be null or empty)
	 * @param obfuscated
	 *            true enable the obfuscated version
	 * 
	 * @return the derived session key
	 */
	public static byte[] deriveSessionKey(final String optional_activation_password, boolean obfuscated) {
		
		// Intialize the derived key
		byte[] derived_key = null;

		// Verify if the activation password is null or empty
		if (UtilitiesSDK.isNullOrEmpty(optional_activation_password)) {
			
			// Verify if the obfuscated version is used
			if (obfuscated) {
				
				// Fixed key used when no activation password is given
				derived_key = UtilitiesSDK.hexaToBytes("49E777FC4AF6F4EB71F1A2FF4A1A381B");
			}
			else {
				// Fixed key used when no activation password is given
				derived_key = UtilitiesSDK.hexaToBytes("F22BB4C32DD0B3B3C4E166BEBC6804F5");
			}
		}
		else {
			// Verify if the obfuscated version is used
			if (obfuscated) {
				// Generate the key thanks to the key derivation function
				derived_key = UtilitiesSDK.deriveKey((byte) 3, optional_activation_password.getBytes(), "0"
						.getBytes(), 1024, 16).getOutputData();
			}
			else {
				// Generate the key thanks to the key derivation function
				derived_key = KeyDerivation.pbkdf2(optional_activation_password.getBytes(), "0".getBytes(), 1024, 16);
			}
		}

		return derived_key;
	}

	/**
	 * Generates the ECDH shared secret.
	 * 
	 * @param clientPrivKey
	 *            the client private key
	 * @param serverPubKey
	 *            the server public key
	 * 
	 * @return the ECDH shared secret
	 */
	public static byte[] ecdhSharedSecret(ECPrivateKeyParameters clientPrivKey, ECPublicKeyParameters serverPubKey) {

		// Get the prime256v1 curve
		X9ECParameters p = X962NamedCurves.getByName("prime256v1");
		ECCurve.Fp curve = (ECCurve.Fp) p.getCurve();

		// Set up the curve
		BigInteger q = curve.getQ();
		ECPoint pubPoint = serverPubKey.getQ();
		BigInteger x = pubPoint.getX().toBigInteger();
		BigInteger y = pubPoint.getY().toBigInteger();

		// Create the EC public key
		ECFieldElement.Fp fp_x = new ECFieldElement.Fp(q, x);
		ECFieldElement.Fp fp_y = new ECFieldElement.Fp(q, y);
		ECPoint.Fp fpPubPoint = new ECPoint.Fp(curve, fp_x, fp_y);

		// D * Q
		ECPoint sharedPoint = fpPubPoint.multiply(clientPrivKey.getD());

		// Hash the result
		UtilitiesSDKCryptoResponse res = UtilitiesSDK.hash((byte) 3, KeyDerivation.encodePoint((ECPoint.Fp) sharedPoint));

		// Keep the 16 first bytes
		byte[] result = new byte[16];
		System.arraycopy(res.getOutputData(), 0, result, 0, 16);

		return result;
	}

	/**
	 * Encrypts or decrypts the bytes.
	 * 
	 * @param do_encrypt
	 *            true to encrypt, false to decrypt.
	 * @param key
	 *            the key
	 * @param data
	 *            the data
	 * @param iv
	 *            the initial vector
	 * 
	 * @return the encrypted data
	 * 
	 * @throws DSAPPException
	 *             the error code
	 */
	public static byte[] digipassCrypt(boolean do_encrypt, byte[] key, byte[] data, final byte[] iv)
			throws DSAPPException {

		UtilitiesSDKCryptoResponse result;

		// Algorithm and mode identifiers are both 3 for UtilitiesSDK
		if (do_encrypt) {
			// Perform the encryption
			result = UtilitiesSDK.encrypt((byte) 3, (byte) 3, key, iv, data);
		}
		else {
			// Perform the decryption
			result = UtilitiesSDK.decrypt((byte) 3, (byte) 3, key, iv, data);
		}

		// Get the data
		byte[] response = result.getOutputData();

		return response;
	}

	/**
	 * Encrypts or decrypts the bytes.
	 * 
	 * @param do_encrypt
	 *            true to encrypt, false to decrypt.
	 * @param key
	 *            the key
	 * @param data
	 *            the data
	 * @param iv
	 *            the initial vector
	 * 
	 * @return the encrypted data
	 * 
	 * @throws DSAPPException
	 *             the error code
	 */
	public static byte[] aesCbcCrypt(boolean do_encrypt, byte[] key, byte[] data, final byte[] iv)
			throws DSAPPException {
		try {
			// Create an AES engine
			final AESEngine aes_engine = new AESEngine();

			// Instantiate the parameters
			CipherParameters cipher_parameters;
			final KeyParameter key_parameter = new KeyParameter(key);

			// Verify if an initial vector is needed
			if (iv != null) {
				// Generate the parameters object
				cipher_parameters = new ParametersWithIV(key_parameter, iv);
			}
			else {
				// Generate the parameters object
				cipher_parameters = key_parameter;
			}

			// Instantiate the AES engine and the buffered cipher used
			final CBCBlockCipher aes_cbc = new CBCBlockCipher(aes_engine);
			BufferedBlockCipher aes_cipher = new PaddedBufferedBlockCipher(aes_cbc);

			// Initialize the buffered cipher to encrypt or decrypt
			aes_cipher.init(do_encrypt, cipher_parameters);

			final byte[] output_data_buffer = new byte[aes_cipher.getOutputSize(data.length)];
			int output_data_size;

			// Process the bytes
			int iterator;
			output_data_size = 0;
			for (iterator = 0; iterator < data.length; iterator++) {
				output_data_size += aes_cipher.processByte(data[iterator], output_data_buffer, output_data_size);
			}

			// Finalize the operation
			output_data_size += aes_cipher.doFinal(output_data_buffer, output_data_size);

			// Truncate the output data
			final byte[] output = new byte[output_data_size];
			System.arraycopy(output_data_buffer, 0, output, 0, output_data_size);

			return output;
		}
		catch (final Exception cause) {
			throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR, cause);
		}
	}
}
