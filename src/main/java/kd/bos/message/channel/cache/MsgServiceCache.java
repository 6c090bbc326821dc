/*
 * Serves message-service settings and message-channel records from a cache managed by
 * MsgServiceCacheMrg, and falls back to database queries on a miss. A cached entry holds either
 * the JSON of a settings or channel object, or the DATA_LOADED marker written when a query found
 * nothing. Empty results are therefore remembered and not queried again. Channel lookups load the
 * msg_channel entity, copy its columns into a MsgChannelInfo by reflection, and cache it under the
 * channel number. refreshMsgChannelCacheInfo lets callers overwrite or blank an entry after a
 * channel changes, and it also reloads the sysnotice channel.
 */
package kd.bos.message.channel.cache;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.ServiceCfgInfo;
import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.ReflectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.annotation.SdkInternal;

@SdkInternal
public class MsgServiceCache {
	
	public static final String ENTITYID_SRVCFG = "msg_srvcfg";
	public static final String ENTITYID_MSGCHANNEL = "msg_channel";
	private static Log logger = LogFactory.getLog(MsgServiceCache.class);
	/**
	 * Field names of MsgChannelInfo that the reflective copy never fills, compared without regard
	 * to case.
	 */
	private static final String[] FIELDARR ={"id","modifydate","createdate","pubacclist","hashtag"};

	
	/**
	 * 获取服务设置配置信息
	 * @return
	 */
	public static ServiceCfgInfo getServiceCfg(){
		ServiceCfgInfo serviceCfgInfo = null;
		// Settings and channels share this cache type; the settings entry uses the fixed key
		// srvcfg, while channels use their numbers.
		String type = MsgServiceCacheMrg.getType4ServiceCfg();
		String sign = "srvcfg";
		String serviceCfgInfoStr = MsgServiceCacheMrg.getCache(type, sign);
		// There are three outcomes: a cached JSON string is deserialized, the no-record marker
		// returns null at once, and an entry never loaded triggers a query whose result is cached,
		// null included.
		if(MsgServiceCacheMrg.isLoaded(serviceCfgInfoStr)){//已加载过元数据
			if(!MsgServiceCacheMrg.isData(serviceCfgInfoStr)){//缓存中标识为“无记录”
				return serviceCfgInfo;
			} else {
				//明细数据
				serviceCfgInfo = SerializationUtils.fromJsonString(serviceCfgInfoStr, ServiceCfgInfo.class);
			}
		} else {//未加载过元数据
			serviceCfgInfo = reloadServiceCfg();
			cacheServiceCfg(sign, serviceCfgInfo);		
		}
		return serviceCfgInfo;		
	}

	
	/**
	 * 加载服务设置配置信息
	 * @return
	 */
	private static ServiceCfgInfo reloadServiceCfg(){
		ServiceCfgInfo serviceCfgInfo = null;
		String selectFields = "id,smtphost,smtpport,username,password,fromaccount,fromusername,smsapiurl,"
				+ "clientid,clientsecret,smscode,pubaccapiurl";
	      //过滤条件
        QFilter[] filters = new QFilter[] {
        };
		// No filters are set, so every settings row is read and only the first is copied. With no
		// rows the method returns null, and getServiceCfg then caches the no-record marker.
		DynamicObjectCollection serviceCfgCollection = QueryServiceHelper.query(ENTITYID_SRVCFG, selectFields, filters);
		if(serviceCfgCollection==null||serviceCfgCollection.size()==0){
			return serviceCfgInfo;
		}
		
		serviceCfgInfo = new ServiceCfgInfo();
		serviceCfgInfo.setSmtphost(serviceCfgCollection.get(0).getString("smtphost"));
		serviceCfgInfo.setSmtpport(serviceCfgCollection.get(0).getString("smtpport"));
		serviceCfgInfo.setUsername(serviceCfgCollection.get(0).getString("username"));
		serviceCfgInfo.setPassword(serviceCfgCollection.get(0).getString("password"));
		serviceCfgInfo.setFromaccount(serviceCfgCollection.get(0).getString("fromaccount"));
		serviceCfgInfo.setFromusername(serviceCfgCollection.get(0).getString("fromusername"));
		serviceCfgInfo.setSmsapiurl(serviceCfgCollection.get(0).getString("smsapiurl"));
		serviceCfgInfo.setClientid(serviceCfgCollection.get(0).getString("clientid"));
		serviceCfgInfo.setClientsecret(serviceCfgCollection.get(0).getString("clientsecret"));
		serviceCfgInfo.setSmscode(serviceCfgCollection.get(0).getString("smscode"));
		serviceCfgInfo.setPubaccapiurl(serviceCfgCollection.get(0).getString("pubaccapiurl"));
		
		return serviceCfgInfo;		
	}
	
