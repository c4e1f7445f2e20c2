/*
 * Keeps the overlay items drawn over a map view (texts, lines, markers and callout labels),
 * projects their world coordinates to screen, decides which ones are visible, draws them and
 * routes touches to them. Callers build items with the create methods and pass whole lists to the
 * refresh methods, which rebuild the combined control list and mark the packed coordinate arrays
 * stale. refresh then packs every item's world points into one array, projects them in a single
 * call, and sets visibility for labels, markers and lines. Text visibility is computed later by
 * caculateShows from the ClockEvent callback, using the screen size and scale that refresh saved.
 * draw and onTouch then read the show flags and screen positions those passes left behind.
 */
package com.zalmevex.mapview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.zalmevex.mapview.util.ClockEvent;

import java.util.ArrayList;
import java.util.List;

public class MapControls {
    /**
     * The view invalidated after each clock-driven visibility pass.
     */
    private View parent;
    public interface OnLabelClickListener {
        void onClick(Label label);
    }

    public interface OnMarkerClickListener {
        void onClick(Marker marker);
    }

    /**
     * Each item type keeps its own list, replaced as a whole by its refresh method; onTouch and
     * the visibility passes walk these lists type by type.
     */
    private ArrayList<Text> texts = new ArrayList<Text>();

    private ArrayList<Label> labels = new ArrayList<Label>();
    private ArrayList<Marker> markers = new ArrayList<Marker>();
    private ArrayList<Line> lines = new ArrayList<Line>();

    /**
     * All items in draw order: texts, lines, markers, then labels, so labels paint over everything
     * else. Rebuilt by refreshAll.
     */
    private ArrayList<Control> controls = new ArrayList<Control>();

    /**
     * Set whenever a list changes; tells refreshControls to re-pack world and screen and to
     * reassign every item's scrOffset before the next projection.
     */
    private boolean needRefresh = false;

    /**
     * Flat x,y pairs of every control, joined in controls order; screen has the same layout after
     * projection and is filled by refresh.
     */
    private float[] world;
    private float[] screen;
    private float mDensity;
    private ClockEvent caculateEvent;

    /**
     * Bounding boxes [minX, minY, maxX, maxY] in world units for each item set, null when the set
     * was cleared with a null list.
     */
    private float[] textRegion;
    private float[] lableRegion;
    private float[] markerRegion;
    private float[] lineRegion;

    /**
     * [centerX, centerY, scale] results of getScaleCenter for each set, recomputed only when the
     * packed arrays are rebuilt.
     */
    float[] textCenterScale;
    float[] labelCenterScale;
    float[] markerCenterScale;
    float[] lineCenterScale;

    /**
     * Scale, width and height captured by refresh, so that caculateShows, which runs later from
     * the clock callback, tests texts against the same frame.
     */
    float lastScale;
    int width;
    int height;

    /**
     * Base of every overlay item. world holds its points as x,y pairs; scrOffset and scrLength
     * locate those points inside the shared screen array; show is the flag draw checks; showScale
     * is an inclusive [min, max] scale range, and null means visible at every scale.
     */
    class Control {
        float[] world;
        int scrOffset;
        int scrLength;
        boolean show;
        float[] showScale;

        public void setShowScale(float start, float end){
            showScale = new float[]{start,end};
        }

        /**
         * The base draws nothing; each item type overrides this.
         */
        void draw(Canvas ca) {

        }
    }

    public MapControls(float density, View parent) {
        mDensity = density;
        this.parent = parent;
        // The callback recomputes text visibility and then invalidates the parent so the new show
        // flags get painted; refresh calls caculateEvent.refresh() at the end of each pass.
        caculateEvent = new ClockEvent(200, 50, new ClockEvent.OnClockEnvent() {
            @Override
            public void onClock() {
                caculateShows();
                MapControls.this.parent.invalidate();
            }
        });
    }

    /**
     * Called by each refresh* method after its list changes. The order set here fixes both draw
     * order and the layout of the packed world array, which is why needRefresh forces the next
     * refresh to re-pack.
     */
    private void refreshAll() {
        needRefresh = true;
        controls.clear();

        controls.addAll(texts);
        controls.addAll(lines);
        controls.addAll(markers);
        controls.addAll(labels);
    }

