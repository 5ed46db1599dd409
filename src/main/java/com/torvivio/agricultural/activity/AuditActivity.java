/*
 * Screen that only sets its layout and a back-only title bar reading 分享.
 */
package com.torvivio.agricultural.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.torvivio.agricultural.R;
import com.torvivio.agricultural.stdlib.YActivity;

/**
 * QQ 分享审核中的提示页
 */
public class AuditActivity extends YActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit);
        initTitlebar("分享");
    }
}
