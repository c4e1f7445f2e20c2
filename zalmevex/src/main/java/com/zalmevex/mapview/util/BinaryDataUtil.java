/*
 * Downloads or replays a binary stream of map records and delivers each record as a listener
 * callback. asyncGetData starts a worker thread that tries either the network or the saved file
 * first and falls back to the other. Both sources feed fixed-size chunks into readData, whose
 * parse state lives in instance fields. Each complete record is copied by createData and routed by
 * dataGate to despathMessage. A download is teed into a temp file that replaces the saved copy
 * only when the whole stream was read, and the version is kept in a separate text file that the
 * constructor reads back.
 */
package com.zalmevex.mapview.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Streams map records through readData(), which fills the package fields below, and
 * hands each record to an OnRecvListener. The TYPE_* codes (0-5) double as Message.what, so they
 * must stay apart from RECV_START..RECV_ERROR (6-8).
 */
public class BinaryDataUtil {
	final int TYPE_POLYGON=0;
	final int TYPE_ROAD=1;
	final int TYPE_MODEL=2;
	final int TYPE_POINT=3;
	final int TYPE_GUID_ROAD=4;
	final int TYPE_VERSION=5;
	final int RECV_START=6;
	final int RECV_END=7;
	final int RECV_ERROR=8;

	/**
	 * Parses the next record from the buffer and fills the fields below.
	 * Appends data[0..len) to buffer; returns true once a whole record is buffered, after filling
	 * the fields and removing the record from buffer, else false. readData(buf,0) only drains what is
	 * buffered, and a record may straddle chunks. Record layout, big-endian (DataOutputStream):
	 * head 12 bytes: int type (0 polygon,1 road,2 model,3 point,4 guide road,5 version),
	 * int dataLength (body bytes that follow), int check (sum of the body bytes, each 0..255);
	 * body: int id, int color1, color2, borderColor1, borderColor2, float width, height, long version,
	 * int pointCount, double points[pointCount] (x,y pairs), int nameLength + name bytes,
	 * int otherLength + other bytes (length -1: field null; bytes in strCharset).
	 * A stream starts with one version record (type 5, no points).
	 */
	boolean readData(byte[] data,int len){
		// Grow the buffer by len so bytes left over from the previous record stay in front; len 0
		// skips this, so a drain call only re-examines what is already held.
		if(len>0){
			int old=buffer==null?0:buffer.length;
			buffer=buffer==null?new byte[len]:Arrays.copyOf(buffer,old+len);
			System.arraycopy(data,0,buffer,old,len);
		}
		// The head is parsed once per record, and isHeadAvailable keeps it across calls while the
		// body is still arriving, so a partial body never causes the head to be read again.
		if(!isHeadAvailable){
			if(buffer==null||buffer.length<12)
				return false;
			ByteBuffer head=ByteBuffer.wrap(buffer);
			type=head.getInt();
			dataLength=head.getInt();
			check=head.getInt();
			isHeadAvailable=true;
		}
		// Example with a 2000-byte body and 1024-byte chunks: after the first chunk 1024 < 2012,
		// so false is returned; after the second chunk 2048 >= 2012, so the record is parsed and
		// the remaining 36 bytes stay buffered for the next head.
		if(buffer.length<12+dataLength)
			return false;
		// The view starts at the body and is limited to dataLength bytes, so a body shorter than
		// its fields throws BufferUnderflowException, which the callers' catch blocks report as
		// RECV_ERROR.
		ByteBuffer body=ByteBuffer.wrap(buffer,12,dataLength);
		id=body.getInt();
		color1=body.getInt();
		color2=body.getInt();
		borderColor1=body.getInt();
		borderColor2=body.getInt();
		width=body.getFloat();
		height=body.getFloat();
		version=body.getLong();
		// A new array is made per record, so a DataRecv still queued on the handler keeps its own
		// points when the next record is parsed.
		points=new double[body.getInt()];
		for(int i=0;i<points.length;i++)
			points[i]=body.getDouble();
		name=readBytes(body);
		other=readBytes(body);
		// Keep only the bytes after this record; a buffer consumed exactly becomes an empty array,
		// which the 12-byte check then rejects.
		buffer=Arrays.copyOfRange(buffer,12+dataLength,buffer.length);
		isHeadAvailable=false;
		return true;
	}

	/**
	 * Reads a length-prefixed byte field; a negative length yields null, which createData leaves
	 * as a null string.
	 */
	private static byte[] readBytes(ByteBuffer body){
		int length=body.getInt();
		if(length<0)
			return null;
		byte[] ret=new byte[length];
		body.get(ret);
		return ret;
	}