    /**
     * Returns [centerX, centerY, scale] for a set's bounding box region inside map, or null when
     * region is null. The scale is the smaller of the two axis ratios (map size / region size)
     * times the current scale, then halved. Example: map 1000x500, region 200x100, scale 2 gives
     * 1000/200*2 = 10 and 500/100*2 = 10, so ret[2] = 5. When region has zero width or height the
     * ratio cannot be formed, and the current scale is returned unchanged.
     */
    private float[] getScaleCenter(float[] map,float[] region, float scale) {
        float[] ret = null;
        if (region != null) {
            ret = new float[3];
            if (region[2] != region[0] && region[3] != region[1]) {
                float scaleX = (map[2] - map[0]) / (region[2] - region[0])
                        * scale;
                float scaleY = (map[3] - map[1]) / (region[3] - region[1])
                        * scale;
                ret[2] = scaleX < scaleY ? scaleX / 2 : scaleY / 2;
            } else {
                ret[2] = scale;
            }
            ret[0] = (region[0] + region[2]) / 2;
            ret[1] = (region[1] + region[3]) / 2;
        }
        return ret;
    }

    /**
     * Does work only after a list change. The first pass sums point counts. The second copies each
     * control's points into world and records where they start, so that one projection call in
     * refresh converts every item. Offsets depend on the controls order, so any change to that
     * order must go through refreshAll.
     */
    private void refreshControls(Projector p,float[] mapregion) {
        if (needRefresh) {
            int l = 0;
            for (int i = 0; i < controls.size(); ++i) {
                l += controls.get(i).world.length;
            }
            world = new float[l];
            screen = new float[l];
            int pos = 0;
            for (int i = 0; i < controls.size(); ++i) {
                Control c = controls.get(i);
                c.scrOffset = pos;
                System.arraycopy(c.world, 0, world, pos, c.world.length);
                pos += c.world.length;
                // scrLength equals the item's world length; the draw methods skip items whose
                // length is zero.
                c.scrLength = c.world.length;
            }
            needRefresh = false;

            // The center/scale values are based on the scale at rebuild time and are not updated
            // on later zooms until a list changes again.
            float scale = p.getScale();

            textCenterScale = getScaleCenter(mapregion, textRegion, scale);

            labelCenterScale = getScaleCenter(mapregion, lableRegion, scale);

            markerCenterScale = getScaleCenter(mapregion, markerRegion, scale);

            lineCenterScale = getScaleCenter(mapregion, lineRegion, scale);
        }
    }

