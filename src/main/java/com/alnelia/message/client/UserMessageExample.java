/*
 * Collects query conditions as an ordered list of QueryPropertiesVO entries for MessageClientImpl
 * to send as filters. Each entry holds a field path, a value, an operator and a relation of "and"
 * or "or". Every builder method builds its entries through common, appends them and returns this,
 * so calls can be chained. Account conditions address the field "users.<account>", which
 * pushMessage fills with 0 for each recipient. The read and unread methods compare that field with
 * 1 and 0.
 */
package com.alnelia.message.client;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 封装消息子系统的多种查询条件
 * 
 */
public class UserMessageExample {
	/**
	 * getAndQueryProperties returns this same list, not a copy, so changes made through it also
	 * change the example.
	 */
	List<QueryPropertiesVO> andQueryProperties;

	public UserMessageExample() {
		super();
		// LinkedList keeps conditions in the order they were added, and that order is the order in
		// which they are sent.
		andQueryProperties = new LinkedList<QueryPropertiesVO>();
	}

	public List<QueryPropertiesVO> getAndQueryProperties() {
		return andQueryProperties;
	}

	/**
	 * Matches the message ID stored under the field "_id".
	 */
	public UserMessageExample andIdEq(String id) {
		QueryPropertiesVO queryPropertiesVo = common("_id", id, "=", "and");
		andQueryProperties.add(queryPropertiesVo);
		return this;
	}

	/**
	 * The "or" relation is only stored on the entry. Nothing here groups entries, so the whole
	 * list stays flat.
	 */
	public UserMessageExample orIdEq(String id) {
		QueryPropertiesVO queryPropertiesVo = common("_id", id, "=", "or");
		andQueryProperties.add(queryPropertiesVo);
		return this;
	}

	/**
	 * The value {0, 1} with "in" matches the account in either state, so this selects every
	 * message the account received. For example, andAccount("alice") adds field "users.alice",
	 * operator "in" and value [0, 1]. A null account becomes the field "users.null" through string
	 * concatenation.
	 */
	public UserMessageExample andAccount(String account) {
		QueryPropertiesVO queryPropertiesVo = common("users." + account, new int[] { 0, 1 }, "in", "and");
		andQueryProperties.add(queryPropertiesVo);
		return this;
	}

	public UserMessageExample orAccount(String account) {
		QueryPropertiesVO queryPropertiesVo = common("users." + account, new int[] { 0, 1 }, "in", "or");
		andQueryProperties.add(queryPropertiesVo);
		return this;
	}

	public UserMessageExample andAccountRead(String account) {
		// Compares the account's entry with 1.
		QueryPropertiesVO queryPropertiesVo = common("users." + account, 1, "=", "and");
		andQueryProperties.add(queryPropertiesVo);
		return this;
	}

	public UserMessageExample orAccountRead(String account) {
		QueryPropertiesVO queryPropertiesVo = common("users." + account, 1, "=", "or");
		andQueryProperties.add(queryPropertiesVo);
		return this;
	}

	public UserMessageExample andAccountUnread(String account) {
		// Compares the account's entry with 0.
		QueryPropertiesVO queryPropertiesVo = common("users." + account, 0, "=", "and");
		andQueryProperties.add(queryPropertiesVo);
		return this;
	}

	public UserMessageExample orAccountUnread(String account) {
		QueryPropertiesVO queryPropertiesVo = common("users." + account, 0, "=", "or");
		andQueryProperties.add(queryPropertiesVo);
		return this;
	}

	/**
	 * The Date is stored as given, so its wire format is whatever JsonUtil produces when the
	 * criteria are serialised.
	 */
	public UserMessageExample andCreateTimeGt(Date createTime) {
		QueryPropertiesVO queryPropertiesVo = common("createTime", createTime, ">", "and");
		andQueryProperties.add(queryPropertiesVo);
		return this;
	}

	public UserMessageExample orCreateTimeGt(Date createTime) {
		QueryPropertiesVO queryPropertiesVo = common("createTime", createTime, ">", "or");
		andQueryProperties.add(queryPropertiesVo);
		return this;
	}

	public UserMessageExample andCreateTimeLt(Date createTime) {
		QueryPropertiesVO queryPropertiesVo = common("createTime", createTime, "<", "and");
		andQueryProperties.add(queryPropertiesVo);
		return this;
	}

	public UserMessageExample orCreateTimeLt(Date createTime) {
		QueryPropertiesVO queryPropertiesVo = common("createTime", createTime, "<", "or");
		andQueryProperties.add(queryPropertiesVo);
		return this;
	}

