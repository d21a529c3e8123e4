package com.cyvevex.digipass.sdk.utils.utilities;

import static com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKConstants.CIPHER_MECHANISM_AES;
import static com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKConstants.CIPHER_MECHANISM_DES;
import static com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKConstants.CIPHER_MECHANISM_DES3;
import static com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKConstants.CIPHER_MODE_CBC;
import static com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKConstants.CIPHER_MODE_CFB;
import static com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKConstants.CIPHER_MODE_ECB;

import bc.org.bouncycastle.crypto.BlockCipher;
import bc.org.bouncycastle.crypto.BufferedBlockCipher;
import bc.org.bouncycastle.crypto.CipherParameters;
import bc.org.bouncycastle.crypto.Digest;
import bc.org.bouncycastle.crypto.digests.MD5Digest;
import bc.org.bouncycastle.crypto.digests.SHA1Digest;
import bc.org.bouncycastle.crypto.digests.SHA256Digest;
import bc.org.bouncycastle.crypto.engines.AESEngine;
import bc.org.bouncycastle.crypto.engines.DESEngine;
import bc.org.bouncycastle.crypto.engines.DESedeEngine;
import bc.org.bouncycastle.crypto.modes.CBCBlockCipher;
import bc.org.bouncycastle.crypto.modes.CFBBlockCipher;
import bc.org.bouncycastle.crypto.params.KeyParameter;
import bc.org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * <b>UtilitiesSDK</b> provides useful methods for security operations.
 * It provides both a cipher utility and a hash utility as well as some function for conversions
 * and other operations
 */
public final class UtilitiesSDK {

	/**
	 * The UtilitiesSdk's version
	 */
	public static final String VERSION = "4.2.0";



