package stub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Stand-in for the push-message server, which is not part of this project and can't be had here.
 * It keeps the messages in memory and computes every answer from what the client sent. Its port,
 * paths and token come from the same bundle push_message_conf that the client reads.
 * 
 */
@SuppressWarnings("unchecked")
public class PushMessageServer {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * Stored messages by _id, in the order they were added
	 */
	private final Map<String, Map<String, Object>> messages = new LinkedHashMap<String, Map<String, Object>>();

	private long lastId = 0;

	private interface Action {
		Map<String, Object> apply(Map<String, Object> body);
	}

	public static void main(String[] args) throws IOException {
		System.out.println("Stand-in push-message server listening on " + start().getAddress());
	}

	/**
	 * Starts a server with an empty store on the port of the configured URLs.
	 */
	public static HttpServer start() throws IOException {
		ResourceBundle rb = ResourceBundle.getBundle("push_message_conf");
		String token = rb.getString("push.message.access.token");
		int port = new URL(rb.getString("push.message.add.url")).getPort();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		PushMessageServer store = new PushMessageServer();

		serve(server, rb.getString("push.message.add.url"), token, store::add);
		serve(server, rb.getString("push.message.read.url"), token,
		        body -> store.read(Collections.singletonList(body.get("msgId")), (String) body.get("account")));
		serve(server, rb.getString("push.message.read.more.url"), token,
		        body -> store.read((List<Object>) body.get("msgIds"), (String) body.get("account")));
		serve(server, rb.getString("push.message.list.url"), token, body -> store.list(body, true));
		serve(server, rb.getString("push.message.count.url"), token,
		        body -> result(200, String.valueOf(store.find(body).size())));
		serve(server, rb.getString("push.message.list.all.url"), token, body -> store.list(body, false));
		server.start();
		return server;
	}

	private static void serve(HttpServer server, String url, String token, Action action) throws IOException {
		server.createContext(new URL(url).getPath(), exchange -> {
			int status = 401;
			Map<String, Object> reply = result(status, "access_token is not valid");

			if (token.equals(exchange.getRequestHeaders().getFirst("access_token"))) {
				status = 200;
				reply = action.apply(MAPPER.readValue(exchange.getRequestBody(), Map.class));
			}

			byte[] bytes = MAPPER.writeValueAsBytes(reply);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
	}

	private static Map<String, Object> result(int code, String message) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("code", code);
		result.put("message", message);
		return result;
	}

	private Map<String, Object> add(Map<String, Object> message) {
		String id = String.valueOf(++lastId);
		message.put("_id", id);
		messages.put(id, message);
		return result(200, id);
	}

	/**
	 * Sets the account's mark to 1 on each message that was sent to it; replies how many were marked.
	 */
	private Map<String, Object> read(List<Object> msgIds, String account) {
		int marked = 0;

		for (Object msgId : msgIds) {
			Map<String, Object> message = messages.get(msgId);

			if (message != null && ((Map<String, Object>) message.get("users")).replace(account, 1) != null) {
				marked++;
			}
		}

		return result(200, String.valueOf(marked));
	}

	private Map<String, Object> list(Map<String, Object> criteria, boolean paged) {
		List<Map<String, Object>> found = find(criteria);
		Map<String, Object> reply = result(200, null);
		reply.put("total", found.size());

		if (paged) {
			int pageSize = (Integer) criteria.get("pageSize");
			int from = Math.min(found.size(), Math.max(0, ((Integer) criteria.get("page") - 1) * pageSize));
			found = found.subList(from, Math.min(found.size(), from + pageSize));
		}

		reply.put("list", found);
		return reply;
	}

	/**
	 * The messages that match the filters, each joined to the result so far by its relation, in the
	 * order of the sorts.
	 */
	private List<Map<String, Object>> find(Map<String, Object> criteria) {
		List<Map<String, Object>> filters = (List<Map<String, Object>>) criteria.get("filters");
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();

		for (Map<String, Object> message : messages.values()) {
			boolean matches = true;

			for (int i = 0; filters != null && i < filters.size(); i++) {
				Map<String, Object> filter = filters.get(i);
				boolean match = test(get(message, (String) filter.get("field")), (String) filter.get("oper"), filter.get("val"));
				matches = i == 0 ? match : "or".equals(filter.get("relation")) ? matches || match : matches && match;
			}

			if (matches) {
				found.add(message);
			}
		}

		Map<String, String> sorts = (Map<String, String>) criteria.get("sorts");

		if (sorts != null) {
			Comparator<Map<String, Object>> order = (a, b) -> 0;

			for (Map.Entry<String, String> sort : sorts.entrySet()) {
				Comparator<Map<String, Object>> byField = (a, b) -> compare(get(a, sort.getKey()), get(b, sort.getKey()));
				order = order.thenComparing("DESC".equals(sort.getValue()) ? byField.reversed() : byField);
			}

			found.sort(order);
		}

		return found;
	}

	/**
	 * The value at a dotted path such as users.u1 or extras.companyCode.
	 */
	private static Object get(Map<String, Object> message, String path) {
		Object value = message;

		for (String name : path.split("\\.")) {
			value = value instanceof Map ? ((Map<String, Object>) value).get(name) : null;
		}

		return value;
	}

	private static boolean test(Object value, String oper, Object val) {
		if (value == null) {
			return false;
		}

		switch (oper) {
			case "=":
				return compare(value, val) == 0;
			case "in":
				for (Object item : (List<Object>) val) {
					if (compare(value, item) == 0) {
						return true;
					}
				}

				return false;
			case ">":
				return compare(value, val) > 0;
			case "<":
				return compare(value, val) < 0;
			case ">=":
				return compare(value, val) >= 0;
			case "<=":
				return compare(value, val) <= 0;
			case "like":
				return String.valueOf(value).contains(String.valueOf(val));
			default:
				throw new IllegalArgumentException("unknown oper " + oper);
		}
	}

	/**
	 * Numbers (dates travel as epoch milliseconds) by value, anything else by its text; null first.
	 */
	private static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return a == b ? 0 : a == null ? -1 : 1;
		}

		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}

		return String.valueOf(a).compareTo(String.valueOf(b));
	}
}
