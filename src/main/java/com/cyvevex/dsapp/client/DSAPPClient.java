package com.cyvevex.dsapp.client;

import static com.cyvevex.dsapp.client.constants.DSAPPErrorCodes.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import bc.org.bouncycastle.asn1.x9.X962NamedCurves;
import bc.org.bouncycastle.asn1.x9.X9ECParameters;
import bc.org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import bc.org.bouncycastle.crypto.params.ECDomainParameters;
import bc.org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import bc.org.bouncycastle.crypto.params.ECPublicKeyParameters;
import bc.org.bouncycastle.math.ec.ECPoint;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKConstants;
import com.cyvevex.dsapp.client.constants.DSAPPConstants;
import com.cyvevex.dsapp.client.exceptions.DSAPPException;
import com.cyvevex.dsapp.client.obfuscated.DsappCrypto;
import com.cyvevex.dsapp.client.obfuscated.KeyDerivation;
import com.cyvevex.dsapp.client.responses.DecryptActivationDataResponse;
import com.cyvevex.dsapp.client.responses.InitializeRegistrationDataResponse;

/**
 * The client side of the activation: all values are hexadecimal strings. The shared data is the
 * activation password followed by its checksum. The CHS key is the session key derived from the
 * password; it protects the public keys (AES/CFB8). The ECDH shared secret protects the nonces
 * (AES/CBC/PKCS7) and the activation data (AES/CFB8). The README says more.
 */
public final class DSAPPClient {

	/** The length of the checksum at the end of the shared data. */
	private static final int CHECKSUM_LENGTH = 4;

	private static final X9ECParameters CURVE = X962NamedCurves.getByName("prime256v1");

