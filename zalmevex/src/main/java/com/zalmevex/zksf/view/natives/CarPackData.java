/*
 * Loads one car park floor's map data from a server, with a local cache keyed by park and floor,
 * and turns it into polygons, 3D models, text labels and markers for a MapView. updata starts an
 * asynchronous BinaryDataUtil request. Its callbacks empty the output lists when a newer version
 * arrives, then sort each road and polygon into typed lists using the "id" field of its JSON extra
 * data. isRunning guards the whole cycle: the getShow* methods return empty lists until it clears,
 * and OnRecvEndListener.onRecvEnd reports completion. Marker image tasks share lastMarkerCount and
 * binaryDataFinish with the receive callbacks, so completion waits for both the map data and any
 * pending images.
 */
package com.zalmevex.zksf.view.natives;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;

import com.zalmevex.mapview.DefaultMap;
import com.zalmevex.mapview.MapControls;
import com.zalmevex.mapview.MapControls.Marker;
import com.zalmevex.mapview.MapControls.Text;
import com.zalmevex.mapview.MapModels;
import com.zalmevex.mapview.MapModels.Model;
import com.zalmevex.mapview.MapPolygons;
import com.zalmevex.mapview.MapPolygons.Polygon;
import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.util.BinaryDataUtil;
import com.zalmevex.mapview.util.BinaryDataUtil.OnRecvListener;
import com.zalmevex.mapview.util.PolygonUtil;
import com.zalmevex.zksf.model.app.ApplicationData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class CarPackData
{
	/**
	 * Base address of every map request; updata appends the query string to it.
	 */
	private static  String urlRoot = ApplicationData.BASE_BASE_URL+"servlet/DataServlet";

	private static final String KEY_IMAGE= "markerIcon";
	private static final String KEY_ID = "id";
	private static final String KEY_IMAGE_SIZE = "imgsize";
	private static final String KEY_FONTSIZE = "fontSize";
	private static final String KEY_FONTCOLOR = "fontColor";

	private OnRecvEndListener listener;
	private MapPolygons.OnClickListener carSpaceClickListener;
	private boolean isRunning=false;
	private long currentVersion;
	private Context context;
	private int carParkID;
	private int floorID;
	/**
	 * Stays true until a request starts without throwing; it makes onRecvVersion clear the lists
	 * unconditionally, and it is passed negated to setReadModel.
	 */
	private boolean first=true;
	/**
	 * Filled by the receive callbacks and exposed only as fresh copies through the getShow*
	 * methods.
	 */
	private ArrayList<Polygon> carSpaces=new ArrayList<MapPolygons.Polygon>();
	private ArrayList<Polygon> roads=new ArrayList<MapPolygons.Polygon>();
	private ArrayList<Polygon> polygons=new ArrayList<MapPolygons.Polygon>();
	private ArrayList<Model> models=new ArrayList<MapModels.Model>();
	private ArrayList<Marker> markers=new ArrayList<MapControls.Marker>();
	private ArrayList<Text> carSapceNames=new ArrayList<MapControls.Text>();
	private ArrayList<Text> roadNames=new ArrayList<MapControls.Text>();
	private ArrayList<Text> wideRoadNames=new ArrayList<MapControls.Text>();
	private ArrayList<Text> modelNames=new ArrayList<MapControls.Text>();
	private ArrayList<Text> polygonsNames=new ArrayList<MapControls.Text>();
	
	private ArrayList<Polygon> buildingpolygons=new ArrayList<Polygon>();
	private ArrayList<Polygon> buildingRoompolygons=new ArrayList<Polygon>();
	private ArrayList<Polygon> roomBedpolygons=new ArrayList<MapPolygons.Polygon>();
	private ArrayList<Text> buildingNames=new ArrayList<MapControls.Text>();
	private ArrayList<Text> buildingRoomNames=new ArrayList<MapControls.Text>();
	private ArrayList<Text> roomBedNames = new ArrayList<MapControls.Text>();
	private DefaultMap defaultMap;
	private MapControls mapControls;
	private MapPolygons mapPolygons;
	private MapModels mapModels;

	
	/**
	 * The map's controls, polygons, models and base map are taken once, so every later callback
	 * builds on the same map. The no-argument Handler binds to the constructing thread's Looper,
	 * which must exist, and that thread later runs onRecvEnd.
	 */
	public CarPackData(MapView.LMap map,OnRecvEndListener listener,
			MapPolygons.OnClickListener carSpaceClickListener,Context context,int carParkID,int floorID)
	{
		this.listener=listener;
		this.carSpaceClickListener=carSpaceClickListener;
		this.context=context;
		this.carParkID=carParkID;
		this.floorID=floorID;
		this.mapControls=map.getControls();
		this.mapPolygons=map.getPolygons();
		this.mapModels=map.getModels();
		this.defaultMap = map.getMap();
		mUIThread=new Handler();
	}
	
	public boolean isRunning()
	{
		return isRunning;
	}
	
	public ArrayList<Text> getModelNames()
{
	return modelNames;
}
	/**
	 * Returns a new list on each call, empty while a load runs so callers never see half-filled
	 * data. Otherwise the order is plain polygons, roads, car spaces, rooms, beds, then buildings.
	 */
	public ArrayList<Polygon> getShowPolygons()
	{
		ArrayList<Polygon> list;
		if(isRunning)
			list=new ArrayList<MapPolygons.Polygon>();
		else{
			list=new ArrayList<MapPolygons.Polygon>();
			list.addAll(polygons);
			list.addAll(roads);
			list.addAll(carSpaces);
			list.addAll(buildingRoompolygons);
			list.addAll(roomBedpolygons);
			list.addAll(buildingpolygons);
				
		}
		return list;
	}
	
	public ArrayList<Model> getShowModels()
	{
		ArrayList<Model> list;
		if(isRunning)
			 list=new ArrayList<MapModels.Model>();
		else{
			list=new ArrayList<MapModels.Model>();
			list.addAll(models);

		}
		return list;
	}
	
	public ArrayList<Text> getShowTexts()
	{
		ArrayList<Text> list;
		if(isRunning)
			list=new ArrayList<MapControls.Text>();
		else{
			list=new ArrayList<MapControls.Text>();

			list.addAll(wideRoadNames);
			list.addAll(carSapceNames);
			
			list.addAll(roadNames);
			
			list.addAll(modelNames);
			list.addAll(buildingNames);
			list.addAll(buildingRoomNames);
			list.addAll(roomBedNames);
			
		}
		return list;
	}
	/**
	 * Same as getShowTexts but leaves out the building-room and bed labels.
	 */
	public ArrayList<Text> getShowTextsWithoutRooms()
	{
		ArrayList<Text> list;
		if(isRunning)
			list=new ArrayList<MapControls.Text>();
		else{
			list=new ArrayList<MapControls.Text>();

			list.addAll(wideRoadNames);
			list.addAll(carSapceNames);
			
			list.addAll(roadNames);
			
			list.addAll(modelNames);
			list.addAll(buildingNames);
			
			
		}
		return list;
	}
	
	public ArrayList<Marker> getShowMarkers()
	{
		ArrayList<Marker> list;
		if(isRunning)
			list=new ArrayList<MapControls.Marker>();
		else{
			list=new ArrayList<MapControls.Marker>();
			list.addAll(markers);
			
		}
		return list;
	}
	
	/**
	 * Set by onRecvEnd; together with lastMarkerCount reaching zero, it decides which side fires
	 * the listener.
	 */
	private boolean binaryDataFinish=false;
	
	/**
	 * Starts one asynchronous load and returns at once. Returns false while a load is running or
	 * when starting the request throws. isRunning is cleared when starting throws, or when
	 * OnRecvEndListener.onRecvEnd is about to fire.
	 */
	public boolean updata()
	{
		boolean flag = false;
		if (!isRunning)
		{
		// Set before any work, so a second call during a load returns false at once.
		isRunning=true;

		String url;
		BinaryDataUtil b;
		try {
			// Cache key and query come from park and floor. For example, park 3, floor 2 and
			// cached version 5 give the key "park-3-2" and
			// "...?action=getMapData&version=5&parkid=3&floorid=2".
			b=new BinaryDataUtil("park-"+carParkID+"-"+floorID,context);
			currentVersion = b.getCurrentVersion();

			url = urlRoot + "?action=getMapData&version=" + currentVersion
					+ "&parkid=" + carParkID + "&floorid=" + floorID;
			b.setReadModel(!first);
			b.setRecvAsync(true);
			b.setNetDataFirst(false);
			b.setStringCharset("utf-8");

			b.asyncGetData(url,
					new OnRecvListener() {

						@Override
						public void onRecvVersion(long version) {
							// On the first load the lists are always emptied. Later, a version not
							// newer than the cached one (7 against 7) keeps the earlier items;
							// otherwise everything is emptied before new items arrive.
							if (!first && version <= currentVersion) {
								// 是最新版本 不更新
							}else{
								carSpaces.clear();
								roads.clear();
								polygons.clear();
								models.clear();
								markers.clear();
								carSapceNames.clear();
								roadNames.clear();
								wideRoadNames.clear();
								modelNames.clear();
								buildingpolygons.clear();
								buildingRoompolygons.clear();
								roomBedpolygons.clear();
								buildingNames.clear();
								buildingRoomNames.clear();
								roomBedNames.clear();
							}

						}

						@Override
						public void onRecvStart() {
							// Resets the per-load state; lastMarkerCount counts marker image tasks
							// still pending.
							lastMarkerCount = 0;
							binaryDataFinish = false;
						}

						@Override
						public void onRecvEnd() {
							binaryDataFinish = true;
							// With no images pending, completion is posted to the Handler, so
							// isRunning clears and the listener runs on that thread. Otherwise the
							// last MarkerImageTast reports it.
							if (lastMarkerCount == 0)
								mUIThread.post(new Runnable() {

									@Override
									public void run() {
										isRunning=false;
										listener.onRecvEnd(CarPackData.this);
									}
								});



						}

						@Override
						public void onRecvError(Exception e) {

						}

						@Override
						public void onPointRecv(int id, String name,
								double[] point, String other) {


						}

						@Override
						public void onModelRecv(int id, String name,double[] point,
								String other, int color, int borderColor,
								float height) {

						}


						@Override
						public void onRoadRecv(int id, String name,
											   double[] points, String other, int color1,
											   float width) {
							// Converts map coordinates to world points and takes the label
							// position from the line's centre. It then widens the line into a
							// polygon using half the width in world units, so a width of 6 gives 3
							// metres.
							float ps[]=PolygonUtil.newLinePoints(defaultMap.map2World2f(points), 1f);
							float[] position=PolygonUtil.getLineCenter(ps);
							ps=PolygonUtil.newPolygonPoints(PolygonUtil.lineToPolygon(ps, defaultMap.meter2World(width/2)), 1f);
							Polygon p=mapPolygons.createPolygon(ps, color1,0,false);
							if(p!=null){
								// The road polygon is kept even when its JSON fails to parse; only
								// the label is lost. Text whose type is neither cityRoad nor road
								// is created but not stored.
								roads.add(p);
							if(name!=null&&!name.equalsIgnoreCase("null")){
								try {
									JSONObject jo=new JSONObject(other);
									String type=jo.getString(KEY_ID);
									int color2= jo.getInt(KEY_FONTCOLOR);
									float size=(float) jo.getDouble(KEY_FONTSIZE);
								Text t= mapControls.createText(name, position, color2, size);
								if(type.equalsIgnoreCase("cityRoad")){
									 wideRoadNames.add(t);//大路标签
								}else if(type.equalsIgnoreCase("road")){
								//道路标签
									roadNames.add(t);
							}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							}//roads

						}

						@Override
						public void onPolygonRecv(int id, String name,
												  double[] points, String other, int backgroundColor,
												  int areaBgColor, int borderColor, int linesBgColor) {
							// Same map-to-world conversion as roads, but the outline is used
							// directly as the polygon.
							float ps[]=defaultMap.map2World2f(points);
							ps=PolygonUtil.newPolygonPoints(ps, 1f);
							Polygon p=mapPolygons.createPolygon(ps, backgroundColor,borderColor,false);
							// The JSON type picks the list and label size: buildingRoom 16,
							// roomBed 13, building 14. Polygons of any other type are created but
							// not stored.
							if(p!=null){
								try {
									JSONObject jo=new JSONObject(other);
									String type=jo.getString(KEY_ID);
									if(type.equalsIgnoreCase("buildingRoom")){
										if(name!=null&&!name.equalsIgnoreCase("null")){
											int color2= jo.getInt(KEY_FONTCOLOR);
											Text t=mapControls.createText(name, PolygonUtil.getPolygonCenter(ps), color2, 16f);
											buildingRoomNames.add(t);//建筑物里的房间
										}
										buildingRoompolygons.add(p);//建筑物里的房间	
									}else if(type.equalsIgnoreCase("roomBed")){
										// fontColor is read before the name check, so a bed
										// without it throws and its polygon is skipped. A room
										// reads fontColor only when it has a name.
										int color2= jo.getInt(KEY_FONTCOLOR);
										if(name!=null&&!name.equalsIgnoreCase("null")){
											Text t=mapControls.createText(name, PolygonUtil.getPolygonCenter(ps), color2, 13f);
											roomBedNames.add(t);
										}
										roomBedpolygons.add(p);
									}else if(type.equalsIgnoreCase("building")){
													//建筑物面
										buildingpolygons.add(p);
										
										if(name!=null&&!name.equalsIgnoreCase("null")){
											int color2= jo.getInt(KEY_FONTCOLOR);
											Text t=mapControls.createText(name, PolygonUtil.getPolygonCenter(ps), color2, 14f);
											buildingNames.add(t);//建筑物名称
										}
										// This check is case-sensitive, so a name "NULL" gets a
										// model but no label.
										if(name!=null&&!name.equals("null")){
											// 湖、河、塘不生成立体模型
											if(!name.contains("湖")&&!name.contains("河")&&!name.contains("塘")){
												// Extrudes the outline 20.4 metres, converted to
												// world units.
												Model m=mapModels.createModel(ps, defaultMap.meter2World(20.4f), backgroundColor,borderColor,false);
												models.add(m);
											}
										}
										
										
								}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
						}

						@Override
						public void onGuidRoadRecv(int chartType,
												   String other, double[] point1, double[] point2) {

						}

					});

		} catch (Exception e){
			e.printStackTrace();
			// Clearing isRunning lets the caller retry; first stays true, so a retry still empties
			// the lists.
			isRunning=false;
			return flag;
		}
		// Reached only after asyncGetData returned without throwing.
		first = false;
		flag = true;
	}
		return flag;
	}

	/**
	 * Fetches a marker bitmap off the main thread, reusing a copy in the app's external
	 * "markerImages" folder when present. It adds the marker once done.
	 */
	@SuppressLint("NewApi")
	class MarkerImageTast extends AsyncTask<MarkerObj, Object, CarPackData.MarkerObj>
	{
		@Override
		protected MarkerObj doInBackground(MarkerObj... params) {
			MarkerObj mo = null;
			try {

				mo = params[0];
				String filename = mo.url.substring(mo.url.lastIndexOf('/'));
				String path = context
						.getExternalFilesDir("markerImages").toString()+"/"+filename;

				File f = new File(path);
				if (f.exists()) {
					try {
						mo.bmp = BitmapFactory.decodeFile(path);
						return mo;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// With no usable cached file, downloads in 1 KB chunks into that file and then
				// decodes it; any exception returns null.
				URL url = new URL(mo.url);
				InputStream is = url.openStream();
				OutputStream os = new FileOutputStream(f);
				byte[] buf = new byte[1024];
				int len;
				while ((len = is.read(buf)) > 0) {
					os.write(buf, 0, len);
				}
				os.close();
				is.close();
				mo.bmp = BitmapFactory.decodeFile(path);

			} catch (Exception e) {
				e.printStackTrace();
				mo = null;
			}

			return mo;
		}

		@Override
		protected void onPostExecute(MarkerObj mo) {
			// Decremented for every task, successful or not, so a failed image still lets
			// completion fire.
			lastMarkerCount--;
			if (mo != null && mo.bmp != null) {
				Marker mk = mapControls.createMarker(mo.bmp, mo.point, mo.size, 0.5f, 0.5f);
				mk.obj = mo.name;
				markers.add(mk);
				if (lastMarkerCount == 0 && binaryDataFinish) {
					isRunning=false;
					listener.onRecvEnd(CarPackData.this);
				}


			} else {
				if (lastMarkerCount == 0 && binaryDataFinish) {
					isRunning=false;
					listener.onRecvEnd(CarPackData.this);
				}
			}
		}
	}

	Handler mUIThread;
	private int lastMarkerCount;

	/**
	 * Wraps a MarkerImageTast start in a Runnable so it can be posted to mUIThread and executed on
	 * the Handler's thread.
	 */
	class MarkerObjTask implements Runnable {
		MarkerObj mo;

		public MarkerObjTask(MarkerObj mo) {
			this.mo = mo;
		}

		@Override
		public void run() {
			new MarkerImageTast().execute(mo);
		}
	}

	/**
	 * Carries one marker's url, point, size and name to the task, and its decoded bitmap back.
	 */
	class MarkerObj
	{
		
		Bitmap bmp;
		float size;
		String name;
		String url;
		float[] point;
	}
	
	
	
	/**
	 * Holds a space's id, its type2 and a name that toString returns.
	 */
	public class CarSpace
	{
		int id;
		String name;
		public String type2;
		public CarSpace (int id, String name, String type2)
		{
			this.id = id;
			this.name = name;
			this.type2 = type2;
		}
		
		@Override
		public boolean equals(Object o)
		{
			return (Integer) o == id;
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
		public String toString()
		{
			return name + ""; 
		}
	}
	
	
	/**
	 * Called on completion with this instance, so the receiver can read the getShow* lists.
	 */
	public static interface OnRecvEndListener
	{
		public void onRecvEnd(CarPackData s);
	}

}
