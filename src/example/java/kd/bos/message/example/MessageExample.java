/*
 * Sets up a request context and registers the message service the way the hosting platform would,
 * then seeds one message type, one menu configuration row and three channels. After that it prints
 * the message and task menus, two channel-list checks and the SMS provider lookups. The inserts
 * run before any lookup because the library reads these tables on first use and keeps what it
 * reads in caches scoped by account.
 */
package kd.bos.message.example;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.message.api.IMessageService;
import kd.bos.message.channel.MessageChannelUtils;
import kd.bos.message.menuconfig.MenuConfigUtil;
import kd.bos.message.menuconfig.MessageMenuConfigObject;
import kd.bos.message.service.MessageServiceImpl;
import kd.bos.message.utils.NewSMSProvider;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * Does the host's part, as the platform would, then calls a few jobs of the library and prints
 * what they give back.
 */
public class MessageExample {

	public static void main(String[] args) {
		// Account "100" becomes part of the cache keys the library builds, so the context must
		// exist before the first lookup below.
		RequestContext.set(new RequestContext("demo", "100", 1001L));
		DispatchServiceHelper.register(IMessageService.class.getSimpleName(), new MessageServiceImpl());

		// The name column takes a JSON map from language code to text; the menu loops below print
		// only its en_US entry.
		DB.execute("INSERT INTO msg_type (id, number, name, channels) VALUES (1, 'notice', ?, 'email')",
				"{\"zh_CN\":\"通知\",\"en_US\":\"Notice\"}");
		DB.execute("INSERT INTO msg_menuconfig (id, msgtypeid, number, msgcentershow, personalcentershow, name, category)"
				+ " VALUES (1, 0, 'tohandle', TRUE, TRUE, ?, 'task')", "{\"zh_CN\":\"待办\",\"en_US\":\"To do\"}");
		DB.execute("INSERT INTO msg_channel (id, number, name, category, enable) VALUES (1, 'email', ?, 'email', TRUE)",
				"{\"zh_CN\":\"邮件\",\"en_US\":\"Email\"}");
		DB.execute("INSERT INTO msg_channel (id, number, name, category, enable) VALUES (2, 'qymail', ?, 'email', TRUE)",
				"{\"zh_CN\":\"企业邮箱\",\"en_US\":\"Corporate mail\"}");
		DB.execute("INSERT INTO msg_channel (id, number, name, category, enable) VALUES (3, 'sms', ?, 'sms', TRUE)",
				"{\"zh_CN\":\"短信\",\"en_US\":\"SMS\"}");

		System.out.println("Message menus:");
		for (MessageMenuConfigObject menu : MenuConfigUtil.getMessageMenuConfig()) {
			System.out.println("  " + menu.getNumber() + " " + menu.getName().get("en_US"));
		}
		System.out.println("Task menus:");
		for (MessageMenuConfigObject menu : MenuConfigUtil.getTaskMenuConfig()) {
			System.out.println("  " + menu.getNumber() + " " + menu.getName().get("en_US"));
		}
		// Leading and trailing commas are tolerated, and both listed channels have category email,
		// so this check is expected to be true; in the next line sms has category sms and makes
		// the result false.
		System.out.println("Only email in \",email,qymail,\": " + MessageChannelUtils.isOnlyEmailChannel(",email,qymail,"));
		System.out.println("Only email in \"email,sms\": " + MessageChannelUtils.isOnlyEmailChannel("email,sms"));
		System.out.println("SMS providers: " + NewSMSProvider.toMap());
		System.out.println("Is \"aliyun\" Aliyun: " + NewSMSProvider.isAliyun("aliyun"));
	}
}
