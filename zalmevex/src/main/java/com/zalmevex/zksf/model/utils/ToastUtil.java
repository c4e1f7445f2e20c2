/*
 * Shows a short Android toast for the given context, taking either literal text or a string
 * resource id.
 */
package com.zalmevex.zksf.model.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class ToastUtil {
	
	public static void showShort(Context context,String info){
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}
	
	public static void showShort(Context context,int info){
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}
	
}
