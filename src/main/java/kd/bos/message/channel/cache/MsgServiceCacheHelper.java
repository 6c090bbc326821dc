/*
 * Wraps one distributed sessionless cache region in static helpers that store short-lived strings,
 * sets, lists and counters for the messaging module. Most keys go through cacheKeyMaker, which
 * prefixes the current RequestContext's tenant code (when present) and account id, so callers must
 * run inside a request context. Each feature pairs a key builder with put, get and remove methods
 * that delegate to putCache, getCache and deleteCache, where a timeout of 0 means no expiry.
 * Asynchronous compensation keeps two levels of sets: a per-user index set of source keys, where
 * each key not starting with "msg" is itself a set of data types, and
 * getMCAsyncOperateCompensation joins them back into JSON.
 */
package kd.bos.message.channel.cache;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.message.utils.MessageUtils;
import kd.bos.servicehelper.portal.NewPortalServiceHelper;
import kd.sdk.annotation.SdkInternal;

@SdkInternal
public class MsgServiceCacheHelper {

    /**
     * Region name handed to the cache factory; every entry written through this class lives under
     * it.
     */
    private static final String BS_MESSAGE_SERVICE_REGION = "MESSAGE_SERVICE";
    /**
     * Created by getDisCache on first use and then reused by every method in the class.
     */
    private static DistributeSessionlessCache messageCache = null;
    /**
     * Expiry in seconds (two hours) for templates, message types, summaries, listeners, channels
     * and top ids; the menu config doubles it to 14400 and entity names quarter it to 1800.
     */
    private static final int TPLTIMEOUT = 7200;
    /**
     * 86400 seconds, one day, used for the submit log, check-right app ids and the outer task
     * model sign.
     */
    private static final int TPLTIMEOUTALLDAY = 60 * 60 * 24;
    /**
     * Feature segments passed as the first argument to cacheKeyMaker, so entries of different
     * features under one account get distinct keys.
     */
    private static final String KEY_WEIXINQYPUBLIC = "kingdee_sky_token";
    private static final String KEY_MCASYNCCOMPENSATION = "mcAsync";
    private static final String KEY_CONCURRENTCOUNTER = "CCounter";
    private static final String KEY_CONCURRENTDATA = "concurrentData";
    private static final String KEY_PERSONALSETTINGTOPN = "msgps_topn";
    private static final String KEY_PERSONALSETTINGTOP100 = "msgps_top100";
    private static final String KEY_QUANTITYSUMMARYINFO = "msgqsi";
    private static final String KEY_MESSAGELISTENER = "msglistener";
    private static final String KEY_TEMPLATE = "tpl";
    private static final String KEY_MCENTITYNAMES = "mc_entitynames";
    private static final String KEY_DEALMESSAGE = "dealmessage";
    private static final String KEY_SHOWSUBMITLOG = "showsubmitlog";
    private static final String KEY_LOGINUSERSIGNAME = "luserSign";
    private static final String KEY_CHECKRIGHTAPPIDS = "checkRightAppIds";
    private static final String KEY_OUTERTASKMODELDEFINITION = "existOuterTMDefinition";
    private static final String KEY_PERSONALSETTINGMSGTYPEENABLE = "menuconfig_enable";
    private static final String KEY_MSGCHANNEL = "msgChannel";
    private static final String KEY_ONE_KEY_READ_ALL = "onekeyreadall";
    private static final String EMAILTESTTIMEMILLIS = "emailtesttimemillis";

    // ------------ 以上为类常量 -------------

    private static DistributeSessionlessCache getDisCache() {
        // The first call builds the cache with an HA policy; later calls return the same instance.
        if (messageCache == null) {
            messageCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(BS_MESSAGE_SERVICE_REGION,
                    new DistributeCacheHAPolicy());
        }
        return messageCache;
    }

    /**
     * Stores the marker "1" for expire seconds; an expire of 0 stores it with no timeout.
     */
    public static void putLoginUserSign(Long userId, int expire) {
        putCache(getLoginUserSignKey(userId), "1", expire);
    }

    public static String getLoginUserSign(Long userId) {
        return getCache(getLoginUserSignKey(userId));
    }

