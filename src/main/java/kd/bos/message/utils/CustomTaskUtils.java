/*
 * Builds result maps, and per-language display names for third-party task bill types of the form
 * "3&source&bizType". getMenuNameImapping filters the bill types and collects the distinct source
 * and business-type codes. It loads the names for each code set from wf_taskthirdsource, and
 * joinMenuNameImmapping combines them into "source_bizType" labels for every enabled language. A
 * bill type is left out of the result when either of its name maps cannot be found.
 */
package kd.bos.message.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.inte.api.EnabledLang;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;

public class CustomTaskUtils {
    private static Log logger = LogFactory.getLog(CustomTaskUtils.class);
    private static final String SUCCESS = "success";
    private static final String DESCRIPTION = "description";
    private static final String DATA = "data";
    private static final String SOURCESYSTEM = "sourceSystem";
    private static final String SOURCEBIZ = "sourceBiz";
    private static final String WF_TASKTHIRDSOURCE = "wf_taskthirdsource";

    /**
     * Result map with keys "success" and "description"; the three-argument overload adds "data" to
     * the same map.
     */
    public static Map<String, Object> getResult(Boolean success, String description) {
        Map<String, Object> result = new HashMap<>();
        result.put(SUCCESS, success);
        result.put(DESCRIPTION, description);
        return result;
    }

    public static Map<String, Object> getResult(Boolean success, String description, String data) {
        Map<String, Object> result = getResult(success, description);
        result.put(DATA, data);
        return result;
    }

    /**
     * Returns a map of bill type to (language tag to label), or an empty map when no bill type
     * qualifies. One query runs per code set, not one per bill type.
     */
    public static Map<String, Map<String, String>> getMenuNameImapping(Set<String> billTypes) {
        Map<String, Map<String, String>> menuNamesImmapping = new HashMap<>();
        // Keeps strings that start with "3&" and have a second '&' at index 2 or later, so split
        // indexes 1 and 2 exist below: "3&erp&purchase" passes, "3&erp" does not.
        billTypes = billTypes.stream().filter(item -> item.startsWith("3&") && item.indexOf('&', 2) > 0).collect(Collectors.toSet());
        if (billTypes.isEmpty()) {
            return menuNamesImmapping;
        }
        // A limit of -1 keeps trailing empty strings, so "3&erp&" adds an empty code to the
        // business-type set.
        Set<String> sources = billTypes.stream().map(item -> item.split("&", -1)[1]).collect(Collectors.toSet());
        Map<String, Map<String, String>> sourceNameImmapping = getSourceNameImmapping(sources, SOURCESYSTEM);
        Set<String> bizTypes = billTypes.stream().map(item -> item.split("&", -1)[2]).collect(Collectors.toSet());
        Map<String, Map<String, String>> bizTypeNameImmapping = getSourceNameImmapping(bizTypes, SOURCEBIZ);

        menuNamesImmapping.putAll(joinMenuNameImmapping(billTypes, sourceNameImmapping, bizTypeNameImmapping));
        return menuNamesImmapping;
    }

    /**
     * return [number, [langNumber, langValue]]
     */
    private static Map<String, Map<String, String>> getSourceNameImmapping(Set<String> sources, String type) {
        Map<String, Map<String, String>> sourceNameImmapping = new HashMap<>();

        // The type selects the column pair: sysnumber/sysname for SOURCESYSTEM, and
        // biznumber/bizname for any other value.
        String number = SOURCESYSTEM.equals(type) ? "sysnumber" : "biznumber";
        String name = SOURCESYSTEM.equals(type) ? "sysname" : "bizname";
        QFilter[] filters = new QFilter[]{new QFilter(number, "in", sources)};
        // Loads only the rows whose code is in the set, fetching just the code and name fields.
        // When several rows share a code, the first row loaded supplies the names and the rest are
        // ignored.
        DynamicObject[] sourceSystems = BusinessDataServiceHelper.load(WF_TASKTHIRDSOURCE, number + "," + name, filters);
        if (sourceSystems != null && sourceSystems.length > 0) {
            for (DynamicObject sourceSystem : sourceSystems) {
                String numberValue = sourceSystem.getString(number);
                if (!sourceNameImmapping.containsKey(numberValue)) {
                    ILocaleString sourceSystemNames = sourceSystem.getLocaleString(name);
                    // Copies the locale string's entries into a plain map keyed by language tag;
                    // this map may include the "GLang" value used as a fallback later.
                    Set<Map.Entry<String, String>> entries = sourceSystemNames.entrySet();
                    Map<String, String> nameImmapping = new HashMap<>(entries.size());
                    for (Map.Entry<String, String> entry : entries) {
                        nameImmapping.put(entry.getKey(), entry.getValue());
                    }
                    sourceNameImmapping.put(numberValue, nameImmapping);
                }
            }
        }
        return sourceNameImmapping;
    }

