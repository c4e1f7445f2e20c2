/*
 * Embeds a map view in a relative layout, loads park and floor data through CarPackData, and shows
 * polygons, texts, models and downloaded marker images for it, plus a route fetched from a server.
 * After init creates the map, its onInit callback starts a data load, and the recvEnd listener
 * receives the result, fills the shared lists and redraws. The lists are then swapped between a
 * detailed set and a base set whenever the scale crosses changeScale. A centred progress view is
 * added before each load and removed in recvEnd by comparing the child count with minCount.
 */
package com.zalmevex.zksf.map.myview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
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
import com.zalmevex.mapview.util.PointUtil;
import com.zalmevex.zksf.R;
import com.zalmevex.zksf.model.app.ApplicationData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TctMapView extends RelativeLayout
{
	private MapView mapview;
	private MapView.LMap lMap;

	public TctMapView(Context context)
	{
		super(context);
	}

	public TctMapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * @param start
	 *            起点经纬度
	 * @param end
	 *            尽头经纬度
	 * @param parkidAndFloorId1
	 *            起点parkid，楼层id
	 * @param parkidAndFloorId2
	 *            终点parkid ，楼层id
	 */
	public void serMap(double[] start, double[] end, String parkidAndFloorId1, String parkidAndFloorId2)
	{
		// SearchThread here is a plain method, not a constructor; it appends the start and end
		// points to urlstr, so it has to run before start(), which reads that URL on a worker
		// thread.
		SearchThread searchThread = new SearchThread();
		searchThread.SearchThread(start, end, parkidAndFloorId1, parkidAndFloorId2);
		searchThread.start();
		// The shared start and end points can be cleared at once, because their values are already
		// copied into the request URL.
		ApplicationData.homeMapStartLonlat = null;
		ApplicationData.homeMapEndLonlat = null;
	}

	boolean inited = false;

	public MapView getMapview()
	{
		return mapview;
	}

	public CarPackData parkDatas;

	/**
	 * Reloads data for a floor only when an earlier load exists and has finished; it returns false
	 * before the first load is created or while one is still running.
	 */
	public boolean getFloorMap(int parkId, int floorid)
	{
		ApplicationData.parkID = floorid;
		if (parkDatas != null && !parkDatas.isRunning())
		{
			parkDatas = new CarPackData(lMap, recvEnd, polygonListener, getContext(), parkId, ApplicationData.parkID);
			parkDatas.updata();
			ProgressView pv = new ProgressView(getContext());
			Display dis = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			dis.getMetrics(dm);
			// The spinner is 100 dp square, so a density of 2.0 gives 200 by 200 pixels.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (100 * dm.density),
					(int) (100 * dm.density));
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			pv.setLayoutParams(lp);
			pv.setColors(new int[] {-1795171057,-1795171057,-1795171057,-1795171057}, new int[] {-1795171057,-1795171057,-1795171057,-1795171057});
			// Records the child count before the spinner is added, so recvEnd can tell whether a
			// spinner is still on top and should be removed.
			minCount = getChildCount();
			addView(pv);

			return true;
		}

		return false;
	}

	MapPolygons.OnClickListener polygonListener;
	int i = 1;

	String name;
	private double[] region;
	int parkID = 1;
	int currentFloorID = 1;

	/**
	 * Must run before any other method, since it creates mapview and lMap, which the other methods
	 * use without checks. Loading starts only later, from the map's onInit callback.
	 */
	public void init(String name, final double[] region, final MapPolygons.OnClickListener polygonListener, int parkId,
			int floorId)
	{
		this.polygonListener = polygonListener;
		this.name = name;
		this.region = region;
		this.parkID = parkId;
		this.currentFloorID = floorId;
		mapview = new MapView(getContext());
		mapview.init(new DefaultMap()
		{
			@Override
			public void onInit()
			{
				// 这里开始地图操作
				parkDatas = new CarPackData(lMap, recvEnd, polygonListener, getContext(), parkID, currentFloorID);
				parkDatas.updata();
			}

			@Override
			public PreInitStruct preInit(PreInitStruct pis)
			{
				pis.mapName = TctMapView.this.name;
				pis.mapRegion = region;
				pis.mapMoveBound = region;
				// Limits the map to zoom levels 2 through 12.
				pis.levelRegion = new int[] { 2, 12 };
				return pis;
			}

		}, 1);
		mapview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		addView(mapview);

		lMap = mapview.getLMap();
		lMap.setBackGroundColor(getResources().getColor(R.color.baise));
		lMap.showCompass(true);
		lMap.setOnClickListener(new MapView.OnClickListener()
		{

			@Override
			public void onClick(MapView arg0, PointUtil arg1)
			{
				// A tap on the map clears every label.
				lMap.getControls().refreshLabels(null);
			}
		});
		lMap.setOnScaleChangeListener(new MapView.OnScaleChangeLiener()
		{
			@Override
			public void onScaleChange(float arg0, float arg1)
			{
				try
				{
					// Layers are swapped only when the old and new scales lie on opposite sides of
					// changeScale, as refreshByScale splits them (above it, or not). For example,
					// 20 to 30 and 25 to 30 refresh, while 26 to 30 and 20 to 25 do nothing.
					if ((arg0 > changeScale) != (arg1 > changeScale))
					{
						// refreshByScale replaces the drawn layers, so it also drops any label;
						// the label for ApplicationData.moveLonlat is created again just below.
						refreshByScale(arg1);

						// 为了避免引起重复渲染
						lMap.getControls().refreshLabels(null);
						if (ApplicationData.moveLonlat != null)
						{
							double[] moveLonlat = ApplicationData.moveLonlat;
							MapControls.Label label = lMap.getControls().createLabel(ApplicationData.chooseHelp + "",
									lMap.getMap().map2World2f(moveLonlat), Color.BLACK, Color.WHITE, 12, true);
							ArrayList<MapControls.Label> labelList = new ArrayList<MapControls.Label>();
							labelList.add(label);
							label.showBackGround(Color.WHITE, getContext().getResources().getColor(R.color.lableColor));
							lMap.getControls().refreshLabels(labelList);

						}
						// 重画地图
						lMap.refreshMap();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			private void refreshByScale(float scale)
			{
				// Above changeScale the indoor set is drawn: base polygons plus building rooms and
				// room beds, with their texts, and the kongModelList models in place of
				// showModels.
				if (scale > changeScale)
				{
					// 室内
					polygons.clear();
					polygonsTexts.clear();

					polygons.addAll(showpolygons);
					polygons.addAll(buildingRoompolygons);
					polygons.addAll(roomBedpolygons);

					polygonsTexts.addAll(showPolygonTexts);
					polygonsTexts.addAll(buildingRoomNames);
					polygonsTexts.addAll(roomBedNames);

					lMap.getPolygons().refreshPolygons(polygons);
					lMap.getControls().refreshText(polygonsTexts);
					lMap.getModels().refreshModels(kongModelList);
					// 刷新marker
					if (markers.size() != 0)
						lMap.getControls().refreshMarkers(markers);

					try
					{
						Intent intent = new Intent(ApplicationData.MAP_SEARCH_TO_MOVE2);
						intent.putExtra("result", "luxian2");
						getContext().sendBroadcast(intent);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
				else
				{
					polygons.clear();
					polygonsTexts.clear();

					polygons.addAll(showpolygons);
					polygonsTexts.addAll(showPolygonTexts);
					lMap.getPolygons().refreshPolygons(polygons);
					lMap.getControls().refreshText(polygonsTexts);

					lMap.getModels().refreshModels(showModels);

					// 刷新marker
					if (alwaysmarkers.size() != 0)
						lMap.getControls().refreshMarkers(alwaysmarkers);
					try
					{
						Intent intent = new Intent(ApplicationData.MAP_SEARCH_TO_MOVE2);
						intent.putExtra("result", "luxian2");
						getContext().sendBroadcast(intent);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}

		});
		ProgressView pv = new ProgressView(getContext());
		Display dis = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		dis.getMetrics(dm);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (100 * dm.density),
				(int) (100 * dm.density));
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		pv.setLayoutParams(lp);
		pv.setColors(new int[] {-1795171057,-1795171057,-1795171057,-1795171057}, new int[] {-1795171057,-1795171057,-1795171057,-1795171057});
		minCount = getChildCount();
		addView(pv);
	}

	/**
	 * Scale threshold between the base and detailed layers; a scale of exactly 25 counts as base.
	 */
	protected float changeScale = 25;
	/**
	 * Called when CarPackData finishes loading. It copies every result list, draws the set that
	 * matches the current scale, starts marker image loading, removes the spinner and broadcasts
	 * the new state.
	 */
	CarPackData.OnRecvEndListener recvEnd = new CarPackData.OnRecvEndListener()
	{

		@Override
		public void onRecvEnd(CarPackData data)
		{
			showPolygonTexts = data.getShowTexts();
			showpolygons = data.getShowPolygons();
			showModels = data.getShowModels();

			buildingRoompolygons = data.getBuildingRoompolygons();
			roomBedpolygons = data.getRoomBedpolygons();
			buildingRoomNames = data.getBuildingRoomNames();
			roomBedNames = data.getRoomBedNames();
			markerObjs = data.getMarkerObjs();

			// Markers are rebuilt from markerObjs below, so the old ones are dropped first.
			markers.clear();
			alwaysmarkers.clear();
			//判断，当前视野是在软地图上还是硬地图上來refresh
			lastMarkerCount = markerObjs.size();
			if (lMap.getScale() > changeScale)
			{
				polygons.clear();
				polygonsTexts.clear();

				polygons.addAll(showpolygons);
				polygons.addAll(buildingRoompolygons);
				polygons.addAll(roomBedpolygons);

				polygonsTexts.addAll(buildingRoomNames);
				polygonsTexts.addAll(showPolygonTexts);
				polygonsTexts.addAll(roomBedNames);

				lMap.getPolygons().refreshPolygons(polygons);
				lMap.getControls().refreshText(polygonsTexts);
				lMap.getModels().refreshModels(kongModelList);

			}
			else
			{
				// 只刷新硬地图
				polygons.clear();
				polygonsTexts.clear();

				polygons.addAll(showpolygons);
				polygonsTexts.addAll(showPolygonTexts);
				lMap.getPolygons().refreshPolygons(polygons);
				lMap.getControls().refreshText(polygonsTexts);
				lMap.getModels().refreshModels(showModels);
			}

			lMap.refreshMap();
			// A new thread is created on each call, so isAlive is false and the thread always
			// starts. It only posts one MarkerObjTask per object to handler, so the tasks are
			// started on the handler's thread.
			qumarkerThread = new Thread()
			{
				@Override
				public void run()
				{
					for (final CarPackData.MarkerObj mobj : markerObjs)
					{
						handler.post(new MarkerObjTask(mobj));
					}
				}
			};
			if (!qumarkerThread.isAlive())
			{
				qumarkerThread.start();
			}
			// For example, after init mapview is the only child and minCount is 1, so the spinner
			// makes 2 children and the child at index 1 is the spinner to stop and remove.
			if (getChildCount() > minCount)
			{
				ProgressView pv = (ProgressView) getChildAt(getChildCount() - 1);
				pv.stop();
				removeView(pv);
			}
			gengxColor = data.getGengxColor();
			// 广播发送flag，以参考home数据背景色
			ApplicationData.isShowMap = true;
			Intent intent = new Intent();
			intent.setAction(ApplicationData.MAP_GAIBIAN_YANSE);
			intent.putExtra("result", "yanse");
			// The loaded data is placed in ApplicationData before the broadcast is sent, so
			// receivers can read it.
			ApplicationData.data = data;
			getContext().sendBroadcast(intent);

			Intent intenterwei=new Intent(ApplicationData.MAP_SEARCH_TO_MOVE2);
			intenterwei.putExtra("result", "center");
			getContext().sendBroadcast(intenterwei);
		}
	};

	/**
	 * Picks the marker list by the same threshold as the layers: every marker above changeScale,
	 * only the always-visible ones at or below it.
	 */
	public void refreshMarker()
	{
		if (lMap.getScale() > changeScale)
		{
			// 刷新marker
			lMap.getControls().refreshMarkers(markers);
		}
		else
		{
			// 刷新marker
			lMap.getControls().refreshMarkers(alwaysmarkers);
		}
		lMap.refreshMap();
	}

	ArrayList<MapModels.Model> showModels = new ArrayList<MapModels.Model>();
	ArrayList<MapPolygons.Polygon> polygons = new ArrayList<MapPolygons.Polygon>();
	ArrayList<MapControls.Text> polygonsTexts = new ArrayList<MapControls.Text>();

	// 所有在地图上显示的polygon
	ArrayList<MapPolygons.Polygon> showpolygons = new ArrayList<MapPolygons.Polygon>();
	ArrayList<MapControls.Text> showPolygonTexts = new ArrayList<MapControls.Text>();
	ArrayList<MapControls.Text> showOutlineTexts = new ArrayList<MapControls.Text>();

	private ArrayList<MapPolygons.Polygon> buildingRoompolygons = new ArrayList<MapPolygons.Polygon>();
	private ArrayList<MapPolygons.Polygon> roomBedpolygons = new ArrayList<MapPolygons.Polygon>();
	private ArrayList<MapControls.Text> buildingRoomNames = new ArrayList<MapControls.Text>();
	private ArrayList<MapControls.Text> roomBedNames = new ArrayList<MapControls.Text>();
	/**
	 * Used as the model set for the detailed layer in place of showModels.
	 */
	ArrayList<MapModels.Model> kongModelList = new ArrayList<MapModels.Model>();

	private ArrayList<MapControls.Marker> markers = new ArrayList<MapControls.Marker>();

	private ArrayList<MapControls.Marker> alwaysmarkers = new ArrayList<MapControls.Marker>();

	List<CarPackData.MarkerObj> markerObjs = new ArrayList<CarPackData.MarkerObj>();

	/**
	 * Created when the view is constructed, so posted tasks run on that thread's looper, normally
	 * the UI thread.
	 */
	Handler handler = new Handler();
	public HashMap<String, Integer> gengxColor;

	public int lastMarkerCount;

	Thread qumarkerThread;
	int minCount;

	/**
	 * Posted through handler so that each AsyncTask is created and executed from the handler's
	 * thread, not from the worker thread.
	 */
	class MarkerObjTask implements Runnable
	{
		CarPackData.MarkerObj mo;

		public MarkerObjTask(CarPackData.MarkerObj mo)
		{
			this.mo = mo;
		}

		@Override
		public void run()
		{
			new MarkerImageTast().execute(mo);
		}

	}

	/**
	 * Loads one marker's bitmap, first from a cached file in the app's external "markerImages"
	 * folder and otherwise by downloading it to that file, then builds the marker on the UI
	 * thread.
	 */
	class MarkerImageTast extends AsyncTask<CarPackData.MarkerObj, Object, CarPackData.MarkerObj>
	{
		String filename;
		HashMap<String, Bitmap> markbmp = new HashMap<String, Bitmap>();

		@Override
		protected CarPackData.MarkerObj doInBackground(CarPackData.MarkerObj... params)
		{
			try
			{
				CarPackData.MarkerObj mo = params[0];
				filename = mo.url.substring(mo.url.lastIndexOf('/') + 1);

				// 本地图片是否已在markbmp集合
				if (!markbmp.containsKey(filename))
				{
					String path = getContext().getExternalFilesDir("markerImages").toString() + "/" + filename;
					if (mo.bmp == null)
					{
						File f = new File(path);
						// The cached file is decoded only when the marker has no bitmap yet; if
						// the file is missing, or the marker already has a bitmap, the image is
						// downloaded.
						if (f.exists())
						{
							try
							{
								mo.bmp = BitmapFactory.decodeFile(path);
								return mo;
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}

					URL url = new URL(mo.url);
					InputStream is = url.openStream();
					OutputStream os = new FileOutputStream(path);
					byte[] buf = new byte[1024];
					// Copies the stream in 1024-byte chunks until read returns a length of zero or
					// less.
					for (;;)
					{
						int len = is.read(buf);
						if (len <= 0)
						{
							break;
						}
						os.write(buf, 0, len);
					}
					os.close();
					is.close();
					// The bitmap is decoded from the file just written, so the next load of the
					// same name finds it cached.
					mo.bmp = BitmapFactory.decodeFile(path);
					return mo;
				}
				else
				{
					// 本地图片在markbmp集合
					mo.bmp = markbmp.get(filename);
					return mo;
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Any failure returns null, and onPostExecute then counts the marker as done without
			// creating it.
			return null;
		}

		@Override
		protected void onPostExecute(CarPackData.MarkerObj mo)
		{
			lastMarkerCount--;
			// 图片加载失败时不创建marker
			if (mo != null)
			{
				MapControls.Marker mk = lMap.getControls().createMarker(mo.bmp, mo.point, mo.size, 0.5f, 0.5f);
				// 哪些是示意
				if ("yinhang.png gongjiaopoint.png chaoshinew.png tingchechang.png xzl.png".contains(filename))
				{
					alwaysmarkers.add(mk);
				}
				// Every created marker goes into markers, so the always-visible ones appear in
				// both lists.
				markers.add(mk);
			}
			// 当最后一个地图图片加载完成之后刷新地图获得显示图片
			if (lastMarkerCount == 0)
			{
				refreshMarker();
			}
		}

	}

	// 以下为搜索路径示意
	public class SearchThread
	{
		Handler mUIThread;
		/**
		 * Base query; SearchThread adds the start and end parameters to it, each given as
		 * longitude, latitude and the park and floor string.
		 */
		String urlstr = ApplicationData.BASE_BASE_URL + "/servlet/DataServlet?action=searchRoad";

		public void SearchThread(double[] start, double[] end, String parkidAndFloorId1, String parkidAndFloorId2)
		{
			String startp = start[0] + "," + start[1] + "," + parkidAndFloorId1;
			String endp = end[0] + "," + end[1] + "," + parkidAndFloorId2;
			urlstr += "&start=" + startp;
			urlstr += "&end=" + endp;
		}

		/**
		 * Draws one green line, 6 wide, for each non-null entry whose "points" string holds
		 * comma-separated coordinates; an entry that fails to parse is skipped.
		 */
		void onrecvOK(JSONArray ja)
		{
			ArrayList<MapControls.Line> ls = new ArrayList<MapControls.Line>();
			for (int i = 0; i < ja.length(); i++)
			{
				if (!ja.isNull(i))
				{

					try
					{
						String[] strs = ja.getJSONObject(i).getString("points").split(",");
						// Drops an unpaired trailing value; for example, 5 numbers give an array
						// of 4, that is two points.
						double[] points = new double[strs.length / 2 * 2];
						for (int j = 0; j < points.length; j++)
						{
							points[j] = Double.valueOf(strs[j]);
						}
						MapControls.Line l = lMap.getControls().createLine(lMap.getMap().map2World2f(points), 6, Color.GREEN);
						ls.add(l);
						// Refreshing inside the loop redraws the growing list after each line, so
						// every line parsed so far stays visible.
						lMap.getControls().refreshLines(ls);
						lMap.refreshMap();

					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

			}

		}

		public void start()
		{
			// The handler is bound to the looper of the thread that calls start, so onrecvOK runs
			// on that thread and it must have a looper, normally the UI thread.
			mUIThread = new Handler(new Handler.Callback()
			{
				@Override
				public boolean handleMessage(Message msg)
				{
					onrecvOK((JSONArray) msg.obj);
					return false;
				}
			});
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{

						URL url = new URL(urlstr);
						InputStream is = url.openStream();
						BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
						// Only the first line of the response is read, and it must hold the whole
						// JSON array; if the request or the parse fails, the exception is only
						// printed and no message is sent.
						String jas = br.readLine();
						is.close();
						JSONArray ja = new JSONArray(jas);
						mUIThread.sendMessage(mUIThread.obtainMessage(0, ja));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}).start();
		}

	}
}
