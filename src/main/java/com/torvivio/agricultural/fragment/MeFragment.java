package com.torvivio.agricultural.fragment;

import android.support.v4.app.Fragment;

/**
 * 我的
 */
public class MeFragment extends Fragment {
}