    /**
     * Hit-tests visible labels before markers, in list order, and stops at the first item that
     * reports a press, so a label lying over a marker takes the touch. scr is the touch point in
     * screen pixels [x, y]. Returns true while an item is holding a press.
     */
    boolean onTouch(int action, float[] scr) {
        int size = labels.size();
        for (int i = 0; i < size; ++i) {
            Label c = labels.get(i);
            if (c.show){
                if (c.onTouch(action, scr[0], scr[1])) {
                    return true;
                }
            }
        }

        size = markers.size();
        for (int i = 0; i < size; ++i) {
            Marker c = markers.get(i);
            if (c.show){
                if (c.onTouch(action, scr[0], scr[1])) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Greedy placement of texts: a text that is inside its scale range and on screen is shown only
     * if its padded box overlaps none of the boxes already accepted, so earlier texts in the list
     * win collisions. Uses screen, width, height and lastScale from the latest refresh, so it must
     * not run before refresh has projected the points.
     */
    void caculateShows() {
        // text 显隐计算
        int size = texts.size();

        float scale = lastScale;
        int scrh = height;
        int scrw = width;

        ArrayList<float[]> regions = new ArrayList<float[]>();
        for (int i = 0; i < size; ++i) {
            Text t = texts.get(i);
            if (t.showScale == null || (t.showScale[0] <= scale && t.showScale[1] >= scale)) {
                // textOffset[0] is minus half the text width, so subtracting it gives the right
                // edge and adding it gives the left edge. A text is dropped only when it lies
                // wholly past the left or right side, or when its anchor y is above or below the
                // screen.
                if (screen[t.scrOffset] - t.textOffset[0] < 0
                        || screen[t.scrOffset] + t.textOffset[0] > scrw
                        || screen[t.scrOffset + 1] < 0
                        || screen[t.scrOffset + 1] > scrh) {
                    t.show = false;
                    continue;
                }
                float[] region = t.getRegion();
                int rsize = regions.size();
                int j = 0;
                for (; j < rsize; ++j) {
                    float[] r = regions.get(j);
                    // Boxes are [left, top, right, bottom]. This condition is true when the boxes
                    // are separated on some axis; any other case counts as overlap and ends the
                    // scan early.
                    if (r[0] > region[2] || r[1] > region[3]
                            || r[2] < region[0] || r[3] < region[1]
                            ) {
                    } else {
                        break;
                    }
                }
                // j reaching rsize means no accepted box overlapped, so this text claims its area
                // against later texts.
                if (rsize == j) {
                    t.show = true;
                    regions.add(region);
                } else {
                    t.show = false;
                }
            }else{
                t.show = false;
            }

        }

    }

    /**
     * Per-frame pass. It packs coordinates if needed, projects them all at once into screen,
     * records frame size and scale for caculateShows, then sets show for labels, markers and
     * lines; texts are not decided here. mapRegion is the visible area in world units [minX, minY,
     * maxX, maxY] and is used for the line test. Returns early while no list has produced a packed
     * array.
     */
    void refresh(final Projector p, DefaultMap map, float[] mapRegion) {
        refreshControls(p,mapRegion);
        if (world == null) {
            return;
        }
        p.world2f2ScrPoints(world, screen);
        int scrw = p.getWidth();
        int scrh = p.getHeight();

        int size = texts.size();
        // text 显隐计算
        float scale = p.getScale();
        width = scrw;
        height = scrh;
        lastScale =scale;
        size = labels.size();
        for (int i = 0; i < size; ++i) {
            Label l = labels.get(i);
            // Visible labels rebuild their balloon path on every pass, because the anchor's screen
            // position moves with pan and zoom.
            if (l.showScale == null || (l.showScale[0] <= scale && l.showScale[1] >= scale)) {
                l.show = true;
                l.createPath();
            }else{
                l.show = false;
            }
        }

        size = markers.size();
        for (int i = 0; i < size; ++i) {
            Marker m = markers.get(i);
            if (m.showScale==null || (m.showScale[0] <= scale && m.showScale[1] >= scale)) {
                // The marker box is the anchor's screen point plus the anchor offset, size pixels
                // square; it is hidden only when the box lies entirely outside the screen.
                // Example: size 48, offset (-24, -48), anchor at (100, 300) gives box (76, 252,
                // 124, 300).
                float l = m.offset[0] + screen[m.scrOffset];
                float t = m.offset[1] + screen[m.scrOffset + 1];
                float r = l + m.size;
                float b = t + m.size;
                if (r < 0 || l > scrw || t > scrh || b < 0) {
                    m.show = false;
                } else {
                    m.dstRect = new RectF(l, t, r, b);
                    m.show = true;
                }
            } else {
                m.show = false;
            }

        }
        size = lines.size();
        for (int i = 0; i < size; ++i) {
            Line l = lines.get(i);
            if (l.showScale==null || (l.showScale[0] <= scale && l.showScale[1] >= scale)) {

                // Lines are culled in world units by testing their bounding box against mapRegion,
                // so a line whose box touches the view is shown even if no segment crosses it.
                if (l.region[2] < mapRegion[0] || l.region[0] > mapRegion[2]
                        || l.region[3] < mapRegion[1] || l.region[1] > mapRegion[3]) {
                    l.show = false;
                } else {
                    l.show = true;
                }
            }else{
                l.show = false;
            }
        }
        // Hands off to the clock callback, which runs caculateShows with the values saved above.
        caculateEvent.refresh();
    }

    /**
     * A single string centered on one world point; p is the fill paint and po an optional outline
     * paint drawn beneath it.
     */
    public class Text extends Control {
        String content;
        Paint p;
        Paint po;
        /**
         * textOffset moves the anchor to the baseline start that centers the string; textSize is
         * [width, height from ascent to descent].
         */
        float[] textOffset;
        float[] textSize;

        public float[] getPosition() {
            return new float[]{world[0], world[1]};
        }

        public Text() {
            super();
        }

        /**
         * Copies p so the outline keeps the text size; p must already be set, as createText does.
         */
        public void setOutLine(int color, float width) {
            po = new Paint(p);
            po.setStyle(Style.STROKE);
            po.setColor(color);
            po.setStrokeWidth(width);
        }

        /**
         * Screen box used by caculateShows for collision tests, padded on every side by a third of
         * the text height. Example: a text 22 px high is padded by about 7.3 px per side.
         */
        float[] getRegion() {
            float offset = textSize[1] / 3;
            float l = screen[scrOffset] + textOffset[0];
            float t = screen[scrOffset + 1] - textOffset[1];
            return new float[]{l - offset, t - offset, textSize[0] + l + offset, textSize[1] + t + offset};
        }

        void draw(Canvas ca) {
            if (scrLength > 0) {
                float x = screen[scrOffset] + textOffset[0];
                float y = screen[scrOffset + 1] + textOffset[1];
                // The outline is drawn first so the fill covers its inner half.
                if (po != null) {
                    ca.drawText(content, x, y, po);
                }
                ca.drawText(content, x, y, p);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public Text createText(String content, float[] position, int color, float size) {
        Paint p = new Paint();
        p.setTextSize(size*mDensity);
        p.setColor(color);
        Text ret = new Text();
        ret.content = content;
        ret.p = p;
        ret.world = new float[]{position[0], position[1]};
        ret.textOffset = new float[2];
        ret.textSize = new float[]{
                p.measureText(content), -p.ascent()
                - p.descent()};
        ret.textOffset[0] = -p.measureText(content) / 2f;
        ret.textOffset[1] = -(p.descent() + p.ascent()) / 2f;
        return ret;
    }

    /**
     * A callout balloon of wrapped text with a downward arrow whose tip sits on the world point,
     * an optional square button on each side, and an optional rounded background that also
     * encloses the buttons. The pressed flags and a shared down time drive both touch handling and
     * the pressed colors.
     */
    public class Label extends Control {

        float mTextHeight;
        String text;
        RectF textSrcRect;
        float[] textOffset;
        Path lbPath;
        RectF leftRect;
        RectF rightRect;
        float textSize;
        int textNormalColor;
        int backNormalColor;
        int textPressedColor;
        int backPressedColor;

        boolean needButton;

        Bitmap leftNormalImg;
        Bitmap leftPressedImg;
        Bitmap rightNormalImg;
        Bitmap rightPressedImg;

        // path to draw background, not fill the label
        Path backgroundPath;

        int backgroundColor = Color.RED;
        int backgroundBorderColor = Color.CYAN;
        float backgroundBorderWidth;

        public Object obj;

        boolean centerPressed;
        boolean leftPressed;
        boolean rightPressed;

        long lastDownTime;
        OnLabelClickListener centerListener;
        OnLabelClickListener leftListener;
        OnLabelClickListener rightListener;

        int leftNormalColor;
        int rightNormalColor;

        int leftPressedColor;
        int rightPressedColor;

        /**
         * Exclusive end index into text for each wrapped line, in order; line i starts where line
         * i-1 ended.
         */
        ArrayList<Integer> lineEndIndexes;
        float arrowHeight;

        public Label() {
            super();
            lineEndIndexes = new ArrayList<Integer>();
        }
        /**
         * Creating backgroundPath here is what turns the background on; createPath fills it on the
         * next pass and draw paints it. The border width is 1.5 dp.
         */
        public void showBackGround(int color,int borderColor){
            backgroundColor = color;
            backgroundBorderColor = borderColor;
            backgroundBorderWidth = mDensity*1.5f;
            if(backgroundPath==null){
                backgroundPath = new Path();
            }
        }

        public void setOnClickListener(OnLabelClickListener center,
                                       int textPressedColor, int backPressedColor) {
            centerListener = center;
            this.textPressedColor = textPressedColor;
            this.backPressedColor = backPressedColor;
        }

        /**
         * Buttons register only when the label was created with needButton; otherwise the call is
         * ignored and no side rectangle is built or drawn.
         */
        public void setOnLeftButtonClickListener(OnLabelClickListener left,
                                                 int leftNormalColor, int leftPressedColor,
                                                 Bitmap leftNormalImg, Bitmap leftPressedImg) {
            if( needButton){
                leftListener = left;
                this.leftNormalColor = leftNormalColor;
                this.leftPressedColor = leftPressedColor;
                this.leftNormalImg = leftNormalImg;
                this.leftPressedImg = leftPressedImg;
            }

        }

        public void setOnRightButtonClickListener(OnLabelClickListener right,
                                                  int rightNormalColor, int rightPressedColor,
                                                  Bitmap rightNormalImg, Bitmap rightPressedImg) {
            if(needButton) {
                rightListener = right;
                this.rightNormalColor = rightNormalColor;
                this.rightPressedColor = rightPressedColor;

                this.rightNormalImg = rightNormalImg;
                this.rightPressedImg = rightPressedImg;
            }

        }



        public String getText() {
            return text;
        }

        public float[] getPosition() {
            return new float[]{world[0], world[1]};
        }

        /**
         * On DOWN, records which areas hold the point, checking each area only if it has a
         * listener: the balloon path (tested as a pixel region clipped to its bounds) and the left
         * and right rectangles. On UP, each pressed area is cleared, and its listener fires if the
         * press lasted under 150 ms. Returns whether any area is still pressed, so it returns
         * false once an UP has cleared the flags.
         */
        boolean onTouch(int action, float x, float y) {
            if (action == MotionEvent.ACTION_DOWN) {
                if (centerListener != null && lbPath != null) {
                    Region r = new Region();
                    RectF f = new RectF();
                    lbPath.computeBounds(f, true);
                    // Region.setPath needs a clip region; using the path's own bounds keeps the
                    // whole shape.
                    r.setPath(lbPath, new Region((int) f.left, (int) f.top, (int) f.right, (int) f.bottom));
                    if (r.contains((int) x, (int) y)) {
                        lastDownTime = System.currentTimeMillis();
                        centerPressed = true;
                    }
                }

                if (leftListener != null && leftRect != null && leftRect.contains(x, y)) {
                    lastDownTime = System.currentTimeMillis();
                    leftPressed = true;
                }
                if (rightListener != null && rightRect != null && rightRect.contains(x, y)) {
                    lastDownTime = System.currentTimeMillis();
                    rightPressed = true;
                }
            } else if (action == MotionEvent.ACTION_UP) {
                if (centerListener != null && centerPressed) {
                    centerPressed = false;
                    if (System.currentTimeMillis() - lastDownTime < 150) {
                        centerListener.onClick(this);
                    }
                }

                if (leftListener != null && leftPressed) {
                    leftPressed = false;
                    if (System.currentTimeMillis() - lastDownTime < 150) {
                        leftListener.onClick(this);
                    }
                }
                if (rightListener != null && rightPressed) {
                    rightPressed = false;
                    if (System.currentTimeMillis() - lastDownTime < 150) {
                        rightListener.onClick(this);
                    }
                }
            }

            return centerPressed || leftPressed || rightPressed;
        }

        /**
         * Builds the balloon in screen pixels around the anchor (x, y). The body is textSrcRect
         * moved to the anchor with its bottom raised by arrowHeight, and the arrow is a triangle
         * whose base is 0.72 * arrowHeight wide and whose tip is the anchor. The button rectangles
         * are square, as wide as the body is tall, and overlap the body by one pixel. l and r are
         * then widened over the buttons so the background spans them.
         */
        void createPath() {
            lbPath = new Path();
            lbPath.reset();
            float x = screen[scrOffset];
            float y = screen[scrOffset + 1];
            float l = textSrcRect.left + x;
            float r = textSrcRect.right + x;
            float t = textSrcRect.top + y;
            float b = textSrcRect.bottom - arrowHeight + y;
            float bl = -arrowHeight * 0.36f + x;
            float br = arrowHeight * 0.36f + x;
            lbPath.moveTo(l, t);
            lbPath.lineTo(r, t);
            lbPath.lineTo(r, b);
            lbPath.lineTo(br, b);
            lbPath.lineTo(x, y);
            lbPath.lineTo(bl, b);
            lbPath.lineTo(l, b);
            lbPath.close();
            if (leftListener != null) {
                float width = textSrcRect.height() - arrowHeight;
                leftRect = new RectF(l - width, t, l + 1, b);
                l = l - width;
            }
            if (rightListener != null) {
                float width = textSrcRect.height() - arrowHeight;
                rightRect = new RectF(r - 1, t, r + width, b);
                r = r + width;
            }

            if(backgroundPath!=null){
                // Background corners are quarter arcs of radius arrowHeight/3 that bulge outward
                // past l and r; the arrow is traced again so the background follows the same tip.
                float dis = arrowHeight/3;
                backgroundPath.reset();
                backgroundPath.moveTo(l, t);
                backgroundPath.lineTo(r, t);
                backgroundPath.arcTo(new RectF(r-dis, t,r+dis, t+2*dis),270,90);
                backgroundPath.lineTo(r+dis, b-dis);
                backgroundPath.arcTo(new RectF(r-dis, b-2*dis, r+dis, b), 0, 90);
                backgroundPath.lineTo(br, b);
                backgroundPath.lineTo(x, y);
                backgroundPath.lineTo(bl, b);
                backgroundPath.lineTo(l, b);
                backgroundPath.arcTo(new RectF(l-dis, b-2*dis, l+dis, b), 90, 90);
                backgroundPath.lineTo(l-dis, t+dis);
                backgroundPath.arcTo(new RectF(l-dis, t, l+dis, t+2*dis), 180, 90);
                backgroundPath.close();
            }
        }

        /**
         * Paint order: background fill, balloon body, text lines, buttons with their optional
         * bitmaps scaled into their rectangles, and last the background border on top. The pressed
         * flags pick the alternate colors.
         */
        void draw(Canvas ca) {
            if (scrLength > 0) {
                Paint p = new Paint();
                if(backgroundPath!=null){
                    p.setColor(backgroundColor);
                    ca.drawPath(backgroundPath, p);

                }
                if (centerPressed) {
                    p.setColor(backPressedColor);
                } else {
                    p.setColor(backNormalColor);
                }
                ca.drawPath(lbPath, p);
                float x = screen[scrOffset] + textOffset[0];
                float y = screen[scrOffset + 1] + textOffset[1];
                if (centerPressed) {
                    p.setColor(textPressedColor);
                } else {
                    p.setColor(textNormalColor);
                }
                p.setTextSize(textSize);
                // Each wrapped line is drawn mTextHeight below the previous one, starting at the
                // same x.
                for (int i = 0; i < lineEndIndexes.size(); i++) {
                    int start = 0;
                    if (i > 0) {
                        start = lineEndIndexes.get(i - 1);
                    }
                    ca.drawText(text, start, lineEndIndexes.get(i), x, y + (i) * mTextHeight, p);
                }
                if (leftListener != null) {
                    if (leftPressed) {
                        p.setColor(leftPressedColor);
                        ca.drawRect(leftRect, p);
                        if(leftPressedImg!=null){
                            ca.drawBitmap(leftPressedImg, null, leftRect, null);
                        }
                    } else {
                        p.setColor(leftNormalColor);
                        ca.drawRect(leftRect, p);
                        if(leftNormalImg!=null){
                            ca.drawBitmap(leftNormalImg, null, leftRect, null);
                        }
                    }
                }
                if (rightListener != null) {
                    if (rightPressed) {
                        p.setColor(rightPressedColor);
                        ca.drawRect(rightRect, p);
                        if(rightPressedImg!=null){
                            ca.drawBitmap(rightPressedImg, null, rightRect, null);
                        }
                    } else {
                        p.setColor(rightNormalColor);
                        ca.drawRect(rightRect, p);
                        if(rightNormalImg!=null){
                            ca.drawBitmap(rightNormalImg, null, rightRect, null);
                        }
                    }
                }
                if(backgroundPath!=null){
                    p.setColor(backgroundBorderColor);
                    p.setStyle(Style.STROKE);
                    p.setStrokeWidth(backgroundBorderWidth);
                    ca.drawPath(backgroundPath, p);

                }

            }
        }
    }

    /**
     * Wraps text into lines about 100 dp wide by growing each line one character at a time until
     * its measured bounds reach the limit or the text ends, and tracks the widest line. The text
     * height is the full-text bounds height times (lines + 1), raised to at least 40 dp when
     * buttons are wanted; arrowHeight is half of that and is added below. Example (density 2, 2
     * lines, line height 20): 60 becomes 80, the arrow is 40, the total is 120, the body runs from
     * -120 to -40, and the first baseline is at -80.
     */
    public Label createLabel(String text, float[] position, int textColor,
                             int backColor, float textSize, boolean needButton) {
        Label l = new Label();
        Paint p = new Paint();
        l.text = text;
        l.world = new float[]{position[0], position[1]};
        l.textSize = textSize*mDensity;
        p.setTextSize(l.textSize);
        l.textNormalColor = textColor;
        l.backNormalColor = backColor;
        l.lineEndIndexes = new ArrayList<Integer>();
        int start = 0;
        l.needButton = needButton;

        Rect rc = new Rect();
        float width = 0;
        int mTextLinePxLength = (int) (100 * mDensity);
        while (start < text.length()) {
            int end = start + 1;
            p.getTextBounds(text, start, end, rc);

            // Bounds are measured again after each extension, so the character that reaches the
            // limit stays on this line.
            while (rc.width() < mTextLinePxLength && end < text.length()) {
                p.getTextBounds(text, start, end + 1, rc);
                end++;
            }
            if (width <= rc.width()) {
                width = rc.width();
            }
            l.lineEndIndexes.add(end);
            start = end;
        }
        p.getTextBounds(text, 0, text.length(), rc);
        l.mTextHeight = rc.height();
        float textHeight = l.mTextHeight * (l.lineEndIndexes.size() + 1);
        float height = textHeight;
        if (height < 40 * mDensity && needButton) {
            height = 40 * mDensity;
        }
        l.arrowHeight = height / 2;
        height = height + l.arrowHeight;
        // Relative to the anchor: half a text height of horizontal padding on each side, the
        // bottom at the anchor and the top at the full height.
        l.textSrcRect = new RectF(-(width / 2 + l.mTextHeight / 2), -height, width / 2 + l.mTextHeight / 2, 0);
        l.textOffset = new float[2];
        l.textOffset[0] = -width / 2;
        l.textOffset[1] = -height + (height - l.arrowHeight - textHeight) / 2 + l.mTextHeight / 2 * 3;
        return l;
    }

    /**
     * A bitmap drawn into a square of size pixels placed by its anchor offset; refresh rebuilds
     * dstRect, which also serves as the touch target.
     */
    public class Marker extends Control {
        Bitmap bmp;
        Bitmap bmpPressed;
        float size;
        float[] offset;

        boolean pressed;
        long lastDownTime;
        RectF dstRect;

        OnMarkerClickListener onClickListener;
        public Object obj;

        public Marker() {
            super();
        }

        public float[] getPosition() {
            return new float[]{(world[0]), (world[1])};
        }

        public Bitmap getBitmap() {
            return bmp;
        }

        /**
         * A null pressed bitmap falls back to the normal one, so the pressed state reuses the
         * normal image.
         */
        public void setOnClickListener(OnMarkerClickListener onClickListener, Bitmap bmpPressed) {
            if (bmpPressed == null) {
                this.bmpPressed = bmp;
            } else {
                this.bmpPressed = bmpPressed;
            }
            this.onClickListener = onClickListener;
        }

        /**
         * Same press rule as labels: a DOWN inside dstRect with a listener starts a press, and an
         * UP clears it and clicks if the press lasted under 150 ms.
         */
        boolean onTouch(int action, float x, float y) {
            if (action == MotionEvent.ACTION_DOWN) {
                if (onClickListener != null && dstRect != null && dstRect.contains(x, y)) {
                    lastDownTime = System.currentTimeMillis();
                    pressed = true;
                }
            } else if (action == MotionEvent.ACTION_UP) {
                if (onClickListener != null && pressed) {
                    pressed = false;
                    if (System.currentTimeMillis() - lastDownTime < 150) {
                        onClickListener.onClick(this);
                    }
                }
            }

            return pressed;
        }

        void draw(Canvas ca) {
            if (scrLength > 0 && bmp != null) {
                if (pressed) {
                    ca.drawBitmap(bmpPressed, null, dstRect, null);
                } else {
                    ca.drawBitmap(bmp, null, dstRect, null);
                }
            }
        }

    }

    //anchorX 表示图片的哪个位置为此marker的中心，比如一个下标图片，它的中心点一般在它的顶部的中间
    // 就是锚点x=0.5f，y=0f;
    public Marker createMarker(Bitmap bmp, float[] position, float size, float anchorX, float anchorY) {

        // offset is minus the anchor fraction times the density-scaled size. Example: size 24 at
        // density 2 gives 48, and anchor (0.5, 1) gives offset (-24, -48), which puts the bitmap's
        // bottom center on the point.
        Marker l = new Marker();
        l.bmp = bmp;
        l.world = new float[]{position[0], position[1]};
        l.size = size*mDensity;
        l.offset = new float[]{-anchorX*l.size,-anchorY*l.size};

        return l;
    }

    /**
     * A polyline through its world points, drawn with a density-scaled stroke; region is its world
     * bounding box, used for culling.
     */
    public class Line extends Control {
        int color;
        float size;
        float[] region;

        public Line() {
            super();
        }

        void draw(Canvas ca) {
            if (scrLength > 0) {
                Paint paint = new Paint();
                paint.setColor(color);
                paint.setStrokeWidth(size);
                paint.setStyle(Style.STROKE);

                // n points give n - 1 segments, each joining two consecutive projected points.
                for (int i = 0; i < scrLength / 2 - 1; ++i) {
                    float startX = screen[i * 2 + scrOffset];
                    float startY = screen[i * 2 + 1 + scrOffset];
                    float stopX = screen[(i + 1) * 2 + scrOffset];
                    float stopY = screen[(i + 1) * 2 + 1 + scrOffset];
                    ca.drawLine(startX,startY,stopX,stopY,paint);
                }
            }
        }
    }

    /**
     * Drops an odd trailing value by rounding the length down to whole pairs. The bounding box
     * starts at the first point and widens over every point, so at least one full point is
     * required.
     */
    public Line createLine(float[] worlds, float width, int color) {
        Line l = new Line();
        l.color = color;
        l.size = width*mDensity;
        l.world = new float[worlds.length/2*2];
        System.arraycopy(worlds, 0, l.world, 0, l.world.length);
        l.region = new float[]{l.world[0],l.world[1],l.world[0],l.world[1]};
        for (int i = 0; i < l.world.length/2; ++i) {
            float x = l.world[i*2];
            float y = l.world[i*2+1];
            l.region[0] = (l.region[0]<x)?l.region[0]:x;
            l.region[1] = (l.region[1]<y)?l.region[1]:y;
            l.region[2] = (l.region[2]>x)?l.region[2]:x;
            l.region[3] = (l.region[3]>y)?l.region[3]:y;
        }
        return l;
    }

    /**
     * Bounding box of the first point of each control only; returns null for an empty list.
     */
    private float[] getRegion(List<Control> cs) {
        float[] region = null;
        int size = cs.size();
        if (size > 0) {
            float x = cs.get(0).world[0];
            float y = cs.get(0).world[1];
            region = new float[]{x, y, x, y};
        }

        for (int i = 1; i < size; ++i) {
            float x = cs.get(i).world[0];
            float y = cs.get(i).world[1];
            region[0] = (region[0]<x)?region[0]:x;
            region[1] = (region[1]<y)?region[1]:y;
            region[2] = (region[2]>x)?region[2]:x;
            region[3] = (region[3]>y)?region[3]:y;
        }
        return region;
    }

    /**
     * Replaces the whole text set; a null list clears it and its region. Items are added to the
     * internal list, so later changes to the caller's list are not seen.
     */
    public void refreshText(List<Text> texts) {
        this.texts.clear();
        if (texts != null) {
            this.texts.addAll(texts);
            ArrayList<Control> cs = new ArrayList<Control>();
            cs.addAll(texts);
            textRegion = getRegion(cs);

        } else {
            this.textRegion = null;
        }
        refreshAll();
    }

    /**
     * Same replacement rule as refreshText, for labels.
     */
    public void refreshLabels(List<Label> list) {
        this.labels.clear();
        if (list != null) {
            this.labels.addAll(list);
            ArrayList<Control> cs = new ArrayList<Control>();
            cs.addAll(list);
            lableRegion = getRegion(cs);
        } else {
            this.lableRegion = null;
        }
        refreshAll();
    }

    /**
     * Same replacement rule as refreshText, for markers.
     */
    public void refreshMarkers(List<Marker> list) {
        this.markers.clear();
        if (list != null) {
            this.markers.addAll(list);
            ArrayList<Control> cs = new ArrayList<Control>();
            cs.addAll(list);
            markerRegion = getRegion(cs);
        } else {
            this.markerRegion = null;
        }
        refreshAll();
    }

    /**
     * Line regions merge each line's full bounding box rather than only its first point.
     */
    public void refreshLines(List<Line> lines) {
        this.lines.clear();
        if (lines != null) {
            this.lines.addAll(lines);
            float[] region = null;

            int size = lines.size();
            if (size > 0) {
                region = new float[4];
                Line l = lines.get(0);

                region[0] = l.region[0];
                region[1] = l.region[1];
                region[2] = l.region[2];
                region[3] = l.region[3];
            }
            for (int i = 1; i < size; ++i) {
                float minX = lines.get(i).region[0];
                float minY = lines.get(i).region[1];
                float maxX = lines.get(i).region[2];
                float maxY = lines.get(i).region[3];

                region[0] = (region[0]<minX)?region[0]:minX;
                region[1] = (region[1]<minY)?region[1]:minY;
                region[2] = (region[2]>maxX)?region[2]:maxX;
                region[3] = (region[3]>maxY)?region[3]:maxY;
            }
            lineRegion = region;
        } else {
            this.lineRegion = null;
        }
        refreshAll();
    }

    /**
     * Draws the shown items in controls order; the show flags come from refresh and caculateShows.
     */
    void draw(Canvas ca) {
        int l = controls.size();
        for (int i = 0; i < l; ++i) {
            Control c = controls.get(i);
            if (c.show) {
                c.draw(ca);
            }
        }
    }
}
