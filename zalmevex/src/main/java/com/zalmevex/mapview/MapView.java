/*
 * Hosts an interactive map in a RelativeLayout: a GL view for 3D maps sits under a transparent
 * ViewOverlay that draws shapes and takes touches, and an optional compass can sit on top. Every
 * view transform lives in one shared Projector. Touch gestures, the animator and the LMap facade
 * change its translation, scale, rotate and skew, then call refresh, which passes a RefreshMsg of
 * projector and map to the active renderer. DefaultMap supplies bounds, skew limits and scale
 * adjustment that limit those changes. MapAnimate steps a cloned projector on its own looper
 * thread and posts each state back to the constructing thread to apply. init must run before touch
 * input or resetMapType, since it creates the overlay and gesture detectors.
 */
package com.zalmevex.mapview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalmevex.mapview.toolview.ArrowView;
import com.zalmevex.mapview.util.PointUtil;

/**
 * 地图视图
 */
public class MapView extends RelativeLayout {
    /**
     * Values accepted by init and resetMapType; any value other than MAP_TYPE_3D selects the 2D
     * map.
     */
    public static final int MAP_TYPE_NORMAL = 0;
    public static final int MAP_TYPE_3D = 1;
    /**
     * Set by init or resetMapType; decides whether refresh, touch handling and LMap go to the GL
     * view or to the overlay.
     */
    private boolean threeDMap = false; // 是否3D地图

    /**
     * Created only when a 3D type is chosen; resetMapType reuses it on later 3D switches.
     */
    private MapGLView mGLView;
    private ViewOverlay mOverlays;
    private ArrowView mCV;// 指南针

    /**
     * Placeholder with empty hooks, used until init receives a non-null map.
     */
    private DefaultMap map = new DefaultMap() { // 初始化一个地图数据
        @Override
        public void onInit() {
        }

        @Override
        public PreInitStruct preInit(PreInitStruct pis) {
            return pis;
        }

    };
    private Projector projector = new Projector(0); // 投影器，用于进行各种投影变换、坐标压缩等参数设定

    private MapAnimate animate = new MapAnimate(); // 基于时间的动画器，用于使编程生成的移动、缩放等操作能有视觉效果
    private FingerStat finger = new FingerStat(); // 手指状态，用于记录手指按下、弹起等状态信息

    private GestureDetector mGDFling;// 手势监听，用于检测手指在屏幕上的拖动等操作
    private GestureDetector mGDDoubleTab;// 手势监听，用于检测手指在屏幕上的双击操作
    /**
     * Recorded on ACTION_DOWN only while a click listener is set; an ACTION_UP within 150 ms of it
     * counts as a click.
     */
    private long lastDownTime;// 上次手指按下时间

    private OnClickListener onClickListener;
    private OnScaleChangeLiener onScaleChangeListener;

    public MapView(Context context) {
        super(context);
        // Each constructor registers the projector with the context before any layout happens.
        projector.register(getContext());
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        projector.register(getContext());
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        projector.register(getContext());
    }

    /**
     * 通过屏幕的大小修正地图数据中的缩放级别信息
     */
    private void initMap(float width, float height) {
        // Passes map.init a size factor built from the longer side in density-independent units
        // against a 480 baseline. For example, 1920 px at density 3 gives 1920 / 480 / 3 * 1.3 ≈
        // 1.73. A non-null saved state from MapStateData then overrides scale and translation, and
        // onInit runs only when map.init returned true. The cast requires the view to be created
        // with an Activity context.
        float max = width > height ? width : height;
        Display dis = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        dis.getMetrics(dm);
        boolean firstinit = map.init(max / 480 / dm.density * 1.3f);
        // 缩放级别
        scaleChange(projector.getScale());

        Projector p = new MapStateData(getContext()).getMapState(map, threeDMap);
        // 2D maps discard any saved rotation and skew, because the gesture code only rotates or
        // tilts 3D maps.
        if (p != null) {
            if (threeDMap) {// 3D地图的话，初始的非缩放参数要读取一下
                projector.setRotateX(p.getRotateX());// 俯仰角
                projector.setRotateZ(p.getRotateZ());// 旋转角
            } else {
                projector.setRotateX(0);// 俯仰角
                projector.setRotateZ(0);// 旋转角
            }
            scaleChange(p.getScale());// 缩放级别
            projector.setTranslate(p.getTranslateX(), p.getTranslateY());// 位移参数
        }
        if (firstinit) {
            map.onInit();
        }
    }

    /**
     * 刷新视图
     */
    boolean refresh() {
        // Updates the compass from the current rotate and skew first, then renders. In 3D the GL
        // view's own result is returned, while the 2D overlay path always reports true.
        boolean refresh;
        if (mCV != null) {
            // 显示指南针
            mCV.refresh(projector.getRotateZ(), projector.getRotateX());
            mCV.invalidate();
        }
        if (threeDMap) {
            refresh = mGLView.refresh(new RefreshMsg(projector, map));
        } else {
            mOverlays.refresh(new RefreshMsg(projector, map));
            refresh = true;
        }
        return refresh;
    }

