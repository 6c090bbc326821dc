/*
 * Holds one message channel's settings: identity, enable and log flags, SMTP fields, SMS API
 * fields, enterprise app ids, and two JSON texts, config and mobileappconfig. Several secrets are
 * kept encoded and decoded on each read through Encrypters, but only when non-empty.
 * Provider-specific SMS values live inside mobileappconfig, and getters re-parse it on every call.
 * Setters rewrite the whole JSON text, so a value set is read back by the matching getter. JSON
 * parse failures in the helpers are logged with the channel number and give null or an empty
 * string instead of propagating.
 */
package kd.bos.message.channel.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.encrypt.Encrypters;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.annotation.SdkInternal;

@SdkInternal
public class MsgChannelInfo {

	/**
	 * Static so the static JSON helpers below can log, and shared by every instance.
	 */
	private static Log logger = LogFactory.getLog(MsgChannelInfo.class);

	public static final String YUNZHIJIA = "yunzhijia";
	public static final String YUNZHIJIAECO = "yunzhijiaeco";
	public static final String YUNZHIJIANEW = "yunzhijiaup";
	public static final String SHORTMSG = "sms";

	public static final String EMAIL = "email";

	public static final String WELINK = "welink";

	public static final String DINGDING = "dingding";

	public static final String WEIXINQY = "weixinqy";

	// 微信公众号
	public static final String WEIXINQY_PUBLIC = "kingdee_sky";

	public static final String SYSTEMNOTICE = "sysnotice";
	
	public static final String MCENTER = "mcenter";
    // 新短信
	public static final String NEWSMS = "newsms";
	public static final String IS_LOOP_ENTRY_PARSE = "isLoopEntryParse";
    // 内置短信服务商
	private static final String SMS_PROVIDER = "smsprovider";
    // WeiGouTong短信服务地址
	private static final String WEI_GOU_TONG_SMS_API_URL = "weigoutongsmsapiurl";
	// OpenApi application clientId
	private static final String WEI_GOU_TONG_CLIENT_ID = "weigoutongclientid";
	// OpenApi application clientSecret
	private static final String WEI_GOU_TONG_CLIENT_SECRET = "weigoutongclientsecret";
	// WeiGouTong短信扩展码
	private static final String WEI_GOU_TONG_EXT_NO = "weigoutongextno";
    // 自定义短信服务商
	private static final String NEWSMSPROVIDER = "newsmsprovider";
	/**
	 * Not a top-level key; matched case-insensitively against the paramname of each entry in the
	 * custom provider's parameter array.
	 */
	private static final String ACCESSKEYID = "AccessKeyID";
	/**
	 * Matched exactly as spelled here (ignoring case) against paramname, so stored entries must
	 * use the same spelling to be found.
	 */
	private static final String ACCESSKEYSECRET = "AccessKeySecert";
	private static final String PARAMNAME = "paramname";
	private static final String PARAMVALUE = "paramvalue";
	/**
	 * When this key holds non-blank text it wins over paramvalue and is decoded before being
	 * returned.
	 */
	private static final String PARAMVALUEENCRYPT = "paramvalueencrypt";
	/**
	 * First placeholder gets the JSON text, second the channel number, so a warning identifies
	 * which channel's settings failed.
	 */
	private static final String CONFIG_ERR_MSG = "parse [%s] is error when use [%s] config";
	private static final String CLOSE_PAGE_AFTER_AUDIT = "closepageafteraudit";

	public boolean isLogenable() {
		return logenable;
	}

	public void setLogenable(boolean logenable) {
		this.logenable = logenable;
	}

	public String getServiceclass() {
		return serviceclass;
	}

	public void setServiceclass(String serviceclass) {
		this.serviceclass = serviceclass;
	}

	public String getCorpid() {
		return corpid;
	}

	public void setCorpid(String corpid) {
		this.corpid = corpid;
	}

	public String getAgentid() {
		return agentid;
	}

	public void setAgentid(String agentid) {
		this.agentid = agentid;
	}

