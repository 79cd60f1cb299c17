/*
 * Runs the client against the configured server. It pushes one message to alice and bob under
 * company C001, marks it read for alice, then pages, counts and lists bob's messages in C001. If
 * the push is refused, main ends with PushErrorException.
 */
package com.alnelia.message.client;

import com.alnelia.message.client.exception.PushErrorException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The README's example: push a message to two accounts, mark it read for one of them, then list
 * and count the messages of that company.
 * 
 */
public class PushMessageExample {
	public static void main(String[] args) throws PushErrorException {
		MessageClient client = MessageClientFactory.createPushMessageInstance();

		String msgId = client.pushMessage("Welcome", "Hello from the example", "personal",
		        new HashSet<String>(Arrays.asList("alice", "bob")), null, "C001", "admin");
		System.out.println("pushed message id: " + msgId);

		client.markMsg2Read(msgId, "alice");

		// This one example drives the page, the count and the full list below.
		UserMessageExample example = new UserMessageExample().andCompanyCodeEq("C001").andAccount("bob");
		MessagePageVO page = client.listMessage(1, 10, example, null);
		System.out.println("listMessage, page 1 (" + page.getTotal() + " messages in all):");
		print(page.getList());
		System.out.println("count: " + client.count(example));
		// Uses only the company filter plus alice's read mark, so messages alice read in earlier
		// runs against the same server are counted too.
		System.out.println("read by alice: " + client.count(new UserMessageExample().andCompanyCodeEq("C001").andAccountRead("alice")));
		System.out.println("listAll:");
		print(client.listAll(example, null));
	}

	/**
	 * Prints the id, title, creation time and account-to-read-mark map of each message.
	 */
	private static void print(List<UserMessage> messages) {
		for (UserMessage message : messages) {
			System.out.println("  " + message.getId() + " " + message.getTitle() + " " + message.getCreateTime() + " read marks "
			        + message.getUsers());
		}
	}
}
