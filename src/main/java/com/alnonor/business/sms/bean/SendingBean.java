/*
 * Mutable holder for one short-message row, with every value a string behind plain accessors.
 * SQLHelperTest expects getInsertSql to list its columns as appid, inserttime, receiver, sender,
 * sendtime, which is their declaration order.
 */
package com.alnonor.business.sms.bean;

/**
 * <p>Description:手机短信的Bean,每个字段对应发件箱、已发、失败箱的一列,inserttimeEnd只用于查询</p>
 */
public class SendingBean {
    private String appid;
    private String content;
    private String inserttime;
    /**
     * Together with inserttime it bounds a query's insert-time range: 2026-01-02 00:00:00 to
     * 2026-01-04 00:00:00 keeps rows from the 2nd and 3rd but not those from the 1st or 5th.
     */
    private String inserttimeEnd;
    private String receiver;
    private String sender;
    /**
     * doSend fills an empty sendtime with the current time and keeps a given one unchanged.
     */
    private String sendtime;

    public String getAppid() {
        return appid;
    }
    public void setAppid(String appid) {
        this.appid = appid;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getInserttime() {
        return inserttime;
    }
    public void setInserttime(String inserttime) {
        this.inserttime = inserttime;
    }
    public String getInserttimeEnd() {
        return inserttimeEnd;
    }
    public void setInserttimeEnd(String inserttimeEnd) {
        this.inserttimeEnd = inserttimeEnd;
    }
    public String getReceiver() {
        return receiver;
    }
    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }
    public String getSender() {
        return sender;
    }
    public void setSender(String sender) {
        this.sender = sender;
    }
    public String getSendtime() {
        return sendtime;
    }
    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }
}