    /**
     * 在屏幕改变的时候调用，大小可能是第一次计算出来的，也可能是大小改变的
     */
    private void scrChange() {
        // Runs only for 2D maps that already have a laid-out size. 3D surface sizes arrive through
        // the render listener set in init instead.
        int width = getWidth(), height = getHeight();
        if (width == 0 || height == 0 || threeDMap) {
            return;
        }
        SurfaceChangeData scd = new SurfaceChangeData(width, height);
        projector.surfaceChanged(scd.width, scd.height, scd.left, scd.right, scd.bottom, scd.top, scd.near, scd.far,
                scd.lookZ);
        initMap(width, height);
        refresh();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scrChange();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animation thread lives as long as the view is on screen.
        animate.animateThreadh.getLooper().quit();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 重新设置地图的类型
     *
     * @param mapType 具体的值定义在本类的静态变量中
     * @see #MAP_TYPE_NORMAL
     * @see #MAP_TYPE_3D
     */
    public void resetMapType(int mapType) {
        // Needs init to have run, because the existing overlay is only re-added, not created. All
        // children are removed, then the GL view and the overlay are added back in that order,
        // which keeps the overlay on top. Render listeners are attached only when the GL view is
        // new. The surface-change listener here updates the projector and refreshes without
        // calling initMap.
        boolean createNew3DView = false;
        removeAllViews();
        if (mapType == MAP_TYPE_3D) {
            if (mGLView == null) {
                mGLView = new MapGLView(getContext());
                mGLView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                createNew3DView = true;
            }
            addView(mGLView);
            threeDMap = true;
            this.mOverlays.init(threeDMap, this);
        } else {
            threeDMap = false;
        }
        // 在地图上啊额外添加一层透明的图层，该图层用于绘制多边形、点、线等任务，一般也作为触摸监听界面
        mOverlays.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        addView(mOverlays);
        if (createNew3DView) {
            mGLView.init();
            mGLView.getRender().setRenderRefrshListener(new MapGLView.OnRenderRefreshListener() {
                @Override
                public void onRefresh(RefreshMsg rm) {
                    mOverlays.refresh(rm);
                }
            });
            mGLView.getRender().setOnRenderListener(new MapGLView.OnRenderListener() {
                @Override
                public void onSurfaceChanged(SurfaceChangeData scd) {
                    projector.surfaceChanged(scd.width, scd.height, scd.left, scd.right, scd.bottom, scd.top, scd.near, scd.far, scd.lookZ);
                    MapView.this.refresh();
                }

                @Override
                public void onCreate() {
                    mGLView.refresh(new RefreshMsg(projector, map));
                }
            });
        }
        mOverlays.init(threeDMap, this);

    }

    /**
     * 初始化本视图，设定初始的地图参数、视图参数等必须参数
     *
     * @param usermap 地图数据类，由用户根据具体地图内容定义
     * @param mapType 地图类型，可以是2D地图也可以是3D地图，根据需求确定
     */
    public void init(DefaultMap usermap, int mapType) {
        // A null map keeps the placeholder. In 3D the GL view is added before the overlay, so the
        // overlay draws above it and receives touches.
        if (usermap != null) {
            map = usermap;
        }

        if (mapType == MAP_TYPE_3D) {
            mGLView = new MapGLView(getContext());
            mGLView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(mGLView);
            threeDMap = true;
        } else {
            threeDMap = false;
        }

        // 在地图上啊额外添加一层透明的图层，该图层用于绘制多边形、点、线等任务，一般也作为触摸监听界面
        mOverlays = new ViewOverlay(getContext());
        mOverlays.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mOverlays);
        this.setLongClickable(true);
        // A 400 x 800 placeholder surface gives the projector usable values until the real size
        // arrives, through onSizeChanged for 2D or the GL surface listener for 3D.
        SurfaceChangeData scd = new SurfaceChangeData(400, 800);
        projector.surfaceChanged(scd.width, scd.height, scd.left, scd.right, scd.bottom, scd.top, scd.near, scd.far,
                scd.lookZ);
        if (threeDMap) {
            mGLView.init();
            mGLView.getRender().setRenderRefrshListener(new MapGLView.OnRenderRefreshListener() {
                @Override
                public void onRefresh(RefreshMsg rm) {
                    mOverlays.refresh(rm);
                }
            });
            mGLView.getRender().setOnRenderListener(new MapGLView.OnRenderListener() {
                @Override
                public void onSurfaceChanged(SurfaceChangeData scd) {
                    projector.surfaceChanged(scd.width, scd.height, scd.left, scd.right, scd.bottom, scd.top, scd.near,
                            scd.far, scd.lookZ);
                    // In 3D the map is fitted to the screen here, since scrChange skips 3D maps.
                    initMap(scd.width, scd.height);
                    MapView.this.refresh();
                }

                @Override
                public void onCreate() {
                    mGLView.refresh(new RefreshMsg(projector, map));
                }
            });
        }
        mOverlays.init(threeDMap, this);

        // onTouchEvent uses these detectors and the overlay, so init must come before any touch
        // input.
        mGDFling = new GestureDetector(new MapGestureFling());
        mGDDoubleTab = new GestureDetector(new MapGestureDoubleTab());
    }

