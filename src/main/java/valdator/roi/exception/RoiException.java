/*
 * Base checked exception that carries an error code, an error key and a copy of the message, in
 * addition to the standard message and cause, and each can be changed after construction. Unless a
 * constructor sets them, the code is 1 and the key is valdator.roi.remote.exception.UnKnown. The
 * no-argument constructor leaves errorMessage null. The printStackTrace overrides print the
 * standard trace, which already lists the cause, and then print the cause's own trace again below
 * a Root Cause separator.
 */
package valdator.roi.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

public class RoiException extends Exception {

	private int errorCode = 1;
	private String errorKey = "valdator.roi.remote.exception.UnKnown";
	private String errorMessage = null;
		
	public RoiException() {
		super();
	}

	public RoiException(String msg, String errorKey, int errorCode, Throwable e) {
		super(msg, e);
		this.errorMessage = msg;
		this.errorKey = errorKey;
		this.errorCode = errorCode;
	}
	
	/**
	 * This constructor keeps the default error code 1.
	 */
	public RoiException(String msg, String errorKey, Throwable e) {
		super(msg, e);
		this.errorMessage = msg;
		this.errorKey = errorKey;
	}
	
	public RoiException(String msg) {
		super(msg);
		this.errorMessage = msg;
	}
	
	public RoiException(String msg, Throwable e) {
		super(msg, e);
		this.errorMessage = msg;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorKey() {
		return errorKey;
	}

	public void setErrorKey(String errorKey) {
		this.errorKey = errorKey;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	/**
	 * Gibt den Nested Exception zurück, falls vorhanden
	 */
	public Throwable getNestedException() {
		// Returns the same object as getCause.
		return this.getCause();
	}
	
	/**
	 * Gibt den Stack Trace über die impegankten Exceptions und sich selber aus.
	 */
	@Override
	public void printStackTrace() {
		// Any exception raised while printing is swallowed, so this method never propagates one.
		try {
			super.printStackTrace();
			if(this.getCause() != null) {
				// The separator goes to System.out, while super.printStackTrace() writes to
				// System.err, so the two parts of the output can appear on different streams.
				System.out.println(" -------------- Root Cause ---------------");
				this.getCause().printStackTrace();
			}
		} catch(Exception e) {}
	}
	
	/**
	 * Gibt den Stack Trace über die impegankten Exceptions und sich selber aus.
	 */
	@Override
	public void printStackTrace(PrintStream s) {
		try {
			super.printStackTrace(s);
			if(this.getCause() != null) {
				s.println(" -------------- Root Cause ---------------");
				this.getCause().printStackTrace(s);
			}
		} catch(Exception e) {}
	}
	
	/**
	 * Gibt den Stack Trace über die impegankten Exceptions und sich selber aus.
	 */
	@Override
	public void printStackTrace(PrintWriter s) {
		try {
			super.printStackTrace(s);
			if(this.getCause() != null) {
				s.println(" -------------- Root Cause ---------------");
				this.getCause().printStackTrace(s);
			}
		} catch(Exception e) {}
	}

}
