/*
 * Loads system notifications into a SystemMessageAdapter in the same steps as the answer tab. Once
 * the host activity exists, the list is bound to the adapter and to the activity's hint view, the
 * notificationlist request is posted, and each returned entry becomes a row map. It inflates the
 * fragment_answer layout, so its list is found under the Answer_List id.
 */
package com.nortevo.improvegrades.logic.my.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.logic.my.adapter.SystemMessageAdapter;
import com.nortevo.improvegrades.tools.LALog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemMessageFragment extends Fragment {

    private ListView list = null;
    private SystemMessageAdapter adapter = null;
    private MyMessageActivity activity = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_answer, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be MyMessageActivity; its tableUser, httpRequest,
        // proDialog and hintText are used below.
        activity = (MyMessageActivity) getActivity();
        adapter = new SystemMessageAdapter(activity);
        list = (ListView) getActivity().findViewById(R.id.Answer_List);
        list.setAdapter(adapter);
        // The shared hint text shows in place of the list until a row is added.
        list.setEmptyView(activity.hintText);
        getData();
    }

    private void getData() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("session", activity.tableUser.getSessionId());
        params.addBodyParameter("id", activity.tableUser.getUserId());
        params.addBodyParameter("uid", activity.tableUser.getUserId());
        // Sends the session and uses the user id as both id and uid; the reply goes to callBack.
        activity.httpRequest.httpEncode("notificationlist", params, callBack);
    }

    private RequestCallBack<String> callBack = new RequestCallBack<String>() {
        @Override
        public void onStart() {
            activity.proDialog.setMessage(getString(R.string.MyMessageStr_Answer_Dialog));
            activity.proDialog.show();
        }

        @Override
        public void onSuccess(ResponseInfo<String> stringResponseInfo) {
            LALog.log("System Message-->" + stringResponseInfo.result);
            activity.proDialog.dismiss();
            try {
                JSONObject json = new JSONObject(stringResponseInfo.result);
                // A false result carries a plain message string in data, and no rows are added.
                if (!json.getBoolean("result")) {
                    activity.show(json.optString("data"));
                    return;
                }
                // As in the answer tab, code 100 shows its message and continues to data.list; any
                // other code shows the message and stops.
                if (json.getJSONObject("data").getInt("code") == 100) {
                    activity.show(json.getJSONObject("data").optString("msg"));
                } else {
                    activity.show(json.getJSONObject("data").optString("msg"));
                    return;
                }
                JSONArray jsonArray = json.getJSONObject("data").getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject jo = jsonArray.getJSONObject(i);
                    HashMap<String, String> item = new HashMap<>();
                    item.put("type", jo.optString("type"));
                    item.put("value", jo.optString("value"));
                    // The server's strtimeline value is stored under the key timelineFormat.
                    item.put("timelineFormat", jo.optString("strtimeline"));
                    // Each call refreshes the list. A parse error partway through keeps the rows
                    // already added.
                    adapter.addItem(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(HttpException e, String s) {
            // The dialog is dismissed here as in onSuccess, so it closes however the request ends.
            activity.proDialog.dismiss();
            activity.show(getString(R.string.Error_NetWork));
        }
    };
}
