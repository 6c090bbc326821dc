/*
 * Checks the cache helpers of MsgServiceCacheHelper: how each keyed entry is scoped by tenant,
 * account and user, plus removal, expiry, async compensation records, concurrency counters and
 * email test send times. keyed reads every keyed entry in one fixed order, so a whole scope can be
 * compared as a single array.
 */
package kd.bos.message.channel.cache;

import static kd.bos.message.channel.cache.MsgServiceCacheHelper.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.message.MessageTestSupport;

class MsgServiceCacheHelperTest extends MessageTestSupport {

	private static final String PORTAL = "kd.portal.personalsetting.new";

	private static void as(String tenant, String account, long user) {
		RequestContext.set(new RequestContext(tenant, account, user));
	}

	/**
	 * Positions in this array matter, because the tests below expect specific indexes to differ,
	 * such as 12 for the one-key-read-all tag and 8 for the message type.
	 */
	private static String[] keyed() {
		return new String[] {getLoginUserSign(7L), getWxqyPublicToken(), getConcurrentDataSign("b"),
				getMsgPersonalSettingDataTopIdsCache(7L), getMsgQuantitySummaryCache(7L), getMsgEventListenerCache("e", "t"),
				getTemplateCache("t", "c", "s", "e"), getTemplateCache("n"), getMessageTypeCache("t"), getMCEntityNameCache(),
				getMenuConfigCache(), getCache(getDealMessageKey("m", "7", "c")), getOneKeyReadAllTag(),
				getCheckRightAppIdCache("f"), getOuterTaskModelDefinitionSign(), getChannelCache("c")};
	}

	/**
	 * Keys starting with msg get a null list, and every other key gets two values, the key plus 1
	 * and the key plus 2. A LinkedHashMap keeps insertion order.
	 */
	private static Map<String, List<String>> records(String... keys) {
		Map<String, List<String>> values = new LinkedHashMap<>();
		for (String key : keys) {
			values.put(key, key.startsWith("msg") ? null : Arrays.asList(key + "1", key + "2"));
		}
		return values;
	}

	@Test
	void keyedCachesAreScopedAndRemovable() {
		// As the expected array shows, putLoginUserSign stores "1" and putConcurrentDatdSign
		// stores "true" rather than a given value.
		putLoginUserSign(7L, 60);
		putWxqyPublicTokenCache("tok", 7200);
		putConcurrentDatdSign("b");
		putMsgPersonalSettingDataTopIdsCache(7L, "ps");
		putMsgQuantitySummaryCache(7L, "sum");
		putMsgEventListenerCache("e", "t", "lis");
		putTemplateCache("t", "c", "s", "e", "tpl4");
		putTemplateCache("n", "tpl1");
		putMessageTypeCache("t", "type");
		putMCEntityNameCache("names");
		putMenuConfigCache("menu");
		putDealMessageCache(getDealMessageKey("m", "7", "c"), "deal");
		putOneKeyReadAllTag("all");
		putCheckRightAppIdCache("f", "app");
		putOuterTaskModelDefintionSign("yes");
		putChannelCache("c", "chan");
		String[] all = {"1", "tok", "true", "ps", "sum", "lis", "tpl4", "tpl1", "type", "names", "menu", "deal", "all", "app", "yes", "chan"};
		assertArrayEquals(all, keyed());
		// Another user of the same account sees every entry except the one-key-read-all tag at
		// index 12, so only that entry is scoped by user.
		as("tenant", accountId, 1002L);
		String[] otherUser = all.clone();
		otherUser[12] = null;
		assertArrayEquals(otherUser, keyed());
		// Another tenant with the same account id sees only the message type at index 8, so that
		// entry alone is shared across tenants.
		as("tenant2", accountId, 1001L);
		String[] otherTenant = new String[all.length];
		otherTenant[8] = "type";
		assertArrayEquals(otherTenant, keyed());
		// Another account sees nothing, so every keyed entry is scoped by account.
		as("tenant", accountId + "b", 1001L);
		assertArrayEquals(new String[all.length], keyed());
		as("tenant", accountId, 1001L);
		removeWxqyPublicToken();
		removeConcurrentDataSign("b");
		removeMsgPersonalSettingDataTopIdsCache(7L);
		removeMsgQuantitySummaryCache(7L);
		removeMessageTypeCache("t");
		removeMCEntityNameCache();
		removeMenuConfigCache();
		removeOneKeyReadAllTag();
		removeCheckRightAppIdCache("f");
		removeOuterTaskModelDefintionSign();
		// The entries with no remove call here survive: the login sign, event listener, both
		// templates, deal message and channel.
		assertArrayEquals(new String[] {"1", null, null, null, null, "lis", "tpl4", "tpl1", null, null, null, "deal", null, null, null, "chan"},
				keyed());
	}

