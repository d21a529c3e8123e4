// Stand-in for the secure storage SDK: a key/value store kept in an app-private file named by the
// store, encrypted with AES-GCM under a PBKDF2-HMAC-SHA256 key (UtilitiesSDK.deriveKey) from the
// password. File: salt (16) | IV (12) | ciphertext of (count, then key and bytes per entry).
package com.cyvevex.digipass.sdk.utils.securestorage;

import android.content.Context;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecureStorageSDK {

	private final String storeName;
	private final Map<String, byte[]> values = new HashMap<String, byte[]>();

	private SecureStorageSDK(String storeName) {
		this.storeName = storeName;
	}

	/** Opens the store, empty if it was never written; a wrong password is refused. */
	public static SecureStorageSDK init(String storeName, String password, int iterations, Context context)
			throws SecureStorageSDKException {
		SecureStorageSDK storage = new SecureStorageSDK(storeName);
		File file = context.getFileStreamPath(storeName);
		if (!file.exists())
			return storage;
		try {
			byte[] data = Files.readAllBytes(file.toPath());
			Cipher cipher = cipher(Cipher.DECRYPT_MODE, password, iterations, Arrays.copyOf(data, 28));
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(cipher.doFinal(data, 28, data.length - 28)));
			for (int n = in.readInt(); n > 0; n--) {
				String key = in.readUTF();
				byte[] value = new byte[in.readInt()];
				in.readFully(value);
				storage.values.put(key, value);
			}
			return storage;
		} catch (Exception e) {
			throw new SecureStorageSDKException("The store cannot be opened with this password", e);
		}
	}

	public byte[] getBytes(String key) throws SecureStorageSDKException {
		if (!values.containsKey(key))
			throw new SecureStorageSDKException("No value for " + key, null);
		return values.get(key);
	}

	public void putBytes(String key, byte[] value) {
		values.put(key, value);
	}

	/** Saves the store, encrypted with the given password. */
	public void write(String password, int iterations, Context context) throws SecureStorageSDKException {
		try {
			ByteArrayOutputStream plain = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(plain);
			out.writeInt(values.size());
			for (Map.Entry<String, byte[]> entry : values.entrySet()) {
				out.writeUTF(entry.getKey());
				out.writeInt(entry.getValue().length);
				out.write(entry.getValue());
			}
			byte[] header = new byte[28];
			new SecureRandom().nextBytes(header);
			ByteArrayOutputStream file = new ByteArrayOutputStream();
			file.write(header);
			file.write(cipher(Cipher.ENCRYPT_MODE, password, iterations, header).doFinal(plain.toByteArray()));
			Files.write(context.getFileStreamPath(storeName).toPath(), file.toByteArray());
		} catch (Exception e) {
			throw new SecureStorageSDKException("The store cannot be written", e);
		}
	}

	private static Cipher cipher(int mode, String password, int iterations, byte[] header) throws Exception {
		byte[] key = UtilitiesSDK.deriveKey(UtilitiesSDKConstants.HASH_SHA_256, password.getBytes(StandardCharsets.UTF_8),
				Arrays.copyOf(header, 16), iterations, 16).getOutputData();
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, header, 16, 12));
		return cipher;
	}
}
