/*
 * Exercises the static checks of MessageChannelUtils against rows written with the channel helper.
 * Covered are enable flags, retry config parsing, email category detection with and without a
 * SendMessageContext, rich-text flags from mobileappconfig, category checks over comma-separated
 * number and id lists, and the hash tag built from enabled channels' modify dates. The lists are
 * written with varying commas and lengths to pin down how the utilities trim and reject input.
 */
package kd.bos.message.channel;

import static kd.bos.message.channel.MessageChannelUtils.*;
import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.message.MessageTestSupport;
import kd.bos.message.SendMessageContext;
import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.workflow.engine.msg.info.MessageInfo;

class MessageChannelUtilsTest extends MessageTestSupport {

	/**
	 * This mobileappconfig value is single-quoted JSON, and the rich-text checks are expected to
	 * read it as enablerichtext true.
	 */
	private static final String RICH = "{'enablerichtext':true}";
	private static final long T1 = 1700000000000L;
	private static final long T2 = 1700000005000L;

	private static void modified(long id, long time) {
		DB.execute("UPDATE msg_channel SET modifydate = ? WHERE id = ?", new Timestamp(time), id);
	}

	/**
	 * Builds a context from one message whose notify type is the given comma list, so the context
	 * resolves exactly those channels.
	 */
	private static SendMessageContext context(String notifyType) {
		MessageInfo m = new MessageInfo();
		m.setNotifyType(notifyType);
		return new SendMessageContext(Collections.singletonList(m));
	}

	@Test
	void enableAndChannelConfig() {
		channel(1, "sms", "sms", true, null);
		channel(2, "off", "sms", false, null);
		channel(3, "bad", "sms", true, null);
		// Only channels 1 and 2 get JSON config; channel 3 gets text that is not JSON.
		// getChannelRetryConfig is expected to return null for channel 3 and for the disabled
		// channel 2.
		DB.execute("UPDATE msg_channel SET config = '{\"times\":3}' WHERE id <> 3");
		DB.execute("UPDATE msg_channel SET config = 'times=3' WHERE id = 3");
		assertTrue(isEnable("sms"));
		assertFalse(isEnable("off"));
		assertFalse(isEnable("none"));
		assertEquals("sms", getChannelConfig("sms").getNumber());
		// A blank number returns null instead of a channel.
		assertNull(getChannelConfig(" "));
		assertEquals(3, getChannelRetryConfig("sms").get("times"));
		assertNull(getChannelRetryConfig("off"));
		assertNull(getChannelRetryConfig("bad"));
	}

	@Test
	void channelKinds() {
		channel(101, "mail2", "email", true, RICH);
		channel(102, "sms", "sms", true, "{'enablerichtext':false}");
		// No row exists for email, yet it counts as an email channel; mail2 counts because of its
		// category.
		assertTrue(isEmailChannel("email"));
		assertTrue(isEmailChannel("mail2"));
		assertFalse(isEmailChannel("sms"));
		SendMessageContext ctx = context("mail2,sms");
		assertTrue(isEmailChannel("mail2", ctx));
		assertFalse(isEmailChannel("sms", ctx));
		MsgChannelInfo info = new MsgChannelInfo();
		info.setCategory("email");
		assertTrue(isEmailChannel("x", info));
		assertFalse(isEmailChannel("x", (MsgChannelInfo) null));
		assertTrue(isOnlyEmailChannel("email,mail2"));
		assertFalse(isOnlyEmailChannel("mail2,sms"));
		assertTrue(isEnableRichTextChannel("mail2"));
		assertFalse(isEnableRichTextChannel("sms"));
		assertTrue(containsEnableRichTextChannel("sms,mail2"));
		assertFalse(containsEnableRichTextChannel("sms,email"));
		// The category argument matches case-insensitively, so EMAIL matches mail2's email
		// category.
		assertTrue(isOnlySepcificChannel("mail2", "EMAIL"));
		assertFalse(isOnlySepcificChannel("mail2,sms", "email"));
		assertTrue(containsSpecificChannel("sms,mail2", "email"));
		assertFalse(containsSpecificChannel("sms,email", "email"));
		// containsSpecificId takes channel ids, not numbers; no row exists for id 103.
		assertTrue(containsSpecificId("102,101", "email"));
		assertFalse(containsSpecificId("102,103", "email"));
	}

