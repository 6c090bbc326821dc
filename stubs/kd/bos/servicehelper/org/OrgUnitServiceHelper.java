package kd.bos.servicehelper.org;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;

/**
 * Stand-in of the platform's org service: reads bos_org, whose root is the org with no parent.
 */
public class OrgUnitServiceHelper {

	public static long getRootOrgId() {
		for (DynamicObject org : DB.query("bos_org", "id,parentid", null)) {
			if (org.get("parentid") == null) {
				return org.getLong("id");
			}
		}
		throw new IllegalStateException("there is no root org");
	}
}
