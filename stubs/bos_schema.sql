-- Stand-in of the platform's own tables that this library reads; the stand-in in kd/bos/db/DB
-- runs it on first connection. A table's comment is the app id of its entity.
CREATE TABLE IF NOT EXISTS bos_user (id BIGINT PRIMARY KEY, name VARCHAR(2000), enable CHAR(1) DEFAULT '1', mainorgid BIGINT);
COMMENT ON TABLE bos_user IS 'bos';
CREATE TABLE IF NOT EXISTS bos_org (id BIGINT PRIMARY KEY, name VARCHAR(2000), parentid BIGINT);
COMMENT ON TABLE bos_org IS 'bos';
-- paramtype: Integer, Boolean or String
CREATE TABLE IF NOT EXISTS bos_appparam (id BIGINT AUTO_INCREMENT PRIMARY KEY, appid VARCHAR(50), orgid BIGINT, viewtype VARCHAR(10),
    paramkey VARCHAR(100), paramvalue VARCHAR(2000), paramtype VARCHAR(20) DEFAULT 'String');
COMMENT ON TABLE bos_appparam IS 'bos';
CREATE TABLE IF NOT EXISTS inte_enabledlang (seq INT PRIMARY KEY, number VARCHAR(20));
COMMENT ON TABLE inte_enabledlang IS 'inte';
CREATE TABLE IF NOT EXISTS wf_confcenter (id BIGINT AUTO_INCREMENT PRIMARY KEY, "KEY" VARCHAR(200), "VALUE" VARCHAR(2000));
COMMENT ON TABLE wf_confcenter IS 'wf';
CREATE TABLE IF NOT EXISTS wf_taskthirdsource (id BIGINT AUTO_INCREMENT PRIMARY KEY, sysnumber VARCHAR(100), sysname VARCHAR(2000),
    biznumber VARCHAR(100), bizname VARCHAR(2000));
COMMENT ON TABLE wf_taskthirdsource IS 'wf';
-- the workflow's pending tasks, process instances and handled tasks, as entities of a message's scene
CREATE TABLE IF NOT EXISTS wf_task (id BIGINT PRIMARY KEY);
COMMENT ON TABLE wf_task IS 'wf';
CREATE TABLE IF NOT EXISTS wf_hiprocinst (id BIGINT PRIMARY KEY);
COMMENT ON TABLE wf_hiprocinst IS 'wf';
CREATE TABLE IF NOT EXISTS wf_hitaskinst (id BIGINT PRIMARY KEY);
COMMENT ON TABLE wf_hitaskinst IS 'wf';
