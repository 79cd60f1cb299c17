/*
 * One message as the server stores and returns it: text, type, a read mark per recipient,
 * free-form extras, creation time and sender. Jackson maps the id to and from the JSON key _id.
 */
package com.alnelia.message.client;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.Map;

/**
 * 用户消息
 * 
 */
public class UserMessage {
	/**
	 * 消息ID，JSON中名为_id
	 */
	@JsonProperty("_id")
	private String id;

	private String title;

	private String content;

	/**
	 * system或personal
	 */
	private String type;

	/**
	 * 用户帐号 -> 0未读，1已读
	 */
	private Map<String, Integer> users;

	/**
	 * Free-form string pairs; the tests read companyCode back from here, next to caller keys such
	 * as url or kind.
	 */
	private Map<String, String> extras;

	/**
	 * Without explicit sorts, the tests expect lists newest first by this time; they also read it
	 * back to build time-range filters.
	 */
	private Date createTime;

	private String sender;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Each recipient maps to 0 until marked read, then to 1; marking an account that was not sent
	 * the message leaves the map unchanged.
	 */
	public Map<String, Integer> getUsers() {
		return users;
	}

	public void setUsers(Map<String, Integer> users) {
		this.users = users;
	}

	public Map<String, String> getExtras() {
		return extras;
	}

	public void setExtras(Map<String, String> extras) {
		this.extras = extras;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}
}
