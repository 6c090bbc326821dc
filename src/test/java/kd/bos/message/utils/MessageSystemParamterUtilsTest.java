/*
 * Checks the message system parameters MessageSystemParamterUtils reads from bos_appparam for the
 * current user's organization. The user's main org from bos_user is used, or root org 1 when there
 * is none; a row counts only when its paramtype matches the type the getter expects, otherwise a
 * default comes back. The link white list is followed by the domain URL and the built-in
 * endpoints.
 */
package kd.bos.message.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.message.MessageTestSupport;
import kd.bos.url.UrlService;

class MessageSystemParamterUtilsTest extends MessageTestSupport {

	/**
	 * The same three endpoint URLs the network-config properties give, each after a comma so they
	 * append to the domain URL.
	 */
	private static final String BUILTIN = ",http://localhost:8090/vip,http://localhost:8090/weixin,http://localhost:8090/survey";

	private static void param(long org, String key, String value, String type) {
		// Every row shares one app id and view type "01"; only the org, key, value and type vary.
		DB.execute("INSERT INTO bos_appparam (appid, orgid, viewtype, paramkey, paramvalue, paramtype) VALUES (?, ?, ?, ?, ?, ?)",
				"L+YYPU4WNDE", org, "01", key, value, type);
	}

	/**
	 * Org 1 is the root, since its parentid is NULL, and org 10 its child; a null mainOrg leaves
	 * user 1001 with no main org.
	 */
	private static void orgs(Long mainOrg) {
		DB.execute("INSERT INTO bos_org (id, parentid) VALUES (1, NULL), (10, 1)");
		DB.execute("INSERT INTO bos_user (id, mainorgid) VALUES (1001, ?)", mainOrg);
	}

	@Test
	void parametersOfMainOrg() {
		orgs(10L);
		param(10, "resendrange", "20", "Integer");
		param(10, "alarmlimitsize", "50", "Integer");
		param(10, "tasktype", "t1", "String");
		param(10, "startbizflow", "true", "Boolean");
		param(10, "showsubmitlog", "false", "Boolean");
		param(10, "cleanmode", "m1", "String");
		param(10, "msgsavedate", "30", "String");
		param(10, "recordundealtask", "true", "Boolean");
		param(10, "linkwhitelist", "a.com", "String");
		assertEquals(20, MessageSystemParamterUtils.getFailMsgResendRange());
		assertEquals(50, MessageSystemParamterUtils.getFailMsgAlarmLimit());
		assertEquals("t1", MessageSystemParamterUtils.getTaskType());
		assertTrue(MessageSystemParamterUtils.startBizFlow());
		assertFalse(MessageSystemParamterUtils.showSubmitLog());
		assertEquals("m1", MessageSystemParamterUtils.getCleanMode());
		assertEquals(30, MessageSystemParamterUtils.getMsgSaveDate());
		assertTrue(MessageSystemParamterUtils.recordUnDealTask());
		// The configured list comes first, then the domain URL, then BUILTIN: "a.com," + domain +
		// BUILTIN.
		assertEquals("a.com," + UrlService.getDomainContextUrl() + BUILTIN, MessageSystemParamterUtils.getLinkWhiteList());
		assertEquals(12, MessageSystemParamterUtils.checkMsgSaveDate("12"));
	}

	@Test
	void rootOrgWhenNoMainOrg() {
		// With no main org the root org's row wins, 7 over 20, and "b.com," keeps a single comma
		// before the domain URL.
		orgs(null);
		param(1, "resendrange", "7", "Integer");
		param(10, "resendrange", "20", "Integer");
		param(1, "linkwhitelist", "b.com,", "String");
		assertEquals(7, MessageSystemParamterUtils.getFailMsgResendRange());
		assertEquals("b.com," + UrlService.getDomainContextUrl() + BUILTIN, MessageSystemParamterUtils.getLinkWhiteList());
		// The value is not cached: once the user has main org 10, that org's 20 is read.
		DB.execute("UPDATE bos_user SET mainorgid = 10");
		assertEquals(20, MessageSystemParamterUtils.getFailMsgResendRange());
	}