	public String getAppkey() {
		// The setter stores the text as given, so whatever was set is decoded here; null and empty
		// are returned untouched because decoding is skipped for them.
		return StringUtils.isNotEmpty(this.appkey) ? Encrypters.decode(appkey) : this.appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getAppsecret() {
		// Same decode-on-read rule as getAppkey: encoded text in the field, plain text out.
		return StringUtils.isNotEmpty(this.appsecret) ? Encrypters.decode(appsecret) : this.appsecret;
	}

	public void setAppsecret(String appsecret) {
		this.appsecret = appsecret;
	}
	
	public String getConfig() {
		try {
			//测试提前准确的了解他是否为json格式的
			JSONObject.parseObject(config);
			return config;
		} catch (Exception e) {
			// Malformed text is logged and reported as null, so callers cannot tell it apart from
			// an absent config.
			logger.warn(CONFIG_ERR_MSG, config, number);
			return null;
		}
	}

	public void setConfig(String config) {
		this.config = config;
	}
	
	public String getSmtphost() {
		return smtphost;
	}

	public void setSmtphost(String smtphost) {
		this.smtphost = smtphost;
	}

	public String getSmtpport() {
		return smtpport;
	}

	public void setSmtpport(String smtpport) {
		this.smtpport = smtpport;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFromaccount() {
		return fromaccount;
	}

	public void setFromaccount(String fromaccount) {
		this.fromaccount = fromaccount;
	}

	public String getFromusername() {
		return fromusername;
	}

	public void setFromusername(String fromusername) {
		this.fromusername = fromusername;
	}

	public String getDomain() {
		return domain;
	}

	public boolean isTls() {
		return tls;
	}

	public void setTls(boolean tls) {
		this.tls = tls;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getSmsapiurl() {
		return smsapiurl;
	}

	public void setSmsapiurl(String smsapiurl) {
		this.smsapiurl = smsapiurl;
	}

	public String getClientid() {
		return clientid;
	}

	public void setClientid(String clientid) {
		this.clientid = clientid;
	}

	public String getClientsecret() {
		// Decoded on read like appkey; null or empty passes through unchanged.
		return StringUtils.isNotEmpty(this.clientsecret) ? Encrypters.decode(clientsecret) : this.clientsecret;
	}

	public void setClientsecret(String clientsecret) {
		this.clientsecret = clientsecret;
	}

	public String getSmscode() {
		return smscode;
	}

	public void setSmscode(String smscode) {
		this.smscode = smscode;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getMobileapp() {
		return mobileapp;
	}

	public void setMobileapp(String mobileapp) {
		this.mobileapp = mobileapp;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getMobileappconfig() {
		return mobileappconfig;
	}

	public void setMobileappconfig(String mobileappconfig) {
		this.mobileappconfig = mobileappconfig;
	}

	private String number = null;
	private String name = null;
	private String category = null;
	private String mobileapp = null;
	/**
	 * A new channel counts as enabled until set otherwise, while logging starts off.
	 */
	private boolean enable = Boolean.TRUE;
	private String serviceclass = null;
	private boolean logenable = Boolean.FALSE;
	private String smtphost = null;
	private String smtpport = null;
	private String username = null;
	private String password = null;
	private String fromaccount = null;
	private String fromusername = null;
	private String domain = null;
	private boolean tls = false;
	private String smsapiurl = null;

	private String clientid = null;

	private String clientsecret = null;
	private String smscode = null;
	private String mobileappconfig = null;
	private String corpid;
	private String agentid;
	private String appkey;
	private String appsecret;
	private String config;
	private String hashtag = null;

	public String getHashtag() {
		return hashtag;
	}

	public void setHashtag(String hashtag) {
		this.hashtag = hashtag;
	}

	/**
	 * 内置短信服务商
	 * 
	 * @return SMS_PROVIDER
	 */
	public String getSmsProvider() {
		// Read from mobileappconfig, not from config, and the JSON is parsed again on every call.
		return (String) getConfigJsonByName(mobileappconfig, number, SMS_PROVIDER);
	}

	/**
	 * 内置短信服务商
	 * 
	 * @param smsProvider
	 *            短信服务商
	 */
	public void setSmsProvider(String smsProvider) {
		// Written into mobileappconfig, which getSmsProvider then reads back.
		setConfigJsonByName(this, SMS_PROVIDER, smsProvider);
	}

	/**
	 * WeiGouTong短信服务地址
	 * @return WEI_GOU_TONG_SMS_API_URL
	 */
	public String getWeiGouTongSmsApiUrl() {
		return (String) getConfigJsonByName(mobileappconfig, number, WEI_GOU_TONG_SMS_API_URL);
	}

	/**
	 * WeiGouTong短信服务地址
	 * 
	 * @param weiGouTongSmsApiUrl
	 *            服务地址
	 */
	public void setWeiGouTongSmsApiUrl(String weiGouTongSmsApiUrl) {
		setConfigJsonByName(this, WEI_GOU_TONG_SMS_API_URL, weiGouTongSmsApiUrl);
	}

	/**
	 * WeiGouTong短信服务ClientId
	 * 
	 * @return WEI_GOU_TONG_CLIENT_ID
	 */
	public String getWeiGouTongClientId() {
		return (String) getConfigJsonByName(mobileappconfig, number, WEI_GOU_TONG_CLIENT_ID);
	}

	/**
	 * WeiGouTong短信服务clientId
	 * 
	 * @param weiGouTongClientId
	 *            服务clientId
	 */
	public void setWeiGouTongClientId(String weiGouTongClientId) {
		setConfigJsonByName(this, WEI_GOU_TONG_CLIENT_ID, weiGouTongClientId);
	}

	/**
	 * WeiGouTong短信服务clientSecret
	 * 
	 * @return WEI_GOU_TONG_CLIENT_SECRET
	 */
	public String getWeiGouTongClientSecret() {
		// Stored in the JSON in encoded form, and the setter writes it as given.
		String weiGouTongClientSecret = (String) getConfigJsonByName(mobileappconfig, number, WEI_GOU_TONG_CLIENT_SECRET);
		// Decoding is skipped for null or empty, so a missing key yields null rather than a decode
		// attempt.
		return StringUtils.isNotEmpty(weiGouTongClientSecret) ? Encrypters.decode(weiGouTongClientSecret) : weiGouTongClientSecret;
	}

	/**
	 * WeiGouTong短信服务clientSecret
	 * 
	 * @param weiGouTongClientSecret
	 *            服务clientSecret
	 */
	public void setWeiGouTongClientSecret(String weiGouTongClientSecret) {
		setConfigJsonByName(this, WEI_GOU_TONG_CLIENT_SECRET, weiGouTongClientSecret);
	}

	/**
	 * WeiGouTong短信扩展码
	 * 
	 * @return WEI_GOU_TONG_EXT_NO
	 */
	public String getWeiGouTongExtNo() {
		return (String) getConfigJsonByName(mobileappconfig, number, WEI_GOU_TONG_EXT_NO);
	}

	/**
	 * WeiGouTong短信扩展码
	 * 
	 * @param weiGouTongExtNo
	 *            短信扩展码
	 */
	public void setWeiGouTongExtNo(String weiGouTongExtNo) {
		setConfigJsonByName(this, WEI_GOU_TONG_EXT_NO, weiGouTongExtNo);
	}
	
	/**
	 * 自定义短信服务商
	 * @return NEWSMSPROVIDER
	 */
	public String getNewSmsProvider() {
		return (String) getConfigJsonByName(mobileappconfig, number, NEWSMSPROVIDER);
	}

	/**
	 * 自定义短信服务商
	 * @param config
	 * @param number
	 * @param name
	 */
	private static String getNewSmsConfigJsonByName(String config, String number, String name) {
		// The provider field names which array holds the parameters. For example, given
		// {"newsmsprovider":"p1","p1":[{"paramname":"accesskeyid","paramvalue":"abc"}]} and the
		// name "AccessKeyID", it finds array p1, matches ignoring case and returns "abc".
		try {
			JSONObject obj = JSONObject.parseObject(config);
			// A null or empty config ends here with "" instead of an exception.
			if (ObjectUtils.isEmpty(obj)) {
				return "";
			}
			String provider = obj.getString(NEWSMSPROVIDER);
			JSONArray jsonArray = obj.getJSONArray(provider);
			// If the provider key is missing or names no array, the result is "".
			if (ObjectUtils.isEmpty(jsonArray)) {
				return "";
			}
			// Scans in order and returns on the first matching entry, so a later duplicate
			// paramname is never read.
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				if (ObjectUtils.isEmpty(jsonObj)) {
					continue;
				}
				if (StringUtils.equalsIgnoreCase(name, jsonObj.getString(PARAMNAME))) {
					return getJsonValueByName(jsonObj);
				}
			}
		} catch (Exception e) {
			// Any parse or type failure is logged and falls through to "", the same result as "not
			// found".
			logger.warn(CONFIG_ERR_MSG, config, number);
		}
		return "";
	}

	private static String getJsonValueByName(JSONObject obj) {
		if (ObjectUtils.isEmpty(obj)) {
			return "";
		}
		String paramvalue = obj.getString(PARAMVALUE);
		String encryptvalue = obj.getString(PARAMVALUEENCRYPT);
		// A blank encrypted value falls back to paramvalue, which may itself be null.
		if (StringUtils.isNotBlank(encryptvalue)) {
			return Encrypters.decode(encryptvalue);
		}
		return paramvalue;
	}

	/**
	 * AccessKeyId
	 * @return AccessKeyId
	 */
	public String getAccessKeyId() {
		return getNewSmsConfigJsonByName(mobileappconfig, number, ACCESSKEYID);
	}
	
	/**
	 * 审核完成时是否关闭页面
	 */
	public boolean isClosePage() {
		Object configJsonByName = getConfigJsonByName(mobileappconfig, number, CLOSE_PAGE_AFTER_AUDIT);
		// Only a real JSON boolean counts: a string "true", a missing key or unparseable JSON all
		// give false.
		if (configJsonByName instanceof Boolean) {
			return (Boolean)configJsonByName;
		}
		return false;
	}
	
	private static Object getConfigJsonByName(String config, String number, String name){
		try {
			// A null mobileappconfig makes parseObject return null, so the get call throws; that
			// is caught and logged, and the result is null.
			return JSONObject.parseObject(config).get(name);
		} catch (Exception e) {
			logger.warn(CONFIG_ERR_MSG, config, number);
			return null;
		}
	}
	
	/**
	 * 将值写入移动应用配置。
	 * @param msgChannelInfo
	 * @param name
	 * @param val
	 */
    private static void setConfigJsonByName(MsgChannelInfo msgChannelInfo, String name, Object val){
		// Updates mobileappconfig in place, so the getters read the value back and later setters
		// keep it. An absent mobileappconfig starts empty; unparseable text only logs a warning
		// naming the channel and stays unchanged.
		try {
			JSONObject jsonObject = JSONObject.parseObject(msgChannelInfo.getMobileappconfig());
			if (jsonObject == null) {
				jsonObject = new JSONObject();
			}
			// Replaces any existing value under the same key; other keys are kept as parsed.
			jsonObject.put(name, val);
			msgChannelInfo.setMobileappconfig(jsonObject.toJSONString());
		} catch (Exception e) {
			logger.warn(String.format("parse config error when use [%s] config", msgChannelInfo.getName()));
		}
		
	}
	
	/**
	 * AccessKeySecret
	 * @return AccessKeySecret
	 */
	public String getAccessKeySecret() {
		// Uses the same provider-array lookup as getAccessKeyId, so it returns "" when nothing
		// matches.
		return getNewSmsConfigJsonByName(mobileappconfig, number, ACCESSKEYSECRET);
	}

	/**
	 * 短信签名名称
	 * @return SmsSignName
	 */
	public String getSmsSignName() {
		// The lookup key is a localized label, not a constant, so the stored paramname must equal
		// that label's zh_CN text, ignoring case.
		return getNewSmsConfigJsonByName(mobileappconfig, number, getNewSmsSignName());
	}
	
	private String getNewSmsSignName() {
		// Always takes the zh_CN value, whatever the current locale, so the key stays the same for
		// every user.
		return ResManager.getLocaleString("短信签名名称", "MsgChannelInfo_0", "bos-message-common").getLocaleValue_zh_CN();
	}
}
