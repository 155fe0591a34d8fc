package com.brivivel.linquan.ui.fragment;

import roboguice.fragment.RoboFragment;

/**
 * 用户菜单，主界面只注入它
 */
public class MainUserFragment extends RoboFragment {
}
