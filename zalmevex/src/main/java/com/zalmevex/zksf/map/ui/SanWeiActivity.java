/*
 * Shows a 3D map screen with a toolbar and a panel of five place categories (bank, telecom, bus,
 * supermarket, parking) that the user switches on and off. onCreate builds the map and wires the
 * buttons, while a Handler owns the map markers: INI_IS_SUCCESS creates every marker object and
 * REFLUSH_MAP pushes the current showMarkers list to the map. Each category click edits
 * showMarkers, then always posts REFLUSH_MAP, so the map redraws only through the handler. A place
 * chosen elsewhere arrives through the static ApplicationData fields: onRestart turns it into a
 * clickable label, and onPause removes that label and clears the fields.
 */
package com.zalmevex.zksf.map.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zalmevex.mapview.MapControls;
import com.zalmevex.mapview.MapView;
import com.zalmevex.zksf.ChildInfoActivity;
import com.zalmevex.zksf.R;
import com.zalmevex.zksf.map.ui.child.ZMDImageView;
import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.view.mainTab.child.SwClassifyActivity;

import java.util.ArrayList;

public class SanWeiActivity extends Activity {

    /**
     * Holds this activity, which setListeners and onRestart use to reach resources.
     */
    SanWeiActivity context;
    ZMDImageView map3d;
    MapView mv;
    private MapView.LMap Lmaps;
    private Button btMarker, daohang, fangda, suoxiao, erwei , dingwei;

    private ListView fenleilistv;
    private PopupWindow mMenuPopup;
    /**
     * Markers currently on the map; doClick adds or removes whole categories and REFLUSH_MAP hands
     * this list to the map controls.
     */
    private ArrayList<MapControls.Marker> showMarkers = new ArrayList<MapControls.Marker>();
    private Bitmap bmLeft;
    /**
     * Each marker field stays null until the handler processes INI_IS_SUCCESS, so category clicks
     * depend on that message having been handled first.
     */
    private MapControls.Marker atm1, atm2, atm3, atm4, tx1, tx2, tx3, gj, cs, tcc1, tcc2, tcc3, tcc4, tcc5;
    private Bitmap bmp;
    private RelativeLayout markerLayout;
    private RelativeLayout tag;
    boolean tagIsShow = false;

    private String[] mMarkerListString = {"银行", "通信", "公交", "超市", "停车场"};
    private int[] mMarkerListImage = {R.drawable.my_icon_image_atm,
            R.drawable.my_icon_image_yidong, R.drawable.my_icon_image_gongjiao, R.drawable.my_icon_image_chaoshi, R.drawable.my_icon_image_tingche};
    private boolean[] mMarkerSelect = new boolean[5];

    /**
     * One toggle flag per category; a flag is true exactly while that category's markers are in
     * showMarkers, which keeps a second click from adding them twice.
     */
    boolean isClickYH = false, isClickTX = false, isClickGJ = false, isClickCS = false, isClickTCC = false;

    static final int INI_IS_SUCCESS = 1;//初始化图层完成
    static final int REFLUSH_MAP = 2;//刷新图层完成

    ArrayList<MapControls.Marker> markers = new ArrayList<MapControls.Marker>();
    ArrayList<ArrayList<MapControls.Marker>> mMarkers = new ArrayList<ArrayList<MapControls.Marker>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // no titlebar
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Any failure while inflating or initialising the map is printed and swallowed, leaving
        // the activity open with whatever fields were set before it.
        try {
        	
            context = this;
            // requestWindowFeature above must run before this call, because Android rejects window
            // features once content has been set.
            setContentView(R.layout.main);

            map3d = (ZMDImageView) findViewById(R.id.main_mmv_map3d);
            // The map view is only fetched after init, and the LMap only from that view, so these
            // three steps must stay in this order.
            map3d.init();
            mv = map3d.getMapView();
            Lmaps = mv.getLMap();
            Lmaps.showCompass(false);
            // setViews must come first because setListeners attaches handlers to the buttons it
            // looks up.
            setViews();
            setListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setViews() {
        erwei = (Button) findViewById(R.id.erwei_button1);
        daohang = (Button) findViewById(R.id.daohang_budtton2);
        fangda = (Button) findViewById(R.id.fangda_button5);
        suoxiao = (Button) findViewById(R.id.suoxiao_button4);
        dingwei = (Button) findViewById(R.id.dingwei_button3);
        markerLayout = (RelativeLayout) findViewById(R.id.biaozhu_rl);
        // Drawable alpha runs from 0 to 255, so 100 makes the panel background roughly 39 percent
        // opaque.
        markerLayout.getBackground().setAlpha(100);
        btMarker = (Button) findViewById(R.id.fenleidebutton1);
    }

    private void setListeners() {
        findViewById(R.id.button1sanweiback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        erwei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fangda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Doubles the scale while keeping the current rotation and skew, so only the zoom
                // changes; a scale of 4 becomes 8.
                Lmaps.animateTo(Lmaps.getScale() * 2, Lmaps.getRotateAngle(), Lmaps.getSkewAngle());
            }
        });

        suoxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Halves the scale with the same rotation and skew, so 4 becomes 2; the shown code
                // sets no lower limit on repeated presses.
                Lmaps.animateTo(Lmaps.getScale() / 2, Lmaps.getRotateAngle(), Lmaps.getSkewAngle());
            }
        });
        findViewById(R.id.button1_sanweide_fenlei_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SanWeiActivity.this, SwClassifyActivity.class);
                startActivity(intent);
            }
        });
        btMarker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // isShown is also false when an ancestor is hidden, so in that case the click
                    // makes the panel visible instead of hiding it.
                    if (markerLayout.isShown()) {
                        markerLayout.setVisibility(View.GONE);
                    } else {
                        markerLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Loaded once here for the left button of the label built in onRestart.
        bmLeft = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.sanwei_map_left_xiangqing);
    }

    //银行 通信 超市 公交 停车场 等按钮实现点击功能
    public void doClick(View view) {
        // Each category case either removes its markers, makes its button background fully
        // transparent and clears its flag, or adds its markers, centres the map on one of them and
        // paints the button. The coordinate pairs are in {longitude, latitude} order and match one
        // marker of the group.
        switch (view.getId()) {
            case R.id.yinghang:

                if (isClickYH) {
                    showMarkers.remove(atm1);
                    showMarkers.remove(atm2);
                    showMarkers.remove(atm3);
                    showMarkers.remove(atm4);
                    findViewById(R.id.yinghang).getBackground().setAlpha(0);
                    isClickYH = false;
                } else {
                    showMarkers.add(atm1);
                    showMarkers.add(atm2);
                    showMarkers.add(atm3);
                    showMarkers.add(atm4);
                    // Centres on the same point used for atm2.
                    Lmaps.animateTo(new double[]{114.202646437735,33.6948631708131});
                    findViewById(R.id.yinghang).setBackgroundColor(getResources().getColor(R.color.baise));
                    isClickYH = true;
                }

                break;
            case R.id.tongxin:
                if (isClickTX) {
                    showMarkers.remove(tx1);
                    showMarkers.remove(tx2);
                    showMarkers.remove(tx3);
                    findViewById(R.id.tongxin).getBackground().setAlpha(0);
                    isClickTX = false;
                } else {
                    showMarkers.add(tx1);
                    showMarkers.add(tx2);
                    showMarkers.add(tx3);
                    Lmaps.animateTo(new double[]{114.231161655699,33.6798447655667});
                    findViewById(R.id.tongxin).setBackgroundColor(getResources().getColor(R.color.baise));
                    isClickTX = true;
                }

                break;
            case R.id.gongjiao:
                if (isClickGJ) {
                    showMarkers.remove(gj);
                    findViewById(R.id.gongjiao).getBackground().setAlpha(0);
                    isClickGJ = false;
                } else {
                    showMarkers.add(gj);
                    Lmaps.animateTo(new double[]{114.187293117508,33.6831419176851});
                    findViewById(R.id.gongjiao).setBackgroundColor(getResources().getColor(R.color.baise));
                    isClickGJ = true;
                }

                break;
            case R.id.chaoshi:
                if (isClickCS) {
                    showMarkers.remove(cs);
                    findViewById(R.id.chaoshi).getBackground().setAlpha(0);
                    isClickCS = false;
                } else {
                    showMarkers.add(cs);
                    Lmaps.animateTo(new double[]{114.198723484667,33.6947764883697});
                    findViewById(R.id.chaoshi).setBackgroundColor(getResources().getColor(R.color.baise));
                    isClickCS = true;
                }

                break;
            case R.id.tingchechang:
                if (isClickTCC) {
                    showMarkers.remove(tcc1);
                    showMarkers.remove(tcc2);
                    showMarkers.remove(tcc3);
                    showMarkers.remove(tcc4);
                    showMarkers.remove(tcc5);
                    findViewById(R.id.tingchechang).getBackground().setAlpha(0);
                    isClickTCC = false;
                } else {
                    showMarkers.add(tcc1);
                    showMarkers.add(tcc2);
                    showMarkers.add(tcc3);
                    showMarkers.add(tcc4);
                    showMarkers.add(tcc5);
                    Lmaps.animateTo(new double[]{114.251197778658,33.6916760352746});
                    findViewById(R.id.tingchechang).setBackgroundColor(getResources().getColor(R.color.baise));
                    isClickTCC = true;
                }
                break;

            // Resets every category at once. Each of the three steps has its own try, so a failure
            // in one does not stop the others.
            case R.id.qingchu://清除按钮
                try {
                    // Emptying the list together with all five flags keeps the rule that a flag is
                    // set only while its markers are listed.
                    showMarkers.clear();
                    isClickCS = false;
                    isClickGJ = false;
                    isClickTCC = false;
                    isClickTX = false;
                    isClickYH = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {

                    findViewById(R.id.yinghang).getBackground().setAlpha(0);
                    findViewById(R.id.tongxin).getBackground().setAlpha(0);
                    findViewById(R.id.gongjiao).getBackground().setAlpha(0);
                    findViewById(R.id.chaoshi).getBackground().setAlpha(0);
                    findViewById(R.id.tingchechang).getBackground().setAlpha(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    markerLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        // Runs after every click, including ids no case matches, so the map always redraws from
        // showMarkers.
        handler.sendEmptyMessage(REFLUSH_MAP);
    }


    /**
     * The Handler is created while the activity is constructed, so its messages are handled on the
     * looper of that thread. Marker creation and map refreshes therefore run one at a time in
     * message order.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INI_IS_SUCCESS:
                    //ATM标注
                    atm1 = Lmaps.getControls().createMarker(BitmapFactory.decodeResource(getResources(), R.drawable.my_icon_image_atm),
                            Lmaps.getMap().map2World2f(new double[]{114.198014163996,33.6926527497343}), 30f, 0.0f, 0.0f);

                    // Every marker is built from a bitmap and a world position. The position comes
                    // from map2World2f, which converts a {longitude, latitude} pair; the remaining
                    // arguments are the same for all fourteen markers.
                    atm2 = Lmaps.getControls().createMarker(BitmapFactory.decodeResource(getResources(), R.drawable.my_icon_image_atm),
                            Lmaps.getMap().map2World2f(new double[]{114.202646437735,33.6948631708131}), 30f, 0.0f, 0.0f);

                    atm3 = Lmaps.getControls().createMarker(BitmapFactory.decodeResource(getResources(), R.drawable.my_icon_image_atm),
                            Lmaps.getMap().map2World2f(new double[]{114.225323260893, 33.6802411997819}), 30f, 0.0f, 0.0f);

                    atm4 = Lmaps.getControls().createMarker(BitmapFactory.decodeResource(getResources(), R.drawable.my_icon_image_atm),
                            Lmaps.getMap().map2World2f(new double[]{114.197823398801,33.6945514669032}), 30f, 0.0f, 0.0f);

                    //通信标注
                    tx1 = Lmaps.getControls().createMarker(BitmapFactory.decodeResource(getResources(), R.drawable.my_icon_image_yidong),
                            Lmaps.getMap().map2World2f(new double[]{114.231161655699, 33.6798447655667}), 30f, 0.0f, 0.0f);

                    tx2 = Lmaps.getControls().createMarker(BitmapFactory.decodeResource(getResources(), R.drawable.my_icon_image_yidong),
                            Lmaps.getMap().map2World2f(new double[]{114.230873339906, 33.6796861918806}), 30f, 0.0f, 0.0f);

                    tx3 = Lmaps.getControls().createMarker(BitmapFactory.decodeResource(getResources(), R.drawable.my_icon_image_yidong),
                            Lmaps.getMap().map2World2f(new double[]{114.23049132148, 33.6795204102997}), 30f, 0.0f, 0.0f);

                    //公交标注
                    gj = Lmaps.getControls().createMarker(BitmapFactory.decodeResource(getResources(), R.drawable.my_icon_image_gongjiao),
                            Lmaps.getMap().map2World2f(new double[]{114.187293117508, 33.6831419176851}), 30f, 0.0f, 0.0f);
                    //超市标注
                    cs = Lmaps.getControls().createMarker(BitmapFactory.decodeResource(getResources(), R.drawable.my_icon_image_chaoshi),
                            Lmaps.getMap().map2World2f(new double[]{114.198723484667, 33.6947764883697}), 30f, 0.0f, 0.0f);
                    //停车场标注
                    tcc1 = Lmaps.getControls().createMarker(BitmapFactory.decodeResource(getResources(), R.drawable.my_icon_image_tingche),
                            Lmaps.getMap().map2World2f(new double[]{114.211309111482, 33.6905521969457}), 30f, 0.0f, 0.0f);

                    tcc2 = Lmaps.getControls().createMarker(BitmapFactory.decodeResource(getResources(), R.drawable.my_icon_image_tingche),
                            Lmaps.getMap().map2World2f(new double[]{114.221127509856, 33.6901649283323}), 30f, 0.0f, 0.0f);

                    tcc3 = Lmaps.getControls().createMarker(BitmapFactory.decodeResource(getResources(), R.drawable.my_icon_image_tingche),
                            Lmaps.getMap().map2World2f(new double[]{114.222357657216, 33.6843103381187}), 30f, 0.0f, 0.0f);

                    tcc4 = Lmaps.getControls().createMarker(BitmapFactory.decodeResource(getResources(), R.drawable.my_icon_image_tingche),
                            Lmaps.getMap().map2World2f(new double[]{114.23531976551, 33.6987759598528}), 30f, 0.0f, 0.0f);

                    tcc5 = Lmaps.getControls().createMarker(BitmapFactory.decodeResource(getResources(), R.drawable.my_icon_image_tingche),
                            Lmaps.getMap().map2World2f(new double[]{114.251197778658,33.6916760352746}), 30f, 0.0f, 0.0f);
                    break;
                // Markers change on screen only here; editing showMarkers alone does not redraw
                // anything.
                case REFLUSH_MAP:
                    // The whole list is passed each time, so the markers shown should follow its
                    // contents and not earlier calls.
                    Lmaps.getControls().refreshMarkers(showMarkers);
                    Lmaps.refreshMap();
                    break;
                default:
                    break;
            }

        }
    };


    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the place stored in ApplicationData as a label when the user returns to this screen.
     * onPause clears those fields, so they have to be set again while this activity is stopped for
     * a label to appear.
     */
    protected void onRestart() {
        try {
            // Both coordinates must be present; if either is null, nothing happens and the map
            // keeps its current view.
            if (ApplicationData.lon != null && ApplicationData.lat != null) {
                // The zoom is fixed at 10.1 before moving, so the place always shows at the same
                // scale whatever zoom the user left.
                Lmaps.setScale(10.1f);
                // A coordinate that is not a valid number throws here; the catch below prints it
                // and no label is shown.
                double[] dous = new double[]{Double.parseDouble(ApplicationData.lon), Double.parseDouble(ApplicationData.lat)};
                Lmaps.animateTo(dous);
                float[] ps = Lmaps.getMap().map2World2f(dous);
                // The label is anchored at the same world point the map is moving to, using the
                // stored name as its text.
                MapControls.Label label = Lmaps.getControls().createLabel(ApplicationData.name, ps, 0xFF000000, 0xFFFFFFFF, 12f, true);
                // The left button opens the detail screen with the stored title and content.
                // ApplicationData is read at click time, not copied, so these extras reflect the
                // fields as they are when clicked.
                label.setOnLeftButtonClickListener(new MapControls.OnLabelClickListener() {
                    @Override
                    public void onClick(MapControls.Label label) {
                        Intent intent = new Intent(SanWeiActivity.this, ChildInfoActivity.class);
                        intent.putExtra("title", ApplicationData.name);
                        intent.putExtra("detail", ApplicationData.content);
                        startActivity(intent);
                    }
                }, Color.WHITE, Color.WHITE, bmLeft, null);
                label.showBackGround(Color.WHITE, context.getResources().getColor(R.color.lableColor));
                // Clearing first keeps at most one label, so a new place replaces the previous one
                // instead of adding to it.
                labels.clear();
                labels.add(label);
                Lmaps.getControls().refreshLabels(labels);
                Lmaps.refreshMap();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The framework call comes after the label work, and it still runs when that work throws,
        // because the exception is caught.
        super.onRestart();
    }
    /**
     * Declared after onRestart but still set up when the activity is constructed, like every
     * instance field, so it is never null when onRestart runs.
     */
    private ArrayList<MapControls.Label> labels = new ArrayList<MapControls.Label>();
    protected void onPause() {
        try {
            // An empty list takes every label off the map. Exceptions are dropped so that clearing
            // the shared fields below still runs.
            Lmaps.getControls().refreshLabels(new ArrayList<MapControls.Label>());
        } catch (Exception e) {
        }
        // Clearing the shared place data means a later onRestart shows nothing unless new data has
        // been stored.
        ApplicationData.lon = null;
        ApplicationData.lat = null;
        ApplicationData.name = null;
        ApplicationData.content = null;
        super.onPause();
    };
}
