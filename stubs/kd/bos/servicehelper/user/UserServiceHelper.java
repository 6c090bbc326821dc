package kd.bos.servicehelper.user;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in of the platform's user service: reads bos_user.
 */
public class UserServiceHelper {

	/**
	 * The user's main org, or null when the user is missing or has none.
	 */
	public static Long getUserMainOrgId(long userId) {
		DynamicObjectCollection users = DB.query("bos_user", "mainorgid", new QFilter[] {new QFilter("id", "=", userId)});
		return users.isEmpty() ? null : (Long) users.get(0).get("mainorgid");
	}
}
