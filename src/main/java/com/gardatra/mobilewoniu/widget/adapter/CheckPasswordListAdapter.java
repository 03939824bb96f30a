/*
 * Adapts a list of per-game status records into rows showing a game icon, a name, and either an
 * ON/OFF switch or a text label for the check type. getView picks the row form from the record's
 * state and type, tags each shown switch with its row position, and attaches one shared check
 * listener. While binding runs, handleFlag reads false; it is set back to true afterwards.
 */
package com.gardatra.mobilewoniu.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.json.JsonGameStatus;
import com.gardatra.mobilewoniu.utils.Utils;
import com.gardatra.mobilewoniu.widget.Switch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckPasswordListAdapter extends BaseAdapter
{
    public static final String GAME_CHECK_OPEN = "1";
    public static final String GAME_CHECK_CLOSE = "0";
    /**
     * Maps game ID to icon drawable. IDs missing from the map, such as 2 or 5, get the default
     * icon in getView.
     */
    public static final Map<Integer, Integer> icos = new HashMap<Integer, Integer>();

    static
    {
        icos.put(1, R.drawable.hanghai);
        icos.put(3, R.drawable.jijia);
        icos.put(4, R.drawable.wujiequ);
        icos.put(7, R.drawable.tianzi);
        icos.put(8, R.drawable.longzhan);
        icos.put(9, R.drawable.yingxiong);
        icos.put(10, R.drawable.jiuyin);
        icos.put(11, R.drawable.woniuwang);
        icos.put(12, R.drawable.diguowenming);
        icos.put(13, R.drawable.jijiagexin);
        icos.put(14, R.drawable.diyixuni);
        icos.put(15, R.drawable.qiezhanzheng);
        icos.put(16, R.drawable.mihuxia);
        icos.put(17, R.drawable.heijin);
        icos.put(18, R.drawable.hanghaishiji);
        icos.put(20, R.drawable.sanguo);
        icos.put(21, R.drawable.xhuanxiang);
        icos.put(22, R.drawable.dawuxiazhi);
    }

    /**
     * False while getView binds a row and true after it returns. isHandleFlag therefore reports
     * whether a check change happened outside binding.
     */
    private boolean handleFlag;
    private List<JsonGameStatus.GameStatus> data = new ArrayList<JsonGameStatus.GameStatus>();
    private CompoundButton.OnCheckedChangeListener gameCheckListener;
    public CheckPasswordListAdapter(List<JsonGameStatus.GameStatus> data, CompoundButton.OnCheckedChangeListener listener)
    {
        // The list reference is stored as given, not copied, as it also is in setData. The view
        // refreshes only after notifyDataSetChanged.
        this.data = data;
        this.gameCheckListener = listener;
    }


    public void setData(List<JsonGameStatus.GameStatus> data)
    {
        this.data = data;
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public Object getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports ID 0, so callers cannot use IDs to tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        handleFlag = false;
        ViewHolder viewHolder;
        if (convertView == null)
        {
            // With a null parent, the layout is not attached here and its root layout params are
            // not applied.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.check_password_list_item, null, true);
            viewHolder = new ViewHolder();
            viewHolder.switchButton = (Switch) convertView.findViewById(R.id.gameStatus);
            viewHolder.gameCheckType = (TextView) convertView.findViewById(R.id.game_check_type);
            viewHolder.gameName = (TextView) convertView.findViewById(R.id.item_content);
            viewHolder.gameIco = (ImageView) convertView.findViewById(R.id.game_ico);
            viewHolder.itemFlag = (TextView) convertView.findViewById(R.id.item_flag);
            convertView.setTag(viewHolder);

        }
        else
        {
            // A recycled row reuses its cached views but keeps its old switch state and tag until
            // the branches below reset them.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        JsonGameStatus.GameStatus gameStatus = data.get(position);
        Integer imgID = icos.get(gameStatus.getGameId());
        viewHolder.gameIco.setImageResource(imgID == null?R.drawable.define_game_ico:imgID);
        viewHolder.gameName.setText(gameStatus.getGameName());
        viewHolder.switchButton.setTextOn("ON");
        viewHolder.switchButton.setTextOff("OFF");
        // The listener is attached before setChecked below, so any callback that setChecked
        // triggers arrives while handleFlag is false.
        viewHolder.switchButton.setOnCheckedChangeListener(gameCheckListener);

        // A null state throws here, and a non-numeric type throws in parseInt. For state "1" with
        // type "4", the row shows a checked switch and the flag marker. For state "1" with type
        // "2", the switch is hidden and the label comes from getGameCheckType(2). Any other state
        // shows an unchecked switch.
        if (gameStatus.getState().equals(GAME_CHECK_OPEN))
        {
            if (Integer.parseInt(gameStatus.getType()) == 4)
            {
                viewHolder.switchButton.setVisibility(View.VISIBLE);
                viewHolder.gameCheckType.setVisibility(View.INVISIBLE);
                viewHolder.switchButton.setChecked(true);
                // The position tag lets the shared listener find which record a toggled switch
                // belongs to.
                viewHolder.switchButton.setTag(position);
                viewHolder.itemFlag.setVisibility(View.VISIBLE);

            }else
            {
                viewHolder.itemFlag.setVisibility(View.INVISIBLE);
                viewHolder.switchButton.setVisibility(View.GONE);
                viewHolder.gameCheckType.setVisibility(View.VISIBLE);
                viewHolder.gameCheckType.setText(Utils.getGameCheckType(Integer.parseInt(gameStatus.getType())));
            }

        }
        else
        {

            viewHolder.switchButton.setVisibility(View.VISIBLE);
            viewHolder.gameCheckType.setVisibility(View.INVISIBLE);
            viewHolder.switchButton.setChecked(false);
            viewHolder.switchButton.setTag(position);
            viewHolder.itemFlag.setVisibility(View.INVISIBLE);

        }

        handleFlag = true;

        return convertView;
    }

    public boolean isHandleFlag()
    {
        return handleFlag;
    }


    /**
     * Caches the row's child views in the row's tag, so each row looks them up only when it is
     * first inflated.
     */
    private class ViewHolder
    {
        public ImageView gameIco;
        public TextView gameName;
        public TextView gameCheckType;
        public Switch switchButton;
        public TextView itemFlag;

    }

}
