/*
 * Pairs each message-center menu number with the bill identifier it opens. Lookups in both
 * directions are linear scans over the declared constants.
 */
package kd.bos.message.menuconfig;

import kd.bos.dataentity.utils.StringUtils;

/**
 * @Description 消息类型和任务类型枚举
 */
public enum MessageMenuConfigEnum {
    TOHANDLE("tohandle", "wf_task"),
    HANDLED("handled", "wf_hitaskinst"),
    TOAPPLY("toapply", "wf_execution"),
    APPLYED("applyed", "wf_hiprocinst"),
    TOAPPLYNEW("toapplynew", "wf_toapplyprocess"),
    APPLYEDNEW("applyednew", "wf_applyedprocess"),
    TRANSFER("transfer", "transfer"),
    DELEGATE("delegate", "delegate"),
    CUSTOM("custom", "custom"),
    AUTOSETTING("autosetting", "autoSetting"),
    ALARM("alarm","alarm"),
    WARNING("warning","warning"),
    MESSAGE("message","message"),
    NOTICE("notice","notice"),
    ACTIVITY("activity","activity"),
    CIRCULATE("circulate","circulate");
    private String number;
    private String billId;

    MessageMenuConfigEnum(String number, String billId){
        this.number = number;
        this.billId = billId;
    }

    public String getNumber(){
        return number;
    }

    public String getBillId(){
        return billId;
    }

    /**
     * Returns the bill id for a menu number, or null when the number is empty or unknown; for
     * example, "handled" gives "wf_hitaskinst".
     */
    public static String parse(String number) {
        if (StringUtils.isEmpty(number)) {
            return null;
        }
        for (MessageMenuConfigEnum messageMenuConfigEnum : MessageMenuConfigEnum.values()) {
            if (messageMenuConfigEnum.getNumber().equals(number)) {
                return messageMenuConfigEnum.getBillId();
            }
        }
        return null;
    }

    /**
     * Reverse lookup by exact, case-sensitive bill id, returning the first matching constant in
     * declaration order, or null. "autoSetting" finds AUTOSETTING, but "autosetting" finds
     * nothing. A null argument also yields null, because equals is called on the constant's own
     * value.
     */
    public static MessageMenuConfigEnum findEnumByBill(String billId){
        for (MessageMenuConfigEnum messageMenuConfigEnum : MessageMenuConfigEnum.values()) {
            if (messageMenuConfigEnum.getBillId().equals(billId)) {
                return messageMenuConfigEnum;
            }
        }
        return null;
    }
}