    /**
     * String concatenation turns a null userId into "null"; for example, userId 42 with tenant t1
     * and account a1 gives "t1_a1_luserSign_42".
     */
    public static String getLoginUserSignKey(Long userId) {
        return cacheKeyMaker(KEY_LOGINUSERSIGNAME, userId + "");
    }

    /**
     * 缓存微信企业号access_token
     */
    public static void putWxqyPublicTokenCache(String token, int expire) {
        String key = getWxqyPublicTokenKey();
        // The token is kept for three quarters of the given lifetime in integer arithmetic, so an
        // expire of 7200 stores it for 5400 seconds and the cache entry is gone before the token's
        // stated lifetime ends.
        putCache(key, token, expire * 3 / 4);
    }

    public static String getWxqyPublicToken() {
        String key = getWxqyPublicTokenKey();
        return getCache(key);
    }

    public static void removeWxqyPublicToken() {
        String key = getWxqyPublicTokenKey();
        deleteCache(key);
    }

    private static String getWxqyPublicTokenKey() {
        // One key per tenant and account, with no user part, so every user of the account shares
        // the token.
        return cacheKeyMaker(KEY_WEIXINQYPUBLIC);
    }

    /**
     *  获取 具体数据源 人员 账号 部门 的 dataType对应的 异步操作
     */
    public static String[] getMCAsyncOperateSource(String key) {
        // The key is used as given rather than built with cacheKeyMaker; the keys stored in a
        // user's compensation index set are passed here.
        return getDisCache().getSetValues(key);
    }

    /**
     *
     * 存入 具体数据源 人员 账号 部门 的 dataType对应的 异步操作
     */
    public static void putAsyncOperateSource(String key, List<String> values) {
        // Appends the values to the set stored under the raw key, with timeout 130, ten more than
        // the per-user index set gets in putMCAsyncOperateCompensation.
        getDisCache().addToSet(key, values.toArray(new String[0]), 130);
    }

    /**
     * Deletes each listed source set as a whole.
     */
    public static void RemoveAsyncOperateSource(String[] keys) {
        getDisCache().remove(keys);
    }

    /**
     * 包装异步补偿值
     * @param dataType
     * @param billType
     * @param resourceId
     * @param diff
     * @return
     */
    public static String wrapAsyncCompensationValue(String dataType, String billType, Long resourceId, int diff) {
        // Joins the four parts with "&"; for example ("user", "bill", 5L, -1) gives
        // "user&bill&5&-1", and a null resourceId appears as "null".
        return dataType + "&" + billType + "&" + resourceId + "&" + diff;
    }

    /**
     * 获取 人员异步操作记录 cache key
     *
     * @param userId
     * @return
     */
    public static String getMCAsyncOperateCompensationKey(String userId) {
        return cacheKeyMaker(KEY_MCASYNCCOMPENSATION, userId);
    }

    /**
     * 
     * 存入 人员异步操作记录
     */
    public static void putMCAsyncOperateCompensation(String userId, Map<String, List<String>> values) {
        // The map's keys are added to the user's index set first (timeout 120); only after that
        // are the per-key source sets written.
        String key = getMCAsyncOperateCompensationKey(userId);
        getDisCache().addToSet(key, values.keySet().toArray(new String[0]), 120);
        Set<Map.Entry<String,List<String>>> entrySet = values.entrySet();
        for (Map.Entry<String, List<String>> entry : entrySet) {
            String k = entry.getKey();
            // Keys starting with "msg" are kept only in the index set; any other key also gets its
            // list stored as a separate set under the key itself.
            if(!k.startsWith("msg")) {
                putAsyncOperateSource(k, values.get(k));
            }
        }
    }

    /**
     * 移除 人员异步操作记录
     */
    public static void removeMCAsyncOperateCompensation(String userId, List<String> values) {
        String key = getMCAsyncOperateCompensationKey(userId);
        // An empty or absent index set returns early, so in that case the source sets named in
        // values are not removed either.
        if (getDisCache().getSetLength(key) <= 0) {
            return;
        }
        String[] vs = values.toArray(new String[0]);
        // Collecting into a HashSet drops duplicate keys before the bulk removal.
        Set<String> sourceKey = new HashSet<>();
        for (String  sk: vs) {
            if (!sk.startsWith("msg")) {
                sourceKey.add(sk);
            }
        }
        if (!sourceKey.isEmpty()) {
            RemoveAsyncOperateSource(sourceKey.toArray(new String[0]));
        }
        // The keys are taken out of the index set only after their source sets are deleted.
        getDisCache().removeSetValues(key, vs);
    }

