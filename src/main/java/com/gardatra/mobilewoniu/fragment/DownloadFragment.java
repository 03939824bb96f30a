/*
 * Shows a download screen with a banner that opens a web page, two entries that open an app list
 * for games or for helpers, and a list of hot apps. When the view is created, it builds empty
 * lists, binds the hot list to its adapter and fetches one JSON catalog. The network callback
 * fills the game and helper lists itself and hands the hot list to the handler, which appends it
 * and refreshes the adapter. The two entries open the list screen only once their list has items;
 * until then, or if the fetch fails or returns none, a toast is shown.
 */
package com.gardatra.mobilewoniu.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.activity.AppListActivity;
import com.gardatra.mobilewoniu.adapter.DownloadListAdapter;
import com.gardatra.mobilewoniu.entity.AppItem;
import com.gardatra.mobilewoniu.json.JsonAppListResponse;
import com.gardatra.mobilewoniu.session.base.BaseResponseCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载中心Fragment
 */
public class DownloadFragment extends BaseFragment implements View.OnClickListener
{
    private TextView tv_game, tv_helper;

    private ImageView iv_Banner;

    private ListView listView;

    private DownloadListAdapter listAdapter;

    /**
     * Backing list shared with the adapter. It is filled in place, so the adapter shows new rows
     * once notifyDataSetChanged runs.
     */
    private List<AppItem> appItemList;

    /**
     * Filled by the network callback and sent whole, as a parcelable extra, when the game entry is
     * tapped.
     */
    public ArrayList<AppItem> appItemList_game;

    public ArrayList<AppItem> appItemList_helper;
    
    public static final String bannerUrl="http://gwact.portal.example/api/channel/594";

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the fragment. The network callback posts through it, so the list change and
     * adapter refresh happen on that thread.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // what 1 marks a successful fetch; what 0, sent on failure, falls through and is
            // ignored. A null obj means the response carried no hot list.
            if (msg.what == 1)
            {
                if (msg.obj == null)
                {
                    return;
                }
                // Appends rather than replaces, so each message adds its rows to those already
                // shown.
                appItemList.addAll((List<AppItem>) msg.obj);
                listAdapter.notifyDataSetChanged();
            }
        }

    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.main_layout_download, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        iv_Banner = (ImageView) view.findViewById(R.id.download_banner_iv);
        iv_Banner.setOnClickListener(this);

        tv_game = (TextView) view.findViewById(R.id.download_logo_game_tv);
        tv_game.setOnClickListener(this);

        tv_helper = (TextView) view.findViewById(R.id.download_logo_helper_tv);
        tv_helper.setOnClickListener(this);

        listView = (ListView) view.findViewById(R.id.download_hot_list);
        // These lists must exist before the adapter is built and before getJsonData runs, because
        // the adapter, callback and handler all write into or read from them.
        appItemList = new ArrayList<AppItem>();
        appItemList_game = new ArrayList<AppItem>();
        appItemList_helper = new ArrayList<AppItem>();

        listAdapter = new DownloadListAdapter(getActivity(), null, this, appItemList, listView);
        listView.setAdapter(listAdapter);
        getJsonData();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {

            // The banner hands bannerUrl to whatever activity handles an ACTION_VIEW of that link.
            case R.id.download_banner_iv:
                Uri uri =Uri.parse(bannerUrl);  
                Intent intent =new Intent(Intent.ACTION_VIEW, uri);  
                startActivity(intent);
                
                break;
            case R.id.download_logo_game_tv:

                // An empty list means the fetch has not finished, has failed, or returned no
                // games. The user gets a toast instead of an empty list screen.
                if (appItemList_game != null && appItemList_game.size() >= 1)
                {
                    Intent appListActivity_intent = new Intent(getActivity(), AppListActivity.class);
                    appListActivity_intent.putParcelableArrayListExtra("list", appItemList_game);
                    // Type 1 here and 2 in the helper branch; apart from the list itself, this
                    // value is the only extra that differs between the two entries.
                    appListActivity_intent.putExtra("appDetailActivityType", 1);
                    startActivity(appListActivity_intent);
                }
                else
                {
                    Toast.makeText(getActivity(), R.string.download_no_app_tip, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.download_logo_helper_tv:
                if (appItemList_helper != null && appItemList_helper.size() >= 1)
                {
                    Intent appListActivity_intent = new Intent(getActivity(), AppListActivity.class);
                    appListActivity_intent.putParcelableArrayListExtra("list", appItemList_helper);
                    appListActivity_intent.putExtra("appDetailActivityType", 2);
                    startActivity(appListActivity_intent);
                }
                else
                {
                    Toast.makeText(getActivity(), R.string.download_no_app_tip, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    private void getJsonData()
    {
        // One message is taken from the pool up front and filled in by the callback, so each
        // request sends exactly one message, whether it succeeds or fails.
        final Message msg = Message.obtain();
        HttpSession session = new HttpSession();
        session.setAddress("http://api.app1.store.example/cms/freestore/android/mobileApps/collection/412/412_1.json");

        HttpApp httpApp = new HttpApp(getActivity());
        httpApp.request(session);
        httpApp.setDialogUseful(true);
        httpApp.setOnHttpResultListener(new BaseResponseCallBack()
        {
            @Override
            public void onHttpResponse(HttpResult result)
            {
                if (result.isSuccess())
                {
                    String json = (String) result.getHttpSession().getResponseData();
                    JsonAppListResponse appListResponse = new JsonAppListResponse(json);

                    // The hot list travels to the handler through msg.obj, while the game and
                    // helper lists are appended directly in this callback.
                    ArrayList<AppItem> list = appListResponse.getHotAppItems();
                    if (appListResponse.getGameAppItems() != null && appListResponse.getGameAppItems().size() > 0)
                    {
                        appItemList_game.addAll(appListResponse.getGameAppItems());
                    }
                    if (appListResponse.getHelperAppItems() != null && appListResponse.getHelperAppItems().size() > 0)
                    {
                        appItemList_helper.addAll(appListResponse.getHelperAppItems());
                    }
                    msg.what = 1;
                    msg.obj = list;
                }
                else
                {
                    msg.what = 0;
                }
                handler.sendMessage(msg);
            }
        });
    }
}
