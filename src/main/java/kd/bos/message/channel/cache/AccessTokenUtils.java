/*
 * Fetches third-party access tokens, with a per-account distributed cache in front of the remote
 * call. getAccessToken builds a cache key from the current account, the app key and a
 * type-specific sign, and returns the cached value when it is not blank. Otherwise
 * updateAccessTokenInCache asks the provider, where only the welink type makes an HTTP call, and
 * on success stores the token for 1800 seconds. All methods are static and share one lazily
 * created cache handle for the MESSAGE_SERVICE region.
 */
package kd.bos.message.channel.cache;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.config.WorkflowNetworkConfigProperties;
import kd.bos.util.HttpClientUtils;

@Deprecated	
public class AccessTokenUtils {

	private static Log logger = LogFactory.getLog(AccessTokenUtils.class);
	
	private static final String BS_MESSAGE_SERVICE_REGION = "MESSAGE_SERVICE";
	
	private static final int REDISTIMEOUT = 30 * 60;
	
	private static DistributeSessionlessCache messageCache = null;
	
	private static final String WELINKACCESSTOKEN = "welinkAccessToken";
	
	private static final String WELINK = "welink";

	/**
         * 初始化缓存实例
         * @return
         */
    private static DistributeSessionlessCache getDisCache(){
		// Created on the first call and reused afterwards, so every token read and write goes
		// through this one handle.
		if(messageCache==null){
			messageCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(BS_MESSAGE_SERVICE_REGION, new DistributeCacheHAPolicy());
		}
		return messageCache;
	}
    
	/**
	 * 获取第三方应用accesstoken
	 * @param type 第三方类型
	 * @param appKey
	 * @param appSecret
	 * @param corpId
	 * @return
	 */
	public static String getAccessToken(String type, String appKey, String appSecret, String corpId){
		//从缓存中获取第三方accesstoken，通过“redis或mc缓存key”获取
        String cacheSign = null;
		// Only welink has a sign; for any other type cacheSign stays null, and StringBuilder
		// writes it into the key as the text null.
		if(WELINK.equals(type)) {
        	cacheSign = WELINKACCESSTOKEN;
		}
		// With account A1, appKey k and the welink sign, the key becomes
		// A1.msg.k.welinkAccessToken, so each account and app key pair keeps its own token.
		String cacheKey = getWholeKey(appKey,cacheSign);
 	 	String accessToken = (String) getDisCache().get(cacheKey);
		//如果缓存中没有accesstoken
		if(StringUtils.isBlank(accessToken)){
			//从第三方获取accesstoken，并放入缓存中
			accessToken = updateAccessTokenInCache(type, appKey, appSecret, corpId, cacheKey);
		}
		return accessToken;
	}
	
    /**
             * 从第三方获取accesstoken，并放入缓存中
     * @param type
     * @param appKey
     * @param appSecret
     * @param corpId
     * @param cacheKey
     * @return token
     */
    private static String updateAccessTokenInCache(String type, String appKey, String appSecret, String corpId, String cacheKey) {
		logger.debug("updateAccessTokenInCache--缓存中没有token,掉api获取");
		JSONObject tokenResult = null;
		if(WELINK.equals(type)) {
			tokenResult = getWeLinkAccessToken(appKey, appSecret);
		} else {
			// Other types make no remote call; this empty object carries no error fields, so the
			// check below treats it as a success.
			tokenResult = new JSONObject();
		}			
		//失败，则退出方法
		if((tokenResult.getInteger("errcode")!=null&&tokenResult.getInteger("errcode")!=0)||(tokenResult.getInteger("code")!=null&&tokenResult.getInteger("code")!=0)){
			logger.debug("AccessTokenUtils--获取token失败：" + tokenResult.getString("errmsg"));
			return "";
		}
		//成功，则存入缓存，有效期为30分钟
		String accessToken = tokenResult.getString("access_token"); 
		getDisCache().put(cacheKey, accessToken, REDISTIMEOUT);
		logger.debug("updateAccessTokenInCache--update 缓存成功");
		return accessToken;
	}

    /**
     * 获取accessToken
     * @param appId
     * @param appSecret
     * @return statusJson
     */	
    private static JSONObject getWeLinkAccessToken(String appId, String appSecret){
		//1、组装URL，并获取TOKEN
		StringBuilder url = new StringBuilder();
		url.append(WorkflowNetworkConfigProperties.getWelinkAuthUrl());
		Map<String,String> header = new HashMap<>();
		header.put("Content-Type", "application/json");			
		JSONObject body = new JSONObject();
		body.put("client_id",appId);		
		body.put("client_secret",appSecret);
		JSONObject tokenResult = new JSONObject();	
		String result = "";
		try {
			// Posts client_id and client_secret as a JSON body to the configured auth URL, and
			// returns the parsed response as it is, so access_token comes straight from the
			// provider.
			result = HttpClientUtils.postjson(url.toString(), header, body.toJSONString());
			tokenResult = JSONObject.parseObject(result);
     	}catch(Exception e) {
     		// Network or parse errors are turned into a response carrying code and errmsg, so the
     		// caller always gets a JSON object and applies the same failure test to it.
     		logger.warn("AccessTokenUtils--调用接口获取accessToken抛出异常， msg:" + e.getMessage());
    		tokenResult.put("code", "101");
    		tokenResult.put("errmsg", e.getMessage());
    	}   
		return tokenResult;
	}
	
	/**
	 * 返回拼接好的key 值
	 * @return
	 */
	private static String getWholeKey(String...args){
		StringBuilder sb = new StringBuilder();
		sb.append(RequestContext.get().getAccountId()).append(".msg.");
		return strAppend(sb.toString(), ".", args); 
	}
	
    /**
     * 字符串连接
     * @param pref
     * @param split
     * @param args
     * @return
     */ 
	private static String strAppend(String pref, String split, String[] args){
		StringBuilder sb = new StringBuilder(pref);
		if(args!=null&&args.length>0){
			for (String arg : args) {
				sb.append(arg).append(split);
			}
		}
		// Drops the separator added after the last argument. With no arguments it drops the final
		// dot of the prefix instead, giving A1.msg for account A1.
		return sb.substring(0, sb.length()-1);
	}
	
}
