/*
 * Runs a local HTTP server on port 8090 that records every JSON request body sent to the tickets
 * path and replies with the current answer and status. The tests use it to check how
 * AccessTokenUtils fetches, rejects and caches tokens. The server thread reads answer and status
 * and appends to requests while the test thread changes them, which is why those fields are
 * volatile or a copy-on-write list.
 */
package kd.bos.message.channel.cache;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.context.RequestContext;
import kd.bos.message.MessageTestSupport;

class AccessTokenUtilsTest extends MessageTestSupport {

	private HttpServer server;
	private final List<JSONObject> requests = new CopyOnWriteArrayList<>();
	private volatile String answer;
	private volatile int status = 200;

	@BeforeEach
	void start() throws Exception {
		// The server is created before each test and stopped with no delay after it, so the next
		// test can bind the same port.
		server = HttpServer.create(new InetSocketAddress("localhost", 8090), 0);
		server.createContext("/welink/auth/v2/tickets", exchange -> {
			requests.add(JSONObject.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	@AfterEach
	void stop() {
		server.stop(0);
	}

	@Test
	void fetchesTokenOnceAndCachesItPerAccountAndAppKey() {
		answer = "{\"access_token\":\"tok1\",\"code\":\"0\"}";
		assertEquals("tok1", AccessTokenUtils.getAccessToken("welink", "k1", "s1", null));
		assertEquals(1, requests.size());
		// The client id and secret passed in are sent as client_id and client_secret in the
		// request body.
		assertEquals("k1", requests.get(0).getString("client_id"));
		assertEquals("s1", requests.get(0).getString("client_secret"));
		// The token is stored in the MESSAGE_SERVICE distributed cache under the account id,
		// ".msg.", the app key and "welinkAccessToken".
		assertEquals("tok1", CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache("MESSAGE_SERVICE", new DistributeCacheHAPolicy())
				.get(accountId + ".msg.k1.welinkAccessToken"));

		// From here the server answers tok2. k1 still gets tok1 from the cache with no new
		// request, while a new app key and then the same key under another account each trigger a
		// fetch, bringing the count to 3.
		answer = "{\"access_token\":\"tok2\"}";
		assertEquals("tok1", AccessTokenUtils.getAccessToken("welink", "k1", "s1", null));
		assertEquals(1, requests.size());
		assertEquals("tok2", AccessTokenUtils.getAccessToken("welink", "k2", "s2", null));
		RequestContext.set(new RequestContext("tenant", accountId + "x", 1001L));
		assertEquals("tok2", AccessTokenUtils.getAccessToken("welink", "k1", "s1", null));
		assertEquals(3, requests.size());
	}

	@Test
	void failedFetchReturnsEmptyAndIsNotCached() {
		// A non-zero errcode, a code other than "0" and an HTTP 500 each yield an empty string
		// even when an access_token is present. None of them is cached, so each call fetches
		// again; an errcode of 0 counts as success.
		answer = "{\"errcode\":40001,\"errmsg\":\"bad\",\"access_token\":\"x\"}";
		assertEquals("", AccessTokenUtils.getAccessToken("welink", "k1", "s1", null));
		answer = "{\"code\":\"1000\",\"access_token\":\"x\"}";
		assertEquals("", AccessTokenUtils.getAccessToken("welink", "k1", "s1", null));
		status = 500;
		assertEquals("", AccessTokenUtils.getAccessToken("welink", "k1", "s1", null));
		status = 200;
		answer = "{\"access_token\":\"tok\",\"errcode\":0}";
		assertEquals("tok", AccessTokenUtils.getAccessToken("welink", "k1", "s1", null));
		assertEquals(4, requests.size());
	}
}
