/*
 * Reads message-center application parameters for the current user and turns each into a typed
 * setting with a fallback value. Every getter except checkMsgSaveDate goes through
 * getSysParamConfig. That method uses the user's main organization, or the root organization when
 * there is none, and loads the parameter from the cache for the fixed application id. Each getter
 * starts from its default and replaces it only when the loaded value is not blank. It catches any
 * exception by logging it and keeping the default, so a missing or wrongly typed parameter never
 * reaches the caller as an exception. getLinkWhiteList and getMsgSaveDate instead return null when
 * an exception occurs.
 */
package kd.bos.message.utils;

import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.param.AppParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.config.WorkflowNetworkConfigProperties;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.url.UrlService;

/**
 * 消息配置信息
 */
public class MessageSystemParamterUtils {
	// 消息APPID
	private static final String MESSAGECENTERAPPID = "L+YYPU4WNDE";
	
	/**
	 * Returned by getFailMsgAlarmLimit when the parameter is blank or cannot be read.
	 */
	private static final int STANDARDLIMITFAILWARNING = 100;
	
	/**
	 * Returned by getFailMsgResendRange when the parameter is blank or cannot be read.
	 */
	private static final int STANDARDRESENDRANGE = 15;
	
	private static final String TASKTYPE = "tasktype";
	
	public static final String BYBILLNAME = "bybillname";
	
	public static final String CLEANMODE = "cleanmode";
	
	/**
	 * Days returned by checkMsgSaveDate when the text is not a whole number.
	 */
	private static final Integer MSGSAVEDATEDEFAULT = 6;

	/**
	 * Matches an optional leading plus or minus sign followed by one or more digits, and nothing
	 * else.
	 */
	private static final String ISINTEGERPATTERN = "^[-\\+]?[\\d]+$";
	
	public static final Log logger = LogFactory.getLog(MessageSystemParamterUtils.class);
	
	// 内置的链接白名单
    private static final String[] LINKWHITELIST = new String[] { WorkflowNetworkConfigProperties.getKingdeeVipWhiteUrl(),
			WorkflowNetworkConfigProperties.getWeixinWhiteUrl(),WorkflowNetworkConfigProperties.getKingdeeSurveyWhiteUrl()};
	
	 private static final String RECORDUNDEALTASK = "recordundealtask";
    
	/**
	 * 按用户主组织获取参数，主组织为空时使用根组织
	 * @param key
	 * @return 参数值
	 */
	private static Object getSysParamConfig(String key) {
		AppParam param = new AppParam();
		param.setAppId(MESSAGECENTERAPPID);
		// The user id is parsed as a long; a non-numeric id throws here, and the calling getter
		// falls back to its default.
		String userId = RequestContext.get().getUserId();
		Long mainOrgId = UserServiceHelper.getUserMainOrgId(Long.parseLong(userId));
		if(MessageUtils.isEmpty(mainOrgId)) {
			// 主组织为空时，调整为根组织
			param.setOrgId(OrgUnitServiceHelper.getRootOrgId());
		}else {
			param.setOrgId(mainOrgId);
		}
		param.setViewType("01");
		// The application id and view type are fixed, so users in the same main organization read
		// the same value.
		Object obj = SystemParamServiceHelper.loadAppParameterFromCache(param, key);
		logger.debug("getSysParamConfig orgId:"+param.getOrgId()+" and result:"+obj);
		return obj;
	}
	
	/**
	 *  重复发送消息范围
	 * @return
	 */
	public static int getFailMsgResendRange() {
		int resendRange = STANDARDRESENDRANGE;
		try {
			Object range = getSysParamConfig("resendrange");
			if(StringUtils.isNotBlank(range)) {
				// A value that is not an Integer throws ClassCastException, which is caught below
				// and leaves the range at 15.
				resendRange = (Integer) range;
			}
		} catch (Exception e) {
			logger.warn(String.format("MessageSystemParamterUtils-%s-%s","resendrange",e.getMessage()));
		}
		return resendRange;
	}
	
	/**
	 * 获取消息中心限制待办告警(消息发送失败告警)条数（相同超出告警）
	 * @return
	 */
	public static int getFailMsgAlarmLimit() {
		int limitOfFailWarning = STANDARDLIMITFAILWARNING;
		try {
			Object limit = getSysParamConfig("alarmlimitsize");
			if(StringUtils.isNotBlank(limit)) {
				// A value that is not an Integer throws, which is caught below and leaves the
				// limit at 100.
				limitOfFailWarning = (Integer) limit;
			}
		} catch (Exception e) {
			logger.warn(String.format("MessageSystemParamterUtils-%s-%s","alarmlimitsize",e.getMessage()));
		}
		return limitOfFailWarning;
	}
	
	/**
	 * 获取待办任务类型参数
	 * @return 【为空返回null】
	 */
	public static String getTaskType() {
		String type = null;
		try {
			Object taskType = getSysParamConfig(TASKTYPE);
			if(StringUtils.isNotBlank(taskType)) {
				type = (String) taskType;
			}
		} catch (Exception e) {
			logger.warn(String.format("MessageSystemParamterUtils-%s-%s",TASKTYPE,e.getMessage()));
		}
		return type;
	}
	
