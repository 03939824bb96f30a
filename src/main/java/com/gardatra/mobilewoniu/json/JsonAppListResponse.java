/*
 * Turns a tabular app list reply into AppItem lists. The reply's list object holds a page object
 * with the total row count, a header array naming the columns, and a data array of rows whose
 * cells follow the header order. The constructor first maps each wanted header name to its column
 * index. It then walks every row, fills an AppItem from the mapped columns, and adds it to the
 * full list and to either the game list or the helper list by its tag. getHotAppItems takes the
 * first six of the full list.
 */
package com.gardatra.mobilewoniu.json;

import com.gardatra.mobilewoniu.entity.AppItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手游列表解析类
 * 
 * 设计目的：获取全部手游列表、热门手游列表、游戏手游列表、辅助手游列表
 * 
 */
public class JsonAppListResponse extends JsonBase {

	// 手游列表数组的大小
	public int arraySize = 0;
	// 手游Id
	public int appId_NO = -1;
	// 手游名称
	public int appName_NO = -1;
	// 图标路径
	public int appIcon_NO = -1;
	// 下载地址
	public int appDownloadUrl_NO = -1;
	// 应用详情
	public int appInfo_NO = -1;
	// 标签
	public int tag_NO = -1;

	// 全部手游
	public ArrayList<AppItem> appItems;
	// 游戏手游
	public ArrayList<AppItem> appItems_game;
	// 辅助手游
	public ArrayList<AppItem> appItems_helper;

