/*
 * Defines the integer error codes of the WSQ1000 package and maps a code back to its constant's
 * name for messages. Codes are grouped into numeric bands by kind of failure, with gaps inside and
 * between bands. getErrorName is a stateless lookup, and any int yields a string, never null.
 */
package com.belvaza.WSQ1000;

/**
 * Holds only static members, so no instance is ever needed.
 */
public class WSQ1000ErrorCodes
{
	/**
	 * Zero means success, and every failure code here is positive.
	 */
	public final static int NO_ERRORS				= 0;
/* Parameter related errors */
	public final static int NULL_OBJ_PTR				= 1;
/* Input image buffer related errors */
	public final static int NULL_INPUT_IMAGE_BUF		= 10;
	public final static int INPUT_FILE_NOT_FOUND		= 11;
	public final static int PARSING_INPUT_IMAGE			= 12;
	public final static int INVALID_INPUT_FORMAT		= 13;
	/**
	 * The input band skips 14 to 18, so code values can't be treated as sequential when looping or
	 * range-checking.
	 */
	public final static int INVALID_INPUT_NOT_GRAY		= 19;
	public final static int INVALID_INPUT_FILE			= 20;
	public final static int INPUT_IMG_EMPTY				= 30;
	/**
	 * INVALID_OUTPUT_RES sits at 40, among the input codes and below the output band that starts
	 * at 50.
	 */
	public final static int INVALID_OUTPUT_RES			= 40;
/* Output image buffer related errors */
	public final static int NO_INPUT_IMG_PRESENT		= 50;
	public final static int NULL_OUTPUT_IMG_BUF			= 51;
	public final static int OUTPUT_BUF_TOO_SMALL		= 52;
	public final static int WRITING_OUTPUT_FILE			= 53;
	public final static int INVALID_OUTPUT_FORMAT		= 54;
	public final static int NO_OUTPUT_IMG_PRESENT		= 55;
	public final static int WRONG_INPUT_FORMAT			= 56;
/* JPEG 2000 related errors */
	public final static int J2K_COMPRESSION				= 60;
	public final static int J2K_DECOMPRESSION			= 61;
	public final static int UNSUPPORTED_J2K_IMAGE		= 62;
/* WSQ related errors */
	public final static int WSQ_COMPRESSION				= 65;
	public final static int WSQ_DECOMPRESSION			= 66;
/* Misc errors */
	public final static int SUPPORT_LIB					= 70;
/* Comment related errors */
	public final static int NULL_COMMENT_PTR			= 75;
	public final static int INVALID_COMMENT_INDEX		= 76;
/* Quality buffer errors */
	public final static int QUAL_BUF_TOO_SMALL			= 80;
	public final static int INVALID_QUAL_FORMAT			= 81;
	public final static int WRITING_QUAL_FILE			= 82;
/* Key image buffer related errors */
	public final static int KEY_BUF_TOO_SMALL			= 85;
	public final static int INVALID_KEY_ROWS			= 86;
	public final static int INVALID_KEY_COLS			= 87;
	public final static int INVALID_KEY_FORMAT			= 88;
	public final static int WRITING_KEY_FILE			= 89;
/* Standard errors */
	public final static int ARGUMENT_NULL				= 95;
	public final static int ARGUMENT_OUT_OF_RANGE		= 96;
	public final static int INDEX_OUT_OF_RANGE			= 97;
	public final static int OUT_OF_MEMORY				= 100;

