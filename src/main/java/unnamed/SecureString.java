/*
 * Holds a secret as a private char array that its owner can erase. The constructor keeps a copy
 * and zeroes the caller's array; destroyQuietly zeroes and drops the copy and marks the instance
 * invalid; finalize zeroes whatever remains. Reading through getChars or the byte getters after
 * erasure calls ByteFormatter.handleInvalidAccess first. The byte getters encode strictly, failing
 * on unmappable characters, and pass the bytes through ByteFormatter.format. The public accessors
 * and erase synchronize on the instance.
 */
package unnamed;

import com.selrira.midapp.ast.sdk.sdkapi.SdkError;
import com.selrira.midapp.ast.sdk.sdkapi.SdkException;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;

public class SecureString {
    private static final String TAG = LogHelper.getTag(SecureString.class);
    private char[] chars;
    /**
     * Cleared only by erase and never set back to true.
     */
    private boolean valid = true;

    /**
     * Afterwards the source array holds only zeros, so the secret lives only in this copy; a null
     * source gives an instance holding null.
     */
    public SecureString(char[] source) {
        if (source == null) {
            chars = null;
        } else {
            chars = Arrays.copyOf(source, source.length);
            Arrays.fill(source, (char) 0);
        }
    }


    /**
     * Returns the internal array itself, not a copy, so any write by the caller changes the
     * secret. If handleInvalidAccess returns, an erased instance yields null.
     */
    public final synchronized char[] getChars() {
        if (!valid) {
            LogHelper.LOG.forTag(TAG).message(10538).log();
            ByteFormatter.handleInvalidAccess();
        }
        return chars;
    }

    /**
     * Null gives null; the String passed in is immutable and cannot be zeroed, unlike the returned
     * array.
     */
    public static char[] toChars(String source) {
        char[] result = null;
        if (source != null) {
            result = source.toCharArray();
        }
        return result;
    }

    public static void destroyQuietly(SecureString secureString) {
        if (secureString != null) {
            secureString.erase();
        }
    }

    private synchronized void erase() {
        valid = false;
        if (chars != null) {
            Arrays.fill(chars, (char) 0);
            chars = null;
        }            
    }

    /**
     * Encodes strictly: an unmappable char such as "€" under ISO-8859-1 throws
     * CharacterCodingException instead of being replaced. The result is sized to output.limit(),
     * the bytes actually produced, so "é" gives one byte in ISO-8859-1 and two in UTF-8.
     */
    private synchronized byte[] encodeCharset(String charset) throws CharacterCodingException {
        if (!valid) {
            LogHelper.LOG.forTag(TAG).message(10540).log();
            ByteFormatter.handleInvalidAccess();
        }
        byte[] result;
        if (chars == null) {
            result = null;
        } else {
            CharsetEncoder encoder = Charset.forName(charset).newEncoder();
            encoder.onMalformedInput(CodingErrorAction.REPORT);
            encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
            ByteBuffer output = encoder.encode(CharBuffer.wrap(chars));
            result = new byte[output.limit()];
            output.get(result);
        }
        return result;
    }

    private synchronized byte[] encodeBytes(String charset) throws CharacterCodingException {
        if (!valid) {
            LogHelper.LOG.forTag(TAG).message(10539).log();
            ByteFormatter.handleInvalidAccess();
        }
        // Synchronized locks are reentrant, so the nested encodeCharset call runs under the same
        // lock; null content returns null without encoding.
        return chars == null ? null : ByteFormatter.format(encodeCharset(charset));
    }

    /**
     * A CharacterCodingException becomes an SdkException for ROUTER, so callers never see the
     * checked coding exception.
     */
    public final synchronized byte[] getLatin1Bytes() throws SdkException {
        try {
            return encodeBytes("ISO-8859-1");
        } catch (CharacterCodingException cce) {
            throw new SdkException(SdkComponent.ROUTER,
                    SdkError.UNSUPPORTED_SECURE_STRING_ENCODING.getCode());
        }
    }

    public final synchronized byte[] getUtf8Bytes() throws SdkException {
        try {
            return encodeBytes("UTF-8");
        } catch (CharacterCodingException cce) {
            throw new SdkException(SdkComponent.ROUTER,
                    SdkError.UNSUPPORTED_SECURE_STRING_ENCODING.getCode());
        }
    }
    
    /**
     * Compares contents with Arrays.equals, so two instances holding null, including two erased
     * ones, are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SecureString)) {
            return false;
        }
        SecureString other = (SecureString) obj;
        return Arrays.equals(chars, other.chars);
    }

    /**
     * Consistent with equals: null content hashes to 0.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(chars);
    }

    /**
     * Zeroes any content the owner never erased before the object is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        if (chars != null) {
            Arrays.fill(chars, (char) 0);
        }
        super.finalize();
    }

}
