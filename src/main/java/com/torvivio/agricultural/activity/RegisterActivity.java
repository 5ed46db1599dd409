/*
 * Collects a phone number, a name and a password entered twice, and submits them through
 * RegisterRequest. onClick checks that the two password fields match before it starts the request.
 * The anonymous RegisterRequest built in onCreate reads the response, shows its message, and
 * closes the screen when the code is 1.
 */
package com.torvivio.agricultural.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.torvivio.agricultural.R;
import com.torvivio.agricultural.request.RegisterRequest;
import com.torvivio.agricultural.stdlib.YActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends YActivity implements View.OnClickListener {
    private ImageView mTitlebarBack;
    private TextView mTitlebarText;
    private Button mRegisterButton;
    private EditText mUserNameEdit;
    private EditText mUserPhoneEdit;
    private EditText mPasswordEdit;
    private EditText mPasswordExEdit;


    private RegisterRequest mRegisterRequest;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE, true);
        initView();
        // initView must run first, since initEvent sets listeners on the views it finds.
        initEvent();
        mRegisterRequest = new RegisterRequest() {
            @Override
            protected void onResult(@Nullable JSONObject resultObject, String resultStr) {
                // A null resultObject is dropped silently, with no message to the user.
                if (resultObject != null) {
                    try {
                        String code = resultObject.getString("code");
                        String msg = resultObject.getString("msg");
                        // Only codes 0 and 1 are handled, and both show the server message; any
                        // other code does nothing. A missing "code" or "msg" key is caught as
                        // JSONException, and no toast is shown.
                        switch (Integer.valueOf(code)) {
                            case 0:
                                showToast(msg);
                                break;
                            case 1:
                                showToast(msg);
                                finish();
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    private void initEvent() {
        mTitlebarBack.setOnClickListener(this);
        mRegisterButton.setOnClickListener(this);
    }

    private void initView() {
        mTitlebarText = findViewById(R.id.titlebar_title);
        mTitlebarText.setText("用户注册");
        mTitlebarBack = findViewById(R.id.titlebar_back);
        mRegisterButton = findViewById(R.id.activity_register_button);
        mUserPhoneEdit = findViewById(R.id.activity_register_phonenumber);
        mPasswordEdit = findViewById(R.id.activity_register_password);
        mPasswordExEdit = findViewById(R.id.activity_register_passwordex);
        mUserNameEdit = findViewById(R.id.activity_register_name);
        findViewById(R.id.titlebar_more_text).setVisibility(View.INVISIBLE);
        findViewById(R.id.titlebar_more).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_register_button:
                // The comparison is exact, with no trimming or length check, so two empty fields
                // count as matching and pass.
                if (!mPasswordExEdit.getText().toString().equals(mPasswordEdit.getText().toString())) {
                    showToast("您两次输入的密码不相同，请您检查后重试！");
                    return;
                }
                // Arguments go in the order phone number, password, name.
                mRegisterRequest.startRequest(mUserPhoneEdit.getText().toString(),
                        mPasswordEdit.getText().toString(),
                        mUserNameEdit.getText().toString());
                break;
            case R.id.titlebar_back:
                finish();
                break;
        }
    }
}
