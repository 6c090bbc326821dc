/*
 * Loads a fixed set of endpoint addresses from the classpath resource wf-network-config.properties
 * into static string fields and hands them out through static getters. The static initializer runs
 * init once when the class is first used, and init reads the file in one pass and overwrites every
 * mapped field together. Each getter checks only its own field and, if it is empty, calls init
 * again before returning it, so a failed first load is retried on demand. A reload started by one
 * getter also refreshes the values every other getter returns.
 */
package kd.bos.message.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.utils.MessageUtils;

/**
 * Every member is static, so the loaded values are held once per loaded class rather than per
 * object.
 */
public class WorkflowNetworkConfigProperties {

	private static Log logger = LogFactory.getLog(WorkflowNetworkConfigProperties.class);

	/**
	 * Fields start as the empty string so that, when the file cannot be read, they stay empty and
	 * each getter's emptiness check starts another load attempt on its next call.
	 */
	private static String handleEventUrl = "";
	private static String evtCalculateUserIdsUrl = "";
	private static String parseExpressionUrl = "";
	private static String relationServiceUrl = "";
	private static String welinkAuthUrl = "";
	private static String smsPullUrl = "";
	private static String kingdeeVipWhiteUrl = "";
	private static String kingdeeSurveyWhiteUrl = "";
	private static String weixinWhiteUrl = "";
	private static String aliyunEndPoint = "";
	private static String aliyunSmsUrl = "";
	private static String smsOldVersionApi1 = "";
	private static String smsOldVersionApi2 = "";
	private static String weixinqyAuthUrl = "";
	private static String weixinqyLightServiceUrl = "";
	private static String weixinqyDomain = "";
	private static String dingdingQueryTaskUrl = "";
	private static String dingdingAddPermissionApi = "";
	private static String activitiModelerUrl = "";
	private static String bpmnStenilsetUrl = "";
	private static String welinkAddTaskUrl = "";
	private static String welinkDealTaskUrl = "";
	private static String welinkSendMsgUrl = "";
	private static String todoErrorDocumentUrl = "";
	private static String conditionUrl = "";
	private static String calculateUserIdsUrl = "";
	private static String roleDimensionUrl = "";
	private static String parseBillSubjectUrl = "";
	private static String expireTimeUrl = "";
	private static String formFlowRecordUrl = "";
	private static String jointAuditResultUrl = "";
	private static String filterParticipantUrl = "";
	private static String notifyUrl = "";
	private static String notifyWithdrawUrl = "";
	private static String expirePluginUrl = "";
	private static String validateUrl = "";
	private static String afterHandleTaskUrl = "";
	private static String filterApprovalRecordUrl = "";
	private static String getTargetBillUrl = "";
	private static String aggregateBillUrl = "";
	private static String wfAdminUrl = "";
	private static String ccsAtlasUrl = "";
	private static String cosmicAtlasUrl = "";
	private static String bizTraceNoUrl = "";
	private static String mcloudPhotoUrl = "";
	private static String easDetailUrl = "";
	private static String featureSitUrl = "";

	static {
		// Runs during class initialization, so the first getter call already finds the fields
		// filled when the resource is present. Init catches its own exceptions, so a missing or
		// unreadable file does not make class loading fail.
		init();
	}

