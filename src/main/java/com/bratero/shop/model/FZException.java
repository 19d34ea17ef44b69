package com.bratero.shop.model;

/**
 * Error raised by the SDK tasks (downloads, parsing).
 */
public class FZException extends Exception {

	public FZException(String message, Throwable cause) {
		super(message, cause);
	}
}
