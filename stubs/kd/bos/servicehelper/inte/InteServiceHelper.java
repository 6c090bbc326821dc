package kd.bos.servicehelper.inte;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.inte.api.EnabledLang;

/**
 * Stand-in of the platform's language service: the languages in inte_enabledlang, by seq.
 */
public class InteServiceHelper {

	public static List<EnabledLang> getEnabledLang() {
		List<EnabledLang> langs = new ArrayList<>();
		DynamicObjectCollection rows = DB.query("inte_enabledlang", "seq,number", null);
		rows.sort(Comparator.comparingLong(row -> row.getLong("seq")));
		for (DynamicObject row : rows) {
			langs.add(new EnabledLang(row.getString("number")));
		}
		return langs;
	}
}