    /**
     * 获取 人员异步操作记录
     */
    public static JSONObject getMCAsyncOperateCompensation(String userId) {
        String key = getMCAsyncOperateCompensationKey(userId);
        // Returns null, not an empty object, when the user has no recorded keys.
        if (getDisCache().getSetLength(key) <= 0) {
            return null;
        }
        String[] setValues = getDisCache().getSetValues(key);
        JSONObject json = new JSONObject();
        for (String value : setValues) {
            wrapData(value, json);
        }
        return json;
    }

    /**
     * Keys starting with "msg" map to the string "msg"; other keys map to an array of their set's
     * members, and a key whose set is empty or expired is left out. For example, index
     * {"msg1","k2"} with k2 holding {"a","b"} gives {"msg1":"msg","k2":["a","b"]}.
     */
    private static void wrapData(String value, JSONObject json) {
        if (value.startsWith("msg")) {
            json.put(value, "msg");
        } else {
            int setLength = getDisCache().getSetLength(value);
            if (setLength <= 0) {
                return;
            }
            String[] dataTypes = getMCAsyncOperateSource(value);
            JSONArray dts = new JSONArray();
            for (String dataType : dataTypes) {
                dts.add(dataType);
            }
            json.put(value, dts);
        }
    }

    /**
     * 给高并发计数器 累计1
     *
     * @param bizType
     */
    public static void incConcurrentCounter(String bizType) {
        String key = getCounterKey(bizType);
        // Increments without setting an expiry; use the overload with timeoutSeconds to have the
        // counter lapse.
        getDisCache().inc(key);
    }

    /**
     * 给高并发计数器 累计1(过期时间seconds)
     *
     * @param bizType
     * @param timeoutSeconds
     */
    public static void incConcurrentCounter(String bizType, int timeoutSeconds) {
        String key = getCounterKey(bizType);
        getDisCache().inc(key, timeoutSeconds, TimeUnit.SECONDS);
    }

    /**
     * 数值循环减1 times次
     *
     * @param bizType
     * @param times
     */
    public static void decrConcurrentCounter(String bizType, int times) {
        // Issues one separate decr call per step, so times of 3 sends three decrements and times
        // of 0 or less sends none.
        String key = getCounterKey(bizType);
        for (int i = 0; i < times; i++) {
            decrCounter(key);
        }
    }

    /**
     * 数值减1
     *
     * @param key
     */
    private static void decrCounter(String key) {
        DistributeSessionlessCache disCache = getDisCache();
        disCache.decr(key);
    }

    public static String getConcurrentCounter(String bizType) {
        String key = getCounterKey(bizType);
        // Reads the counter with the plain get used elsewhere and casts the result to String.
        return (String) getDisCache().get(key);
    }

    /**
     * 业务计数key
     *
     * @param bizType
     * @return
     */
    public static String getCounterKey(String bizType) {
        return cacheKeyMaker(KEY_CONCURRENTCOUNTER, bizType);
    }

    /**
     * 根据类型 获取 数据标记
     *
     * @param bizType
     * @return
     */
    public static String getConcurrentDataSign(String bizType) {
        String key = getConcurrentDataSignKey(bizType);
        return getCache(key);
    }

    /**
     * 存入 数据标记
     *
     * @param bizType
     */
    public static void putConcurrentDatdSign(String bizType) {
        // The flag is the string "true"; getConcurrentDataSign returns it until removed or until
        // the 180 seconds pass.
        String key = getConcurrentDataSignKey(bizType);
        // 保存三分钟
        putCache(key, "true", 180);
    }

    /**
     * 移除 数据标记
     *
     * @param bizType
     */
    public static void removeConcurrentDataSign(String bizType) {
        String key = getConcurrentDataSignKey(bizType);
        deleteCache(key);
    }

    public static String getConcurrentDataSignKey(String bizType) {
        return cacheKeyMaker(KEY_CONCURRENTDATA, bizType);
    }

    /**
     * 获取 个人设置 缓存
     *
     * @param userId
     * @return
     */
    public static String getMsgPersonalSettingDataTopIdsCache(Long userId) {
        String key = getMsgPersonalSettingDataTopIdsKey(userId);
        return getCache(key);
    }

