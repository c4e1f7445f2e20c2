package com.zalmevex.mapview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/*
    普通位图地图载入器，用Canvas绘制2D视区内的图片
 */
class NormalImageMap {
    private MapView parent;
    private DownloadThread downloadThread;
    private Handler mUIThread;

    private ArrayList<MapImage> images = new ArrayList<MapImage>();
    private HashMap<String,MapImage> searchImages = new HashMap<String, MapImage>();
    private ArrayList<String> imageKeys = new ArrayList<String>();

    /**
     * Holds keys whose file is missing or could not be decoded, so a key is not queued twice. It
     * is cleared at the start of every refresh.
     */
    private HashMap<String,MapImage> downloadingImages = new HashMap<String, MapImage>();
    public NormalImageMap(MapView parent){
        this.parent = parent;
        downloadThread = new DownloadThread();
        downloadThread.start();

        // This handler is bound to the looper of the thread that builds the object, so download
        // results and the image lists are handled on that thread.
        mUIThread = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(msg.what == 0){
                    ImageInfo ii = (ImageInfo) msg.obj;
                    // Releasing the key lets the next refresh try decodeFile again. The parent is
                    // then asked to refresh so the new file is read.
                    downloadingImages.remove(ii.key);
                    NormalImageMap.this.parent.refresh();
                }
                return true;
            }
        });
    }
    private void addMapImage(String key,MapImage mi){
        imageKeys.add(key);
        images.add(mi);
        searchImages.put(key,mi);
    }

    // 图像下载线程 (下载耗时，不放在UI线程执行)
    class DownloadThread{
        volatile Handler downloadThread;
        public void sendDownLoad(ImageInfo ii){
            downloadThread.sendMessage(downloadThread.obtainMessage(0,ii));
        }
        public void clear(){
            downloadThread.removeMessages(0);
        }
        public void start(){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    downloadThread = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            if(msg.what == 0) {
                                ImageInfo info = (ImageInfo) msg.obj;
                                try {
                                    URL url = new URL(info.url);
                                    InputStream is = url.openStream();
                                    // Written aside and moved in whole, so a refresh never decodes a half-written tile.
                                    File part = new File(info.path + ".part");
                                    OutputStream os = new FileOutputStream(part);
                                    byte[] buf = new byte[1024];
                                    while (true) {
                                        int len = is.read(buf);
                                        if (len > 0) {
                                            os.write(buf, 0, len);
                                        } else {
                                            break;
                                        }
                                    }
                                    os.close();
                                    is.close();
                                    part.renameTo(new File(info.path));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    // No refresh, which would queue the same download again. The
                                    // next refresh releases the key.
                                    return true;
                                }
                                mUIThread.sendMessage(mUIThread.obtainMessage(0,info));
                            }
                            return true;
                        }
                    });
                    Looper.loop();
                }
            }).start();
            // refresh may come right after construction, so the handler must exist first.
            while (downloadThread == null) {
                Thread.yield();
            }
        }
    }
    class MapImage{
        float[] world;
        RectF dstRect;
        Bitmap bmp;
    }
    // 刷新视区内的图片
    void refresh(RefreshMsg rm) {
        Projector projector = rm.projector;
        DefaultMap map = rm.map;
        // Downloads pending for the previous view are dropped and their marks forgotten. Tiles
        // that are still wanted get queued again below.
        downloadThread.clear();
        downloadingImages.clear();
        // Inclusive tile box, read as [minI, minJ, maxI, maxJ].
        int[] imgRegion = map.getImageIndicesRegion(rm.region);
        ArrayList<ImageInfo> imgInfos = new ArrayList<ImageInfo>();
        HashMap<String,Object> forSearch = new HashMap<String, Object>();
        for (int i = imgRegion[0]; i <= imgRegion[2]; i++) {
            for (int j = imgRegion[1]; j <= imgRegion[3]; j++) {
                ImageInfo info = new ImageInfo();
                info.path = map.getImagePath(map.currentLevel, i, j);
                info.url = map.getImageUrl(map.currentLevel, i, j);
                if (info.path != null || info.url != null) {
                    // Same key scheme as the GL loader: mapName, level, i and j joined by "_".
                    info.key = map.mapName + "_" + map.currentLevel + "_" + i + "_" + j;
                    info.vertex = map.getImageWorldRegion2f(i, j);
                    imgInfos.add(info);
                    forSearch.put(info.key,null);
                }
            }
        }
        // 移除屏幕外的图片
        for(int i = 0; i < imageKeys.size(); i++){
            String key = imageKeys.get(i);
            if (!forSearch.containsKey(key)) {
                // addMapImage keeps imageKeys and images index-aligned, so both lose slot i. Then
                // i is stepped back to revisit the shifted slot.
                key = imageKeys.remove(i);
                MapImage mi = searchImages.remove(key);
                images.remove(i);
                i--;
                if(mi != null && mi.bmp != null)
                    mi.bmp.recycle();
            }
        }

        // 加载屏幕内图片
        for(int i = 0; i < imgInfos.size(); i++){
            ImageInfo ii = imgInfos.get(i);
            if(searchImages.containsKey(ii.key)){
            }
            else{
                if(!downloadingImages.containsKey(ii.key)){
                    MapImage mi = new MapImage();
                    mi.world = ii.vertex;
                    try {
                        // decodeFile gives null for a missing or unreadable file, and that case
                        // starts a download.
                        mi.bmp = BitmapFactory.decodeFile(ii.path);
                        if(mi.bmp == null) {
                            downloadingImages.put(ii.key, null);
                            downloadThread.sendDownLoad(ii);
                        }
                        else{
                            addMapImage(ii.key,mi);
                        }
                    } catch (Exception e) {
                        // The key is marked but no download is queued, so it is not tried again
                        // until the next refresh clears the marks.
                        downloadingImages.put(ii.key, null);
                        e.printStackTrace();
                    }
                }
            }
        }

        // 计算像素位置
        float[] scr = new float[4];
        // Screen rects are recomputed for every image on each refresh. scr[0] and scr[3] become
        // left and top, scr[2] and scr[1] become right and bottom, each cut to whole pixels.
        for(int i = 0; i < images.size(); i++){
            MapImage mi = images.get(i);
            projector.world2f2ScrPoints(mi.world,scr);
            mi.dstRect = new RectF(
                    (int) scr[0], (int) scr[3],
                    (int) scr[2], (int) scr[1]
                    );
        }
    }
    /**
     * Images that do not yet have a bitmap or a rect are skipped.
     */
    void draw(Canvas ca){
        int size = images.size();
        for(int i = 0; i < size; i++){
            MapImage mi  = images.get(i);
            if(mi.bmp != null && mi.dstRect != null)
                ca.drawBitmap(mi.bmp,null,mi.dstRect, null);
        }
    }
}
