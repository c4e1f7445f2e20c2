/*
 * Full-screen map screen where the user taps a spot to pick a route start or end point, which one
 * being set by the intent's "flag" extra. onCreate builds the map view, registers a broadcast
 * receiver and installs a tap listener. Each tap replaces the single label in the static labels
 * list, and pressing that label's button writes the tapped coordinates into the start or end
 * fields of ApplicationData and closes the screen. Other screens steer this one through shared
 * state: onRestart reads ApplicationData.lon/lat/name, and a MAP_SEARCH_TO_MOVE broadcast makes
 * the handler jump to the stored search coordinates. A popup of floor buttons swaps the floor
 * shown and clears labels and lines.
 */
package com.zalmevex.zksf.view.natives;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevex.mapview.MapControls;
import com.zalmevex.mapview.MapPolygons;
import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.util.PointUtil;
import com.zalmevex.zksf.R;
import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.model.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class DiTuXuanDianActivity extends Activity{
	private Bitmap bmLeft;
	List<MapControls.Marker> showallMarkers = new ArrayList<MapControls.Marker>();
	int ff = 1;
	String startaId = null;
	String endaId = null;
	MapView mv;
	private PopupWindow popupWindow;
	private TextView biaoti;
	public TctMapView tmv;
	private Button menuRight;
	DiTuXuanDianActivity context;
	/**
	 * These static fields outlive any one instance of the screen. Markers added by message 19158
	 * pile up here across instances, and lMap is replaced on each onCreate.
	 */
	public static List<MapControls.Marker> markers = new ArrayList<MapControls.Marker>();
	public static MapView.LMap lMap;
	public static List<MapControls.Label> labels=new ArrayList<MapControls.Label>();
	/**
	 * Point of the most recent tap, as given by PointUtil.map. The label button reads it later, so
	 * it always holds the latest tap, not the one present when the label was made.
	 */
	private static double[] lonlat=null;
	private String flag;
	public static final float SIZE = 20f;
	public static Bitmap bmp;
	static double[] map;	
	private ProgressDialog bar;
	/**
	 * Runs only when the screen returns from being stopped. onPause has already cleared lat/lon by
	 * then, so only values another screen set while this one was in the background reach this
	 * code.
	 */
	@Override
	protected void onRestart() {
		try {
			if(ApplicationData.lon != null && ApplicationData.lat != null){
				double[] dous = new double[2];
				// Here the array holds latitude at index 0 and longitude at index 1. A non-numeric
				// string throws NumberFormatException, which the catch below only logs.
				dous[0] = Double.parseDouble(ApplicationData.lat);
				dous[1] = Double.parseDouble(ApplicationData.lon);
				lMap.animateTo(dous);
				lMap.getMap().map2World2f(dous);
				ArrayList<MapControls.Label> mls = new ArrayList<MapControls.Label>();
				mls.add(lMap.getControls().createLabel(
						ApplicationData.name, lMap.getMap()
						.map2World2f(dous), Color.BLACK,
						Color.WHITE, 16, false)); 
				lMap
				.getControls().refreshLabels(mls);

				lMap.refreshMap();
				// Clearing the shared values makes the jump and label happen once per value set,
				// not on every later restart.
				ApplicationData.lon = null;
				ApplicationData.lat = null;
				ApplicationData.name = null;
				// The scale is set after animateTo, so the final zoom is 80 whatever the animation
				// left.
				lMap.setScale(80f);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onRestart();
	}
	@Override
	protected void onPause() {
		try {
			// Drops any stale lat/lon set before leaving, so onRestart does not reuse them.
			ApplicationData.lat = null;
			ApplicationData.lon = null;
			if(popupWindow!=null){
				popupWindow.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onPause();
	}
	  /**
	   * Built during field setup, so it is tied to the thread that creates the activity. Message
	   * 19158 draws a marker, 64 jumps to a search result and 65 hides the progress dialog.
	   */
	  public  Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 19158:// 绘制位置标记
					 // Each message appends one more marker at the static map point using the
					 // static bmp, then redraws with the whole list.
					 if(map!=null){
						  MapControls.Marker marker = lMap.getControls().createMarker(bmp,
								   lMap.getMap().map2World2f(map),SIZE,0,0);
								    markers.add(marker);
									lMap.getControls().refreshMarkers(markers);
									lMap.refreshMap(); 
						  }
					break;
				 case 64:// 移动到搜索结果位置
			            try {
			            	if(ApplicationData.BASEMAP_ONRESTART_SEARCH_LON!=null&&ApplicationData.BASEMAP_ONRESTART_SEARCH_LAT!=null){
			            		// Unlike onRestart, this array holds longitude first and latitude
			            		// second. If either search value is null, nothing moves.
			            		double[] movePoint = {Double.valueOf(ApplicationData.BASEMAP_ONRESTART_SEARCH_LON),Double.valueOf(ApplicationData.BASEMAP_ONRESTART_SEARCH_LAT)};//将要跳至的地图位置
					    		lMap.setScale(64);
					    		lMap.animateTo(movePoint);
					    		ArrayList<MapControls.Label> mls = new ArrayList<MapControls.Label>();
					    		mls.add(lMap
					        				.getControls().createLabel(ApplicationData.CUR_PARK_CHEWEI_LABLE_NAME, lMap.getMap()
					        				.map2World2f(movePoint), Color.rgb(51, 102, 153),Color.argb(200, 204, 153, 102), 14, false)); 
					        		lMap
					        				.getControls().refreshLabels(mls); 
					    	}	
			            }catch(NumberFormatException e){
			            	e.printStackTrace();
			            }
			            break;
			        case 65:// 隐藏进度框
			            if (bar != null && bar.isShowing()) {
			                bar.dismiss();
			            }
			            break;
				default:
					break;
				}
			};
		};
	private double[] douDes;
	private ReceiverMapMove receiverMapMove;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		try {
			// The title feature must be requested before setContentView, or the window call
			// throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.map_for_navigate);
			context=this;
			getIntentData();
			// The icon shown as the tap label's button, the button that confirms the choice.
			bmLeft = BitmapFactory.decodeResource(context.getResources(), R.drawable.dituxuandian_xuanze);
			receiverMapMove = new ReceiverMapMove();
    		IntentFilter fileFilter = new IntentFilter();
    		fileFilter.addAction(ApplicationData.MAP_SEARCH_TO_MOVE);
    		// Left registered until onDestroy, so search broadcasts move the map even while the
    		// screen is paused.
    		registerReceiver(receiverMapMove, fileFilter);
    		tmv=(TctMapView) findViewById(R.id.tct_map_view);
    		tmv.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    		douDes = new double[] {
    				 114.668,33.631,
    				 114.689,33.647
    				};
    		// Takes the area name, the douDes values and a polygon click listener that does
    		// nothing, so only taps on the map itself, handled below, have any effect.
    		tmv.init("周口师范",douDes, new MapPolygons.OnClickListener() {
				
				@Override
				public void onClick(MapPolygons.Polygon polygon, PointUtil pointUtil) {
				}
			},0,1);
			setView();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	// Runs outside the try above, so a failure inside the try still reaches here with whatever
    	// tmv holds.
    	lMap=tmv.getMapview().getLMap();
    	lMap.setOnClickListener(new MapView.OnClickListener() {
			
			@Override
			public void onClick(MapView arg0, PointUtil arg1) {
				try {
					lonlat=arg1.map;
					Log.i("pointinfo", lonlat[0]+":"+lonlat[1]);
					Log.i("pointinfo",""+flag);
					// Clearing first keeps at most one label on the map, so a new tap moves the
					// choice rather than adding a second point.
					labels.clear();
					MapControls.Label label;
					if("start".equals(flag)){
						label = lMap
								.getControls().createLabel("起点", lMap.getMap()
								.map2World2f(lonlat),Color.BLACK, Color.WHITE,
								12, true); 
					}else{
					   label = lMap
								.getControls().createLabel("终点", lMap.getMap()
								.map2World2f(lonlat), Color.BLACK,Color.WHITE,
								12, true); 
					}
					 label.setOnLeftButtonClickListener(new MapControls.OnLabelClickListener() {
						@Override
						public void onClick(MapControls.Label arg0) {
							try {
								   // Reads ApplicationData.flag rather than the field;
								   // getIntentData sets both to the same intent value.
								   if("start".equals(ApplicationData.flag)){
										 	ApplicationData.SOUSUO_RESULT_startNAME="起点已选定";
					    				    // Index 1 of the tap point is stored as longitude and
					    				    // index 0 as latitude.
					    				    ApplicationData.SOUSUO_RESULT_startLON=String.valueOf(lonlat[1]);
					    				    ApplicationData.SOUSUO_RESULT_startLAT=String.valueOf(lonlat[0]);
									}else{
										ApplicationData.SOUSUO_RESULT_endNAME="终点已选定";
					    				ApplicationData.SOUSUO_RESULT_endLON=String.valueOf(lonlat[1]);
					    				ApplicationData.SOUSUO_RESULT_endLAT=String.valueOf(lonlat[0]);
									}
								
							
							// Closing the screen returns to the caller, which picks up the chosen
							// point from ApplicationData.
							finish();
							} catch (Exception e) {
							}	
						}
					},Color.WHITE,Color.WHITE, bmLeft,null);

					// Gives the label a white background with a black border so it stands out on
					// the map.
					label.showBackGround(Color.WHITE,Color.BLACK);

					labels.add(label);
					lMap
							.getControls().refreshLabels(labels);
					lMap.refreshMap();
				} catch (Exception e) {
				}
			
				
			} 
		});
      }
	/**
	 * Copies the intent's "flag" into ApplicationData as well, so the label button and other
	 * screens see the same mode.
	 */
	private void getIntentData() {
		 Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		ApplicationData.flag=flag;
	}
	/**
	 * Branches on the clicked view's id: two zoom buttons, six floor buttons and the floor menu
	 * toggle.
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton1_suoxiao:
			// Scale is divided or multiplied by 3 while rotation and skew stay as they are; for
			// example, 90 becomes 30 here and 270 in the next case.
			lMap.animateTo(lMap.getScale()/3, lMap.getRotateAngle(), lMap.getSkewAngle());
			break;
		case R.id.erweiditu_imageButton2:
			lMap.animateTo(lMap.getScale()*3, lMap.getRotateAngle(), lMap.getSkewAngle());
			break;
		case R.id.floor_1:// 一楼
			// Picking the floor already shown only closes the popup, which saves reloading the
			// map.
			if("1F".equals(menuRight.getText().toString())){
				showCloseWindow();
				return;
			}
			menuRight.setText("1F");
			showCloseWindow();
			tmv.getFloorMap(0, 1);
			// Passing null clears the labels and route lines drawn on the previous floor.
			lMap
			.getControls().refreshLabels(null);
		lMap
			.getControls().refreshLines(null);
			break;
		case R.id.floor_2:// 二楼
			if("2F".equals(menuRight.getText().toString())){
				showCloseWindow();
				return;
			}
			menuRight.setText("2F");
			showCloseWindow();
			tmv.getFloorMap(0, 2);
			lMap
			.getControls().refreshLabels(null);
		lMap
			.getControls().refreshLines(null);
			break;
		case R.id.floor_3:// 三楼
			if("3F".equals(menuRight.getText().toString())){
				showCloseWindow();
				return;
			}
			menuRight.setText("3F");
			showCloseWindow();
			tmv.getFloorMap(0, 3);
			lMap
			.getControls().refreshLabels(null);
		lMap
			.getControls().refreshLines(null);
			break;
		case R.id.floor_4:// 四楼
			if("4F".equals(menuRight.getText().toString())){
				showCloseWindow();
				return;
			}
			menuRight.setText("4F");
			showCloseWindow();
			tmv.getFloorMap(0, 4);
			lMap
			.getControls().refreshLabels(null);
		lMap
			.getControls().refreshLines(null);
			break;
		case R.id.floor_5:// 五楼
			if("5F".equals(menuRight.getText().toString())){
				showCloseWindow();
				return;
			}
			menuRight.setText("5F");
			showCloseWindow();
			tmv.getFloorMap(0, 5);
			lMap
			.getControls().refreshLabels(null);
		lMap
			.getControls().refreshLines(null);
			break;
		case R.id.floor_6:// 六楼
			if("6F".equals(menuRight.getText().toString())){
				showCloseWindow();
				return;
			}
			menuRight.setText("6F");
			showCloseWindow();
			tmv.getFloorMap(0, 6);
			lMap
			.getControls().refreshLabels(null);
		lMap
			.getControls().refreshLines(null);
			break;
		case R.id.biaozhus:
			showCloseWindow();
			break;
		}
	}
   private void setView() {
		menuRight = (Button) findViewById(R.id.biaozhus);
		biaoti=(TextView) findViewById(R.id.navigatedaohang_textView1);
		
		// Any flag other than "start", null included, is treated as choosing the end point.
		if(flag!=null&&flag.equals("start")){
			biaoti.setText("起点");
		}else{
			biaoti.setText("终点");
		}
		setListeners();

	}

	private void setListeners() {
		try {
			findViewById(R.id.navigatedaohang_back_home).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
						
	}
    
    @Override
    protected void onDestroy() {
    	try {
    		 // Wrapped in try because unregistering a receiver that was never registered throws
    		 // IllegalArgumentException, which can happen if onCreate failed before registering.
    		 unregisterReceiver(receiverMapMove);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	super.onDestroy();
    }
	/**
	 * Moves no map state itself; it posts message 64 so the map work runs in the handler.
	 */
	class ReceiverMapMove extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	handler.sendEmptyMessage(64);
        }
    }
    
    // 弹出地图层级窗口
    private void showCloseWindow() {
        // Works as a toggle: an open popup is closed and released, otherwise a new one is shown.
        // onPause dismisses the window but keeps the reference, so the next call after that only
        // releases it.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        } else {
            openPopulWindow();
        }
    } 
    // 弹出框
    private void openPopulWindow() {
        View view = android.view.View.inflate(context, R.layout.floor_choose_item,
                null);
            popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, true);
        

        // Overrides the true passed to the constructor, so the popup does not take focus.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.showAtLocation((View) findViewById(R.id.center_qiantaode_map),
                Gravity.RIGHT, 0, 0);
    }
    
    // 获取GPS
	private double[] getGPS() {
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		List<String> providers = lm.getProviders(true);
		Location l = null;
		// Walks the enabled providers from last to first and stops at the first one with a last
		// known fix.
		for (int i = providers.size() - 1; i >= 0; i--) {
			l = lm.getLastKnownLocation(providers.get(i));
			if (l != null)
				break;
		}
		// Returns latitude then longitude, or {0, 0} if no provider had a fix; the toast appears
		// only when a fix was found.
		double[] gps = new double[2];
		if (l != null) {
			gps[0] = l.getLatitude();
			gps[1] = l.getLongitude();
			ToastUtil.showShort(context, "定位成功");
		}
		return gps;
	}

	
}
