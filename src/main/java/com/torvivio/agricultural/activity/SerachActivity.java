/*
 * Searches articles by keyword and lists the results. The search button sends the typed text to
 * GetArticleListRequest as the "keyword" entry of a map. The request's onResult, defined in
 * onCreate, rebuilds mArticleList from the response's "data" array. mArticleList is the list
 * handed to ArticleAdapter, so the callback changes it in place and notifies the adapter. The
 * RecyclerView stays invisible until the first non-null response arrives.
 */
package com.torvivio.agricultural.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.torvivio.agricultural.R;
import com.torvivio.agricultural.adapter.ArticleAdapter;
import com.torvivio.agricultural.model.Article;
import com.torvivio.agricultural.request.GetArticleListRequest;
import com.torvivio.agricultural.stdlib.Stdlib;
import com.torvivio.agricultural.stdlib.YActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SerachActivity extends YActivity implements View.OnClickListener {
    private TextView mSerachButton;
    private ArticleAdapter mArticleAdapter;
    private RecyclerView mArticleListView;
    private ImageView mTitlebarBack;
    private ArrayList<Article> mArticleList;
    private TextView mTitlebarText;
    private GetArticleListRequest mGetArticleListRequest;
    private EditText mSerachEdittext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE, true);
        setContentView(R.layout.activity_serach);
        initView();
        initEvent();
        mGetArticleListRequest = new GetArticleListRequest() {

            @Override
            protected void onResult(@Nullable JSONObject resultObject, String resultStr) {
                if (resultObject != null) {
                    try {
                        // Old results are cleared and the list is made visible before parsing, so
                        // a response without a "data" array leaves an empty, visible list.
                        mArticleList.clear();
                        mArticleAdapter.notifyDataSetChanged();
                        mArticleListView.setVisibility(View.VISIBLE);
                        JSONArray jsonArray = resultObject.getJSONArray("data");
                        // Each entry maps id, pubdate, litpic, description and title onto an
                        // Article. A missing field throws JSONException and ends the loop, keeping
                        // the articles already added.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            Article article = new Article();
                            article.setID(object.getString("id"));
                            article.setAddTime(object.getString("pubdate"));
                            article.setImageUrl(object.getString("litpic"));
                            article.setText(object.getString("description"));
                            article.setTitle(object.getString("title"));
                            mArticleList.add(article);
                            // Notifying after each add refreshes the list as it fills.
                            mArticleAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    private void initView() {
        mSerachEdittext = findViewById(R.id.activity_serach_edittext);
        mSerachButton = findViewById(R.id.activity_serach_button);
        mArticleListView = findViewById(R.id.activity_serach_list);
        mArticleListView.setVisibility(View.INVISIBLE);
        findViewById(R.id.titlebar_more).setVisibility(View.INVISIBLE);
        findViewById(R.id.titlebar_more_text).setVisibility(View.INVISIBLE);
        mTitlebarText = findViewById(R.id.titlebar_title);
        mTitlebarBack = findViewById(R.id.titlebar_back);
        mTitlebarText.setText("搜索");
        // The list is created before the adapter is built from it, and the result callback later
        // clears and refills it.
        mArticleList = new ArrayList<>();
        mArticleAdapter = new ArticleAdapter(this, mArticleList);
        mArticleListView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        });
        mArticleListView.setAdapter(mArticleAdapter);
    }

    private void initEvent() {
        mTitlebarBack.setOnClickListener(this);
        mSerachButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_serach_button:
                Stdlib.setKeyboardState(this);
                // The empty check uses the untrimmed text, so input made only of spaces is still
                // sent. The keyboard call comes first and runs even when the input is rejected.
                if(mSerachEdittext.getText().toString().length()==0){
                    showToast("请您输入您要搜索的内容！");
                    return;
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("keyword", mSerachEdittext.getText().toString());
                mGetArticleListRequest.startResult(map);
                break;
            case R.id.titlebar_back:
                finish();
                break;
        }
    }
}
