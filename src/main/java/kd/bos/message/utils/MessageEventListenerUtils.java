/*
 * Finds and invokes business-plugin event listeners that are configured per message type and
 * entity. Through them, business code can veto a send, compute message content, receive send
 * results or supply menu counts. The listener configuration is JSON stored in msg_eventlisteners.
 * getMsgEventListenerdata reads it through a shared cache with a ranked database query as
 * fallback, and getEventListenerData picks the array element whose event matches the requested
 * type. invokeMsgEventLisenter then shapes the arguments for that event type and dispatches to the
 * IMessageService of the target application, naming the plugin class and method. The public entry
 * points catch and log failures, except calculateMessageContent, which lets them propagate.
 */
package kd.bos.message.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.IMessageService;
import kd.bos.message.channel.cache.MsgServiceCacheHelper;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageEventListenerUtils {
	private static Log logger = LogFactory.getLog(MessageEventListenerUtils.class);
	
	private static final String EVENTLISTENERS = "eventListeners";
	private static final String ENTITYNUMBER = "entitynumber";
	private static final String MSGTYPE = "msgtype";
	/**
	 * This sentinel is cached when no configuration row exists, so later lookups for the same
	 * entity and message type skip the database and resolve to no listener.
	 */
	private static final String NODATA = "nodata";
    // 以下为json属性名
    private static final String EVENT = "event";
    private static final String IMPLEMENTATION = "implementation";
    private static final String METHODNAME = "methodName";
	
	/**
	 *@Description: 计算消息内容
	 *@param bizPlugin
	 *@param params
	 *@return java.util.Map<java.lang.String,java.lang.Object>
	 */
	@SuppressWarnings("unchecked")
	public static Map<String,Object> calculateMessageContent(String bizPlugin,Map<String,Object> params) throws Exception {
		// The configuration lookup is skipped: the listener descriptor is built directly from the
		// given plugin name, with msgId 0. If params has no non-blank entityNumber, the invocation
		// returns null and this empty map is returned.
		Map<String,Object> invokeMapData = new HashMap<>();
		JSONObject data = new JSONObject();
		data.put(IMPLEMENTATION,bizPlugin);
		data.put(METHODNAME,"calculateMessageContent");
		Object invokeResult = invokeMsgEventLisenter(data,MessageEventType.CALCULATEMESSAGECONTENT, 0L, params);
		if(StringUtils.isNotBlank(invokeResult)) {
			// Any non-blank result is cast to a map, and a result of another type throws
			// ClassCastException to the caller.
			invokeMapData = (Map<String,Object>)invokeResult;
		}	
		return invokeMapData;
	}
	
	/**
	 * 业务插件干预是否发送消息中转日志
	 * @param messageInfo
	 * @return
	 */
	public static boolean interveneMsgSend(MessageInfo messageInfo) {
		// Sending continues by default: when the entity number or business id is blank, when no
		// listener is configured, or when the invocation fails.
		boolean continueSend = Boolean.TRUE;

		String entityNumber = messageInfo.getEntityNumber();
		Long bussinessKey = messageInfo.getBizDataId();
		if(StringUtils.isBlank(entityNumber) || StringUtils.isBlank(bussinessKey)) {
			return continueSend;
		}
		JSONObject data = getEventListenerData(MessageEventType.INTERVENEMSGSSEND, messageInfo.getType(), entityNumber);
		if(data != null) {
			Map<String,Object> param = new HashMap<>();
			param.put("entityNumber", entityNumber);
			param.put("businessKey", bussinessKey);
            param.put("msgId", messageInfo.getId());
			param.put("channelMsgId", messageInfo.getChannelMsgId());
			try {
				Object invokeResult = invokeMsgEventLisenter(data,MessageEventType.INTERVENEMSGSSEND, messageInfo.getId(), param);
				if(StringUtils.isNotBlank(invokeResult)) {
					// A result that is not a Boolean fails the cast inside the try, is logged, and
					// sending continues.
					continueSend = (boolean)invokeResult;
				}			
			} catch (Exception e) {
				logger.warn("interveneMsgSend fail:" + MessageUtils.getExceptionStacktrace(e));
			}		
		}
		return continueSend;
	}

	/**
	 * 消息订阅
	 */
	public static void subscribeMsgResult(String msgType, String entityNumber,MessageEventType eventType, Long msgId, Map<String, Object> param) {
        if (StringUtils.isBlank(entityNumber)) {
            return;
        }
        try {
            logger.debug(String.format("subscribeMsg, event[%s]", eventType.getNumber()));
			JSONObject data = getEventListenerData(eventType, msgType, entityNumber);
			if(data != null) {
				invokeMsgEventLisenter(data, eventType, msgId, param);
			}
        } catch (Exception e) {
            logger.warn("subscribeMsg fail:" + MessageUtils.getExceptionStacktrace(e));
        }
        // 兼容老版本，消息发送成功或失败之后，调用成功结果或失败结果回调
        try {
            if (MessageEventType.SUBSCRIBESUCCESSMSG == eventType
                    || MessageEventType.SUBSCRIBEFAILMSG == eventType) {
                MessageEventType historyEventType =
                        MessageEventType.SUBSCRIBESUCCESSMSG == eventType ? MessageEventType.SUBSCRIBESUCCESSRESULT
                                : MessageEventType.SUBSCRIBEFAILRESULT;
                logger.debug(String.format("subscribeMsg_old, event[%s]", historyEventType.getNumber()));
				JSONObject data = getEventListenerData(historyEventType, msgType, entityNumber);
				if (data != null) {
                    invokeMsgEventLisenter(data, historyEventType, msgId, param);
                }
            }
        } catch (Exception e) {
            logger.error("subscribeMsg_old fail:" + MessageUtils.getExceptionStacktrace(e));
        }
	}

    private static JSONObject getEventListenerData(MessageEventType eventType, String msgType, String entityNumber) {

        try {
			String data = getMsgEventListenerdata(msgType, entityNumber);
			if (StringUtils.isNotBlank(data)) {
				// The cached sentinel means no configuration exists for this entity and message
				// type.
				if (data.equals(NODATA)) {
					return null;
				}
				JSONObject datajson = JSONObject.parseObject(data);
				if (datajson != null) {
					JSONArray eventListeners = datajson.getJSONArray(EVENTLISTENERS);
					if (eventListeners != null && !eventListeners.isEmpty()) {
						// The first element whose event field equals the type's number wins, and
						// later entries for the same event are ignored.
						for (int i = 0; i < eventListeners.size(); i++) {
							JSONObject targetEvent = eventListeners.getJSONObject(i);
							if (eventType.getNumber().equals(targetEvent.getString(EVENT))) {
								return targetEvent;
							}
						}
					}
				}
			}
        } catch (Exception e) {
			// Malformed JSON or a lookup failure is logged and treated as no listener.
			logger.error("getEventListenerData fail:" + MessageUtils.getExceptionStacktrace(e));
		}
		return null;
    }
	
	/**
	 *@desc 获取实体的事件订阅数据，首先缓存中获取，缓存获取不到，再底库查询
	 *@param msgType
	 *@param entityNumber
	 *@return 
	 */
	private static String getMsgEventListenerdata(String msgType, String entityNumber) {	
		// The cache is keyed by entity number and message type. A blank entry triggers the
		// database query, and the result, or NODATA when there is none, is written back.
		String data = MsgServiceCacheHelper.getMsgEventListenerCache(entityNumber, msgType);
		if(StringUtils.isBlank(data)){
			data = getMsgEventDataFromDB(entityNumber, msgType);
			if(StringUtils.isBlank(data)) {
				data = NODATA;
			}
			MsgServiceCacheHelper.putMsgEventListenerCache(entityNumber,msgType,data);
		}
		return data;
	}

	private static String getMsgEventDataFromDB(String entityNumber, String msgType) {
		// 定义查询过滤条件
		QFilter msgTypeFilter = new QFilter(MSGTYPE, "=", msgType).or(new QFilter(MSGTYPE, "=", "*"));
		QFilter entityNumberFilter = new QFilter(ENTITYNUMBER, "=", entityNumber).or(new QFilter(ENTITYNUMBER, "=", "*"));
		// 按优先级选取配置：
		// 1、entityNumber 和 msgtype 都不为 * 的优先级最高，直接返回
		// 2、entityNumber != * && msgtype = * ，次之
		// 3、entityNumber = * && msgtype != * ，则次之
		// 4、entityNumber = * && msgtype = * ，则再次之
		
		QFilter[] fitlers = new QFilter[] {msgTypeFilter, entityNumberFilter};
		DynamicObjectCollection eventListenersDatas = QueryServiceHelper.query("msg_eventlisteners", "entitynumber,msgtype,data", fitlers);
		DynamicObject msgEventListener = null;
		String objEntityNumber = null;
		String objMsgType = null;
		String data = null;
		// orderKey holds the rank of the row kept so far, where lower is better, and starting at 4
		// lets any wildcard row be taken first. A row replaces the kept one only when it is
		// strictly better, so among equal ranks the first row wins. Example: rows (*,*) then (E,*)
		// give orderKey 3, then 1, and the (E,*) data is returned. An (E,T) row at any position
		// returns at once.
		int orderKey = 4;
		if(eventListenersDatas != null && eventListenersDatas.size() != 0) {
			for(int i = 0 ; i < eventListenersDatas.size();i++) {
				msgEventListener = eventListenersDatas.get(i);
				objEntityNumber = msgEventListener.getString(ENTITYNUMBER);
				objMsgType = msgEventListener.getString(MSGTYPE);
				if (!"*".equals(objEntityNumber) && !"*".equals(objMsgType)) {
					data = msgEventListener.getString("data");
					return data;
				}
				if (!"*".equals(objEntityNumber) && "*".equals(objMsgType) && orderKey > 1) {
					orderKey = 1;
					data = msgEventListener.getString("data");
				} else if ("*".equals(objEntityNumber) && !"*".equals(objMsgType) && orderKey > 2) {
					orderKey = 2;
					data = msgEventListener.getString("data");
				} else if ("*".equals(objEntityNumber) && "*".equals(objMsgType) && orderKey > 3) {
					orderKey = 3;
					data = msgEventListener.getString("data");
				} else {
					// Rows that rank no better than the one already kept end up here and are
					// skipped.
					logger.debug("it is impossiable");
				}
			}
		}
		return data;
	}
	
	private static Object invokeMsgEventLisenter(JSONObject data, MessageEventType eventType, Long msgId, Map<String, Object> param) throws Exception{
		Object entityNumber = param.get("entityNumber");
		String bizPlugin = data.getString(IMPLEMENTATION);
		String bizMethod = data.getString(METHODNAME);
		String bizAppId = data.getString("appId");
		
		// Without an entity number in the parameters nothing is invoked and null is returned,
		// which every caller treats as no result.
		if(StringUtils.isBlank(entityNumber)) {
			return null;
		}
		Object[] params = null;
		// 消息推送成功
		if (MessageEventType.SUBSCRIBESUCCESSRESULT == eventType
				|| MessageEventType.SUBSCRIBESUCCESSMSG == eventType) {
			params = new Object[] {msgId, param};
            
		// 消息推送失败
		} else if (MessageEventType.SUBSCRIBEFAILRESULT == eventType
				|| MessageEventType.SUBSCRIBEFAILMSG == eventType) {
			params = new Object[] { msgId, param };
		// 消息中转日志干预消息发送
		} else if(MessageEventType.INTERVENEMSGSSEND == eventType) {
			params = new Object[] { param };
		} else if (MessageEventType.CALCULATEMESSAGECONTENT == eventType) {
			params = new Object[] { param };
		} else if (MessageEventType.UPDATENOCODEFLOWUSERAVATARBADGE == eventType) {
			params = new Object[] { param };
		}else if(MessageEventType.MESSAGEQUANTITYSUMMARY == eventType ){
			params = new Object[] { param };
		}
		// 未配置appId时按实体所在应用调用
		if(StringUtils.isBlank(bizAppId)){	
			if(StringUtils.isNotBlank(entityNumber)) {
				// 获取业务实体所在的AppId
				MainEntityType dt = EntityMetadataCache.getDataEntityType((String)entityNumber);
				bizAppId = dt.getAppId();
			}else {
				bizAppId = "wf";
			}
		}
		logger.debug(String.format("invokeMsgEventLisenter-begineInvoke- bizAppId[%s], bizPlugin[%s]",bizAppId, bizPlugin));
		// Dispatches by application id to the service named by IMessageService's simple class
		// name, passing the plugin class, method name and argument array. Whatever the plugin
		// returns is handed back to the caller.
		Object invokeResult = DispatchServiceHelper.invokeBOSService(bizAppId, IMessageService.class.getSimpleName(),
				"invokeMsgBizPlugin", new Object[] {bizPlugin,bizMethod,params});
		return invokeResult;
	}

	/**
	 * 获取消息中心菜单数据
	 * @param param 菜单参数
	 * @return DynamicObjectCollection
	 */
	public static DynamicObjectCollection getMessageQuantitySummaryByPlugin(Map<String, Object> param) {
		DynamicObjectCollection dynamicObjects = null;
		try {
			// A null param throws here and is caught, giving a null result. A missing entityNumber
			// becomes the text "null" for the lookup, and the later invocation then returns null.
			logger.debug(String.format("getMessageQuantitySummaryByPlugin, param[%s]", param.toString()));
			// The message type is fixed to "messageQuantitySummary", and the lookup goes through a
			// per-thread cache rather than straight to the shared one.
			JSONObject data = getEventListenerDataFromThreadCache(
					MessageEventType.MESSAGEQUANTITYSUMMARY,
					"messageQuantitySummary",
					String.valueOf(param.get("entityNumber")));
			if (data != null) {
				dynamicObjects = (DynamicObjectCollection) invokeMsgEventLisenter(
						data, MessageEventType.MESSAGEQUANTITYSUMMARY, 0L, param);
			}
		} catch (Exception e) {
			logger.warn("getMessageQuantitySummaryByPlugin fail:" + MessageUtils.getExceptionStacktrace(e));
		}

		return dynamicObjects;
	}

	private static JSONObject getEventListenerDataFromThreadCache(MessageEventType eventType, String msgType, String entityNumber) {
		// Key example: event messageQuantitySummary, type messageQuantitySummary and entity E give
		// "messageQuantitySummary_messageQuantitySummary_E". The supplier performs the normal
		// shared-cache lookup.
		return (JSONObject) ThreadCache.get(
				String.format("%s_%s_%s", eventType.getNumber(), msgType, entityNumber),
				() -> getEventListenerData(eventType,msgType,entityNumber));
	}
	
}
