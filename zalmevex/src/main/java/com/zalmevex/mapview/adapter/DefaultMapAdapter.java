/*
 * Base map that passes the pre-init struct back unchanged and does nothing on init.
 */
package com.zalmevex.mapview.adapter;

import com.zalmevex.mapview.DefaultMap;

// 地图基类
public class DefaultMapAdapter extends DefaultMap {

	@Override
	public PreInitStruct preInit(PreInitStruct pis) {
		return pis;
	}

	@Override
	public void onInit() {
		
	}

}
