/*
 * Serialises each request to JSON with JsonUtil and POSTs it through postRequest to one of the six
 * configured URLs, sending the access token as a header. pushMessage validates its input, builds a
 * UserMessage with every recipient set to 0 and returns the response's message field as the ID.
 * count parses that field as a number, while listMessage and listAll decode a MessagePageVO. Most
 * failures are logged and turn into null, 0L or no result instead of an exception. Each request
 * opens and closes its own HTTP client, and the fields are only set in the constructor.
 */
package com.alnelia.message.client.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.alnelia.message.client.AbstractResultVO;
import com.alnelia.message.client.JsonUtil;
import com.alnelia.message.client.MessageClient;
import com.alnelia.message.client.MessagePageVO;
import com.alnelia.message.client.QueryCriteriaVO;
import com.alnelia.message.client.UserMessage;
import com.alnelia.message.client.UserMessageExample;
import com.alnelia.message.client.exception.PushErrorException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 推送消息处理客户端实现类
 * 
 */
public class MessageClientImpl implements MessageClient {
	/**
	 * 日志
	 */
	private static Logger log = LoggerFactory.getLogger(MessageClientImpl.class);

	/**
	 * Sent as the "access_token" header on every request.
	 */
	private String pushMessageAccessToken = null;

	private String addRequestUrl = null;

	private String readRequestUrl = null;

	private String readMoreRequestUrl = null;

	private String listRequestUrl = null;

	private String countRequestUrl = null;

	private String listAllRequestUrl = null;

	public MessageClientImpl(String token, String addUrl, String readUrl, String readMoreUrl, String listUrl, String countUrl,
	        String listAllUrl) {
		this.pushMessageAccessToken = token;
		this.addRequestUrl = addUrl;
		this.readRequestUrl = readUrl;
		this.readMoreRequestUrl = readMoreUrl;
		this.listRequestUrl = listUrl;
		this.countRequestUrl = countUrl;
		this.listAllRequestUrl = listAllUrl;
	}

	@Override
	public String pushMessage(String title, String content, String type, Set<String> accounts, Map<String, String> extras,
	        String companyCode, String sender) throws PushErrorException {
		// Blank means null or only whitespace after trim. These checks run before type is
		// examined, and sender may be null.
		if (companyCode == null || "".equals(companyCode.trim())) {
			throw new IllegalArgumentException("公司编码[companyCode]不能为空");
		}

		if (title == null || "".equals(title.trim())) {
			throw new IllegalArgumentException("标题[title]不能为空");
		}

		if (content == null || "".equals(content.trim())) {
			throw new IllegalArgumentException("内容[content]不能为空");
		}

		if (extras == null) {
			extras = new HashMap<String, String>();
		}

		// When a map is passed, this writes into the caller's own map and replaces any existing
		// "companyCode" entry.
		extras.put("companyCode", companyCode);

		// A null type makes the String switch throw NullPointerException. The accounts check only
		// runs once the type is accepted.
		switch (type) {
			case "system":
			case "personal":
				if (accounts == null || accounts.isEmpty()) {
					throw new IllegalArgumentException("账号[accounts]不能为空");
				}

				UserMessage userMessage = new UserMessage();
				userMessage.setTitle(title);
				userMessage.setContent(content);
				userMessage.setType(type);

				Map<String, Integer> users = new HashMap<String, Integer>();

				for (String account : accounts) {
					// Every recipient starts at 0, which the unread query in UserMessageExample
					// matches.
					users.put(account, 0);
				}

				userMessage.setUsers(users);
				userMessage.setExtras(extras);
				userMessage.setCreateTime(new Date());
				userMessage.setSender(sender);

				try {
					String body = JsonUtil.writeValueAsString(userMessage);
					String responseBody = postRequest(this.addRequestUrl, body);
					AbstractResultVO vo = null;

					// postRequest returns null on any HTTP or transport failure, so vo stays null
					// and the generic unknown-error PushErrorException is thrown below.
					if (responseBody != null && !"".equals(responseBody)) {
						vo = JsonUtil.convertValue(responseBody, AbstractResultVO.class);
					}

					// On code 200 the message field carries the new message ID.
					if (vo != null && vo.getCode() == 200) {
						return vo.getMessage();
					}

					String errorMsg = vo == null ? "推送出现未知错误" : vo.getMessage();
					throw new PushErrorException(errorMsg);
				} catch (JsonProcessingException e) {
					e.printStackTrace();
					log.error("json解析出错, {}", e);
				} catch (IOException e) {
					e.printStackTrace();
					log.error("未知错误, {}", e);
				}

				break;

			default:
				throw new IllegalArgumentException("类型[type]不对，请使用system或者personal");
		}

		// Reached only after one of the catches above.
		return null;
	}

