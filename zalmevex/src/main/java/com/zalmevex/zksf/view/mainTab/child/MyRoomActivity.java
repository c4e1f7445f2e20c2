/*
 * Shows a campus map screen with a room list: picking a list entry switches the map to that
 * entry's floor and labels the point, and a floor-chooser popup loads other floors. Map loading is
 * asynchronous. A floor change calls tmv.getFloorMap, and a later broadcast handled by
 * ReceiverMapMove filters polygons on a background thread and posts message 10086 to handler. That
 * message recolours the map and, if showMapMoveMap left a pending point in moveLonlat, animates to
 * it and labels it. Static flags in ApplicationData (isRuZhu, isShowMap) decide which panel is
 * visible, and moveLonlat and parkID carry the chosen point and floor between these steps.
 */
package com.zalmevex.zksf.view.mainTab.child;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zalmevex.mapview.MapControls;
import com.zalmevex.mapview.MapControls.Label;
import com.zalmevex.mapview.MapControls.Marker;
import com.zalmevex.mapview.MapPolygons;
import com.zalmevex.mapview.MapPolygons.Polygon;
import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.MapView.LMap;
import com.zalmevex.mapview.util.PointUtil;
import com.zalmevex.zksf.R;
import com.zalmevex.zksf.map.myview.CarPackData;
import com.zalmevex.zksf.map.myview.CarPackData.CarSpace;
import com.zalmevex.zksf.map.myview.TctMapView;
import com.zalmevex.zksf.model.adapter.MyRoomAdapter;
import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.model.entity.MapColorEntity;
import com.zalmevex.zksf.model.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MyRoomActivity extends Activity {
	/**
	 * Registered in onCreate and unregistered in onDestroy; it receives the
	 * ApplicationData.MAP_GAIBIAN_YANSE action.
	 */
	private ReceiverMapMove receiverMapMove;

	/**
	 * Floor-chooser popup; null means closed, which is how showCloseWindow decides whether to open
	 * or close it.
	 */
	private PopupWindow popupWindow;
	/**
	 * Explanation popup opened by the explanation button; null means closed, as used by
	 * showCloseSMWindows.
	 */
	private PopupWindow popupWindows;

	private ListView lv;
	private Button menuRight;
	private MyRoomAdapter adapter;
	/**
	 * desCription:地图数据相关
	 * 
	 ************
	 */

	private ProgressDialog bar;
	/**
	 * Shown by the receiver while polygons are filtered and dismissed by message 10086; it is
	 * created once and reused on later broadcasts.
	 */
	private ProgressDialog dialogMaps;
	/**
	 * Shown in onCreate only when the map data has not yet been shown, and dismissed by the
	 * receiver's "yanse" branch, which then reveals the list.
	 */
	private ProgressDialog dialogMap;
	public TctMapView tmv;
	/**
	 * Assigned from the map view in ReceiverMapMove.onReceive, so it is only set after the first
	 * broadcast; message 10086 draws the filtered polygons through it.
	 */
	private MapView.LMap lMapYan;// 地图上的颜色

	List<MapControls.Marker> showallMarkers = new ArrayList<MapControls.Marker>();

	/**
	 * Set true by each floor switch; while true, a "yanse" broadcast shows the progress dialog
	 * dialogMaps.
	 */
	boolean isshowthis = false;
	private MapView.LMap lMaps;
	/**
	 * Four values passed to tmv.init in onCreate together with the map name.
	 */
	private double[] douDes;

	/**
	 * 上次显示的园区id
	 */
	int localParkMapId = 0;

	private CarPackData carPackData;

	/**
	 * Holds this activity, set in onCreate before setView so the adapter and dialogs can use it.
	 */
	MyRoomActivity context;
	/**
	 * Point waiting to be labelled after a floor reload; set by showMapMoveMap and consumed and
	 * cleared by message 10086.
	 */
	double[] moveLonlat;

	int current = 0;

	MapView mv;
	double[] realtime;

	/**
	 * These statics feed message 19158 only: it places bmp at map as a marker of size SIZE on lMap
	 * and appends it to markers.
	 */
	static double map[];
	public static LMap lMap;
	public static Bitmap bmp;
	public static List<Marker> markers = new ArrayList<Marker>();
	public static final float SIZE = 20.0f;
	public static List<Label> labels = new ArrayList<Label>();

	int ff = 1;
	String startaId = null;
	String endaId = null;

	/**
	 * Created as a field while the activity is constructed on the main thread, so every message,
	 * including the one posted from the receiver's worker thread, is handled on the UI thread.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 64:
				try {
					// Both stored search coordinates must be present; a non-numeric string throws
					// NumberFormatException, which is caught, leaving the map unmoved.
					if (ApplicationData.BASEMAP_ONRESTART_SEARCH_LON != null
							&& ApplicationData.BASEMAP_ONRESTART_SEARCH_LAT != null) {
						double movePoint[] = new double[] {
								Double.valueOf(ApplicationData.BASEMAP_ONRESTART_SEARCH_LON),
								Double.valueOf(ApplicationData.BASEMAP_ONRESTART_SEARCH_LAT) };
						// Zooms in before animating so the single label is drawn at the searched
						// point at that scale.
						lMaps.setScale(25.1f);
						lMaps.animateTo(movePoint);
						ArrayList<MapControls.Label> mls = new ArrayList<MapControls.Label>();
						mls.add(lMaps.getControls().createLabel(
								ApplicationData.CUR_PARK_CHEWEI_LABLE_NAME,
								lMaps.getMap().map2World2f(movePoint),
								Color.rgb(51, 102, 153),
								Color.argb(200, 204, 153, 102), 14f, false));
						lMaps.getControls().refreshLabels(mls);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				break;
			case 65:
				if (bar != null && bar.isShowing()) {
					bar.dismiss();
				}
				break;
			case 66:
				// Colours each shown polygon from the entities in msg.obj: on the first entity
				// whose gid matches, it takes that entity's colour, parsed as an int, and type,
				// then breaks. Each non-matching entity seen before that resets the polygon to the
				// default blue with type2 "0". For entities [A, B] where only B matches, A first
				// sets the default and B then overwrites it. An empty entity list leaves every
				// polygon as it was, and polygons with a null obj are skipped.
				ArrayList<MapColorEntity> entities = (ArrayList<MapColorEntity>) msg
						.obj;
				ArrayList<com.zalmevex.mapview.MapPolygons.Polygon> list = carPackData
						.getShowPolygons();
				for (int i = 0; i < list.size(); i++) {
					for (int j = 0; j < entities.size(); j++) {
						String gid = entities.get(j).getGid();
						if (list.get(i).obj != null) {
							if (list.get(i).obj.equals(Integer.parseInt(gid))) {
								list.get(i).normalColor = Integer
										.parseInt(entities.get(j).getColor());
								((CarSpace) list.get(i).obj).type2 = entities
										.get(j).getType();

								break;
							} else {
								list.get(i).normalColor = Color.rgb(160, 216,
										243);
								((CarSpace) list.get(i).obj).type2 = "0";

							}
						}

					}
				}
				lMaps.getPolygons().refreshPolygons(list);
				lMaps.refreshMap();

				break;

			case 67:
				try {
					// Replaces the car-park data that message 66 reads its polygons from; message
					// 66 needs this to have been received first.
					carPackData = (CarPackData) msg.obj;
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				break;
			case 19158:
				if (map != null) {
					Marker marker = lMap.getControls().createMarker(bmp,
							lMap.getMap().map2World2f(map), SIZE, 0, 0);

					// markers is static and never cleared here, so each 19158 message adds one
					// more marker to those already drawn.
					markers.add(marker);
					lMap.getControls().refreshMarkers(markers);
					lMap.refreshMap();
				}

				break;
			case 10086: {
				try {
					// Zooms out to 5 first, then back to 28 below, once the recoloured polygons
					// are refreshed.
					lMaps.setScale(5f);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				try {
					if (dialogMaps.isShowing()) {
						if (dialogMaps != null) {
							dialogMaps.dismiss();
							dialogMaps = null;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The filtered polygons built by ReceiverMapMove; all are painted the same default
				// blue on lMapYan.
				ArrayList<com.zalmevex.mapview.MapPolygons.Polygon> poList = (ArrayList<com.zalmevex.mapview.MapPolygons.Polygon>) msg.obj;
				for (int i = 0; i < poList.size(); i++) {
					poList.get(i).normalColor = Color.rgb(160, 216, 243);
				}
				lMapYan.getPolygons().refreshPolygons(poList);
				lMapYan.refreshMap();
				try {
					lMaps.setScale(28.0f);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// moveLonlat is only non-null when showMapMoveMap had to switch floors, so the
				// label is drawn once the new floor has loaded.
				if (moveLonlat != null) {
					lMaps.animateTo(moveLonlat);
					ApplicationData.moveLonlat = moveLonlat;
					float ps[] = lMaps.getMap().map2World2f(moveLonlat);
					final Label label = lMaps.getControls()
							.createLabel("" + ApplicationData.chooseHelp // 绘制标注
									, ps, Color.BLACK,
									Color.WHITE, 12f, true);
					ArrayList<Label> labelList = new ArrayList<Label>();
					labelList.add(label);
					label.showBackGround(Color.WHITE, getResources().getColor(
							R.color.lableColor));
					lMaps.getControls().refreshLabels(labelList);

					lMaps.refreshMap();

					// Cleared so later 10086 messages from further broadcasts do not label the
					// same point again.
					moveLonlat = null;
				}

				break;
			}

			}
		};
	};

	@Override
	protected void onPause() {

		// Both popups are dismissed and nulled so that, after resuming, the toggle methods open
		// fresh windows instead of closing stale ones.
		try {
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
			if (popupWindows != null) {
				popupWindows.dismiss();
				popupWindows = null;
			}
			StatService.onPause(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		try {
			StatService.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// requestWindowFeature has to run before setContentView adds content, so it stays
			// first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_my_room);
			context = this;
			// setView must run before the receiver is registered, because the receiver's handlers
			// use lv and menuRight, which setView assigns.
			setView();
			receiverMapMove = new ReceiverMapMove();
			IntentFilter fileFilter = new IntentFilter();
			fileFilter.addAction(ApplicationData.MAP_GAIBIAN_YANSE);
			registerReceiver(receiverMapMove, fileFilter);

			// Decoded into the static bmp used by message 19158 for markers.
			bmp = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.ic_launcher);
			tmv = (TctMapView) findViewById(R.id.tct_map_view);
			tmv.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			douDes = new double[] { 114.668, 33.631, 114.689, 33.647 };

			// The polygon click callback is empty, so tapping a polygon does nothing on this
			// screen; the two trailing arguments match the (0, floor) pattern used by
			// tmv.getFloorMap in the floor buttons.
			tmv.init("周口师范", douDes, new MapPolygons.OnClickListener() {

				@Override
				public void onClick(Polygon polygon, PointUtil point) {

				}

			}, 0, 1);

			lMaps = tmv.getMapview().getLMap();

			// The residence flag shows only the room-name panel; otherwise the list shows at once
			// if the map data was already shown, or a progress dialog waits for the receiver.
			if (ApplicationData.isRuZhu) {
				lv.setVisibility(View.GONE);
				findViewById(R.id.center_map).setVisibility(View.GONE);
				findViewById(R.id.biaozhus_myroom).setVisibility(View.GONE);
				findViewById(R.id.wodeqinshi).setVisibility(View.VISIBLE);
				TextView tvTextView = (TextView) findViewById(R.id.textView1_wodeqisnhi_mingcheng);
				tvTextView.setText(ApplicationData.My_RuZhu_FangJian);
			} else {
				if (ApplicationData.isShowMap) {
					lv.setVisibility(View.VISIBLE);
				} else {
					dialogMap = ProgressDialog.show(context, null, "正在为您初始化数据...");
					dialogMap.setCancelable(true);
				}
				findViewById(R.id.center_map).setVisibility(View.GONE);
				findViewById(R.id.wodeqinshi).setVisibility(View.GONE);
				findViewById(R.id.biaozhus_myroom).setVisibility(View.GONE);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Zoom buttons multiply or divide the current scale by 3 while keeping rotation and skew, for
	 * example scale 10 becomes 30 or about 3.33. The six floor cases are identical except for the
	 * number and must be kept in step when one is changed.
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.erweiditu_imageButton2: {// 放大
			lMaps.animateTo(lMaps.getScale() * 3f, lMaps.getRotateAngle(),
					lMaps.getSkewAngle());
			break;
		}
		case R.id.imageButton1_suoxiao: {// 缩小
			lMaps.animateTo(lMaps.getScale() / 3f, lMaps.getRotateAngle(),
					lMaps.getSkewAngle());
			break;
		}
		case R.id.biaozhus_myroom: {// 楼层选择
			showCloseWindow();
			break;
		}
		case R.id.floor_1: {
			// Choosing the floor already shown only closes the chooser; showCloseWindow toggles,
			// and the chooser is open while a floor button is pressed.
			if ("1F".equals(menuRight.getText().toString())) {
				showCloseWindow();
				return;
			}
			menuRight.setText("1F");
			showCloseWindow();
			// The floor is recorded in both ApplicationData.parkID and localParkMapId, so that
			// showMapMoveMap compares against the floor really loaded.
			ApplicationData.parkID = 1;
			localParkMapId = 1;
			tmv.getFloorMap(0, 1);
			// Labels and lines from the previous floor are cleared, and any pending point is
			// dropped because it belonged to that floor.
			lMaps.getControls().refreshLabels(null);
			lMaps.getControls().refreshLines(null);
			ApplicationData.moveLonlat = null;
			// Makes the next "yanse" broadcast show the loading dialog while the new floor's
			// polygons are filtered.
			isshowthis = true;
			break;
		}
		case R.id.floor_2: {
			if ("2F".equals(menuRight.getText().toString())) {
				showCloseWindow();
				return;
			}
			menuRight.setText("2F");
			showCloseWindow();
			ApplicationData.parkID = 2;
			localParkMapId = 2;
			tmv.getFloorMap(0, 2);
			lMaps.getControls().refreshLabels(null);
			lMaps.getControls().refreshLines(null);
			ApplicationData.moveLonlat = null;
			isshowthis = true;
			break;
		}
		case R.id.floor_3: {
			if ("3F".equals(menuRight.getText().toString())) {
				showCloseWindow();
				return;
			}
			menuRight.setText("3F");
			showCloseWindow();
			ApplicationData.parkID = 3;
			localParkMapId = 3;
			tmv.getFloorMap(0, 3);
			lMaps.getControls().refreshLabels(null);
			lMaps.getControls().refreshLines(null);
			ApplicationData.moveLonlat = null;
			isshowthis = true;
			break;
		}
		case R.id.floor_4: {
			if ("4F".equals(menuRight.getText().toString())) {
				showCloseWindow();
				return;
			}
			menuRight.setText("4F");
			showCloseWindow();
			ApplicationData.parkID = 4;
			localParkMapId = 4;
			tmv.getFloorMap(0, 4);
			lMaps.getControls().refreshLabels(null);
			lMaps.getControls().refreshLines(null);
			ApplicationData.moveLonlat = null;
			isshowthis = true;
			break;
		}
		case R.id.floor_5: {
			if ("5F".equals(menuRight.getText().toString())) {
				showCloseWindow();
				return;
			}
			menuRight.setText("5F");
			showCloseWindow();
			ApplicationData.parkID = 5;
			localParkMapId = 5;
			tmv.getFloorMap(0, 5);
			lMaps.getControls().refreshLabels(null);
			lMaps.getControls().refreshLines(null);
			ApplicationData.moveLonlat = null;
			isshowthis = true;
			break;
		}
		case R.id.floor_6: {
			if ("6F".equals(menuRight.getText().toString())) {
				showCloseWindow();
				return;
			}
			menuRight.setText("6F");
			showCloseWindow();
			ApplicationData.parkID = 6;
			localParkMapId = 6;
			tmv.getFloorMap(0, 6);
			lMaps.getControls().refreshLabels(null);
			lMaps.getControls().refreshLines(null);
			ApplicationData.moveLonlat = null;
			isshowthis = true;
			break;
		}
		}
	}

	private void setView() {

		lv = (ListView) findViewById(R.id.listView1_wodeqinshi);
		// The adapter is backed by ApplicationData.list2; its getName, lat, lon and floorid
		// methods supply the item-click data.
		adapter = new MyRoomAdapter(context, ApplicationData.list2);
		lv.setAdapter(adapter);
		Button btShuoMing = (Button) findViewById(R.id.button1_shuoming);
		menuRight = (Button) findViewById(R.id.biaozhus_myroom);

		findViewById(R.id.back_more_myroomtbutton).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		btShuoMing.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCloseSMWindows();
			}
		});

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.yansebeijing);
		// Alpha 20 out of 255 leaves this background nearly transparent over the map.
		rl.getBackground().setAlpha(20);
		findViewById(R.id.buttonqiehuandaoliebiao).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Switches from the map back to the list; it is the reverse of what
						// showMapMoveMap does.
						findViewById(R.id.center_map).setVisibility(View.GONE);
						findViewById(R.id.listView1_wodeqinshi).setVisibility(
								View.VISIBLE);
					}
				});

		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				try {
					// The chosen name is stored first because both label paths read
					// ApplicationData.chooseHelp as the label text.
					ApplicationData.chooseHelp = adapter.getName(position);
					// The point is built from the adapter's lat value first and lon second;
					// showMapMoveMap passes the array on as is.
					double[] lonlat = { adapter.lat(position),
							adapter.lon(position) };
					showMapMoveMap(lonlat, adapter.floorid(position));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		findViewById(R.id.wodeqinshifangjiandedingwei).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(context)
								.setTitle("提示")
								.setMessage("您确定要启动定位服务吗？")
								.setNegativeButton("取消", null)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												// The room name shown in the residence panel,
												// trimmed, is matched against fixed name fragments,
												// each tied to one coordinate pair. The checks are
												// independent ifs, not else-ifs, so every fragment
												// the name contains triggers myBuildServier. A name
												// matching none does nothing after the dialog closes
												// and ApplicationData.name is set.
												TextView tv = (TextView) findViewById(R.id.textView1_wodeqisnhi_mingcheng);
												final String name = tv
														.getText().toString()
														.trim();
												ApplicationData.name = name;

												// Exact substring checks: a name containing "西苑10舍"
												// does not match this fragment, because "舍" must
												// directly follow the "1".
												if (name.indexOf("西苑1舍") >= 0) {
													double[] lonlat = {
															114.673668962153,
															33.6365004576802 };
													myBuildServier(lonlat[0],
															lonlat[1], name);
												}
												if (name.indexOf("西苑2舍") >= 0) {
													double[] lonlat = {
															114.673907019934,
															33.636854905537 };
													myBuildServier(lonlat[0],
															lonlat[1], name);
												}
												if (name.indexOf("西苑3舍") >= 0) {
													double[] lonlat = {
															114.673957590762,
															33.6372469885316 };
													myBuildServier(lonlat[0],
															lonlat[1], name);
												}
												if (name.indexOf("西苑4舍") >= 0) {
													double[] lonlat = {
															114.673957590762,
															33.6375977358359 };
													myBuildServier(lonlat[0],
															lonlat[1], name);
												}
												if (name.indexOf("西苑5舍") >= 0) {
													double[] lonlat = {
															114.674236005724,
															33.6379179554714 };
													myBuildServier(lonlat[0],
															lonlat[1], name);
												}
												if (name.indexOf("西苑6舍") >= 0) {
													double[] lonlat = {
															114.674249567497,
															33.6382910256389 };
													myBuildServier(lonlat[0],
															lonlat[1], name);
												}
												if (name.indexOf("西苑7舍") >= 0) {
													double[] lonlat = {
															114.673951414036,
															33.638739298815 };
													myBuildServier(lonlat[0],
															lonlat[1], name);
												}
												if (name.indexOf("西苑8舍") >= 0) {
													double[] lonlat = {
															114.674015675712,
															33.6392870933279 };
													myBuildServier(lonlat[0],
															lonlat[1], name);
												}
												if (name.indexOf("西苑9舍") >= 0) {
													double[] lonlat = {
															114.674037873139,
															33.6396586511907 };
													myBuildServier(lonlat[0],
															lonlat[1], name);
												}
												if (name.indexOf("西苑10舍") >= 0) {
													double[] lonlat = {
															114.674213105431,
															33.6400730482452 };
													myBuildServier(lonlat[0],
															lonlat[1], name);
												}
												if (name.indexOf("西苑11舍") >= 0) {
													double[] lonlat = {
															114.674263533126,
															33.6404802887627 };
													myBuildServier(lonlat[0],
															lonlat[1], name);
												}
												if (name.indexOf("西苑12舍") >= 0) {
													double[] lonlat = {
															114.674295912593,
															33.6408545814017 };
													myBuildServier(lonlat[0],
															lonlat[1], name);
												}
												if (name.indexOf("西苑13舍") >= 0) {
													double[] lonlat = {
															114.674355399119,
															33.6412376746236 };
													myBuildServier(lonlat[0],
															lonlat[1], name);
												}
												if (name.indexOf("西苑14舍") >= 0) {
													double[] lonlat = {
															114.674433384242,
															33.6416305670937 };
													myBuildServier(lonlat[0],
															lonlat[1], name);
												}
												if (name.indexOf("东苑1舍") >= 0) {
													double[] lonlat = {
															114.6816005180710,
															33.6372525560309 };
													myBuildServier(lonlat[0],
															lonlat[1], name);
												}
												if (name.indexOf("东苑2舍") >= 0) {
													double[] lonlat = {
															114.6816006440170,
															33.6375540545344 };
													myBuildServier(lonlat[0],
															lonlat[1], name);
												}
												if (name.indexOf("东苑3舍") >= 0) {
													double[] lonlat = {
															114.6816010057820,
															33.6380431995552 };
													myBuildServier(lonlat[0],
															lonlat[1], name);
												}
												if (name.indexOf("东苑4舍") >= 0) {
													double[] lonlat = {
															114.6815953492780,
															33.6383895219481 };
													myBuildServier(lonlat[0],
															lonlat[1], name);
												}
												if (name.indexOf("东苑5舍") >= 0) {
													double[] lonlat = {
															114.6806331816780,
															33.6372603355947 };
													myBuildServier(lonlat[0],
															lonlat[1], name);
												}
												if (name.indexOf("东苑6舍") >= 0) {
													double[] lonlat = {
															114.6806339218180,
															33.6375620405736 };
													myBuildServier(lonlat[0],
															lonlat[1], name);
												}
												if (name.indexOf("东苑7舍") >= 0) {
													double[] lonlat = {
															114.6806272862110,
															33.6380448717302 };
													myBuildServier(lonlat[0],
															lonlat[1], name);
												}
												if (name.indexOf("东苑8舍") >= 0) {
													double[] lonlat = {
															114.6806189880540,
															33.6383861098242 };
													myBuildServier(lonlat[0],
															lonlat[1], name);
												}
												if (name.indexOf("东苑9舍") >= 0) {
													double[] lonlat = {
															114.6809858514870,
															33.6388109580263 };
													myBuildServier(lonlat[0],
															lonlat[1], name);
												}
												if (name.indexOf("东苑10舍") >= 0) {
													double[] lonlat = {
															114.6811420114450,
															33.6402105228945 };
													myBuildServier(lonlat[0],
															lonlat[1], name);
												}
												if (name.indexOf("东苑11舍") >= 0) {
													double[] lonlat = {
															114.6810182173040,
															33.6405396200688 };
													myBuildServier(lonlat[0],
															lonlat[1], name);
												}
											}

											// Called with the first array value as lat and the
											// second as lon. It stores them as strings in
											// ApplicationData, shows a toast and closes this
											// screen, so the result is handed back through
											// ApplicationData only.
											private void myBuildServier(
													double lat, double lon,
													String name) {
												ToastUtil.showShort(context,
														"定位 宿舍所在区域 成功");
												ApplicationData.lon = lon + "";
												ApplicationData.lat = lat + "";
												finish();
											}
										}).create().show();
					}
				});
	}

	/**
	 * 在地图上定位到指定位置，楼层不同时先切换楼层，待地图加载完成后再标注
	 */
	private void showMapMoveMap(double[] lonlat, String floorid) {
		try {
			// Same floor: the map is shown and the label drawn at once. Another floor: the floor
			// is loaded and the point is left in moveLonlat for message 10086. For example, with
			// localParkMapId 0 and floorid "3", the button reads "3F", getFloorMap(0, 3) runs, and
			// the label appears after the next broadcast. A non-numeric floorid throws
			// NumberFormatException, which shows the error toast.
			if (localParkMapId == Integer.parseInt(floorid)) {

				// 切换
				lv.setVisibility(View.GONE);
				findViewById(R.id.wodeqinshi).setVisibility(View.GONE);
				findViewById(R.id.center_map).setVisibility(View.VISIBLE);
				moveLonlat = lonlat;
				ApplicationData.moveLonlat = moveLonlat;
				// Animates to the static copy just set, so other code reading
				// ApplicationData.moveLonlat sees the point currently shown.
				lMaps.animateTo(ApplicationData.moveLonlat);

				float ps[] = lMaps.getMap().map2World2f(moveLonlat);
				final Label label = lMaps.getControls()
						.createLabel("" + ApplicationData.chooseHelp // 绘制标注
								, ps, Color.BLACK,
								Color.WHITE, 12f, true);
				ArrayList<Label> labelList = new ArrayList<Label>();
				labelList.add(label);
				label.showBackGround(Color.WHITE, getResources().getColor(
						R.color.lableColor));
				lMaps.getControls().refreshLabels(labelList);

				lMaps.refreshMap();
				// Cleared at once because the label is already drawn; only the other branch leaves
				// it set.
				moveLonlat = null;
			} else {
				// The same bookkeeping as a floor button in doClick, and menuRight is made visible
				// so the user can change floor from here.
				isshowthis = true;
				localParkMapId = Integer.parseInt(floorid);
				ApplicationData.parkID = Integer.parseInt(floorid);
				lv.setVisibility(View.GONE);
				findViewById(R.id.wodeqinshi).setVisibility(View.GONE);
				findViewById(R.id.center_map).setVisibility(View.VISIBLE);
				menuRight.setText("" + floorid + "F");
				menuRight.setVisibility(View.VISIBLE);
				tmv.getFloorMap(0, Integer.parseInt(floorid));
				lMaps.getControls().refreshLabels(null);
				lMaps.getControls().refreshLines(null);
				// Set last, after labels are cleared, so message 10086 draws it on the new floor
				// once the broadcast arrives.
				moveLonlat = lonlat;
			}
		} catch (NumberFormatException e) {
			ToastUtil.showShort(context, "亲,出错了");
			e.printStackTrace();
		}

	}

	private void showCloseSMWindows() {
		if (popupWindows != null) {
			popupWindows.dismiss();
			popupWindows = null;
		} else {
			showSMWinDows();
		}
	}

	private void showSMWinDows() {
		View view = View.inflate(context, R.layout.shuoming_populwindow_item,
				null);
		popupWindows = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// Not focusable but touchable outside, so it closes on an outside tap without taking input
		// from the activity; a tap on its own view also closes it.
		popupWindows.setFocusable(false);
		popupWindows.setOutsideTouchable(true);
		popupWindows.setAnimationStyle(R.style.popwin_anim_style);
		popupWindows.showAtLocation((View) findViewById(R.id.center_map),
				Gravity.TOP, 0, 0);

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindows != null) {
					popupWindows.dismiss();
					popupWindows = null;
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		try {
			// unregisterReceiver throws if the receiver is not registered, which is why this sits
			// in the try block; moveLonlat is cleared so no later screen inherits a pending point.
			unregisterReceiver(receiverMapMove);
			tmv = null;
			ApplicationData.moveLonlat = null;
			isshowthis = false;
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	private void showCloseWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		} else {
			openPopulWindow();
		}
	}

	private void openPopulWindow() {
		final View view = View.inflate(context, R.layout.floor_choose_item,
				null);
		// Full width, shown at the right of the middle layout; its floor buttons lead to doClick,
		// which closes it through showCloseWindow.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		popupWindow.showAtLocation((View) findViewById(R.id.zhongjiande_rl),
				Gravity.RIGHT, 0, 0);
	}

	/**
	 * Runs on the main thread. The "result" extra selects the branch: "yanse" finishes map
	 * loading, and "ruzhu" switches to the residence panel with the room name from the "fangjian"
	 * extra.
	 */
	class ReceiverMapMove extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			lMapYan = tmv.getMapview().getLMap();

			String result = intent.getStringExtra("result");
			if (result.equals("yanse")) {
				if (isshowthis) {
					try {
						if (dialogMaps == null) {
							dialogMaps = ProgressDialog
									.show(context, null, "信息初始化中,请稍后...");
							dialogMaps.setCancelable(false);
						} else {
							dialogMaps.show();
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}

				// Polygons are read on the main thread, then filtered on a worker thread. A
				// polygon is kept once for each entry in ApplicationData.list that its obj equals,
				// so duplicate entries add it more than once. Polygons whose obj is null or equals
				// "null" are skipped.
				final ArrayList<Polygon> poList = ApplicationData.data
						.getShowPolygonsWithRooms();
				Log.i("infos", "xx:" + poList.size());
				final ArrayList<Polygon> poLists = new ArrayList<Polygon>();
				new Thread() {
					public void run() {
						for (int i = 0; i < poList.size(); i++) {

							Log.i("infos", "" + poList.get(i).obj);
							if (poList.get(i).obj != null
									&& !poList.get(i).obj.equals("null")) {
								for (int j = 0; j < ApplicationData.list.size(); j++) {
									if (poList.get(i).obj
											.equals(ApplicationData.list.get(j))) {
										Log.i("info",
												"相同:"
														+ ApplicationData.list
																.get(j));
										poLists.add(poList.get(i));
									}
								}
							}

						}

						// The worker thread hands its result to handler instead of touching views
						// itself; message 10086 then draws it on the UI thread.
						Message msg = new Message();
						msg.obj = poLists;
						msg.what = 10086;
						handler.sendMessage(msg);
					}

				}.start();
				// Recorded so that a later onCreate shows the list directly instead of waiting for
				// this broadcast.
				ApplicationData.isShowMap = true;
				try {
					// dialogMap is only created in onCreate's waiting path; when it is null the
					// exception is caught and the list is not revealed here.
					if (dialogMap.isShowing()) {
						dialogMap.dismiss();
						lv.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if (result.equals("ruzhu")) {
				// Persisted in ApplicationData so that the next onCreate opens straight on the
				// residence panel.
				ApplicationData.isRuZhu = true;
				String fangjian = intent.getStringExtra("fangjian");
				TextView tvTextView = (TextView) findViewById(R.id.textView1_wodeqisnhi_mingcheng);
				tvTextView.setText(fangjian);
				lv.setVisibility(View.GONE);
				findViewById(R.id.center_map).setVisibility(View.GONE);
				findViewById(R.id.biaozhus_myroom).setVisibility(View.GONE);
				findViewById(R.id.wodeqinshi).setVisibility(View.VISIBLE);
			}
		}

	}

}
