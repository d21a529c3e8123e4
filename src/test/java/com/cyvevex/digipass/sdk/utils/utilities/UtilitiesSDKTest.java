/*
 * Compares UtilitiesSDK's hashing, PBKDF2 key derivation and DES, triple-DES and AES ciphers with
 * the JDK's own implementations. It then checks the return code each bad input yields, along with
 * the hex and character helpers. Mechanism and mode are passed as bytes numbered from 1, and the
 * JDK name tables here are indexed with that number minus 1.
 */
package com.cyvevex.digipass.sdk.utils.utilities;

import static com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKReturnCodes.*;
import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** Known answers from the JDK's own providers. */
public class UtilitiesSDKTest {

    /**
     * 32 ASCII bytes, a whole number of blocks for both the 8-byte DES and the 16-byte AES block
     * sizes.
     */
    private static final byte[] DATA = "sixteen bytes ofsixteen bytes of".getBytes(US_ASCII);

    @Test
    public void hashesMatchTheJdk() throws Exception {
        String[] names = {"MD5", "SHA-1", "SHA-256"};
        // Mechanism 1 is MD5, 2 is SHA-1 and 3 is SHA-256.
        for (int m = 1; m <= 3; m++) {
            UtilitiesSDKCryptoResponse response = UtilitiesSDK.hash((byte) m, DATA);
            assertEquals(SUCCESS, response.getReturnCode());
            assertArrayEquals(MessageDigest.getInstance(names[m - 1]).digest(DATA), response.getOutputData());
        }
        // The next number past the three hashes is rejected.
        assertEquals(CRYPTO_MECANISM_INVALID, UtilitiesSDK.hash((byte) 4, DATA).getReturnCode());
        assertEquals(INPUT_DATA_NULL, UtilitiesSDK.hash((byte) 1, null).getReturnCode());
    }

    @Test
    public void derivesTheSameKeyAsTheJdk() throws Exception {
        byte[] salt = "salt of the key".getBytes(US_ASCII);
        // 40 bytes: more than one HMAC block, cut to the length asked
        PBEKeySpec spec = new PBEKeySpec("password".toCharArray(), salt, 1000, 40 * 8);
        byte[] expected = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        byte[] password = "password".getBytes(US_ASCII);
        // Mechanism 3 is PBKDF2 with HMAC-SHA256; mechanism 2 is rejected below.
        assertArrayEquals(expected, UtilitiesSDK.deriveKey((byte) 3, password, salt, 1000, 40).getOutputData());

        assertEquals(CRYPTO_MECANISM_INVALID, UtilitiesSDK.deriveKey((byte) 2, password, salt, 1, 16).getReturnCode());
        assertEquals(INPUT_KEY_NULL, UtilitiesSDK.deriveKey((byte) 3, null, salt, 1, 16).getReturnCode());
        assertEquals(SALT_NULL, UtilitiesSDK.deriveKey((byte) 3, password, null, 1, 16).getReturnCode());
        // An iteration count of 0 gives a return code, while -1 throws IllegalArgumentException.
        assertEquals(ITERATION_COUNT_INCORRECT, UtilitiesSDK.deriveKey((byte) 3, password, salt, 0, 16).getReturnCode());
        // A requested output length of zero is rejected.
        assertEquals(OUTPUT_DATA_INCORRECT_LENGTH, UtilitiesSDK.deriveKey((byte) 3, password, salt, 1, 0).getReturnCode());
        assertThrows(IllegalArgumentException.class, () -> UtilitiesSDK.deriveKey((byte) 3, password, salt, -1, 16));
    }