	private static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE.getCurve(), CURVE.getG(),
			CURVE.getN(), CURVE.getH());

	/**
	 * Checks the shared data's length and checksum: its last four characters are the first two
	 * bytes of SHA-256 over the password before them, in hexadecimal.
	 */
	public static void validateSharedDataChecksum(String xccd) throws DSAPPException {
		if (UtilitiesSDK.isNullOrEmpty(xccd))
			throw new DSAPPException(SHARED_DATA_NULL_OR_EMPTY);
		if (xccd.length() < DSAPPConstants.SHARED_DATA_MIN_LENGTH)
			throw new DSAPPException(SHARED_DATA_LENGTH_TOO_SHORT);
		if (xccd.length() > DSAPPConstants.SHARED_DATA_MAX_LENGTH)
			throw new DSAPPException(SHARED_DATA_LENGTH_TOO_LONG);
		int split = xccd.length() - CHECKSUM_LENGTH;
		byte[] hash = UtilitiesSDK.hash(UtilitiesSDKConstants.HASH_SHA_256,
				xccd.substring(0, split).getBytes(StandardCharsets.UTF_8)).getOutputData();
		if (!UtilitiesSDK.bytesToHexa(hash).substring(0, CHECKSUM_LENGTH).equalsIgnoreCase(xccd.substring(split)))
			throw new DSAPPException(CHECKSUM_VALIDATION_FAILED);
	}

	/**
	 * Derives the CHS key from the password in the shared data and makes the client's key pair,
	 * nonce and IV; the public key and the nonce go to the server encrypted with the CHS key.
	 */
	public static InitializeRegistrationDataResponse initializeRegistrationData(String xccd) throws DSAPPException {
		validateSharedDataChecksum(xccd);
		byte[] chsKey = DsappCrypto.deriveSessionKey(xccd.substring(0, xccd.length() - CHECKSUM_LENGTH), false);
		AsymmetricCipherKeyPair keyPair = DsappCrypto.generateEcKeyPair();
		byte[] nonce = DsappCrypto.randomBytes(DSAPPConstants.NONCE_LENGTH / 2);
		byte[] iv = DsappCrypto.randomBytes(DSAPPConstants.INITIAL_VECTOR_LENGTH / 2);
		byte[] publicKey = KeyDerivation.encodePoint((ECPoint.Fp) ((ECPublicKeyParameters) keyPair.getPublic()).getQ());
		byte[] publicKeyAndNonce = Arrays.copyOf(publicKey, publicKey.length + nonce.length);
		System.arraycopy(nonce, 0, publicKeyAndNonce, publicKey.length, nonce.length);
		return new InitializeRegistrationDataResponse(UtilitiesSDK.bytesToHexa(chsKey),
				UtilitiesSDK.bytesToHexa(DsappCrypto.digipassCrypt(true, chsKey, publicKeyAndNonce, iv)),
				KeyDerivation.privateKeyToHex((ECPrivateKeyParameters) keyPair.getPrivate()),
				UtilitiesSDK.bytesToHexa(iv), UtilitiesSDK.bytesToHexa(nonce));
	}

	/**
	 * Decrypts the server's public key with the CHS key, checks the client nonce in the nonces
	 * (client nonce, then server nonce) and decrypts the activation data with the shared secret;
	 * the server nonce goes back encrypted under a new client IV. The server IV serves every field.
	 */
	public static DecryptActivationDataResponse decryptActivationData(String chsKey, String clientPrivateKey,
			String encryptedServerPublicKey, String encryptedNonces, String xfad, String xerc, String clientNonce,
			String serverInitialVector) throws DSAPPException {
		byte[] key = hex(chsKey, DSAPPConstants.CHS_KEY_LENGTH, CHS_KEY_NULL_OR_EMPTY);
		byte[] privateKey = hex(clientPrivateKey, DSAPPConstants.PRIVATE_KEY_LENGTH, CLIENT_PRIVATE_KEY_NULL_OR_EMPTY);
		byte[] serverKey = hex(encryptedServerPublicKey, DSAPPConstants.PUBLIC_KEY_LENGTH,
				ENCRYPTED_SERVER_PUBLIC_KEY_NULL_OR_EMPTY);
		byte[] nonces = hex(encryptedNonces, DSAPPConstants.ENCRYPTED_NONCES_LENGTH, ENCRYPTED_NONCES_NULL_OR_EMPTY);
		byte[] fad = hex(xfad, 0, XFAD_NULL_OR_EMPTY);
		byte[] erc = UtilitiesSDK.isNullOrEmpty(xerc) ? new byte[0] : hex(xerc, 0, XERC_INCORRECT_FORMAT + 1);
		byte[] nonce = hex(clientNonce, DSAPPConstants.NONCE_LENGTH, CLIENT_NONCE_NULL_OR_EMPTY);
		byte[] iv = hex(serverInitialVector, DSAPPConstants.INITIAL_VECTOR_LENGTH, SERVER_INITIAL_VECTOR_NULL_OR_EMPTY);

		byte[] secret;
		try {
			ECPrivateKeyParameters client = new ECPrivateKeyParameters(new BigInteger(1, privateKey), DOMAIN);
			secret = DsappCrypto.ecdhSharedSecret(client, publicKey(DsappCrypto.digipassCrypt(false, key, serverKey, iv)));
		} catch (IllegalArgumentException e) {
			// the decrypted server key is not a point of the curve
			throw new DSAPPException(INTERNAL_ERROR, e);
		}
		byte[] plainNonces = DsappCrypto.aesCbcCrypt(false, secret, nonces, iv);
		if (plainNonces.length != 2 * nonce.length || !Arrays.equals(nonce, Arrays.copyOf(plainNonces, nonce.length)))
			throw new DSAPPException(CHECK_NONCE_ERROR);
		byte[] clientIv = DsappCrypto.randomBytes(DSAPPConstants.INITIAL_VECTOR_LENGTH / 2);
		byte[] serverNonce = Arrays.copyOfRange(plainNonces, nonce.length, plainNonces.length);
		return new DecryptActivationDataResponse(UtilitiesSDK.bytesToHexa(DsappCrypto.digipassCrypt(false, secret, fad, iv)),
				UtilitiesSDK.bytesToHexa(DsappCrypto.digipassCrypt(false, secret, erc, iv)),
				UtilitiesSDK.bytesToHexa(DsappCrypto.aesCbcCrypt(true, secret, serverNonce, clientIv)),
				UtilitiesSDK.bytesToHexa(clientIv));
	}

	/** The point encoded by KeyDerivation.encodePoint: X, then Y, each little-endian. */
	static ECPublicKeyParameters publicKey(byte[] encoded) {
		byte[] bigEndian = new byte[encoded.length];
		for (int i = 0; i < encoded.length; i++)
			bigEndian[i] = encoded[(i / 32) * 32 + 31 - i % 32];
		BigInteger x = new BigInteger(1, Arrays.copyOf(bigEndian, 32));
		BigInteger y = new BigInteger(1, Arrays.copyOfRange(bigEndian, 32, 64));
		return new ECPublicKeyParameters(CURVE.getCurve().createPoint(x, y), DOMAIN);
	}

	/**
	 * The bytes of a hexadecimal field. The field's codes follow each other: null or empty, then
	 * incorrect length (fixed lengths only), then incorrect format.
	 */
	private static byte[] hex(String value, int length, int nullOrEmptyCode) throws DSAPPException {
		if (UtilitiesSDK.isNullOrEmpty(value))
			throw new DSAPPException(nullOrEmptyCode);
		if (length > 0 && value.length() != length)
			throw new DSAPPException(nullOrEmptyCode - 1);
		if (!UtilitiesSDK.isHexaDecimal(value) || value.length() % 2 != 0)
			throw new DSAPPException(length > 0 ? nullOrEmptyCode - 2 : nullOrEmptyCode - 1);
		return UtilitiesSDK.hexaToBytes(value);
	}

	private DSAPPClient() {
	}
}
