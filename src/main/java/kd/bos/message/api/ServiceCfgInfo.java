/*
 * Holds one row of service settings as plain strings with getters and setters: SMTP host, port,
 * login and sender details, an SMS API address with client id, secret and code, and a public
 * account API address. Nothing is validated or converted, and every field stays null until it is
 * set.
 */
package kd.bos.message.api;

/**
 * 服务设置（msg_srvcfg）
 */
public class ServiceCfgInfo {

	private String smtphost;
	/**
	 * The port is kept as text, so a caller that needs a number must parse it and handle an empty
	 * or malformed value.
	 */
	private String smtpport;
	private String username;
	private String password;
	private String fromaccount;
	private String fromusername;
	private String smsapiurl;
	private String clientid;
	private String clientsecret;
	private String smscode;
	private String pubaccapiurl;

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
		return clientsecret;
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

	public String getPubaccapiurl() {
		return pubaccapiurl;
	}

	public void setPubaccapiurl(String pubaccapiurl) {
		this.pubaccapiurl = pubaccapiurl;
	}
}
