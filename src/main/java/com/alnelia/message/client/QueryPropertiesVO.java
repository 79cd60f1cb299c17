/*
 * One filter condition: a dotted field path, an operator, a value to compare against, and how it
 * joins the conditions before it.
 */
package com.alnelia.message.client;

/**
 * 一个查询条件
 * 
 */
public class QueryPropertiesVO {
	/**
	 * 字段路径，如title、users.u1、extras.companyCode
	 */
	private String field;

	/**
	 * The stub server compares two numbers by value, with dates as epoch milliseconds, and
	 * anything else by its text; for in this is a list.
	 */
	private Object val;

	/**
	 * =、in、>、<、>=、<=、like
	 */
	private String oper;

	/**
	 * and或or
	 */
	private String relation;

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public Object getVal() {
		return val;
	}

	public void setVal(Object val) {
		this.val = val;
	}

	public String getOper() {
		return oper;
	}

	public void setOper(String oper) {
		this.oper = oper;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}
}
