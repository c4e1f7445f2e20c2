/*
 * Logs a student in and then fetches and caches that student's profile, each on its own background
 * thread, reporting every outcome back to the calling LoginActivity as an empty handler message.
 * validate builds a signed query from the student number, password and today's date, sends it with
 * HttpGetUtils and turns the JSON "result" into LOGIN_SUCCESS, LOGIN_FIAL or NET_LINK.
 * getDetailMessage reads the profile JSON, copies each field into the "student_Info"
 * SharedPreferences and sets the shared static room fields in ApplicationData before sending
 * LOGIN_GETDATASUCCESS or LOGIN_GETDATAFAIL. Both methods require the passed Context to be a
 * LoginActivity.
 */
package com.zalmevex.zksf.model.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.model.net.NetWorkUtils;
import com.zalmevex.zksf.model.utils.HttpGetUtils;
import com.zalmevex.zksf.model.utils.MD5;
import com.zalmevex.zksf.view.user.LoginActivity;

import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONObject;

public class GetStudentMessageBiz {


    /**
     * @param usernum   学生学号
     * @param pass      学生密码
     */
    public void validate(final Context context, final String usernum, final String pass, final String validateUrl) {

        // The cast runs on the caller's thread before the worker starts, so a Context that is not
        // a LoginActivity throws ClassCastException to the caller rather than producing a handler
        // message.
        final LoginActivity activity = (LoginActivity) context;
        new Thread() {
            @Override
            public void run() {
                try {
                    // With no usable network the request is never built and only NET_LINK is sent,
                    // so the UI can tell "offline" apart from "rejected".
                    if (NetWorkUtils.getNetworkInfo(context)) {
                        Calendar c = Calendar.getInstance();
                        int nian = c.get(Calendar.YEAR);
                        // Calendar.MONTH is zero-based (March is 2), so 1 is added to get the
                        // calendar month.
                        int yue = c.get(Calendar.MONTH) + 1;
                        int ri = c.get(Calendar.DAY_OF_MONTH);
                        // Month and day are not zero-padded, so a month of 3 and day of 5 end in
                        // "-3-5"; the server must build the same string for the key to match.
                        String date = nian + "-" + yue + "-" + ri;
                        // The signing input is student number, then date, then a fixed suffix, in
                        // that order; changing any part or its order changes the resulting skey.
                        String preKey = usernum + date + "YOUR_SIGNING_KEY";
                        String smartKey = MD5.getDefaultInstance().MD5Encode(preKey);
                        // Upper-casing the hash is part of the signature format the request sends
                        // as skey.
                        smartKey = smartKey.toUpperCase();
                        // Only the password is URL-encoded; usernum and date are appended as they
                        // are, and validateUrl is expected to end just before the student number
                        // value.
                        String requestUrl = validateUrl + usernum + "&passWord=" + URLEncoder.encode(pass, "UTF-8") + "&date=" + date + "&skey=" + smartKey;

                        String jsonData = HttpGetUtils.getNetData(requestUrl);
                        // A null or empty body is treated as a login failure, not a network error.
                        if (jsonData != null && !jsonData.equals("")) {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            String valStr = jsonObject.getString("result");
                            // The comparison is case-sensitive after trimming, so "True" or "1"
                            // counts as a failure.
                            if (valStr.trim().equals("true")) {//验证成功
                                activity.handler.sendEmptyMessage(ApplicationData.LOGIN_SUCCESS);
                                return;
                            } else {
                                activity.handler.sendEmptyMessage(ApplicationData.LOGIN_FIAL);
                                return;
                            }
                        } else {
                            activity.handler.sendEmptyMessage(ApplicationData.LOGIN_FIAL);
                            return;
                        }
                    } else {
                        activity.handler.sendEmptyMessage(ApplicationData.NET_LINK);
                        return;
                    }
                } catch (Exception e) {
                    activity.handler.sendEmptyMessage(ApplicationData.LOGIN_FIAL);
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * 获得用户详细信息
     */
    public void getDetailMessage(final Context context, final String studMessageurl) {
        Log.i("info",studMessageurl);
        // The profile URL is used as given; unlike validate, nothing is signed or encoded here.
        final LoginActivity activity = (LoginActivity) context;
        new Thread() {
            @Override
            public void run() {
                try {
                    if (NetWorkUtils.getNetworkInfo(context)) {
                        String studInfo = HttpGetUtils.getNetData(studMessageurl);
                        Log.i("studInfoMessage",studInfo);
                        if (studInfo != null) {
                            JSONObject studJsonObject = new JSONObject(studInfo);
                            String result = studJsonObject.getString("result");
                            // Any result other than "false" in any letter case is treated as
                            // success, so "true" and other values both proceed to read "data".
                            if (!result.equalsIgnoreCase("false")) {
                                // Every field below is read with getString, so a missing "data"
                                // object or any missing key throws, skips all preference writes
                                // and ends in LOGIN_GETDATAFAIL via the catch block.
                                JSONObject dataObject = studJsonObject.getJSONObject("data");
                                String username = dataObject.getString("username");
                                String adress = dataObject.getString("adress");
                                String usernum = dataObject.getString("usernum");

                                String userid = dataObject.getString("userid");
                                String teachername = dataObject.getString("teachername");
                                String teacherphone = dataObject.getString("teacherphone");
                                String classname = dataObject.getString("classname");
                                String buildname = dataObject.getString("buildname");

                                String buildid = dataObject.getString("buildid");
                                String areaname = dataObject.getString("areaname");
                                String areaid = dataObject.getString("areaid");
                                String roomstatus = dataObject.getString("roomstatus");
                                String userpro = dataObject.getString("userpro");

                                String classlat = dataObject.getString("classlat");
                                String classlon = dataObject.getString("classlon");
                                String roomlon = dataObject.getString("roomlon");
                                String roomlat = dataObject.getString("roomlat");
                                String roomid = dataObject.getString("roomid");
                                String money = dataObject.getString("money");

                                SharedPreferences sharedPreferences = context.getSharedPreferences("student_Info", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("username", username);
                                editor.putString("adress", adress);
                                editor.putString("usernum", usernum);
                                editor.putString("userid", userid);
                                editor.putString("teachername", teachername);
                                editor.putString("teacherphone", teacherphone);
                                editor.putString("classname", classname);
                                editor.putString("buildname", buildname);
                                editor.putString("buildid", buildid);
                                editor.putString("areaname", areaname);
                                editor.putString("areaid", areaid);
                                editor.putString("roomstatus", roomstatus);
                                editor.putString("userpro", userpro);
                                editor.putString("classlat",classlat);//班级经纬度
                                editor.putString("classlon",classlon);
                                editor.putString("roomlon",roomlon);//学生房间经纬度
                                editor.putString("roomlat",roomlat);
                                editor.putString("roomid",roomid);//宿舍房间号
                                editor.putString("money",money);
                                // commit writes synchronously, which is acceptable here because
                                // this runs on the worker thread, and the values are stored before
                                // the success message reaches the activity.
                                editor.commit();
                                // org.json returns a JSON null as the text "null", so these
                                // literal comparisons detect a student without an assigned
                                // building or room.
                                if (!buildname.equals("null") && !roomid.equals("null")) {
                                    // The room label is the building name, then the room id, then
                                    // a fixed suffix; isRuZhu is set only here, and the else
                                    // branch leaves any earlier true value unchanged.
                                    ApplicationData.My_RuZhu_FangJian = buildname + roomid +"号房间";
                                    ApplicationData.isRuZhu = true;
                                } else {
                                    ApplicationData.My_RuZhu_FangJian = "";
                                }


                                activity.handler.sendEmptyMessage(ApplicationData.LOGIN_GETDATASUCCESS);
                                return;
                            }
                        }

                    }
                    // Reached when offline, when the body is null or when result is "false"; all
                    // three cases send the same failure message.
                    activity.handler.sendEmptyMessage(ApplicationData.LOGIN_GETDATAFAIL);

                } catch (Exception e) {
                    e.printStackTrace();
                    // The failure message is sent again inside its own try so that an error while
                    // notifying the activity is only logged and never ends the thread with an
                    // uncaught exception.
                    try {
                        activity.handler.sendEmptyMessage(ApplicationData.LOGIN_GETDATAFAIL);
                        return;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }.start();
    }
}