	@Test
	void defaultsWhenUnset() {
		orgs(10L);
		// The user has main org 10, so the root's 7 is not used and the default 15 returns; a
		// blank cleanmode reads as null.
		param(1, "resendrange", "7", "Integer");
		param(10, "cleanmode", "  ", "String");
		assertEquals(15, MessageSystemParamterUtils.getFailMsgResendRange());
		assertEquals(100, MessageSystemParamterUtils.getFailMsgAlarmLimit());
		assertNull(MessageSystemParamterUtils.getTaskType());
		assertFalse(MessageSystemParamterUtils.startBizFlow());
		assertTrue(MessageSystemParamterUtils.showSubmitLog());
		assertNull(MessageSystemParamterUtils.getCleanMode());
		assertEquals(0, MessageSystemParamterUtils.getMsgSaveDate());
		assertFalse(MessageSystemParamterUtils.recordUnDealTask());
		assertEquals(UrlService.getDomainContextUrl() + BUILTIN, MessageSystemParamterUtils.getLinkWhiteList());
	}

	@Test
	void defaultsWhenWrongType() {
		orgs(10L);
		// A row whose type is not the one the getter expects is ignored, so the defaults return,
		// while the link white list becomes null instead of the built-in list alone.
		param(10, "resendrange", "20", "String");
		param(10, "alarmlimitsize", "50", "String");
		param(10, "tasktype", "5", "Integer");
		param(10, "startbizflow", "true", "String");
		param(10, "showsubmitlog", "false", "String");
		param(10, "msgsavedate", "30", "Integer");
		param(10, "recordundealtask", "true", "String");
		param(10, "linkwhitelist", "1", "Integer");
		assertEquals(15, MessageSystemParamterUtils.getFailMsgResendRange());
		assertEquals(100, MessageSystemParamterUtils.getFailMsgAlarmLimit());
		assertNull(MessageSystemParamterUtils.getTaskType());
		assertFalse(MessageSystemParamterUtils.startBizFlow());
		assertTrue(MessageSystemParamterUtils.showSubmitLog());
		assertEquals(0, MessageSystemParamterUtils.getMsgSaveDate());
		assertFalse(MessageSystemParamterUtils.recordUnDealTask());
		assertNull(MessageSystemParamterUtils.getLinkWhiteList());
	}

	@Test
	void defaultsWhenLookupFails() {
		// With no org or user rows the org cannot be resolved, so root rows are not read: defaults
		// come back, the save date and white list are null.
		param(1, "resendrange", "7", "Integer");
		param(1, "showsubmitlog", "false", "Boolean");
		param(1, "msgsavedate", "30", "String");
		assertEquals(15, MessageSystemParamterUtils.getFailMsgResendRange());
		assertTrue(MessageSystemParamterUtils.showSubmitLog());
		assertNull(MessageSystemParamterUtils.getMsgSaveDate());
		assertNull(MessageSystemParamterUtils.getLinkWhiteList());
	}

	@Test
	void saveDateOnlyFromSignedDigits() {
		// Only an optional sign and digits parse; anything else, the empty string and a lone "-"
		// included, gives 6, while "+10" gives 10 and "-3" gives -3.
		assertEquals(6, MessageSystemParamterUtils.checkMsgSaveDate("7d"));
		assertEquals(6, MessageSystemParamterUtils.checkMsgSaveDate("1.5"));
		assertEquals(6, MessageSystemParamterUtils.checkMsgSaveDate(""));
		assertEquals(6, MessageSystemParamterUtils.checkMsgSaveDate("-"));
		assertEquals(10, MessageSystemParamterUtils.checkMsgSaveDate("+10"));
		assertEquals(-3, MessageSystemParamterUtils.checkMsgSaveDate("-3"));
	}
}
