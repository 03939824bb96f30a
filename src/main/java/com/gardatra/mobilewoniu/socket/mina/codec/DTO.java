/*
 * Carries one protocol message as a group code, a command code and a JSON string body. Encoder
 * turns it into bytes, and MSKeepAliveFactory builds the heartbeat request from it.
 */
package com.gardatra.mobilewoniu.socket.mina.codec;

import java.io.Serializable;

/**
 * 同-ocp，从protocol里面走的
 */
public class DTO implements Serializable {

    private static final long serialVersionUID = -8773906991396948759L;

    private byte groupCode;//组名

    private byte cmdCode;//命令号

    private String body;//消息的字符串json体

    /**
     * Leaves both codes at 0 and the body null, so callers such as the heartbeat factory set all
     * three before the object is written.
     */
    public DTO() {

    }

    public DTO(byte groupCode, byte cmdCode, String body) {
        this.groupCode = groupCode;
        this.cmdCode = cmdCode;
        this.body = body;
    }

    public byte getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(byte groupCode) {
        this.groupCode = groupCode;
    }

    public byte getCmdCode() {
        return cmdCode;
    }

    public void setCmdCode(byte cmdCode) {
        this.cmdCode = cmdCode;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "DTO{" +
                "groupCode=" + groupCode +
                ", cmdCode=" + cmdCode +
                ", body='" + body + '\'' +
                '}';
    }
}
