/*
 * Hosts an offline-capable image map inside this RelativeLayout and draws named polygons on it
 * from a bundled binary data file. The constructor only calls super, so init() has to run before
 * lMap or the map view are used. init() builds the MapView and tells it where map tiles are
 * fetched and cached, then stores lMap. When the map reports onInit, getMapData() copies the asset
 * to external storage on first run and parses it asynchronously. Each received polygon gets a
 * click label and a name text, and the end callback draws them all and signals the hosting
 * SanWeiActivity.
 */
package com.zalmevex.zksf.map.ui.child;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.zalmevex.mapview.DefaultMap;
import com.zalmevex.mapview.MapControls;
import com.zalmevex.mapview.MapModels;
import com.zalmevex.mapview.MapPolygons;
import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.adapter.OnBinaryDataRecvAdapter;
import com.zalmevex.mapview.util.BinaryDataUtil;
import com.zalmevex.mapview.util.LRoadUtil;
import com.zalmevex.mapview.util.PointUtil;
import com.zalmevex.mapview.util.PolygonUtil;
import com.zalmevex.zksf.R;
import com.zalmevex.zksf.map.ui.SanWeiActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The view must sit in a SanWeiActivity, because onRecvEnd casts getContext() to that class.
 */
public class ZMDImageView extends RelativeLayout {
    MapView mapView;
    /**
     * Null until init() has run, and read by every map callback below.
     */
    public MapView.LMap lMap;

    public ZMDImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call creates and adds another MapView, so call it once per view.
     */
    public void init() {
        mapView = new MapView(getContext());
        // The map fills this layout.
        mapView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(mapView);

        mapView.init(new DefaultMap() {
            @Override
            public void onInit() {
                getMapData();
                // setCenter takes longitude then latitude, the same order as mapRegion; this point
                // lies inside that box.
                lMap.setScale(5);
                lMap.setCenter(new double[]{114.2259003885, 33.69044999985});
            }


            @Override
            public PreInitStruct preInit(PreInitStruct pis) {
                pis.levelRegion = new int[]{0, 3};
                pis.mapName = "zksf2";//图片地图的名称，比如天地图则为vec_c等
                pis.mapRegion = new double[]{114.1584, 33.6598999997, 114.293400777, 33.721};//地图厦朵的区域,经纬度坐标系,左下经度纬度,右上经度纬度
                // The move bound is the same box as mapRegion.
                pis.mapMoveBound = new double[]{114.1584, 33.6598999997, 114.293400777, 33.721};
                pis.maxResolution = 0.0000677289736;//0 级时,图片高度所代表的经度单位

                // Whatever ratio preInit received is scaled down by a factor of 8.
                pis.ratio = pis.ratio / 8;

                pis.imageMap = new ImageMap_Image() {
                    @Override
                    public String getUndermostUrl(String mapName) {
                        // No URL is given for the undermost images, so only the local path below
                        // can supply them.
                        return "";
                    }

                    @Override
                    public String getUndermostPath(String mapName) {
                        String ps = getContext().getExternalFilesDir(mapName).toString();
                        return ps + "/undermosts";
                    }

                    @Override
                    public String getImageUrl(String mapName, int level, int x, int y) {
                        // mapName is ignored, so level 2, x 1, y 23 always maps to TILE_BASE_URL +
                        // "/map/data/2/1/23.jpg".
                        return com.zalmevex.zksf.model.app.ApplicationData.TILE_BASE_URL + "/map/data/" + level + "/" + x + "/" + y + ".jpg";
                    }

                    @Override
                    public String getImagePath(String mapName, int level, int x, int y) {
                        String ps = getContext().getExternalFilesDir(mapName).toString();
                        // Level, x and y are joined by "_", so level 2, x 1, y 23 gives ".../2_1_23"
                        // and never meets level 2, x 12, y 3.
                        return ps + "/" + level + "_" + x + "_" + y;
                    }
                };
                pis.rotateable = true;
                return pis;
            }
        }, 0);

        // The map instance is taken from mapView once init has been handed the configuration.
        lMap = mapView.getLMap();

        lMap.showCompass(false);//是否显示指南针

        lMap.setBackGroundColor(getResources().getColor(R.color.baise));

        lMap.setOnClickListener(new MapView.OnClickListener() {
            @Override
            public void onClick(MapView mapview, PointUtil point) {
                // A click on the map passes null where a polygon click passes a one-label list,
                // then redraws.
                lMap.getControls().refreshLabels(null);
                lMap.refreshMap();

            }
        });
    }