	/**
	 * Checks whether a string contains only decimal data.
	 *
	 * @param value The string to be checked
	 *
	 * @return true if the string contains only decimal data
	 */
	public static boolean isDecimal( String value ) {
		if( !isNullOrEmpty( value ) ) {
			for( int i = 0; i < value.length(); i++ ) {
				final char currentChar = value.charAt( i );
				if( currentChar < '0' || currentChar > '9' ) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Checks whether a string contains only hexadecimal data.
	 *
	 * @param value The string to be checked
	 *
	 * @return true if the string contains only hexadecimal data
	 */
	public static boolean isHexaDecimal( String value ) {
		if( !isNullOrEmpty( value ) ) {
			for( int i = 0; i < value.length(); i++ ) {
				final char currentChar = value.charAt( i );
				if( (currentChar < '0' || currentChar > '9') && (currentChar < 'A' || currentChar > 'F') && (currentChar < 'a' || currentChar > 'f') ) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Checks whether a string contains only alphanumeric data.
	 *
	 * @param value The string to be checked
	 * @return true if the string contains only alphanumeric data
	 */
	public static boolean isAlphanumeric( String value ) {
		if( !isNullOrEmpty( value ) ) {
			for( int i = 0; i < value.length(); i++ ) {
				final char currentChar = value.charAt( i );
				if( (currentChar < '0' || currentChar > '9') && (currentChar < 'A' || currentChar > 'Z') && (currentChar < 'a' || currentChar > 'z') ) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Checks whether a byte array is null or empty (contains only 0x00s).
	 *
	 * @param value The byte array to be checked
	 * @return true if the byte array is null or empty
	 */
	public static boolean isNullOrEmpty( byte[] value ) {
        if( value != null && value.length != 0 ) {
		for( int i = 0; i < value.length; i++ ) {
		    if( value[i] != 0 ) {
		        return false;
		    }
		}
        }

        return true;
	}

	/**
	 * Checks whether a string is null or empty.
	 *
	 * @param value The string to be checked
	 *
	 * @return true if the string is null or empty
	 */
	public static boolean isNullOrEmpty( String value ) {
		return value == null || value.length() == 0;
	}

	/**
	 * Resets to 0 all bytes in a byte array.<br>
	 * <br>
	 * <b>Note</b>: the byte array will have the same lenght, but each value
	 * will be set to 0.
	 *
	 * @param array The array whose values are to be reset
	 */
	public static void resetBytesArray( byte[] array ) {
		if( array != null ) {
			for( int i = 0; i < array.length; i++ ) {
				array[i] = 0;
			}
		}
	}


	/**
	 * Converts a byte array to an Hexadecimal String.
	 *
	 * @param data The byte array to be converted
	 * @return The converted String or null if the input is null.
	 */
	public static String bytesToHexa( byte[] data ) {
		if( data == null ) {
			return null;
		}

		final StringBuffer sb = new StringBuffer();
		for( int i = 0; i < data.length; i++ ) {
			final String line = Integer.toHexString( data[i] & 0xFF );
			if( line.length() == 1 ) {
				sb.append( '0' );
			}
			sb.append( line );
		}

		return sb.toString().toUpperCase();
	}

	/**
	 * Converts an Hexadecimal String to a byte array.
	 *
	 * @param data The String to be converted
	 * @return The converted byte array or null if the input is null
	 */
	public static byte[] hexaToBytes( String data ) {
		if( data == null ) {
			return null;
		}

		final byte[] buf = new byte[data.length() / 2];
		final char[] chars = data.toCharArray();
		for( int i = 0; i < buf.length; i++ ) {
			// first char
			buf[i] = (byte) (hexDigitValue( chars[i << 1] ) << 4);
			// second char
            buf[i] += hexDigitValue( chars[(i << 1) + 1] );
		}

		return buf;
	}

	/**
	 * Turn a hexadecimal character to it's corresponding value.
	 *
	 * @param hex The character to convert
	 *
	 * @return The converted character
	 */
    private static byte hexDigitValue( char hex ) {
		if( hex >= 'a' ) {
			return (byte) ((hex - 'a') + 10);
		}
		else if( hex >= 'A' ) {
			return (byte) ((hex - 'A') + 10);
		}
		else {
			return (byte) (hex - '0');
		}
	}

	/**
	 * Compute the hash of a data, using the indicated hash algorithm.
	 *
	 * @param hashMechanism The algorithm to use.<br>
	 *            Possible values:
	 *            <ul>
	 *            <p>
	 *            <li>UtilitiesSDKConstants.HASH_MD5 to use the MD5 hash mechanism</li>
	 *            <p>
	 *            <li>UtilitiesSDKConstants.HASH_SHA_1 to use the SHA-1 hash mechanism</<li>
	 *            <p>
	 *            <li>UtilitiesSDKConstants.HASH_SHA_256 to use the SHA-256 hash mechanism</<li>
	 *            </ul>
	 *
	 * @param inputData The data to hash.
	 *
	 * @return A <code>UtilitiesSDKCryptoResponse</code> containing an error code indicating the status
	 * of the crypto process:<br>
	 * <ul>
	 * <li>UtilitiesSDKCryptoResponse.SUCCESS if no error occurred</li>
	 * <li>UtilitiesSDKCryptoResponse.CRYPTO_MECANISM_INVALID if the mechanism provided is not supported</li>
	 * <li>UtilitiesSDKCryptoResponse.INPUT_DATA_NULL if inputData was set to null</li>
	 * </ul>
	 * <br>
	 * And, in case of success, a byte array with the computed hash.
	 *
	 */
	public static UtilitiesSDKCryptoResponse hash( byte hashMechanism, byte[] inputData ) {
		// input data check
		if( inputData == null ) {
			return new UtilitiesSDKCryptoResponse( UtilitiesSDKReturnCodes.INPUT_DATA_NULL );
		}

		// mechanism check
		if( hashMechanism != UtilitiesSDKConstants.HASH_MD5 && hashMechanism != UtilitiesSDKConstants.HASH_SHA_1  && hashMechanism != UtilitiesSDKConstants.HASH_SHA_256 ) {
			return new UtilitiesSDKCryptoResponse( UtilitiesSDKReturnCodes.CRYPTO_MECANISM_INVALID );
		}

		Digest engine;
		switch( hashMechanism ) {
			case UtilitiesSDKConstants.HASH_SHA_1:
				engine = new SHA1Digest();
				break;
			case UtilitiesSDKConstants.HASH_SHA_256:
				engine = new SHA256Digest();
				break;
			case UtilitiesSDKConstants.HASH_MD5:
			default:
				engine = new MD5Digest();
		}

		final byte[] result = new byte[engine.getDigestSize()];
		engine.update( inputData, 0, inputData.length );
		engine.doFinal( result, 0 );

		return new UtilitiesSDKCryptoResponse( UtilitiesSDKReturnCodes.SUCCESS, result );
	}

    /**
     * Derive a key from a password using the PBKDF2 algorithm (RFC2898 PKCS#5 Standart)
     *
     * @param mechanism  The algorithm to use.<br>
     *                   Possible values:
     *                   <ul>                     
     *                   <li>UtilitiesSDKConstants.HASH_SHA_256 to use the SHA-256 hash mechanism</>
     *                   </ul>
     * @param password   password to derive
     * @param salt       salt to use
     * @param iterations iteration counter to apply
     * @param keyLength  number of bytes to return
     * @return A <code>UtilitiesSDKCryptoResponse</code> containing an error code indicating the derivation process:<br>
     * <ul>
     * <li>UtilitiesSDKCryptoResponse.SUCCESS if no error occurred</li>
     * <li>UtilitiesSDKCryptoResponse.CRYPTO_MECANISM_INVALID if the mechanism provided is not supported</li>
     * <li>UtilitiesSDKCryptoResponse.INPUT_KEY_NULL if the password was set to null</li>
     * <li>UtilitiesSDKCryptoResponse.SALT_NULL if the salt was set to null</li>
     * <li>UtilitiesSDKCryptoResponse.OUTPUT_DATA_INCORRECT_LENGTH if the key length was set to 0</li>
     * <li>UtilitiesSDKCryptoResponse.ITERATION_COUNT_INCORRECT if the iteration count value was set to 0</li>
     * </ul>
     * <br>
     * And, in case of success, a byte array with the resulting data.
     */
    public static UtilitiesSDKCryptoResponse deriveKey( byte mechanism,
			byte[] password,
			byte[] salt,
			int iterations,
			int keyLength ) {

		// mechanism
		if( mechanism != UtilitiesSDKConstants.HASH_SHA_256 ) {
			return new UtilitiesSDKCryptoResponse( UtilitiesSDKReturnCodes.CRYPTO_MECANISM_INVALID );
		}
		// password
        if( password == null ) {
			return new UtilitiesSDKCryptoResponse( UtilitiesSDKReturnCodes.INPUT_KEY_NULL );
		}
		// salt
		if( salt == null ) {
			return new UtilitiesSDKCryptoResponse( UtilitiesSDKReturnCodes.SALT_NULL );
		}
		// iteration count
		if( iterations == 0 ) {
			return new UtilitiesSDKCryptoResponse( UtilitiesSDKReturnCodes.ITERATION_COUNT_INCORRECT );
		}
		// keyLength
		if( keyLength == 0 ) {
			return new UtilitiesSDKCryptoResponse( UtilitiesSDKReturnCodes.OUTPUT_DATA_INCORRECT_LENGTH );
		}

		final byte[] outputData = PBKDF2_HMAC_SHA256.generateDerivedKey( password, salt, iterations, keyLength );

		return new UtilitiesSDKCryptoResponse( UtilitiesSDKReturnCodes.SUCCESS, outputData );
	}


    /**
     * Encrypts data provided as an input, using the specified symmetric encryption key and the indicated mechanism.
     * Supports DES, Triple DES & AES<br>
     *
     * @param mechanism The algorithm to use.<br>
     *                  Possible values:
     *                  <ul>
     *                  <li>UtilitiesSDKConstants.CIPHER_MECHANISM_DES to use DES algorithm</li>
     *                  <li>UtilitiesSDKConstants.CIPHER_MECHANISM_DES3 to use Triple DES algorithm</</>
     *                  <li>UtilitiesSDKConstants.CIPHER_MECHANISM_AES to use AES algorithm</</>
     *                  </ul>
     * @param mode The cipher mode to use.<br>
     *             Possible values:
     *             <ul>
     *             <li>UtilitiesSDKConstants.CIPHER_MODE_ECB to use Electronic Code Book mode (an initialization vector is not used)</li>
     *             <li>UtilitiesSDKConstants.CIPHER_MODE_CBC to use Cipher Block Chaining mode</<li>
     *             <li>UtilitiesSDKConstants.CIPHER_MODE_CFB to use Cipher Feedback mode</<li>
     *             </ul>
     * @param key The symmetric key used in the encryption.
     * @param iv The initialization vector used as a seed for the encryption.<br>
     *           Pass null if you want not want to use one.<br>
     *           Note: in CBC mode the iv length must be equal to the block length of the algorithm
     * @param inputData The data to encrypt
     *
     *
     * @return A <code>UtilitiesSDKCryptoResponse</code> with a response code indicating if the operation has been successful or not:<br>
     * <ul>
     * <li>UtilitiesSDKCryptoResponse.SUCCESS if no error occurred</li>
     * <li>UtilitiesSDKCryptoResponse.CRYPTO_MECANISM_INVALID if the mechanism provided is not supported</li>
     * <li>UtilitiesSDKCryptoResponse.CRYPTO_MODE_INVALID if the mode provided is not supported</li>
     * <li>UtilitiesSDKCryptoResponse.KEY_NULL if key was set to null</li>
     * <li>UtilitiesSDKCryptoResponse.KEY_INCORRECT_LENGTH if key does not have an appropriate length</li>
     * <li>UtilitiesSDKCryptoResponse.INPUT_DATA_NULL if inputData was set to null</li>
     * <li>UtilitiesSDKCryptoResponse.INPUT_DATA_INCORRECT_LENGTH if the input data does not have an appropriate length</li>
     * <li>UtilitiesSDKCryptoResponse.INITIAL_VECTOR_INCORRECT_LENGTH if initialization vector does not have an appropriate length</li>
     * </ul>
     * <br>
     * And, in case of success, a byte array with the resulting encrypted data.
     */
    public static UtilitiesSDKCryptoResponse encrypt( byte mechanism,
                                                      byte mode,
                                                      byte[] key,
                                                      byte[] iv,
                                                      byte[] inputData ) {

        final int returnCode = validateParameters(mechanism, mode, key, iv, inputData);
        if (returnCode != UtilitiesSDKReturnCodes.SUCCESS) {
            return new UtilitiesSDKCryptoResponse(returnCode);
        }

        final byte[] outputData = processCipher(true /* encrypt */, mechanism, mode, key, iv, inputData);

        return new UtilitiesSDKCryptoResponse(returnCode, outputData);
    }

	/**
     * Decrypts data provided as an input, using the specified symmetric encryption key and the indicated mechanism.
     * Supports DES, Triple DES & AES<br>
     *
     * @param mechanism The algorithm to use.<br>
     *                  Possible values:
     *                  <ul>
     *                  <li>UtilitiesSDKConstants.CIPHER_MECHANISM_DES to use DES algorithm</li>
     *                  <li>UtilitiesSDKConstants.CIPHER_MECHANISM_DES3 to use Triple DES algorithm</</>
     *                  <li>UtilitiesSDKConstants.CIPHER_MECHANISM_AES to use AES algorithm</</>
     *                  </ul>
     * @param mode The cipher mode to use.<br>
     *             Possible values:
     *             <ul>
     *             <li>UtilitiesSDKConstants.CIPHER_MODE_ECB to use Electronic Code Book mode (an initialization vector is not used)</li>
     *             <li>UtilitiesSDKConstants.CIPHER_MODE_CBC to use Cipher Block Chaining mode</<li>
     *             <li>UtilitiesSDKConstants.CIPHER_MODE_CFB to use Cipher Feedback mode</<li>
     *             </ul>
     * @param key The symmetric key used in the decryption.
     * @param iv The initialization vector used as a seed for the decryption.<br>
     *           Pass null if you want not want to use one.<br>
     *           Note: in CBC mode the iv length must be equal to the block length of the algorithm
     * @param inputData The data to decrypt
     *
     *
     * @return A <code>UtilitiesSDKCryptoResponse</code> with a response code indicating if the operation has been successful or not:<br>
     * <ul>
     * <li>UtilitiesSDKCryptoResponse.SUCCESS if no error occurred</li>
     * <li>UtilitiesSDKCryptoResponse.CRYPTO_MECANISM_INVALID if the mechanism provided is not supported</li>
     * <li>UtilitiesSDKCryptoResponse.CRYPTO_MODE_INVALID if the mode provided is not supported</li>
     * <li>UtilitiesSDKCryptoResponse.KEY_NULL if key was set to null</li>
     * <li>UtilitiesSDKCryptoResponse.KEY_INCORRECT_LENGTH if key does not have an appropriate length</li>
     * <li>UtilitiesSDKCryptoResponse.INPUT_DATA_NULL if inputData was set to null</li>
     * <li>UtilitiesSDKCryptoResponse.INPUT_DATA_INCORRECT_LENGTH if the input data does not have an appropriate length</li>
     * <li>UtilitiesSDKCryptoResponse.INITIAL_VECTOR_INCORRECT_LENGTH if initialization vector does not have an appropriate length</li>
     * </ul>
     * <br>
     * And, in case of success, a byte array with the resulting decrypted data.
     */
    public static UtilitiesSDKCryptoResponse decrypt( byte mechanism,
                                                      byte mode,
                                                      byte[] key,
                                                      byte[] iv,
                                                      byte[] inputData ) {

        // parameters validation
        final int returnCode = validateParameters(mechanism, mode, key, iv, inputData);
        if (returnCode != UtilitiesSDKReturnCodes.SUCCESS) {
            return new UtilitiesSDKCryptoResponse(returnCode);
        }

        final byte[] outputData = processCipher(false /* decrypt */, mechanism, mode, key, iv, inputData);

        return new UtilitiesSDKCryptoResponse(returnCode, outputData);
    }

    private static int validateParameters( byte mechanism, byte mode, byte[] key, byte[] iv, byte[] inputData ) {

        // key
        if( key == null ) {
            return UtilitiesSDKReturnCodes.KEY_NULL;
        }
        // data
        if( inputData == null ) {
            return UtilitiesSDKReturnCodes.INPUT_DATA_NULL;
        }

        // mechanism
        if( mechanism != UtilitiesSDKConstants.CIPHER_MECHANISM_DES && mechanism != UtilitiesSDKConstants.CIPHER_MECHANISM_DES3 && mechanism != UtilitiesSDKConstants.CIPHER_MECHANISM_AES ) {
            return UtilitiesSDKReturnCodes.CRYPTO_MECANISM_INVALID;
        }
        // mode
        if( mode != UtilitiesSDKConstants.CIPHER_MODE_ECB && mode != UtilitiesSDKConstants.CIPHER_MODE_CBC && mode != UtilitiesSDKConstants.CIPHER_MODE_CFB ) {
            return UtilitiesSDKReturnCodes.CRYPTO_MODE_INVALID;
        }

        final int blockSizeInBytes;
        switch( mechanism ) {
            case CIPHER_MECHANISM_DES:
                blockSizeInBytes = 8;
                final int keyLength = key.length;
                if( keyLength == blockSizeInBytes ) {
                    // make sure the inputData is the right length for the algorithm
                    if( mode != CIPHER_MODE_CFB && (inputData.length % blockSizeInBytes) != 0 ) {
                        return UtilitiesSDKReturnCodes.INPUT_DATA_INCORRECT_LENGTH;
                    }

                    // if there is an iv, its len must be equal to the block len to
                    // obtain an iv
                    if( mode == CIPHER_MODE_CBC && iv != null && iv.length != blockSizeInBytes ) {
                        return UtilitiesSDKReturnCodes.INITIAL_VECTOR_INCORRECT_LENGTH;
                    }
                }
                else {
                    return UtilitiesSDKReturnCodes.KEY_INCORRECT_LENGTH;
                }
                break;

            case CIPHER_MECHANISM_DES3:
                blockSizeInBytes = 8;
                final int keyLength2 = key.length;
                if( keyLength2 == 16 || keyLength2 == 24 ) {
                    // make sure the inputData is the right length for the algorithm
                    if( mode != CIPHER_MODE_CFB && (inputData.length % blockSizeInBytes) != 0 ) {
                        return UtilitiesSDKReturnCodes.INPUT_DATA_INCORRECT_LENGTH;
                    }

                    // if there is an iv, its len must be equal to the block len to
                    // obtain an iv
                    if( mode == CIPHER_MODE_CBC && iv != null && iv.length != blockSizeInBytes ) {
                        return UtilitiesSDKReturnCodes.INITIAL_VECTOR_INCORRECT_LENGTH;
                    }
                }
                else {
                    return UtilitiesSDKReturnCodes.KEY_INCORRECT_LENGTH;
                }
                break;

            case CIPHER_MECHANISM_AES:
            default:
                blockSizeInBytes = 16;
                final int keyLength3 = key.length;
                if( keyLength3 == 16 || keyLength3 == 24 || keyLength3 == 32 ) {
                    // make sure the inputData is the right length for the algorithm
                    if( mode != CIPHER_MODE_CFB && (inputData.length % blockSizeInBytes) != 0 ) {
                        return UtilitiesSDKReturnCodes.INPUT_DATA_INCORRECT_LENGTH;
                    }

                    // if there is an iv, its len must be equal to the block len to
                    // obtain an iv
                    if( mode == CIPHER_MODE_CBC && iv != null && iv.length != blockSizeInBytes ) {
                        return UtilitiesSDKReturnCodes.INITIAL_VECTOR_INCORRECT_LENGTH;
                    }
                }
                else {
                    return UtilitiesSDKReturnCodes.KEY_INCORRECT_LENGTH;
                }
                break;
        }

        return UtilitiesSDKReturnCodes.SUCCESS;
    }

    private static byte[] processCipher( boolean encrypt, byte mechanism, byte mode, byte[] key, byte[] iv, byte[] inputData ) {

        // allocate the output array, same length as the input
        final byte[] outputData = new byte[inputData.length];
        BlockCipher engine;

        switch( mechanism ) {
            case CIPHER_MECHANISM_DES:
                engine = new DESEngine();
                break;
            case CIPHER_MECHANISM_DES3:
                engine = new DESedeEngine();
                break;
            case CIPHER_MECHANISM_AES:
            default:
                engine = new AESEngine();
        }

        CipherParameters key1 = new KeyParameter( key );
        if( iv != null && mode != CIPHER_MODE_ECB ) {
            // if there is an iv & we are using the modes of operation that it
            // applies to.
            key1 = new ParametersWithIV( key1, iv );
        }

        if( mode == CIPHER_MODE_CBC || mode == CIPHER_MODE_CFB ) {

            BlockCipher bcCipher;
            if( mode == CIPHER_MODE_CBC ) {
                bcCipher = new CBCBlockCipher( engine );
            }
            else {
                // 8-bit cipher feedback
                bcCipher = new CFBBlockCipher( engine, 8 );
            }
            bcCipher.init( encrypt, key1 );

            int pos = 0;

            while( pos < inputData.length ) {
                pos += bcCipher.processBlock( inputData, pos, outputData, pos );
            }
        }
        else {
            // we are doing ECB Mode
            final BufferedBlockCipher buffCipher = new BufferedBlockCipher( engine );
            buffCipher.init( encrypt, key1 );
            buffCipher.processBytes( inputData, 0, inputData.length, outputData, 0 );
        }

        return outputData;
    }	

	// no need for instantiation
	private UtilitiesSDK() {
	}

}
