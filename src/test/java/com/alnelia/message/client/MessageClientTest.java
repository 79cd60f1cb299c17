/*
 * Tests each client operation against the in-memory PushMessageServer from stub, started once on
 * the port in push_message_conf and shared by every test. Because the store is shared, each test
 * pushes under its own random company code and filters by it, so other tests' messages never
 * count. Helpers push a message, start a company-scoped example and reduce results to titles, so
 * orders compare as plain lists. Two tests build MessageClientImpl directly: one against a local
 * server that replies with code 500, and one with a token the stub server rejects.
 */
package com.alnelia.message.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.alnelia.message.client.exception.PushErrorException;
import com.alnelia.message.client.impl.MessageClientImpl;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.PushMessageServer;

/**
 * Each operation of the client against the stand-in server in stubs/, on the port the settings name.
 * 
 */
public class MessageClientTest {
	/**
	 * One server for the whole class; its store keeps messages between tests.
	 */
	private static HttpServer server;

	/**
	 * JUnit makes a new instance for each test method, so each test gets a fresh client and a
	 * fresh company code.
	 */
	private final MessageClient client = MessageClientFactory.createPushMessageInstance();

	/**
	 * Each test pushes under a company code of its own, so it sees only its own messages.
	 */
	private final String companyCode = UUID.randomUUID().toString();