    private void getMapData() {
        // The folder name "default" is the same one BinaryDataUtil is given below.
        File f = new File(getContext().getExternalFilesDir("default").toString() + "/datab");
        // The copy runs only when the file is absent, so an existing file is kept even if the
        // asset changes.
        if (!f.exists()) {
            try {
                InputStream is = getContext().getAssets().open("datab");
                OutputStream os = new FileOutputStream(f);
                byte[] b = new byte[1024];
                int l;
                // read returns -1 at end of stream, so the loop copies 1024-byte chunks until
                // then.
                while ((l = is.read(b)) > 0) {
                    os.write(b, 0, l);
                }
                os.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
                // A partial copy would be taken as the data on every later run.
                f.delete();
            }
        }
        // Built after the copy step so that the data file is already in place.
        BinaryDataUtil util = new BinaryDataUtil("default", getContext());
        util.getCurrentVersion();//得到已存在的数据版本号
        util.setStringCharset("UTF-8");// 注意中文编码

        util.asyncGetData("d", new OnBinaryDataRecvAdapter() {
            @Override
            public void onRecvError(Exception e) {
                // Errors are only passed on to the adapter's base handler, so a failed read
                // produces no polygons and no end signal from this code.
                super.onRecvError(e);
            }

            @Override
            public void onPolygonRecv(int id, String name, double[] polygonPoints, String other, int color1,
                                      int color2, int borderColor1, int borderColor2) {
                // 接收面数据
                // 传的数据都是经纬度
                lMap.getMap().map2World2f(polygonPoints);
                // Incoming points are longitude/latitude pairs and are turned into world
                // coordinates before PolygonUtil processes them with a 1e-9 tolerance.
                float[] ps = PolygonUtil.newPolygonPoints(lMap.getMap().map2World2f(polygonPoints), 0.000000001f);
                float[] texwj = new float[]{0, 0};

                // 取多边形各顶点的平均值作为名称位置
                for (int i = 0, j = ps.length / 2; i < j; i++) {
                    texwj[0] += ps[i * 2];
                    texwj[1] += ps[i * 2 + 1];
                }
                // An empty ps divides a float 0 by integer 0, giving NaN rather than an exception.
                texwj[0] /= ps.length / 2;
                texwj[1] /= ps.length / 2;
                // When createPolygon returns null, nothing is kept for that record, not even its
                // name.
                MapPolygons.Polygon p = lMap.getPolygons().createPolygon(ps, 0, 0, false);
                if (p != null) {
                    Log.i("info", other);
                    try {
                        // A null name, or the text "null" in any letter case, gets no name text;
                        // the click listener uses the same test.
                        if (name != null && !name.equalsIgnoreCase("null")) {
                            MapControls.Text t = lMap.getControls().createText(name, texwj, color1, 16);
                            buildingNames.add(t);
                        }
                        // All polygons share the one listener below, with a half-transparent green
                        // as the click colour.
                        p.setOnClickListener(listener, Color.argb(150, 0, 240, 20), 0);
                        // The name stored in obj is what the click listener reads back to label
                        // the polygon.
                        p.obj = name;
                        // Kept until onRecvEnd, which draws the whole list at once.
                        buildingpolygons.add(p);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // A field of the adapter, so it is created before any polygon arrives.
            MapPolygons.OnClickListener listener = new MapPolygons.OnClickListener() {
                @Override
                public void onClick(MapPolygons.Polygon polygon, PointUtil world) {
                    if (polygon.obj != null && !polygon.obj.toString().equalsIgnoreCase("null")) {
                        // The label is placed at the clicked world point, not at the polygon's
                        // name position.
                        MapControls.Label ml = lMap.getControls().createLabel(polygon.obj.toString(),
                                world.world,
                                Color.rgb(51, 102, 153), Color.WHITE, 14, false);
                        // A fresh one-item list, so only this label is handed to refreshLabels.
                        ArrayList<MapControls.Label> mls = new ArrayList<>();
                        mls.add(ml);
                        lMap.getControls().refreshLabels(mls);
                        lMap.refreshMap();
                    }
                }
            };


            @Override
            public void onRecvEnd() {
                // 全部数据解析完毕时执行
                lMap.getPolygons().refreshPolygons(buildingpolygons);
                // Runs once after the whole data file is parsed, so polygons appear together and
                // the view moves to this longitude/latitude.
                lMap.animateTo(new double[]{114.198014163996, 33.6926527497343});
                lMap.refreshMap();

                SanWeiActivity activity = (SanWeiActivity) getContext();
                // Message 1 tells the activity that the map data has finished loading.
                activity.handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Filled in onPolygonRecv and drawn in onRecvEnd.
     */
    private ArrayList<MapPolygons.Polygon> buildingpolygons = new ArrayList<>();
    private ArrayList<MapPolygons.Polygon> buildingRoompolygons = new ArrayList<>();
    private ArrayList<MapPolygons.Polygon> roomBedpolygons = new ArrayList<>();

    private ArrayList<MapControls.Text> buildingNames = new ArrayList<>();
    private ArrayList<MapControls.Text> buildingRoomNames = new ArrayList<>();
    private ArrayList<MapControls.Text> roomBedNames = new ArrayList<>();
    ArrayList<MapPolygons.Polygon> polygons = new ArrayList<>();
    ArrayList<MapPolygons.Polygon> faces = new ArrayList<>();
    ArrayList<MapControls.Text> facesName = new ArrayList<>();
    ArrayList<MapPolygons.Polygon> road = new ArrayList<>();
    ArrayList<MapControls.Text> roadName = new ArrayList<>();
    ArrayList<MapModels.Model> normalModels = new ArrayList<>();
    ArrayList<MapModels.Model> buildingModels = new ArrayList<>();
    private ArrayList<MapControls.Marker> showMarkers = new ArrayList<>();
    ArrayList<MapControls.Text> faceswName = new ArrayList<>();
    ArrayList<MapModels.Model> activeModels = new ArrayList<>();
    private float changeScale = 10;
    private LRoadUtil mRU;

    /**
     * Returns null before init() has run.
     */
    public MapView getMapView() {
        return mapView;
    }

}
