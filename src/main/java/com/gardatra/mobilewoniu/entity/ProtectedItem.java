/*
 * Describes one app under one-key login protection and travels between components as a Parcelable.
 * Its seven fields go through writeToParcel and the Parcel constructor in one fixed order. The
 * parent id tells top-level apps apart from child apps.
 */
package com.gardatra.mobilewoniu.entity;

import android.os.Parcel;
import android.os.Parcelable;

// 受保护的应用（一键登录保护）
public class ProtectedItem implements Parcelable {
    /**
     * No field is preset, so an unfilled item has appId, status and parentAppId of 0 and null
     * strings; a parentAppId of 0 is therefore not the top-level marker.
     */
    private int appId;
    private String appName;
    private String appShortName;
    private String appIconUrl;
    private int status;
    private String updateTime;
    private int parentAppId;// 一级应用为 -100

    public ProtectedItem() {
    }

    /**
     * The read order must match writeToParcel field for field. Swapping two ints or two strings
     * would not fail, but would put the values in the wrong fields.
     */
    protected ProtectedItem(Parcel in) {
        appId = in.readInt();
        appName = in.readString();
        appShortName = in.readString();
        appIconUrl = in.readString();
        status = in.readInt();
        updateTime = in.readString();
        parentAppId = in.readInt();
    }

    public static final Creator<ProtectedItem> CREATOR = new Creator<ProtectedItem>() {
        @Override
        public ProtectedItem createFromParcel(Parcel in) {
            return new ProtectedItem(in);
        }

        @Override
        public ProtectedItem[] newArray(int size) {
            return new ProtectedItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appId);
        dest.writeString(appName);
        dest.writeString(appShortName);
        dest.writeString(appIconUrl);
        dest.writeInt(status);
        dest.writeString(updateTime);
        dest.writeInt(parentAppId);
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppShortName(String appShortName) {
        this.appShortName = appShortName;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public void setAppIconUrl(String appIconUrl) {
        this.appIconUrl = appIconUrl;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getParentAppId() {
        return parentAppId;
    }

    public void setParentAppId(int parentAppId) {
        this.parentAppId = parentAppId;
    }
}
