/*
 * Holds one message center menu row: its number, localized name, two visibility flags, owning
 * message type id and category. There are no setters, so values come from the full constructor.
 * The no-argument constructor leaves number, name and category null and both flags false.
 */
package kd.bos.message.menuconfig;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 消息中心菜单配置（msg_menuconfig），以json缓存
 */
public class MessageMenuConfigObject {

    private String number;
    private LocaleString name;
    private boolean msgcentershow;
    private boolean personalcentershow;
    /**
     * This is a primitive, so a missing type id reads as 0, as in the example's menu row.
     */
    private long msgtypeid;
    private String category;

    public MessageMenuConfigObject() {
    }

    public MessageMenuConfigObject(String number, LocaleString name, boolean msgcentershow,
            boolean personalcentershow, long msgtypeid, String category) {
        this.number = number;
        this.name = name;
        this.msgcentershow = msgcentershow;
        this.personalcentershow = personalcentershow;
        this.msgtypeid = msgtypeid;
        this.category = category;
    }

    public String getNumber() {
        return number;
    }

    public LocaleString getName() {
        return name;
    }

    public boolean isMsgcentershow() {
        return msgcentershow;
    }

    public boolean isPersonalcentershow() {
        return personalcentershow;
    }

    public long getMsgtypeid() {
        return msgtypeid;
    }

    public String getCategory() {
        return category;
    }
}
