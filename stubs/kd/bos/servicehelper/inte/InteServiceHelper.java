package kd.bos.servicehelper.inte;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.inte.api.EnabledLang;

/**
 * Stand-in of the platform's language service: the languages in inte_enabledlang, by seq.
 */
public class InteServiceHelper {

	public static List<EnabledLang> getEnabledLang() {
		List<EnabledLang> langs = new ArrayList<>();
		for (DynamicObject row : DB.query("inte_enabledlang", "seq,number", null)) {
			langs.add(new EnabledLang(row.getString("number")));
		}
		return langs;
	}
}
