/*
 * Screen for looking up a product code. A text field holds the code, a search button currently
 * only shows a short toast, and a QR button opens CaptureActivity for scanning, with its result
 * expected under START_ACTIVITY_QRCODE. On Android 6.0 and later without the camera permission,
 * the QR button first shows a dialog explaining why. Accepting sends the system permission
 * request, and refusing just closes the dialog. The host activity can call openCamera to launch
 * the scanner and setNumber to fill in a scanned code.
 */
package com.torvivio.agricultural.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obsessive.zbar.CaptureActivity;
import com.torvivio.agricultural.R;
import com.torvivio.agricultural.stdlib.IActivityCode;
import com.torvivio.agricultural.stdlib.YActivity;
import com.yuqianhao.dialog.BasisDialog;

public class RetrospectFragment extends Fragment implements View.OnClickListener {
    /**
     * Request code passed to requestPermissions. Because the request is made through the activity,
     * the answer arrives in the activity's permission callback, not in this fragment.
     */
    public static final int CAMERA_PERMISSION = 201;

    private View mRootView, mQrCodeButton;
    private TextView mButton;
    private EditText mNumberEditText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_code, null, false);
        mNumberEditText = mRootView.findViewById(R.id.fragment_code_edittext);
        mQrCodeButton = mRootView.findViewById(R.id.fragment_code_qrcode);
        mButton = mRootView.findViewById(R.id.fragment_code_button);
        mButton.setOnClickListener(this);
        mQrCodeButton.setOnClickListener(this);
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_code_button:
                Toast.makeText(getContext(), "敬请期待", Toast.LENGTH_SHORT).show();
                break;
            case R.id.fragment_code_qrcode:
                // Runtime permissions exist only above API 22, so older versions open the scanner
                // directly.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        final BasisDialog dialog = new BasisDialog(getContext());
                        dialog.setTitle("权限申请");
                        dialog.setContextMessage("使用摄像功能扫描二维码需要向您申请 摄像机 权限！如果您授权使用摄像机权限则可以使用此功能,否则您只能手动输入商品码进行查询！");
                        // Both buttons dismiss the dialog first. Only the left one goes on to ask
                        // the system for the camera permission.
                        dialog.setLeftButton("<font color=#23841b>授权</font>", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.CAMERA},CAMERA_PERMISSION);
                            }
                        });
                        dialog.setRightButton("<font color=red>拒绝</font>", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }else {
                        ((YActivity)getActivity()).startActivityForResult(CaptureActivity.class,IActivityCode.START_ACTIVITY_QRCODE);
                    }
                }else {
                    ((YActivity)getActivity()).startActivityForResult(CaptureActivity.class,IActivityCode.START_ACTIVITY_QRCODE);
                }
                break;
        }
    }

    /**
     * Opens the scanner through startActivityForResultEx with the same request code, for callers
     * that skip the checks onClick makes.
     */
    public void openCamera() {
        ((YActivity)getActivity()).startActivityForResultEx(CaptureActivity.class,IActivityCode.START_ACTIVITY_QRCODE);
    }

    /**
     * Needs onCreateView to have run, since mNumberEditText is only assigned there.
     */
    public void setNumber(String number) {
        mNumberEditText.setText(number);
    }
}
