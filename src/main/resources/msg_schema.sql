-- The message centre's tables that this library reads. A multi-language text (name) holds JSON
-- such as {"zh_CN":"邮件","en_US":"Email"}. A table's comment is the app id of its entity.
CREATE TABLE IF NOT EXISTS msg_channel (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(2000), category VARCHAR(50),
    mobileapp VARCHAR(100), enable BOOLEAN DEFAULT TRUE, serviceclass VARCHAR(500), logenable BOOLEAN DEFAULT FALSE,
    smtphost VARCHAR(200), smtpport VARCHAR(20), username VARCHAR(200), password VARCHAR(200), fromaccount VARCHAR(200),
    fromusername VARCHAR(200), domain VARCHAR(200), tls BOOLEAN DEFAULT FALSE, smsapiurl VARCHAR(500), clientid VARCHAR(200),
    clientsecret VARCHAR(500), smscode VARCHAR(100), mobileappconfig VARCHAR(4000), corpid VARCHAR(200), agentid VARCHAR(200),
    appkey VARCHAR(500), appsecret VARCHAR(500), config VARCHAR(4000), hashtag VARCHAR(100),
    createdate TIMESTAMP, modifydate TIMESTAMP);
COMMENT ON TABLE msg_channel IS 'msg';
CREATE TABLE IF NOT EXISTS msg_menuconfig (id BIGINT PRIMARY KEY, msgtypeid BIGINT, number VARCHAR(50), msgcentershow BOOLEAN DEFAULT TRUE,
    personalcentershow BOOLEAN DEFAULT TRUE, name VARCHAR(2000), category VARCHAR(20));
COMMENT ON TABLE msg_menuconfig IS 'msg';
-- channels: the type's default channel numbers, comma separated
CREATE TABLE IF NOT EXISTS msg_type (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(2000), channels VARCHAR(1000));
COMMENT ON TABLE msg_type IS 'msg';
CREATE TABLE IF NOT EXISTS msg_srvcfg (id BIGINT PRIMARY KEY, smtphost VARCHAR(200), smtpport VARCHAR(20), username VARCHAR(200),
    password VARCHAR(200), fromaccount VARCHAR(200), fromusername VARCHAR(200), smsapiurl VARCHAR(500), clientid VARCHAR(200),
    clientsecret VARCHAR(500), smscode VARCHAR(100), pubaccapiurl VARCHAR(500));
COMMENT ON TABLE msg_srvcfg IS 'msg';
-- entitynumber and msgtype: a number or * for any; data: {"eventListeners":[{"event","implementation","methodName","appId"}]}
CREATE TABLE IF NOT EXISTS msg_eventlisteners (id BIGINT PRIMARY KEY, entitynumber VARCHAR(100), msgtype VARCHAR(50), data VARCHAR(4000));
COMMENT ON TABLE msg_eventlisteners IS 'msg';
