/*
 * Loads the region list, caches it in preferences, and splits it into linked province, city and
 * area lists. The single instance comes from newInstance. Its constructor parses the cached JSON
 * on an executor thread; if nothing is cached, it first downloads the JSON, stores it, and then
 * parses it. Parsing fills three static lists and reports progress to the current handler.
 */
package com.nortevo.improvegrades.logic.address;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.tools.LALog;
import com.nortevo.improvegrades.tools.StringUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressData {
    // Listener Tag
    public final static int TAG_SHOW = 1;
    /**
     * These are the message what values: TAG_SHOW is sent before parsing, TAG_PROVINCE once all
     * three lists are built, and TAG_CLOSE after parsing ends, whether or not it succeeded.
     */
    public final static int TAG_CLOSE = 2;
    public final static int TAG_PROVINCE = 3;

    // ListData
    protected static ArrayList<HashMap<String, String>> proviceList;
    /**
     * cityList.get(i) holds the cities of proviceList.get(i), and areaList.get(i).get(j) holds the
     * areas of cityList.get(i).get(j).
     */
    protected static ArrayList<ArrayList<HashMap<String, String>>> cityList;
    protected static ArrayList<ArrayList<ArrayList<HashMap<String, String>>>> areaList;

    // Context
    private static BaseActivity activity = null;
    private SharedPreferences sp = null;
    private ExecutorService parseExecutor = null;

    // Data
    private String data = null;

    // Handler
    private static Handler handler = null;

    private static AddressData instance = null;

    /**
     * Runs only once, from the first newInstance call. A null handler is replaced by a Handler
     * bound to the calling thread's looper, so that call must come from a thread with a looper.
     */
    private AddressData(BaseActivity activity, Handler handler) {
        AddressData.activity = activity;
        AddressData.handler = handler == null ? new Handler() : handler;
        proviceList = new ArrayList<>();
        cityList = new ArrayList<>();
        areaList = new ArrayList<>();
        parseExecutor = Executors.newCachedThreadPool();
        sp = activity.getSharedPreferences("City", Context.MODE_PRIVATE);
        // An empty value means nothing is cached yet, so the server is asked.
        data = sp.getString("AddressJsonArray", "");
        if (StringUtils.isEmpty(data)) {
            getData();
        } else {
            parseExecutor.execute(run);
        }
    }

    /**
     * Later calls only swap in the new activity and handler. Unlike the constructor, they keep a
     * null handler as null, and messages are then not sent.
     */
    public static AddressData newInstance(BaseActivity activity, Handler handler) {
        if (instance == null) {
            instance = new AddressData(activity, handler);
        } else {
            AddressData.activity = activity;
            AddressData.handler = handler;
        }
        return instance;
    }

    private void getData() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", activity.tableUser.getUserId());
        params.addBodyParameter("session", activity.tableUser.getSessionId());
        activity.httpRequest.httpEncode("getarea", params, callBack);
    }

    private RequestCallBack<String> callBack = new RequestCallBack<String>() {
        @Override
        public void onStart() {
            // The dialog stays up for the whole request; onFailure and the finally in onSuccess
            // dismiss it.
            activity.proDialog.setMessage(activity.getString(R.string.MyMessageStr_Answer_Dialog));
            activity.proDialog.show();
        }

        @Override
        public void onFailure(HttpException exception, String message) {
            activity.proDialog.dismiss();
            activity.show(activity.getString(R.string.Error_NetWork));
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            try {
                LALog.log("City-->" + responseInfo.result);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    // When result is false, data is shown; a code other than 100 shows msg. Code
                    // 100 also shows msg, and then saves and parses the area array. Any exception
                    // here is only logged, and the outer finally still dismisses the dialog.
                    if (!jsonObject.getBoolean("result")) {
                        activity.show(jsonObject.optString("data"));
                    } else {
                        if (jsonObject.getJSONObject("data").getInt("code") != 100) {
                            activity.show(jsonObject.getJSONObject("data").optString("msg"));
                        } else {
                            activity.show(jsonObject.getJSONObject("data").optString("msg"));
                            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("area");
                            data = jsonArray.toString();
                            // commit writes synchronously, so later constructions read this copy
                            // instead of downloading again.
                            sp.edit().putString("AddressJsonArray", data).commit();

                            parseExecutor.execute(run);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                activity.proDialog.dismiss();
            }
        }
    };

    /**
     * The static lists are filled on the executor's worker thread, and handler messages tell the
     * receiver when they are ready.
     */
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            if (!StringUtils.isEmpty(data)) {
                try {
                    if (handler != null)
                        handler.sendEmptyMessage(TAG_SHOW);
                    JSONArray jsonArray = new JSONArray(data);
                    packageData(jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // This step runs even if parsing threw, so data and sp are always cleared and
                    // TAG_CLOSE always follows TAG_SHOW.
                    data = null;
                    sp = null;
                    if (handler != null)
                        handler.sendEmptyMessage(TAG_CLOSE);
                }
            }
        }
    };

    /**
     * Levels 10, 20 and 30 give provinces, cities and areas, and a child is attached when its
     * subid starts with the parent's subid. For example, a province with subid "12" takes the
     * level-20 entry "1201" but not "1302". That city then takes the level-30 entry "120105".
     * Every parent rescans the whole array.
     */
    private void packageData(JSONArray jsonArray) throws JSONException {
        // Provice
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject jo = jsonArray.getJSONObject(i);
            int level = jo.optInt("level");
            String subid = jo.optString("subid");
            String cnname = jo.optString("cnname");
            String gbcode = jo.optString("gbcode");
            if (level == 10) {
                HashMap<String, String> map = new HashMap<>();
                map.put("address", cnname);
                map.put("code", gbcode);
                map.put("tagCode", subid);
                proviceList.add(map);
            }
        }
        // City
        for (HashMap<String, String> map : proviceList) {
            String tagCode = map.get("tagCode");
            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                int level = jo.optInt("level");
                String subid = jo.optString("subid");
                String cnname = jo.optString("cnname");
                String gbcode = jo.optString("gbcode");
                if (level == 20 && subid.startsWith(tagCode)) {
                    HashMap<String, String> cityMap = new HashMap<>();
                    cityMap.put("address", cnname);
                    cityMap.put("code", gbcode);
                    cityMap.put("tagCode", subid);
                    list.add(cityMap);
                }
            }
            // The list is added even when empty, which keeps cityList aligned index by index with
            // proviceList.
            cityList.add(list);
        }
        // Area
        for (ArrayList<HashMap<String, String>> city : cityList) {
            ArrayList<ArrayList<HashMap<String, String>>> provinceAreas = new ArrayList<>();
            for (HashMap<String, String> cityMap : city) {
                String tagCode = cityMap.get("tagCode");
                ArrayList<HashMap<String, String>> cityAreas = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    int level = jo.optInt("level");
                    String subid = jo.optString("subid");
                    String cnname = jo.optString("cnname");
                    String gbcode = jo.optString("gbcode");
                    if (level == 30 && subid.startsWith(tagCode)) {
                        HashMap<String, String> areaMap = new HashMap<>();
                        areaMap.put("address", cnname);
                        areaMap.put("code", gbcode);
                        areaMap.put("tagCode", subid);
                        cityAreas.add(areaMap);
                    }
                }
                // Empty lists are added here too, so area indexes match city indexes.
                provinceAreas.add(cityAreas);
            }
            areaList.add(provinceAreas);
        }

        // This is reached only if all three passes finish. A JSONException skips it, while run's
        // finally still sends TAG_CLOSE.
        if (handler != null)
            handler.sendEmptyMessage(TAG_PROVINCE);
    }
}
