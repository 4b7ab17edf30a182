// Replaces a class of an outside helper library (com.common) that can't be had.
package com.common.codec;

/** Thrown for text that is no valid Base64. */
public class CodecException extends Exception {

	public CodecException(Throwable cause) {
		super(cause);
	}
}
