/*
 * Loads the category JSON cached in SharedPreferences "classify_data" under "data" and parses it
 * on a background thread into a map from category name to a list of ClassifyEntity, each built
 * from childName, lon and lat. The finished map is posted to the calling activity's handler.
 * Listing builds one list per category, while searching keeps only entries whose childName
 * contains the query. Each variant exists twice with the same parsing, once for
 * SchoolSearchActivity and once for ShouSuoActivity. All of them write the shared
 * ApplicationData.parentData: listing appends category names to it, and searching clears it and
 * leaves one heading.
 */
package com.zalmevex.zksf.model.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.model.entity.ClassifyEntity;
import com.zalmevex.zksf.view.mainTab.child.SchoolSearchActivity;
import com.zalmevex.zksf.view.mainTab.child.ShouSuoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类型解析
 * 0表示没有处理
 * 4表示分类处理
 * 9表示搜索处理
 */
public class ClassifyJsonBiz {

	/**
	 * The cast runs on the caller's thread, so a context that is not a SchoolSearchActivity throws
	 * ClassCastException before any thread starts. Results reach the activity only as messages on
	 * activity.handler.
	 */
	public static void jsonIt(final Context context) {
		final SchoolSearchActivity activity = (SchoolSearchActivity) context;
		new Thread() {
			public void run() {
				try {
					SharedPreferences preferences = context
							.getSharedPreferences("classify_data",
									Context.MODE_PRIVATE);
					String data = preferences.getString("data", "");
					// "" is the default when nothing has been cached, so a missing cache is
					// reported as NET_LINK instead of being parsed.
					if (data.equals("")) {
						activity.handler.sendEmptyMessage(ApplicationData.NET_LINK);
					} else {
						JSONObject jsonObject = new JSONObject(data);
						String status = jsonObject.getString("status");
						// Status is compared as text, so both a JSON true and the string "true"
						// pass, because getString turns booleans into their text.
						if (status.equals("true")) {
							JSONArray parentData = jsonObject
									.getJSONArray("parentData");
							Map<String, List<ClassifyEntity>> map = new HashMap<String, List<ClassifyEntity>>();
							for (int i = 0; i < parentData.length(); i++) {
								JSONObject arr_ParentData = parentData
										.getJSONObject(i);
								String parenName = arr_ParentData
										.getString("parenName");
								// A JSON null name comes back from getString as the text "null".
								// Such a group adds nothing to parentData, but its children are
								// still stored below under the key "null". This list is never
								// cleared here, so a second call appends the names again.
								if (!parenName.equals("null")) // 判断是否有一级类型
									ApplicationData.parentData.add(parenName);

								ArrayList<ClassifyEntity> classifyEntities = new ArrayList<ClassifyEntity>();

								JSONArray childData = arr_ParentData
										.getJSONArray("childData");

								for (int j = 0; j < childData.length(); j++) {
									JSONObject childDatas = childData
											.getJSONObject(j);
									String lon = childDatas.getString("lon");
									String lat = childDatas.getString("lat");
									String childName = childDatas
											.getString("childName");
									ClassifyEntity classifyEntity = new ClassifyEntity(
											childName, lon, lat);
									classifyEntities.add(classifyEntity);
								}
								// Category names are HashMap keys, so two groups with the same
								// name keep only the later list, and iteration order does not
								// follow the JSON array.
								map.put(parenName, classifyEntities);
							}
							Message msg = new Message();
							msg.what = ApplicationData.GET_CLASSIFY_DATA_SUCCESS;
							// The handler receives the map as an Object and has to cast it back to
							// Map<String, List<ClassifyEntity>>.
							msg.obj = map;
							activity.handler.sendMessage(msg);
							return;
						} else {
							activity.handler.sendEmptyMessage(ApplicationData.NET_LINK);
							return;
						}
					}
				} catch (Exception e) {
					activity.handler.sendEmptyMessage(ApplicationData.NET_LINK);
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 搜索
	public static void jsonSearch(final String url, final Context context) {
		// url is used only as the text to look for inside each childName. It is not fetched.
		final SchoolSearchActivity activity = (SchoolSearchActivity) context;
		new Thread() {
			public void run() {
				try {
					SharedPreferences preferences = context
							.getSharedPreferences("classify_data",
									Context.MODE_PRIVATE);
					String data = preferences.getString("data", "");
					// The null test cannot fail, because getString was given a non-null default.
					if (null != data && !data.equals("")) {
						JSONObject jsonObject = new JSONObject(data);
						String status = jsonObject.getString("status");
						if (status.equals("true")) {
							JSONArray parentData = jsonObject
									.getJSONArray("parentData");
							// A single list collects matches from every group, so each result
							// loses the category it came from.
							ArrayList<ClassifyEntity> classifyEntities = new ArrayList<ClassifyEntity>();

							// Clearing first and then adding the one heading replaces any category
							// names appended by jsonIt, so the shared list matches the single key
							// used below.
							ApplicationData.parentData.clear();
							ApplicationData.parentData.add("搜索结果:");
							Map<String, List<ClassifyEntity>> map = new HashMap<String, List<ClassifyEntity>>();
							for (int i = 0; i < parentData.length(); i++) {
								JSONObject arr_ParentData = parentData
										.getJSONObject(i);
								JSONArray childData = arr_ParentData
										.getJSONArray("childData");
								for (int j = 0; j < childData.length(); j++) {
									JSONObject childDatas = childData
											.getJSONObject(j);
									String lon = childDatas.getString("lon");
									String lat = childDatas.getString("lat");
									String childName = childDatas
											.getString("childName");
									// indexOf >= 0 is a case-sensitive substring test. For
									// example, the query "Lib" keeps "East Library" (found at
									// index 5) but not "library". An empty query keeps every
									// entry, because indexOf("") returns 0.
									if (childName.indexOf(url) >= 0) {
										ClassifyEntity classifyEntity = new ClassifyEntity(
												childName, lon, lat);
										classifyEntities.add(classifyEntity);
									}
								}
								// The same key and the same list are put on every outer pass, so
								// the map ends with one entry holding all matches. If parentData
								// has no groups, the map stays empty.
								map.put("搜索结果:", classifyEntities);
							}
							Message msg = new Message();
							msg.what = ApplicationData.GET_CLASSIFY_DATA_SEARCH_SUCCESS;
							msg.obj = map;
							activity.handler.sendMessage(msg);
							return;

						} else {
							activity.handler.sendEmptyMessage(ApplicationData.NET_LINK);
							return;
						}
					} else {
						activity.handler.sendEmptyMessage(ApplicationData.NET_LINK);
						return;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Pattern.matches requires the whole text to match. For example, "a+" matches "aaa" but not
	 * "baaa". An invalid pattern throws PatternSyntaxException.
	 */
	public boolean matches(String Regex, String tx) {  
		return Pattern.matches(Regex, tx);
    }  
	
	public static void jsonItForShousuoActivity(Context context) {
		// This is the same listing as jsonIt, but it posts to ShouSuoActivity's handler. The cast
		// fails on the caller's thread for any other context.
		final ShouSuoActivity activity = (ShouSuoActivity) context;
		new Thread() {
			public void run() {
				try {
					SharedPreferences preferences = context
							.getSharedPreferences("classify_data",
									Context.MODE_PRIVATE);
					String data = preferences.getString("data", "");
					if (data.equals("")) {
						activity.handler.sendEmptyMessage(ApplicationData.NET_LINK);
					} else {
						JSONObject jsonObject = new JSONObject(data);
						String status = jsonObject.getString("status");
						if (status.equals("true")) {
							JSONArray parentData = jsonObject
									.getJSONArray("parentData");
							Map<String, List<ClassifyEntity>> map = new HashMap<String, List<ClassifyEntity>>();
							for (int i = 0; i < parentData.length(); i++) {
								JSONObject arr_ParentData = parentData
										.getJSONObject(i);
								String parenName = arr_ParentData
										.getString("parenName");
								// As in jsonIt, a JSON null name adds nothing to parentData, yet
								// its children are stored under "null". Repeated calls keep
								// appending names.
								if (!parenName.equals("null")) // 判断是否有一级类型
									ApplicationData.parentData.add(parenName);

								ArrayList<ClassifyEntity> classifyEntities = new ArrayList<ClassifyEntity>();

								JSONArray childData = arr_ParentData
										.getJSONArray("childData");

								for (int j = 0; j < childData.length(); j++) {
									JSONObject childDatas = childData
											.getJSONObject(j);
									String lon = childDatas.getString("lon");
									String lat = childDatas.getString("lat");
									String childName = childDatas
											.getString("childName");
									ClassifyEntity classifyEntity = new ClassifyEntity(
											childName, lon, lat);
									classifyEntities.add(classifyEntity);
								}
								map.put(parenName, classifyEntities);
							}
							Message msg = new Message();
							msg.what = ApplicationData.GET_CLASSIFY_DATA_SUCCESS;
							msg.obj = map;
							activity.handler.sendMessage(msg);
						} else {
							activity.handler.sendEmptyMessage(ApplicationData.NET_LINK);
							return;
						}
					}
				} catch (Exception e) {
					activity.handler.sendEmptyMessage(ApplicationData.NET_LINK);
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 搜索（手搜）
	public static void jsonSearchForShouSuoActivity(final String url,
			final Context context) {
		// This is the same substring search as jsonSearch, but the results go to ShouSuoActivity's
		// handler.
		final ShouSuoActivity activity = (ShouSuoActivity) context;
		new Thread() {
			public void run() {
				try {
					SharedPreferences preferences = context
							.getSharedPreferences("classify_data",
									Context.MODE_PRIVATE);
					String data = preferences.getString("data", "");
					if (null != data && !data.equals("")) {
						JSONObject jsonObject = new JSONObject(data);
						String status = jsonObject.getString("status");
						if (status.equals("true")) {
							JSONArray parentData = jsonObject
									.getJSONArray("parentData");
							ArrayList<ClassifyEntity> classifyEntities = new ArrayList<ClassifyEntity>();

							// This resets the shared parentData to the single search heading,
							// replacing names added by earlier listings.
							ApplicationData.parentData.clear();
							ApplicationData.parentData.add("搜索结果:");
							Map<String, List<ClassifyEntity>> map = new HashMap<String, List<ClassifyEntity>>();
							for (int i = 0; i < parentData.length(); i++) {
								JSONObject arr_ParentData = parentData
										.getJSONObject(i);
								JSONArray childData = arr_ParentData
										.getJSONArray("childData");
								for (int j = 0; j < childData.length(); j++) {
									JSONObject childDatas = childData
											.getJSONObject(j);
									String lon = childDatas.getString("lon");
									String lat = childDatas.getString("lat");
									String childName = childDatas
											.getString("childName");
									// Matching is case-sensitive, and an empty query keeps every
									// entry.
									if (childName.indexOf(url) >= 0) {
										ClassifyEntity classifyEntity = new ClassifyEntity(
												childName, lon, lat);
										classifyEntities.add(classifyEntity);
									}
								}
								// Every outer pass rewrites the one key with the same list, so the
								// map holds either one entry or none.
								map.put("搜索结果:", classifyEntities);
							}
							Message msg = new Message();
							msg.what = ApplicationData.GET_CLASSIFY_DATA_SEARCH_SUCCESS;
							msg.obj = map;
							activity.handler.sendMessage(msg);
							return;

						} else {
							activity.handler.sendEmptyMessage(ApplicationData.NET_LINK);
							return;
						}
					} else {
						activity.handler.sendEmptyMessage(ApplicationData.NET_LINK);
						return;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	

}
