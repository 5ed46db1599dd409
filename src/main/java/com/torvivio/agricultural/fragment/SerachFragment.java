/*
 * Entry page for search. It inflates the search layout and keeps references to the text field, the
 * recommendation and history sections and their message views. Only the search button gets a
 * listener, and it opens SerachActivity with START_ACTIVITY_SERACH, without reading the field's
 * text here. onResume adds nothing beyond the superclass.
 */
package com.torvivio.agricultural.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torvivio.agricultural.R;
import com.torvivio.agricultural.activity.SerachActivity;
import com.torvivio.agricultural.stdlib.IActivityCode;
import com.torvivio.agricultural.stdlib.YActivity;

public class SerachFragment extends Fragment implements View.OnClickListener {

    private View mRootView, mRecommendLayout, mHistoryLayout, mMsgRecommend, mMsgHistory;
    private TextView mSerachButton;
    private EditText mSerachEditText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_serach, null, false);
        mSerachEditText = mRootView.findViewById(R.id.fragment_serach_edittext);
        mSerachButton = mRootView.findViewById(R.id.fragment_serach_button);
        mRecommendLayout = mRootView.findViewById(R.id.fragment_serach_tuijain_layout);
        mHistoryLayout = mRootView.findViewById(R.id.fragment_serach_lishijilu_layout);
        mMsgRecommend = mRootView.findViewById(R.id.fragment_serach_msg_tj);
        mMsgHistory = mRootView.findViewById(R.id.fragment_serach_msg_ls);
        mSerachButton.setOnClickListener(this);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Only the search button is registered with this listener, so this is the only case that
        // can arrive.
        switch (v.getId()) {
            case R.id.fragment_serach_button:
                ((YActivity)getActivity()).startActivityForResult(SerachActivity.class,IActivityCode.START_ACTIVITY_SERACH);
                break;
        }
    }
}