	@Override
	public void markMsg2Read(String msgId, String account) {
		// The response is only logged, so a failed call is not reported to the caller.
		if (msgId == null || "".equals(msgId.trim())) {
			throw new IllegalArgumentException("消息ID[msgId]不能为空");
		}

		if (account == null || "".equals(account.trim())) {
			throw new IllegalArgumentException("账号[account]不能为空");
		}

		// The body is {"msgId": ..., "account": ...}.
		Map<String, String> filters = new HashMap<String, String>();
		filters.put("msgId", msgId);
		filters.put("account", account);

		try {
			String body = JsonUtil.writeValueAsString(filters);
			String responseBody = postRequest(this.readRequestUrl, body);
			log.info("responseBody = {}", responseBody);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
			log.error("json解析出错", e);
		}
	}

	@Override
	public void markMsg2Read(Set<String> msgIds, String account) {
		if (msgIds == null || msgIds.isEmpty()) {
			throw new IllegalArgumentException("消息ID列表[msgIds]不能为空");
		}

		if (account == null || "".equals(account.trim())) {
			throw new IllegalArgumentException("账号[account]不能为空");
		}

		// The values are Objects so the Set serialises as a JSON array under "msgIds".
		Map<String, Object> filters = new HashMap<String, Object>();
		filters.put("msgIds", msgIds);
		filters.put("account", account);

		try {
			String body = JsonUtil.writeValueAsString(filters);
			String responseBody = postRequest(this.readMoreRequestUrl, body);
			log.info("responseBody = {}", responseBody);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
			log.error("json解析出错", e);
		}
	}

	@Override
	public MessagePageVO listMessage(int pageNumber, int pageSize, UserMessageExample example, Map<String, String> sorts) {
		// The page number and page size are passed on without checks.
		QueryCriteriaVO queryCriteriaVO = new QueryCriteriaVO();
		queryCriteriaVO.setPage(pageNumber);
		queryCriteriaVO.setPageSize(pageSize);

		if (sorts != null && !sorts.isEmpty()) {
			queryCriteriaVO.setSorts(sorts);
		} else {
			// A null or empty sorts map falls back to newest first, using createTime DESC.
			queryCriteriaVO.setSorts(Collections.singletonMap("createTime", "DESC"));
		}

		if (example != null) {
			// A null example leaves the filters unset and sends no conditions.
			queryCriteriaVO.setFilters(example.getAndQueryProperties());
		}

		try {
			String body = JsonUtil.writeValueAsString(queryCriteriaVO);
			String responseBody = postRequest(this.listRequestUrl, body);
			log.info("responseBody = {}", responseBody);
			MessagePageVO vo = null;

			// A missing or empty body gives null. Any exception is logged and also gives null.
			if (responseBody != null && !"".equals(responseBody)) {
				vo = JsonUtil.convertValue(responseBody, MessagePageVO.class);
			}

			return vo;
		} catch (JsonProcessingException e) {
			e.printStackTrace();
			log.error("json解析出错, {}", e);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("未知异常, {}", e);
		}

		return null;
	}

