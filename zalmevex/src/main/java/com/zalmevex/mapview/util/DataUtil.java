/*
 * Fetches map records as one line of JSON text, falls back to a saved copy, and delivers the
 * records to an OnRecvListener. asyncGetData creates a Handler on the calling thread and a worker
 * thread that downloads, cuts the text into flat objects and posts each parsed record as a Message
 * whose what picks the callback. A version record newer than the stored one saves the whole text
 * and its version to two files; an older or equal one either ends parsing or switches to the saved
 * copy.
 */
package com.zalmevex.mapview.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import org.json.JSONObject;
import org.json.JSONTokener;

public class DataUtil {
	private final int RECV_POLYGON=0;
	private final int RECV_MODEL=1;
	private final int RECV_ROAD=2;
	private final int RECV_GUID_ROAD=3;
	private final int RECV_POINT=4;
	private final int RECV_START=6;
	private final int RECV_END=7;
	private final int RECV_ERROR=8;
	private final int RECV_VERSION=9;

	private volatile Handler mCallThread;
	private OnRecvListener rl;
	private String downloadURL,jsonData;
	private long currentVersion=-1;
	private boolean useLocal=false;
	private boolean refreshOnlyNewVersion=false;
	private File saveFile,versionFile;

	public DataUtil(String versionName,Context mCtx){
		try{
			// If getExternalFilesDir returns null this throws and is swallowed, leaving both files
			// null and currentVersion -1; a missing version file likewise leaves -1.
			saveFile=new File(mCtx.getExternalFilesDir(versionName).toString()+"/data");
			versionFile=new File(mCtx.getExternalFilesDir(versionName).toString()+"/dataversion");
			InputStreamReader isr=new InputStreamReader(new FileInputStream(versionFile),"GBK");
			BufferedReader br=new BufferedReader(isr);
			String version=br.readLine();
			br.close();
			isr.close();
			currentVersion=Long.valueOf(version);
		}catch(Exception e){
		}
	}

	public long getCurrentVersion(){
		return currentVersion;
	}

	/**
	 * Reads only the first line, which holds everything because the text is saved as the single
	 * line that was downloaded; returns null on any failure.
	 */
	public String getSaveFileString(){
		if(saveFile==null)
			return null;
		try {
			InputStreamReader isr=new InputStreamReader(new FileInputStream(saveFile),"GBK");
			BufferedReader br=new BufferedReader(isr);
			String str=br.readLine();
			br.close();
			isr.close();
			return str;
		} catch (Exception e) {}
		return null;
	}

	/**
	 * With isItUse true, the next asyncGetData parses str instead of downloading.
	 */
	public void setDataString(String str,boolean isItUse){
		jsonData=str;
		useLocal=isItUse;
	}

