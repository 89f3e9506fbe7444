package com.landalia.fragment;

import android.support.v4.app.Fragment;

/**
 * 所有片段的基类
 */
public class BaseFragment extends Fragment {
}
