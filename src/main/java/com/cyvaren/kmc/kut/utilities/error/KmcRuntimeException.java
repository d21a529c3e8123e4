/*
 * Unchecked counterpart of KmcException that also carries an ErrorInfo: the message is the code
 * and message joined by ": ", and without an explicit cause the error description becomes a bare
 * Throwable cause.
 */
package com.cyvaren.kmc.kut.utilities.error;

public class KmcRuntimeException extends RuntimeException
{
	private static final long serialVersionUID = 1279862250221568252L;
	
	private ErrorInfo errorInfo;
	
	public ErrorInfo getErrorInfo(){
		return errorInfo;
	}
	
	public KmcRuntimeException(ErrorInfo objErrInfo) {
		super(objErrInfo.getErr()+": "+objErrInfo.getErrMsg(), new Throwable ( objErrInfo.getErrDesc() ) );
		errorInfo = objErrInfo;
	}

	public KmcRuntimeException(ErrorInfo objErrInfo, Throwable cause) {
		super(objErrInfo.getErr()+": "+objErrInfo.getErrMsg(), cause);
		errorInfo = objErrInfo;
	}

}