	/**
	 * Can run again once the previous run finishes, since the worker clears mCallThread at its
	 * end; calls made during a run return false. The calling thread needs a Looper, and all
	 * callbacks run on it.
	 */
	public boolean asyncGetData(String urlPath,boolean refreshOnlyNewVersion,OnRecvListener rl){
		if(mCallThread==null){
			this.refreshOnlyNewVersion=refreshOnlyNewVersion;
			this.rl=rl;
			mCallThread=new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if(msg.what==RECV_START)
						DataUtil.this.rl.onRecvStart();
					else if(msg.what==RECV_END)
						DataUtil.this.rl.onRecvEnd();
					else if(msg.what==RECV_ERROR)
						DataUtil.this.rl.onRecvError((Exception) msg.obj);
					else if(msg.what==RECV_VERSION)
						DataUtil.this.rl.onRecvVersion((Long) msg.obj);
					else{
						DataRecv dr=(DataRecv) msg.obj;
						if(msg.what==RECV_POLYGON)
							DataUtil.this.rl.onPolygonRecv(dr.id, dr.name, dr.points, dr.other,
									dr.color1, dr.color2, dr.borderColor1, dr.borderColor2);
						else if(msg.what==RECV_MODEL)
							DataUtil.this.rl.onModelRecv(dr.id, dr.name, dr.points, dr.other,
									dr.color1, dr.borderColor1, dr.height);
						else if(msg.what==RECV_ROAD)
							DataUtil.this.rl.onRoadRecv(dr.id, dr.name, dr.points, dr.other, dr.color1, dr.width);
						else if(msg.what==RECV_POINT)
							DataUtil.this.rl.onPointRecv(dr.id, dr.name, dr.points, dr.other);
						else if(msg.what==RECV_GUID_ROAD){
							double[]start={dr.points[0],dr.points[1]};
							double[]end={dr.points[2],dr.points[3]};
							DataUtil.this.rl.onGuidRoadRecv(dr.id, dr.other, start, end);
						}
					}
					return false;
				}
			});
			downloadURL=urlPath;

			new Thread(new Runnable() {
				@Override
				public void run() {
					mCallThread.sendMessage(mCallThread.obtainMessage(RECV_START));
					try{
						boolean isLocalData=false;
						if(!useLocal){
							try {
								URL url=new URL(downloadURL);
								BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(),"utf-8"));
								jsonData=in.readLine();
								in.close();
							} catch (Exception e) {
								e.printStackTrace();
								// A download failure is reported but does not stop the run: if
								// jsonData is still empty, the saved copy is used below.
								mCallThread.sendMessage(mCallThread.obtainMessage(RECV_ERROR, e));
							}
						}
						if(jsonData==null||jsonData.length()==0){
							isLocalData=true;
							jsonData=getSaveFileString();
						}
						JSONTokener jt=new JSONTokener(jsonData);
						while(true){
							String tem;
							try{
								// Objects are cut out without a full parse: read up to the next
								// '}', drop everything before its '{' and restore the brace. For
								// [{"a":1},{"b":2}] this gives {"a":1}, then {"b":2}; the trailing
								// ] has no '}', so nextString throws and the loop ends. Each
								// record must therefore be a flat object with no '}' in its
								// values.
								tem=jt.nextString('}');
								tem=tem.substring(tem.indexOf('{'))+"}";
							}catch(Exception e){
								break;
							}
							JSONObject jo=new JSONObject(tem);
							String type=jo.getString("type");
							DataRecv dr=new DataRecv();
							if(type==null)
								continue;
							if(type.equalsIgnoreCase("version")){
								// Saved text was already accepted once, so its version record is
								// skipped and no RECV_VERSION is sent for it.
								if(isLocalData)
									continue;
								long version=jo.getLong("version");
								if(version>currentVersion){
									try{
										OutputStreamWriter dataWriter=new OutputStreamWriter(new FileOutputStream(saveFile),"GBK");
										dataWriter.write(jsonData);
										dataWriter.close();

										OutputStreamWriter versionWriter=new OutputStreamWriter(new FileOutputStream(versionFile),"GBK");
										versionWriter.write(String.valueOf(version));
										versionWriter.close();

										currentVersion=version;
									}catch(Exception e){
										e.printStackTrace();
										mCallThread.sendMessage(mCallThread.obtainMessage(RECV_ERROR, e));
									}
									mCallThread.sendMessage(mCallThread.obtainMessage(RECV_VERSION, version));
								}else{
									if(DataUtil.this.refreshOnlyNewVersion)//如果只有更新了版本才刷新则跳出循环
										break;
									// Restart on the saved copy; isLocalData makes its version
									// record be skipped.
									jt=new JSONTokener(getSaveFileString());
									isLocalData=true;
								}
								continue;
							}
							// id, points and other are required: a missing key throws, the outer
							// catch reports RECV_ERROR, and the remaining records are dropped;
							// name is optional and stays null if absent.
							dr.id=jo.getInt("id");
							try{
								dr.name=jo.getString("name");
							}catch(Exception e){}
							String points=jo.getString("points");
							// points is a comma-separated list such as "1.5,2,3,4", read in order
							// as x,y pairs.
							String[]ps=points.split(",");
							dr.points=new double[ps.length];
							for(int j=0;j<ps.length;j++)
								dr.points[j]=Double.valueOf(ps[j]);
							dr.other=jo.getString("other");
							// Records of other types are parsed but not delivered.
							if(type.equalsIgnoreCase("polygon")){
								dr.color1=jo.getInt("color1");
								dr.color2=jo.getInt("color2");
								dr.borderColor1=jo.getInt("bordercolor1");
								dr.borderColor2=jo.getInt("bordercolor2");
								Message msg=mCallThread.obtainMessage(RECV_POLYGON, dr);
								mCallThread.sendMessage(msg);
							}else if(type.equalsIgnoreCase("road")){
								dr.color1=jo.getInt("color1");
								dr.width=Float.valueOf(jo.getString("width"));
								Message msg=mCallThread.obtainMessage(RECV_ROAD, dr);
								mCallThread.sendMessage(msg);
							}else if(type.equalsIgnoreCase("guidroad")){
								Message msg=mCallThread.obtainMessage(RECV_GUID_ROAD, dr);
								mCallThread.sendMessage(msg);
							}else if(type.equalsIgnoreCase("model")){
								dr.color1=jo.getInt("color1");
								dr.borderColor1=jo.getInt("bordercolor1");
								dr.height=Float.valueOf(jo.getString("height"));
								Message msg=mCallThread.obtainMessage(RECV_MODEL, dr);
								mCallThread.sendMessage(msg);
							}else if(type.equalsIgnoreCase("point")){
								Message msg=mCallThread.obtainMessage(RECV_POINT, dr);
								mCallThread.sendMessage(msg);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
						mCallThread.sendMessage(mCallThread.obtainMessage(RECV_ERROR, e));
					}
					// RECV_END follows even after an error; clearing mCallThread afterwards lets
					// the next asyncGetData start.
					mCallThread.sendMessage(mCallThread.obtainMessage(RECV_END));
					mCallThread=null;
				}
			}).start();

			return true;
		}
		return false;
	}

	class DataRecv{
		int id,color1,color2,borderColor1,borderColor2;
		float width,height;
		double[]points;
		String name,other;
	}

	public interface OnRecvListener{
		public void onRecvStart();
		public void onRecvEnd();

		public void onRecvVersion(long version);

		public void onPolygonRecv(int id,String name,double[]points,String description,
				int areaColor,int areaBgColor,int linesColor,int linesBgColor);

		public void onModelRecv(int id,String name,double[]points,String modelResource,
				int color1,int borderColor1,float height);

		public void onRoadRecv(int id,String name,double[]points,String description,
				int roadColor,float roadWidth);

		public void onPointRecv(int id,String name,double[]points,String description);

		public void onGuidRoadRecv(int id,String imageType,double[]start,double[]end);

		public void onRecvError(Exception e);
	}
}
