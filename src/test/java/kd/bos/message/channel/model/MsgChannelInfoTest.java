/*
 * Checks the SMS and credential settings MsgChannelInfo reads from its mobileappconfig JSON and
 * from encoded columns. One test loads a channel through MsgServiceCache; the others build the
 * object directly so a given config string drives the getters. Setters for SMS settings write back
 * into the parsed config when it could be parsed, and config is held apart from mobileappconfig.
 */
package kd.bos.message.channel.model;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.message.MessageTestSupport;
import kd.bos.message.channel.cache.MsgServiceCache;

class MsgChannelInfoTest extends MessageTestSupport {

	/**
	 * Builds an object without the database, so only mobileappconfig feeds the setting getters.
	 */
	private static MsgChannelInfo info(String mobileappconfig) {
		MsgChannelInfo info = new MsgChannelInfo();
		info.setMobileappconfig(mobileappconfig);
		return info;
	}

	@Test
	void settingsOfALoadedChannel() {
		// Keys are single-quoted, so the parser accepts lenient JSON; the provider 'p' names the
		// entry list under key 'p', and fields held encoded come back transformed, as the
		// assertions show.
		channel(1, "sms2", "sms", true, "{'smsprovider':'wgt','weigoutongsmsapiurl':'http://w','weigoutongclientid':'cid',"
				+ "'weigoutongclientsecret':'d3M=','weigoutongextno':'01','closepageafteraudit':true,'newsmsprovider':'p',"
				+ "'p':[{'paramname':'accesskeyid','paramvalue':'k1'},{'paramname':'AccessKeySecert','paramvalueencrypt':'czE='},"
				+ "{'paramname':'短信签名名称','paramvalue':'Sign'}]}");
		DB.execute("UPDATE msg_channel SET appkey = 'a2V5', appsecret = 'c2Vj', clientsecret = 'Y3M=', config = '{\"times\":3}'");
		MsgChannelInfo info = MsgServiceCache.getMsgChannel("sms2");
		assertEquals("key", info.getAppkey());
		assertEquals("sec", info.getAppsecret());
		assertEquals("cs", info.getClientsecret());
		assertEquals("wgt", info.getSmsProvider());
		assertEquals("http://w", info.getWeiGouTongSmsApiUrl());
		assertEquals("cid", info.getWeiGouTongClientId());
		assertEquals("ws", info.getWeiGouTongClientSecret());
		assertEquals("01", info.getWeiGouTongExtNo());
		assertEquals("p", info.getNewSmsProvider());
		assertEquals("k1", info.getAccessKeyId());
		assertEquals("s1", info.getAccessKeySecret());
		assertEquals("Sign", info.getSmsSignName());
		assertTrue(info.isClosePage());
		assertEquals("{\"times\":3}", info.getConfig());
		info.setSmsProvider("ali");
		info.setWeiGouTongClientSecret("bmV3");
		assertEquals("ali", info.getSmsProvider());
		assertEquals("new", info.getWeiGouTongClientSecret());
		assertEquals("01", info.getWeiGouTongExtNo());
		assertEquals("{\"times\":3}", info.getConfig());
	}

	@Test
	void newSmsEntryLookup() {
		// Entries are matched by paramname ignoring case, and the first match wins, so
		// "ACCESSKEYID" beats "second"; a non-blank paramvalueencrypt is used over paramvalue, but
		// the blank one here leaves "v". The empty {} entry is skipped, and a missing sign name
		// gives "".
		MsgChannelInfo info = info("{'newsmsprovider':'p','p':[{},{'paramname':'ACCESSKEYID','paramvalue':'plain','paramvalueencrypt':'ZW5j'},"
				+ "{'paramname':'accesskeyid','paramvalue':'second'},{'paramname':'AccessKeySecert','paramvalue':'v','paramvalueencrypt':' '}]}");
		assertEquals("enc", info.getAccessKeyId());
		assertEquals("v", info.getAccessKeySecret());
		assertEquals("", info.getSmsSignName());
		// An empty list, no provider, null and non-JSON input all give "" rather than null.
		assertEquals("", info("{'newsmsprovider':'q','p':[]}").getAccessKeyId());
		assertEquals("", info("{}").getAccessKeyId());
		assertEquals("", info(null).getAccessKeyId());
		assertEquals("", info("not json").getAccessKeyId());
	}

	@Test
	void missingOrMalformedSettings() {
		// Both null and malformed input give null and false, but setSmsProvider then works only
		// for null: a fresh config is made, while unparseable text stays and the setting is lost.
		for (String bad : new String[] {null, "not json"}) {
			MsgChannelInfo info = info(bad);
			assertNull(info.getSmsProvider());
			assertNull(info.getWeiGouTongClientSecret());
			assertFalse(info.isClosePage());
			info.setConfig("{\"a\":1}");
			info.setSmsProvider("ali");
			assertEquals(bad == null ? "ali" : null, info.getSmsProvider());
			assertEquals("{\"a\":1}", info.getConfig());
		}
		// closepageafteraudit must be a JSON boolean, so the string 'true' reads false; an empty
		// client secret stays "" rather than null.
		MsgChannelInfo info = info("{'closepageafteraudit':'true','weigoutongclientsecret':''}");
		assertFalse(info.isClosePage());
		assertEquals("", info.getWeiGouTongClientSecret());
		info.setAppkey("");
		assertEquals("", info.getAppkey());
		// Config that is not valid JSON is not kept: getConfig then returns null.
		info.setConfig("{broken");
		assertNull(info.getConfig());
	}
}
