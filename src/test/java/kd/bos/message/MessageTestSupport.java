/*
 * Before each test it gives the thread a new account id, registers MessageServiceImpl as
 * IMessageService and deletes every row of the tables the tests write to. The channel helper
 * inserts one msg_channel row whose name is a zh_CN-only JSON map built from the channel number.
 */
package kd.bos.message;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.message.api.IMessageService;
import kd.bos.message.service.MessageServiceImpl;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * Does the host's part before each test: a fresh account (so cached entries of other tests are
 * not seen), the message service registered, and the message tables emptied.
 */
public abstract class MessageTestSupport {

	/**
	 * The counter is static and atomic so account ids stay unique across test classes within one
	 * JVM run. Reusing an id would let cached entries from an earlier test leak into a later one.
	 */
	private static final AtomicInteger ACCOUNTS = new AtomicInteger();

	/**
	 * Tests use this to build expected cache keys and to switch to a second account by appending a
	 * suffix.
	 */
	protected String accountId;

	@BeforeEach
	void host() {
		accountId = "acct" + ACCOUNTS.incrementAndGet();
		RequestContext.set(new RequestContext("tenant", accountId, 1001L));
		DispatchServiceHelper.register(IMessageService.class.getSimpleName(), new MessageServiceImpl());
		for (String table : new String[] {"msg_channel", "msg_menuconfig", "msg_type", "msg_srvcfg", "msg_eventlisteners",
				"bos_user", "bos_org", "bos_appparam", "inte_enabledlang", "wf_confcenter", "wf_taskthirdsource"}) {
			DB.execute("DELETE FROM " + table);
		}
	}

	protected static void channel(long id, String number, String category, boolean enable, String mobileappconfig) {
		DB.execute("INSERT INTO msg_channel (id, number, name, category, enable, mobileappconfig) VALUES (?, ?, ?, ?, ?, ?)",
				id, number, "{\"zh_CN\":\"" + number + "\"}", category, enable, mobileappconfig);
	}
}
