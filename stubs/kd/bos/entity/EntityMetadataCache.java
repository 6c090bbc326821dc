package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.db.DB;

/**
 * Stand-in of the platform's metadata cache: an entity is described from its H2 table, a property
 * per column, the app id from the table's comment. An unknown entity throws.
 */
public class EntityMetadataCache {

	public static MainEntityType getDataEntityType(String entityNumber) {
		DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
		String appId = null;
		for (String[] column : DB.describe(entityNumber)) {
			appId = column[2];
			Class<?> type = loadType(DB.isMultiLangField(column[0]) ? LocaleString.class.getName() : column[1]);
			properties.add(new IDataEntityProperty() {
				@Override
				public String getName() {
					return column[0];
				}

				@Override
				public Class<?> getPropertyType() {
					return type;
				}
			});
		}
		if (properties.isEmpty()) {
			throw new IllegalArgumentException(String.format("entity [%s] does not exist", entityNumber));
		}
		return new MainEntityType(appId, properties);
	}

	private static Class<?> loadType(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			return Object.class;
		}
	}
}
