package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in of the platform's business data service: loads rows of the stand-in's H2 tables. The
 * stand-in keeps no cache of its own, so loadFromCache always reads the table.
 */
public class BusinessDataServiceHelper {

	public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
		DynamicObjectCollection rows = DB.query(entityName, selectFields, filters);
		return rows.toArray(new DynamicObject[0]);
	}

	/**
	 * The rows keyed by their id.
	 */
	public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectFields, QFilter[] filters) {
		Map<Object, DynamicObject> rows = new LinkedHashMap<>();
		for (DynamicObject row : DB.query(entityName, "id," + selectFields, filters)) {
			rows.put(row.get("id"), row);
		}
		return rows;
	}
}