    /**
     * 存入 个人设置 缓存
     *
     * @param userId
     */
    public static void putMsgPersonalSettingDataTopIdsCache(Long userId, String value) {
        String key = getMsgPersonalSettingDataTopIdsKey(userId);
        putCache(key, value, TPLTIMEOUT);
    }

    /**
     * 移除 缓存
     *
     * @param userId
     */
    public static void removeMsgPersonalSettingDataTopIdsCache(Long userId) {
        String key = getMsgPersonalSettingDataTopIdsKey(userId);
        deleteCache(key);
    }
    /**
     *
     * @param userId
     */
    public static void removeMsgPersonalSettingDataTopIdsCacheAll(Long userId) {
        // Removes both the topn and top100 keys whatever the portal setting is, so no entry is
        // left under either key.
        String oldKey =  cacheKeyMaker(KEY_PERSONALSETTINGTOPN, String.valueOf(userId));
        String newKey = cacheKeyMaker(KEY_PERSONALSETTINGTOP100, String.valueOf(userId));
        deleteCache(new String[] {oldKey, newKey});
    }

    private static String getMsgPersonalSettingDataTopIdsKey(Long userId) {
        // Which key is used depends on the portal setting at call time, so put, get and remove
        // reach the same entry only while that setting is unchanged.
        if (NewPortalServiceHelper.isPersonalSettingNewPortal()) {
            return cacheKeyMaker(KEY_PERSONALSETTINGTOP100, String.valueOf(userId));
        }
        return cacheKeyMaker(KEY_PERSONALSETTINGTOPN, String.valueOf(userId));
    }

    /**
     * 获取 个人待办汇总统计信息 缓存
     *
     * @param userId
     * @return
     */
    public static String getMsgQuantitySummaryCache(Long userId) {
        String key = getQuantitySummaryKey(userId);
        return getCache(key);
    }

    /**
     * 存入  个人待办汇总统计信息 缓存
     *
     * @param userId
     */
    public static void putMsgQuantitySummaryCache(Long userId, String value) {
        String key = getQuantitySummaryKey(userId);
        putCache(key, value, TPLTIMEOUT);
    }

    /**
     * 移除 个人待办汇总统计信息 缓存
     *
     * @param userId
     */
    public static void removeMsgQuantitySummaryCache(Long userId) {
        String key = getQuantitySummaryKey(userId);
        deleteCache(key);
    }

    private static String getQuantitySummaryKey(Long userId) {
        return cacheKeyMaker(KEY_QUANTITYSUMMARYINFO, String.valueOf(userId));
    }

    /**
     * 获取 消息 事件实体名称 缓存
     *
     * @param entityNumber
     * @return
     */
    public static String getMsgEventListenerCache(String entityNumber, String msgType) {
        String key = getMsgListenterKey(entityNumber, msgType);
        return getCache(key);
    }

    public static String getMsgListenterKey(String entityNumber, String msgType) {
        return cacheKeyMaker(KEY_MESSAGELISTENER, msgType, entityNumber);
    }

    /**
     * 存入 消息 事件实体名称 缓存
     *
     * @param entityNumber
     * @param value
     */
    public static void putMsgEventListenerCache(String entityNumber, String msgType, String value) {
        String key = getMsgListenterKey(entityNumber, msgType);
        putCache(key, value, TPLTIMEOUT);
    }

    /**
     * 消息模板缓存key构造
     *
     * @param type
     * @param channel
     * @param scene
     * @param entityNumber
     * @return
     */
    public static String getTemplateCacheKey(String type, String channel, String scene, String entityNumber) {
        // A null part is appended as "null"; for example ("t", "c", "s", "e") gives
        // "<tenant>_<account>_tpl_t_c_s_e".
        return cacheKeyMaker(KEY_TEMPLATE, type, channel, scene, entityNumber);
    }

    /**
     * Builds a two-segment key under the same "tpl" prefix as the four-part form, so templates
     * looked up by number share the template key space.
     */
    public static String getTemplateCacheKey(String templateNumber) {
        return cacheKeyMaker(KEY_TEMPLATE, templateNumber);
    }

