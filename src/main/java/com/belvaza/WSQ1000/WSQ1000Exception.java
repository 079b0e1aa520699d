/*
 * Wraps an error code, its name and its descriptions in a checked exception, and builds the
 * message from those fields rather than from a message passed to the superclass.
 */
package com.belvaza.WSQ1000;

public class WSQ1000Exception extends Exception
{
	protected int errorCode;
	protected String errorName;
	protected String errorDescription;
	protected String errorLongDescription;

	/**
	 * The constructors are package-private, so only code in this package can create the exception.
	 */
	WSQ1000Exception()
	{
		errorCode = 0;
		errorName = "";
	}
	
	WSQ1000Exception(int errorCode)
	{
		this.errorCode = errorCode;
		errorName = "";
	}

	WSQ1000Exception(int errorCode, String errorName)
	{
		this.errorName = errorName;
		this.errorCode = errorCode;
	}
	WSQ1000Exception(int errorCode, String errorName, String errorDescription)
	{
		this.errorCode = errorCode;
		this.errorName = errorName;
		this.errorDescription = errorDescription;
	}
	WSQ1000Exception(int errorCode, String errorName, String errorDescription, String errorLongDescription)
	{
		this.errorCode = errorCode;
		this.errorName = errorName;
		this.errorDescription = errorDescription;
		
		// Only this constructor turns a null long description into an empty string, and getString
		// treats null and empty alike.
		if (errorLongDescription != null) {
			this.errorLongDescription = errorLongDescription;
		} else {
			this.errorLongDescription = "";
		}
	}
	
	/**
	 * Throwable's toString and stack traces therefore show the getString text.
	 */
	@Override
	public String getMessage()	{
		return getString(); 
	}

	public long getCode() {
		return errorCode;	
	}

	public String getName() {
		return errorName;	
	}

	public String getDescription()	{
		return errorDescription;	
	}
	
	public String getString() {
		if (errorLongDescription == null || errorLongDescription.length() == 0) {	
			// Code 66 with name "WSQ_DECOMPRESSION" and description "x" gives
			// "ERROR:66:WSQ_DECOMPRESSION: x"; a null description prints as "null".
			return "ERROR:" + errorCode + ":" + errorName + ": " + errorDescription;
		} else {
			return "ERROR:" + errorCode + ":" + errorName + ": " + errorDescription + "\n" + errorLongDescription;
		}
		
	}
	
}
