/*
 * Builds lookup tables once for a batch of MessageInfo objects, so that sending can read them
 * instead of querying for each message: sender names, entity metadata, message-type info and
 * channel configs. The constructor first walks every message to collect distinct keys into sets,
 * then resolves each set in turn. Channels listed in message-type info are merged into the channel
 * set before channels are resolved, so the type step must run before the channel step. A failed
 * lookup is logged as a warning and its key is left out of the map, so callers must handle missing
 * entries. The getters return the live maps, and the setters replace them.
 */
package kd.bos.message;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.channel.MessageChannelUtils;
import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.message.utils.MessageConfigurationUtil;
import kd.bos.message.utils.MessageUtils;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.msg.MessageTypeEnum;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * 消息下发需要用的上下文
 */
public class SendMessageContext {

    private static Log logger = LogFactory.getLog(SendMessageContext.class);

    /**
     * 发送人缓存
     */
    private Map<Long, ILocaleString> senderMapping = new HashMap<>();

    /**
     * 业务实体元数据缓存
     */
    private Map<String, MainEntityType> entityMapping = new HashMap<>();

    /**
     * 消息类型缓存
     */
    private Map<String, Map> typeMapping = new HashMap<>();

    /**
     * 消息渠道缓存
     */
    private Map<String, MsgChannelInfo> channelMapping = new HashMap<>();

    /**
     * Returns the live map, so entries that callers add or remove are seen by every later reader
     * of this context.
     */
    public Map<Long, ILocaleString> getSenderMapping() {
        return senderMapping;
    }

    public void setSenderMapping(Map<Long, ILocaleString> senderMapping) {
        this.senderMapping = senderMapping;
    }

    public Map<String, MainEntityType> getEntityMapping() {
        return entityMapping;
    }

    public void setEntityMapping(Map<String, MainEntityType> entityMapping) {
        this.entityMapping = entityMapping;
    }

    public Map<String, Map> getTypeMapping() {
        return typeMapping;
    }

    public void setTypeMapping(Map<String, Map> typeMapping) {
        this.typeMapping = typeMapping;
    }

    public Map<String, MsgChannelInfo> getChannelMapping() {
        return channelMapping;
    }

    public void setChannelMapping(Map<String, MsgChannelInfo> channelMapping) {
        this.channelMapping = channelMapping;
    }

    public SendMessageContext(List<MessageInfo> messageInfos) {

        // 用户id
        Set<Long> senderIds = new HashSet<>(messageInfos.size());
        // 业务实体
        Set<String> entitys = new HashSet<>(messageInfos.size());
        // 消息类型
        Set<String> types = new HashSet<>(messageInfos.size());
        // 消息渠道
        Set<String> channels = new HashSet<>(messageInfos.size());

        // Read once before the loop. When true, messages without their own notify type add no
        // message type, so no type info or type-derived channels are loaded for them.
        boolean isPushOnlyToMsg = MessageConfigurationUtil.isPushOnlyToMsg();

        for (MessageInfo messageInfo : messageInfos) {
            if (!MessageUtils.isEmpty(messageInfo.getSenderId())) {
                senderIds.add(messageInfo.getSenderId());
            }

            // A message with a notify type names its channels directly, split on commas; only
            // messages without one fall back to their message type, whose channels are added
            // later. Example: notify type "email,sms" adds both channels and no type.
            String notifyType = messageInfo.getNotifyType();
            if (MessageUtils.isEmpty(notifyType)) {
                if (!isPushOnlyToMsg) {
                    types.add(messageInfo.getType());
                }
            } else {
                channels.addAll(MessageUtils.split(notifyType, ","));
            }

            if (MessageUtils.isNotEmpty(messageInfo.getEntityNumber())) {
                entitys.add(messageInfo.getEntityNumber());
            }

            // Each scene check is tested on its own, so one scene can add several workflow
            // entities: wf_task for task scenes, wf_hiprocinst for execution scenes and
            // wf_hitaskinst for history-task scenes.
            String scene = messageInfo.getTplScene();
            if (MessageTypeEnum.isTaskMessageType(scene)) {
                entitys.add("wf_task");
            }
            if (MessageTypeEnum.isExecutionMessageType(scene)) {
                entitys.add("wf_hiprocinst");
            }
            if (MessageTypeEnum.isHisTaskMessageType(scene)) {
                entitys.add("wf_hitaskinst");
            }
        }

        // 获取发送人信息
        if (!senderIds.isEmpty()) {
            try {
                // Only enabled users match, so a disabled sender gets no entry in senderMapping.
                QFilter[] filters = new QFilter[] {
                    new QFilter("id", "in", senderIds),
                    new QFilter("enable", "=", '1')
                };
                ORM orm = ORM.create();
                // 设置查询多语参数
                orm.hint().setLoadMultiLang(true);
                DynamicObjectCollection dys = orm
                    .query("bos_user", "id, name", filters);
                DynamicObject[] users = dys.toArray(new DynamicObject[dys.size()]);

                if (users != null && users.length > 0) {
                    for (DynamicObject user : users) {
                        senderMapping.put(user.getLong("id"), user.getLocaleString("name"));
                    }
                }
            } catch (Exception e) {
                // One failure in this query leaves senderMapping empty for the whole batch; the
                // cause is logged, not rethrown.
                logger.warn(String.format("SendMessagesApi-MessageContext-sender: %s",
                    MessageUtils.getExceptionStacktrace(e)));
            }


        }

        // 解析业务实体
        if (!entitys.isEmpty()) {
            for (String entity : entitys) {
                try {
                    // Each entity is resolved in its own try, so one unknown entity number is
                    // logged and skipped without affecting the others.
                    MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entity);
                    entityMapping.put(entity, mainEntityType);
                } catch (Exception e) {
                    logger.warn(String.format("SendMessagesApi-MessageContext-entity: %s",
                        MessageUtils.getExceptionStacktrace(e)));
                }
            }
        }

        // 获取消息类型信息
        if (!types.isEmpty()) {
            for (String type : types) {
                try {
                    // Type info may carry a comma-separated "channels" value; those numbers join
                    // the channel set resolved below.
                    Map<String, Object> typsInfos = MessageUtils.getMessageTypeInfo(type);
                    typeMapping.put(type, typsInfos);
                    Object channelInfo = typsInfos.get("channels");
                    if (channelInfo != null) {
                        channels.addAll(MessageUtils.split((String)channelInfo, ","));
                    }
                } catch (Exception e) {
                    logger.warn(String.format("SendMessagesApi-MessageContext-type: %s",
                        MessageUtils.getExceptionStacktrace(e)));
                }
            }
        }

        // 获取消息渠道信息
        if (!channels.isEmpty()) {
            for (String channel : channels) {
                if (channelMapping.containsKey(channel)) {
                    continue;
                }
                try {
                    // getChannelConfig returns null for a blank number, so this map can hold null
                    // values; test an entry with get rather than containsKey.
                    MsgChannelInfo config = MessageChannelUtils.getChannelConfig(channel);
                    channelMapping.put(channel, config);
                } catch (Exception e) {
                    logger.warn(String.format("SendMessagesApi-MessageContext-channel: %s",
                        MessageUtils.getExceptionStacktrace(e)));
                }
            }
        }
     }

}
