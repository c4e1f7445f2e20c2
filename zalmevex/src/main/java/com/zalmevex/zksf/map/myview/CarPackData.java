/*
 * Loads one map's data and turns it into map view objects. updata starts a BinaryDataUtil
 * download. Its callbacks turn roads, polygons, models and points into MapPolygons, MapModels and
 * MapControls texts, and sort them into lists by the JSON id in each record's other field. While
 * isRunning is true every getShow... method returns an empty list; onRecvEnd, posted through
 * mUIThread, clears the flag and calls the listener. Bed polygons get a click listener that shows
 * a label and, for beds in the check-in colour, can send a check-in request whose result comes
 * back through handler.
 */
package com.zalmevex.zksf.map.myview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.zalmevex.mapview.DefaultMap;
import com.zalmevex.mapview.MapControls;
import com.zalmevex.mapview.MapModels;
import com.zalmevex.mapview.MapPolygons;
import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.util.BinaryDataUtil;
import com.zalmevex.mapview.util.PointUtil;
import com.zalmevex.mapview.util.PolygonUtil;
import com.zalmevex.zksf.R;
import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.model.net.HttpClientPost;
import com.zalmevex.zksf.model.utils.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CarPackData
{
	/**
	 * Receives the finished data. It is called from the post in onRecvEnd, or from a marker image
	 * task's onPostExecute.
	 */
	public interface OnRecvEndListener
	{
		void onRecvEnd(CarPackData data);
	}
	
	private MapView.LMap lMap;
	private MapPolygons mapPolygons;
	private MapControls mapControls;
	private MapModels mapModels;
	private static final String KEY_ID = "id";
	private static final String KEY_FONTCOLOR = "fontColor";
	private static final String KEY_FONTSIZE = "fontSize";
	private static final String KEY_IMAGE_SIZE = "imgsize";
	private static final String KEY_IMAGE = "markerIcon";
	/**
	 * Font size given to every road name label.
	 */
	private static float FONT_SIZE = 14;
	private int carParkID, floorID;
	private static String urlRoot = ApplicationData.BASE_BASE_URL +"/servlet/DataServlet";
	private Context context;
	private MapPolygons.OnClickListener carSpaceClickListener;
	private OnRecvEndListener listener;
	private long currentVersion;
	/**
	 * Fill colour of the last roomBed polygon received. A bed click compares the polygon's
	 * normalColor with it to choose which label to show.
	 */
	private int norMalColor = 0;
	/**
	 * Image for the check-in button on bed labels, decoded in the constructor.
	 */
	private Bitmap bmRight;
	private Dialog dialogruzhu;
	public CarPackData()
	{
		
	}
	
	public CarPackData(MapView.LMap lMap,OnRecvEndListener listener,
			MapPolygons.OnClickListener carSpaceClickListener, Context context,
			int carParkID, int floorID)
	{
		this.listener = listener;
		this.carSpaceClickListener = carSpaceClickListener;
		this.context = context;
		this.carParkID = carParkID;
		// floorID is taken from ApplicationData.parkID; it is used both in the cache key and in
		// the floorid query value.
		this.floorID = ApplicationData.parkID;
		this.lMap = lMap;
		
		// The map layers and map are read from lMap here, so lMap must already have its controls,
		// polygons, models and map when this constructor runs.
		mapControls = lMap.getControls();
		mapPolygons = lMap.getPolygons();
		mapModels = lMap.getModels();
		defaultMap = lMap.getMap();
		
		// new Handler() binds to the constructing thread's Looper, so onRecvEnd's callback runs on
		// whatever thread built this object.
		mUIThread = new Handler();
		if((bmRight == null)||(bmRight.isRecycled()))
		{
			bmRight = BitmapFactory.decodeResource(context.getResources(), 
					R.drawable.ruzhu_tp_map);
		}
	}
	
	
	public List<MarkerObj> getMarkerObjs()
	{
		return markerObjs;
	}
	public HashMap<String, Integer> getGengxColor()
	{
		return gengxColor;
	}
	/**
	 * True from the start of updata until the load ends. Meanwhile the getShow... methods return
	 * empty lists and updata refuses to start another load.
	 */
	private boolean isRunning = false;
	/**
	 * Cleared once updata has started its first load. It decides the setReadModel argument, and it
	 * forces the lists to be cleared on the first version record.
	 */
	private boolean first = true;
	/**
	 * Number of marker images still pending. It is raised for each marker point and lowered in
	 * onPostExecute, so an image task ends the load only when the count reaches 0 after the binary
	 * data has ended.
	 */
	private int lastMarkerCount = 0;
	/**
	 * Set by onRecvEnd. Together with lastMarkerCount reaching 0, it lets the last image task
	 * finish the load.
	 */
	private boolean binaryDataFinish = false;
	private DefaultMap defaultMap;
	public boolean isRunning()
	{
		return isRunning;
	}
	
	private ArrayList<MapPolygons.Polygon> carSpaces = new ArrayList<>();
	private ArrayList<MapPolygons.Polygon> roads = new ArrayList<>();
	private ArrayList<MapPolygons.Polygon> showpolygons = new ArrayList<>();
	
	private ArrayList<MapPolygons.Polygon> buildingpolygons = new ArrayList<>();
	private ArrayList<MapPolygons.Polygon> buildingRoompolygons = new ArrayList<>();
	private ArrayList<MapPolygons.Polygon> roomBedpolygons = new ArrayList<>();
	private ArrayList<MapControls.Text> buildingNames = new ArrayList<>();
	private ArrayList<MapControls.Text> buildingRoomNames = new ArrayList<>();
	private ArrayList<MapControls.Text> roomBedNames = new ArrayList<>();
	private ArrayList<MapModels.Model> models = new ArrayList<>();
	
	private ArrayList<MapControls.Text> roadNames = new ArrayList<>();
	private ArrayList<MapControls.Text> wideRoadNames = new ArrayList<>();
	private ArrayList<MapControls.Text> modelNames = new ArrayList<>();
	/**
	 * The key is area name + building name + room number + bed name with 上 and 下 removed, so an
	 * upper and a lower bed share one key and the later id wins.
	 */
	public HashMap<String, Integer> gengxColor = new HashMap<>();//存床位与多边形ID的对应关系
	private ArrayList<MapControls.Marker> markers = new ArrayList<>();
	private ArrayList<MapControls.Marker> alwaysmarkers = new ArrayList<>();//显示兴趣点的集合，默认显示在地图上的集合

	/**
	 * 返回所有要显示的多边形的集合。
	 * @return 多边形的集合，不能在外部修改。
	 */
	public ArrayList<MapPolygons.Polygon> getShowPolygons()
	{
		// A new list is built on each call, so callers can keep it while a later load clears the
		// fields. Buildings come first, then roads, then car spaces.
		ArrayList<MapPolygons.Polygon> ret ;
		if(isRunning)
		{
			ret = new ArrayList<>();
		}else
		{
			ret = new ArrayList<>();
			ret.addAll(buildingpolygons);
			ret.addAll(roads);
			ret.addAll(carSpaces);
		}
		return ret;
	}

	
	/**
	 * 返回所有要显示的多边形的集合。
	 * @return 多边形的集合，不能在外部修改。
	 */
	public ArrayList<MapPolygons.Polygon> getShowPolygonsWithRooms()
	{
		ArrayList<MapPolygons.Polygon> ret ;
		if(isRunning)
		{
			ret = new ArrayList<>();
		}else
		{
			// Like getShowPolygons, with the room and bed polygons inserted after the buildings
			// and before the roads.
			ret = new ArrayList<>();
			ret.addAll(buildingpolygons);
			ret.addAll(buildingRoompolygons);
			ret.addAll(roomBedpolygons);
			ret.addAll(roads);
			ret.addAll(carSpaces);
		}
		return ret;
	}


	/**
	 * 返回所有要显示的三维模型的集合。
	 * @return 三维模型的集合，不能在外部修改。
	 */
	public ArrayList<MapModels.Model> getShowModels()
	{
		ArrayList<MapModels.Model> ret;
		if (isRunning)
		{
			ret = new ArrayList<>();
		} else
		{
			ret = new ArrayList<>();
			ret.addAll(models);
		}
		return ret;
	}

	
	/**
	 * 返回所有要显示的文本的集合。
	 * @return 文本的集合，不能在外部修改。
	 */
	public ArrayList<MapControls.Text> getShowTexts()
	{
		ArrayList<MapControls.Text> ret;
		if (isRunning)
		{
			ret = new ArrayList<>();
		} else
		{
			ret = new ArrayList<>();
			// Only wide road, building and road names are included; room and bed names come from
			// their own getters.
			ret.addAll(wideRoadNames);
			ret.addAll(buildingNames);
			ret.addAll(roadNames);
		}
		return ret;
	}

	public ArrayList<MapPolygons.Polygon> getBuildingpolygons() {
		return buildingpolygons;
	}

	public ArrayList<MapPolygons.Polygon> getBuildingRoompolygons() {
		return buildingRoompolygons;
	}

	
	public ArrayList<MapPolygons.Polygon> getRoomBedpolygons() {
		return roomBedpolygons;
	}

	public ArrayList<MapControls.Text> getBuildingNames() {
		return buildingNames;
	}

	public ArrayList<MapControls.Text> getBuildingRoomNames() {
		return buildingRoomNames;
	}
	public ArrayList<MapControls.Text> getRoomBedNames() {
		return roomBedNames;
	}


	/**
	 * 返回要显示的marker
	 * @return 要显示的marker对象的集合
	 */

	public ArrayList<MapControls.Marker> getShowMarkers()
	{
		ArrayList<MapControls.Marker> ret;
		if(isRunning)
		{
			ret = new ArrayList<>();
		}else
		{
			ret = new ArrayList<>();
			ret.addAll(markers);
		}
		return ret;
	}

	public ArrayList<MapControls.Marker> getAlwaysmarkers() {
		return alwaysmarkers;
	}

	/**
	 * Returns true once a load has started, and false if a load is already running or the setup
	 * threw.
	 */
	public boolean updata()
	{//获取地图信息
		if (!isRunning)
		{
			isRunning = true;
			try
			{
				// The cache key names the park and floor. The request always asks for version -1
				// and parkid 0, and only the floor id varies.
				BinaryDataUtil bdu = new BinaryDataUtil("park-" + carParkID + "-" + floorID, context);
				currentVersion = bdu.getCurrentVersion();
				String urlStr = urlRoot
						+ "?action=getMapData&version=-1"
						+ "&parkid=0"
						+ "&floorid=" + floorID;
				bdu.setReadModel(!first);
				bdu.setRecvAsync(true);
				bdu.setStringCharset("utf-8");
				// These callbacks run while BinaryDataUtil parses records. They fill the lists
				// that the getters keep hidden until isRunning is cleared.
				bdu.asyncGetData(urlStr, new BinaryDataUtil.OnRecvListener()
				{
					@Override
					public void onRecvVersion(long version)
					{
						// On the first load, or when the incoming version is newer than
						// currentVersion, the lists are emptied; markerObjs, alwaysmarkers and
						// gengxColor are not cleared here.
						if (first || (version > currentVersion))
						{
							carSpaces.clear();
							roads.clear();
							buildingpolygons.clear();
							buildingRoompolygons.clear();
							roomBedpolygons.clear();
							buildingNames.clear();
							buildingRoomNames.clear();
							roomBedNames.clear();
							models.clear();
							markers.clear();
							
							roadNames.clear();
							wideRoadNames.clear();
							modelNames.clear();

						}
					}

					@Override
					public void onRecvStart()
					{
						// Reset at each start, so pending markers from an earlier load do not hold
						// back this load's end.
						lastMarkerCount = 0;
						binaryDataFinish = false;
					}

					
					@Override
					public void onRecvEnd()
					{
						binaryDataFinish = true;
						// isRunning is cleared and the listener called on mUIThread, so a listener
						// that reads the getters on that thread sees the finished lists.
						mUIThread.post(new Runnable()
						{
							@Override
							public void run()
							{
								CarPackData.this.isRunning = false;
								listener.onRecvEnd(CarPackData.this);
							}
						});
					}


					@Override
					public void onGuidRoadRecv(int id, String name, double[] startPos, double[] endPos)
					{

					}

					@Override
					public void onRoadRecv(int id,String name,double[] points,String other,int color1, float width)
					{
						// The map points become a world line and its centre is kept as the name
						// position. The line is then widened by width metres, converted to world
						// units, into a polygon.
						float[] ps = PolygonUtil.newLinePoints(defaultMap.map2World2f(points), 1);
						float[] position = PolygonUtil.getLineCenter(ps);
						ps = PolygonUtil.newPolygonPoints(
								PolygonUtil.lineToPolygon(ps, defaultMap.meter2World(width)), 1);
						MapPolygons.Polygon p = mapPolygons.createPolygon(ps, color1, 0, false);
						
						if (p != null)
						{
							roads.add(p);
				
							// A null name or the text "null" gets no label. Otherwise other must
							// be JSON with id, fontColor and fontSize, or the exception skips the
							// label while the road polygon stays. An id of cityRoad goes to
							// wideRoadNames and road goes to roadNames; the text is made for any
							// other id but kept in no list.
							if (name != null && !name.equalsIgnoreCase("null"))
							{
								try
								{
									JSONObject jo = new JSONObject(other);
									String type = jo.getString(KEY_ID);
									int color = jo.getInt(KEY_FONTCOLOR);
									float fontSize = (float) jo.getDouble(KEY_FONTSIZE);
									MapControls.Text t = mapControls.createText(
											name, position,color,FONT_SIZE);
									if (type.equalsIgnoreCase("cityRoad"))
									{

										wideRoadNames.add(t);
									} else if (type.equalsIgnoreCase("road"))
									{
										roadNames.add(t);
									}  

								} catch (Exception e)
								{
									e.printStackTrace();
								}

							}
						}
					}

					@Override
					public void onRecvError(Exception e)
					{
					}
					
					@Override
					public void onPolygonRecv(int id, String name, double[] points, String other, int color1, int color2, int borderColor1, int borderColor2)
					{

						// Built for every polygon record but attached only to roomBed polygons. It
						// captures this record's other JSON and name for use when the bed is
						// clicked.
						MapPolygons.OnClickListener polygonsListener = new MapPolygons.OnClickListener()
						{
							
							@Override
							public void onClick(MapPolygons.Polygon p, PointUtil point)
							{
								try {
									JSONObject jo = new JSONObject(other);
									String id = jo.getString("id");//房间ID 区域+楼号+寝室号+
									String areaname = jo.getString("areaname");//寝室所属区域名称
									 String buildname = jo.getString("buildname");//寝室楼名称
									 String roomnum = jo.getString("roomnum");//寝室号
									// A bed whose normal colour equals norMalColor shows only a
									// label; one in rgb(160, 216, 243) shows a label with a
									// check-in button; any other colour shows just the bed name. A
									// missing JSON key throws and shows nothing.
									if(p.normalColor == norMalColor){
										// The label is passed as a one-element list to
										// refreshLabels, and the map is then redrawn so it
										// appears.
										MapControls.Label label = mapControls.createLabel(buildname+name+"号床位", point.world, Color.BLACK, Color.WHITE, 12f, true);
										ArrayList<MapControls.Label> labellist = new ArrayList<>(); 
										labellist.add(label);
										label.showBackGround(Color.WHITE, CarPackData.this.context.getResources().getColor(R.color.lableColor));
										mapControls.refreshLabels(labellist);
										lMap.refreshMap();
									}else if(p.normalColor == Color.rgb(160, 216, 243)){//入住
										MapControls.Label label = mapControls.createLabel(buildname+name+"号床位", point.world, Color.BLACK, Color.WHITE, 12f, true);
										label.setOnRightButtonClickListener(new MapControls.OnLabelClickListener()
										{

											@Override
											public void onClick(final MapControls.Label l)
											{
												try {
													// The student_Info preference money must be exactly
													// "true" to go on; any other value, including the
													// empty default, shows the unpaid notice instead.
													SharedPreferences sp = context.getSharedPreferences("student_Info", Context.MODE_PRIVATE);
													String shifoujiaofei = sp.getString("money", "");//true就是已交没问题 false就是未交
													if(shifoujiaofei.equals("true")){//已经交钱了
														new AlertDialog.Builder(context)
														.setTitle("入住提示：")
														.setMessage("您确实要入住  "+buildname+" "+roomnum+"号房间  "+name+"号床位吗？")
														.setNegativeButton("取消", null).
														setPositiveButton("确定",
			 													new DialogInterface.OnClickListener() {
			 														
			 					 				                         @Override
			 					 				                         public void onClick(DialogInterface dialog, int which) {
			 					 				                        	SharedPreferences sp = context.getSharedPreferences("student_Info", Context.MODE_PRIVATE);
			 					 				                        	String studentID = sp.getString("usernum", "");
			 					 				                        	 // The query carries the student number, area,
			 					 				                        	 // building, room number and bed name, joined as they
			 					 				                        	 // are.
			 					 				                        	 String url = ApplicationData.VALIDATE_BASE_URL + "/wbjk_updateStuRoomInfo.do?" +
			 					 					     						    "stuNum=" + studentID +
			 					 					     						    "&areaName=" + areaname +
			 					 					     						    "&buildName=" + buildname +
			 					 					     						    "&roomId=" + roomnum +
			 					 					     						    "&roomNum=" + name;
			 					 				                         	// Calendar.MONTH counts from 0, hence the +1. The
			 					 				                         	// parts are not zero-padded, so month 3 and day 7
			 					 				                         	// give a date ending in -3-7.
			 					 				                         	Calendar calendar = Calendar.getInstance();
			 					 	 									int nian = calendar.get(calendar.YEAR);
			 					 	 									int yue = calendar.get(calendar.MONTH)+1;
			 					 	 									int ri = calendar.get(calendar.DAY_OF_MONTH);
			 					 				                        	String date = nian+"-"+yue+"-"+ri;
			 					 				                        	 // skey is the upper-cased MD5 of the student number,
			 					 				                        	 // the date and a fixed suffix, and is sent along
			 					 				                        	 // with the date.
			 					 				                        	 String skey = studentID + date + "YOUR_SKEY";
			 					 				                        	 skey = MD5.getDefaultInstance().MD5Encode(skey).toUpperCase();
			 					 				                        	 url = url + "&date="+date+"&skey="+skey;
			 					 				                        	View v = View.inflate(context, R.layout.login_dialog, null);
			 					 								 			LinearLayout ls = (LinearLayout) v.findViewById(R.id.start_progress);
			 					 								 			ls.getBackground().setAlpha(10);
			 					 								 			// The progress dialog stays open until handler
			 					 								 			// receives 0 or 1581 and dismisses it.
			 					 								 			dialogruzhu = new Dialog(context,
			 					 								 					R.style.dialog);
			 					 								 			dialogruzhu.setContentView(v);// 加载自定义样式
			 					 								 			dialogruzhu.setCancelable(true);// 默认可以用户点击后退按钮关闭Dialog
			 					 								 			dialogruzhu.show();
			 					 								 			String fangjian = buildname+" "+roomnum+"号房间";
			 					 								 			// The room text is stored in ApplicationData before
			 					 								 			// the request is sent, and it also travels with the
			 					 								 			// success message.
			 					 								 			ApplicationData.My_RuZhu_FangJian = fangjian;
			 					 				                        	ruZhu(url,fangjian);
			 					 				                         }
			 					 				                     }).show();
														
													}else{
														new AlertDialog.Builder(context).setTitle("提示").setMessage("您还未交费，请到财务处交完费后重启本程序!").
														setPositiveButton("确定", null).
														setNegativeButton("取消", null).create().show();
													}
												
												} catch (Exception e) {
													e.printStackTrace();
												}
											}

											private void ruZhu(final String url,final String fangjian)//点击入住按钮后做的请求，走接口
											{
												// The request runs on its own thread. Results reach
												// handler, which runs on the Looper of the thread
												// that built this object.
												new Thread(){

													@Override
													public void run()
													{
														String data;
														try {
															data = HttpClientPost.post(url);
															// A null or non-JSON reply throws and ends in the
															// catch, which sends message 0. Only a result of
															// "true" sends 1581 with the room text.
															JSONObject jo = new JSONObject(data);
															String res = jo.getString("result");
															if(res.equals("true")){//入住成功
																Message msg = new Message();
																msg.what = 1581;
																msg.obj = fangjian;
																handler.sendMessage(msg);
																return;
															}
															handler.sendEmptyMessage(0);
														} 
														catch (Exception e)
														{
															try {
																handler.sendEmptyMessage(0);
																return;
															} catch (Exception e1) {
																e1.printStackTrace();
															}
															
															e.printStackTrace();
														}
														
													}
												}.start();
												
											}
											
										} , Color.WHITE, Color.WHITE, bmRight, null);
										ArrayList<MapControls.Label> labellist = new ArrayList<>(); 
										labellist.add(label);
										label.showBackGround(Color.WHITE, CarPackData.this.context.getResources().getColor(R.color.lableColor));
										mapControls.refreshLabels(labellist);
										lMap.refreshMap();
									}else{
										try {
											MapControls.Label label = mapControls.createLabel(""+name, point.world, Color.BLACK, Color.WHITE, 12f, true);
											ArrayList<MapControls.Label> labellist = new ArrayList<>(); 
											labellist.add(label);
											label.showBackGround(Color.WHITE, CarPackData.this.context.getResources().getColor(R.color.lableColor));
											mapControls.refreshLabels(labellist);
											lMap.refreshMap();
										} catch (Exception e) {
											e.printStackTrace();
										}
										
										
									}
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						};
						// Every polygon record is first turned into a world polygon. The id in
						// other then chooses the list; any id other than buildingRoom, roomBed or
						// building leaves the polygon in no list.
						float[] ps = defaultMap.map2World2f(points);
						ps = PolygonUtil.newPolygonPoints(ps, 1);
						MapPolygons.Polygon p = mapPolygons.createPolygon(ps,color1,borderColor1,false);
						if (p != null)
						{
							try
							{
								String type;
								JSONObject jo = new JSONObject(other);
								type= jo.getString(KEY_ID);
								if (type.equalsIgnoreCase("buildingRoom"))
								{
									if (name != null && !name.equalsIgnoreCase("null"))
									{
										// Room names are drawn at a fixed size of 20 in the
										// record's fontColor.
										int color = jo.getInt(KEY_FONTCOLOR);
										float fontSize = (float) jo.getDouble(KEY_FONTSIZE);
										MapControls.Text t = mapControls.createText(
												name, PolygonUtil.getPolygonCenter(ps),color,20);
										buildingRoomNames.add(t);
									}
									buildingRoompolygons.add(p);

								} 
								else if (type.equalsIgnoreCase("roomBed"))
								{
									int color = jo.getInt(KEY_FONTCOLOR);
									if (name != null && !name.equalsIgnoreCase("null"))
									{
										MapControls.Text t = mapControls.createText(
												name, PolygonUtil.getPolygonCenter(ps),color,13);
										roomBedNames.add(t);
									
									}
									// 上 and 下 are removed so the upper and lower beds map to one
									// id. For example, area A, building B, room 101 and bed 3上
									// give AB1013.
									String names = name;
									if(names.indexOf("上")>=0){
										names = names.replace("上", "");
									}
									if(names.indexOf("下")>=0){
										names = names.replace("下", "");
									}
									String roombedid = jo.getString("areaname")+jo.getString("buildname")+jo.getString("roomnum")+names;
									p.obj  = roombedid;
									// norMalColor follows the latest bed's fill colour, which the
									// click listener compares against.
									norMalColor = color1;
									roomBedpolygons.add(p);
									gengxColor.put(roombedid,id);
									// Only bed polygons are made clickable, using the record's
									// color1 and borderColor2.
									p.setOnClickListener(polygonsListener, color1, borderColor2);
									
								} else if (type.equalsIgnoreCase("building"))
								{
									buildingpolygons.add(p);
									if (name != null && !name.equalsIgnoreCase("null"))
									{
										int color = jo.getInt(KEY_FONTCOLOR);
										MapControls.Text t = mapControls.createText(
												name, PolygonUtil.getPolygonCenter(ps),color,14);
										buildingNames.add(t);
									}

									if(!name.equals("null")&&!name.contains("湖")&&!name.contains("河")&&!name.contains("塘"))
									{//除了湖 河 塘 之外的所有建筑物都有3维
										// The model height is a fixed 20.4 m, converted to world
										// units.
										MapModels.Model m = mapModels.createModel(ps, 
												defaultMap.meter2World(20.4f), color1, borderColor1, false);
										models.add(m);
									}
									
								}
							} catch (Exception e)
							{
								e.printStackTrace();
							}

						}
					}

					@Override
					public void onPointRecv(int id, final String name,double[] points,String other)
					{
						// Only points whose id is marker and that carry a markerIcon URL are
						// queued in markerObjs and counted in lastMarkerCount. Each gets size 15,
						// and its name stays unset.
						final MarkerObj mo = new MarkerObj();
						mo.point = defaultMap.map2World2f(points);
						
						try
						{
							JSONObject jo = new JSONObject(other);
							String type = jo.getString(KEY_ID);
							String urlstr = jo.getString(KEY_IMAGE);
							
							float size =15;
							
							if(type.equalsIgnoreCase("marker"))
							{
								mo.url = urlstr;
								mo.size = size;
								lastMarkerCount++;
								markerObjs.add(mo);
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						
						
					}

					@Override
					public void onModelRecv(int id, String name, double[] points, String other, int color1, int color2, float height)
					{
						float[] ps = defaultMap.map2World2f(points);
						ps = PolygonUtil.newPolygonPoints(ps, 1);
						// Models use the record's own height in metres, converted to world units.
						MapModels.Model m = mapModels.createModel(ps, 
								defaultMap.meter2World(height), color1, color2, false);
						if (m != null)
						{
							models.add(m);
							if (name != null)
							{
								try
								{
									if (!name.equalsIgnoreCase("null"))
									{
										JSONObject jo = new JSONObject(other);
										int color = jo.getInt(KEY_FONTCOLOR);
										float fontSize = (float) jo.getDouble(KEY_FONTSIZE);
										MapControls.Text t = mapControls.createText(
												name, PolygonUtil.getPolygonCenter(ps),color,14);
										modelNames.add(t);
									}
								} catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}
					}

				});

			} catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}

			first = false;
			return true;
		}
		return false;
	}

	public class CarSpace
	{
		int id;
		String name;
		public String type2;
		
		
		/**
		 * A single bed or space entry with its id, name and type2 value.
		 */
		public CarSpace(int id, String name,String type2)
		{
			this.id = id;
			this.name = name;
			this.type2 = type2;
		}

		@Override
		public boolean equals(Object o)
		{
			// equals treats its argument as an Integer and matches when it equals id.
			return (((Integer) o).intValue() == id);
		}

		public int getId()
		{
			return id;
		}

		public String getType2()
		{
			return type2;
		}


		@Override
		public String toString() {
			// Returns the name, or "null" when the name is null.
			return "" + name;
		}
	}
	List<MarkerObj> markerObjs = new ArrayList<>();
	/**
	 * One marker's icon URL, world position and size, plus the bitmap that MarkerImageTast fills
	 * in.
	 */
	class MarkerObj
	{
		String url;
		float[] point;
		float size;
		String name;
		Bitmap bmp;
	}
	
	/**
	 * Runs on the Looper of the thread that built this object. Message 0 means the check-in
	 * failed; 1581 means it succeeded, with msg.obj holding the room text.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(android.os.Message msg)
		{
			switch(msg.what){
			case 0:
				// dialogruzhu is set before the request thread starts, so it exists by the time
				// these messages arrive.
				if(dialogruzhu.isShowing()){
	 	 		  dialogruzhu.dismiss();
	 	 	  }
				new AlertDialog.Builder(context).setTitle("提示:").setMessage("寝室入住失败!" +
	         		 "\n失败原因：" +
	         		 "\n1:当前床位可能已经被抢先入住了!" +
	         		 "\n2:请检查网络是否良好")
	         	.setPositiveButton("确定", null)
	         	.setNegativeButton("取消", null)
	         	.create().show();
				break;
			case 1581:
				if(dialogruzhu.isShowing()){
	 	 		  dialogruzhu.dismiss();
	 	 	  }
				new AlertDialog.Builder(context).setTitle("提示:").setMessage("恭喜您寝室入住成功！" +
	         		 "\n如需要修改寝室，请到学校寝室分配管理处办理!")
	         	.setPositiveButton("确定", null)
	         	.setNegativeButton("取消", null)
	         	.create().show();
				Intent intent = new Intent();
				// Tells receivers of MAP_GAIBIAN_YANSE that a check-in happened, with result ruzhu
				// and the room text.
				intent.setAction(ApplicationData.MAP_GAIBIAN_YANSE);
				intent.putExtra("result", "ruzhu");
				intent.putExtra("fangjian",""+(String)msg.obj);
				context.sendBroadcast(intent);
				break;
			}
			
		}
		
	};
	class MarkerObjTask implements Runnable
	{
		MarkerObj mo;

		public MarkerObjTask(MarkerObj mo)
		{
			this.mo = mo;
		}

		@Override
		public void run()
		{
			// AsyncTask.execute must be called on the UI thread, so this Runnable has to be run
			// there.
			new MarkerImageTast().execute(mo);
		}

	}


	//图片请求线程
	class MarkerImageTast extends AsyncTask<MarkerObj,Object,MarkerObj>
	{
		String filename;
		@Override
		protected MarkerObj doInBackground(MarkerObj... params)
		{
			try
			{
				MarkerObj mo = params[0];
	
				// The file name is the part of the URL after the last slash. The image is cached
				// by that name under the app's external markerImages directory.
				filename = mo.url.substring(mo.url.lastIndexOf('/') + 1);
				String path = context.getExternalFilesDir("markerImages").toString()
								+"/"+ filename;
				File f = new File(path);
				// A cached file is decoded with no download; if decoding throws, the code falls
				// through and downloads the file again.
				if (f.exists())
				{
					try
					{
						mo.bmp = BitmapFactory.decodeFile(path);
						return mo;
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					
	
				}
	
				URL url = new URL(mo.url);
				InputStream is = url.openStream();
				OutputStream os = new FileOutputStream(f);
				byte[] buf = new byte[1024];
				int len;
				// The download is copied in 1 KB chunks until read returns 0 or -1.
				while ((len = is.read(buf)) > 0)
				{
					os.write(buf,0,len);
				}
				
				os.close();
				is.close();
				
				mo.bmp = BitmapFactory.decodeFile(path);
				return mo;
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// Any failure returns null, which onPostExecute still counts down.
			return null;
		}
	
		@Override
		protected void onPostExecute(MarkerObj mo)
		{
			// Runs on the UI thread. Each task lowers the count whether or not it got a bitmap, so
			// the last one to finish can end the load.
			lastMarkerCount--;
			if(mo!=null&&mo.bmp!=null){
				MapControls.Marker mk = mapControls.createMarker(mo.bmp, mo.point, 
						mo.size,0.5f,0.5f);
				mk.obj = mo.name;
				// A marker whose icon file name occurs as a substring of this space-separated list
				// is also added to alwaysmarkers.
				String string = "yinhang.png gongjiaopoint.png chaoshinew.png tingchechang.png xzl.png";
				if(string.contains(filename)){
					alwaysmarkers.add(mk);
				}
				markers.add(mk);
				if((lastMarkerCount==0)&&binaryDataFinish)
				{
					CarPackData.this.isRunning = false;
					listener.onRecvEnd(CarPackData.this);
				}
			}else{
				if((lastMarkerCount==0)&&binaryDataFinish)
				{
					CarPackData.this.isRunning = false;
					listener.onRecvEnd(CarPackData.this);
				}
			}
			
		}
	
		
	}
	
	/**
	 * Created in the constructor on the constructing thread; onRecvEnd posts the end of a load
	 * through it.
	 */
	Handler mUIThread;
	
}
