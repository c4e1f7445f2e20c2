package com.zalmevex.mapview;

import android.view.GestureDetector;

/**
 * 手势监听适配器，只需重写用到的回调
 */
class GestureAdapter extends GestureDetector.SimpleOnGestureListener {
}
