/*
 * Shows a list of channels, each row with a title and an image whose selected state follows the
 * channel's isSelect value. Taps are passed to a listener given at construction with the row
 * position and channel. The adapter reads the list by reference and changes no selection itself,
 * so the caller updates the list and refreshes the view.
 */
package com.torvivio.agricultural.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivio.agricultural.R;
import com.torvivio.agricultural.model.Channel;

import java.util.ArrayList;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {

    private ArrayList<Channel> mChannelArray = null;
    private Activity mActivity = null;
    private LayoutInflater mLayoutInflater = null;
    
    /**
     * Called on every row tap without a null check, so the constructor needs a non-null listener.
     */
    private OnItemClickListener mOnItemClickListener = null;
    
    public interface OnItemClickListener {
        
        public void onClick(int position, Channel channel);
    }

    public ChannelAdapter(Activity activity, ArrayList<Channel> channel, OnItemClickListener onItemClickListener) {
        mChannelArray = channel;
        mActivity = activity;
        mLayoutInflater = activity.getLayoutInflater();
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChannelViewHolder(mLayoutInflater.inflate(R.layout.item_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        final Channel mChannel = mChannelArray.get(position);
        // An isSelect of 0 shows the image unselected; any other value, such as 1, shows it
        // selected.
        holder.mImage.setSelected(mChannel.getIsSelect() == 0 ? false : true);
        holder.mText.setText(mChannel.getTitle());
        holder.mRootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the position and channel captured when this row was bound.
                mOnItemClickListener.onClick(position, mChannel);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mChannelArray.size();
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {

        private TextView mText;
        private ImageView mImage;
        private View mRootView;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            mText = itemView.findViewById(R.id.item_channel_text);
            mImage = itemView.findViewById(R.id.item_channel_image);
            mRootView = itemView;
        }

    }
}