	private Handler mCallThread;
	private OnRecvListener rl;
	private String downloadURL;
	byte[] name,other,buffer;
	int id,dataLength,check,color1,color2,borderColor1,borderColor2,type;
	float width,height;
	double[]points;
	long version;
	/**
	 * Stays -1 unless the constructor reads a stored version, so any non-negative downloaded
	 * version then counts as newer.
	 */
	private long currentVersion=-1;
	boolean isHeadAvailable;
	private boolean useLocal=false;
	private boolean refreshOnlyNewVersion=false;
	private File saveFile,versionFile,dataTemp;
	private String strCharset="GBK";
	private boolean isRecvDataAsync=false;
	private boolean isNetWorkfirst=true;

	/**
	 * Resolves the three files under external storage, or under an app-private directory when none
	 * is available, then loads the stored version; a missing or unparsable version file is ignored
	 * and leaves currentVersion at -1.
	 */
	public BinaryDataUtil(String versionName,Context mCtx){
		try{
			File tem=mCtx.getExternalFilesDir(versionName);
			if(tem==null)
				tem=mCtx.getDir(versionName,Context.MODE_PRIVATE);

			saveFile=new File(tem.toString()+"/datab");
			versionFile=new File(tem.toString()+"/dataversionb");
			dataTemp=new File(tem.toString()+"/dataTempb");
			InputStreamReader isr=new InputStreamReader(new FileInputStream(versionFile),"GBK");
			BufferedReader br=new BufferedReader(isr);
			currentVersion=Long.valueOf(br.readLine());
			br.close();
			isr.close();
		}catch(Exception e){
		}
	}

	/**
	 * Runs before each pass over a source, because a pass that stopped mid-record would leave a
	 * stale head and partial bytes that corrupt the next stream.
	 */
	void readStart(){
		isHeadAvailable=false;
		buffer=null;
	}

	public void setStringCharset(String strCharset){
		this.strCharset=strCharset;
	}

	public void setReadModel(boolean refreshOnlyNewVersion){
		this.refreshOnlyNewVersion=refreshOnlyNewVersion;
	}

	public long getCurrentVersion(){
		return currentVersion;
	}

	public void setRecvAsync(boolean recvAsync){
		isRecvDataAsync=recvAsync;
	}

	public void setNetDataFirst(boolean netDataFirst){
		isNetWorkfirst=netDataFirst;
	}

