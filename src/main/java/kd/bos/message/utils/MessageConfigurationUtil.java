/*
 * Reads message-centre settings from the configuration-centre entity "wf_confcenter". Each getter
 * looks up one fixed key and falls back to a built-in default. Every getter goes through
 * getConfigCenterVal, which loads matching rows through the business-data cache and returns the
 * first row's value, or null when nothing matches or the lookup throws. The getters then convert
 * that raw value: flags are compared with the text "true", numbers are parsed, text is cast, and
 * the email list is split on commas. The class keeps no state apart from its logger and key
 * constants, so calls can come in any order.
 */
package kd.bos.message.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.config.WorkflowNetworkConfigProperties;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
* @Description 统一配置项读取工具类
*/
public class MessageConfigurationUtil {

	protected static Log logger = LogFactory.getLog(MessageConfigurationUtil.class);
	
    /**
     * Each key below is a value of the key column in the configuration-centre entity, and each
     * getter reads exactly one of them.
     */
    private static final String MSG_SHOWOUTERSYSTEMTASKBYBROWSERTAB = "msg.showOuterSystemTaskByBrowserTab";
	
	private static final String REPAIREMSGRECEIVERCOMPLETE = "msg.msgreceiver.repaireMsgReceiverFinish";
	
	private static final String QUERYSMSINFODAYS = "msg.sms.querySmsInfoDays";
	
	private static final String SMSPULLURL = "msg.sms.smsPullUrl";
	
	private static final String MCENTERDUPLICATECONFIGS = "msg.mcenter.duplicateConfigs";
	
	private static final String MCENTERLIMITERCONFIGS = "msg.mcenter.limiterConfigs";
	
	private static final String MCENTERSERVICEHANDLER = "msg.MCenterServiceHandler";
	
	private static final String YZJNEWPROCESSTITLEVALUESETBILL = "msg.yzjnew.processTitleValueSetBill";
	
	private static final String YZJNEWMESSAGETITLEVALUESETTEMPLATE = "msg.yzjnew.messageTitleValueSetTemplate";
	
	private static final String MSGYZJVIRTUALCREATOR = "msg.yzjnew.virtualCreator";
	

    //邮件通道发放渠道白名单
	private static final String MSG_CHANNEL_EMAIL_PORT = "msg.channel.email.port";
	
	//只推送消息中心
	private static final String PUSHONLYTOMSG = "pushOnlyToMsg";
	
	//企业微信消息类型开关
	private static final String  ENABLE_QYWX_NEWS_TYPE = "msg.enable.qywxNewsType";
	
	/**
	 * 从配置中心读取配置
	 * @param key 配置key
	 * @return Object
	 */
	private static Object getConfigCenterVal(String key) {
		try {
			// Rows are matched on key equal to the requested key, and the value is taken from
			// whichever entry of the returned map the iterator yields first.
			QFilter qs = new QFilter("key","=",key);		
			Map<Object, DynamicObject> ret = BusinessDataServiceHelper.loadFromCache("wf_confcenter", "value", new QFilter[] { qs });
			// An absent key returns null, which every caller treats as "use the default".
			if (ret == null || ret.size() <= 0)
			{
				return null;
			}
			Iterator<DynamicObject> iter = ret.values().iterator();
			if (!iter.hasNext())
			{
				return null;
			}
			DynamicObject t = iter.next();
			if (t== null)
			{
				return null;
			}
			return t.get("value");
		} catch (Exception e) {
			// Exceptions are swallowed here, so getters only ever see null. Their own catch blocks
			// mainly guard the casts and parsing of the returned value.
			logger.warn(String.format("there is error on getting configcenter value,msg is [%s]", e.getMessage()), e);
			return null;
		}
				
	}
	public static boolean showOuterSystemTaskByBrowserTab() {		
		// Defaults to true when the key is absent. When it is present, parseBoolean yields true
		// only for "true" in any letter case, so "yes" or "1" turn it off. A value that is not a
		// String fails the cast, and the default true is kept.
		boolean isShowByBrowserTab = true;
		try {
			Object ret = getConfigCenterVal(MSG_SHOWOUTERSYSTEMTASKBYBROWSERTAB);
			if (ret != null) {
				isShowByBrowserTab = Boolean.parseBoolean((String) ret);
			}	
		} catch (Exception e) {
			logger.warn( "showOuterSystemTaskByBrowserTab function has exception:"+MessageUtils.getExceptionStacktrace(e)  );
		}
		return isShowByBrowserTab;
	}
	
	/**
	 * 判断消息补偿表msg_receiver的数据构造工作是否完成
	 * @return Boolean
	 */
	public static Boolean isRepaireMsgReceiverComplete() {
		try {
			Object val = getConfigCenterVal(REPAIREMSGRECEIVERCOMPLETE);
			// The raw object must equal the exact text "true". "TRUE", " true" or a Boolean object
			// all give false.
			return val != null && "true".equals(val);
		} catch (Exception e) {
			return Boolean.FALSE;
		}
	}
	
	/**
	 * 查询短信状态的天数范围，默认3天
	 * @return int
	 */
	public static int getQuerySmsInfoDays() {
		int days = 3;
		try {
			Object val = getConfigCenterVal(QUERYSMSINFODAYS);
			if (val != null) {
				// The config centre's value is text. A text that is not a number fails to parse, the
				// exception is caught, and the default of 3 is kept.
				days = Integer.parseInt(val.toString());
			}	
		} catch (Exception e) {
			logger.warn( "getQuerySmsInfoDays function has exception:"+MessageUtils.getExceptionStacktrace(e)  );
		}
		return days;
	}
	
