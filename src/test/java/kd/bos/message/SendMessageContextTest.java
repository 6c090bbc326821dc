/*
 * Checks what SendMessageContext resolves in bulk for a list of MessageInfo: senders to user
 * names, entity numbers to entity metadata, message types to msg_type info, and channel numbers to
 * channel rows. The info helper fills just the five fields these lookups read.
 */
package kd.bos.message;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.workflow.engine.msg.info.MessageInfo;

class SendMessageContextTest extends MessageTestSupport {

	private static MessageInfo info(Long senderId, String type, String notifyType, String entity, String scene) {
		MessageInfo info = new MessageInfo();
		info.setSenderId(senderId);
		info.setType(type);
		info.setNotifyType(notifyType);
		info.setEntityNumber(entity);
		info.setTplScene(scene);
		return info;
	}

	@Test
	void batchLookupsAreResolvedOnce() {
		// The table comment is "demo", which matches the app id the test later expects for the
		// demo_send entity.
		DB.execute("CREATE TABLE IF NOT EXISTS demo_send (id BIGINT)");
		DB.execute("COMMENT ON TABLE demo_send IS 'demo'");
		// User 2 is stored with enable '0', and the sender mapping is expected to hold only user
		// 1, so a disabled sender is left out.
		DB.execute("INSERT INTO bos_user (id, name, enable) VALUES (1, '{\"zh_CN\":\"张三\"}', '1'), (2, '{\"zh_CN\":\"李四\"}', '0')");
		DB.execute("INSERT INTO msg_type (id, number, name, channels) VALUES (5, 'notice', '{\"zh_CN\":\"通知\"}', 'email,sms')");
		channel(1, "email", "email", true, null);
		channel(2, "sms", "sms", false, null);
		channel(3, "welink", "welink", true, null);

		SendMessageContext context = new SendMessageContext(Arrays.asList(
				info(1L, "notice", null, "demo_send", "task"),
				info(2L, "alarm", "welink", "demo_send", "processend")));

		assertEquals(Collections.singleton(1L), context.getSenderMapping().keySet());
		assertEquals("张三", context.getSenderMapping().get(1L).getLocaleValue_zh_CN());
		// wf_task and wf_hiprocinst are never named by the messages; they are expected to come
		// from the template scenes task and processend.
		assertEquals(new HashSet<>(Arrays.asList("demo_send", "wf_task", "wf_hiprocinst")), context.getEntityMapping().keySet());
		assertEquals("demo", context.getEntityMapping().get("demo_send").getAppId());
		assertEquals("wf", context.getEntityMapping().get("wf_task").getAppId());
		assertEquals("wf", context.getEntityMapping().get("wf_hiprocinst").getAppId());
		// Type alarm has no msg_type row, so only notice is mapped.
		assertEquals(Collections.singleton("notice"), context.getTypeMapping().keySet());
		assertEquals("email,sms", context.getTypeMapping().get("notice").get("channels"));
		// Channels are collected from the notice type's channel list and from welink, the second
		// message's notify type. The disabled sms channel keeps its key but maps to null.
		assertEquals(new HashSet<>(Arrays.asList("email", "sms", "welink")), context.getChannelMapping().keySet());
		assertEquals("email", context.getChannelMapping().get("email").getNumber());
		assertEquals("welink", context.getChannelMapping().get("welink").getCategory());
		assertNull(context.getChannelMapping().get("sms"));
	}

	@Test
	void pushOnlyToMsgSkipsTypesOfMessagesWithoutNotifyType() {
		// When pushOnlyToMsg is set to true, the type mapping ends up empty and the notice type's
		// email channel is not collected. Only welink, named as a notify type, remains.
		DB.execute("INSERT INTO wf_confcenter (\"KEY\", \"VALUE\") VALUES ('pushOnlyToMsg', 'true')");
		DB.execute("INSERT INTO msg_type (id, number, name, channels) VALUES (5, 'notice', '{\"zh_CN\":\"通知\"}', 'email')");
		channel(1, "email", "email", true, null);
		channel(3, "welink", "welink", true, null);

		SendMessageContext context = new SendMessageContext(Arrays.asList(
				info(null, "notice", null, null, null), info(null, "notice", "welink", null, null)));

		assertTrue(context.getTypeMapping().isEmpty());
		assertEquals(Collections.singleton("welink"), context.getChannelMapping().keySet());
	}
}
