/*
 * Runs each network request for several screens on a new background thread and reports back by
 * posting Message codes to the handler field of the activity that called it. Every method casts
 * the given Context to one specific activity class, fetches a response through HttpClientPost,
 * treats a null response as a connection failure (ApplicationData.NET_LINK), and parses JSON with
 * org.json. Results reach the UI either as a Message payload or as side effects in ApplicationData
 * statics and SharedPreferences, which the activity reads once its handler gets the message. The
 * methods share no state with each other, so calls can be made in any order, though each call
 * starts another thread.
 */
package com.zalmevex.zksf.model.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.zalmevex.versionupdate.Update;
import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.model.entity.NotifyEntity;
import com.zalmevex.zksf.model.entity.RoomListEntity;
import com.zalmevex.zksf.model.net.HttpClientPost;
import com.zalmevex.zksf.model.net.NetWorkUtils;
import com.zalmevex.zksf.view.about.IdeaActivity;
import com.zalmevex.zksf.view.about.MoreActivity;
import com.zalmevex.zksf.view.about.NotifyActivity;
import com.zalmevex.zksf.view.mainTab.child.SignUpActivity;
import com.zalmevex.zksf.view.natives.NavigateActivity;
import com.zalmevex.zksf.view.start.StartActivity;
import com.zalmevex.zksf.view.user.LoginActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllNetLinkBiz {
	private static StringBuilder sb;
	private static String data;

	/**
	 * 获取栏目数据
	 * 
	 * @param context
	 * @param url
	 */
	public void getClassifyData(final Context context, final String url) {
		// The Context must really be a StartActivity; any other caller gets a ClassCastException
		// on its own thread, before any thread is started.
		final StartActivity activity = (StartActivity) context;
		new Thread() {
			public void run() {
				try {
					String data = HttpClientPost.post(url);
					if (data == null) {
						activity.handler.sendEmptyMessage(ApplicationData.NET_LINK);
						return;
					} else {
						// The raw response is stored whole under key "data" in the private
						// "classify_data" preferences; commit() writes synchronously, which is
						// acceptable here because this runs off the main thread.
						SharedPreferences saveLoginInfo = context
								.getSharedPreferences("classify_data",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = saveLoginInfo.edit();
						editor.putString("data", data);
						editor.commit();
						activity.handler.sendEmptyMessage(ApplicationData.GET_CLASSIFY_DATA_SUCCESS);
						return;
					}
				} catch (Exception e) {
					// An exception posts the same success code as the normal path, so
					// StartActivity gets one signal whether or not the request and the save
					// worked.
					activity.handler.sendEmptyMessage(ApplicationData.GET_CLASSIFY_DATA_SUCCESS);
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 手动版本更新
	 * 
	 * @param context
	 * @param url
	 */
	public void updateVersion(final Context context, final String url) {
		final MoreActivity activity = (MoreActivity) context;
		new Thread() {
			public void run() {
				try {
					// The connectivity check comes first, so an offline device gets NET_LINK
					// without calling Update.
					if (!NetWorkUtils.getNetworkInfo(context)) {
						activity.handler.sendEmptyMessage(ApplicationData.NET_LINK);
					} else {
						Update updates = new Update();
						// When Update reports a newer version, its download URL and isUpdate are
						// stored globally; GET_VERSION_SUCCESS_UPDATE is posted whether or not an
						// update exists, so the handler must check ApplicationData.isUpdate.
						boolean flag = updates.update(context, url);
						if (flag) {
							ApplicationData.VERSION_UPDATE_URL = updates.downUrl;
							ApplicationData.isUpdate = true;
						}
						activity.handler
								.sendEmptyMessage(ApplicationData.GET_VERSION_SUCCESS_UPDATE);
						return;
					}
				} catch (Exception e) {
					activity.handler.sendEmptyMessage(ApplicationData.NET_LINK);
				}
			};
		}.start();
	}

	/**
	 * 自动更新版本
	 * 
	 * @param url
	 * @param context
	 */
	public void startVersion(final String url, final Context context) {
		final StartActivity activity = (StartActivity) context;
		new Thread() {
			public void run() {
				try {
					// Unlike updateVersion there is no connectivity check here; any failure inside
					// Update falls through to the catch and posts NET_LINK.
					Update update = new Update();
					boolean flag = update.update(context, url);
					if (flag) {
						ApplicationData.VERSION_UPDATE_URL = update.downUrl;
						ApplicationData.isUpdate = true;
					}
					activity.handler
							.sendEmptyMessage(ApplicationData.GET_VERSION_SUCCESS_UPDATE);
					return;
				} catch (Exception e) {
					// The inner try keeps a failure while posting from escaping the thread; after
					// a successful post the method returns before printing the first exception.
					try {
						activity.handler.sendEmptyMessage(ApplicationData.NET_LINK);
						return;
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 获取公告数据(初始化)
	 * 
	 * @param url
	 * @param context
	 */
	public void getNotifyData(final String url, final Context context) {
		final NotifyActivity activity = (NotifyActivity) context;
		new Thread() {
			public void run() {
				try {
					String data = HttpClientPost.post(url);
					if (data == null) {
						activity.handler.sendEmptyMessage(ApplicationData.NET_LINK);
						return;
					} else {
						// Expects an object with a "status" string and a "notifyData" array; a
						// missing key throws, and because the catch only logs, NotifyActivity gets
						// no message at all.
						JSONObject object = new JSONObject(data);
						String status = object.getString("status");
						JSONArray notifyData = object
								.getJSONArray("notifyData");
						// Any status other than the literal "false" counts as success, and every
						// array element needs id, title and time. With status "false", code 3 is
						// posted only when the array is empty; otherwise nothing is posted.
						if (!status.equals("false")) {
							ArrayList<NotifyEntity> entities = new ArrayList<NotifyEntity>();
							for (int i = 0; i < notifyData.length(); i++) {
								JSONObject object2 = notifyData
										.getJSONObject(i);
								entities.add(new NotifyEntity(object2
										.getString("id"), object2
										.getString("title"), object2
										.getString("time")));
							}
							Message msg = new Message();
							// Code 1 marks the first page; loadNotifyData sends the same list type
							// with code 2 so the handler can replace the list or append to it.
							msg.what = 1;
							msg.obj = entities;
							activity.handler.sendMessage(msg);
						} else {
							if (notifyData.length() == 0) {
								activity.handler.sendEmptyMessage(3);
								return;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 获取公告数据(加载更多)
	 * 
	 * @param url
	 * @param context
	 */
	public void loadNotifyData(final String url, final Context context) {
		final NotifyActivity activity = (NotifyActivity) context;
		new Thread() {
			public void run() {
				try {
					String data = HttpClientPost.post(url);
					if (data == null) {
						activity.handler.sendEmptyMessage(ApplicationData.NET_LINK);
						return;
					} else {
						JSONObject object = new JSONObject(data);
						String status = object.getString("status");
						JSONArray notifyData = object
								.getJSONArray("notifyData");
						if (!status.equals("false")) {
							ArrayList<NotifyEntity> entities = new ArrayList<NotifyEntity>();
							for (int i = 0; i < notifyData.length(); i++) {
								JSONObject object2 = notifyData
										.getJSONObject(i);
								entities.add(new NotifyEntity(object2
										.getString("id"), object2
										.getString("title"), object2
										.getString("time")));
							}
							Message msg = new Message();
							msg.what = 2;
							msg.obj = entities;
							activity.handler.sendMessage(msg);
						} else {
							if (notifyData.length() == 0) {
								activity.handler.sendEmptyMessage(3);
								return;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Unlike getNotifyData, a parse or network exception here still posts 3, so
					// the load-more request always gets a reply.
					activity.handler.sendEmptyMessage(3);
				}
			};
		}.start();
	}

	/**
	 * 登陆获得入住数据
	 * 
	 * @param url
	 * @param context
	 */
	public void getRuZhuData(final String url, final Context context) {
		final LoginActivity activity = (LoginActivity) context;
		new Thread() {
			@SuppressWarnings("null")
			public void run() {
				try {
					String data = HttpClientPost.post(url);
					if (data == null) {
						activity.handler.sendEmptyMessage(ApplicationData.NET_LINK);
						return;
					} else {
						JSONObject object = new JSONObject(data);
						JSONArray jsonArray = object.getJSONArray("data");
						// Declared outside the loop, so its value carries from one row to the
						// next.
						String data2 = null;
						// Both shared lists are emptied first, so a repeat login replaces the
						// previous rooms rather than adding to them; no message is posted
						// afterwards, so results are handed back only through these lists.
						ApplicationData.list.clear();
						ApplicationData.list2.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object2 = jsonArray.getJSONObject(i);
							// Every row, with or without coordinates, adds this plain joined
							// string to list.
							String datas = object2.getString("areaname")
									+ object2.getString("buildname")
									+ object2.getString("roomid")
									+ object2.getString("cwh");
							ApplicationData.list.add(datas);
							String lou = object2.getString("roomid");
							String lat = object2.getString("lat");
							String lon = object2.getString("lon");
							// org.json's getString turns a JSON null into the text "null", so that
							// literal, like an empty string, marks missing coordinates; such rows
							// are left out of list2.
							if (lat.equals("") || lat == null
									|| lat.equals("null")) {

							} else if (lon.equals("") || lon == null
									|| lon.equals("null")) {

							} else {
								// 房间号首位即楼层
								String lou1 = (String) lou.subSequence(0, 1);
								// The first character of roomid picks the floor suffix: roomid
								// "305" gives lou1 "3", so data2 becomes buildname + " 305号房间 " +
								// cwh + "号床位  - 3F". Only 1 to 6 are matched; any other first
								// character leaves data2 at its previous value (null on the first
								// row), and an empty roomid makes subSequence throw, which ends
								// the loop with earlier rows kept.
								if (lou1.equals("1")) {
									data2 = object2.getString("buildname")
											+ " "
											+ object2.getString("roomid")
											+ "号房间 " + object2.getString("cwh")
											+ "号床位" + "  - 1F";
								} else if (lou1.equals("2")) {
									data2 = object2.getString("buildname")
											+ " "
											+ object2.getString("roomid")
											+ "号房间 " + object2.getString("cwh")
											+ "号床位" + "  - 2F";
								} else if (lou1.equals("3")) {
									data2 = object2.getString("buildname")
											+ " "
											+ object2.getString("roomid")
											+ "号房间 " + object2.getString("cwh")
											+ "号床位" + "  - 3F";
								} else if (lou1.equals("4")) {
									data2 = object2.getString("buildname")
											+ " "
											+ object2.getString("roomid")
											+ "号房间 " + object2.getString("cwh")
											+ "号床位" + "  - 4F";
								} else if (lou1.equals("5")) {
									data2 = object2.getString("buildname")
											+ " "
											+ object2.getString("roomid")
											+ "号房间 " + object2.getString("cwh")
											+ "号床位" + "  - 5F";
								} else if (lou1.equals("6")) {
									data2 = object2.getString("buildname")
											+ " "
											+ object2.getString("roomid")
											+ "号房间 " + object2.getString("cwh")
											+ "号床位" + "  - 6F";
								}
								// The floor digit is stored on the entity as well as in the label
								// text.
								RoomListEntity roomListEntity = new RoomListEntity(
										data2, lat, lon, lou1);
								ApplicationData.list2.add(roomListEntity);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 获取规划路线
	 * 
	 * @param context
	 * @param searchURL
	 */
	public void getSearchRoadData(final Context context,
			final String searchURL) {
		final NavigateActivity activity = (NavigateActivity) context;
		new Thread() {
			public void run() {
				try {
					String data = HttpClientPost.post(searchURL);
					if (data == null) {
						activity.handler
								.sendEmptyMessage(ApplicationData.NET_LINK);
					} else {
						// The response must be a JSON array; only the first element's "points"
						// string is used. An empty array makes getJSONObject(0) throw, which the
						// catch reports as NET_LINK.
						JSONArray jsonArray = new JSONArray(data);
						String points = jsonArray.getJSONObject(0).getString(
								"points");
						Message msg = new Message();
						msg.obj = "" + points;
						msg.what = ApplicationData.SEARCHROAD_POINTS;
						activity.handler.sendMessage(msg);
						return;
					}
				} catch (Exception e) {
					activity.handler.sendEmptyMessage(ApplicationData.NET_LINK);
				}
			};
		}.start();
	}

	/**
	 * 获取点坐标
	 * 
	 * @param url
	 * @param context
	 */
	public void getPoint(final String url, final Context context) {
		final SignUpActivity activity = (SignUpActivity) context;
		new Thread() {
			public void run() {
				try {
					String data = HttpClientPost.post(url);
					if (data == null) {
						activity.handler
								.sendEmptyMessage(ApplicationData.NET_LINK);
					} else {
						// Parsed the same way as in getSearchRoadData and posted with the same
						// SEARCHROAD_POINTS code, but to SignUpActivity.
						JSONArray jsonArray = new JSONArray(data);
						String points = jsonArray.getJSONObject(0).getString(
								"points");
						Message msg = new Message();
						msg.obj = "" + points;
						msg.what = ApplicationData.SEARCHROAD_POINTS;
						activity.handler.sendMessage(msg);
						return;
					}
				} catch (Exception e) {
					activity.handler.sendEmptyMessage(ApplicationData.NET_LINK);
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 意见与建议
	 * @param url
	 * @param context
	 */
	public void postIdea(final String url, final Context context) {
		final IdeaActivity activity = (IdeaActivity) context;
		new Thread() {
			public void run() {
				try {
					// Uses HttpClientPost.get, unlike the other methods here, so the request data
					// must already be encoded in the URL.
					String data = HttpClientPost.get(url);
					if (data == null) {
						activity.handler
								.sendEmptyMessage(ApplicationData.NET_LINK);
						return;
					}
					String isPost = new JSONObject(data).getString("status");
					// Only a status of exactly "true" counts as accepted; any other status is
					// reported with the same NET_LINK code as a connection failure.
					if (isPost.equals("true")) {
						activity.handler.sendEmptyMessage(10086);
					} else {
						activity.handler
								.sendEmptyMessage(ApplicationData.NET_LINK);
					}
					return;
				} catch (Exception e) {
					try {
						activity.handler
								.sendEmptyMessage(ApplicationData.NET_LINK);
						return;
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					e.printStackTrace();
				}
			};
		}.start();
	}
}