	/**
	 * Returns the constant's identifier as text: 52 gives "OUTPUT_BUF_TOO_SMALL", and 42, which no
	 * constant holds, gives "Unknown error #42".
	 */
	public static String getErrorName(int errorCode)
	{
		// This empty value is never returned, because every case, default included, assigns a
		// name.
		String errorName = "";
		
		// A new constant must be added here by hand, or it falls through to the default.
		switch( errorCode ) {
		case NO_ERRORS:
			errorName = "NO_ERRORS";		
			break;
		case NULL_OBJ_PTR:
			errorName = "NULL_OBJ_PTR";
			break;
		case NULL_INPUT_IMAGE_BUF:
			errorName = "NULL_INPUT_IMAGE_BUF";
			break;
		case INPUT_FILE_NOT_FOUND: 
			errorName = "INPUT_FILE_NOT_FOUND";
			break;
		case PARSING_INPUT_IMAGE:
			errorName = "PARSING_INPUT_IMAGE";
			break;
		case INVALID_INPUT_FORMAT:
			errorName = "INVALID_INPUT_FORMAT";
			break;
		case INVALID_INPUT_NOT_GRAY: 
			errorName = "INVALID_INPUT_NOT_GRAY";
			break;
		case INVALID_INPUT_FILE:
			errorName = "INVALID_INPUT_FILE";
			break;
		case INPUT_IMG_EMPTY:
			errorName = "INPUT_IMG_EMPTY";
			break;
		case INVALID_OUTPUT_RES:
			errorName = "INVALID_OUTPUT_RES";		
			break;
		case NO_INPUT_IMG_PRESENT:
			errorName = "NO_INPUT_IMG_PRESENT";
			break;
		case NULL_OUTPUT_IMG_BUF:
			errorName = "NULL_OUTPUT_IMG_BUF";
			break;
		case OUTPUT_BUF_TOO_SMALL: 
			errorName = "OUTPUT_BUF_TOO_SMALL";
			break;
		case WRITING_OUTPUT_FILE:
			errorName = "WRITING_OUTPUT_FILE";
			break;
		case INVALID_OUTPUT_FORMAT:
			errorName = "INVALID_OUTPUT_FORMAT";
			break;
		case NO_OUTPUT_IMG_PRESENT: 
			errorName = "NO_OUTPUT_IMG_PRESENT";
			break;
		case WRONG_INPUT_FORMAT:
			errorName = "WRONG_INPUT_FORMAT";
			break;
		case J2K_COMPRESSION:
			errorName = "J2K_COMPRESSION";
			break;
		case J2K_DECOMPRESSION:
			errorName = "J2K_DECOMPRESSION";
			break;
		case UNSUPPORTED_J2K_IMAGE: 
			errorName = "UNSUPPORTED_J2K_IMAGE";
			break;
		case WSQ_COMPRESSION:
			errorName = "WSQ_COMPRESSION";
			break;
		case WSQ_DECOMPRESSION:
			errorName = "WSQ_DECOMPRESSION";
			break;
		case SUPPORT_LIB:
			errorName = "SUPPORT_LIB";
			break;
		case NULL_COMMENT_PTR:
			errorName = "NULL_COMMENT_PTR";
			break;
		case INVALID_COMMENT_INDEX: 
			errorName = "INVALID_COMMENT_INDEX";
			break;
		case QUAL_BUF_TOO_SMALL:
			errorName = "QUAL_BUF_TOO_SMALL";
			break;
		case INVALID_QUAL_FORMAT:
			errorName = "INVALID_QUAL_FORMAT";
			break;
		case WRITING_QUAL_FILE:
			errorName = "WRITING_QUAL_FILE";
			break;
		case KEY_BUF_TOO_SMALL:
			errorName = "KEY_BUF_TOO_SMALL";
			break;
		case INVALID_KEY_ROWS:
			errorName = "INVALID_KEY_ROWS";
			break;
		case INVALID_KEY_COLS:
			errorName = "INVALID_KEY_COLS";
			break;
		case INVALID_KEY_FORMAT:
			errorName = "INVALID_KEY_FORMAT";
			break;
		case WRITING_KEY_FILE:
			errorName = "WRITING_KEY_FILE";
			break;
		case ARGUMENT_NULL:
			errorName = "ARGUMENT_NULL";
			break;
		case ARGUMENT_OUT_OF_RANGE: 
			errorName = "ARGUMENT_OUT_OF_RANGE";
			break;
		case INDEX_OUT_OF_RANGE:
			errorName = "INDEX_OUT_OF_RANGE";
			break;
		case OUT_OF_MEMORY:
			errorName = "OUT_OF_MEMORY";
			break;
		// Negative and unlisted codes end up here, and the number is appended so the caller still
		// sees the raw value.
		default:	
			errorName = "Unknown error #" + errorCode;
		}

		return errorName;
	}
	
	
}
