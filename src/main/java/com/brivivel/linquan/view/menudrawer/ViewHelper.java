/*
 * Static helpers that give a view's edges and layout direction. When MenuDrawer.USE_TRANSLATIONS
 * is set, each edge adds the view's translation, so it reflects where the view is drawn rather
 * than its layout position.
 */
package com.brivivel.linquan.view.menudrawer;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

/**
 * Used for dealing with different API levels.
 */
@SuppressLint("NewApi")
final class ViewHelper {
    private ViewHelper() {
    }

    public static int getLeft(View v) {
        // The sum is truncated toward zero: left 100 plus translationX -40.5 gives 59.5, which
        // becomes 59.
        return MenuDrawer.USE_TRANSLATIONS ? (int) (v.getLeft() + v.getTranslationX()) : v.getLeft();
    }

    public static int getTop(View v) {
        return MenuDrawer.USE_TRANSLATIONS ? (int) (v.getTop() + v.getTranslationY()) : v.getTop();
    }

    public static int getRight(View v) {
        return MenuDrawer.USE_TRANSLATIONS ? (int) (v.getRight() + v.getTranslationX()) : v.getRight();
    }

    public static int getBottom(View v) {
        return MenuDrawer.USE_TRANSLATIONS ? (int) (v.getBottom() + v.getTranslationY()) : v.getBottom();
    }

    /**
     * 获得View.getLayoutDirection(),低于API 17时返回View.LAYOUT_DIRECTION_LTR
     */
    public static int getLayoutDirection(View v){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? v.getLayoutDirection() : View.LAYOUT_DIRECTION_LTR;
    }
}
