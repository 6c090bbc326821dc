/*
 * Checks the endpoint getters of WorkflowNetworkConfigProperties against a properties file on the
 * test classpath, where every endpoint points to localhost:8090. It needs no database or request
 * context, so it does not extend MessageTestSupport.
 */
package kd.bos.message.config;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class WorkflowNetworkConfigPropertiesTest {

	@Test
	void endpointsFromFile() {
		assertEquals("http://localhost:8090/welink/auth/v2/tickets", WorkflowNetworkConfigProperties.getWelinkAuthUrl());
		assertEquals("http://localhost:8090/sms/pull", WorkflowNetworkConfigProperties.getSmsPullUrl());
		assertEquals("http://localhost:8090/vip", WorkflowNetworkConfigProperties.getKingdeeVipWhiteUrl());
		assertEquals("http://localhost:8090/weixin", WorkflowNetworkConfigProperties.getWeixinWhiteUrl());
		assertEquals("http://localhost:8090/survey", WorkflowNetworkConfigProperties.getKingdeeSurveyWhiteUrl());
		assertEquals("http://localhost:8090/evt/handleevent", WorkflowNetworkConfigProperties.getHandleEventUrl());
		assertEquals("http://localhost:8090/aliyun/sms", WorkflowNetworkConfigProperties.getAliyunSmsUrl());
		assertEquals("http://localhost:8090/wf/admin", WorkflowNetworkConfigProperties.getWfAdminUrl());
		// Unlike the URL getters, the domain getter gives host and port only, with no scheme or
		// path.
		assertEquals("localhost:8090", WorkflowNetworkConfigProperties.getWeixinqyDomain());
	}
}