	@Test
	void personalSettingKeyFollowsThePortalSetting() {
		// The portal setting is a system property, so it is saved here and restored in finally to
		// keep other tests unaffected.
		String saved = System.getProperty(PORTAL);
		try {
			System.setProperty(PORTAL, "true");
			// With the property set and with it cleared, the entry is stored under different keys:
			// one written under one setting is invisible under the other.
			// removeMsgPersonalSettingDataTopIdsCacheAll clears both.
			putMsgPersonalSettingDataTopIdsCache(7L, "new");
			System.clearProperty(PORTAL);
			assertNull(getMsgPersonalSettingDataTopIdsCache(7L));
			putMsgPersonalSettingDataTopIdsCache(7L, "old");
			System.setProperty(PORTAL, "true");
			assertEquals("new", getMsgPersonalSettingDataTopIdsCache(7L));
			removeMsgPersonalSettingDataTopIdsCacheAll(7L);
			assertNull(getMsgPersonalSettingDataTopIdsCache(7L));
			System.clearProperty(PORTAL);
			assertNull(getMsgPersonalSettingDataTopIdsCache(7L));
		} finally {
			if (saved == null) {
				System.clearProperty(PORTAL);
			} else {
				System.setProperty(PORTAL, saved);
			}
		}
	}

	@Test
	void timedEntriesExpire() throws InterruptedException {
		// Both timed entries must be gone after the 1200 ms sleep.
		putWxqyPublicTokenCache("tok", 2);
		incConcurrentCounter("b", 1);
		assertEquals("tok", getWxqyPublicToken());
		assertEquals("1", getConcurrentCounter("b"));
		Thread.sleep(1200);
		assertNull(getWxqyPublicToken());
		assertNull(getConcurrentCounter("b"));
	}

	@Test
	void asyncCompensationRecords() {
		String s1 = accountId + "s1";
		String s2 = accountId + "s2";
		// Record 7 holds three keys: msgRead, stored as the marker string "msg", and two sources,
		// each with a two-item list.
		putMCAsyncOperateCompensation("7", records("msgRead", s1, s2));
		JSONObject json = getMCAsyncOperateCompensation("7");
		assertEquals(3, json.size());
		assertEquals("msg", json.get("msgRead"));
		assertEquals(Arrays.asList(s1 + "1", s1 + "2"), json.getJSONArray(s1));
		assertEquals(Arrays.asList(s2 + "1", s2 + "2"), json.getJSONArray(s2));
		assertNull(getMCAsyncOperateCompensation("8"));
		// Removing a source key from the record also empties that source's list. Once the last key
		// goes, the record itself disappears.
		removeMCAsyncOperateCompensation("7", Arrays.asList("msgRead", s1));
		assertEquals(Collections.singleton(s2), getMCAsyncOperateCompensation("7").keySet());
		assertEquals(0, getMCAsyncOperateSource(s1).length);
		removeMCAsyncOperateCompensation("7", Arrays.asList(s2));
		assertNull(getMCAsyncOperateCompensation("7"));
	}

	@Test
	void compensationMarkersAndMissingSources() {
		// This key starts with msg, so its ["x"] list is not kept as a source and
		// getMCAsyncOperateSource returns nothing for it.
		String msg = "msg" + accountId;
		String s1 = accountId + "s1";
		Map<String, List<String>> values = records(s1);
		values.put(msg, Arrays.asList("x"));
		putMCAsyncOperateCompensation("7", values);
		assertEquals(0, getMCAsyncOperateSource(msg).length);
		// Removing from record 8, which does not exist, leaves s1's list intact.
		// RemoveAsyncOperateSource then drops s1 from record 7's keys as well.
		removeMCAsyncOperateCompensation("8", Arrays.asList(s1));
		assertEquals(2, getMCAsyncOperateSource(s1).length);
		RemoveAsyncOperateSource(new String[] {s1});
		assertEquals(Collections.singleton(msg), getMCAsyncOperateCompensation("7").keySet());
		// Compensation records are scoped by account.
		as("tenant", accountId + "b", 1001L);
		assertNull(getMCAsyncOperateCompensation("7"));
	}

	@Test
	void concurrencyCounters() {
		assertNull(getConcurrentCounter("b"));
		// A counter starts absent, and each increment adds 1 whether or not a lifetime is given,
		// which makes 3. Decrementing by 2 leaves 1, and decrementing by 0 changes nothing.
		incConcurrentCounter("b");
		incConcurrentCounter("b");
		incConcurrentCounter("b", 60);
		assertEquals("3", getConcurrentCounter("b"));
		decrConcurrentCounter("b", 2);
		assertEquals("1", getConcurrentCounter("b"));
		decrConcurrentCounter("b", 0);
		assertEquals("1", getConcurrentCounter("b"));
		assertNull(getConcurrentCounter("c"));
		as("tenant", accountId + "b", 1001L);
		assertNull(getConcurrentCounter("b"));
	}

	@Test
	void emailTestSendTimes() {
		resetEmailTestTimeMillis(new String[] {"1", "2"});
		addEmailTestTimeMillis("3");
		assertArrayEquals(new String[] {"1", "2", "3"}, getEmailTestTimeMillis());
		// Send times are scoped by user: user 1002 starts with none, and its addition leaves user
		// 1001's reset list untouched.
		resetEmailTestTimeMillis(new String[] {"9"});
		as("tenant", accountId, 1002L);
		assertEquals(0, getEmailTestTimeMillis().length);
		addEmailTestTimeMillis("5");
		assertArrayEquals(new String[] {"5"}, getEmailTestTimeMillis());
		as("tenant", accountId, 1001L);
		assertArrayEquals(new String[] {"9"}, getEmailTestTimeMillis());
	}
}