    public static void putTemplateCache(String type, String channel, String scene, String entityNumber,
            String tplValue) {
        String key = getTemplateCacheKey(type, channel, scene, entityNumber);
        putCache(key, tplValue, TPLTIMEOUT);
    }

    public static void putTemplateCache(String templateNumber, String tplValue) {
        String key = getTemplateCacheKey(templateNumber);
        putCache(key, tplValue, TPLTIMEOUT);
    }

    public static String getTemplateCache(String type, String channel, String scene, String entityNumber) {
        String cacheKey = getTemplateCacheKey(type, channel, scene, entityNumber);
        return getCache(cacheKey);
    }

    public static String getTemplateCache(String templateNumber) {
        String cacheKey = getTemplateCacheKey(templateNumber);
        return getCache(cacheKey);
    }

    // ------------消息类型 相关 --------------
    /**
     * 消息类型存入缓存
     *
     * @param typeNumber
     * @param value
     */
    public static void putMessageTypeCache(String typeNumber, String value) {
        String key = getTypeCahceKey(typeNumber);
        putCache(key, value, TPLTIMEOUT);
    }

    /**
     * 根据类型编码获取消息类型
     *
     * @param typeNumber
     * @return
     */
    public static String getMessageTypeCache(String typeNumber) {
        String key = getTypeCahceKey(typeNumber);
        return getCache(key);
    }

    /**
     * 删除消息类型缓存
     *
     * @param number
     */
    public static void removeMessageTypeCache(String number) {
        String key = getTypeCahceKey(number);
        deleteCache(key);
    }

    public static String getTypeCahceKey(String typeNumber) {
        // Does not use cacheKeyMaker: there is no tenant prefix and the separator is "&&"; for
        // example account a1 and type t give "a1&&msg.type&&t".
        StringBuilder key = new StringBuilder(RequestContext.get().getAccountId());
        key.append("&&").append("msg.type").append("&&").append(typeNumber);
        return key.toString();
    }

    /**
     * 缓存所有实体编码与名称映射关系
     *
     * @param value
     */
    public static void putMCEntityNameCache(String value) {
        String key = getMCEntityNameKey();
        // TPLTIMEOUT / 4 is 1800 seconds.
        putCache(key, value, TPLTIMEOUT / 4);
    }

    public static String getMCEntityNameCache() {
        String key = getMCEntityNameKey();
        return getCache(key);
    }

    public static void removeMCEntityNameCache() {
        String key = getMCEntityNameKey();
        deleteCache(key);
    }

    private static String getMCEntityNameKey() {
        return cacheKeyMaker(KEY_MCENTITYNAMES);
    }

    /**
     * 存入 消息菜单配置缓存
     *
     * @param value
     */
    public static void putMenuConfigCache(String value) {
        String key = cacheKeyMaker(KEY_PERSONALSETTINGMSGTYPEENABLE);
        // TPLTIMEOUT * 2 is 14400 seconds.
        putCache(key, value, TPLTIMEOUT * 2);
    }

    public static String getMenuConfigCache() {
        String key = cacheKeyMaker(KEY_PERSONALSETTINGMSGTYPEENABLE);
        return getCache(key);
    }

    public static void removeMenuConfigCache() {
        String key = cacheKeyMaker(KEY_PERSONALSETTINGMSGTYPEENABLE);
        deleteCache(key);
    }

    // ------------消息相关 -------- 消息处理导致的缓存各种删除共用key ----------------
    /**
     * 存入 消息共用key
     *
     * @param key
     * @param value
     */
    public static void putDealMessageCache(String key, String value) {
        // The key is stored as given; getDealMessageKey builds the scoped form, and the entry
        // lasts 180 seconds.
        putCache(key, value, 180);
    }

    public static String getDealMessageKey(String messageId, String userId, String channel) {
        return cacheKeyMaker(KEY_DEALMESSAGE, messageId, userId, channel);
    }

    /**
     * 设置一键已读标记
     * @param value
     */
    public static void putOneKeyReadAllTag(String value) {
        String key = getOneKeyReadAllTagKey();
        // 30 * 60 is 1800 seconds; the tag is scoped to the current user through
        // getOneKeyReadAllTagKey.
        putCache(key, value, 30 * 60);
    }

    public static String getOneKeyReadAllTag() {
        String key = getOneKeyReadAllTagKey();
        return getCache(key);
    }