	@BeforeClass
	public static void startServer() throws Exception {
		server = PushMessageServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	/**
	 * Pushes a personal message from tester to the given accounts under this test's company and
	 * returns the server's id; kind goes into extras even when it is null.
	 */
	private String push(String title, String kind, String... accounts) throws Exception {
		Map<String, String> extras = new HashMap<String, String>();
		extras.put("kind", kind);
		// A distinct createTime for each message, so that newest first is one order.
		Thread.sleep(5);
		return client.pushMessage(title, "content of " + title, "personal", new HashSet<String>(Arrays.asList(accounts)), extras,
		        companyCode, "tester");
	}

	/**
	 * Every filter chain in these tests starts here, so queries see only this test's messages.
	 */
	private UserMessageExample company() {
		return new UserMessageExample().andCompanyCodeEq(companyCode);
	}

	/**
	 * Passes no sort map; the tests expect the result newest first.
	 */
	private List<String> titles(UserMessageExample example) {
		return titles(client.listAll(example, null));
	}

	private static List<String> titles(List<UserMessage> messages) {
		List<String> titles = new ArrayList<String>();

		for (UserMessage message : messages) {
			titles.add(message.getTitle());
		}

		return titles;
	}

	@Test
	public void pushMessageReturnsIdThatServerLists() throws Exception {
		Map<String, String> extras = new HashMap<String, String>();
		extras.put("url", "/orders/7");
		String id = client.pushMessage("Order shipped", "Your order left", "system", new HashSet<String>(Arrays.asList("u1", "u2")),
		        extras, companyCode, "shop");

		List<UserMessage> listed = client.listAll(new UserMessageExample().andIdEq(id), null);
		assertEquals(1, listed.size());
		UserMessage message = listed.get(0);
		assertEquals(id, message.getId());
		assertEquals("Order shipped", message.getTitle());
		assertEquals("Your order left", message.getContent());
		assertEquals("system", message.getType());
		assertEquals("shop", message.getSender());
		// A new message starts unread (0) for every recipient.
		assertEquals(Integer.valueOf(0), message.getUsers().get("u1"));
		assertEquals(Integer.valueOf(0), message.getUsers().get("u2"));
		// companyCode comes back inside extras, next to the caller's own url entry.
		assertEquals(companyCode, message.getExtras().get("companyCode"));
		assertEquals("/orders/7", message.getExtras().get("url"));
	}

	@Test
	public void markMsg2ReadMarksOneMessageForOneAccount() throws Exception {
		// u2 also receives a, so marking it read for u1 must leave u2's mark at 0.
		String id = push("a", null, "u1", "u2");
		String other = push("b", null, "u1");

		client.markMsg2Read(id, "u1");

		Map<String, Integer> users = client.listAll(company().andIdEq(id), null).get(0).getUsers();
		assertEquals(Integer.valueOf(1), users.get("u1"));
		assertEquals(Integer.valueOf(0), users.get("u2"));
		// Message b was also sent to u1 but stays unread: the mark belongs to one message.
		assertEquals(Integer.valueOf(0), client.listAll(company().andIdEq(other), null).get(0).getUsers().get("u1"));
	}

	@Test
	public void markMsg2ReadMarksSeveralMessages() throws Exception {
		String a = push("a", null, "u1");
		String b = push("b", null, "u1");
		push("c", null, "u1");

		// c stays unread, so only a and b match andAccountRead, newest first: b, then a.
		client.markMsg2Read(new HashSet<String>(Arrays.asList(a, b)), "u1");

		assertEquals(Arrays.asList("b", "a"), titles(company().andAccountRead("u1")));
	}

	@Test
	public void listMessageGivesPagesNewestFirst() throws Exception {
		push("first", null, "u1");
		push("second", null, "u1");
		push("third", null, "u1");

		// Page 1 at size 2 holds the two newest; total counts all three matches, not just this
		// page.
		MessagePageVO page = client.listMessage(1, 2, company(), null);
		assertEquals(3, page.getTotal());
		assertEquals(Arrays.asList("third", "second"), titles(page.getList()));
		// Page 2 starts at the third match, which leaves only the oldest.
		assertEquals(Arrays.asList("first"), titles(client.listMessage(2, 2, company(), null).getList()));
	}

	@Test
	public void countCountsMatches() throws Exception {
		push("a", null, "u1");
		push("b", null, "u2");

		assertEquals(2, client.count(company()));
		// andAccount matches messages sent to u2, whatever their read mark.
		assertEquals(1, client.count(company().andAccount("u2")));
	}

	@Test
	public void countGivesZeroWhenServerReportsFailure() throws Exception {
		// Port 0 lets the system pick a free port, so this server never clashes with the shared
		// one.
		HttpServer failing = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		failing.createContext("/", exchange -> {
			// The HTTP status is 200 but the body's code is 500, so a result of 0 shows the client
			// checks the code in the body.
			byte[] reply = "{\"code\":500,\"message\":\"query failed\"}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		failing.start();

		try {
			String url = "http://localhost:" + failing.getAddress().getPort() + "/message/count";
			// Every URL leads to the same handler, which ignores the token, so null is passed.
			assertEquals(0, new MessageClientImpl(null, url, url, url, url, url, url).count(company()));
		} finally {
			failing.stop(0);
		}
	}

	@Test
	public void listAllGivesEveryMatchInTheGivenOrder() throws Exception {
		push("b", null, "u1");
		push("c", null, "u1");
		push("a", null, "u1");

		// An explicit title ASC sort replaces the newest-first order: pushed b, c, a come back as
		// a, b, c.
		assertEquals(Arrays.asList("a", "b", "c"), titles(client.listAll(company(), Collections.singletonMap("title", "ASC"))));
	}

	@Test
	public void pushMessageRejectsMissingArguments() {
		Set<String> accounts = Collections.singleton("u1");
		// A title of one space counts as blank and is rejected, like the empty content below.
		assertThrows(IllegalArgumentException.class, () -> client.pushMessage(" ", "c", "system", accounts, null, companyCode, null));
		assertThrows(IllegalArgumentException.class, () -> client.pushMessage("t", "", "system", accounts, null, companyCode, null));
		assertThrows(IllegalArgumentException.class, () -> client.pushMessage("t", "c", "system", accounts, null, null, null));
		// Types other than system or personal are rejected.
		assertThrows(IllegalArgumentException.class, () -> client.pushMessage("t", "c", "notice", accounts, null, companyCode, null));
		assertThrows(IllegalArgumentException.class,
		        () -> client.pushMessage("t", "c", "system", new HashSet<String>(), null, companyCode, null));
		// None of the rejected calls stored anything under this company.
		assertEquals(0, client.count(company()));
	}

	@Test
	public void accountConditionsMatchReadMarksJoinedInOrder() throws Exception {
		String a = push("a", null, "u1", "u2");
		push("b", null, "u2");
		push("c", null, "u3");
		// After this, a is read by u1 but unread by u2; b and c stay unread.
		client.markMsg2Read(a, "u1");

		assertEquals(Arrays.asList("a"), titles(company().andAccountRead("u1")));
		// a is still unread for u2 although u1 read it, so both messages sent to u2 match.
		assertEquals(Arrays.asList("b", "a"), titles(company().andAccountUnread("u2")));
		assertEquals(Arrays.asList("a"), titles(company().andAccount("u1")));
		// (read by u1 or sent to u3) and of this company
		assertEquals(Arrays.asList("c", "a"),
		        titles(new UserMessageExample().andAccountRead("u1").orAccount("u3").andCompanyCodeEq(companyCode)));
	}

	@Test
	public void fieldConditionsMatchTimeTitleAndExtras() throws Exception {
		push("order shipped", "order", "u1");
		push("new invoice", "invoice", "u1");
		push("order paid", "order", "u1");
		// Listed newest first, so index 0 is order paid and index 2 is order shipped.
		List<UserMessage> all = client.listAll(company(), null);
		Date newest = all.get(0).getCreateTime();
		Date oldest = all.get(2).getCreateTime();

		// Strict bounds on both ends leave only the middle message.
		assertEquals(Arrays.asList("new invoice"), titles(company().andCreateTimeGt(oldest).andCreateTimeLt(newest)));
		// Ge includes its bound: the middle message and the newer one.
		assertEquals(Arrays.asList("order paid", "new invoice"), titles(company().andCreateTimeGe(all.get(1).getCreateTime())));
		// like matches a substring of the title, so both order messages match and new invoice does
		// not.
		assertEquals(Arrays.asList("order paid", "order shipped"), titles(company().andTitleLike("order")));
		assertEquals(Arrays.asList("new invoice"), titles(company().andExtrasEq(Collections.singletonMap("kind", "invoice"))));
		// Le includes the newest time, so both order messages remain.
		assertEquals(Arrays.asList("order paid", "order shipped"),
		        titles(company().andExtrasEq(Collections.singletonMap("kind", "order")).andCreateTimeLe(newest)));
	}

	@Test
	public void refusedTokenGivesNoResult() throws Exception {
		// Reads the same bundle as the stub server, so the token is the only difference from a
		// working client.
		ResourceBundle rb = ResourceBundle.getBundle("push_message_conf");
		MessageClient refused = new MessageClientImpl("not-the-token", rb.getString("push.message.add.url"),
		        rb.getString("push.message.read.url"), rb.getString("push.message.read.more.url"), rb.getString("push.message.list.url"),
		        rb.getString("push.message.count.url"), rb.getString("push.message.list.all.url"));
		push("kept", null, "u1");

		// A refused push raises PushErrorException, while count and listMessage below give 0 and
		// null instead of throwing.
		assertThrows(PushErrorException.class,
		        () -> refused.pushMessage("t", "c", "system", Collections.singleton("u1"), null, companyCode, null));
		assertEquals(0, refused.count(company()));
		assertNull(refused.listMessage(1, 10, company(), null));
		// The push made before the refused calls is still the only message, as the working client
		// sees it.
		assertEquals(1, client.count(company()));
	}
}
