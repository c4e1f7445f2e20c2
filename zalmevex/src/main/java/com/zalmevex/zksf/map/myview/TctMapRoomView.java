/*
 * Hosts a map view with a centered progress overlay, loads one park floor into the map and draws
 * searched routes on it. init builds the MapView, whose onInit callback creates a CarPackData
 * loader. When that loader finishes, recvEnd copies its polygons, texts and markers into the map
 * and removes the overlay. getFloorMap repeats this for another floor, but only after onInit has
 * run and while no load is running. serMap queries a route on a background thread and draws each
 * returned path as a green line.
 */
package com.zalmevex.zksf.map.myview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.RelativeLayout;

import com.zalmevex.mapview.DefaultMap;
import com.zalmevex.mapview.MapControls;
import com.zalmevex.mapview.MapModels;
import com.zalmevex.mapview.MapPolygons;
import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.toolview.ProgressView;
import com.zalmevex.zksf.model.app.ApplicationData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图view的布局 <br>
 * 这是一个特殊的控件,里面包含了地图本身,并且有着进度控件,在加载地图(getFloorMap)的时候需要显示来防止其他操作 <br>
 * 集合是地图操作的临时载体,改完里面的信息后,地图并不会做出任何反应.你需要用LMap的
 * refreshXXX方法来刷新地图,这样集合里的信息就会被拷贝到当前地图中显示.
 */
public class TctMapRoomView extends RelativeLayout {
	boolean inited=false;
	
	int i=1;
	int parkID=1;
	int currentFloorID = 1;
	
	private MapView mapview;
	/**
	 * showModels 应该显示的model<br>
	 * showpolygons 应该显示的多边形<br>
	 * showPolygonTexts 应该显示的字
	 */
	ArrayList<MapModels.Model> showModels = new ArrayList<MapModels.Model>();
	
	/**存放地图里的所有多边形**/
	ArrayList<MapPolygons.Polygon> polygons = new ArrayList<MapPolygons.Polygon>();
	
	ArrayList<MapPolygons.Polygon> showpolygons = new ArrayList<MapPolygons.Polygon>();
	ArrayList<MapControls.Text> showPolygonTexts = new ArrayList<MapControls.Text>();
	ArrayList<MapControls.Text> showOutlineTexts = new ArrayList<MapControls.Text>();
	
	private MapView.LMap lMap;
	private double[] region;
	/**
	 * Threshold used in refreshByScale: above it, polygons and their texts are shown and models
	 * are cleared; at or below it, models and outline texts are shown.
	 */
	protected float changeScale = 50f;
	String name;
	MapPolygons.OnClickListener polygonListener;
	
	/**
	 * Current floor loader; it stays null until the map's onInit runs, which is why getFloorMap
	 * refuses to load before then.
	 */
	public CarPackData parkDatas;
	
	/**
	 * Child count just before a progress view is added, so recvEnd can tell whether an overlay is
	 * still on top and must be removed.
	 */
	int minCount;

	public TctMapRoomView(Context context) {
		super(context);
	}

	public TctMapRoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	CarPackData.OnRecvEndListener recvEnd=new CarPackData.OnRecvEndListener() {

		@Override
		public void onRecvEnd(CarPackData data) {
			showpolygons=data.getShowPolygons();
			showpolygons.addAll(polygons);
			
			showPolygonTexts = data.getShowTexts();
			lMap.getModels().refreshModels(showModels);
			lMap.getPolygons().refreshPolygons(showpolygons);
			lMap.getControls().refreshText(showPolygonTexts);
			lMap.getControls().refreshMarkers(data.getShowMarkers());
			lMap.refreshMap();
			// If the map view is the only other child, minCount is 1 and the overlay makes the
			// count 2; since 2 > 1, the last child, which is the overlay, is removed.
			if(getChildCount()>minCount)
			{
				ProgressView pv = (ProgressView) getChildAt(getChildCount()-1);//一般为最后的一个子节点
				pv.stop();
				removeView(pv);
			}
		}
	};
	
	/**
	 * Starts a route search between two map points, each tagged with its park and floor string,
	 * then clears the shared home start and end coordinates.
	 */
	public void serMap(double[] start,double []end,String parkidAndFloorId1,String parkidAndFloorId2) {
		SearchThread searchThread = new SearchThread();
		searchThread.SearchThread(start,end,parkidAndFloorId1,parkidAndFloorId2);
		searchThread.start();
		ApplicationData.homeMapStartLonlat = null;
		ApplicationData.homeMapEndLonlat = null;
	}
	
	/**
	 * Builds the search URL and runs the request; the constructor sets the base URL, and the void
	 * SearchThread method must be called before start to append the endpoints.
	 */
	public class SearchThread {
		
