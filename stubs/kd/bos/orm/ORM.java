package kd.bos.orm;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in of the platform's ORM: queries the stand-in's H2 tables. Multi-language fields always
 * come back with every language, so the load hint changes nothing.
 */
public class ORM {

	private final Hint hint = new Hint();

	public static ORM create() {
		return new ORM();
	}

	public Hint hint() {
		return hint;
	}

	public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
		return DB.query(entityName, selectFields, filters);
	}

	public static class Hint {

		public void setLoadMultiLang(boolean loadMultiLang) {
		}
	}
}
