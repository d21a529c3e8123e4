/*
 * Wraps a session key and frames each message as a 16-byte counter block followed by the AES-CTR
 * output under that key. encode draws the block from the shared SecureRandom and decode splits it
 * off again. Both go through crypt, which turns every checked cryptography exception into an
 * SdkException carrying this session's component and a DeviceErrorCode.
 */
package unnamed;

import com.selrira.midapp.ast.sdk.sdkapi.SdkException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * The key of a device session. Each message is AES-CTR under this key with a fresh 16-byte
 * counter block sent in front of it.
 */
final class SessionKey {

    /**
     * One generator shared by every session, used by generate for both challenges and counter
     * blocks.
     */
    private static final SecureRandom random = new SecureRandom();

    private final SdkComponent component;
    /**
     * Stored exactly as the constructor receives it, with no copy made.
     */
    private final byte[] key;

    /** 16 random bytes, the challenge sent to the device. */
    static byte[] generate() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return bytes;
    }

    SessionKey(SdkComponent component, byte[] key) {
        this.component = component;
        this.key = key;
    }

    /**
     * The output is the 16 counter-block bytes followed by the ciphertext, which CTR keeps at the
     * input's length. For example, 5 data bytes give a 21-byte message.
     */
    byte[] encode(byte[] data) throws SdkException {
        byte[] iv = generate();
        byte[] encrypted = crypt(true, iv, data);
        byte[] message = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, message, iv.length, encrypted.length);
        return message;
    }

    byte[] decode(byte[] message) throws SdkException {
        // A message of exactly 16 bytes passes this check and decrypts to an empty array.
        if (message.length < 16) {
            throw new SdkException(component, DeviceErrorCode.ERROR_CRYPTOGUARD_INVALID_IV_LENGTH.code);
        }
        return crypt(false, Arrays.copyOf(message, 16), Arrays.copyOfRange(message, 16, message.length));
    }

    private byte[] crypt(boolean encrypt, byte[] iv, byte[] data) throws SdkException {
        DeviceErrorCode error;
        try {
            return encrypt ? CryptoUtils.encryptAesCtr(key, iv, data) : CryptoUtils.decryptAesCtr(key, iv, data);
        } catch (InvalidKeyException e) {
            error = DeviceErrorCode.ERROR_CRYPTOGUARD_FAILED_INVALID_KEY;
        } catch (NoSuchAlgorithmException e) {
            error = DeviceErrorCode.ERROR_CRYPTOGUARD_FAILED_NO_SUCH_ALGORITHM;
        } catch (NoSuchPaddingException e) {
            error = DeviceErrorCode.ERROR_CRYPTOGUARD_FAILED_NO_SUCH_PADDING;
        } catch (InvalidAlgorithmParameterException e) {
            error = DeviceErrorCode.ERROR_CRYPTOGUARD_FAILED_INVALID_ALGORITHM_PARAMETER;
        } catch (IllegalBlockSizeException e) {
            error = DeviceErrorCode.ERROR_CRYPTOGUARD_ILLEGAL_BLOCK_SIZE;
        } catch (BadPaddingException e) {
            error = DeviceErrorCode.ERROR_CRYPTOGUARD_BAD_PADDING;
        }
        // Reached only after one of the catches has set error, so error is always assigned here.
        throw new SdkException(component, error.code);
    }
}
