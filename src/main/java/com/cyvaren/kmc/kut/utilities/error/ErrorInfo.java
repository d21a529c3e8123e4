package com.cyvaren.kmc.kut.utilities.error;

/**
 * Error codes, each an offset within its group's base in ErrGrp, with a short message and a
 * description.
 */
public enum ErrorInfo {
	KMC_SUCCESS(0, "OK", "The operation succeeded."),
	KMC_GN_UNKNOWN_ERROR(ErrGrp.KMC_GN_BASE + 1, "Unknown error", "An unexpected error occurred.");

	private final int _err;
	private final String _errMsg;
	private final String _errDesc;

	ErrorInfo(int err, String errMsg, String errDesc) {
		_err = err;
		_errMsg = errMsg;
		_errDesc = errDesc;
	}

	public int getErr() { return _err; }
	public String getErrMsg() { return _errMsg; }
	public String getErrDesc() { return _errDesc; }
}