    /**
     * 触屏事件处理代码，缩放、移动2D地图；移动地图、旋转地图、俯仰视角、缩放地图等处理<br>
     * 如果开发需要更改手势操作，可以修改地图结束类{@link DefaultMap}中定义的属性类变。
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Any touch cancels the running animation. Screen y is flipped, so point0 and point1 have
        // their origin at the bottom-left; getWorldPos is always fed points in that form. The raw
        // y-down position goes into mps.screen for controls and listeners.
        animate.stopAnimate();
        int count = me.getPointerCount();
        int action = me.getAction() & MotionEvent.ACTION_MASK;
        // 手指1的数据
        float point0[] = new float[2];
        point0[0] = me.getX();
        point0[1] = projector.getHeight() - me.getY();
        float[] point1 = null;

        // 世界坐标
        float[] world0 = projector.getWorldPos(point0), world1 = null;
        if (count > 1) {
            point1 = new float[2];
            point1[0] = me.getX(1);
            point1[1] = projector.getHeight() - me.getY(1);
            world1 = projector.getWorldPos(point1);
        }
        // 屏幕、世界坐标、地图坐标（若定义）
        PointUtil mps = new PointUtil();
        mps.screen = new float[]{me.getX(), me.getY()};
        mps.world = world0;
        mps.map = map.world2f2Map(world0);

        // Overlay controls get the event first. When they consume it, this event gets no click,
        // renderer or gesture handling.
        if (mOverlays.getControls().onTouch(action, mps.screen)) {// 控件处理
            mOverlays.invalidate();
        } else {
            if (onClickListener != null) {
                if (action == MotionEvent.ACTION_DOWN) {
                    lastDownTime = System.currentTimeMillis();
                }
                // A click is an UP within 150 ms of the last DOWN; pointer movement in between is
                // not checked.
                if (action == MotionEvent.ACTION_UP && System.currentTimeMillis() - lastDownTime < 150) {
                    onClickListener.onClick(this, mps);
                }
            }
            if (threeDMap) {
                mGLView.getRender().onTouch(action, mps);
            } else {
                mOverlays.getMapPolygons().onTouch2D(action, mps);
            }
            // First pass handles a second finger. When it goes down, the two-finger baseline is
            // captured, including the world point under the view centre that pinch and rotation
            // keep pinned there.
            switch (action) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    finger.point0 = point0;
                    if (count > 1) {
                        finger.point1 = point1;
                        finger.world1 = world1;
                        finger.worldc = projector.getWorldPos(new float[]{projector.getWidth() / 2,
                                projector.getHeight() / 2});
                        finger.startAngleX = projector.getRotateX(); // 记录初始俯仰角
                        finger.startAngleZ = projector.getRotateZ(); // 记录初始旋转角
                        finger.startScale = projector.getScale(); // 记录初始缩放级别
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The bits above ACTION_MASK hold the index of the lifted pointer. When index
                    // 0 leaves, the finger at index 1 becomes the drag anchor, so a one-finger
                    // drag continues from the remaining finger.
                    int f = me.getAction() & ~MotionEvent.ACTION_MASK;
                    if (f == 0) {
                        finger.point0 = point1;
                    } else {
                        finger.point0 = point0;
                    }
                    break;
            }
            switch (action) {
                case MotionEvent.ACTION_DOWN: // 记录手指按下的点
                    finger.point0 = point0;
                    finger.world0 = world0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // One finger pans. The pixel delta since the last event becomes world units
                    // damped by 1.5, so a 30 px move shifts the translation by 20 px worth of
                    // world units. The centre is then clamped to the map bounds.
                    if (count == 1) {
                        float currentpos[] = point0;
                        float movX = (currentpos[0] - finger.point0[0]) * projector.getWorldPerPx() / 1.5f;
                        float movY = (currentpos[1] - finger.point0[1]) * projector.getWorldPerPx() / 1.5f;
                        finger.point0 = currentpos;
                        float lastX = projector.getTranslateX();
                        float lastY = projector.getTranslateY();
                        projector.setTranslate(lastX + movX, lastY + movY);
                        setCenterIn();
                    } else if (count == 2) {
                        // With two fingers, turning the finger vector beyond ±20° rotates, but
                        // only for 3D, rotatable maps. The 20° dead zone is subtracted so rotation
                        // starts from zero; for example, 35° gives +15°.
                        float minAngle = 20;
                        float angle = finger.getAngle(new float[]{point1[0] - point0[0], point1[1] - point0[1]});
                        if (threeDMap && map.rotateable && (angle < -minAngle || angle > minAngle)) { // 旋转事件
                            if (angle < 0) {
                                angle += minAngle;
                            } else {
                                angle -= minAngle;
                            }
                            // The result is kept within -180..180. For example, a start of 170°
                            // plus 15° gives 185°, which becomes -175°.
                            float rotateZ = (finger.startAngleZ + angle) % 360;
                            if (rotateZ > 180) {
                                rotateZ -= 360;
                            }
                            if (rotateZ < -180) {
                                rotateZ += 360;
                            }
                            projector.setRotateZ(rotateZ);
                            // Re-pins the world point captured at the second finger's down to the
                            // view centre, so rotation pivots around the centre.
                            projector.translateWorldToViewPort(finger.worldc, new float[]{projector.getWidth() / 2,
                                    projector.getHeight() / 2});
                        } else {// 俯仰或缩放
                            // sli0 and sli1 are each finger's vertical travel, y up, since the
                            // second finger went down. Tilt needs a 3D skewable map and both
                            // fingers moving the same way by more than a quarter of the view
                            // width.
                            float sli0 = point0[1] - finger.point0[1];
                            float sli1 = point1[1] - finger.point1[1];
                            float mindis = getWidth() / 4f;// 进入俯仰状态的阈值
                            float deg = 145f / getHeight();// 俯仰角
                            if (threeDMap
                                    && map.skewable
                                    && sli0 * sli1 > 0
                                    && (sli0 < -mindis && sli1 < -mindis || sli0 > mindis && sli1 > mindis)) {
                                if (sli0 < -mindis) {
                                    sli0 += mindis;
                                    sli1 += mindis;
                                } else {
                                    sli0 -= mindis;
                                    sli1 -= mindis;
                                }
                                // After the threshold is removed, the smaller travel wins. For
                                // example, width 1080 gives a threshold of 270, so travels of 400
                                // and 350 become 130 and 80. On a 1920 px tall view, 80 px at
                                // 145/1920 ≈ 0.076° per px adds about 6° to the starting skew,
                                // clamped to skewRegion.
                                if (Math.abs(sli0) >= Math.abs(sli1)) {
                                    sli0 = sli1;
                                }
                                float rdeg = sli0 * deg;
                                float rotateX = finger.startAngleX + rdeg;
                                float[] skewRegion = map.skewRegion;
                                if (rotateX < skewRegion[0]) {
                                    rotateX = skewRegion[0];
                                }
                                if (rotateX > skewRegion[1]) {
                                    rotateX = skewRegion[1];
                                }
                                projector.setRotateX(rotateX);
                            } else {
                                // Otherwise the gesture pinches. The new scale is the starting
                                // scale times the ratio of current to initial finger distance, so
                                // 200 px growing to 300 px multiplies it by 1.5. The centre's
                                // world point is kept fixed.
                                float startlen = finger.getLength(finger.point0, finger.point1);
                                float endlen = finger.getLength(point0, point1);
                                float scalec = endlen / startlen;
                                scaleChange(finger.startScale * scalec);
                                projector.translateWorldToViewPort(finger.worldc, new float[]{projector.getWidth() / 2,
                                        projector.getHeight() / 2});
                            }
                        }
                    }
                    break;
            }
            // The double-tap detector receives only down and up events, while the fling detector
            // receives every event.
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                mGDDoubleTab.onTouchEvent(me);
            }
            mGDFling.onTouchEvent(me);
            refresh();
        }
        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * 用于记录手指按下的坐标点、起始缩放、俯仰角、旋转角
     *
     */
    class FingerStat {
        /**
         * Screen points use the y-up form. point0 also serves as the moving anchor for one-finger
         * drags. world1, worldc and the start values are captured when a second finger goes down.
         */
        float[] point0, point1;
        float[] world0, world1, worldc;
        float startScale, startAngleX, startAngleZ;