    public static void removeOneKeyReadAllTag() {
        String key = getOneKeyReadAllTagKey();
        deleteCache(key);
    }

    private static String getOneKeyReadAllTagKey() {
        // The current user id from RequestContext is read when the key is built, so the same call
        // from another user reaches a different tag.
        return cacheKeyMaker(KEY_ONE_KEY_READ_ALL, String.valueOf(RequestContext.get().getCurrUserId()));
    }
    // ---------------------------

    /**
     * 创建缓存
     * 注意：cacheKeyMaker 内部获取了 当前租户及账套信息
     *
     * @param args
     *            不定数量的键值
     * @return 键值以下划线分割
     */
    private static String cacheKeyMaker(String... args) {
        StringBuilder key = new StringBuilder();
        // The tenant segment and its underscore are added only when MessageUtils.isNotEmpty
        // accepts the tenant code; the account id is always appended.
        String tenantId = RequestContext.get().getTenantCode();
        if(MessageUtils.isNotEmpty(tenantId)) {
            key.append(tenantId).append("_");
        }
        key.append(RequestContext.get().getAccountId()).append('_');
        // Arguments are joined with underscores and no trailing separator; for example tenant "t",
        // account "a" and args ("tpl", "x") give "t_a_tpl_x".
        for (int i = 0; i < args.length; i++) {
            if (i != args.length - 1) {
                key.append(args[i]).append('_');
            } else {
                key.append(args[i]);
            }
        }
        return key.toString();
    }

    /**
     * 删除 单个缓存
     *
     * @param key
     */
    @SdkInternal
    public static void deleteCache(String key) {
        // The key is used as given; callers pass keys already built by a key builder.
        getDisCache().remove(key);
    }

    /**
     * 删除 多个缓存
     *
     * @param keys
     */
    public static void deleteCache(String[] keys) {
        getDisCache().remove(keys);
    }

    /**
     * 缓存key 值(指定timeout 秒后清理缓存)
     *
     * @param key
     * @param value
     * @param timeout
     *            0:不设置超时
     */
    public static void putCache(String key, String value, int timeout) {
        // A timeout of 0 selects the put without expiry; any other value, including a negative
        // one, is passed on as the timeout.
        if (0 == timeout) {
            getDisCache().put(key, value);
        } else {
            getDisCache().put(key, value, timeout);
        }
    }

    /**
     * 添加 单个缓存值
     *
     * @param type
     * @param key
     * @param value
     * @param timeout
     */
    public static void putCache(String type, String key, String value, int timeout) {
        // Stores value under field key inside the entry named type; neither name goes through
        // cacheKeyMaker, so callers supply any scoping themselves.
        if (0 == timeout) {
            getDisCache().put(type, key, value);
        } else {
            getDisCache().put(type, key, value, timeout);
        }
    }

    /**
     * 根据key 获取 value
     *
     * @param key
     * @return
     */
    public static String getCache(String key) {
        // The stored object is cast to String, so a value written in another form would fail here
        // with ClassCastException.
        return (String) getDisCache().get(key);
    }

    /**
     * 获取 单个缓存值
     *
     * @param type
     * @param key
     * @return
     */
    public static String getCache(String type, String key) {
        return (String) getDisCache().get(type, key);
    }

    /**
     * 删除 单个缓存值
     *
     * @param type
     * @param key
     */
    public static void deleteCache(String type, String key) {
        getDisCache().remove(type, key);
    }

    /**
     * 获取缓存
     *
     * @param type
     * @param keys
     * @return
     */
    public static List<String> getCache(String type, String[] keys) {
        // Reads several fields of the type entry in one call and returns them as a list.
        return getDisCache().get(type, keys);
    }

    public static DistributeSessionlessCache getMessageCache() {
        // Exposes the shared cache instance so callers can use operations this class does not
        // wrap.
        return getDisCache();
    }

    /**
     * 获取消息重复提交数据 缓存
     *
     * @param userId
     * @return
     */
    public static String getShowSubmitLogCache(Long userId) {
        String key = getShowSubmitLogKey(userId);
        return getCache(key);
    }