	/**
	 * 获取拉取短信url地址
	 * @return String
	 */
	public static String getPullSmsUrl() {
		// The network-property default is read before the lookup, so it is fetched even when the
		// configuration centre overrides it.
		String pullSmsUrl = WorkflowNetworkConfigProperties.getSmsPullUrl();
		try {
			Object val = getConfigCenterVal(SMSPULLURL);
			if (val != null) {
				// A value that is not a String throws ClassCastException, which is caught, and the
				// network-property URL is kept.
				pullSmsUrl = (String)val;
			}	
		} catch (Exception e) {
			logger.warn( "getPullSmsUrl function has exception:"+MessageUtils.getExceptionStacktrace(e)  );
		}
		return pullSmsUrl;
	}
	
	/**
	 * 消息中心渠道重复判定配置
	 * @return String
	 */
	public static String getDuplicateConfigs() {
		// The default is returned as raw text and nothing here parses it. A configured value
		// replaces it whole rather than being merged.
		String configs = "true-30-title,content,tag,userIds,senderId,type,notifyType,tplScene,entityNumber,bizDataId,nestEntityNumber,nestBillId";
		try {
			Object val = getConfigCenterVal(MCENTERDUPLICATECONFIGS);
			if (val != null) {
				configs = (String)val;
			}	
		} catch (Exception e) {
			logger.warn( "getDuplicateConfigs function has exception:"+MessageUtils.getExceptionStacktrace(e)  );
		}
		return configs;
	}
	
	/**
	 * 消息中心渠道限流配置
	 * @return String
	 */
	public static String getLimiterConfigs() {
		String configs = "true-email,sms";
		try {
			Object val = getConfigCenterVal(MCENTERLIMITERCONFIGS);
			if (val != null) {
				configs = (String)val;
			}	
		} catch (Exception e) {
			logger.warn( "getLimiterConfigs function has exception:"+MessageUtils.getExceptionStacktrace(e)  );
		}
		return configs;
	}
	
	/**
	 * 判断单据流程是否使用业务自定义标题
	 * @return Boolean
	 */
	public static Boolean isProcessTitleValueSetBill() {
		try {
			Object val = getConfigCenterVal(YZJNEWPROCESSTITLEVALUESETBILL);
			return val != null && "true".equals(val);
		} catch (Exception e) {
			return Boolean.FALSE;
		}
	}
	
	/**
	 * 判断消息标题是否使用模板
	 * @return Boolean
	 */
	public static Boolean isMessageTitleValueSetTemplate() {
		try {
			Object val = getConfigCenterVal(YZJNEWMESSAGETITLEVALUESETTEMPLATE);
			return val != null && "true".equals(val);
		} catch (Exception e) {
			return Boolean.FALSE;
		}
	}
	
	/**
	 * 消息中心对接云之家消息虚拟创建人名称
	 * @return String
	 */
	public static String getMsgYzjVirtualCreator() {
		String creator = "";
		try {
			Object val = getConfigCenterVal(MSGYZJVIRTUALCREATOR);
			// Only a String value is used. Null or any other type yields the empty string, so
			// callers never receive null.
			creator = val instanceof String ? String.valueOf(val) : "";	
		} catch (Exception e) {
			logger.warn( "getMsgYzjVirtualCreator function has exception:"+MessageUtils.getExceptionStacktrace(e)  );
		}
		return creator;
	}
	
	/**
	 * 消息中心接入配置
	 * @return String
	 */
	public static String getMCenterServiceHandler() {
		// A configured value replaces this class name without any check that the class exists.
		String serviceHandler = "kd.bos.workflow.engine.msg.handler.MCenterServiceHandler";
		try {
			Object val = getConfigCenterVal(MCENTERSERVICEHANDLER);
			if (val != null) {
				serviceHandler = (String)val;
			}	
		} catch (Exception e) {
			logger.warn( "getMCenterServiceHandler function has exception:"+MessageUtils.getExceptionStacktrace(e)  );
		}
		return serviceHandler;
	}
	
	/**
	 * 取得邮件白名单
	 * 
	 * @return Set<String>
	 */
	public static Set<String> getMsgChannelEmailPort() {
		String port = (String) getConfigCenterVal(MSG_CHANNEL_EMAIL_PORT);
		if(StringUtils.isBlank(port)) {
			// Absent or blank configuration yields an immutable empty set.
			return Collections.emptySet();
		}
        Set<String> set = new HashSet<String>();
        try {
            String trimmedPort = port.trim();
            if (trimmedPort.isEmpty())
                return Collections.emptySet();

            // Entries are split on commas but not trimmed one by one. For example, "25, 465" gives
            // {"25", " 465"}, "25,,465" also puts an empty string in the set, and repeated entries
            // collapse to one.
            String[] split = trimmedPort.split(",");
            set = Arrays.stream(split).collect(Collectors.toSet());
        } catch (Exception e) {
            // On failure the empty HashSet created above is returned, so the result is never null.
            logger.error(e);
        }
		return set;
	}
	
	/**
	 * 仅消息中心推送
	 * @return Boolean
	 */
	public static boolean isPushOnlyToMsg() {
		try {
			Object value = getConfigCenterVal(PUSHONLYTOMSG);
			// No null check is needed because "true".equals(null) is false, so an absent key gives
			// false.
			return "true".equals(value);
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean isEnableQywxNewsType() {
		try {
			Object val = getConfigCenterVal(ENABLE_QYWX_NEWS_TYPE);
			return val != null && "true".equals(val);
		} catch (Exception e) {
			return false;
		}
	}
}
