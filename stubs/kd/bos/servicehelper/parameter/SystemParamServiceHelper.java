package kd.bos.servicehelper.parameter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in of the platform's app parameters: reads bos_appparam per app, org and view type. A
 * value comes back as the Integer, Boolean or String that its paramtype names; a missing one is
 * null.
 */
public class SystemParamServiceHelper {

	public static Object loadAppParameterFromCache(AppParam param, String key) {
		DynamicObjectCollection rows = DB.query("bos_appparam", "paramvalue,paramtype", new QFilter[] {
				new QFilter("appid", "=", param.getAppId()), new QFilter("orgid", "=", param.getOrgId()),
				new QFilter("viewtype", "=", param.getViewType()), new QFilter("paramkey", "=", key)});
		if (rows.isEmpty()) {
			return null;
		}
		DynamicObject row = rows.get(0);
		String value = row.getString("paramvalue");
		if (value == null) {
			return null;
		}
		switch (row.getString("paramtype")) {
			case "Integer":
				return Integer.valueOf(value);
			case "Boolean":
				return Boolean.valueOf(value);
			default:
				return value;
		}
	}
}
