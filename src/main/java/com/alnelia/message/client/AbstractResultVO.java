/*
 * Carries the status code and message of a server reply; MessagePageVO extends it to add a page of
 * messages.
 */
package com.alnelia.message.client;

/**
 * 服务端返回结果
 * 
 */
public class AbstractResultVO {
	/**
	 * 200表示成功
	 */
	private int code;

	private String message;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
