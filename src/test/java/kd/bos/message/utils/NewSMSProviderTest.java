/*
 * Checks the SMS provider lookup by code: only the exact lowercase code matches, the display name
 * is not a code, toMap holds that single pair, and an unknown or null code gives an empty name.
 */
package kd.bos.message.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class NewSMSProviderTest {

	@Test
	void providerByCode() {
		assertTrue(NewSMSProvider.isAliyun("aliyun"));
		assertEquals("阿里云短信", NewSMSProvider.getName("aliyun"));
		assertEquals(Collections.singletonMap("aliyun", "阿里云短信"), NewSMSProvider.toMap());
	}

	@Test
	void codeNotNameAndEmptyForUnknown() {
		assertFalse(NewSMSProvider.isAliyun("阿里云短信"));
		assertFalse(NewSMSProvider.isAliyun("ALIYUN"));
		assertFalse(NewSMSProvider.isAliyun(null));
		assertEquals("", NewSMSProvider.getName("tencent"));
		assertEquals("", NewSMSProvider.getName(null));
	}
}