        /**
         * 获取手指按下的两个点的距离
         *
         * @return 两个点的距离
         */
        float getLength(float[] start, float[] end) {
            float x = start[0] - end[0];
            float y = start[1] - end[1];
            return (float) Math.sqrt(x * x + y * y);
        }

        /**
         * Returns the signed angle in degrees from the baseline vector (point1 - point0) to
         * endVector, negated when the cross product is positive. In y-up coordinates, start (1,0)
         * to end (0,1) gives +90. It returns 0 when the vectors point the same way, when either
         * has zero length, or when rounding would push the cosine to 1 or above, which keeps acos
         * in range.
         */
        float getAngle(float[] endVector) {
            float[] startVector = new float[2];
            startVector[0] = point1[0] - point0[0];
            startVector[1] = point1[1] - point0[1];
            double len1 = Math.sqrt(startVector[0] * startVector[0] + startVector[1] * startVector[1]);
            double len2 = Math.sqrt(endVector[0] * endVector[0] + endVector[1] * endVector[1]);
            double mul1 = startVector[0] * endVector[0] + startVector[1] * endVector[1];
            double mul2 = len1 * len2;
            if (mul1 >= mul2) {
                return 0;
            }
            double angle = Math.acos(mul1 / mul2) / Math.PI * 180;
            if (startVector[1] * endVector[0] - startVector[0] * endVector[1] > 0) {
                angle = -angle;
            }
            return (float) (angle);
        }

    }

    /**
     * 锁定地图中心在规定范围内
     */
    private void setCenterIn() {
        // 世界坐标
        float[] viewCenter = new float[]{projector.getWidth() / 2, projector.getHeight() / 2};
        // Clamps the world point under the view centre into worldBound, read as minX, minY, maxX,
        // maxY. The projector moves only when a side was exceeded, and then it puts the clamped
        // point at the centre.
        float[] world = projector.getWorldPos(viewCenter);
        float[] worldRegion = map.worldBound;
        boolean change = false;
        if (world[0] < worldRegion[0]) {
            world[0] = worldRegion[0];
            change = true;
        }
        if (world[0] > worldRegion[2]) {
            change = true;
            world[0] = worldRegion[2];
        }
        if (world[1] < worldRegion[1]) {
            change = true;
            world[1] = worldRegion[1];
        }
        if (world[1] > worldRegion[3]) {
            change = true;
            world[1] = worldRegion[3];
        }
        if (change) {
            projector.translateWorldToViewPort(world, viewCenter);
        }
    }

    /**
     * 设置缩放值
     *
     * @return 地图是否接受了该缩放值
     */
    private boolean scaleChange(float newScale) {
        // map.onScale may replace the requested value, and the projector stores that result. The
        // listener is called before setScale, so it receives the old projector scale and the
        // requested, not adjusted, value. Returns true only when the map kept the value unchanged.
        float s = map.onScale(newScale);
        boolean ret = s == newScale;
        if (onScaleChangeListener != null) {
            onScaleChangeListener.onScaleChange(projector.getScale(), newScale);
        }
        projector.setScale(s);
        return ret;
    }