	@Test
	void emailLookupSkipsMcAndKeepsFoundChannels() {
		// mcenter, the number of MessageChannels.MC, is never an email channel even with category
		// email.
		channel(1, "mcenter", "email", true, null);
		channel(2, "old", "email", false, null);
		assertFalse(isEmailChannel("mcenter"));
		assertFalse(isEmailChannel("mcenter", context("mcenter")));
		// A disabled row still counts for isEmailChannel, unlike the rich-text and
		// specific-category checks.
		assertTrue(isEmailChannel("old"));
		// new is false before its row exists and true once it is inserted, so a miss is not
		// remembered.
		assertFalse(isEmailChannel("new"));
		channel(3, "new", "email", true, null);
		assertTrue(isEmailChannel("new"));
		// After every category becomes sms, old and new still answer true, so a channel once found
		// as email stays remembered for the account.
		DB.execute("UPDATE msg_channel SET category = 'sms'");
		assertTrue(isEmailChannel("old"));
		assertTrue(isEmailChannel("new"));
	}

	@Test
	void commaTrimming() {
		channel(1, "mail2", "email", true, RICH);
		channel(2, "mail3", "email", true, null);
		// One leading and one trailing comma are accepted. A double leading comma is rejected, and
		// so is an empty string.
		assertTrue(isOnlyEmailChannel(",mail2,email,"));
		assertFalse(isOnlyEmailChannel(",,mail2"));
		assertFalse(isOnlyEmailChannel(""));
		assertTrue(isOnlySepcificChannel(",mail2,mail3,", "email"));
		// The same two channels pass with commas on both ends but fail with a leading comma only.
		assertFalse(isOnlySepcificChannel(",mail2,mail3", "email"));
		assertTrue(containsSpecificChannel(",mail2,", "email"));
		assertTrue(containsSpecificId(",1,", "email"));
	}

	@Test
	void listsOfTwoCharactersOrFewerAreRejected() {
		// A list string of two characters or fewer is rejected outright: "ab" fails while "ab,"
		// passes, and "7" fails while ",7," passes.
		channel(7, "ab", "email", true, RICH);
		assertFalse(containsEnableRichTextChannel("ab"));
		assertTrue(containsEnableRichTextChannel("ab,"));
		assertFalse(isOnlySepcificChannel("ab", "email"));
		assertTrue(isOnlySepcificChannel("ab,", "email"));
		assertFalse(containsSpecificChannel("ab", "email"));
		assertTrue(containsSpecificChannel("ab,", "email"));
		assertFalse(containsSpecificId("7", "email"));
		assertTrue(containsSpecificId(",7,", "email"));
	}

	@Test
	void disabledChannelsDoNotCount() {
		// Channel 11 is disabled, so every rich-text and specific-category check is false even
		// though its category and config would match.
		channel(11, "mail2", "email", false, RICH);
		assertFalse(isEnableRichTextChannel("mail2"));
		assertFalse(containsEnableRichTextChannel("mail2"));
		assertFalse(isOnlySepcificChannel("mail2", "email"));
		assertFalse(containsSpecificChannel("mail2", "email"));
		assertFalse(containsSpecificId("11,", "email"));
	}

	@Test
	void hashTagOfEnabledChannelsModifyDates() {
		channel(1, "a", "email", true, null);
		channel(2, "b", "sms", true, null);
		channel(3, "c", "sms", false, null);
		channel(4, "d", "sms", true, null);
		modified(1, T1);
		modified(2, T2);
		modified(3, 42);
		// The tag is the String hashCode of the enabled channels' modify times in milliseconds,
		// concatenated as for id 1 then id 2. Channel 3 is disabled and channel 4 has no modify
		// date, so neither adds anything.
		String tag = String.valueOf(("" + T1 + T2).hashCode());
		assertEquals(tag, getMessageChannelHashTag(accountId));
		// A changed modify date does not change the returned tag until
		// updateMsgChannelTagKeyInCache recomputes it. Here the recomputed tag comes from T1
		// twice.
		modified(2, T1);
		assertEquals(tag, getMessageChannelHashTag(accountId));
		tag = String.valueOf(("" + T1 + T1).hashCode());
		assertEquals(tag, updateMsgChannelTagKeyInCache());
		assertEquals(tag, getMessageChannelHashTag(accountId));
	}

	@Test
	void nohashtagWhenUndatedRecomputedWhenCleared() {
		channel(1, "a", "email", true, null);
		// With no enabled channel dated, the tag is the literal nohashtag. It stays cached after
		// the date is set, until clearMsgChannelTagKeyInCache forces a recompute from T1 alone.
		assertEquals("nohashtag", updateMsgChannelTagKeyInCache());
		modified(1, T1);
		assertEquals("nohashtag", getMessageChannelHashTag(accountId));
		clearMsgChannelTagKeyInCache();
		assertEquals(String.valueOf(String.valueOf(T1).hashCode()), getMessageChannelHashTag(accountId));
	}
}
