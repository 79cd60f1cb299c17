/*
 * Reads one access token and six endpoint URLs from the push_message_conf resource bundle once,
 * when the class is loaded, and keeps them in static fields. createPushMessageInstance then passes
 * those same values to a new MessageClientImpl on every call.
 */
package com.alnelia.message.client;

import com.alnelia.message.client.impl.MessageClientImpl;

import java.util.ResourceBundle;

/**
 * 推送消息客户端工厂
 * 
 */
public class MessageClientFactory {
	/**
	 * 相关推送消息配置属性文件名称
	 */
	private static final String CONF_FILE_NAME = "push_message_conf";
	private static String accessToken = null;
	private static String addUrl = null;
	private static String readUrl = null;
	private static String readMoreUrl = null;
	private static String listUrl = null;
	private static String countUrl = null;
	private static String listAllUrl = null;

	static {
		// A missing bundle or key makes ResourceBundle throw MissingResourceException here, so the
		// class fails to initialise.
		ResourceBundle rb = ResourceBundle.getBundle(CONF_FILE_NAME);

		accessToken = rb.getString("push.message.access.token");
		addUrl = rb.getString("push.message.add.url");
		readUrl = rb.getString("push.message.read.url");
		readMoreUrl = rb.getString("push.message.read.more.url");
		listUrl = rb.getString("push.message.list.url");
		countUrl = rb.getString("push.message.count.url");
		listAllUrl = rb.getString("push.message.list.all.url");
	}

	private MessageClientFactory() {
	}

	/**
	 * 创建推送消息客户端对象实例
	 * 
	 * @return 推送消息客户端对象实例
	 */
	public static MessageClient createPushMessageInstance() {
		// All seven arguments are Strings, so they must stay in the constructor's parameter order:
		// token, then the add, read, read-more, list, count and list-all URLs.
		return new MessageClientImpl(accessToken, addUrl, readUrl, readMoreUrl, listUrl, countUrl, listAllUrl);
	}
}
