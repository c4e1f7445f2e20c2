/*
 * Holds the app's process-wide shared state as static fields on the Application subclass: integer
 * message codes that background workers put into Message.what for activity handlers, server base
 * addresses, and mutable values such as the login room lists, search start and end points,
 * version-update flags and the current car-park selection. Any class reads and writes these fields
 * directly, with no accessors or locking, and worker threads in AllNetLinkBiz write some of them.
 * Values last only while the process lives and return to their initial values when a new process
 * starts.
 */
package com.zalmevex.zksf.model.app;

import android.app.Application;

import com.zalmevex.zksf.map.myview.CarPackData;
import com.zalmevex.zksf.model.entity.FloorEntity;
import com.zalmevex.zksf.model.entity.RoomListEntity;

import java.util.ArrayList;

public class ApplicationData extends Application {
	/**
	 * Message codes used as Message.what; AllNetLinkBiz posts NET_LINK, GET_CLASSIFY_DATA_SUCCESS,
	 * GET_VERSION_SUCCESS_UPDATE and SEARCHROAD_POINTS, so each receiving handler must test these
	 * same values, and the codes one handler can receive must stay distinct from each other.
	 */
	public static final int PUTIMAGE_FOR_KLC = 19158;
	public static final int SEARCHROAD_POINTS = 7773;
	public static final int NET_ALL_GET_SERVICE_FALL_ING = -1;
	public static final int NET_LINK = 0;
	public static final int STRAT_INTENT = 1;
	public static final int GET_VERSION_SUCCESS_UPDATE = 2;
	public static final int GET_VERSION_SUCCESS_NO_UPDATE = 3;
	public static final int GET_CLASSIFY_DATA_SUCCESS = 4;
	public static final int GET_NOTIFY_DATA_SUCCESS_INI = 5;
	public static final int GET_NOTIFY_DATA_SUCCESS_OTHER = 6;
	public static final int GET_NOTIFY_DATA_SUCCESS_NO = 7;
	public static final int DENGJI_SUCCESS = 8;
	public static final int GET_CLASSIFY_DATA_SEARCH_SUCCESS = 9;
	public static final int HOME_GET_PARK_DATA_CLICK_ONE_MAP = 23;
	public static final int BASEMAP_INI_OK = 64; // 地图数据加载完成
	public static final int GET_MAP_ROAD_IS_OK = 65; // 地图道路数据加载完成
	public static final int GET_MAP_COLOR_WHEN_STATE_IS_CHANGGE = 66;
	public static final int READLY_GET_DATA_IS_CARSPCE = 67;

	/**
	 * Login result codes sit at 100 and above, apart from the low values used for network and
	 * data-loading codes.
	 */
	public static final int LOGIN_SUCCESS = 100;
	public static final int LOGIN_FIAL = 101;
	public static final int LOGIN_GETDATASUCCESS = 102;
	public static final int LOGIN_GETDATAFAIL = 103;

	// 全局变量
	public static String BASE_BASE_URL = "http://map.campus.example/";
	public static String VALIDATE_BASE_URL = "http://203.0.113.10/yxxt/xtwh";
	public static String STUINFO_BASE_URL = "http://203.0.113.78/yxxt/xtwh";
	public static String TILE_BASE_URL = "http://tiles.example";
	public static final float SIZE = 14; // 字体大小
	public static double[] START_POINT_SCHOOL = { 114.676992650372,
			33.633913232477 };
	/**
	 * Filled by AllNetLinkBiz.getRuZhuData with one string per returned room row, made from
	 * areaname, buildname, roomid and cwh joined with no separator; it is cleared at the start of
	 * each call.
	 */
	public static ArrayList<String> list = new ArrayList<String>();
	/**
	 * Filled alongside list, but only for rows that have both lat and lon, so it can hold fewer
	 * entries than list.
	 */
	public static ArrayList<RoomListEntity> list2 = new ArrayList<RoomListEntity>();
	public static String detailsTpCount;
	public static String lon = null;
	public static String lat = null;
	public static String name = null;
	public static String Content = null;
	public static String content;
	public static CarPackData data;
	public static String chooseHelp = "";
	public static ArrayList<String> parentData = new ArrayList<String>();
	public static boolean isShowMap = false; // 是否在校园地图
	public static boolean isRuZhu = false; // 是否入住
	public static boolean isUpdate = false; // 是否版本更新
	public static String downloadDir = "app/download/";
	public static String My_RuZhu_FangJian = ""; // 我的入住信息
	public static String VERSION_UPDATE_URL = ""; // 版本更新地址
	public static String versionName = ""; // 当前版本号
	public static String SOUSUO_RESULT_startNAME = null; // 起始点名称
	public static String SOUSUO_RESULT_startLAT = null;
	public static String SOUSUO_RESULT_startLON = null;
	public static String SOUSUO_RESULT_endNAME = null; // 结束点名称
	public static String SOUSUO_RESULT_endLAT = null;
	public static String SOUSUO_RESULT_endLON = null;
	public static String flag = null;
	public static String BASEMAP_ONRESTART_SEARCH_LAT = null; // 进入地图前的点坐标
	public static String BASEMAP_ONRESTART_SEARCH_LON = null;
	public static String CUR_PARK_CHEWEI_LABLE_NAME = null; // 车位类型
	public static String NOW_PARK_LEFT_BUTTOM_LAT = "";
	public static String NOW_PARK_LEFT_BUTTOM_LON = "";
	public static String NOW_PARK_RIGHT_UP_LAT = "";
	public static String NOW_PARK_RIGHT_UP_LON = "";
	public static String DEFAULT_FLOOR_ID = "1";
	public static boolean netLink = false;
	public static String CUR_PARK_ID = "1"; // 默认第一个停车场
	public static String MAP_SEARCH_TO_MOVE = "com.you007.weibo.map.serach.to.move.handler.skin.ing";
	public static String MAP_SEARCH_TO_MOVE2 = "com.you007.weibo.map.serach.to.move.handler.skin.ing2";
	public static String MAP_GAIBIAN_YANSE = "com.you007.weibo.map.gaibian.yanse.handler.skin.ing";
	public static double[] homeMapStartLonlat = null;
	/**
	 * Stay null until assigned, so readers must check for null before indexing.
	 */
	public static double[] homeMapEndLonlat = null;

	public static ArrayList<FloorEntity> floorEntities = new ArrayList<FloorEntity>();
	// 1-1.服务名称
	public static String BASE_URL = "http://web.vendor.example/tct";
	public static String discussNum = null;
	/**
	 * Kept as an int next to the String CUR_PARK_ID; both start at the first car park.
	 */
	public static int parkID = 1;
	public static double[] moveLonlat = null;
	public static String parkNameToDownMap = null;
	public static String parkDetailsTpCount = null;
	public static String parkDetailsPicarr = null;
	public static String serDetailsPicarr = null;
	/**
	 * Not static, so it is reachable only through the Application object itself.
	 */
	public ApplicationData instance;

	@Override
	public void onCreate() {
		// Assigned before super.onCreate() runs, so the field is already set during the rest of
		// start-up.
		instance = this;
		super.onCreate();
	}
}
