/*
 * Loads the user's answers into an AnswerAdapter once the host MyMessageActivity is ready.
 * onActivityCreated binds the list to the adapter and to the activity's hint view, then getData
 * posts the discusslist request. The callback shows and dismisses the activity's progress dialog
 * and turns each returned entry into a row map.
 */
package com.nortevo.improvegrades.logic.my.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.logic.my.adapter.AnswerAdapter;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.LALog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnswerFragment extends Fragment {

    private ListView list = null;
    private AnswerAdapter adapter = null;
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
        adapter = new AnswerAdapter(activity);
        list = (ListView) getActivity().findViewById(R.id.Answer_List);
        list.setAdapter(adapter);
        // The activity's hint text takes the list's place while the adapter has no rows, including
        // after a failed or rejected request.
        list.setEmptyView(activity.hintText);
        getData();
    }

    private void getData() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("session", activity.tableUser.getSessionId());
        params.addBodyParameter("id", activity.tableUser.getUserId());
        params.addBodyParameter("uid", activity.tableUser.getUserId());
        // The authcode header is derived from the user id, the same value sent as both id and uid.
        params.addHeader("authcode", HttpRequest.paramsEncode(activity.tableUser.getUserId() + "AUTHCODE_SALT"));
        activity.httpRequest.httpEncode("discusslist", params, callBack);
    }

    private RequestCallBack<String> callBack = new RequestCallBack<String>() {
        @Override
        public void onStart() {
            activity.proDialog.setMessage(getString(R.string.MyMessageStr_Answer_Dialog));
            activity.proDialog.show();
        }

        @Override
        public void onSuccess(ResponseInfo<String> stringResponseInfo) {
            LALog.log("Answer's-->" + stringResponseInfo.result);
            activity.proDialog.dismiss();
            try {
                JSONObject json = new JSONObject(stringResponseInfo.result);
                if (!json.getBoolean("result")) {
                    activity.show(json.optString("data"));
                    return;
                }
                // Code 100 shows its message and goes on to read data.list; any other code shows
                // its message and adds no rows.
                if (json.getJSONObject("data").getInt("code") == 100) {
                    activity.show(json.getJSONObject("data").optString("msg"));
                } else {
                    activity.show(json.getJSONObject("data").optString("msg"));
                    return;
                }
                JSONArray jsonArray = json.getJSONObject("data").getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject jo = jsonArray.getJSONObject(i);
                    // The keys match those AnswerAdapter.getView reads, and optString keeps an
                    // absent field from throwing.
                    HashMap<String, String> item = new HashMap<>();
                    item.put("usuernickname", jo.optString("usuernickname"));
                    item.put("s_s_content", jo.optString("s_s_content"));
                    item.put("timelineFormat", jo.optString("timelineFormat"));
                    item.put("s_s_pic", jo.optString("s_s_pic"));
                    item.put("s_s_voice", jo.optString("s_s_voice"));
                    item.put("icon", jo.optString("icon"));
                    item.put("title", jo.optString("title"));
                    item.put("id", jo.optString("id"));
                    // Each call refreshes the list. A parse error partway through keeps the rows
                    // already added and prints the exception.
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
