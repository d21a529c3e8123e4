package com.cyvevex.digipass.sdk.utils.utilities;

/**
 * Interface grouping all the UtilitiesSDK types of return codes.
 */
public interface UtilitiesSDKReturnCodes {

	/**
	 * Success!
	 */
	int SUCCESS = 0;


	// general codes (also used for crypto)

	/**
	 * The cipher method is invalid.
	 */
	int CRYPTO_MECANISM_INVALID = -4201;

	/**
	 * The cipher mode is invalid.
	 */
	int CRYPTO_MODE_INVALID = -4202;

	/**
	 * The key is null.
	 */
	int KEY_NULL = -4203;

	/**
	 * The key length is incorrect.
	 */
	int KEY_INCORRECT_LENGTH = -4204;

	/**
	 * The input data is null.
	 */
	int INPUT_DATA_NULL = -4205;

	/**
	 * The input data length is incorrect.
	 */
	int INPUT_DATA_INCORRECT_LENGTH = -4206;

	/**
	 * The initial vector length is incorrect.
	 */
	int INITIAL_VECTOR_INCORRECT_LENGTH = -4207;

	/**
	 * The output data is null.
	 */
	int OUTPUT_DATA_NULL = -4208;

    /**
	 * The output data length is incorrect.
	 */
	int OUTPUT_DATA_INCORRECT_LENGTH = -4209;	

	/**
	 * The input key is null.
	 */
	int INPUT_KEY_NULL = -4210;

	/**
	 * The salt is null.
	 */
	int SALT_NULL = -4211;

	/**
	 * The iteration count is incorrect.
	 */
	int ITERATION_COUNT_INCORRECT = -4212;
}
