package com.zalmevex.mapview;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalmevex.mapview.util.RoRQueue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds the GL textures for the tiles in view plus one undermost backdrop. Bitmaps are read or
 * downloaded on a private looper thread. Textures are created, drawn and deleted only on the GL
 * thread, and data passes between the two threads through the two bounded queues.
 */
class MapTextrues {
    private final String KEY_UNDERMOST = "undermost";
    private Texture underMost;
    private ArrayList<Texture> textures =  new ArrayList<Texture>();
    private HashMap<String,Texture> textureMem = new HashMap<String,Texture>();
    private ArrayList<String> textureKeys =  new ArrayList<String>();
    private MapGLView mv;
    private volatile Handler mTextureThread;
    private GL10 mGL;
    private HashMap<String,Integer> textureDownloading = new HashMap<String,Integer>();
    /**
     * Decoded tiles waiting for the GL thread, with room for 100. When add fails, the caller
     * recycles the bitmap, and the key stays out of textureMem.
     */
    private RoRQueue mGLThreadMsg = new RoRQueue(100);
    /**
     * Each entry is the set of keys in view after one refreshBound. Refresh applies only the
     * newest set.
     */
    private RoRQueue mGLRemoveMsg = new RoRQueue(100);
    /**
     * Set by the texture thread after every message and cleared by refresh on the GL thread.
     * Refresh does no work while it is false.
     */
    private boolean refreshTextrue = false;
    public MapTextrues(MapGLView mv){
        this.mv = mv;
        //纹理线程 负责位图的读取与下载，凡是与图形绘制有关的均执行在GL线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The handler needs a looper on this thread. Looper.loop keeps the thread alive to
                // serve message 0 (load a batch) and message 1 (a download finished).
                Looper.prepare();
                mTextureThread = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // 如果是载入缓存图片数据
                        if(msg.what == 0){
                            ArrayList<ImageInfo> infos = (ArrayList<ImageInfo>) msg.obj;
                            for(int i = 0; i < infos.size(); i++){
                                ImageInfo info = infos.get(i);
                                // 此图片正在下载中则忽略刷新
                                if(textureDownloading.containsKey(info.key)){
                                }
                                else{
                                    // 读取本地对应路径文件，如果不存在，则下载
                                    InputStream is = null;
                                    try {
                                        is = new FileInputStream(new File(info.path));
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    if(is != null){
                                        info.bmp = BitmapFactory.decodeStream(is);
                                        try {
                                            is.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        // The queue is full and the GL thread will never see this
                                        // bitmap, so it is freed here.
                                        if(!mGLThreadMsg.add(info)){
                                            if(info.bmp != null){
                                                info.bmp.recycle();
                                            }
                                        }
                                    }
                                    // 如果不存在，则下载
                                    else{
                                        // The key is marked before the download starts, so later
                                        // batches for the same area skip it instead of starting a
                                        // second download.
                                        textureDownloading.put(info.key, null);
                                        new DownloadThread(info).start();
                                    }
                                }
                            }
                        }
                        // 下载完成，请求重试
                        if(msg.what == 1){
                            ImageInfo info = (ImageInfo) msg.obj;
                            // The mark is cleared whether or not the download worked, because
                            // message 1 arrives even after an exception.
                            textureDownloading.remove(info.key);

                            InputStream is = null;
                            try {
                                is = new FileInputStream(new File(info.path));
                                info.bmp = BitmapFactory.decodeStream(is);
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if(!mGLThreadMsg.add(info)){
                                    if(info.bmp != null){
                                        info.bmp.recycle();
                                    }
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        // 替换过图片数据映射后请求第一次屏幕重绘来启用OpengGL ES线程
                        refreshTextrue = true;
                        mv.requestRender();
                        return false;
                    }
                });
                Looper.loop();
            }
            // 下载图片并且完成后发送消息
            class DownloadThread{
                ImageInfo info;
                public DownloadThread(ImageInfo info){
                    this.info = info;
                }
                public void start(){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                URL url = new URL(info.url);
                                InputStream is = url.openStream();
                                OutputStream os = new FileOutputStream(new File(info.path));
                                byte[] buf = new byte[1024];
                                while(true){
                                    int len = is.read(buf);
                                    if(len > 0){
                                        os.write(buf,0,len);
                                    }
                                    else{
                                        break;
                                    }
                                }
                                os.close();
                                is.close();
                            }
                            catch(Exception ex){
                                ex.printStackTrace();
                                // A partial file would be read as the tile from now on.
                                new File(info.path).delete();
                            }
                            // Sent even when the download threw, so the key always leaves
                            // textureDownloading on the texture thread.
                            mTextureThread.sendMessage(mTextureThread.obtainMessage(1, info));
                        }
                    }).start();
                }
            }
        }).start();
        // refreshBound may come right after construction, so the handler must exist first.
        while (mTextureThread == null) {
            Thread.yield();
        }
    }
    void destroy(){
        // Textures can only be deleted on the GL thread, so the work is queued there. Nothing
        // happens if refresh never ran, because mGL is set only in refresh.
        mv.queueEvent(new Runnable(){
            @Override
            public void run() {
                if(mGL != null){
                if(underMost != null)
                {
                    underMost.delete(mGL);
                    underMost = null;
                }
                for(int i = 0; i < textures.size(); i++){
                    textures.get(i).delete(mGL);
                }
                textures.clear();
                textureMem.clear();
                textureKeys.clear();
                mGL = null;
                }
            }});
    }
    //刷新行视区域所需要的纹理
    void refreshBound(float[] region,DefaultMap map){
        // The tile box is inclusive and read as [minI, minJ, maxI, maxJ].
        int[] indexRegion = map.getImageIndicesRegion(region);
        ArrayList<ImageInfo> imgInfos = new ArrayList<ImageInfo>();
        // The backdrop is requested only until its texture exists, and only when both a path and a
        // url are known.
        if(underMost == null){
            ImageInfo inf = new ImageInfo();
            inf.vertex = map.underMostVerstex;
            inf.path = map.getUndermostPath();
            inf.url = map.getUndermostUrl();
            inf.key = KEY_UNDERMOST;
            if(inf.url != null && inf.path != null)
                imgInfos.add(inf);
        }
        for(int i = indexRegion[0]; i <= indexRegion[2]; i++){
            for(int j = indexRegion[1]; j <= indexRegion[3]; j++){
                ImageInfo info = new ImageInfo();
                info.path = map.getImagePath(map.currentLevel, i, j);
                info.url = map.getImageUrl(map.currentLevel, i, j);
                // Tiles with no path are left out, as they can be neither read nor saved. They are
                // then missing from the keep set below, so any texture they have is deleted.
                if(info.path != null){
                    // For level 2, i 3 and j 4, the key is mapName followed by "_2_3_4".
                    info.key = map.mapName + "_" + map.currentLevel + "_" + i + "_" + j;
                    info.vertex = map.getImageWorldRegion3f(i, j);
                    imgInfos.add(info);
                }
            }
        }
        // Batches still pending for an older view are dropped, so only the latest view is read
        // from disk.
        mTextureThread.removeMessages(0);// 清除所有未执行的载入消息
        // These are the keys of every tile in view. Refresh deletes loaded tile textures whose key
        // is missing here. Only the keys matter; the values stay null.
        HashMap<String,Integer> v = new HashMap<String,Integer>();
        for(int i = 0; i < imgInfos.size(); i++){
            v.put(imgInfos.get(i).key, null);
        }
        mGLRemoveMsg.add(v);
        mTextureThread.sendMessage(mTextureThread.obtainMessage(0, imgInfos));
    }
    void refresh(GL10 gl){
        mGL = gl;
        if(refreshTextrue){
            // The flag is cleared before the work, so if the texture thread sets it again
            // meanwhile, another pass follows.
            refreshTextrue = false;

            // 替换掉已下载完毕的纹理
            {
                // 移除屏幕外的纹理
                HashMap<String,Integer> v = null;
                // Drain the queue and keep only the last set, since older sets describe views
                // already left.
                while(true){
                    HashMap<String,Integer> tem = (HashMap<String, Integer>) mGLRemoveMsg.remove();
                    if(tem == null)
                        break;
                    v = tem;
                }
                if(v != null) {
                    for (int i = 0; i < textureKeys.size(); i++) {
                        String key = textureKeys.get(i);
                        if (!v.containsKey(key)) {
                            // Removing at i shifts the list left, so i is stepped back to visit
                            // the element that moved into this slot.
                            textureKeys.remove(i);
                            Texture t = textureMem.remove(key);
                            textures.remove(t);
                            t.delete(gl);
                            i--;
                        }
                    }
                }

                // 加载新纹理
                while(true){
                    ImageInfo info = (ImageInfo) mGLThreadMsg.remove();
                    if(info == null)
                        break;
                    else{
                        // Bitmaps that failed to decode, or were already recycled, are skipped.
                        if(info != null && info.bmp != null && !info.bmp.isRecycled())
                        {
                            // 在内存中存在则忽略 否则，创建新的纹理
                            if(textureMem.containsKey(info.key)){
                                if(info.bmp!=null && !info.bmp.isRecycled())
                                    info.bmp.recycle();
                            }
                            else{
                                Texture t = new Texture();
                                // The bitmap is recycled right after this call, so create must
                                // finish using the pixels before it returns.
                                t.create(gl, info.bmp, info.vertex);
                                // The backdrop is kept out of the tile lists, so the removal pass
                                // above never deletes it.
                                if(info.key.equalsIgnoreCase(KEY_UNDERMOST)){
                                    underMost = t;
                                }
                                else{
                                    textures.add(t);
                                    textureKeys.add(info.key);
                                    textureMem.put(info.key, t);
                                }
                                if(info.bmp!=null && !info.bmp.isRecycled()) {
                                    info.bmp.recycle();
                                }
                                // Asks for another frame so the new texture is shown.
                                mv.requestRender();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the backdrop before the tiles.
     */
    public void draw(GL10 gl){
        if(underMost != null)
        underMost.draw(gl);
        for(int i = 0; i < textures.size(); i++){
            textures.get(i).draw(gl);
        }
    }

}