	@Override
	public long count(UserMessageExample example) {
		// Only filters are sent; paging and sorting are not set for a count.
		QueryCriteriaVO queryCriteriaVO = new QueryCriteriaVO();

		if (example != null) {
			queryCriteriaVO.setFilters(example.getAndQueryProperties());
		}

		try {
			String body = JsonUtil.writeValueAsString(queryCriteriaVO);
			String responseBody = postRequest(this.countRequestUrl, body);
			AbstractResultVO vo = null;

			if (responseBody != null && !"".equals(responseBody)) {
				vo = JsonUtil.convertValue(responseBody, AbstractResultVO.class);
			}

			// On code 200, the count arrives as a decimal string in message, so "42" gives 42L. No
			// body or another code gives 0L.
			return vo == null || vo.getCode() != 200 ? 0L : Long.parseLong(vo.getMessage());
		} catch (JsonProcessingException e) {
			e.printStackTrace();
			log.error("json解析出错, {}", e);
		} catch (IOException e) {
			e.printStackTrace();
			log.error("未知错误, {}", e);
		}

		return 0L;
	}

	@Override
	public List<UserMessage> listAll(UserMessageExample example, Map<String, String> sorts) {
		// Uses the same default sort as listMessage but sets no paging, and unwraps the list from
		// the decoded page.
		QueryCriteriaVO queryCriteriaVO = new QueryCriteriaVO();

		if (sorts != null && !sorts.isEmpty()) {
			queryCriteriaVO.setSorts(sorts);
		} else {
			queryCriteriaVO.setSorts(Collections.singletonMap("createTime", "DESC"));
		}

		if (example != null) {
			queryCriteriaVO.setFilters(example.getAndQueryProperties());
		}

		try {
			String body = JsonUtil.writeValueAsString(queryCriteriaVO);
			String responseBody = postRequest(this.listAllRequestUrl, body);
			log.info("responseBody = {}", responseBody);
			MessagePageVO vo = null;

			if (responseBody != null && !"".equals(responseBody)) {
				vo = JsonUtil.convertValue(responseBody, MessagePageVO.class);
			}

			// Returns null, not an empty list, when there is no body.
			return vo == null ? null : vo.getList();
		} catch (JsonProcessingException e) {
			e.printStackTrace();
			log.error("json解析出错", e);
		} catch (IOException e) {
			e.printStackTrace();
			log.error("未知异常", e);
		}

		return null;
	}

	/**
	 * post请求
	 * 
	 * @param url
	 *            请求URL
	 * @param jsonParam
	 *            json参数
	 * @return 返回JSON字符串
	 */
	private String postRequest(String url, String jsonParam) {
		// A new default client is created for each call and closed in the finally block below.
		CloseableHttpClient httpclient = HttpClients.createDefault();
		HttpPost httpPost = new HttpPost(url);
		CloseableHttpResponse httpResponse = null;

		httpPost.addHeader("access_token", pushMessageAccessToken);
		httpPost.addHeader("Content-type", "application/json; charset=UTF-8");
		httpPost.addHeader("Accept", "application/json; charset=UTF-8");

		try {
			// ContentType.APPLICATION_JSON encodes the body as UTF-8, which matches the header
			// above.
			httpPost.setEntity(new StringEntity(jsonParam, ContentType.APPLICATION_JSON));

			httpResponse = httpclient.execute(httpPost);
			int status = httpResponse.getStatusLine().getStatusCode();
			HttpEntity responseEntity = httpResponse.getEntity();
			log.info("HttpEntity = {}", responseEntity);

			// The body is read before the status is checked so that error responses are logged
			// too.
			String responseBody = responseEntity != null ? EntityUtils.toString(responseEntity, Charset.forName("utf-8")) : null;
			log.info("responseBody = {}", responseBody);

			// Any status outside 200–299 throws a RuntimeException, which the catch (Exception)
			// below catches. For example, a 404 makes this method return null rather than throw.
			if (status > 299 || status < 200) {
				log.error("status = {}", status);
				log.error("reasonPhrase = {}", httpResponse.getStatusLine().getReasonPhrase());
				throw new RuntimeException("调用接口出错。");
			}

			return responseBody;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			log.error("http请求出错 {}", e);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("未知异常, {}", e);
		} finally {
			// The response is closed before the client. A failure while closing is only logged.
			try {
				if (httpResponse != null) {
					httpResponse.close();
				}

				httpclient.close();
			} catch (IOException e) {
				httpResponse = null;
				e.printStackTrace();
				log.error(e.getLocalizedMessage());
			}
		}

		// Returned on any failure, so callers cannot tell an error apart from an empty response.
		return null;
	}

}
