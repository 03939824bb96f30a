/*
 * Builds one AppItem for the app detail page from a JSON reply. The JsonBase constructor runs
 * first. Only when its getCode() is 0 does this constructor parse the whole text again, read the
 * "item" object and copy each key that is present into a new AppItem. Absent keys leave that
 * setter uncalled. A JSONException is printed and swallowed, so an item can be left partly filled.
 */
package com.gardatra.mobilewoniu.json;

import com.gardatra.mobilewoniu.entity.AppItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手游详细信息解析类
 * 
 * 设计目的：获取手游详述页中的手游信息
 * 
 */
public class JsonAppDetailResponse extends JsonBase {

	/**
	 * Stays null unless the code is 0 and the reply has an "item" key; read through
	 * getAppDetailItem.
	 */
	public AppItem appDetailItem;

	public JsonAppDetailResponse(String json) {
		super(json);

		// 构造方法，由json数据构造手游详情
		try {
			// Detail and list replies treat code 0 as success, while the token, status and time
			// replies in this package expect 1.
			if (getCode() == 0) {
				// 返回状态值正确，进行json数据分析
				JSONObject jsonTemp = new JSONObject(json);
				if (jsonTemp.has("item")) {
					// 如果包含item字段，分析其子域
					JSONObject itemTemp = new JSONObject(jsonTemp
							.getString("item"));
					// app实例
					appDetailItem = new AppItem();
					if (itemTemp.has("sAppName")) { // 手游名称
						appDetailItem.setName(itemTemp.getString("sAppName"));
					}
					if (itemTemp.has("sAppDesc")) { // 手游描述
						appDetailItem.setContent(itemTemp.getString("sAppDesc"));
					}
					if (itemTemp.has("cDownloadUrl")) { // 下载地址
						appDetailItem.setDownloadUrl(itemTemp
								.getString("cDownloadUrl"));
					}
					if (itemTemp.has("nScore")) { // 评分
						appDetailItem
								.setAccumulatedScore(itemTemp.getString("nScore"));
					}
					if (itemTemp.has("iCommentTimes")) { // 评论次数
						appDetailItem
								.setCommentTimes(itemTemp.getInt("iCommentTimes"));
					}
					if (itemTemp.has("iDownloadTimes")) { // 下载次数
						appDetailItem
								.setDownloadtimes(itemTemp.getInt("iDownloadTimes"));
					}
					// cPicUrl holds several screenshot paths joined by '|'. split takes a regex,
					// so the pipe is escaped: "a.png|b.png" gives two entries.
					if (itemTemp.has("cPicUrl")) { // 手游截图
						String[] picPath = itemTemp.getString("cPicUrl").split(
								"\\|");
						appDetailItem.setPicPath(picPath);
					}
					if (itemTemp.has("cIcon")) { // 手游图标路径
						appDetailItem.setIconUrl(itemTemp.getString("cIcon"));
					}
					if (itemTemp.has("iSize")) {// 手游大小
						appDetailItem.setSize(itemTemp.getInt("iSize"));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public AppItem getAppDetailItem() {
		return appDetailItem;
	}

}
