/*
 * Supplies the message-center menu entries by reading them as JSON from the message service cache,
 * or by building them from the msg_menuconfig and msg_type tables when the cache cannot be used.
 * getMenuConfig is the single source for the three filtered views. getEnableMsgMenu runs the
 * database load and writes the JSON back to the cache, so later calls can skip the query. Each
 * entry carries a category of "message" or "task" and two visibility flags, which the views filter
 * on.
 */
package kd.bos.message.menuconfig;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.channel.cache.MsgServiceCacheHelper;
import kd.bos.message.mutilLange.MessageMultilangageUtils;
import kd.bos.message.utils.MessageUtils;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class MenuConfigUtil {
    private static final Log logger = LogFactory.getLog(MenuConfigUtil.class);

    private static final String MESSAGE = "message";
    private static final String TASK = "task";

    /**
     * Keeps the entries flagged for the personal center, whatever their category, in the order
     * getMenuConfig returns them.
     */
    public static List<MessageMenuConfigObject> getPersonMenuConfig() {
        List<MessageMenuConfigObject> menuConfigs = getMenuConfig();
        return menuConfigs.stream().filter(item -> item.isPersonalcentershow()).collect(Collectors.toList());
    }

    /**
     * Returns a new empty list when no configuration exists; otherwise returns only the entries of
     * category "message" that are flagged for the message center.
     */
    public static List<MessageMenuConfigObject> getMessageMenuConfig() {
        List<MessageMenuConfigObject> menuConfigs = getMenuConfig();
        if (menuConfigs == null || menuConfigs.isEmpty()) {
            return new ArrayList<>(16);
        }
        return menuConfigs.stream()
                .filter(item -> MESSAGE.equals(item.getCategory()) && item.isMsgcentershow())
                .collect(Collectors.toList());
    }

    /**
     * Works like getMessageMenuConfig but selects category "task" entries shown in the message
     * center.
     */
    public static List<MessageMenuConfigObject> getTaskMenuConfig() {
        List<MessageMenuConfigObject> menuConfigs = getMenuConfig();
        if (menuConfigs == null || menuConfigs.isEmpty()) {
            return new ArrayList<>(16);
        }
        return menuConfigs.stream()
            .filter(item -> TASK.equals(item.getCategory()) && item.isMsgcentershow())
            .collect(Collectors.toList());
    }

    /**
     * The cached JSON is used only when it deserializes to a list with at least one "task" entry.
     * A non-empty cached list with no task entry causes a database reload, while an empty
     * deserialized list is returned as it is. For example, a cache holding two message entries and
     * no task entry leads to getEnableMsgMenu, and its result is returned. An empty cache string
     * also reloads.
     */
    public static List<MessageMenuConfigObject> getMenuConfig(){
        String msgTypes = MsgServiceCacheHelper.getMenuConfigCache();
        List<MessageMenuConfigObject> messageMenuConfigs;
        if (MessageUtils.isNotEmpty(msgTypes)){
            messageMenuConfigs = SerializationUtils.fromJsonStringToList(msgTypes, MessageMenuConfigObject.class);
            if (!messageMenuConfigs.isEmpty()) {
                List<MessageMenuConfigObject> msgMenuConfigs = messageMenuConfigs.stream()
                        .filter(item -> TASK.equals(item.getCategory()))
                        .collect(Collectors.toList());
                if (msgMenuConfigs == null || msgMenuConfigs.isEmpty()) {
                    messageMenuConfigs = getEnableMsgMenu();
                }
            }
        } else {
            messageMenuConfigs = getEnableMsgMenu();
        }
        return messageMenuConfigs;
    }

    /**
     * Builds one entry per msg_menuconfig row. If none of those entries has category "message", it
     * appends one entry per msg_type whose number is not "task". The list is cached only when
     * msg_menuconfig returned rows, so an empty table is queried again on every call.
     */
    private static List<MessageMenuConfigObject> getEnableMsgMenu(){
        ORM orm = ORM.create();
        // Loads every language value of the name field, so the converted LocaleString carries all
        // translations.
        orm.hint().setLoadMultiLang(true);
        DynamicObjectCollection msgConfig =
            orm.query("msg_menuconfig", "id,msgtypeid,number,msgcentershow,personalcentershow,name,category", null);
        List<MessageMenuConfigObject> menuConfigs = new ArrayList<>(msgConfig.size());
        boolean needCache = true;
        if (MessageUtils.isNotEmptyForCollection(msgConfig)) {
            for (DynamicObject config : msgConfig) {
                LocaleString menuName =
                    MessageMultilangageUtils.swithLocaleStringFromOrm(config.getLocaleString("name"));
                MessageMenuConfigObject messageMenuConfigObject = new MessageMenuConfigObject(
                    config.getString("number"), menuName, config.getBoolean("msgcentershow"),
                    config.getBoolean("personalcentershow"), config.getLong("msgtypeid"),
                    config.getString("category"));
                menuConfigs.add(messageMenuConfigObject);
            }
        } else {
            needCache = false;
            logger.warn("unbelievable! the msgConfig is empty。");
        }

        List<MessageMenuConfigObject> msgMenuConfigs = menuConfigs.stream()
            .filter(item -> MESSAGE.equals(item.getCategory()))
            .collect(Collectors.toList());
        // Fallback when no message entries are configured: each message type becomes its own
        // entry, with the type id as msgtypeid, category "message", and visible in both the
        // message and personal centers.
        if (msgMenuConfigs.isEmpty()) {
            DynamicObjectCollection msgTypeConfig = orm.query("msg_type", "id,number,name",
                new QFilter[] {new QFilter("number", "!=", TASK)});
            for (DynamicObject msgType : msgTypeConfig) {
                LocaleString menuName =
                    MessageMultilangageUtils.swithLocaleStringFromOrm(msgType.getLocaleString("name"));
                MessageMenuConfigObject messageMenuConfigObject =
                    new MessageMenuConfigObject(msgType.getString("number"), menuName, true, true,
                        msgType.getLong("id"), MESSAGE);
                menuConfigs.add(messageMenuConfigObject);
            }
        }

        if (needCache) {
            // 缓存结果
            MsgServiceCacheHelper.putMenuConfigCache(SerializationUtils.toJsonString(menuConfigs));
        }
        return menuConfigs;
    }
}
