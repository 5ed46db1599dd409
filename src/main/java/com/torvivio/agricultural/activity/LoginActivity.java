/*
 * Signs a user in either with an account name and password sent through UserLoginRequest, or
 * through a third-party platform authorization from UMShareAPI. Button clicks all go through
 * onClick. On the password path, onClick checks both fields and starts the request, and the
 * request's onResult stores the returned user data in the application store and closes the screen
 * on success. On the platform path, getPlatformInfo starts the authorization and the SDK answers
 * through this class's UMAuthListener methods, which depend on onActivityResult forwarding results
 * to UMShareAPI. Both paths store the signed-in name under the "userName" key.
 */
package com.torvivio.agricultural.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.torvivio.agricultural.AgriculturalApplication;
import com.torvivio.agricultural.R;
import com.torvivio.agricultural.request.UserExternLoginRequest;
import com.torvivio.agricultural.request.UserLoginRequest;
import com.torvivio.agricultural.stdlib.IActivityCode;
import com.torvivio.agricultural.stdlib.YActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends YActivity implements View.OnClickListener, UMAuthListener {
    private TextView mStartLoginButton;
    private ImageView mTitlebarBack;
    private TextView mTitlebarText;
    private EditText mUserName;
    private EditText mUserPassword;
    private ImageView mLoginQQ;
    private ImageView mLoginWeibo;
    private ImageView mLoginWeichat;
    private TextView mRegisterActivity;

    private UserLoginRequest mUserLoginRequest;

    /**
     * Set in onCreate and shared by the three platform buttons and by onActivityResult.
     */
    private UMShareAPI mUMShareAPI;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE, true);
        // initView has to run before initEvent, because initEvent attaches listeners to the views
        // that initView looks up.
        initView();
        initEvent();
        mUMShareAPI = UMShareAPI.get(this);

        // Handles the server's answer to the password login; a null resultObject is ignored
        // without any message.
        mUserLoginRequest = new UserLoginRequest() {
            @Override
            protected void onResult(@Nullable JSONObject resultObject, String resultStr) {
                if (resultObject != null) {
                    try {
                        // The code arrives as a string and is parsed here. The message is shown
                        // whatever the code is, so failed logins also show the server text. A
                        // missing key throws JSONException, which skips every later step,
                        // including finish.
                        int code = Integer.valueOf(resultObject.getString("code"));
                        String msg = resultObject.getString("msg");
                        showToast(msg);
                        if (code == 1) {
                            String obj = resultObject.getString("obj");
                            Log.e("ResultObject", resultObject.toString());
                            // Only on code 1 does "obj" become the stored user name. "face" is
                            // stored only when the response has it, so otherwise any earlier
                            // stored value stays.
                            AgriculturalApplication.getApplication().putValue("userName", obj);
                            if (resultObject.has("face"))
                                AgriculturalApplication.getApplication().putValue("face", resultObject.getString("face"));
                            finish();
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
        mStartLoginButton.setOnClickListener(this);
        mRegisterActivity.setOnClickListener(this);
        mLoginWeibo.setOnClickListener(this);
        mLoginWeichat.setOnClickListener(this);
        mLoginQQ.setOnClickListener(this);
    }

    private void initView() {
        mStartLoginButton = findViewById(R.id.activity_login_startlogin);
        mTitlebarText = findViewById(R.id.titlebar_title);
        mTitlebarText.setText("登录");
        mTitlebarBack = findViewById(R.id.titlebar_back);
        mUserName = findViewById(R.id.activity_login_username);
        mUserPassword = findViewById(R.id.activity_login_userpwd);
        mLoginQQ = findViewById(R.id.activity_login_qq);
        mLoginWeibo = findViewById(R.id.activity_login_weibo);
        mLoginWeichat = findViewById(R.id.activity_login_weichat);
        mRegisterActivity = findViewById(R.id.activity_login_register);
        findViewById(R.id.titlebar_more_text).setVisibility(View.INVISIBLE);
        findViewById(R.id.titlebar_more).setVisibility(View.INVISIBLE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_login_qq:
                // Starts QQ authorization; the outcome arrives later in onComplete, onError or
                // onCancel.
                mUMShareAPI.getPlatformInfo(this, SHARE_MEDIA.QQ, this);
                break;
            case R.id.activity_login_register:
                startActivityForResult(RegisterActivity.class, IActivityCode.START_ACTIVITY_REGISTER);
                break;
            case R.id.activity_login_startlogin:
                String name = mUserName.getText().toString();
                String password = mUserPassword.getText().toString();
                // The trimmed lengths are used only for checking, and startRequest receives the
                // raw text with its spaces. For example, "   " fails the name check, and " abc12 "
                // trims to 5 characters and fails the password check.
                if (name.trim().length() < 1) {
                    showToast("您输入的账号格式不正确，请重新输入！");
                    return;
                }

                if (password.trim().length() < 6) {
                    showToast("您输入的密码格式不正确，请重新输入！");
                    return;
                }
                mUserLoginRequest.startRequest(name, password);
                break;
            case R.id.activity_login_weibo:
                mUMShareAPI.getPlatformInfo(this, SHARE_MEDIA.SINA, this);
                break;
            case R.id.activity_login_weichat:
                mUMShareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, this);
                break;
            case R.id.titlebar_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding to UMShareAPI lets the SDK finish a platform login started by
        // getPlatformInfo. Results for the RegisterActivity request also pass through here on
        // their way to super.
        mUMShareAPI.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        Toast.makeText(this, "登陆成功", Toast.LENGTH_LONG).show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userID", map.get("uid"));
            jsonObject.put("userName", map.get("name"));
            jsonObject.put("userGender", map.get("gender"));
            jsonObject.put("userImageURL", map.get("iconurl"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UserExternLoginRequest.getInstance().startRequest(jsonObject);
        AgriculturalApplication.getApplication().putValue("userName", map.get("name"));
        AgriculturalApplication.getApplication().putValue("umLogin", map);
        finish();
    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        Toast.makeText(this, "失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {
        Toast.makeText(this, "您取消登录", Toast.LENGTH_LONG).show();
    }
}
