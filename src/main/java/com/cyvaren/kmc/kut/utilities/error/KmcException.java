/*
 * Checked exception that carries an ErrorInfo: its message is the error code and message joined by
 * ": ", and the one-argument form wraps the error description in a bare Throwable used as the
 * cause.
 */
package com.cyvaren.kmc.kut.utilities.error;

public class KmcException extends Exception
{
	private static final long serialVersionUID = 1279862250221568252L;
	
	private ErrorInfo errorInfo;
	
	public ErrorInfo getErrorInfo(){
		return errorInfo;
	}
	
	public KmcException(ErrorInfo objErrInfo) {
		super(objErrInfo.getErr()+": "+objErrInfo.getErrMsg(), new Throwable ( objErrInfo.getErrDesc() ) );
		errorInfo = objErrInfo;
	}

	public KmcException(ErrorInfo objErrInfo, Throwable cause) {
		super(objErrInfo.getErr()+": "+objErrInfo.getErrMsg(), cause);
		errorInfo = objErrInfo;
	}

}
