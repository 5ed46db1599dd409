/*
 * Lists the user's channels from the Application's user array and toggles a channel's selection
 * when it is tapped. onCreate copies each ChannelItem into a Channel for the adapter, in the same
 * order. onClick writes the change to the ChannelItem first and then copies it to the Channel, so
 * the shared list stays the source of the state.
 */
package com.torvivio.agricultural.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.torvivio.agricultural.AgriculturalApplication;
import com.torvivio.agricultural.R;
import com.torvivio.agricultural.adapter.ChannelAdapter;
import com.torvivio.agricultural.model.Channel;
import com.torvivio.agricultural.model.ChannelItem;
import com.torvivio.agricultural.stdlib.YActivity;

import java.util.ArrayList;

/**
 * 频道管理：列出用户的频道，点击切换选中
 */
public class ChannelActivity extends YActivity implements ChannelAdapter.OnItemClickListener {
    private RecyclerView mChannelList;
    private ChannelAdapter mChannelAdapter;
    private ArrayList<Channel> mChannelArray;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        initTitlebar("频道管理");
        mChannelArray = new ArrayList<>();
        // The Channel copies follow the user array's order, which onClick relies on to find the
        // matching ChannelItem by position.
        for (ChannelItem item : AgriculturalApplication.getApplication().getUserArray()) {
            Channel channel = new Channel(item.getName(), String.valueOf(item.getId()));
            channel.setIsSelect(item.getSelected());
            mChannelArray.add(channel);
        }
        mChannelList = findViewById(R.id.activity_channel_list);
        mChannelList.setLayoutManager(new LinearLayoutManager(this));
        mChannelAdapter = new ChannelAdapter(this, mChannelArray, this);
        mChannelList.setAdapter(mChannelAdapter);
    }

    @Override
    public void onClick(int position, Channel channel) {
        // Position is used as an index into the live user array, so that list must not be
        // reordered or resized while this screen is open.
        ChannelItem item = AgriculturalApplication.getApplication().getUserArray().get(position);
        // Any value other than 0 becomes 0, and 0 becomes 1.
        item.setSelected(item.getSelected() == 0 ? 1 : 0);
        channel.setIsSelect(item.getSelected());
        // Redraws only the tapped row.
        mChannelAdapter.notifyItemChanged(position);
    }
}
