/*
 * onCreate reads the "protecteditem" and "secondList" extras; initViews then fills the banner and
 * header from the item and the grid from the list. The image loader must exist before initViews,
 * because getImg uses it. The Volley queue created here is stopped in onDestroy.
 */
package com.gardatra.mobilewoniu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.adapter.ProtectedGridAdapter;
import com.gardatra.mobilewoniu.entity.ProtectedItem;

import java.util.ArrayList;

/**
 * Shows one protected app's icon and name above a grid of the items passed in "secondList"; a tapped item opens
 * its own ProtectedDetailActivity.
 */
public class ProtectedDetail2Activity extends BaseActivity {

    private TextView bannerTv, appTv;
    private ImageView backBtn, appIv;

    private RequestQueue mQueue;
    private ImageLoader imageLoader;
    private ImageLoader.ImageListener imageListener;

    private GridView gridView;

    private ProtectedItem protectedItem;

    private ArrayList<ProtectedItem> list;

    private ProtectedGridAdapter gridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protected_detail2);
        // Required: initViews reads this item's name and icon URL directly.
        protectedItem = getIntent().getParcelableExtra("protecteditem");
        list = getIntent().getParcelableArrayListExtra("secondList");
        mQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(mQueue, new BitmapCache());

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mQueue.stop();
    }

    private void initViews() {
        bannerTv = (TextView) findViewById(R.id.banner_name);
        bannerTv.setText(protectedItem.getAppName());
        backBtn = (ImageView) findViewById(R.id.arrow_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtectedDetail2Activity.this.finish();
            }
        });
        appIv = (ImageView) findViewById(R.id.protected_detail2_iv);
        getImg(appIv, protectedItem.getAppIconUrl());
        appTv = (TextView) findViewById(R.id.protected_detail2_tv);
        appTv.setText(String.format(getString(R.string.protect_detail_text), protectedItem.getAppName()));

        gridView = (GridView) findViewById(R.id.protected_detail2_grid_view);
        // A null or empty list leaves the grid with no adapter and no click listener.
        if (list != null && list.size() > 0) {
            gridAdapter = new ProtectedGridAdapter(this, list, gridView);
            gridView.setAdapter(gridAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(ProtectedDetail2Activity.this, ProtectedDetailActivity.class);
                    // The tapped item is passed under the same "protecteditem" key that this
                    // screen reads, so the detail page sees the same extra.
                    intent.putExtra("protecteditem", list.get(position));
                    startActivity(intent);
                }
            });
        }
    }

    private void getImg(ImageView view, String url) {
        // The loading picture is used both as the placeholder and as the error image; an exception
        // from get is printed and otherwise ignored.
        imageListener = ImageLoader.getImageListener(view,
                R.drawable.default_pic_loading, R.drawable.default_pic_loading);

        try {
            imageLoader.get(url, imageListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
