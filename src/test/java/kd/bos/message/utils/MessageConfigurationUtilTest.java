package kd.bos.message.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.message.MessageTestSupport;

class MessageConfigurationUtilTest extends MessageTestSupport {

	private static void conf(String key, String value) {
		// KEY and VALUE are quoted because both are SQL keywords.
		DB.execute("INSERT INTO wf_confcenter (\"KEY\", \"VALUE\") VALUES (?, ?)", key, value);
	}

	@Test
	void configuredValues() {
		conf("msg.showOuterSystemTaskByBrowserTab", "false");
		conf("msg.msgreceiver.repaireMsgReceiverFinish", "true");
		conf("msg.sms.smsPullUrl", "http://sms.test/pull");
		conf("msg.mcenter.duplicateConfigs", "false-10-title");
		conf("msg.mcenter.limiterConfigs", "false-sms");
		conf("msg.yzjnew.processTitleValueSetBill", "true");
		conf("msg.yzjnew.messageTitleValueSetTemplate", "true");
		conf("msg.yzjnew.virtualCreator", "bot");
		conf("msg.MCenterServiceHandler", "a.Handler");
		// The whole value is trimmed but the parts are not, and duplicates collapse: " a, b,a "
		// gives {"a", " b"}.
		conf("msg.channel.email.port", " a, b,a ");
		conf("pushOnlyToMsg", "true");
		conf("msg.enable.qywxNewsType", "true");
		assertFalse(MessageConfigurationUtil.showOuterSystemTaskByBrowserTab());
		assertTrue(MessageConfigurationUtil.isRepaireMsgReceiverComplete());
		assertEquals("http://sms.test/pull", MessageConfigurationUtil.getPullSmsUrl());
		assertEquals("false-10-title", MessageConfigurationUtil.getDuplicateConfigs());
		assertEquals("false-sms", MessageConfigurationUtil.getLimiterConfigs());
		assertTrue(MessageConfigurationUtil.isProcessTitleValueSetBill());
		assertTrue(MessageConfigurationUtil.isMessageTitleValueSetTemplate());
		assertEquals("bot", MessageConfigurationUtil.getMsgYzjVirtualCreator());
		assertEquals("a.Handler", MessageConfigurationUtil.getMCenterServiceHandler());
		assertEquals(new HashSet<>(Arrays.asList("a", " b")), MessageConfigurationUtil.getMsgChannelEmailPort());
		assertTrue(MessageConfigurationUtil.isPushOnlyToMsg());
		assertTrue(MessageConfigurationUtil.isEnableQywxNewsType());
	}

	@Test
	void defaultsWhenMissing() {
		// An unrelated row keeps the table non-empty, so every getter below returns its default.
		conf("msg.other", "true");
		assertTrue(MessageConfigurationUtil.showOuterSystemTaskByBrowserTab());
		assertFalse(MessageConfigurationUtil.isRepaireMsgReceiverComplete());
		assertEquals(3, MessageConfigurationUtil.getQuerySmsInfoDays());
		// With no configured value, the pull URL is the one the network-config properties give.
		assertEquals("http://localhost:8090/sms/pull", MessageConfigurationUtil.getPullSmsUrl());
		assertEquals("true-30-title,content,tag,userIds,senderId,type,notifyType,tplScene,entityNumber,bizDataId,nestEntityNumber,nestBillId",
				MessageConfigurationUtil.getDuplicateConfigs());
		assertEquals("true-email,sms", MessageConfigurationUtil.getLimiterConfigs());
		assertFalse(MessageConfigurationUtil.isProcessTitleValueSetBill());
		assertFalse(MessageConfigurationUtil.isMessageTitleValueSetTemplate());
		assertEquals("", MessageConfigurationUtil.getMsgYzjVirtualCreator());
		assertEquals("kd.bos.workflow.engine.msg.handler.MCenterServiceHandler", MessageConfigurationUtil.getMCenterServiceHandler());
		assertTrue(MessageConfigurationUtil.getMsgChannelEmailPort().isEmpty());
		assertFalse(MessageConfigurationUtil.isPushOnlyToMsg());
		assertFalse(MessageConfigurationUtil.isEnableQywxNewsType());
	}

	@Test
	void exactTrueAndTypedValues() {
		// Flags that default to false need exactly "true": "TRUE", "True", "true " and "yes" all
		// read false. The browser-tab flag, which defaults to true, accepts "TRUE".
		conf("msg.showOuterSystemTaskByBrowserTab", "TRUE");
		conf("msg.msgreceiver.repaireMsgReceiverFinish", "TRUE");
		conf("msg.yzjnew.processTitleValueSetBill", "True");
		conf("msg.yzjnew.messageTitleValueSetTemplate", "true ");
		conf("pushOnlyToMsg", "TRUE");
		conf("msg.enable.qywxNewsType", "yes");
		conf("msg.sms.querySmsInfoDays", "5");
		// A blank port value gives an empty set, not a set with one blank entry.
		conf("msg.channel.email.port", "   ");
		assertTrue(MessageConfigurationUtil.showOuterSystemTaskByBrowserTab());
		assertFalse(MessageConfigurationUtil.isRepaireMsgReceiverComplete());
		assertFalse(MessageConfigurationUtil.isProcessTitleValueSetBill());
		assertFalse(MessageConfigurationUtil.isMessageTitleValueSetTemplate());
		assertFalse(MessageConfigurationUtil.isPushOnlyToMsg());
		assertFalse(MessageConfigurationUtil.isEnableQywxNewsType());
		assertEquals(5, MessageConfigurationUtil.getQuerySmsInfoDays());
		assertTrue(MessageConfigurationUtil.getMsgChannelEmailPort().isEmpty());
		DB.execute("UPDATE wf_confcenter SET \"VALUE\" = 'yes' WHERE \"KEY\" = 'msg.showOuterSystemTaskByBrowserTab'");
		// The update is seen at once: "yes" now turns the browser-tab flag off.
		assertFalse(MessageConfigurationUtil.showOuterSystemTaskByBrowserTab());
		DB.execute("UPDATE wf_confcenter SET \"VALUE\" = 'abc' WHERE \"KEY\" = 'msg.sms.querySmsInfoDays'");
		// A non-numeric day count falls back to the default 3.
		assertEquals(3, MessageConfigurationUtil.getQuerySmsInfoDays());
	}
}
