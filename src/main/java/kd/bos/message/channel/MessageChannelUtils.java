/*
 * Helpers for message channels stored in the msg_channel entity. They keep a per-account cache tag
 * derived from the modify dates of enabled channels, look up a single channel's config through
 * MsgServiceCache or a cached query, and test comma-separated channel lists: whether every entry,
 * or any entry, has a given category, is an email channel, or enables rich text. Keys built by
 * getWholeKey start with the current request's account id followed by ".wf.", so every method that
 * touches the distributed cache depends on RequestContext. The list tests other than
 * isOnlyEmailChannel query only enabled channels, so a disabled or unknown number never matches.
 */
package kd.bos.message.channel;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.message.SendMessageContext;
import kd.bos.message.api.MessageChannels;
import kd.bos.message.channel.cache.MsgServiceCache;
import kd.bos.message.channel.cache.MsgServiceCacheHelper;
import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.message.utils.MessageUtils;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class MessageChannelUtils {
    private static final String BS_MESSAGE_SERVICE_REGION = "MESSAGE_SERVICE";
    /**
     * Shared distributed cache region that holds the per-account channel tag.
     */
    private static DistributeSessionlessCache messageCache =  CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(BS_MESSAGE_SERVICE_REGION, new DistributeCacheHAPolicy());
    private static final String MSGCONFIG = "msgConfig";

    /**
     * Returns the cached tag, recomputing and storing it when the value is missing or blank. The
     * read key embeds accountId, but updateMsgChannelTagKeyInCache writes under the current
     * account, so a later read hits the cache only when accountId is that account. Example:
     * account "A" reads and writes "A.wf.A.msgConfig".
     */
    public static String getMessageChannelHashTag(String accountId) {
        String key = getWholeKey(accountId, MSGCONFIG);
        String hashTag = (String)messageCache.get(key);
        if(StringUtils.isBlank(hashTag)){
            hashTag = updateMsgChannelTagKeyInCache();
        }
        return hashTag;
    }

    /**
     * Removes the key, so the next getMessageChannelHashTag recomputes the tag.
     */
    public static void clearMsgChannelTagKeyInCache(){
        String key = getWholeKey(getAccountId(), MSGCONFIG);
        messageCache.remove(key);
    }

    /**
     * Concatenates the millisecond modify times of enabled channels, in the order the unsorted
     * query returns them, and uses that string's hashCode as the tag. Example: times 1000 and 2000
     * give "10002000", and its hash is stored. With no times the tag is "nohashtag", so a
     * non-blank value is still cached.
     */
    public static String updateMsgChannelTagKeyInCache(){
        String selectedFields = "id, enable, number, category, name, createdate, modifydate";
        DynamicObjectCollection channelObjects = QueryServiceHelper.query("msg_channel", selectedFields, new QFilter[]{new QFilter("enable", "=", Boolean.TRUE)});

        StringBuilder tag = new StringBuilder();
        if(channelObjects != null && channelObjects.size() > 0){
            for (DynamicObject channel : channelObjects) {
                Date modifyDate = channel.getDate("modifyDate");
                if (modifyDate != null){
                    tag.append(modifyDate.getTime());
                }
            }
        }

        String hashTag = "nohashtag";
        if(tag.length() > 0){
            hashTag = String.valueOf(tag.toString().hashCode());
        }

        String key = getWholeKey(getAccountId(), MSGCONFIG);
        messageCache.put(key, hashTag);

        return hashTag;
    }

    /**
     * 判断消息渠道是否可用
     * @param type 渠道号
     */
    public static boolean isEnable(String type) {
        // True whenever MsgServiceCache returns info for the number; the enable flag of that info
        // is not checked here.
        MsgChannelInfo msgChannelInfo = MsgServiceCache.getMsgChannel(type);
        if(msgChannelInfo != null) {
            return true;
        }
        return false;
    }


    /**
     * Joins the current account id, ".wf." and each arg with dots. Example: account A with args
     * (A, msgConfig) gives "A.wf.A.msgConfig".
     */
    private static String getWholeKey(String... args) {
        StringBuilder sb = new StringBuilder();
        sb.append(MessageChannelUtils.getAccountId()).append(".wf.");
        return strAppend(sb.toString(), ".", args);
    }

    private static String strAppend(String pref, String split, String... args) {
        StringBuilder sb = new StringBuilder(pref);
        if (args != null && args.length > 0) {
            for (String arg : args) {
                sb.append(arg).append(split);
            }
        }
        // Each arg was followed by the separator, so cutting the last character removes the
        // trailing dot when at least one arg is given.
        return sb.substring(0, sb.length() - 1);
    }

    private static String getAccountId() {
        return RequestContext.get().getAccountId();
    }

    /**
     * Returns the channel's config JSON parsed into a map. It returns null when the number is
     * blank, the channel is unknown or its config is blank. Invalid JSON throws from the fastjson
     * parser.
     */
    public static Map<String, Object> getChannelRetryConfig(String channelNumber) {
        Map<String, Object> m = null;
        // 查询配置
        MsgChannelInfo channelInfo = getChannelConfig(channelNumber);
        if (channelInfo != null && StringUtils.isNotBlank(channelInfo)) {
            String retryConfig = channelInfo.getConfig();
            if (StringUtils.isNotBlank(retryConfig)) {
                m = JSONObject.parseObject(retryConfig, Map.class);
            }
        }
        return m;
    }

    public static MsgChannelInfo getChannelConfig(String number){
        MsgChannelInfo channelInfo =null;
        // A blank number returns null without touching MsgServiceCache.
        if (!StringUtils.isNotBlank(number)) {
            return channelInfo;
        }
        channelInfo = MsgServiceCache.getMsgChannel(number);
        return channelInfo;
    }

    /**
     * 是否是邮件渠道
     */
    public static boolean isEmailChannel(String channelNumber) {

        MsgChannelInfo msgChannelInfo = null;
        // For the MC number no lookup is done, so the answer rests on the number alone. Any other
        // number is read through getChannelInfo, which uses the channel cache before the database.
        if(!MessageChannels.MC.getNumber().equals(channelNumber)){
            msgChannelInfo = getChannelInfo(channelNumber);
        }

        return isEmailChannel(channelNumber,msgChannelInfo);
    }

    /**
     * 是否是邮件渠道
     */
    public static boolean isEmailChannel(String channelNumber,SendMessageContext messageContext) {

        MsgChannelInfo msgChannelInfo = null;
        // Reads only the context's prefetched channelMapping and never queries. A number the
        // context did not load is judged by its number alone.
        if (messageContext != null && !MessageChannels.MC.getNumber().equals(channelNumber)) {

            Map<String, MsgChannelInfo> channelMapping = messageContext.getChannelMapping();
            msgChannelInfo = channelMapping.get(channelNumber);
        }

        return isEmailChannel(channelNumber,msgChannelInfo);
    }

    /**
     * 是否是邮件渠道
     */
    public static boolean isEmailChannel(String channelNumber,MsgChannelInfo msgChannelInfo) {

        // A channel counts as email when its number is the EMAIL number, or when its category
        // equals that number. The category test lets other channels of the email category pass.
        if (MessageChannels.EMAIL.getNumber().equals(channelNumber)) {
            return true;
        }

        if (msgChannelInfo == null) {
            return false;
        }
        String category = msgChannelInfo.getCategory();
        if (MessageUtils.isNotEmpty(category) && MessageChannels.EMAIL.getNumber().equals(category)) {
            return true;
        }
        return false;
    }

    /**
     * Needs every entry to be an email channel. Each entry costs a getChannelInfo lookup, which is
     * cached after its first database hit.
     */
    public static boolean isOnlyEmailChannel(String channelsStr){
        if(MessageUtils.isEmpty(channelsStr)){
            return false;
        }

        boolean isEmailChannel = true;

        // 去掉首尾逗号
        channelsStr = ",".equals(channelsStr.substring(0, 1)) ? channelsStr.substring(1, channelsStr.length()) : channelsStr;
        channelsStr = channelsStr.endsWith(",") ? channelsStr.substring(0, channelsStr.length() - 1) : channelsStr;

        // After one leading and one trailing comma are stripped, ",email,x," becomes "email,x",
        // and the result is false if x is not an email channel.
        String[] channels = channelsStr.split(",");
        for (String channle : channels) {
            if (!isEmailChannel(channle)) {
                isEmailChannel = false;
                break;
            }
        }
        return isEmailChannel;
    }
    /**
     * 是否是富文本类型
     */
    public static boolean isEnableRichTextChannel(String channelNumber) {

        if (MessageUtils.isEmpty(channelNumber)) {
            return false;
        }

        MsgChannelInfo channelInfo = MessageChannelUtils.getChannelConfig(channelNumber);
        if(channelInfo == null || StringUtils.isBlank(channelInfo.getMobileappconfig())){
            return false;
        }

        try {
            // Rich text is on only when mobileappconfig parses to JSON whose enablerichtext is
            // true. A parse error is swallowed and reported as false.
            JSONObject jsonConfig = JSONObject.parseObject(channelInfo.getMobileappconfig().trim());
            if (jsonConfig == null) {
                return false;
            }

            if (Boolean.TRUE.equals(jsonConfig.getBoolean("enablerichtext"))) {
                return true;
            }
        }catch(Exception e){
            // json解析异常
        }

        return false;
    }

    /**
     * 是否包含富文本类型
     */
    public static boolean containsEnableRichTextChannel(String channelsStr) {

        if (MessageUtils.isEmpty(channelsStr)) {
            return false;
        }

        // Strings of two characters or fewer give false, so a two-character number on its own is
        // rejected.
        if (channelsStr.length() <= 2) {
            return false;
        }

        boolean startsWithComma = channelsStr.startsWith(",");
        boolean endsWithComma = channelsStr.endsWith(",");
        // Edge commas are stripped only when both are present; example ",a,b," becomes "a,b".
        if (startsWithComma && endsWithComma) {
            channelsStr = channelsStr.substring(1, channelsStr.length() - 1);
        }

        String[] channels = channelsStr.split(",");
        ORM orm = ORM.create();
        // One query loads all enabled listed channels, and the first one whose config enables rich
        // text returns true.
        DynamicObjectCollection msgChannels = orm.query("msg_channel", "id,number,mobileappconfig", new QFilter[]{
            new QFilter("enable", "=", Boolean.TRUE),
            new QFilter("number", "in", channels)
        });

        if(msgChannels == null){
            return false;
        }

        for(DynamicObject channel : msgChannels){
            if(channel == null){
                continue;
            }

            String mobileappconfig = channel.getString("mobileappconfig");
            if(StringUtils.isNotBlank(mobileappconfig)){
                try {
                    JSONObject jsonConfig = JSONObject.parseObject(mobileappconfig.trim());
                    if(jsonConfig != null && Boolean.TRUE.equals(jsonConfig.getBoolean("enablerichtext"))){
                        return true;
                    }
                }catch (Exception e){
                    // json解析异常
                }
            }
        }

        return false;
    }

    public static boolean isOnlySepcificChannel(String channelsStr, String specificChannel){

        if(MessageUtils.isEmpty(channelsStr)){
            return false;
        }

        if (channelsStr.length() <= 2) {
            return false;
        }

        boolean isOnlyChannel = true;
        boolean startsWithComma = channelsStr.startsWith(",");
        boolean endsWithComma = channelsStr.endsWith(",");
        if (startsWithComma && endsWithComma) {
            channelsStr = channelsStr.substring(1, channelsStr.length() - 1);
        }

        String[] channels = channelsStr.split(",");
        // Every listed number must map to an enabled channel whose category equals
        // specificChannel, ignoring case. A disabled or unknown number has no category in the map.
        // Example: "a,b" with a→email and b→sms, checked against "email", returns false.
        Map<String, String> msgChannels = getNumberWithCategory(channels);
        for(String channel : channels){
            if(!StringUtils.equalsIgnoreCase(msgChannels.get(channel), specificChannel)){
                isOnlyChannel = false;
                break;
            }
        }

        return isOnlyChannel;
    }

    public static boolean containsSpecificChannel(String channelsStr, String specificChannel){

        if(MessageUtils.isEmpty(channelsStr)){
            return false;
        }

        if (channelsStr.length() <= 2) {
            return false;
        }

        boolean containChannel = false;
        boolean startWithComma = channelsStr.startsWith(",");
        boolean endWithComma = channelsStr.endsWith(",");
        if (startWithComma && endWithComma) {
            channelsStr = channelsStr.substring(1, channelsStr.length() - 1);
        }

        String[] channels = channelsStr.split(",");
        // Uses the same parsing and category map as isOnlySepcificChannel, but stops at the first
        // entry whose category matches.
        Map<String, String> msgChannels = getNumberWithCategory(channels);
        for(String channel : channels){
            if(StringUtils.equalsIgnoreCase(msgChannels.get(channel), specificChannel)){
                containChannel = true;
                break;
            }
        }

        return containChannel;
    }

    public static boolean containsSpecificId(String channelIds, String channelId){

        if(MessageUtils.isEmpty(channelIds)){
            return false;
        }

        if (channelIds.length() <= 2) {
            return false;
        }

        boolean containChannel = false;
        boolean startWithComma = channelIds.startsWith(",");
        boolean endWithComma = channelIds.endsWith(",");
        if (startWithComma && endWithComma) {
            channelIds = channelIds.substring(1, channelIds.length() - 1);
        }

        String[] channels = channelIds.split(",");
        // Entries are channel ids, and getIdWithCategory parses each as a long, so a non-numeric
        // entry throws NumberFormatException. The category found for each id is then compared with
        // channelId, ignoring case.
        Map<String, String> msgChannels = getIdWithCategory(channels);
        for(String channel : channels){
            if(StringUtils.equalsIgnoreCase(msgChannels.get(channel), channelId)){
                containChannel = true;
                break;
            }
        }

        return containChannel;
    }


    private static MsgChannelInfo getChannelInfo(String number) {
        // Reads the cache first: a cached JSON string is deserialized and returned.
        String channel = MsgServiceCacheHelper.getChannelCache(number);
        if(MessageUtils.isNotEmpty(channel)){
            return SerializationUtils.fromJsonString(channel, MsgChannelInfo.class);
        }

        QFilter[] filters = new QFilter[]{
            new QFilter("number", "=", number),
        };
        ORM orm = ORM.create();
        // 设置查询多语参数
        orm.hint().setLoadMultiLang(true);
        // Otherwise the first msg_channel row with that number, enabled or not, is copied into a
        // MsgChannelInfo and cached as JSON. An unknown number returns null and caches nothing, so
        // each call for it queries again.
        DynamicObjectCollection msgChannels = orm.query("msg_channel", "id,number,name,category,enable", filters);
        if (null == msgChannels || msgChannels.size() == 0) {
            return null;
        }
        DynamicObject msgChannel = msgChannels.get(0);

        MsgChannelInfo msgChannelInfo = new MsgChannelInfo();
        msgChannelInfo.setNumber(msgChannel.getString("number"));
        // The name is stored as the JSON of its multi-language value, not as a single string.
        msgChannelInfo.setName(SerializationUtils.toJsonString(msgChannel.getLocaleString("name")));
        msgChannelInfo.setCategory(msgChannel.getString("category"));
        msgChannelInfo.setEnable(msgChannel.getBoolean("enable"));

        MsgServiceCacheHelper.putChannelCache(number, SerializationUtils.toJsonString(msgChannelInfo));

        return msgChannelInfo;
    }

    /**
     * Maps number to category for the enabled channels among the given numbers. Numbers not found
     * are absent from the result, and if two rows share a number the last row read wins.
     */
    private static Map<String, String> getNumberWithCategory(String[] channels) {
        Map<String, String> res = new HashMap<>(16);

        ORM orm = ORM.create();
        // 设置查询多语参数
        orm.hint().setLoadMultiLang(true);
        DynamicObjectCollection msgChannels = orm.query("msg_channel", "id, number, category", new QFilter[]{
            new QFilter("enable", "=", Boolean.TRUE),
            new QFilter("number", "in", channels)
        });

        if(msgChannels == null){
            return res;
        }

        for(DynamicObject channel : msgChannels){
            if(channel == null){
                continue;
            }

            res.put(channel.getString("number"), channel.getString("category"));
        }

        return res;
    }

    /**
     * Works like getNumberWithCategory but is keyed by each row's id read as a string. Every input
     * must parse as a long before the query runs.
     */
    private static Map<String, String> getIdWithCategory(String[] ids) {

        List<Long> channelIds = new ArrayList<>(ids.length);
        for(String id : ids){
            channelIds.add(Long.valueOf(id));
        }

        Map<String, String> res = new HashMap<>(16);

        ORM orm = ORM.create();
        // 设置查询多语参数
        orm.hint().setLoadMultiLang(true);
        DynamicObjectCollection msgChannels = orm
            .query("msg_channel", "id, category",
                new QFilter[]{new QFilter("enable", "=", Boolean.TRUE), new QFilter("id", "in", channelIds)});

        if(msgChannels == null){
            return res;
        }

        for(DynamicObject channel : msgChannels){
            if(channel == null){
                continue;
            }

            res.put(channel.getString("id"), channel.getString("category"));
        }

        return res;
    }

}
