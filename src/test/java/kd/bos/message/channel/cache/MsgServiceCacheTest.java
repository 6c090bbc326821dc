/*
 * Checks what MsgServiceCache keeps, for how long, and when it reads the database again. Each test
 * writes rows into msg_srvcfg or msg_channel with DB.execute, reads them through the cache, then
 * changes the rows to see whether the cached value or the new row comes back. The service-config
 * entry is kept per account in RequestContext, so switching to another account forces a fresh
 * load.
 */
package kd.bos.message.channel.cache;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.message.MessageTestSupport;
import kd.bos.message.api.ServiceCfgInfo;
import kd.bos.message.channel.model.MsgChannelInfo;

class MsgServiceCacheTest extends MessageTestSupport {

	/**
	 * Inserts one service-config row with id 1; the first test expects every column back
	 * unchanged, clientsecret included.
	 */
	private static final String SRVCFG = "INSERT INTO msg_srvcfg (id, smtphost, smtpport, clientsecret, pubaccapiurl) VALUES (1, 'smtp.a', '25', 'c2Vj', 'http://pub')";

	/**
	 * Reads through the cache, so the smtphost seen is whatever the cache holds, not the current
	 * row.
	 */
	private static String smtp(String number) {
		return MsgServiceCache.getMsgChannel(number).getSmtphost();
	}

	private static void setSmtp(String number, String host) {
		DB.execute("UPDATE msg_channel SET smtphost = ? WHERE number = ?", host, number);
	}

	@Test
	void serviceCfgComesFromTheTable() {
		DB.execute(SRVCFG);
		ServiceCfgInfo cfg = MsgServiceCache.getServiceCfg();
		assertEquals("smtp.a", cfg.getSmtphost());
		assertEquals("25", cfg.getSmtpport());
		assertEquals("c2Vj", cfg.getClientsecret());
		assertEquals("http://pub", cfg.getPubaccapiurl());
	}

	@Test
	void serviceCfgIsLoadedOncePerAccountEvenWhenMissing() {
		// The first read finds no row and that absence is cached, so the insert just after is
		// still not seen for this account.
		assertNull(MsgServiceCache.getServiceCfg());
		DB.execute(SRVCFG);
		assertNull(MsgServiceCache.getServiceCfg());
		// A second account has no cached entry, so it loads the inserted row; after that, the
		// update is not seen until the cache entry goes.
		RequestContext.set(new RequestContext("tenant", accountId + "b", 1001L));
		assertEquals("smtp.a", MsgServiceCache.getServiceCfg().getSmtphost());
		DB.execute("UPDATE msg_srvcfg SET smtphost = 'smtp.b'");
		assertEquals("smtp.a", MsgServiceCache.getServiceCfg().getSmtphost());
	}

	@Test
	void channelIsCachedUntilRefreshed() {
		channel(1, "mail2", "email", true, null);
		channel(2, "sysnotice", "sysnotice", true, null);
		DB.execute("UPDATE msg_channel SET smtphost = 'h1', tls = TRUE, appkey = 'a2V5' WHERE id = 1");
		MsgChannelInfo info = MsgServiceCache.getMsgChannel("mail2");
		assertEquals("email", info.getCategory());
		assertTrue(info.isTls());
		assertTrue(info.isEnable());
		assertEquals("key", info.getAppkey());
		assertEquals("{\"zh_CN\":\"mail2\"}", info.getName());
		assertNull(MsgServiceCache.getMsgChannel("sysnotice").getSmtphost());
		setSmtp("mail2", "h2");
		setSmtp("sysnotice", "s2");
		assertEquals("h1", smtp("mail2"));
		// Refreshing with false reloads mail2 from the row, now h2; the next line shows sysnotice
		// was reloaded too.
		MsgServiceCache.refreshMsgChannelCacheInfo("mail2", false);
		assertEquals("h2", smtp("mail2"));
		assertEquals("s2", smtp("sysnotice"));
	}

	@Test
	void disabledOrDeletedChannelIsCachedAsNoRecord() {
		// A disabled channel reads as null and that result is cached, so enabling the row alone
		// changes nothing.
		channel(1, "sms", "sms", false, null);
		assertNull(MsgServiceCache.getMsgChannel("sms"));
		DB.execute("UPDATE msg_channel SET enable = TRUE");
		assertNull(MsgServiceCache.getMsgChannel("sms"));
		MsgServiceCache.refreshMsgChannelCacheInfo("sms", false);
		assertEquals("sms", MsgServiceCache.getMsgChannel("sms").getNumber());
		// Passing true makes the channel read as null although the row is still enabled.
		MsgServiceCache.refreshMsgChannelCacheInfo("sms", true);
		assertNull(MsgServiceCache.getMsgChannel("sms"));
	}

	@Test
	void channelWithoutChineseNameIsReloadedEachTime() {
		channel(1, "en", "email", true, null);
		channel(2, "zh", "email", true, null);
		DB.execute("UPDATE msg_channel SET smtphost = 'h1'");
		DB.execute("UPDATE msg_channel SET name = '{\"en_US\":\"Mail\"}' WHERE id = 1");
		assertEquals("h1", smtp("en"));
		assertEquals("h1", smtp("zh"));
		DB.execute("UPDATE msg_channel SET smtphost = 'h2'");
		assertEquals("h2", smtp("en"));
		assertEquals("h1", smtp("zh"));
	}
}