    /**
     * 将服务设置配置信息写入缓存
     * @param key    服务标识
     * @param serviceCfgInfo
     */
	private static void cacheServiceCfg(String key,ServiceCfgInfo serviceCfgInfo){
		String type = MsgServiceCacheMrg.getType4ServiceCfg();
		String value = "DATA_LOADED";//默认赋值“无数据”
		if(serviceCfgInfo==null){
			MsgServiceCacheMrg.putCache(type, key, value);//value存入“无数据”标记
			return;
		}
		MsgServiceCacheMrg.putCache(type, key, SerializationUtils.toJsonString(serviceCfgInfo));
	}
	

	/**
	 * 获取消息通道信息
	 * @return
	 */
    @SdkInternal
	public static  MsgChannelInfo getMsgChannel(String number){
    	MsgChannelInfo msgChannelInfo = null;
    	String type = MsgServiceCacheMrg.getType4ServiceCfg();
		String msgChannelInfoStr = MsgServiceCacheMrg.getCache(type, number);
		// A cached channel is reused only when its serialized name contains zh_CN. When name is a
		// locale string, putPropertyInChannelInfo stores it as that string's JSON, so an entry
		// whose name lacks this key is read again from the database and cached again.
		boolean needRefreshCache = true;
		if(MsgServiceCacheMrg.isLoaded(msgChannelInfoStr)){//已加载过元数据
			if(!MsgServiceCacheMrg.isData(msgChannelInfoStr)){//缓存中标识为“无记录”
				return msgChannelInfo;
			} else {
				//明细数据
				msgChannelInfo = SerializationUtils.fromJsonString(msgChannelInfoStr, MsgChannelInfo.class);
				if(msgChannelInfo.getName().contains("zh_CN")) {
					needRefreshCache = false;				
				}
			}
		}
		if (needRefreshCache) {
			msgChannelInfo = reloadMsgChannel(number);
			cacheMsgChannel(number, msgChannelInfo);			
		}
		
		return msgChannelInfo;		
	}
	
    /**
     * 刷新消息通道数据
     * @param number 
     * @param isDelete 
     */
  	public static void refreshMsgChannelCacheInfo(String number, boolean isDelete) {
  		// Deleting writes the no-record marker, so later getMsgChannel calls for this number
  		// return null without querying.
  		if (isDelete) {
  			cacheMsgChannel(number, null);
  		} else {
  			MsgChannelInfo msgChannelInfo = reloadMsgChannel(number);
    		cacheMsgChannel(number, msgChannelInfo);  			
  			// After any refresh that is not a delete, the sysnotice channel is reloaded as well,
  			// whichever number was refreshed.
  			updateSysnoticeCache();
  		}
  	}
  	
  	//默认的系统内部消息通道自动更新掉
    private static void updateSysnoticeCache() {
    	MsgChannelInfo msgChannelInfo = MsgServiceCache.reloadMsgChannel("sysnotice");
		cacheMsgChannel("sysnotice", msgChannelInfo);
	}
	
	/**
	 * 加载消息通道信息
	 * @return
	 */
	private static MsgChannelInfo reloadMsgChannel(String number){
    	MsgChannelInfo msgChannelInfo = null;
    	MainEntityType met = EntityMetadataCache.getDataEntityType(MsgServiceCache.ENTITYID_MSGCHANNEL);
	    if( met == null ) {
            return msgChannelInfo;
	    }
	    DataEntityPropertyCollection collection = met.getProperties();
	    if( collection == null )
	    	return msgChannelInfo;	    
		StringBuilder sb = new StringBuilder();
		// Builds the select list from the entity metadata and leaves out properties of type
		// LocaleDynamicObjectCollection; for example, properties number, name and one locale
		// collection give number,name.
		for (int i = 0; i < collection.size(); i++) {
		    if(collection.get(i).getPropertyType() != LocaleDynamicObjectCollection.class){
		    	if( sb.length() > 0 )
		    		sb.append(',');
		    	sb.append(collection.get(i).getName() );
		    }
		}
		String selectFields = sb.toString();
		
    	// Only enabled channels match, so a disabled or unknown number yields null, which the
    	// callers cache as the no-record marker.
    	QFilter q1 = new QFilter("enable", "=", Boolean.TRUE);
		QFilter q2 = new QFilter("number", "=", number);
		QFilter[] filters = { q1, q2 };
		DynamicObject[] msgChannelCol = BusinessDataServiceHelper.load(MsgServiceCache.ENTITYID_MSGCHANNEL, selectFields, filters);		
		if(msgChannelCol==null||msgChannelCol.length==0){
			return msgChannelInfo;
		}
		msgChannelInfo = new MsgChannelInfo();	
		DynamicObject channelDo = msgChannelCol[0];
		// A reflection failure is logged, and the partly filled object is still returned and then
		// cached by the caller.
		try {
			//采用反射方式通过关联model，dto对数据进行赋值
			putPropertyInChannelInfo(msgChannelInfo, MsgChannelInfo.class, channelDo, selectFields.split(","));
		} catch (Exception e) {
			logger.warn("putPropertyInChannelInfo-reflect put property is fail: "+e.getMessage());
		}		
		return msgChannelInfo;		
	}
	
