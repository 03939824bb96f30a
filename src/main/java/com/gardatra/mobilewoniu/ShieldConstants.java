/*
 * Holds the endpoints and intent-extra keys for the app-download screens. The detail URL is a
 * format template that AppDetailActivity fills with three numbers, and the two type codes choose
 * the banner text in AppListActivity.
 */
package com.gardatra.mobilewoniu;

public class ShieldConstants {

	public static final String APP_DOWNLOAD_LIST_URL = "http://api.app1.appstore.example/cms/freestore/android/"
			+ "mobileApps/collection/412/412_1.json";
	public static final String APP_DOWNLOAD_DETAIL_URL = "http://api.app1.appstore.example/appSpace/0/%s/%s/%s/detail.json";

	public static final String BANNER_DOWNLOAD_URL = "http://act.portal.example/api/channel/594";

	public static final String CONST_BAR_CLOSE_IS_VISIBLE = "isActionBarCloseVisible";
	public static final String CONST_APP_DETAIL_TYPE="appDetailActivityType";
	
	public static final int CONST_APP_DETAIL_TYPE_GAME=1;
	public static final int CONST_APP_DETAIL_TYPE_HELPER=2;
	
	
}
