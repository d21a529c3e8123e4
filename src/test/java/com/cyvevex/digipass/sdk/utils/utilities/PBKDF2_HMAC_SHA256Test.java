package com.cyvevex.digipass.sdk.utils.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.Test;

public class PBKDF2_HMAC_SHA256Test {

	@Test
	public void derivesTheSameKeyAsTheJdk() throws Exception {
		byte[] salt = "salt of the key".getBytes(StandardCharsets.US_ASCII);
		// 40 bytes: more than one HMAC block, cut to the length asked
		PBEKeySpec spec = new PBEKeySpec("password".toCharArray(), salt, 1000, 40 * 8);
		byte[] expected = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();

		assertArrayEquals(expected, PBKDF2_HMAC_SHA256.generateDerivedKey(
				"password".getBytes(StandardCharsets.US_ASCII), salt, 1000, 40));
	}

	@Test
	public void refusesNoPasswordAndNoIterations() {
		assertThrows(IllegalArgumentException.class, () -> PBKDF2_HMAC_SHA256.generateDerivedKey(null, new byte[1], 1, 16));
		assertThrows(IllegalArgumentException.class, () -> PBKDF2_HMAC_SHA256.generateDerivedKey(new byte[1], new byte[1], 0, 16));
	}
}
