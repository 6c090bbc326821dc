/*
 * Checks the two lookups of MessageMenuConfigEnum: parse maps a menu number to its bill number,
 * and findEnumByBill maps a bill number back to its constant. The loop requires every constant to
 * round-trip, so a bill number shared with an earlier constant would fail.
 */
package kd.bos.message.menuconfig;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MessageMenuConfigEnumTest {

	@Test
	void numberToBillAndBack() {
		assertEquals("wf_task", MessageMenuConfigEnum.parse("tohandle"));
		assertEquals("wf_applyedprocess", MessageMenuConfigEnum.parse("applyednew"));
		assertSame(MessageMenuConfigEnum.APPLYED, MessageMenuConfigEnum.findEnumByBill("wf_hiprocinst"));
		for (MessageMenuConfigEnum e : MessageMenuConfigEnum.values()) {
			assertSame(e, MessageMenuConfigEnum.findEnumByBill(MessageMenuConfigEnum.parse(e.getNumber())), e.name());
		}
	}

	@Test
	void exactMatchesOnly() {
		assertNull(MessageMenuConfigEnum.parse(null));
		assertNull(MessageMenuConfigEnum.parse(""));
		assertNull(MessageMenuConfigEnum.parse("ToHandle"));
		assertNull(MessageMenuConfigEnum.parse("wf_task"));
		assertSame(MessageMenuConfigEnum.AUTOSETTING, MessageMenuConfigEnum.findEnumByBill("autoSetting"));
		assertNull(MessageMenuConfigEnum.findEnumByBill("autosetting"));
		assertNull(MessageMenuConfigEnum.findEnumByBill("tohandle"));
		assertNull(MessageMenuConfigEnum.findEnumByBill(null));
	}
}