    /**
     * 手势监听，用于检测手指在屏幕上的滑动操作
     *
     */
    class MapGestureFling extends GestureAdapter {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Converts fling velocity in px per second to world units per millisecond, damped to
            // 0.6, since ×0.0006 equals /1000 × 0.6. y is negated because screen y grows downward
            // while projector y grows upward.
            velocityX *= projector.getWorldPerPx();
            velocityY *= projector.getWorldPerPx();
            animate.animateTransSpeed(new float[]{velocityX * 0.0006f, -velocityY * 0.0006f});
            return false;
        }
    }

    /**
     * 手势监听，用于检测双击并放大地图
     *
     */
    class MapGestureDoubleTab extends GestureAdapter {
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            if (e.getActionMasked() != MotionEvent.ACTION_DOWN) {// 只在第二次按下时放大一次
                return false;
            }
            // Zooms ×2 around the tapped point, keeping its world position under the finger and
            // keeping the current rotate and skew.
            float[] point0 = {e.getX(), projector.getHeight() - e.getY()};
            animate.animateTo(projector.getWorldPos(point0), point0, projector.getScale() * 2, projector.getRotateZ(),
                    projector.getRotateX());
            return false;
        }
    }

    /**
     * 基于时间的动画器
     *
     */
    class MapAnimate {
        /**
         * Handler on the background animation looper. It is volatile so the wait loop in
         * initAnimate sees it once the thread assigns it.
         */
        volatile Handler animateThreadh;
        /**
         * Created with a looper-less Handler constructor, so it belongs to the looper of the
         * thread that builds the MapView. It applies each computed state to the live projector.
         */
        Handler onAnimate;
        /**
         * Fling deceleration, in world units per ms².
         */
        final static float speedA = 0.00001f;
        /**
         * MSG_NEW carries the real request type in arg1; MSG_STOP only ever appears as that arg1.
         */
        final int MSG_TRANSLATE = 1, MSG_NOT_TRANSLATE = 0, MSG_NEW = 2, MSG_STOP = 3;
        /**
         * Length in ms of animateTo(world, ...) transitions; it sets the per-ms rate of scale,
         * skew and rotate.
         */
        long duration = 250;

        public MapAnimate() {
            // Starts the animation thread while the MapView itself is being constructed.
            initAnimate();
        }

        /**
         * 默认时长为250毫秒
         *
         * @param time 以毫秒为单位
         */
        public void setDuration(long time) {
            duration = time;
        }

        /**
         * Holds one running animation: target values, current per-ms speeds and accelerations, the
         * time of the last step, and p, a projector clone that the animation thread steps.
         */
        class AnimateMsg {
            float translateX, translateY;
            float translateXSpeed, translateYSpeed;
            float translateXSpeedA, translateYSpeedA;

            float[] world, viewPort;
            float scale, rotate, skew;
            float scaleSpeed, rotateSpeed, skewSpeed;

            long lastChangeTime;
            Projector p;
        }

        /**
         * 初始化动画器
         */
        public void initAnimate() {
            onAnimate = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Runs on the constructing thread. A translate step copies only the clone's
                    // translation. Other steps copy rotation and skew, push the scale through
                    // scaleChange and re-pin am.world under am.viewPort, which keeps a double-tap
                    // zoom anchored at the tap. Both kinds clamp the centre and redraw.
                    AnimateMsg am = (AnimateMsg) msg.obj;
                    if (msg.what == MSG_TRANSLATE) {
                        projector.setTranslate(am.p.getTranslateX(), am.p.getTranslateY());
                        setCenterIn();
                        refresh();
                    } else if (msg.what == MSG_NOT_TRANSLATE) {
                        projector.setRotateZ(am.p.getRotateZ());
                        projector.setRotateX(am.p.getRotateX());
                        scaleChange(am.p.getScale());
                        projector.translateWorldToViewPort(am.world, am.viewPort);
                        setCenterIn();
                        refresh();
                    }
                    return true;
                }
            });
            // The thread prepares its own looper and runs it until onDetachedFromWindow quits it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    animateThreadh = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            if (msg.what == MSG_NEW) { // 初始化状态，此时需要退出全部其他动画器
                                animateThreadh.removeMessages(MSG_TRANSLATE);// 必须清空另外两种无效消息，避免动画器错乱
                                animateThreadh.removeMessages(MSG_NOT_TRANSLATE);
                                // A stop request ends here after clearing pending steps. Any other
                                // request is reposted as a message of its real type, so each new
                                // animation replaces the running one.
                                if (msg.arg1 == MSG_STOP) {
                                    return true;
                                }
                                animateThreadh.sendMessage(animateThreadh.obtainMessage(msg.arg1, msg.obj));
                                return true;
                            }
                            AnimateMsg am = (AnimateMsg) msg.obj;
                            // Elapsed ms since the previous step drives every update, so motion
                            // stays time-based even if the 30 ms delays stretch.
                            long time = System.currentTimeMillis() - am.lastChangeTime;
                            am.lastChangeTime = System.currentTimeMillis();
                            if (msg.what == MSG_TRANSLATE) { // 处理移动事件
                                // Speed changes by acceleration × elapsed time and becomes 0 once
                                // it reaches or crosses zero. Distance uses the average of old and
                                // new speed. For example, x speed 0.003 with acceleration
                                // -0.000006 over 30 ms gives a new speed of 0.00282 and a distance
                                // of (0.003 + 0.00282) / 2 × 30 ≈ 0.0873.
                                float vendX = am.translateXSpeed + am.translateXSpeedA * time;
                                float vendY = am.translateYSpeed + am.translateYSpeedA * time;
                                if (am.translateXSpeed * vendX <= 0) {
                                    vendX = 0;
                                }
                                if (am.translateYSpeed * vendY <= 0) {
                                    vendY = 0;
                                }
                                float cx = (am.translateXSpeed + vendX) / 2 * time;
                                float cy = (am.translateYSpeed + vendY) / 2 * time;
                                am.translateXSpeed = vendX;
                                am.translateYSpeed = vendY;
                                am.p.setTranslate(am.p.getTranslateX() + cx, am.p.getTranslateY() + cy);

                                // Drops any earlier state not yet applied on the constructing
                                // thread, so only the newest one is pending.
                                onAnimate.removeMessages(MSG_TRANSLATE);
                                if (vendX == 0 && vendY == 0) { // 结束状态
                                    // Snaps to the precomputed end translation, so the ending
                                    // matches the target exactly.
                                    am.p.setTranslate(am.translateX, am.translateY);
                                    onAnimate.sendMessage(onAnimate.obtainMessage(MSG_TRANSLATE, am));
                                } else {
                                    onAnimate.sendMessage(onAnimate.obtainMessage(MSG_TRANSLATE, am));
                                    // Schedules the next step in 30 ms while either axis still
                                    // moves.
                                    animateThreadh.sendMessageDelayed(animateThreadh.obtainMessage(MSG_TRANSLATE, am), 30);
                                }
                            } else if (msg.what == MSG_NOT_TRANSLATE) {

                                float scaleStart = am.p.getScale();
                                float skewStart = am.p.getRotateX();
                                float rotateStart = am.p.getRotateZ();

                                // Scale, skew and rotate each advance by speed × elapsed ms. Once
                                // the target lies between the old and new value (product ≤ 0), the
                                // value snaps to the target and that speed stops. For example,
                                // scale 1 → 2 over 250 ms moves 0.004 per ms, reaching 1.12 after
                                // 30 ms.
                                float scaleEnd = scaleStart + am.scaleSpeed * time;
                                float skewEnd = skewStart + am.skewSpeed * time;
                                float rotateEnd = rotateStart + am.rotateSpeed * time;
                                if ((scaleStart - am.scale) * (scaleEnd - am.scale) <= 0) {
                                    scaleEnd = am.scale;
                                    am.scaleSpeed = 0;
                                }
                                if ((skewStart - am.skew) * (skewEnd - am.skew) <= 0) {
                                    skewEnd = am.skew;
                                    am.skewSpeed = 0;
                                }
                                if ((rotateStart - am.rotate) * (rotateEnd - am.rotate) <= 0) {
                                    rotateEnd = am.rotate;
                                    am.rotateSpeed = 0;
                                }

                                onAnimate.removeMessages(MSG_NOT_TRANSLATE);
                                am.p.setRotateZ(rotateEnd);
                                am.p.setScale(scaleEnd);
                                am.p.setRotateX(skewEnd);
                                onAnimate.sendMessage(onAnimate.obtainMessage(MSG_NOT_TRANSLATE, am));
                                // Steps repeat every 30 ms until all three speeds are zero.
                                if (am.rotateSpeed != 0 || am.skewSpeed != 0 || am.scaleSpeed != 0) {
                                    animateThreadh.sendMessageDelayed(
                                            animateThreadh.obtainMessage(MSG_NOT_TRANSLATE, am), 30);
                                }
                            }
                            return false;
                        }
                    });
                    Looper.loop();
                }
            }).start();
            // An animation may be asked for right after construction, so the handler must exist first.
            while (animateThreadh == null) {
                Thread.yield();
            }
        }

        /**
         * 生成动画<br>
         * 根据一个世界坐标、一个视图坐标、一个缩放级别、一个旋转角、一个俯仰角移动到目标位置
         *
         * @param world   世界坐标
         * @param viewPort 目标位置的视图坐标
         * @param scale   缩放级别
         * @param rotate  旋转角
         * @param skew    俯仰角
         */
        void animateTo(float[] world, float[] viewPort, float scale, float rotate, float skew) {
            // Per-ms rates spread each change evenly over duration. Steps run on the clone, so the
            // live projector changes only when the constructing thread applies each state.
            float cskew = (skew - projector.getRotateX()) / duration;
            float crotate = (rotate - projector.getRotateZ()) / duration;
            float cscale = (scale - projector.getScale()) / duration;
            AnimateMsg am = new AnimateMsg();
            am.world = world;
            am.viewPort = viewPort;
            am.scale = scale;
            am.scaleSpeed = cscale;
            am.skew = skew;
            am.skewSpeed = cskew;
            am.rotate = rotate;
            am.rotateSpeed = crotate;
            am.lastChangeTime = System.currentTimeMillis();
            am.p = projector.clone();
            animateThreadh.sendMessage(animateThreadh.obtainMessage(MSG_NEW, MSG_NOT_TRANSLATE, 0, am));
        }

        /**
         * 根据初速度制造一个滑动动画效果
         *
         * @param speed 初始速度
         */
        void animateTransSpeed(float[] speed) {
            // A zero speed starts nothing. A deceleration of size speedA points against the
            // velocity and is split per axis, and each end translation is current + v² / (2|a|).
            // For example, speed (0.003, 0.004) has total 0.005 and accelerations -0.000006 and
            // -0.000008, so the map stops 0.75 and 1.0 units further on after 500 ms.
            double speedxS = speed[0] * speed[0];
            double speedyS = speed[1] * speed[1];
            double speedt = Math.sqrt(speedxS + speedyS);
            if (speedt == 0) {
                return;
            }
            double speedxA = -speedA / speedt * speed[0];
            double speedyA = -speedA / speedt * speed[1];
            AnimateMsg am = new AnimateMsg();
            // An axis with no speed has no acceleration, so it keeps its current translation and
            // avoids a division by zero.
            if (speedxA == 0) {
                am.translateX = projector.getTranslateX();
            } else {
                am.translateX = (float) (speedxS / (2 * -speedxA) + projector.getTranslateX());
            }
            if (speedyA == 0) {
                am.translateY = projector.getTranslateY();
            } else {
                am.translateY = (float) (speedyS / (2 * -speedyA) + projector.getTranslateY());
            }

            am.translateXSpeed = speed[0];
            am.translateYSpeed = speed[1];
            am.translateXSpeedA = (float) speedxA;
            am.translateYSpeedA = (float) speedyA;
            am.lastChangeTime = System.currentTimeMillis();
            am.p = projector.clone();
            animateThreadh.sendMessage(animateThreadh.obtainMessage(MSG_NEW, MSG_TRANSLATE, 0, am));
        }

        /**
         * 生成一个沿当前位置到达目标位置的平移动画
         *
         * @param trans 目标平移量
         */
        void animateTo(float[] trans) {
            // Plans a move that decelerates uniformly to rest exactly at trans. With a = 2d / T²
            // and start speed aT, the distance covered is aT² - aT² / 2 = d. T follows the square
            // root of the distance: a 100 unit move gives len 10 and T = sqrt(20 / 0.00001) ≈ 1414
            // ms.
            float stransx = projector.getTranslateX(), stransy = projector.getTranslateY();
            float lenx = trans[0] - stransx, leny = trans[1] - stransy;
            float len = (float) Math.sqrt(Math.sqrt(lenx * lenx + leny * leny));

            // At least 1 ms, so a zero-length move does not divide by zero; this local duration
            // hides the field of the same name.
            long duration = Math.max(1, (long) Math.sqrt(len * 2 / speedA));
            float ax = 2 * lenx / (duration * duration);
            float ay = 2 * leny / (duration * duration);
            float vx = ax * duration;
            float vy = ay * duration;
            ax = -ax;
            ay = -ay;

            AnimateMsg am = new AnimateMsg();
            am.translateX = trans[0];
            am.translateY = trans[1];
            am.translateXSpeed = vx;
            am.translateYSpeed = vy;
            am.translateXSpeedA = ax;
            am.translateYSpeedA = ay;
            am.lastChangeTime = System.currentTimeMillis();
            am.p = projector.clone();
            animateThreadh.sendMessage(animateThreadh.obtainMessage(MSG_NEW, MSG_TRANSLATE, 0, am));
        }

        /**
         * 停止当前动画
         */
        void stopAnimate() {
            // Clears pending steps on the animation thread; a state already posted to the
            // constructing thread may still be applied.
            animateThreadh.sendMessage(animateThreadh.obtainMessage(MSG_NEW, MSG_STOP, 0));
        }

    }

    public interface OnClickListener {
        /**
         * mps carries the raw y-down screen point, the world point and the map coordinate from
         * map.world2f2Map.
         */
        void onClick(MapView v, PointUtil mps);
    }

    public interface OnScaleChangeLiener {
        /**
         * Receives the projector's scale before the change and the requested value, which
         * map.onScale may still adjust.
         */
        void onScaleChange(float oldScale, float newScale);
    }

    /**
     * 获取用户交互的接口类
     */
    public LMap getLMap() {
        // Each call returns a new facade, but every one acts on this MapView's shared state.
        return new LMap();
    }

    /**
     * 用于为用户提供算法处理结果的调用接口类
     */
    public class LMap {
        public MapPolygons getPolygons() {
            // Polygons come from the GL renderer in 3D and from the overlay in 2D. Models exist
            // only in 3D, so getModels returns null for 2D maps.
            if (threeDMap) {
                return mGLView.getRender().getMapPolygons();
            } else {
                return mOverlays.getMapPolygons();
            }
        }

        public MapControls getControls() {
            return mOverlays.getControls();
        }

        public MapModels getModels() {
            if (threeDMap) {
                return mGLView.getRender().getMapModels();
            } else {
                return null;
            }
        }

        /**
         * 更新地图
         */
        public boolean refreshMap() {
            return MapView.this.refresh();
        }

        /**
         * 动画回到初始状态
         */
        public void animateToNormal() {
            // Applies only in 3D: it keeps centre and scale and animates rotate and skew back to
            // 0. In 2D nothing happens, including on compass taps.
            if (threeDMap) {
                Projector p = MapView.this.projector;
                float[] view = new float[]{p.getWidth() / 2, p.getHeight() / 2};
                float[] world = p.getWorldPos(view);
                animate.animateTo(world, view, p.getScale(), 0, 0);
            }
        }

        /**
         * 动画移动到世界坐标点某个位置
         *
         * @param world 世界坐标
         */
        public void animateTo(float[] world) {
            // A clone works out the translation that would centre world, so the live projector
            // changes only through the animation, which pans without changing scale.
            Projector pt = projector.clone();
            pt.translateWorldToViewPort(world, new float[]{pt.getWidth() / 2, pt.getHeight() / 2});
            float[] trans = new float[]{pt.getTranslateX(), pt.getTranslateY()};
            animate.animateTo(trans);
        }

        /**
         * 动画移动到某个地图坐标点所在的某个位置
         *
         * @param lonlat 经纬度坐标
         */
        public void animateTo(double[] lonlat) {
            // Converts the map coordinate to world space through the map, then pans the same way
            // as animateTo(float[]).
            float[] world = map.map2World2f(lonlat);
            Projector p1 = projector.clone();
            p1.translateWorldToViewPort(world, new float[]{p1.getWidth() / 2, p1.getHeight() / 2});
            float[] trans = new float[]{p1.getTranslateX(), p1.getTranslateY()};
            animate.animateTo(trans);
        }

        /**
         * 动画到某个位置
         *
         * @param scale  缩放级别
         * @param rotate 旋转角
         * @param skew   俯仰角
         */
        public void animateTo(float scale, float rotate, float skew) {
            // 2D maps always animate rotate and skew to 0. The current centre stays pinned at the
            // view centre while scale, rotate and skew change.
            float r0 = rotate, r1 = skew;
            if (!threeDMap) {
                r0 = 0;
                r1 = 0;
            }
            float[] world = map.map2World2f(getCenterLonLat());
            animate.animateTo(world, new float[]{projector.getWidth() / 2, projector.getHeight() / 2}, scale, r0, r1);
        }

        /**
         * 获取地图数据类
         */
        public DefaultMap getMap() {
            return map;
        }

        /**
         * 获取旋转角
         */
        public float getRotateAngle() {
            return projector.getRotateZ();
        }

        /**
         * 获取俯仰角
         */
        public float getSkewAngle() {
            return projector.getRotateX();
        }

        /**
         * 获取系统缩放级别
         */
        public float getScale() {
            return projector.getScale();
        }

        /**
         * 返回当前中心点的经纬度信息
         *
         * @return 经纬度信息
         */
        public double[] getCenterLonLat() {
            float[] world = projector.getWorldPos(
                    new float[]{projector.getWidth() / 2, projector.getHeight() / 2});
            return map.world2f2Map(new float[]{world[0], world[1]});
        }

        /**
         * 设置旋转角
         *
         * @param angle 旋转角
         */
        public void setRotateAngle(float angle) {
            // Applied as given, with no wrap or limit, unlike gestures, which keep rotation within
            // -180..180.
            projector.setRotateZ(angle);
            refresh();
        }

        /**
         * 设置俯仰角
         *
         * @param angle 俯仰角
         */
        public void setSkewAngle(float angle) {
            // Clamped to map.skewRegion, read as min then max, the same range the tilt gesture
            // uses.
            float[] region = map.skewRegion;
            if (angle > region[1]) {
                angle = region[1];
            }
            if (angle < region[0]) {
                angle = region[0];
            }
            projector.setRotateX(angle);
            refresh();
        }

        /**
         * 设置缩放级别
         *
         * @param scale 缩放级别
         */
        public void setScale(float scale) {
            // Routed through scaleChange, so the map can adjust the value and the scale listener
            // fires.
            scaleChange(scale);
            refresh();
        }

        /**
         * 设置中心经纬度
         *
         * @param lonlat 需要设置的中心经纬度
         */
        public void setCenter(double[] lonlat) {
            // Centres immediately, without the bounds clamp that panning and animations apply.
            float[] world = map.map2World2f(lonlat);
            projector.translateWorldToViewPort(world, new float[]{projector.getWidth() / 2, projector.getHeight() / 2});
            refresh();
        }

        /**
         * 设置屏幕背景
         */
        public void setBackGroundColor(int color) {
            if (threeDMap) {
                mGLView.setBkColor(color);
            } else {
                mOverlays.setBkColor(color);
            }
        }

        /**
         * 设置地图的单击监听类
         */
        public void setOnClickListener(MapView.OnClickListener listener) {
            MapView.this.onClickListener = listener;
        }

        /**
         * 设置地图缩放的监听类
         */
        public void setOnScaleChangeListener(MapView.OnScaleChangeLiener listener) {
            MapView.this.onScaleChangeListener = listener;
        }

        /**
         * 以给定的中心点和缩放值显示地图
         *
         * @param centerScale 地图中心和缩放值
         */
        private void show(float[] centerScale) {
            // A null array does nothing. Index 2 is the scale, set first so the centring that
            // follows uses it. The array itself is passed as the world point, then the centre is
            // clamped and the map redrawn.
            if (centerScale != null) {
                scaleChange(centerScale[2]);
                projector.translateWorldToViewPort(centerScale,
                        new float[]{projector.getWidth() / 2, projector.getHeight() / 2});
                setCenterIn();
                refresh();
            }
        }

        /**
         * 显示地图中的所有文字<br>
         * 显示地图中心为文字标注信息的地图中心，缩放级别为最佳信息
         */
        public void showAllTexts() {
            // Each showAll method uses a centre-and-scale array kept by the overlay controls.
            show(mOverlays.getControls().textCenterScale);
        }

        /**
         * 显示地图中的所有label<br>
         * 显示地图中心为label标注信息的地图中心，缩放级别为最佳信息
         */
        public void showAllLabel() {
            show(mOverlays.getControls().labelCenterScale);
        }

        /**
         * 显示地图中所有的marker<br>
         * 显示地图中心为marker标注信息的地图中心，缩放级别为最佳信息
         */
        public void showAllMarker() {
            show(mOverlays.getControls().markerCenterScale);
        }

        /**
         * 显示地图中的所有线段几何信息<br>
         * 显示地图中心为线段信息的地图中心，缩放级别为最佳信息
         */
        public void showAllLine() {
            show(mOverlays.getControls().lineCenterScale);
        }

        /**
         * 显示地图中的指南针信息，指南针会根据地图俯仰角和旋转角的改变而刷新
         *
         * @param show true表示显示，false表示隐藏
         */
        public void showCompass(boolean show) {
            // Showing always builds a fresh compass, removing any earlier one, as a 40 dp square
            // inset 10 dp from the top-left; tapping it calls animateToNormal. The Activity cast
            // requires an Activity context.
            if (show) {
                if (mCV != null) {
                    removeView(mCV);
                }
                mCV = new ArrowView(getContext());
                Display dis = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                dis.getMetrics(dm);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (40 * dm.density),
                        (int) (40 * dm.density));
                lp.alignWithParent = true;
                lp.leftMargin = (int) (10 * dm.density);
                lp.topMargin = (int) (10 * dm.density);
                mCV.setLayoutParams(lp);
                mCV.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        animateToNormal();
                    }
                });
                addView(mCV);
            } else {
                removeView(mCV);
                mCV = null;
            }
        }

    }

}