	public JsonAppListResponse(String json) {
		super(json);

		// The three lists are created before parsing, so the getters return empty lists rather
		// than null when the code is not 0 or when any of list, page, header or data is missing.
		appItems = new ArrayList<AppItem>();
		appItems_game = new ArrayList<AppItem>();
		appItems_helper = new ArrayList<AppItem>();

		// 构造方法，由json数据构造应用列表序列
		try {
			// 解析数据域，如果获取正常，继续
			if (getCode() == 0) {
				// Json格式数据解析
				JSONObject jsonTemp = new JSONObject(json);

				// list字段下有三个子域，header、page、data
				// 应用列表内容在list-->data字段下
				// 第1次判断：判断是否包含字段list
				if (jsonTemp.has("list")) {
					// The header and data arrays are only reached when page holds iTotalRowCount;
					// without that key the lists stay empty even if rows are present.
					JSONObject listTemp = new JSONObject(
							jsonTemp.getString("list"));

					// 第2次判断：判断list字段下是否包含子域page
					if (listTemp.has("page")) {
						// page数据域
						JSONObject pageTemp = new JSONObject(
								listTemp.getString("page"));

						// 第3次判断：判断page字段下是否包含子域iTotalRowCount
						// iTotalRowCount 表示列表所包含项目数目
						if (pageTemp.has("iTotalRowCount")) {
							// 判断数据域是否存在并正确，正常初始化应用列表数目
							arraySize = pageTemp.getInt("iTotalRowCount");

							// 第4次判断：判断list字段下是否包含子域header
							// header内为包含的数据的名称的不定数目的列
							// 如：描述、应用名称、图标地址……
							// header数据域
							if (listTemp.has("header")) {
								// The column indexes start at -1, meaning absent, and a -1 index
								// is skipped for every row. For example, header
								// ["nAppId","sAppName","cIcon"] gives appId_NO 0, appName_NO 1 and
								// appIcon_NO 2, and the other indexes stay -1. If a name repeats,
								// its last position wins.
								JSONArray headerTemp = new JSONArray(
										listTemp.getString("header"));
								// 遍历一遍，获取header，判断header中是否存在需要的信息，若存在，得到信息列数，即可对应到data中得到信息和名称

								for (int i = 0; i < headerTemp.length(); i++) {
									if (headerTemp.getString(i).equals("nAppId")) {
										appId_NO = i;
									} else if (headerTemp.getString(i).equals(
											"cIcon")) {
										appIcon_NO = i;
									} else if (headerTemp.getString(i).equals(
											"sAppName")) {
										appName_NO = i;
									} else if (headerTemp.getString(i).equals(
											"cDownloadUrl")) {
										appDownloadUrl_NO = i;
									}else if (headerTemp.getString(i).equals("sAppDesc")) {
										appInfo_NO = i;
									} else if (headerTemp.getString(i).equals(
											"cTags")) {
										tag_NO = i;
									}
								}

								// 遍历list字段内的data，初始化应用列表信息，构造序列
								if (listTemp.has("data")) {	
									JSONArray dataTemp = new JSONArray(
											listTemp.getString("data"));
									
									
									// Each element of data is a row array read by the indexes
									// found above. A row shorter than a mapped index throws, which
									// ends the whole loop; the rows already added are kept.
									for (int x = 0; x < dataTemp.length(); x++) {
										// 应用实例
										AppItem appItemtemp = new AppItem();

										// Starts empty, so when the header has no cTags column
										// every row lands in the helper list.
										String curItemTag = "";

										if (appId_NO != -1) {
											appItemtemp.setAppId(dataTemp
													.getJSONArray(x).getInt(
															appId_NO));
										}
										
										if (appIcon_NO != -1) {
											appItemtemp
													.setIconUrl(dataTemp
															.getJSONArray(x)
															.getString(
																	appIcon_NO)
															.trim());
										}
										

										if (appInfo_NO != -1) {
											appItemtemp.setContent(dataTemp
													.getJSONArray(x)
													.getString(appInfo_NO)
													.trim());
										}

										if (appName_NO != -1) {
											appItemtemp.setName(dataTemp
													.getJSONArray(x).getString(
															appName_NO).trim());
										}

										if (appDownloadUrl_NO != -1) {
											appItemtemp
													.setDownloadUrl(dataTemp
															.getJSONArray(x)
															.getString(
																	appDownloadUrl_NO)
															.trim());
										}

										if (tag_NO != -1) {
											curItemTag = dataTemp
													.getJSONArray(x)
													.getString(tag_NO).trim();
											appItemtemp.setTag(curItemTag
													.trim());
										}
										

										// 将当前应用实例添加到应用列表序列

										appItems.add(appItemtemp);
										// The tag cell is trimmed, so an empty or whitespace-only
										// cTags goes to appItems_helper and any other value to
										// appItems_game. Every row is also in appItems.
										if (curItemTag.equals("")) {
											appItems_helper.add(appItemtemp);
										} else {
											appItems_game.add(appItemtemp);
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 获得列表大小
	public int getArraySize() {
		// Comes from page's iTotalRowCount, not from the rows parsed, so it can differ from
		// getAllAppItems().size().
		return arraySize;
	}

	// 获得全部手游列表
	public ArrayList<AppItem> getAllAppItems() {
		return this.appItems;
	}

	// 获得热门手游列表
	public ArrayList<AppItem> getHotAppItems() {
		// Returns null rather than an empty list when nothing was parsed. appItems is never null
		// after the constructor, so in practice only the size check applies.
		if (this.appItems == null || this.appItems.size() < 1) {
			return null;
		}

		// Caps the result at the first six items in data order. With 4 items all 4 are copied;
		// with 10 items, items 0 to 5 are copied.
		int itemSize = 6;
		if (this.appItems.size() < 6) {
			itemSize = this.appItems.size();
		}

		// A new list is built on each call, but it holds the same AppItem objects as appItems.
		ArrayList<AppItem> hotAppItems = new ArrayList<AppItem>();

		for (int i = 0; i < itemSize; i++) {
			hotAppItems.add(this.appItems.get(i));
		}

		return hotAppItems;
	}

	// 获得游戏手游列表
	public ArrayList<AppItem> getGameAppItems() {
		return this.appItems_game;
	}

	// 获得辅助手游列表
	public ArrayList<AppItem> getHelperAppItems() {
		return appItems_helper;
	}
}
