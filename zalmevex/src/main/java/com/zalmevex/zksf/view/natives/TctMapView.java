/*
 * Hosts a MapView inside a RelativeLayout, loads area data for a park and floor through
 * CarPackData, and draws route lines fetched from the searchRoad service. init must be called
 * first: it creates the MapView, keeps its LMap and shows a ProgressView. When the map calls
 * onInit, a CarPackData load starts, and recvEnd later applies its polygons, texts and models and
 * removes the ProgressView. A scale listener swaps which texts and models are drawn whenever the
 * zoom crosses changeScale. serMap runs a SearchThread that reads route JSON on a worker thread
 * and draws the lines on the thread that started it.
 */
package com.zalmevex.zksf.view.natives;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.RelativeLayout;

import com.zalmevex.mapview.DefaultMap;
import com.zalmevex.mapview.MapControls;
import com.zalmevex.mapview.MapModels;
import com.zalmevex.mapview.MapPolygons;
import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.toolview.ProgressView;
import com.zalmevex.mapview.util.PointUtil;
import com.zalmevex.zksf.model.app.ApplicationData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class TctMapView extends RelativeLayout {
    private double[] region;
    private MapView mapview;
    private MapView.LMap lMap;
    /**
     * Zoom threshold for switching content. Above it, showPolygonTexts are shown with no models;
     * at or below it, alwayshowTexts and showModels are shown.
     */
    protected float changeScale=25.0f;
    String name;

    /**
     * Null until the MapView's onInit runs. getFloorMap depends on it being set and idle.
     */
    public CarPackData parkDatas;
    MapPolygons.OnClickListener polygonListener;

    boolean inited=false;
    int i=1;
    int parkID = 1;
    int currentFloorID =1;

    ArrayList<MapPolygons.Polygon> polygons = new ArrayList<MapPolygons.Polygon>();
    /**
     * The current render sets. recvEnd replaces them wholesale, and the scale listener reuses them
     * on every threshold crossing.
     */
    ArrayList<MapPolygons.Polygon> showpolygons = new ArrayList<MapPolygons.Polygon>();
    ArrayList<MapControls.Text> showPolygonTexts = new ArrayList<MapControls.Text>();
    ArrayList<MapControls.Text> alwayshowTexts=new ArrayList<MapControls.Text> ();
    ArrayList<MapControls.Text> showOutlineTexts = new ArrayList<MapControls.Text>();
    ArrayList<MapControls.Text> polygonsTexts=new ArrayList<MapControls.Text> ();
    ArrayList<MapModels.Model> showModels = new ArrayList<MapModels.Model>();

    /**
     * Receives a finished CarPackData load, stores its sets and pushes them into the map.
     * refreshMap then redraws once after all three are set.
     */
    CarPackData.OnRecvEndListener recvEnd = new CarPackData.OnRecvEndListener() {
        @Override
        public void onRecvEnd(final CarPackData data) {
            try {
                lMap.animateTo(new double[]{114.67799971328915, 33.63806550651915});
                // This starting scale is below changeScale, so the texts and models pushed here
                // match what refreshByScale would pick at that zoom.
                lMap.setScale(4.0373993f);
                showpolygons = data.getShowPolygons();
                showModels = data.getShowModels();
                showPolygonTexts = data.getShowTexts();
                showModels = data.getShowModels();
                alwayshowTexts = data.getShowTextsWithoutRooms();

                lMap.getPolygons().refreshPolygons(showpolygons);
                lMap.getControls().refreshText(alwayshowTexts);
                lMap.getModels().refreshModels(showModels);

                lMap.refreshMap();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 数据加载完成后移除进度视图
            if(    getChildCount() > minCount){
                ProgressView pv = (ProgressView) getChildAt(getChildCount()-1);
                pv.stop();
                removeView(pv);
            }
        }
    };

    public TctMapView(Context context) {
        super(context);
    }

    public TctMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts an asynchronous route search; lines appear only when the reply is handled. For
     * example, start {114.677,33.633} with "0-1" appends &start=114.677,33.633,0-1.
     */
    public void serMap(double[] start,double[] end,String parkidAndFloorId1,String parkidAndFloorId2)
    {

        SearchThread searchThread = new SearchThread();
        searchThread.SearchThread(start,end,parkidAndFloorId1,parkidAndFloorId2);
        searchThread.start();
    }
    public MapView getMapview() {
        return mapview;
    }
    /**
     * Loads another park and floor only when an earlier load has created parkDatas and it is no
     * longer running; otherwise it returns false and changes nothing. minCount is reset to the
     * current count because no ProgressView is added here, so the next recvEnd removes a child
     * only if one was added after this call.
     */
    public boolean getFloorMap(int parkId, int floorid)
    {
        boolean getIt = false;
        if(parkDatas != null && !parkDatas.isRunning())
        {
            parkDatas = new CarPackData(lMap, recvEnd, polygonListener,getContext(), parkId, floorid);
            parkDatas.updata();
            minCount = getChildCount();
            getIt=true;
        }
        return getIt;
    }

    public void init(final String name, final double[] region, MapPolygons.OnClickListener listener, final int parkId, final int floorId)
    {
        this.polygonListener = listener;
        this.name = name;
        this.region = region;
        parkID = parkId;
        currentFloorID = floorId;

        // The DefaultMap callback reads name and region during preInit. Its onInit starts the
        // first load with parkID and currentFloorID, so these fields must be set above before this
        // call.
        mapview = new MapView(getContext());
        mapview.init(new DefaultMap()
                     {
                         @Override
                         public PreInitStruct preInit(PreInitStruct pis)
                         {
                             pis.mapName = TctMapView.this.name;
                             pis.mapRegion = TctMapView.this.region;
                             // The same region bounds both the map extent and how far it can be
                             // moved.
                             pis.mapMoveBound = TctMapView.this.region;
                             pis.levelRegion = new int[] {1, 6	};
                             return pis;
                         }

                         @Override
                         public void onInit()
                         {
                             TctMapView.this.parkDatas = new CarPackData(lMap, recvEnd, polygonListener, TctMapView.this.getContext(), parkID,currentFloorID);
                             TctMapView.this.parkDatas.updata();
                         }
                     }
                     , 1
                    );

        mapview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        addView(mapview);

        // Taken right after init. recvEnd, the scale listener and SearchThread all draw through
        // this LMap.
        lMap = mapview.getLMap();
        lMap.setBackGroundColor(0xFFDDDDDD);
        lMap.showCompass(true);
        lMap.setOnClickListener(new MapView.OnClickListener()
                                {
                                    @Override
                                    public void onClick(MapView mapView, PointUtil point)
                                    {
                                        // 点击地图时清除标注
                                        lMap.getControls().refreshLabels(null);
                                    }
                                }
                               );

        lMap.setOnScaleChangeListener(new MapView.OnScaleChangeLiener()
                                      {
                                          @Override
                                          public void onScaleChange(float oldScale, float newScale)
                                          {
                                              Log.i("scale",lMap.getScale()+"");
                                              try {
                                                  // The product is negative only when the two scales
                                                  // lie on opposite sides of changeScale. For example,
                                                  // 20 to 30 gives (20-25)*(30-25) = -25 and swaps
                                                  // content, 26 to 30 gives 5 and does not, and
                                                  // landing exactly on 25 gives 0 and does not.
                                                  if ((oldScale - changeScale) * (newScale - changeScale) < 0) {
                                                      refreshByScale(newScale);
                                                      lMap.getControls().refreshLabels(null);
                                                      lMap.refreshMap();
                                                  }
                                              } catch (Exception e) {
                                                  e.printStackTrace();
                                              }

                                          }

                                          private void refreshByScale(float newScale)
                                          {

                                              if (newScale > changeScale)
                                              {
                                                  lMap.getPolygons().refreshPolygons(showpolygons);
                                                  lMap.getControls().refreshText(showPolygonTexts);
                                                  lMap.getModels().refreshModels(new ArrayList<MapModels.Model>());
                                              } else
                                              {
                                                  lMap.getPolygons().refreshPolygons(showpolygons);
                                                  lMap.getControls().refreshText(alwayshowTexts);
                                                  lMap.getModels().refreshModels(showModels);
                                              }
                                          }

                                      });

        ProgressView pv = new ProgressView(getContext());
        // Requires the view's context to be an Activity, otherwise the cast throws.
        Display dis = ((Activity)getContext()).getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new  DisplayMetrics();
        dis.getMetrics(dm);
        // A 100 dp square, so at density 2.0 the view is 200 by 200 pixels.
        LayoutParams lp = new LayoutParams((int)(dm.density*100),(int)(dm.density*100));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        pv.setLayoutParams(lp);
        pv.setColors(new int[]{0xEDD636FF,0x62C1D1FF, 0xF2C7E2FF,0xB9DF2EFF},new int[]{0xEDD636FF,0x62C1D1FF, 0xF2C7E2FF,0xB9DF2EFF});

        // Recorded before adding the ProgressView, so recvEnd can tell that view apart from the
        // MapView.
        minCount = getChildCount();
        addView(pv);
    }
    int minCount;

    /**
     * Not a Thread itself. SearchThread(...) is an ordinary method that must be called before
     * start(), because it appends the start and end parameters to urlstr.
     */
    public class SearchThread {
        Handler mUIThread ;
        String urlstr= ApplicationData.BASE_BASE_URL+"servlet/DataServlet?action=searchRoad";
        public void SearchThread(double[] start,double[] end, String parkidAndFloorId1,String parkidAndFloorId2)
        {

            // Each endpoint becomes x,y followed by the park and floor string passed in.
            String startp = start[0]+","+start[1]+","+parkidAndFloorId1;
            String endp = end[0]+","+end[1]+","+parkidAndFloorId2;
            urlstr+="&start="+startp;
            urlstr+="&end="+endp;

        }

        /**
         * Runs on the thread that created mUIThread. Each non-null element must be an object whose
         * "points" string holds comma-separated values read in pairs, so an odd trailing value is
         * dropped; for example, 5 values give 4 doubles, or two points.
         */
        void onrecvOK( JSONArray ja)
        {
            ArrayList<MapControls.Line> ls=new ArrayList<MapControls.Line>();
            for (int i = 0; i < ja.length(); i++)
            {
                if (!ja.isNull(i))
                {
                    try {

                        String points = 	ja.getJSONObject(i).getString("points");
                        String[] strs = points.split(",");
                        double[] p = new double[strs.length/2*2];
                        for (int j = 0; j < p.length; j++) {
                            p[j] = Double.valueOf(strs[j]);
                        }
                        // Each line is drawn 6 wide in opaque green. refreshLines receives the
                        // whole growing list after each addition, so earlier lines stay drawn.
                        MapControls.Line l=lMap.getControls().createLine(lMap.getMap().map2World2f(p), 6, 0xFF00FF00);
                        ls.add(l);
                        lMap.getControls().refreshLines(ls);
                        lMap.refreshMap();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        public void start() {

            // The Handler binds to the calling thread's Looper, so start must run on a thread that
            // has one, normally the main thread, where onrecvOK then draws.
            mUIThread = new Handler(new  Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg)
                {
                    JSONArray ja = (JSONArray) msg.obj;
                    onrecvOK(ja);
                    // Returning false also passes the message on to the Handler's own
                    // handleMessage.
                    return false;
                }
            });

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        URL url = new URL(urlstr);
                        InputStream is = url.openStream();
                        BufferedReader br = new BufferedReader(new InputStreamReader(is,"utf-8"));
                        String jas;
                        try {
                            // Only the first line of the reply is parsed, so the whole JSON array
                            // must arrive on a single line.
                            jas = br.readLine();
                        } finally {
                            is.close();
                        }
                        JSONArray ja = new JSONArray(jas);
                        mUIThread.sendMessage( mUIThread.obtainMessage(0,ja));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }

    }
}
