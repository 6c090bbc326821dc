/*
 * Checks the result map built by CustomTaskUtils and the menu names it builds for third-party task
 * bill types. Names come from wf_taskthirdsource rows, joined as system then business name, once
 * for each language in inte_enabledlang.
 */
package kd.bos.message.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.message.MessageTestSupport;

class CustomTaskUtilsTest extends MessageTestSupport {

	private static void source(String sys, String sysname, String biz, String bizname) {
		DB.execute("INSERT INTO wf_taskthirdsource (sysnumber, sysname, biznumber, bizname) VALUES (?, ?, ?, ?)", sys, sysname, biz, bizname);
	}

	/**
	 * seq follows argument order, so languages are enabled in the order given.
	 */
	private static void langs(String... numbers) {
		for (int i = 0; i < numbers.length; i++) {
			DB.execute("INSERT INTO inte_enabledlang (seq, number) VALUES (?, ?)", i + 1, numbers[i]);
		}
	}

	private static Map<String, String> names(String zh, String en) {
		Map<String, String> m = new HashMap<>();
		m.put("zh_CN", zh);
		m.put("en_US", en);
		return m;
	}

	@Test
	void resultAndMenuNames() {
		// The three-argument form fills success, description and data; the two-argument form
		// leaves the data key out.
		Map<String, Object> r = CustomTaskUtils.getResult(false, "bad", "d");
		assertEquals(3, r.size());
		assertEquals(Boolean.FALSE, r.get("success"));
		assertEquals("bad", r.get("description"));
		assertEquals("d", r.get("data"));
		assertFalse(CustomTaskUtils.getResult(true, "ok").containsKey("data"));

		langs("zh_CN", "en_US");
		source("erp", "{\"zh_CN\":\"ERP系统\",\"en_US\":\"ERP\"}", "pay", "{\"zh_CN\":\"付款\",\"en_US\":\"Pay\"}");
		Set<String> billTypes = new HashSet<>(Arrays.asList("3&erp&pay", "2&erp&pay", "3&erp"));
		Map<String, Map<String, String>> menu = CustomTaskUtils.getMenuNameImapping(billTypes);
		assertEquals(1, menu.size());
		// Each language joins system and business name with "_": zh_CN gives "ERP系统_付款" and en_US
		// gives "ERP_Pay".
		assertEquals(names("ERP系统_付款", "ERP_Pay"), menu.get("3&erp&pay"));
		assertEquals(3, billTypes.size());
	}

	@Test
	void glangAndNumberFallbacksAndMissingNames() {
		langs("zh_CN", "en_US");
		// A name missing for a language falls back to its GLang value, then to the raw number: erp
		// has no en_US or GLang and gives "erp", pay gives "Pay", hr gives "HR", and leave gives
		// "leave".
		source("erp", "{\"zh_CN\":\"ERP系统\"}", "pay", "{\"GLang\":\"Pay\",\"zh_CN\":\"付款\"}");
		source("hr", "{\"GLang\":\"HR\"}", "leave", "{\"zh_CN\":\"请假\"}");
		Map<String, Map<String, String>> menu = CustomTaskUtils.getMenuNameImapping(
				new HashSet<>(Arrays.asList("3&erp&pay", "3&hr&leave", "3&crm&pay", "3&erp&none")));
		// "3&crm&pay" and "3&erp&none" have no matching source row and are dropped, leaving two
		// entries.
		assertEquals(2, menu.size());
		assertEquals(names("ERP系统_付款", "erp_Pay"), menu.get("3&erp&pay"));
		assertEquals(names("HR_请假", "HR_leave"), menu.get("3&hr&leave"));
		// Prefix 1 is not mapped even when the source row exists.
		assertTrue(CustomTaskUtils.getMenuNameImapping(new HashSet<>(Arrays.asList("1&erp&pay"))).isEmpty());
	}
}