	public UserMessageExample andCreateTimeEq(Date createTime) {
		QueryPropertiesVO queryPropertiesVo = common("createTime", createTime, "=", "and");
		andQueryProperties.add(queryPropertiesVo);
		return this;
	}

	public UserMessageExample orCreateTimeEq(Date createTime) {
		QueryPropertiesVO queryPropertiesVo = common("createTime", createTime, "=", "or");
		andQueryProperties.add(queryPropertiesVo);
		return this;
	}

	public UserMessageExample andCreateTimeGe(Date createTime) {
		QueryPropertiesVO queryPropertiesVo = common("createTime", createTime, ">=", "and");
		andQueryProperties.add(queryPropertiesVo);
		return this;
	}

	public UserMessageExample orCreateTimeGe(Date createTime) {
		QueryPropertiesVO queryPropertiesVo = common("createTime", createTime, ">=", "or");
		andQueryProperties.add(queryPropertiesVo);
		return this;
	}

	public UserMessageExample andCreateTimeLe(Date createTime) {
		QueryPropertiesVO queryPropertiesVo = common("createTime", createTime, "<=", "and");
		andQueryProperties.add(queryPropertiesVo);
		return this;
	}

	public UserMessageExample orCreateTimeLe(Date createTime) {
		QueryPropertiesVO queryPropertiesVo = common("createTime", createTime, "<=", "or");
		andQueryProperties.add(queryPropertiesVo);
		return this;
	}

	/**
	 * The text is stored as given; no wildcard characters are added here.
	 */
	public UserMessageExample andTitleLike(String title) {
		QueryPropertiesVO queryPropertiesVo = common("title", title, "like", "and");
		andQueryProperties.add(queryPropertiesVo);
		return this;
	}

	public UserMessageExample orTitleLike(String title) {
		QueryPropertiesVO queryPropertiesVo = common("title", title, "like", "or");
		andQueryProperties.add(queryPropertiesVo);
		return this;
	}

	public UserMessageExample andContentLike(String content) {
		QueryPropertiesVO queryPropertiesVo = common("content", content, "like", "and");
		andQueryProperties.add(queryPropertiesVo);
		return this;
	}

	public UserMessageExample orContentLike(String content) {
		QueryPropertiesVO queryPropertiesVo = common("content", content, "like", "or");
		andQueryProperties.add(queryPropertiesVo);
		return this;
	}

	/**
	 * companyCode is read from under extras because pushMessage puts the company code into the
	 * extras map. Only an "and" form exists.
	 */
	public UserMessageExample andCompanyCodeEq(String companyCode) {
		QueryPropertiesVO queryPropertiesVo = common("extras.companyCode", companyCode, "=", "and");
		andQueryProperties.add(queryPropertiesVo);
		return this;
	}

	public UserMessageExample andTypeEq(String type) {
		QueryPropertiesVO queryPropertiesVo = common("type", type, "=", "and");
		andQueryProperties.add(queryPropertiesVo);
		return this;
	}

	public UserMessageExample orTypeEq(String type) {
		QueryPropertiesVO queryPropertiesVo = common("type", type, "=", "or");
		andQueryProperties.add(queryPropertiesVo);
		return this;
	}

	/**
	 * A null map throws before any entry is added, and an empty map adds nothing. Entries are
	 * added in the map's iteration order.
	 */
	public UserMessageExample andExtrasEq(Map<String, String> extras) {
		if (extras == null) {
			throw new NullPointerException("extras不能为空");
		}

		for (Map.Entry<String, String> entry : extras.entrySet()) {
			// For example, {"dept":"hr"} becomes field "extras.dept", value "hr", operator "=" and
			// relation "and".
			QueryPropertiesVO queryPropertiesVo = common("extras." + entry.getKey(), entry.getValue(), "=", "and");
			andQueryProperties.add(queryPropertiesVo);
		}

		return this;
	}

	/**
	 * Only builds the entry; each caller decides whether to append it.
	 */
	private QueryPropertiesVO common(String key, Object value, String oper, String relation) {
		QueryPropertiesVO queryPropertiesVo = new QueryPropertiesVO();
		queryPropertiesVo.setField(key);
		queryPropertiesVo.setVal(value);
		queryPropertiesVo.setOper(oper);
		queryPropertiesVo.setRelation(relation);
		return queryPropertiesVo;
	}
}