    private static String getShowSubmitLogKey(Long userId) {
        // For example, user 7 under tenant t and account a gives "t_a_showsubmitlog_7".
        return cacheKeyMaker(KEY_SHOWSUBMITLOG, String.valueOf(userId));
    }

    /**
     * 存入  消息重复提交数据 缓存
     *
     * @param userId
     */
    public static void putShowSubmitLogCache(Long userId, String value) {
        String key = getShowSubmitLogKey(userId);
        // Kept for one day (86400 seconds).
        putCache(key, value, TPLTIMEOUTALLDAY);
    }

    /**
     * 根据表单标识，从缓存获取应用标识
     * @param formNumber
     * @return
     */
    public static String getCheckRightAppIdCache(String formNumber) {
        // The key for the form number is built the same way in put and remove, so all three
        // methods reach one entry.
        String key = cacheKeyMaker(KEY_CHECKRIGHTAPPIDS, formNumber);
        return getCache(key);
    }

    /**
     * 存入根据表单标识存应用标识至缓存
     *
     * @param formNumber
     * @param appNumber
     */
    public static void putCheckRightAppIdCache(String formNumber, String appNumber) {
        String key = cacheKeyMaker(KEY_CHECKRIGHTAPPIDS, formNumber);
        putCache(key, appNumber, TPLTIMEOUTALLDAY);
    }

    /**
     * 移除 根据表单标识存应用标识至缓存
     */
    public static void removeCheckRightAppIdCache(String formNumber) {
        String key = cacheKeyMaker(KEY_CHECKRIGHTAPPIDS, formNumber);
        // Calls the cache directly, which does the same as deleteCache(key).
        getDisCache().remove(key);
    }

    // ------------- 外部任务中心模型定义同步相关 -----------

    private static String getOuterTaskModelDefinitionSignKey() {
        return cacheKeyMaker(KEY_OUTERTASKMODELDEFINITION);
    }

    public static String getOuterTaskModelDefinitionSign() {
        String key = getOuterTaskModelDefinitionSignKey();
        return getCache(key);
    }

    public static void putOuterTaskModelDefintionSign(String isExist) {
        String key = getOuterTaskModelDefinitionSignKey();
        // The flag string is stored as given and kept for one day; there is no user part, so it is
        // shared across the account.
        putCache(key, isExist, TPLTIMEOUTALLDAY);
    }

    public static void removeOuterTaskModelDefintionSign() {
        String key = getOuterTaskModelDefinitionSignKey();
        getDisCache().remove(key);
    }

    // ------------- 消息渠道设置 相关 -----------
    private static String getChannelCacheKey(String number) {
      // One key per channel number inside the current tenant and account.
      return cacheKeyMaker(KEY_MSGCHANNEL, number);
    }

    public static String getChannelCache(String number) {
      return getCache(getChannelCacheKey(number));
    }

    public static void putChannelCache(String number, String channel) {
      // Stored for TPLTIMEOUT, 7200 seconds.
      putCache(getChannelCacheKey(number), channel, TPLTIMEOUT);
    }
    // ------------- 邮件测试发送时间缓存 相关 -----------

    public static void resetEmailTestTimeMillis(String[] sendEmailTimeMillis) {
        // The key includes the current user id, so each user has a separate list; the whole array
        // goes to resetList with timeout 120.
        String wholeKey = cacheKeyMaker(EMAILTESTTIMEMILLIS,
          String.valueOf(RequestContext.get().getCurrUserId()));
        getDisCache().resetList(wholeKey, sendEmailTimeMillis, 120);
    }

    public static String[] getEmailTestTimeMillis() {
        String wholeKey = cacheKeyMaker(EMAILTESTTIMEMILLIS,
          String.valueOf(RequestContext.get().getCurrUserId()));
        // Reads the list for the current user under the same key that resetEmailTestTimeMillis and
        // addEmailTestTimeMillis write.
        return getDisCache().getList(wholeKey);
    }

    public static void addEmailTestTimeMillis(String emailTestTimeMillis) {
        String wholeKey = cacheKeyMaker(EMAILTESTTIMEMILLIS,
          String.valueOf(RequestContext.get().getCurrUserId()));
        // Adds one timestamp to the current user's list, with the same timeout of 120 that
        // resetEmailTestTimeMillis uses.
        getDisCache().addList(wholeKey, new String[]{emailTestTimeMillis}, 120);
    }

}