    /**
     * 基于实体通过反射设置值
     * @param channelInfo
     * @param clazz
     * @param channelDo
     * @param properties
     * @throws Exception
     */
	private static void putPropertyInChannelInfo(MsgChannelInfo channelInfo, Class<?> clazz, DynamicObject channelDo, String[] properties) throws Exception {
		// getDeclaredFields covers only the fields declared on clazz itself, not inherited ones.
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			String paramName = field.getName();
			boolean belongToArr = false;
			for (int i=0;i<FIELDARR.length;i++) {
				if (FIELDARR[i].equalsIgnoreCase(paramName)) {
					belongToArr = true;
					break;
				}
			}
			// Final fields and the names in FIELDARR are never assigned, even when a property of
			// the same name was selected.
			if (Modifier.isFinal(field.getModifiers()) || belongToArr) {
				continue;
			}
			ReflectionUtils.makeAccessible(field);
			String type = field.getGenericType().getTypeName();
			for (String p : properties) {
				if(paramName.equalsIgnoreCase(p)){
					String paramValue = "";
					// A locale string becomes JSON for name and the current-locale value for any
					// other property; a reference to another object becomes its id as text;
					// anything else is read as a string.
					if(channelDo.get(p) instanceof ILocaleString) {
						ILocaleString v = channelDo.getLocaleString(p);						
						if (p.equalsIgnoreCase("name")) {
							paramValue = SerializationUtils.toJsonString(v);
						} else {
							paramValue = v.getLocaleValue();
						}						
					} else if (channelDo.get(p) instanceof DynamicObject) {
						paramValue = channelDo.getDynamicObject(p).getString("id");
					} else {
						paramValue = channelDo.getString(p);
						
					}
		            // The field's declared type name picks the conversion by its suffix.
		            // java.lang.String ends with String and is set directly, while int or Integer
		            // goes through Integer.valueOf, so the text 5 becomes 5. A non-numeric value
		            // throws, which ends the copy for the remaining fields.
		            if(type.endsWith("Object")){
		            	field.set(channelInfo, paramValue);
		            	break;
		            }else if(type.endsWith("String")){
		            	field.set(channelInfo, paramValue);
		            	break;
		            }else if(type.endsWith("int") || type.endsWith("Integer")){
		            	field.set(channelInfo, Integer.valueOf(paramValue));
		            	break;
		            }else if(type.endsWith("boolean") || type.endsWith("Boolean")){
		            	field.set(channelInfo, Boolean.valueOf(paramValue));
		            	break;
		            }else if(type.endsWith("long") || type.endsWith("Long")) {
		            	field.set(channelInfo, Long.valueOf(paramValue));
		            	break;
		            }
		            // The first property matching the field's name ends the search whether or not
		            // its type matched; a field of an unlisted type keeps its default value.
		            break;
				}
			}		
		}
	}
	
	   /**
     * 将消息通道信息写入缓存
     * @param key    通道编码
     * @param msgChannelInfo
     */
	private static void cacheMsgChannel(String key,MsgChannelInfo msgChannelInfo){
		// Uses the same cache type as the settings entry, keyed by the given channel number.
		String type = MsgServiceCacheMrg.getType4ServiceCfg();
		String value = "DATA_LOADED";//默认赋值“无数据”
		if(msgChannelInfo==null){
			MsgServiceCacheMrg.putCache(type, key, value);//value存入“无数据”标记
			return;
		}
		MsgServiceCacheMrg.putCache(type, key, SerializationUtils.toJsonString(msgChannelInfo));
	}
	

}