		String urlstr;
		Handler mUIThread;
		public  SearchThread() {
			urlstr = ApplicationData.BASE_BASE_URL + "/servlet/DataServlet?action=searchRoad";
		}
		public void SearchThread(double[] start,double []end,String parkidAndFloorId1,String parkidAndFloorId2) {
			// Each endpoint is sent as x,y followed by the id string, e.g. start {3.5, 7.0} with
			// id "P" gives start=3.5,7.0,P.
			String startp=start[0]+","+start[1]+","+parkidAndFloorId1;
			String endp=end[0]+","+end[1]+","+parkidAndFloorId2;
			urlstr += "&start=" + startp;
			urlstr += "&end=" + endp;
		}
		/**
		 * Turns each non-null array entry into a green line of width 6 from its comma-separated
		 * "points" string; lines accumulate in one list and the map refreshes after each one, so
		 * earlier paths stay drawn.
		 */
		void onrecvOK(JSONArray ja) {
			ArrayList<MapControls.Line> ls = new ArrayList<MapControls.Line>();
			for (int i = 0; i < ja.length(); i++) {
				if (ja.isNull(i))continue;
				try {
					JSONObject jo = ja.getJSONObject(i);
					String pointsStr = jo.getString("points");
					String[] points_str = pointsStr.split(",");
					// An odd count is rounded down to whole x,y pairs, e.g. 5 values give 4
					// doubles and the last value is dropped.
					double[] points = new double[points_str.length / 2 * 2];
					for (int j = 0; j < points.length; j++) {
						points[j] = Double.valueOf(points_str[j]);
					}
					MapControls.Line l = lMap.getControls().createLine(lMap.getMap().map2World2f(points),6,Color.GREEN);
					ls.add(l);
					lMap.getControls().refreshLines(ls);
					lMap.refreshMap();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		Handler.Callback hcalback=new Handler.Callback() { 
			@Override
			public boolean handleMessage(Message msg) {
				onrecvOK((JSONArray) msg.obj);
				return false;
			}
		};
		public void start() {
			// The Handler binds to the thread that calls start, so calling start on the UI thread
			// runs onrecvOK there, where the map may be changed.
			mUIThread=new Handler(hcalback);
			Runnable r=new Runnable() {
				public void run() {
					try {
						URL url =new URL(urlstr);
						InputStream is = url.openStream();
						BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
						// Only the first response line is parsed; on any failure the trace is
						// printed and no message is sent, so nothing is drawn.
						String jas = br.readLine();
						is.close();
						JSONArray ja = new JSONArray(jas);
						mUIThread.sendMessage(mUIThread.obtainMessage(0, ja));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			new Thread(r).start();
		}
	}
	public MapView getMapview() {
		return mapview;
	}

	/**
	 * 得到楼层的地图<br>
	 * 如果地图还没有初始化完成,或者此时楼层还在加载,则不会加载显示其他楼层<br>
	 * 
	 * @param parkid 车库ID
	 * @param ccurrentFloorID 楼层ID
	 * @return 是否开始加载
	 */
	public boolean getFloorMap(int parkid,int ccurrentFloorID) {
		// A new load needs an existing loader that has finished, so before onInit or during a load
		// this returns false.
		if (parkDatas == null || parkDatas.isRunning())
		{
			return false;
		}
		parkDatas=new CarPackData(lMap, recvEnd, polygonListener, getContext(),parkid,ccurrentFloorID);
		parkDatas.updata();
		ProgressView pv = new ProgressView(getContext());
		Display dis=(((Activity) getContext()).getWindowManager().getDefaultDisplay());
		DisplayMetrics dm=new DisplayMetrics();
		dis.getMetrics(dm);
		// The overlay is 100 density-independent pixels square, e.g. 200 by 200 pixels at density
		// 2.
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams((int)(100*dm.density),(int)(100*dm.density));
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		pv.setLayoutParams(lp);
		pv.setColors(new int[]{0x7FDDFFFF},null);
		minCount=getChildCount();
		addView(pv);
		return true;
	}

	/**
	 * 初始化地图<br>
	 * 
	 * @param name 地图名称
	 * @param region 地图显示范围
	 * @param listener 多边形监听器
	 * @param parkId 初始化的车库ID 默认显示
	 * @param floorId 初始化的楼层Id 默认显示
	 * 
	 */
	public void init(final String name,double[] region,MapPolygons.OnClickListener listener,final int parkId,final int floorId) {
		this.polygonListener=listener;
		this.name = name;
		this.region=region;
		this.parkID=parkId;
		this.currentFloorID=floorId;
		mapview=new MapView(getContext());
		mapview.init(new DefaultMap() {
			@Override
			public DefaultMap.PreInitStruct preInit(DefaultMap.PreInitStruct pis) {
				pis.mapName = name;
				pis.mapRegion = TctMapRoomView.this.region;
				pis.mapMoveBound = TctMapRoomView.this.region;
				pis.levelRegion = new int[]{2, 12};
				return pis;
			}

			@Override
			public void onInit() {
				// The first floor load starts only once the map reports it is initialized, using
				// the ids stored above.
				parkDatas = new CarPackData(lMap, recvEnd, polygonListener, TctMapRoomView.this.getContext(), parkID, currentFloorID);
				parkDatas.updata();
			}
		}, 1);
		
		mapview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		addView(mapview);
		lMap=mapview.getLMap();
		// 设置地图背景
		lMap.setBackGroundColor(0xFFDDDDDD);
		// 显示指南针
		lMap.showCompass(true);
		lMap.setOnScaleChangeListener(new MapView.OnScaleChangeLiener() {
			ArrayList<MapModels.Model> kongModelList = new ArrayList<MapModels.Model>();
			@Override
			public void onScaleChange(float scale, float scaleLevel) {
			}

			/**
			 * 根据缩放级别重新标注
			 * 
			 * @param scale
			 */
			private void refreshByScale(float scale) {
				if (scale > changeScale) {
						lMap.getPolygons().refreshPolygons(showpolygons);
						// 将model清空
						lMap.getModels().refreshModels(kongModelList);
						lMap.getControls().refreshText(showPolygonTexts);
				} else {
					lMap.getModels().refreshModels(showModels);
					lMap.getControls().refreshText(showOutlineTexts);
				}
			}

		});
		ProgressView pv = new ProgressView(getContext());
		Display dis=(((Activity) getContext()).getWindowManager().getDefaultDisplay());
		DisplayMetrics dm=new DisplayMetrics();
		dis.getMetrics(dm);
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams((int)(100*dm.density),(int)(100*dm.density));
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		pv.setLayoutParams(lp);
		pv.setColors(new int[]{0x7FDDFFFF},null);
		minCount=getChildCount();
		addView(pv);
	}
}
