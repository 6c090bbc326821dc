/*
 * Checks that MessageEventType.getName maps an event number to its display name with an exact,
 * case-sensitive match, giving null for null or for a differently cased number.
 */
package kd.bos.message.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MessageEventTypeTest {

	@Test
	void nameByNumber() {
		assertEquals("订阅渠道推送失败消息结果", MessageEventType.getName("subscribeFailMsg"));
		assertEquals("消息中心菜单统计", MessageEventType.getName("messageQuantitySummary"));
	}

	@Test
	void nullForNullOrUnknown() {
		assertNull(MessageEventType.getName(null));
		assertNull(MessageEventType.getName("SubscribeFailMsg"));
		assertNull(MessageEventType.getName("MESSAGEQUANTITYSUMMARY"));
	}
}
