/*
 * Carries one mobile game of the download centre and can be passed between components as a
 * Parcelable. writeToParcel and the Parcel constructor must walk the eleven fields in the same
 * order, because a Parcel holds values without names. CREATOR is how the platform rebuilds the
 * object from that stream.
 */
package com.gardatra.mobilewoniu.entity;

import android.os.Parcel;
import android.os.Parcelable;

// 下载中心的手游
public class AppItem implements Parcelable {
    /**
     * The int fields start at -1, which tells an item that was never filled apart from one whose
     * count really is 0.
     */
    private int appId = -1;// 手游Id
    private String name;// 手游名称
    private String content;// 描述
    private String downloadUrl;// 下载地址
    private String iconUrl;// 图标路径
    private String tag;// 标签
    private String accumulatedScore;// 评分
    private int commentTimes = -1;// 评论次数
    private int downloadTimes = -1;// 下载次数
    /**
     * Being an int, the largest size it can hold is 2147483647 bytes, about 2 GiB.
     */
    private int size = -1;// 大小（字节）
    private String[] picPath;// 截图

    public AppItem() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a new field must be added
     * at the same place in both.
     */
    protected AppItem(Parcel in) {
        appId = in.readInt();
        name = in.readString();
        content = in.readString();
        downloadUrl = in.readString();
        iconUrl = in.readString();
        tag = in.readString();
        accumulatedScore = in.readString();
        commentTimes = in.readInt();
        downloadTimes = in.readInt();
        size = in.readInt();
        // A null array written by writeStringArray comes back as null here.
        picPath = in.createStringArray();
    }

    public static final Creator<AppItem> CREATOR = new Creator<AppItem>() {
        @Override
        public AppItem createFromParcel(Parcel in) {
            return new AppItem(in);
        }

        @Override
        public AppItem[] newArray(int size) {
            return new AppItem[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appId);
        dest.writeString(name);
        dest.writeString(content);
        dest.writeString(downloadUrl);
        dest.writeString(iconUrl);
        dest.writeString(tag);
        dest.writeString(accumulatedScore);
        dest.writeInt(commentTimes);
        dest.writeInt(downloadTimes);
        dest.writeInt(size);
        dest.writeStringArray(picPath);
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getAccumulatedScore() {
        return accumulatedScore;
    }

    public void setAccumulatedScore(String accumulatedScore) {
        this.accumulatedScore = accumulatedScore;
    }

    public int getCommentTimes() {
        return commentTimes;
    }

    public void setCommentTimes(int commentTimes) {
        this.commentTimes = commentTimes;
    }

    public int getDownloadTimes() {
        return downloadTimes;
    }

    public void setDownloadtimes(int downloadTimes) {
        this.downloadTimes = downloadTimes;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String[] getPicPath() {
        return picPath;
    }

    public void setPicPath(String[] picPath) {
        this.picPath = picPath;
    }
}
