package com.alnelia.message.client;

import com.alnelia.message.client.exception.PushErrorException;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 推送消息处理客户端
 * 
 */
public interface MessageClient {
	/**
	 * 推送消息
	 * 
	 * @param title
	 *            标题，必填
	 * @param content
	 *            内容，必填
	 * @param type
	 *            消息类型，必须填写system或personal，必填
	 * @param accounts
	 *            用户帐号名，必填
	 * @param extras
	 *            存放其它必要的键值对的自定义属性
	 * @param companyCode
	 *            所属公司编码，必填
	 * @param sender
	 *            发布人，选填
	 * @return 如果成功，返回消息ID，失败返回null
	 * @throws PushErrorException
	 *             推送时抛出的异常
	 */
	public String pushMessage(String title, String content, String type, Set<String> accounts, Map<String, String> extras,
	        String companyCode, String sender) throws PushErrorException;

	/**
	 * 标记某用户阅读某条消息
	 * 
	 * @param msgId
	 *            消息ID
	 * @param account
	 *            用户帐号
	 */
	public void markMsg2Read(String msgId, String account);

	/**
	 * 标记某用户阅读多条消息
	 * 
	 * @param msgIds
	 *            消息ID集合
	 * @param account
	 *            用户帐号
	 */
	public void markMsg2Read(Set<String> msgIds, String account);

	/**
	 * 分页查询所有信息
	 * 
	 * @param pageNumber
	 *            当前页码
	 * @param pageSize
	 *            每页条数
	 * @param example
	 *            封装查询条件
	 * @param sorts
	 *            封装排序条件
	 * @return {@link MessagePageVO}
	 */
	public MessagePageVO listMessage(int pageNumber, int pageSize, UserMessageExample example, Map<String, String> sorts);

	/**
	 * 查询所有消息个数
	 * 
	 * @param example
	 *            封装查询条件
	 * @return 所有消息个数，否则返回0L
	 */
	public long count(UserMessageExample example);

	/**
	 * 查询所有消息
	 * @param example
	 *            封装查询条件
	 * @param sorts
	 *            封装排序条件
	 * @return 所有消息
	 */
	public List<UserMessage> listAll(final UserMessageExample example, final Map<String, String> sorts);
}
