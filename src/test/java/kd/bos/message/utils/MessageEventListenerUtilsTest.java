/*
 * Checks MessageEventListenerUtils, which finds listener rows in msg_eventlisteners by entity and
 * message type and calls the configured plugin methods by reflection. Each row holds a JSON list
 * of event, implementation class and method name; Plugin supplies those methods and records calls
 * in CALLS, so tests assert order and count. The listeners found for an entity and type are
 * cached, absence as "nodata", so tests that change rows must drop the cache key first.
 */
package kd.bos.message.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.message.MessageTestSupport;
import kd.bos.message.channel.cache.MsgServiceCacheHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

class MessageEventListenerUtilsTest extends MessageTestSupport {

	/**
	 * Shared log of plugin calls, cleared before each test, so asserting it shows which methods
	 * ran and in what order.
	 */
	static final List<String> CALLS = new ArrayList<>();

	/**
	 * Public and static with public methods, since methods are looked up by class name and method
	 * name; result events use the (Long, Map) form.
	 */
	public static class Plugin {
		public Map<String, Object> calculateMessageContent(Map<String, Object> param) {
			return Collections.singletonMap("content", "hi " + param.get("name"));
		}

		/**
		 * Records the four keys the util puts into the param, then returns FALSE to stop the send.
		 */
		public Object intervene(Map<String, Object> param) {
			CALLS.add("intervene:" + param.get("entityNumber") + "," + param.get("businessKey") + "," + param.get("msgId") + "," + param.get("channelMsgId"));
			return Boolean.FALSE;
		}

		public Object text(Map<String, Object> param) {
			return "no";
		}

		/**
		 * Records the call before throwing, so tests can see the call happened even though the
		 * exception is swallowed.
		 */
		public Object boom(Map<String, Object> param) {
			CALLS.add("boom");
			throw new IllegalStateException("boom");
		}

		/**
		 * The (Long, Map) overload lets "boom" serve result events too.
		 */
		public void boom(Long msgId, Map<String, Object> param) {
			boom(param);
		}

		/**
		 * Returns one row whose count is the userId param, so the caller can see its param was
		 * passed.
		 */
		public DynamicObjectCollection summary(Map<String, Object> param) {
			DynamicObject row = new DynamicObject();
			row.set("count", param.get("userId"));
			DynamicObjectCollection rows = new DynamicObjectCollection();
			rows.add(row);
			return rows;
		}

		public void m(String name, Long msgId) {
			CALLS.add(name + ":" + msgId);
		}

		public void r1(Long msgId, Map<String, Object> param) { m("r1", msgId); }
		public void r2(Long msgId, Map<String, Object> param) { m("r2", msgId); }
		public void r3(Long msgId, Map<String, Object> param) { m("r3", msgId); }
		public void r4(Long msgId, Map<String, Object> param) { m("r4", msgId); }
		public void oldS(Long msgId, Map<String, Object> param) { m("oldS", msgId); }
		public void oldF(Long msgId, Map<String, Object> param) { m("oldF", msgId); }
		public void newF(Long msgId, Map<String, Object> param) { m("newF", msgId); }
	}

	/**
	 * Row id counter, bumped once per insert.
	 */
	private static int ids;

	/**
	 * eventMethods holds pairs of event name and method name; every entry uses Plugin as the
	 * implementation, and the row is id, entity, type, data JSON.
	 */
	private static void listener(String entity, String type, String... eventMethods) {
		StringBuilder data = new StringBuilder("{\"eventListeners\":[");
		for (int i = 0; i < eventMethods.length; i += 2) {
			data.append(i == 0 ? "" : ",").append("{\"event\":\"").append(eventMethods[i]).append("\",\"implementation\":\"")
					.append(Plugin.class.getName()).append("\",\"methodName\":\"").append(eventMethods[i + 1]).append("\"}");
		}
		DB.execute("INSERT INTO msg_eventlisteners VALUES (?, ?, ?, ?)", ++ids, entity, type, data.append("]}").toString());
	}

	private static Map<String, Object> param(String entity) {
		Map<String, Object> param = new HashMap<>();
		param.put("entityNumber", entity);
		return param;
	}

	private static MessageInfo info(String entity, String type, Long bizDataId) {
		MessageInfo info = new MessageInfo();
		info.setId(5L);
		info.setChannelMsgId(6L);
		info.setEntityNumber(entity);
		info.setType(type);
		info.setBizDataId(bizDataId);
		return info;
	}

	@BeforeEach
	void entities() {
		CALLS.clear();
		for (String table : new String[] {"demo_ev", "demo_sum"}) {
			DB.execute("CREATE TABLE IF NOT EXISTS " + table + " (id BIGINT)");
			DB.execute("COMMENT ON TABLE " + table + " IS 'demo'");
		}
	}

