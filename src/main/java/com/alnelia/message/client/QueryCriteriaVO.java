/*
 * Request body for list and count queries: a 1-based page and page size, a sort direction per
 * field, and an ordered list of filter conditions.
 */
package com.alnelia.message.client;

import java.util.List;
import java.util.Map;

/**
 * 查询请求体
 * 
 */
public class QueryCriteriaVO {
	/**
	 * Counted from 1; the stub server skips (page - 1) * pageSize matches, so page 2 at size 2
	 * starts at the third match.
	 */
	private int page;

	private int pageSize;

	/**
	 * 字段 -> ASC或DESC
	 */
	private Map<String, String> sorts;

	/**
	 * Applied in list order; each filter after the first joins the result so far by its own
	 * relation.
	 */
	private List<QueryPropertiesVO> filters;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public Map<String, String> getSorts() {
		return sorts;
	}

	public void setSorts(Map<String, String> sorts) {
		this.sorts = sorts;
	}

	public List<QueryPropertiesVO> getFilters() {
		return filters;
	}

	public void setFilters(List<QueryPropertiesVO> filters) {
		this.filters = filters;
	}
}
