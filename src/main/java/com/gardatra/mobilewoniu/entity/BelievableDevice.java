/*
 * Holds one trusted device as three strings, each filled only through its setter and returned
 * unchanged; no parsing or formatting of the date or the name happens here.
 */
package com.gardatra.mobilewoniu.entity;

// 可信设备，querySecurityDevice.do 返回的一行 (CREATEDATE, MOBILENAME, UUID)
public class BelievableDevice {
    private String createDate;// 成为可信设备的时间
    private String deviceName;// 设备名称
    private String UUID;// 设备号，与 DataCache.deviceNum 比较

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }
}