	private static void init() {

		// Declared outside the try so the finally block can close it; it stays null when the
		// resource lookup finds nothing.
		InputStream inputStream = null;

		try {
			Properties properties = new Properties();
			// The leading slash makes the lookup start at the classpath root instead of this
			// class's package. When the resource is absent this returns null.
			inputStream = WorkflowNetworkConfigProperties.class
					.getResourceAsStream("/wf-network-config.properties");

			// With a null stream, load throws NullPointerException, which the catch below logs;
			// then none of the assignments below run and every field keeps its previous value.
			properties.load(inputStream);

			// Fields are assigned only after the whole file has loaded, so one init call updates
			// either all mapped fields or none. For a key missing from the file, getProperty
			// returns null, so that field becomes null rather than the empty string.
			handleEventUrl = properties.getProperty("evt.handleevent.url");
			evtCalculateUserIdsUrl = properties
					.getProperty("evt.calculateuserids.url");
			parseExpressionUrl = properties
					.getProperty("evt.parseexpression.url");
			relationServiceUrl = properties
					.getProperty("evt.relationservice.url");
			welinkAuthUrl = properties.getProperty("welink.auth.url");
			smsPullUrl = properties.getProperty("kingdee.smspull.url");
			kingdeeVipWhiteUrl = properties.getProperty("kingdee.vip.whiteurl");
			kingdeeSurveyWhiteUrl = properties
					.getProperty("kingdee.survey.whiteurl");
			weixinWhiteUrl = properties.getProperty("weixin.qq.whiteurl");
			aliyunEndPoint = properties.getProperty("aliyun.endpoint");
			aliyunSmsUrl = properties.getProperty("aliyun.sms.url");
			smsOldVersionApi1 = properties
					.getProperty("kingdee.sms.oldversion1.api");
			smsOldVersionApi2 = properties
					.getProperty("kingdee.sms.oldversion2.api");
			weixinqyAuthUrl = properties.getProperty("weixinqy.auth.url");
			weixinqyLightServiceUrl = properties
					.getProperty("weixinqy.kcc.lightservice.url");
			weixinqyDomain = properties.getProperty("weixinqy.domain");
			dingdingQueryTaskUrl = properties.getProperty("dd.querytask.url");
			dingdingAddPermissionApi = properties
					.getProperty("dd.addpermission.api");
			activitiModelerUrl = properties.getProperty("activiti.modeler.url");
			bpmnStenilsetUrl = properties.getProperty("bpmn.stencilset.url");
			welinkAddTaskUrl = properties.getProperty("welink.addtask.url");
			welinkDealTaskUrl = properties.getProperty("welink.dealtask.url");
			welinkSendMsgUrl = properties.getProperty("welink.sendmsg.url");
			todoErrorDocumentUrl = properties
					.getProperty("todo.error.document.url");
			// These keys carry no evt prefix: calculateUserIdsUrl reads calculateuserid.url, while
			// evtCalculateUserIdsUrl reads evt.calculateuserids.url, so the two getters can return
			// different addresses.
			conditionUrl = properties.getProperty("condition.url");
			calculateUserIdsUrl = properties
					.getProperty("calculateuserid.url");
			roleDimensionUrl = properties
					.getProperty("role.dimension.url");
			parseBillSubjectUrl = properties
					.getProperty("parse.billsubject.url");
			expireTimeUrl = properties
					.getProperty("expiretime.url");
			formFlowRecordUrl = properties.getProperty("flowrecord.url");
			jointAuditResultUrl = properties.getProperty("joint.auditresult.url");
			filterParticipantUrl = properties.getProperty("filter.participant.url");
			notifyUrl = properties.getProperty("notify.url");
			notifyWithdrawUrl = properties.getProperty("notify.withdraw.url");
			expirePluginUrl = properties.getProperty("expire.plugin.url");
			validateUrl = properties.getProperty("validate.url");
			afterHandleTaskUrl = properties.getProperty("after.handletask.url");
			filterApprovalRecordUrl = properties.getProperty("filter.approvalrecord.url");
			getTargetBillUrl = properties.getProperty("target.bill.url");
			aggregateBillUrl = properties.getProperty("aggregate.bill.url");
			wfAdminUrl = properties.getProperty("wf.admin.url");
			ccsAtlasUrl = properties.getProperty("ccs.atlas.url");
			cosmicAtlasUrl = properties.getProperty("cosmic.atlas.url");
			bizTraceNoUrl = properties.getProperty("biz.traceno.url");
			mcloudPhotoUrl = properties.getProperty("mcloud.photo.url");
			easDetailUrl = properties.getProperty("eas.detail.url");
		} catch (Exception e) {
			// Any failure, such as a missing resource or a malformed escape that makes
			// Properties.load throw, is logged and swallowed; callers see it only as an empty
			// value from a getter.
			logger.error(e);
		} finally {
			// Closing in finally releases the stream whether loading succeeded or threw; the null
			// check covers the case where the resource was not found.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					// A close failure is logged only at debug level with its stack trace, because
					// any values that loaded are already in the fields and remain usable.
					logger.debug(String.format(
							"WorkflowNetworkConfigProperties-cloes stream error, [%s]",
							MessageUtils.getExceptionStacktrace(e)));
				}
			}
		}
	}

	/**
	 * Retry pattern shared by every getter. Example: if the file was missing at class load,
	 * handleEventUrl is still empty, so this call runs init. If the file is found now, init fills
	 * every field at once, and later calls to other getters skip the reload.
	 */
	public static String getHandleEventUrl() {

		if (StringUtils.isEmpty(handleEventUrl)) {

			init();
		}

		return handleEventUrl;
	}

	public static String getEvtCalculateUserIdsUrl() {

		if (StringUtils.isEmpty(evtCalculateUserIdsUrl)) {
			init();
		}

		return evtCalculateUserIdsUrl;
	}

	public static String getParseExpressionUrl() {

		if (StringUtils.isEmpty(parseExpressionUrl)) {
			init();
		}

		return parseExpressionUrl;
	}

	public static String getRelationServiceUrl() {

		if (StringUtils.isEmpty(relationServiceUrl)) {
			init();
		}

		return relationServiceUrl;
	}

	public static String getWelinkAuthUrl() {

		if (StringUtils.isEmpty(welinkAuthUrl)) {
			init();
		}

		return welinkAuthUrl;
	}

	public static String getSmsPullUrl() {

		if (StringUtils.isEmpty(smsPullUrl)) {
			init();
		}

		return smsPullUrl;
	}

	/**
	 * Reads key kingdee.vip.whiteurl. As with each getter, an empty value costs a full re-read of
	 * the file on every call, since a failed load is not remembered.
	 */
	public static String getKingdeeVipWhiteUrl() {

		if (StringUtils.isEmpty(kingdeeVipWhiteUrl)) {
			init();
		}

		return kingdeeVipWhiteUrl;
	}

	public static String getKingdeeSurveyWhiteUrl() {

		if (StringUtils.isEmpty(kingdeeSurveyWhiteUrl)) {
			init();
		}

		return kingdeeSurveyWhiteUrl;
	}

	public static String getWeixinWhiteUrl() {

		if (StringUtils.isEmpty(weixinWhiteUrl)) {
			init();
		}

		return weixinWhiteUrl;
	}

	public static String getAliyunEndPoint() {

		if (StringUtils.isEmpty(aliyunEndPoint)) {
			init();
		}

		return aliyunEndPoint;
	}

	public static String getAliyunSmsUrl() {

		if (StringUtils.isEmpty(aliyunSmsUrl)) {
			init();
		}

		return aliyunSmsUrl;
	}

	public static String getSmsOldVersionApi1() {

		if (StringUtils.isEmpty(smsOldVersionApi1)) {
			init();
		}

		return smsOldVersionApi1;
	}

	public static String getSmsOldVersionApi2() {

		if (StringUtils.isEmpty(smsOldVersionApi2)) {
			init();
		}

		return smsOldVersionApi2;
	}

	public static String getWeixinqyAuthUrl() {

		if (StringUtils.isEmpty(weixinqyAuthUrl)) {
			init();
		}

		return weixinqyAuthUrl;
	}

	public static String getWeixinqyLightServiceUrl() {

		if (StringUtils.isEmpty(weixinqyLightServiceUrl)) {
			init();
		}

		return weixinqyLightServiceUrl;
	}

	public static String getWeixinqyDomain() {

		if (StringUtils.isEmpty(weixinqyDomain)) {
			init();
		}

		return weixinqyDomain;
	}

	public static String getDingdingQueryTaskUrl() {

		if (StringUtils.isEmpty(dingdingQueryTaskUrl)) {
			init();
		}

		return dingdingQueryTaskUrl;
	}

	public static String getDingdingAddPermissionApi() {

		if (StringUtils.isEmpty(dingdingAddPermissionApi)) {
			init();
		}

		return dingdingAddPermissionApi;
	}

	public static String getActivitiModelerUrl() {

		if (StringUtils.isEmpty(activitiModelerUrl)) {
			init();
		}

		return activitiModelerUrl;
	}

	/**
	 * Returns the value stored from key bpmn.stencilset.url.
	 */
	public static String getBpmnStenilsetUrl() {

		if (StringUtils.isEmpty(bpmnStenilsetUrl)) {
			init();
		}

		return bpmnStenilsetUrl;
	}

	public static String getWelinkAddTaskUrl() {

		if (StringUtils.isEmpty(welinkAddTaskUrl)) {
			init();
		}

		return welinkAddTaskUrl;
	}

	public static String getWelinkDealTaskUrl() {

		if (StringUtils.isEmpty(welinkDealTaskUrl)) {
			init();
		}

		return welinkDealTaskUrl;
	}

	public static String getWelinkSendMsgUrl() {

		if (StringUtils.isEmpty(welinkSendMsgUrl)) {
			init();
		}

		return welinkSendMsgUrl;
	}

	public static String getTodoErrorDocumentUrl() {
		if (StringUtils.isEmpty(todoErrorDocumentUrl)) {
			init();
		}

		return todoErrorDocumentUrl;
	}

	public static String getConditionUrl(){
		if (StringUtils.isEmpty(conditionUrl)) {
			init();
		}

		return conditionUrl;
	}

	public static String getCalculateUserIdsUrl() {
		if (StringUtils.isEmpty(calculateUserIdsUrl)) {
			init();
		}

		return calculateUserIdsUrl;
	}

	public static String getRoleDimensionUrl() {
		if (StringUtils.isEmpty(roleDimensionUrl)) {
			init();
		}

		return roleDimensionUrl;
	}

	public static String getParseBillSubjectUrl() {
		if (StringUtils.isEmpty(parseBillSubjectUrl)) {
			init();
		}

		return parseBillSubjectUrl;
	}

	public static String getExpireTimeUrl() {
		if (StringUtils.isEmpty(expireTimeUrl)) {
			init();
		}
		return expireTimeUrl;
	}

	/**
	 * Backed by key flowrecord.url, which lacks the form part of the method name, so the setting
	 * must be looked up under that shorter key.
	 */
	public static String getFormFlowRecordUrl() {
		if (StringUtils.isEmpty(formFlowRecordUrl)) {
			init();
		}

		return formFlowRecordUrl;
	}

	public static String getJointAuditResultUrl() {
		if (StringUtils.isEmpty(jointAuditResultUrl)) {
			init();
		}

		return jointAuditResultUrl;
	}

	public static String getFilterParticipantUrl(){
		if (StringUtils.isEmpty(filterParticipantUrl)) {
			init();
		}

		return filterParticipantUrl;
	}

	public static String getNotifyUrl(){
		if (StringUtils.isEmpty(notifyUrl)) {
			init();
		}

		return notifyUrl;
	}

	public static String getNotifyWithdrawUrl() {
		if (StringUtils.isEmpty(notifyWithdrawUrl)) {
			init();
		}

		return notifyWithdrawUrl;
	}

	public static String getExpirePluginUrl() {
		if (StringUtils.isEmpty(expirePluginUrl)) {
			init();
		}

		return expirePluginUrl;
	}

	public static String getValidateUrl() {
		if (StringUtils.isEmpty(validateUrl)) {
			init();
		}

		return validateUrl;
	}

	public static String getAfterHandleTaskUrl() {
		if (StringUtils.isEmpty(afterHandleTaskUrl)) {
			init();
		}
		return afterHandleTaskUrl;
	}

	public static String getFilterApprovalRecordUrl() {
		if (StringUtils.isEmpty(filterApprovalRecordUrl)) {
			init();
		}
		return filterApprovalRecordUrl;
	}

	/**
	 * The doubled get in the method name comes from the field name getTargetBillUrl; the value
	 * comes from key target.bill.url.
	 */
	public static String getGetTargetBillUrl() {
		if (StringUtils.isEmpty(getTargetBillUrl)) {
			init();
		}
		return getTargetBillUrl;
	}

	public static String getAggregateBillUrl() {
		if (StringUtils.isEmpty(aggregateBillUrl)) {
			init();
		}
		return aggregateBillUrl;
	}

	public static String getWfAdminUrl() {
		if (StringUtils.isEmpty(wfAdminUrl)) {
			init();
		}
		return wfAdminUrl;
	}
	/**
	 * ccs.atlas.url and cosmic.atlas.url are separate keys, so this getter and the next may return
	 * different addresses.
	 */
	public static String getCcsAtlasUrl() {
		if (StringUtils.isEmpty(ccsAtlasUrl)) {
			init();
		}
		return ccsAtlasUrl;
	}
	public static String getCosmicAtlasUrl() {
		if (StringUtils.isEmpty(cosmicAtlasUrl)) {
			init();
		}
		return cosmicAtlasUrl;
	}

	public static String getBizTraceNoUrl() {
		if (StringUtils.isEmpty(bizTraceNoUrl)) {
			init();
		}
		return bizTraceNoUrl;
	}

	public static String getMcloudPhotoUrl() {
		if (StringUtils.isEmpty(mcloudPhotoUrl)) {
			init();
		}
		return mcloudPhotoUrl;
	}

	/**
	 * Reads eas.detail.url, the last key init assigns. Because init assigns in one pass, this
	 * value is also refreshed whenever any other getter triggers a reload.
	 */
	public static String getEasDetailUrl() {
		if (StringUtils.isEmpty(easDetailUrl)) {
			init();
		}
		return easDetailUrl;
	}

}
