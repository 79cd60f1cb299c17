/*
 * A reply holding one page of matching messages plus the number of matches across all pages.
 */
package com.alnelia.message.client;

import java.util.List;

/**
 * 分页查询结果
 * 
 */
public class MessagePageVO extends AbstractResultVO {
	private List<UserMessage> list;

	/**
	 * 符合条件的消息总数
	 */
	private long total;

	public List<UserMessage> getList() {
		return list;
	}

	public void setList(List<UserMessage> list) {
		this.list = list;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}
}