	/**
	 *  获取链接白名单列表（参数配置、当前域名及内置白名单，逗号分隔）
	 * @return
	 */
	public static String getLinkWhiteList() {
		try {
			StringBuilder sb = new StringBuilder();
			Object uc = getSysParamConfig("linkwhitelist");
			if(StringUtils.isNotBlank(uc)) {
				sb.append(uc);
				// A comma is added only when the configured list lacks a trailing one, so
				// "a.com,b.com" and "a.com,b.com," both continue as "a.com,b.com," before the
				// domain.
				if (!StringUtils.endsWith((String)uc, ",")) {
					sb.append(',');
				}
			}
			
			// The current domain URL is always included, followed by the three built-in entries,
			// each prefixed with a comma; with no configured list, the result starts with the
			// domain.
			sb.append(UrlService.getDomainContextUrl());
			for(int i = 0;i <LINKWHITELIST.length;i ++) {
				sb.append(",").append(LINKWHITELIST[i]);
			}
			return sb.toString();
		} catch (Exception e) {
			logger.warn(String.format("MessageSystemParamterUtils-%s-%s","linkwhitelist",e.getMessage()));
		}
		// Any failure, including a configured value that is not a String at the cast above, yields
		// null rather than a partial list.
		return null;
	}
	
	/**
	 * 判断是否开启工作流集成参数
	 * @return 【为空返回false】
	 */
	public static boolean startBizFlow() {
		boolean startBizFlow = Boolean.FALSE;
		try {
			Object bizFlow = getSysParamConfig("startbizflow");
			if(StringUtils.isNotBlank(bizFlow)) {
				// A value that is not a Boolean throws, which is caught below and leaves the flag
				// false.
				startBizFlow = (Boolean) bizFlow;
			}
		} catch (Exception e) {
			logger.warn(String.format("MessageSystemParamterUtils-%s-%s","startBizFlow",e.getMessage()));
		}
		return startBizFlow;
	}
	
	/**
	 * 显示提交历史参数
	 * @return 【为空返回true】
	 */
	public static boolean showSubmitLog() {
		// Unlike startBizFlow, the default here is true, so a blank or unreadable parameter shows
		// the submit history.
		boolean showSubmitLog = Boolean.TRUE;
		try {
			Object submitLog = getSysParamConfig("showsubmitlog");
			if(StringUtils.isNotBlank(submitLog)) {
				showSubmitLog = (Boolean) submitLog;
			}
		} catch (Exception e) {
			logger.warn(String.format("MessageSystemParamterUtils-%1$s-%2$s","showSubmitLog",e.getMessage()));
		}
		return showSubmitLog;
	}
	
	public static String getCleanMode() {
		String mode = null;
		try {
			Object cleanMode = getSysParamConfig(CLEANMODE);
			if(StringUtils.isNotBlank(cleanMode)) {
				mode = (String) cleanMode;
			}
		} catch (Exception e) {
			// Failures here are logged only at debug level, unlike the other getters.
			logger.debug(String.format("MessageSystemParamterUtils-%s-%s",CLEANMODE,e.getMessage()));
		}
		return mode;
	}
	
	/**
	 * 获取保留全量日志的天数
	 * @return
	 */
	public static Integer getMsgSaveDate() {
		try {
			Object object = getSysParamConfig("msgsavedate");
			// Starts at 0, so a value that is neither a DynamicObject nor a String, including
			// null, gives 0 rather than the default of 6.
			Integer msgSaveDate = 0;
			if (object instanceof DynamicObject) {
				final DynamicObject obj = (DynamicObject) object;
				// For a DynamicObject, the days come from its "number" property, which is then
				// validated the same way as a plain string.
				msgSaveDate = checkMsgSaveDate((String) obj.get("number"));
			} else if (object instanceof String) {
				msgSaveDate = checkMsgSaveDate((String) object);
			}
			return msgSaveDate;
		} catch (Exception e) {
			logger.warn(String.format("MessageSystemParamterUtils-%s-%s", "getMsgSaveDate is error", e.getMessage()));
		}
	    return null;
	}
	/**
	 * 校验输入的天数是否为整数，不是则返回默认天数
	 * */
	public static Integer checkMsgSaveDate(String str) {
		// Falls back to 6 unless the text is an optional sign followed by at least one digit. For
		// example, "7d", "" and "-" give 6, and "+10" gives 10.
		Integer msgSaveDate = MSGSAVEDATEDEFAULT;
		Pattern pattern = Pattern.compile(ISINTEGERPATTERN);
		if (pattern.matcher(str).matches()) {
			msgSaveDate = Integer.valueOf(str);
		}
		return msgSaveDate;
	}
	
	public static  boolean recordUnDealTask() {
		// Defaults to false; a blank or non-Boolean value keeps it false.
		boolean recordUnDealTask = Boolean.FALSE;
		try {
			Object obj = getSysParamConfig(RECORDUNDEALTASK);
			if(StringUtils.isNotBlank(obj)) {
				recordUnDealTask = (Boolean) obj;
			}
		} catch (Exception e) {
			logger.warn(String.format("MessageSystemParamterUtils-%s-%s","recordUnDealTask",e.getMessage()));
		}
		return recordUnDealTask;
	}
}
