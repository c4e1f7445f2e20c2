/*
 * Downloads park details from a URL on a background thread and caches the raw body in
 * SharedPreferences "result" under "json". It then parses the body into a ParkDetailEntity, a list
 * of FloorEntity, and ApplicationData fields for the current park's bounding rectangle, default
 * floor, review count, tpcount and pictures. The outcome goes to StartActivity's handler: what 23
 * with the entity in obj, or -1. If fetching or reading fails, the outer catch runs the same
 * parsing on the last cached body, so earlier details can still be shown. A downloaded body that
 * fails to parse sends -1 and does not fall back to the cache.
 */
package com.zalmevex.zksf.model.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.model.entity.FloorEntity;
import com.zalmevex.zksf.model.entity.ParkDetailEntity;
import com.zalmevex.zksf.model.utils.HttpGetUtils;
import com.zalmevex.zksf.view.start.StartActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本类用于获取停车场详情
 */
public class GetParkDetailsBiz {
	/**
	 * Holds the body as it is read. It is written only by the worker thread and replaced on each
	 * call.
	 */
	private StringBuilder sb;
	/**
	 * Holds the downloaded body as text. It is stored to the cache before any parsing happens.
	 */
	private String result;

	/**
	 * -1表示无结果或异常
	 * 23表示得到停车场详情
	 * @param context
	 * @param url
	 */
	public void GetParkDetailsBiz(final Context context,final String url) {
		// The cast needs a StartActivity and fails on the caller's thread otherwise. Because the
		// method has a void return, it is an ordinary method rather than a constructor, so callers
		// create the object first and then call it.
		final StartActivity activity = (StartActivity) context;
		new Thread() {

			public void run() {
				try {
					HttpGetUtils httpGetUtils = new HttpGetUtils();
					// If getSend returns null, building the reader below throws. The inner catch
					// turns that into the null-sb path that leads to the cache.
					InputStream inputStream = httpGetUtils.getSend(url);
					BufferedReader bufferedReader = null;
					try {
						bufferedReader = new BufferedReader(
								new InputStreamReader(inputStream, "UTF-8"));
						sb = new StringBuilder();
						String readLine;
						while ((readLine = bufferedReader.readLine()) != null) {
							// readLine strips line endings, so "\n" is added back to each line.
							// The trailing newline this leaves is whitespace that JSONObject
							// ignores.
							sb.append(readLine + "\n");
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A partial body must not replace the cached copy.
						sb = null;
					} finally {
						// finally closes the stream whether reading succeeded or not. A close
						// error sends -1, but the body already read is still used.
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException e) {
								activity.handler.sendEmptyMessage(-1);
								e.printStackTrace();
							}
						}
					}
					// If reading failed, sb is null, so this throws NullPointerException and
					// control goes to the cached-body fallback.
					result = sb.toString();
            		// The body is cached before it is parsed, so even a body that fails to parse
            		// later replaces the cached copy. commit writes synchronously, which blocks
            		// only this worker thread.
            		SharedPreferences preferences = context
							.getSharedPreferences("result",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("json",result);
					editor.commit();
					
					if (result == null) {
						activity.handler.sendEmptyMessage(-1);
					} else {

						JSONObject jsondata = null;

						try {
							jsondata = new JSONObject(result);
							// The review count is updated first, so it keeps the new value even
							// when the checks below end with -1.
							ApplicationData.discussNum = jsondata
									.getString("carparkrevieNum");
							String parkDate = jsondata.getString("parkDate");
							// A JSON null parkDate comes back as the text "null" and ends with -1
							// before any park fields or floors are set.
							if (parkDate.equals("null") || parkDate == null) {
								activity.handler.sendEmptyMessage(-1);
								return;
							}
							// parkDate is read as text and parsed again. This works whether the
							// server sends a nested object or a string holding JSON, because
							// getString on an object returns its JSON text.
							JSONObject parkDateJson = new JSONObject(
									parkDate);
							JSONArray patkDetail = parkDateJson
									.getJSONArray("parkDetail");
							Message msg = new Message();
							// Each pass overwrites msg and the ApplicationData fields, so with
							// several parkDetail entries the last one wins. With none, msg keeps
							// what 0 and no obj, yet it is still sent.
							for (int i = 0; i < patkDetail.length(); i++) {
								ParkDetailEntity parkDetailEntity = new ParkDetailEntity();
								JSONObject arr_PatkDetail = patkDetail
										.getJSONObject(i);
								String carparkid = arr_PatkDetail.getString("carparkid");
								String categoryName = arr_PatkDetail.getString("categoryName");
								// Placeholder text replaces a JSON null category, so the screen
								// never shows the word "null". The address and fee checks below do
								// the same.
								if (categoryName.equals("null") || categoryName == null) {
									categoryName = "该停车场未公布停车场类型";
								}
								String name = arr_PatkDetail.getString("name");
								ApplicationData.parkDetailsTpCount = arr_PatkDetail.getString("tpcount");
								String picarr = arr_PatkDetail.getString("picarr");
								if (picarr != null || !picarr.equals("")) {
									ApplicationData.parkDetailsPicarr = picarr;
								}
								String totalBerth = arr_PatkDetail.getString("totalBerth");
								String enableBerth = arr_PatkDetail.getString("enableBerth");
								String address = arr_PatkDetail.getString("address");
								if (address == null || address.equals("null")) {
									address = "该停车场未公布地址";
								}
								String opentime = arr_PatkDetail.getString("opentime");
								String closetime = arr_PatkDetail.getString("closetime");
								String feeRates = arr_PatkDetail.getString("feeRates");
								if (feeRates.equals("null") || feeRates == null) {
									feeRates = "该停车场未公布收费情况";
								}
								String showLevel = arr_PatkDetail.getString("showLevel");
								String leftBottomLon = arr_PatkDetail.getString("leftBottomLon");
								String leftBottomLat = arr_PatkDetail.getString("leftBottomLat");
								String rightTopLon = arr_PatkDetail.getString("rightTopLon");
								String rightTopLat = arr_PatkDetail.getString("rightTopLat");
								//得到默认楼层id
								String defaultFloorid = arr_PatkDetail.getString("defaultFloorid");
								//当前停车场矩形左下角纬度
								ApplicationData.NOW_PARK_LEFT_BUTTOM_LAT = leftBottomLat;
								//当前停车场矩形左下角经度
								ApplicationData.NOW_PARK_LEFT_BUTTOM_LON = leftBottomLon;
								//当前停车场矩形右上角纬度
								ApplicationData.NOW_PARK_RIGHT_UP_LAT = rightTopLat;
								//当前停车场矩形右上角经度
								ApplicationData.NOW_PARK_RIGHT_UP_LON = rightTopLon;
								//当前停车场默认楼层id
								ApplicationData.DEFAULT_FLOOR_ID = defaultFloorid;
								
								// Only these ten fields go into the entity. The bounds and default
								// floor reach other screens only through ApplicationData.
								parkDetailEntity.setCarparkid(carparkid);
								parkDetailEntity.setCategoryName(categoryName);
								parkDetailEntity.setName(name);
								parkDetailEntity.setPicarr(picarr);
								parkDetailEntity.setTotalBerth(totalBerth);
								parkDetailEntity.setEnableBerth(enableBerth);
								parkDetailEntity.setAddress(address);
								parkDetailEntity.setOpentime(opentime);
								parkDetailEntity.setClosetime(closetime);
								parkDetailEntity.setFeeRates(feeRates);
								
								msg.what = 23;
								msg.obj = parkDetailEntity;
							}
							//得到楼层信息
							JSONArray floorList = parkDateJson.getJSONArray("floorList");
							// Floors are kept in JSON order and replace
							// ApplicationData.floorEntities as a whole.
							FloorEntity floorEntity = null;
							ArrayList<FloorEntity> floorEntities = new ArrayList<FloorEntity>();
							for (int i = 0; i <floorList.length(); i++) {
								JSONObject arr_floorEntities = floorList.getJSONObject(i);
								floorEntity = new FloorEntity();
								String floorid = arr_floorEntities.getString("floorid");
								String name = arr_floorEntities.getString("name");
								
								floorEntity.setFloorid(floorid);
								floorEntity.setName(name);
								floorEntities.add(floorEntity);
							}
							floorEntities.toString();
							ApplicationData.floorEntities = floorEntities;
							// The message is sent last, after every ApplicationData field and the
							// floor list are set, so a handler that reads them on receipt sees
							// this park's values.
							activity.handler.sendMessage(msg);
						} catch (Exception e) {
							// A missing key or malformed JSON in a fresh body ends here with -1.
							// Nothing is read from the cache in this case.
							activity.handler.sendEmptyMessage(-1);
							e.printStackTrace();
						}
				
					}

				} catch (Exception e) {
					//处理没有网络
					SharedPreferences preferences = context
							.getSharedPreferences("result",
									Context.MODE_PRIVATE);
					// Returns "" when nothing was ever cached. Parsing that throws, and the inner
					// catch then sends -1.
					String result = preferences.getString("json", "");
					JSONObject jsondata = null;
					try {
						// These steps repeat the parsing above on the cached body, so a change to
						// either copy has to be made in both places.
						jsondata = new JSONObject(result);
						ApplicationData.discussNum = jsondata
								.getString("carparkrevieNum");
						String parkDate = jsondata.getString("parkDate");
						if (parkDate.equals("null") || parkDate == null) {
							activity.handler.sendEmptyMessage(-1);
							return;
						}
						JSONObject parkDateJson = new JSONObject(
								parkDate);
						JSONArray patkDetail = parkDateJson
								.getJSONArray("parkDetail");
						Message msg = new Message();
						// As above, the last parkDetail entry overwrites msg and the shared
						// fields, and an empty array still sends msg with what 0.
						for (int i = 0; i < patkDetail.length(); i++) {
							ParkDetailEntity parkDetailEntity = new ParkDetailEntity();
							JSONObject arr_PatkDetail = patkDetail
									.getJSONObject(i);
							String carparkid = arr_PatkDetail.getString("carparkid");
							String categoryName = arr_PatkDetail.getString("categoryName");
							if (categoryName.equals("null") || categoryName == null) {
								categoryName = "该停车场未公布停车场类型";
							}
							String name = arr_PatkDetail.getString("name");
							ApplicationData.parkDetailsTpCount = arr_PatkDetail.getString("tpcount");
							String picarr = arr_PatkDetail.getString("picarr");
							if (picarr != null || !picarr.equals("")) {
								ApplicationData.parkDetailsPicarr = picarr;
							}
							String totalBerth = arr_PatkDetail.getString("totalBerth");
							String enableBerth = arr_PatkDetail.getString("enableBerth");
							String address = arr_PatkDetail.getString("address");
							if (address == null || address.equals("null")) {
								address = "该停车场未公布地址";
							}
							String opentime = arr_PatkDetail.getString("opentime");
							String closetime = arr_PatkDetail.getString("closetime");
							String feeRates = arr_PatkDetail.getString("feeRates");
							if (feeRates.equals("null") || feeRates == null) {
								feeRates = "该停车场未公布收费情况";
							}
							String showLevel = arr_PatkDetail.getString("showLevel");
							String leftBottomLon = arr_PatkDetail.getString("leftBottomLon");
							String leftBottomLat = arr_PatkDetail.getString("leftBottomLat");
							String rightTopLon = arr_PatkDetail.getString("rightTopLon");
							String rightTopLat = arr_PatkDetail.getString("rightTopLat");
							//得到默认楼层id
							String defaultFloorid = arr_PatkDetail.getString("defaultFloorid");
							//当前停车场矩形左下角纬度
							ApplicationData.NOW_PARK_LEFT_BUTTOM_LAT = leftBottomLat;
							//当前停车场矩形左下角经度
							ApplicationData.NOW_PARK_LEFT_BUTTOM_LON = leftBottomLon;
							//当前停车场矩形右上角纬度
							ApplicationData.NOW_PARK_RIGHT_UP_LAT = rightTopLat;
							//当前停车场矩形右上角经度
							ApplicationData.NOW_PARK_RIGHT_UP_LON = rightTopLon;
							//当前停车场默认楼层id
							ApplicationData.DEFAULT_FLOOR_ID = defaultFloorid;
							
							parkDetailEntity.setCarparkid(carparkid);
							parkDetailEntity.setCategoryName(categoryName);
							parkDetailEntity.setName(name);
							parkDetailEntity.setPicarr(picarr);
							parkDetailEntity.setTotalBerth(totalBerth);
							parkDetailEntity.setEnableBerth(enableBerth);
							parkDetailEntity.setAddress(address);
							parkDetailEntity.setOpentime(opentime);
							parkDetailEntity.setClosetime(closetime);
							parkDetailEntity.setFeeRates(feeRates);
							
							msg.what = 23;
							msg.obj = parkDetailEntity;
						}
						//得到楼层信息
						JSONArray floorList = parkDateJson.getJSONArray("floorList");
						FloorEntity floorEntity = null;
						ArrayList<FloorEntity> floorEntities = new ArrayList<FloorEntity>();
						for (int i = 0; i <floorList.length(); i++) {
							JSONObject arr_floorEntities = floorList.getJSONObject(i);
							floorEntity = new FloorEntity();
							String floorid = arr_floorEntities.getString("floorid");
							String name = arr_floorEntities.getString("name");
							
							floorEntity.setFloorid(floorid);
							floorEntity.setName(name);
							floorEntities.add(floorEntity);
						}
						floorEntities.toString();
						ApplicationData.floorEntities = floorEntities;
						// This is sent only after the cached floors and park fields are in place.
						activity.handler.sendMessage(msg);
					} catch (Exception e1) {
						// An empty or unparsable cache ends with -1, the same signal a failed
						// download gives.
						activity.handler.sendEmptyMessage(-1);
						e1.printStackTrace();
					}
				
					// The failure from the download path is printed after the cache attempt,
					// whatever that attempt's outcome.
					e.printStackTrace();
				}

			}
		}.start();

	}
}