	@Test
	void pluginsAreCalledForTheirEvents() throws Exception {
		Map<String, Object> param = param("demo_ev");
		param.put("name", "Ann");
		// This call takes the class name directly, with no listener row; with an empty param map
		// the result is empty instead of the plugin's content.
		assertEquals("hi Ann", MessageEventListenerUtils.calculateMessageContent(Plugin.class.getName(), param).get("content"));
		assertTrue(MessageEventListenerUtils.calculateMessageContent(Plugin.class.getName(), new HashMap<>()).isEmpty());

		listener("demo_ev", "notice", "bizInterveneSendMsg", "intervene", "subscribeFailMsg", "newF");
		// The param comes from the MessageInfo: businessKey from bizDataId 7, msgId from id 5,
		// channelMsgId 6; the FALSE result means do not send.
		assertFalse(MessageEventListenerUtils.interveneMsgSend(info("demo_ev", "notice", 7L)));
		// The id 9 passed here becomes the plugin's msgId argument.
		MessageEventListenerUtils.subscribeMsgResult("notice", "demo_ev", MessageEventType.SUBSCRIBEFAILMSG, 9L, param("demo_ev"));
		assertEquals(Arrays.asList("intervene:demo_ev,7,5,6", "newF:9"), CALLS);

		listener("demo_sum", "messageQuantitySummary", "messageQuantitySummary", "summary");
		Map<String, Object> summaryParam = param("demo_sum");
		summaryParam.put("userId", 42L);
		// The summary listener is found under type "messageQuantitySummary", and the plugin's
		// collection is returned as it is.
		DynamicObjectCollection rows = MessageEventListenerUtils.getMessageQuantitySummaryByPlugin(summaryParam);
		assertEquals(42L, rows.get(0).get("count"));
	}

	@Test
	void mostSpecificListenerRowWinsAndAbsenceIsCached() {
		// Precedence runs entity and type, then entity with "*", then "*" with type, then both
		// "*"; rows for another entity or type are never picked. Each round deletes the winning
		// row and the cache key, so the next row down wins.
		listener("*", "notice", "subscribeSuccessMsg", "r3");
		listener("demo_ev", "*", "subscribeSuccessMsg", "r2");
		listener("*", "*", "subscribeSuccessMsg", "r4");
		listener("demo_ev", "notice", "subscribeSuccessMsg", "r1");
		listener("other", "notice", "subscribeSuccessMsg", "x");
		listener("demo_ev", "alarm", "subscribeSuccessMsg", "x");
		for (String picked : new String[] {"r1", "r2", "r3", "r4"}) {
			MessageEventListenerUtils.subscribeMsgResult("notice", "demo_ev", MessageEventType.SUBSCRIBESUCCESSMSG, 1L, param("demo_ev"));
			// Without dropping the cached listener set, the next round would run the deleted row
			// again.
			MsgServiceCacheHelper.deleteCache(MsgServiceCacheHelper.getMsgListenterKey("demo_ev", "notice"));
			DB.execute("DELETE FROM msg_eventlisteners WHERE data LIKE ?", "%\"" + picked + "\"%");
		}
		assertEquals(Arrays.asList("r1:1", "r2:1", "r3:1", "r4:1"), CALLS);

		// With no matching row left, the absence is cached as "nodata"; the row added next is
		// ignored, so CALLS stays at four.
		MessageEventListenerUtils.subscribeMsgResult("notice", "demo_ev", MessageEventType.SUBSCRIBESUCCESSMSG, 7L, param("demo_ev"));
		assertEquals("nodata", MsgServiceCacheHelper.getMsgEventListenerCache("demo_ev", "notice"));
		listener("demo_ev", "notice", "subscribeSuccessMsg", "r1");
		MessageEventListenerUtils.subscribeMsgResult("notice", "demo_ev", MessageEventType.SUBSCRIBESUCCESSMSG, 8L, param("demo_ev"));
		assertEquals(4, CALLS.size());
	}

	@Test
	void legacyResultCallbackFollowsTheNewOne() {
		// Each new result event is followed by its legacy event: a fail gives newF then oldF, and
		// oldS still runs after boom throws.
		listener("demo_ev", "notice", "subscribeFailMsg", "newF", "failOfSendMsg", "oldF",
				"subscribeSuccessMsg", "boom", "successOfSendMsg", "oldS");
		MessageEventListenerUtils.subscribeMsgResult("notice", "demo_ev", MessageEventType.SUBSCRIBEFAILMSG, 1L, param("demo_ev"));
		MessageEventListenerUtils.subscribeMsgResult("notice", "demo_ev", MessageEventType.SUBSCRIBESUCCESSMSG, 2L, param("demo_ev"));
		assertEquals(Arrays.asList("newF:1", "oldF:1", "boom", "oldS:2"), CALLS);
	}

	@Test
	void sendingContinuesByDefault() {
		// Sending goes on when the plugin throws, returns a non-Boolean, has no intervene event,
		// or no row matches; with null bizDataId the plugin is not called at all, since CALLS
		// holds a single "boom".
		listener("demo_ev", "t1", "bizInterveneSendMsg", "boom");
		listener("demo_ev", "t2", "bizInterveneSendMsg", "text");
		listener("demo_ev", "t3", "subscribeSuccessMsg", "intervene");
		assertTrue(MessageEventListenerUtils.interveneMsgSend(info("demo_ev", "t1", 7L)));
		assertTrue(MessageEventListenerUtils.interveneMsgSend(info("demo_ev", "t2", 7L)));
		assertTrue(MessageEventListenerUtils.interveneMsgSend(info("demo_ev", "t3", 7L)));
		assertTrue(MessageEventListenerUtils.interveneMsgSend(info("demo_ev", "t4", 7L)));
		assertTrue(MessageEventListenerUtils.interveneMsgSend(info("", "t1", 7L)));
		assertTrue(MessageEventListenerUtils.interveneMsgSend(info("demo_ev", "t1", null)));
		assertEquals(Arrays.asList("boom"), CALLS);
	}
}
