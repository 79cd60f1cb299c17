/*
 * Checked exception that pushMessage throws when the service does not report success.
 */
package com.alnelia.message.client.exception;

/**
 * 推送消息时，抛出的异常
 * 
 */
public class PushErrorException extends Exception {
	private static final long serialVersionUID = 1L;

	public PushErrorException(String msg) {
		super(msg);
	}

	public PushErrorException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