    @Test
    public void ciphersMatchTheJdk() throws Exception {
        String[] algorithms = {"DES", "DESede", "AES"};
        String[] modes = {"ECB", "CBC", "CFB8"};
        for (int m = 1; m <= 3; m++) {
            // Key lengths are 8, 24 and 16 bytes for DES, DESede and AES, taken from DATA starting
            // at offset 1.
            byte[] key = Arrays.copyOfRange(DATA, 1, 1 + new int[] {8, 24, 16}[m - 1]);
            // The IV is 8 bytes for the DES ciphers (offsets 3 to 11) and 16 for AES (offsets 3 to
            // 19), matching each block size.
            byte[] iv = Arrays.copyOfRange(DATA, 3, m == 3 ? 19 : 11);
            for (int mode = 1; mode <= 3; mode++) {
                // CFB8 takes any length
                byte[] data = mode == 3 ? Arrays.copyOf(DATA, 21) : DATA;
                String name = algorithms[m - 1] + "/" + modes[mode - 1] + "/NoPadding";
                Cipher jdk = Cipher.getInstance(name);
                // ECB takes no IV, so only CBC and CFB8 are given one.
                if (mode == 1)
                    jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithms[m - 1]));
                else
                    jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithms[m - 1]), new IvParameterSpec(iv));
                byte[] expected = jdk.doFinal(data);
                assertArrayEquals(name, expected, UtilitiesSDK.encrypt((byte) m, (byte) mode, key, iv, data).getOutputData());
                // Decrypting the JDK's ciphertext must give back the original input.
                assertArrayEquals(name, data, UtilitiesSDK.decrypt((byte) m, (byte) mode, key, iv, expected).getOutputData());
            }
        }
    }

    @Test
    public void badCipherInputsGiveTheirCodes() {
        byte[] key = Arrays.copyOf(DATA, 16);
        // A 16-byte key is the wrong length for DES, as are 8 bytes for DESede and 15 for AES.
        assertEquals(KEY_INCORRECT_LENGTH, UtilitiesSDK.encrypt((byte) 1, (byte) 1, key, null, DATA).getReturnCode());
        assertEquals(KEY_INCORRECT_LENGTH, UtilitiesSDK.encrypt((byte) 2, (byte) 1, Arrays.copyOf(key, 8), null, DATA).getReturnCode());
        assertEquals(KEY_INCORRECT_LENGTH, UtilitiesSDK.encrypt((byte) 3, (byte) 1, Arrays.copyOf(key, 15), null, DATA).getReturnCode());
        assertEquals(CRYPTO_MECANISM_INVALID, UtilitiesSDK.encrypt((byte) 4, (byte) 1, key, null, DATA).getReturnCode());
        assertEquals(CRYPTO_MODE_INVALID, UtilitiesSDK.encrypt((byte) 3, (byte) 4, key, null, DATA).getReturnCode());
        assertEquals(KEY_NULL, UtilitiesSDK.encrypt((byte) 3, (byte) 1, null, null, DATA).getReturnCode());
        assertEquals(INPUT_DATA_NULL, UtilitiesSDK.encrypt((byte) 3, (byte) 1, key, null, null).getReturnCode());
        // 15 bytes is not a multiple of AES's 16-byte block in CBC mode.
        assertEquals(INPUT_DATA_INCORRECT_LENGTH, UtilitiesSDK.encrypt((byte) 3, (byte) 2, key, key, Arrays.copyOf(DATA, 15)).getReturnCode());
        // An 8-byte IV with AES-CBC is rejected, and no output data is returned.
        UtilitiesSDKCryptoResponse response = UtilitiesSDK.decrypt((byte) 3, (byte) 2, key, new byte[8], DATA);
        assertEquals(INITIAL_VECTOR_INCORRECT_LENGTH, response.getReturnCode());
        assertNull(response.getOutputData());
    }

    @Test
    public void convertsAndChecksCharacters() {
        // Hex output is upper case with two digits per byte, so negative bytes appear as 80 to FF;
        // hexaToBytes accepts mixed case.
        assertEquals("007F80FF", UtilitiesSDK.bytesToHexa(new byte[] {0, 0x7F, (byte) 0x80, -1}));
        assertArrayEquals(new byte[] {0, 0x7F, (byte) 0x80, -1}, UtilitiesSDK.hexaToBytes("007f80Ff"));
        assertNull(UtilitiesSDK.hexaToBytes(null));
        assertTrue(UtilitiesSDK.isDecimal("0189") && UtilitiesSDK.isHexaDecimal("09afAF") && UtilitiesSDK.isAlphanumeric("azAZ09"));
        assertFalse(UtilitiesSDK.isDecimal("12a") || UtilitiesSDK.isHexaDecimal("0g") || UtilitiesSDK.isAlphanumeric("a-b"));
        // A byte array of zeros counts as empty here, just as the empty string does.
        assertTrue(UtilitiesSDK.isNullOrEmpty("") && UtilitiesSDK.isNullOrEmpty(new byte[3]));
        byte[] secret = {0, 1};
        assertFalse(UtilitiesSDK.isNullOrEmpty(secret));
        // Overwrites the array in place with zeros.
        UtilitiesSDK.resetBytesArray(secret);
        assertArrayEquals(new byte[2], secret);
    }
}