	/**
	 * Works once per instance: mCallThread is never cleared, so later calls return false. The
	 * Handler binds to the calling thread's Looper, so that thread needs one, and listener
	 * callbacks land there unless setRecvAsync(true) was called.
	 */
	public boolean asyncGetData(String urlPath,OnRecvListener rl){
		if(mCallThread==null){
			this.rl=rl;
			mCallThread=new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					despathMessage(msg);
					return false;
				}
			});
			downloadURL=urlPath;

			new Thread(new Runnable() {
				@Override
				public void run() {
					dataGate(mCallThread.obtainMessage(RECV_START));
					if(isNetWorkfirst){
						readStart();
						int state=readNetData();
						// Stop on a successful download, or on an unchanged version when only new
						// versions should refresh. On a network error or an unchanged version
						// otherwise, replay the saved copy. readStart() clears the parse
						// state before each pass.
						if(state==NET_READ_OK||(state==NO_NEW_VERSION&&refreshOnlyNewVersion)){
							;
						}else{
							readStart();
							readBuffData();
						}
					}else{
						// Saved data first: the network is tried only when the saved file cannot
						// be read, for example on first run.
						readStart();
						if(!readBuffData()){
							readStart();
							readNetData();
						}
					}
					dataGate(mCallThread.obtainMessage(RECV_END));
				}
			}).start();

			return true;
		}
		return false;
	}

	/**
	 * Promotes the fully downloaded temp file to the saved copy, then stores as the version the
	 * version field of the last parsed record.
	 */
	private void saveData(){
		OutputStream out;
		try {
			out = new FileOutputStream(saveFile);
			InputStream in=new FileInputStream(dataTemp);
			byte[]buf=new byte[1024];
			int len;
			while((len=in.read(buf))>0){
				out.write(buf, 0, len);
			}
			in.close();
			out.close();

			OutputStream versionOut=new FileOutputStream(versionFile);
			OutputStreamWriter versionWriter=new OutputStreamWriter(versionOut,"GBK");
			currentVersion=version;
			versionWriter.write(String.valueOf(currentVersion));
			versionWriter.close();
			versionOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final int NET_READ_OK=1,
			NO_NEW_VERSION=0,NET_ERROR=-1;

	/**
	 * Each chunk is written to the temp file before it is parsed, and records are delivered as
	 * they complete. A version record not newer than currentVersion returns NO_NEW_VERSION before
	 * delivery and leaves the saved copy alone; an exception reports RECV_ERROR and returns
	 * NET_ERROR.
	 */
	private int readNetData(){
		OutputStream os=null;
		try {
			os=new FileOutputStream(dataTemp);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			byte []buffer=new byte[1024];
			URL url=new URL(downloadURL);
			InputStream input=url.openStream();
			int len=0;
			while((len=input.read(buffer))>0){
				if(os!=null)
					os.write(buffer,0,len);
				if(readData(buffer, len)){
					if(type==TYPE_VERSION&&currentVersion>=version){//如果是新旧版本为同一版本
						input.close();
						if(os!=null)
							os.close();
						return NO_NEW_VERSION;
					}
					sendData();
					// One chunk can hold several records, so the buffer is drained before more is
					// read.
					while(readData(buffer,0)){
						if(type==TYPE_VERSION&&currentVersion>=version){//如果是新旧版本为同一版本
							input.close();
							if(os!=null)
								os.close();
							return NO_NEW_VERSION;
						}
						sendData();
					}
				}
			}
			input.close();

			while(readData(buffer,0)){
				if(type==TYPE_VERSION&&currentVersion>=version){//如果是新旧版本为同一版本
					input.close();
					if(os!=null)
						os.close();
					return NO_NEW_VERSION;
				}
				sendData();
			}

		} catch (Exception e) {
			dataGate(mCallThread.obtainMessage(RECV_ERROR, e));
			e.printStackTrace();
			return NET_ERROR;
		}

		// Only a stream read to its end gets here, so the saved copy is replaced only after a
		// complete download.
		if(os!=null){
			try {
				os.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			saveData();
		}

		return NET_READ_OK;
	}

	/**
	 * Replays the saved stream with the same chunk-and-drain pattern as readNetData, without
	 * version checks. Returns false after reporting RECV_ERROR when the file is missing or a
	 * record fails to parse.
	 */
	private boolean readBuffData(){
		try {
			InputStream is=new FileInputStream(saveFile);
			byte []buffer=new byte[1024];
			int len;
			while((len=is.read(buffer))>0){
				if(readData(buffer, len)){
					sendData();
					while(readData(buffer,0)){
						sendData();
					}
				}
			}
			is.close();
			while(readData(buffer,0)){
				sendData();
			}
			return true;
		} catch (Exception e) {
			dataGate(mCallThread.obtainMessage(RECV_ERROR, e));
		}
		return false;
	}

	/**
	 * In async mode the listener runs on the worker thread at once; otherwise the message is
	 * queued to the Handler's thread, so records arrive there in send order.
	 */
	private void dataGate(Message msg){
		if(isRecvDataAsync)
			despathMessage(msg);
		else
			mCallThread.sendMessage(msg);
	}

	class DataRecv{
		int id,color1,color2,borderColor1,borderColor2;
		float width,height;
		double[]points;
		String name,other;
		long version;
	}

	/**
	 * Copies the current parse fields into a new object so a queued message is unaffected when
	 * readData overwrites them for the next record; an unsupported charset leaves that string
	 * null.
	 */
	private DataRecv createData(){
		DataRecv dr=new DataRecv();
		dr.borderColor1=borderColor1;
		dr.borderColor2=borderColor2;
		dr.color1=color1;
		dr.color2=color2;
		dr.height=height;
		dr.id=id;
		if(name!=null)
			try {
				dr.name=new String(name,strCharset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		dr.points=points;
		dr.version=version;
		dr.width=width;
		if(other!=null)
			try {
				dr.other=new String(other,strCharset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		return dr;
	}

	private void sendData(){
		DataRecv dr=createData();
		dataGate(mCallThread.obtainMessage(type,dr));
	}

	private void despathMessage(Message msg){
		if(msg.what==RECV_START)
			rl.onRecvStart();
		else if(msg.what==RECV_END)
			rl.onRecvEnd();
		else if(msg.what==RECV_ERROR)
			rl.onRecvError((Exception) msg.obj);
		else{
			DataRecv dr=(DataRecv) msg.obj;
			if(msg.what==TYPE_VERSION)
				rl.onRecvVersion(dr.version);
			else if(msg.what==TYPE_POLYGON)
				rl.onPolygonRecv(dr.id, dr.name, dr.points, dr.other,
						dr.color1, dr.color2, dr.borderColor1, dr.borderColor2);
			else if(msg.what==TYPE_MODEL)
				rl.onModelRecv(dr.id, dr.name, dr.points, dr.other,
						dr.color1, dr.borderColor1, dr.height);
			else if(msg.what==TYPE_ROAD)
				rl.onRoadRecv(dr.id, dr.name, dr.points, dr.other, dr.color1, dr.width);
			else if(msg.what==TYPE_POINT)
				rl.onPointRecv(dr.id, dr.name, dr.points, dr.other);
			else if(msg.what==TYPE_GUID_ROAD){
				// A guide road expects at least four values, start x,y then end x,y; only other is
				// passed on, not name.
				double[]start={dr.points[0],dr.points[1]};
				double[]end={dr.points[2],dr.points[3]};
				rl.onGuidRoadRecv(dr.id, dr.other, start, end);
			}
		}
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
