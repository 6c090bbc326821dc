/*
 * Checks how MenuConfigUtil builds menus from msg_menuconfig rows, splits them by category and
 * show flags, and caches the list as JSON through MsgServiceCacheHelper. Tests seed rows, read the
 * menus, then change the table or the cached JSON to see which one is served. When no row has
 * category "message", msg_type rows fill in a message menu.
 */
package kd.bos.message.menuconfig;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.message.MessageTestSupport;
import kd.bos.message.channel.cache.MsgServiceCacheHelper;

class MenuConfigUtilTest extends MessageTestSupport {

	/**
	 * Columns are positional: id, msgtypeid set to id times 10, number, the message-centre and
	 * personal-centre flags, a name JSON with zh_CN as the number and en_US as "E" plus the
	 * number, then category; so id 1 gives msgtypeid 10.
	 */
	private static void menu(long id, String number, boolean msgShow, boolean personShow, String category) {
		DB.execute("INSERT INTO msg_menuconfig VALUES (?, ?, ?, ?, ?, ?, ?)", id, id * 10, number, msgShow, personShow,
				"{\"zh_CN\":\"" + number + "\",\"en_US\":\"E" + number + "\"}", category);
	}

	private static List<String> numbers(List<MessageMenuConfigObject> menus) {
		return menus.stream().map(MessageMenuConfigObject::getNumber).collect(Collectors.toList());
	}

	@Test
	void menusAreSplitByCategoryAndShowFlags() {
		menu(1, "notice", true, false, "message");
		menu(2, "warning", false, true, "message");
		menu(3, "tohandle", true, true, "task");
		menu(4, "handled", false, false, "task");
		List<MessageMenuConfigObject> all = MenuConfigUtil.getMenuConfig();
		// Rows come back in insert order. Message menus need category "message" and the
		// message-centre flag, task menus need "task" and that flag, and personal menus need only
		// the personal flag, so "warning" and "tohandle" qualify there.
		assertEquals(Arrays.asList("notice", "warning", "tohandle", "handled"), numbers(all));
		assertEquals("Enotice", all.get(0).getName().get("en_US"));
		assertEquals("notice", all.get(0).getName().get("zh_CN"));
		assertEquals(10L, all.get(0).getMsgtypeid());
		assertEquals(Arrays.asList("notice"), numbers(MenuConfigUtil.getMessageMenuConfig()));
		assertEquals(Arrays.asList("tohandle"), numbers(MenuConfigUtil.getTaskMenuConfig()));
		assertEquals(Arrays.asList("warning", "tohandle"), numbers(MenuConfigUtil.getPersonMenuConfig()));
	}

	@Test
	void cacheIsServedUnlessItHasNoTaskEntry() {
		menu(1, "notice", true, true, "message");
		menu(2, "tohandle", true, true, "task");
		// The first call caches the list, so the "alarm" row added next is not seen.
		MenuConfigUtil.getMenuConfig();
		menu(3, "alarm", true, true, "message");
		assertEquals(Arrays.asList("notice", "tohandle"), numbers(MenuConfigUtil.getMenuConfig()));

		// A cached list with no task-category entry is not served: it is rebuilt from the table
		// and the cache is rewritten, now holding "alarm".
		MsgServiceCacheHelper.putMenuConfigCache("[{\"number\":\"old\",\"category\":\"message\"}]");
		assertEquals(Arrays.asList("notice", "tohandle", "alarm"), numbers(MenuConfigUtil.getMenuConfig()));
		assertTrue(MsgServiceCacheHelper.getMenuConfigCache().contains("alarm"));

		// An empty cached list is served as it is, although it has no task entry either.
		MsgServiceCacheHelper.putMenuConfigCache("[]");
		assertTrue(MenuConfigUtil.getMenuConfig().isEmpty());
	}

	@Test
	void messageTypesFillInWhenNoMessageMenu() {
		// With no menu rows, the msg_type "notice" becomes the only menu, "task" is left out, and
		// nothing is cached.
		DB.execute("INSERT INTO msg_type (id, number, name) VALUES (7, 'task', '{\"zh_CN\":\"t\"}'), (8, 'notice', '{\"zh_CN\":\"通知\"}')");
		List<MessageMenuConfigObject> menus = MenuConfigUtil.getMenuConfig();
		assertEquals(Arrays.asList("notice"), numbers(menus));
		assertNull(MsgServiceCacheHelper.getMenuConfigCache());

		// Once a task menu exists, "notice" is added after it with category "message", msgtypeid 8
		// and name from msg_type, both show flags set, and the result is cached.
		menu(1, "tohandle", true, false, "task");
		menus = MenuConfigUtil.getMenuConfig();
		assertEquals(Arrays.asList("tohandle", "notice"), numbers(menus));
		MessageMenuConfigObject notice = menus.get(1);
		assertEquals("message", notice.getCategory());
		assertEquals(8L, notice.getMsgtypeid());
		assertEquals("通知", notice.getName().get("zh_CN"));
		assertTrue(notice.isMsgcentershow() && notice.isPersonalcentershow());
		assertEquals(Arrays.asList("notice"), numbers(MenuConfigUtil.getMessageMenuConfig()));
		assertTrue(MsgServiceCacheHelper.getMenuConfigCache().contains("notice"));
	}
}