    /**
     * <细单据类型，Map<语种编码, 细单据名字>>
     */
    private static Map<String, Map<String, String>> joinMenuNameImmapping(Set<String> billTypes,
                                                                          Map<String, Map<String, String>> sourceNameImmapping,
                                                                          Map<String, Map<String, String>> bizTypeNameImmapping) {
        // <billType ,<Lang, 细节显示名称>>
        Map<String, Map<String, String>> menuNameImapping = new HashMap<>(billTypes.size());
        // Enabled languages are fetched once, and each label map gets one entry per enabled
        // language.
        Lang[] supportLangs = getSupportLangs();
        for (String billType : billTypes) {
            // A plain split drops trailing empty strings. So "3&erp&" yields two parts and is
            // logged and skipped here, even though it passed the earlier filter.
            String[] split = billType.split("&");
            // The null checks allow a label built from the business type alone.
            // getMenuNameImapping always passes a non-null map, so that caller always requires a
            // source name.
            if (sourceNameImmapping != null && split.length < 3) {
                logger.error(String.format("joinMenuName is error and skip, billType[%s]", billType));
                continue;
            }
            String source = null, bizType = null;
            Map<String, String> sourceName = null, bizTypeName = null;
            if (sourceNameImmapping != null) {
                source = split[1];
                sourceName = sourceNameImmapping.get(source);
                bizType = split[2];
                bizTypeName = bizTypeNameImmapping.get(bizType);
            }
            // Requires a non-empty business-type name map and, when sources are in use, a
            // non-empty source name map; otherwise the bill type is logged and left out.
            if (!MessageUtils.isEmptyForMap(bizTypeName)
                    && (sourceNameImmapping == null || !MessageUtils.isEmptyForMap(sourceName))) {
                // 写入结果
                Map<String, String> menuName = new HashMap<>();
                String langTag;
                for (Lang lang : supportLangs) {
                    langTag = lang.name();
                    String sName = "", btName;
                    // Each name falls back from the language's own value, to the "GLang" value, to
                    // the raw code. For example, source names {en_US: "Ledger"} and business-type
                    // names {GLang: "Purchase"} give "Ledger_Purchase" for en_US. A language with
                    // no source value gives "erp_Purchase" for source code erp.
                    if (sourceName != null) {
                        sName = sourceName.get(langTag);
                        if (MessageUtils.isEmpty(sName)) {
                            if (MessageUtils.isNotEmpty(sourceName.get("GLang"))) {
                                sName = sourceName.get("GLang");
                            } else {
                                sName = source;
                            }
                        }
                    }
                    btName = bizTypeName.get(langTag);
                    if (MessageUtils.isEmpty(btName)) {
                        if (MessageUtils.isNotEmpty(bizTypeName.get("GLang"))) {
                            btName = bizTypeName.get("GLang");
                        } else {
                            btName = bizType;
                        }
                    }
                    // 拼接
                    menuName.put(langTag, sourceName != null ? sName + "_" + btName : btName);
                }
                menuNameImapping.put(billType, menuName);
            } else {
                logger.error(String.format("joinMenuName is source or biztypeName empty and skip, billType[%s]", billType));
            }
        }
        return menuNameImapping;
    }

    /**
     * Converts each enabled language number to a Lang with Lang.from, keeping the order the
     * service returns.
     */
    private static Lang[] getSupportLangs() {
        List<EnabledLang> enabledLangs = InteServiceHelper.getEnabledLang();
        Lang[] langs = new Lang[enabledLangs.size()];
        for (int i = 0; i < enabledLangs.size(); i++) {
            langs[i] = Lang.from(enabledLangs.get(i).getNumber());
        }
        return langs;
    }
}
