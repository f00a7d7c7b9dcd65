/*
 * Shows answer rows in a list: the adapter keeps one string map per row and binds it into a
 * recycled ViewHolder. Each holder handles its own row's network work. It downloads the attached
 * picture into the external cache and decodes it, and its two buttons either open the question
 * details screen or post a status change for the row's id. Every holder reads the activity from
 * the static context field, which each adapter constructor overwrites, so an adapter must exist
 * before any row is built.
 */
package com.nortevo.improvegrades.logic.my.adapter;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.db.TableUser;
import com.nortevo.improvegrades.logic.question.QuestionDetailsActivity;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.LALog;
import com.nortevo.improvegrades.widget.RoundAngleImageView;
import com.nortevo.improvegrades.widget.RoundImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AnswerAdapter extends BaseAdapter {

    /**
     * Static, so it is shared by every adapter and holder; the most recently constructed adapter
     * decides which activity all rows inflate with, send requests through and show messages on.
     */
    static BaseActivity context = null;
    private ArrayList<HashMap<String, String>> list = null;
    private BitmapUtils bitmapUtils = null;

    public AnswerAdapter(BaseActivity activity) {
        AnswerAdapter.context = activity;
        list = new ArrayList<>();
        // Portraits load asynchronously, and a failed load falls back to the status_bg drawable
        // set on the next line.
        bitmapUtils = new BitmapUtils(activity);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.status_bg);
    }

    /**
     * Appends one row and refreshes the list at once, so n calls in a loop trigger n refreshes.
     * getView reads the keys id, icon, s_s_pic, usuernickname, s_s_content, timelineFormat and
     * title from each map.
     */
    public void addItem(final HashMap<String, String> data) {
        list.add(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, and rows are only appended, so a position keeps its id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A holder is built only for a freshly inflated row; recycled views carry theirs in the
        // tag, so the view lookups and listener wiring happen once per view.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.answer_list_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // This is rewritten on every bind because a recycled holder moves between rows; the button
        // handlers read it at click time, so they act on the row currently shown.
        holder.id = list.get(i).get("id");
        bitmapUtils.display(holder.portraitImg, TableUser.PATH.concat(list.get(i).get("icon")));
        // A download starts only while this holder has no picFile for this url. After one
        // succeeds, the stored file is decoded instead of downloading it again.
        holder.setPic(list.get(i).get("s_s_pic"));
        holder.name.setText(list.get(i).get("usuernickname"));
        holder.content.setText(list.get(i).get("s_s_content"));
        holder.time.setText(list.get(i).get("timelineFormat"));
        holder.jobTitle.setText(list.get(i).get("title"));
        return view;
    }


    public static class ViewHolder {

        private RoundImageView portraitImg = null;
        private TextView name = null;
        private TextView jobTitle = null;
        private TextView content = null;
        private TextView time = null;
        RoundAngleImageView questionImg = null;
        Button asked_but = null;
        private Button adopt_but = null;

        String id = null;

        private HttpUtils httpUtil = null;
        /**
         * Holds the file that the last successful download wrote. setPic compares it with the
         * cache path for the new url to choose between decoding and downloading.
         */
        File picFile = null;

        public ViewHolder(View view) {
            portraitImg = (RoundImageView) view.findViewById(R.id.Answer_Portrait_Img);
            name = (TextView) view.findViewById(R.id.Answer_Name_Text);
            jobTitle = (TextView) view.findViewById(R.id.Answer_JobTitle_Text);
            content = (TextView) view.findViewById(R.id.Answer_Content_Text);
            time = (TextView) view.findViewById(R.id.Answer_Time_Text);
            questionImg = (RoundAngleImageView) view.findViewById(R.id.Answer_Img);
            asked_but = (Button) view.findViewById(R.id.Answer_Asked_But);
            asked_but.setOnClickListener(onClickListener);
            adopt_but = (Button) view.findViewById(R.id.Answer_Adopt_But);
            adopt_but.setOnClickListener(onClickListener);
            httpUtil = new HttpUtils();
        }

        /**
         * The cache path is computed before any request is made. A url whose path falls outside
         * the cache directory gets the ans_pic_off placeholder and no download.
         */
        private void setPic(String url) {
            if (picFile == null || !picFile.equals(cacheFile(url))) {
                File target = cacheFile(url);
                if (target == null) {
                    questionImg.setImageResource(R.drawable.ans_pic_off);
                    return;
                }
                httpUtil.download(TableUser.PATH.concat(url),
                        target.toString(), callBack);
            } else {
                questionImg.setImageBitmap(BitmapFactory.decodeFile(picFile.toString()));
            }
        }

        /**
         * Resolves the url under the external cache directory, or under the working directory when
         * that is unavailable, and returns the file only if its canonical path starts with that
         * base plus a separator. Example: base /c with img/a.jpg gives /c/img/a.jpg, which is
         * returned; ../a.jpg resolves to /a.jpg and yields null. An IOException is printed and
         * also yields null.
         */
        private File cacheFile(String url) {
            File base = context.getExternalCacheDir();
            File target = new File(base, url);
            try {
                String basePath = (base == null ? new File("") : base).getCanonicalPath();
                // The trailing separator keeps a sibling path such as /c2/a.jpg from passing the
                // prefix test for base /c.
                if (!basePath.endsWith(File.separator)) {
                    basePath = basePath + File.separator;
                }
                if (target.getCanonicalPath().startsWith(basePath)) {
                    return target;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Posts askexpired for this row's answer id with the given type. The authcode header is
         * derived from the id and the type, and the reply goes to statusCallBack.
         */
        final void setQuestionStatus(String type) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("session", context.tableUser.getSessionId());
            params.addBodyParameter("id", context.tableUser.getUserId());
            params.addBodyParameter("aid", id);
            params.addBodyParameter("type", type);
            params.addHeader("authcode", HttpRequest.paramsEncode(id + type + "AUTHCODE_SALT"));
            context.httpRequest.httpEncode("askexpired", params, statusCallBack);
        }

        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.Answer_Asked_But:
                        Intent intent = new Intent(context, QuestionDetailsActivity.class);
                        intent.putExtra(QuestionDetailsActivity.KEY_QUESTION_ID, id);
                        context.startActivity(intent);
                        // The current screen is closed after the details screen starts, so going
                        // back does not return here.
                        context.finish();
                        break;
                    case R.id.Answer_Adopt_But:
                        setQuestionStatus("3");
                        break;
                }
            }
        };

        private RequestCallBack<File> callBack = new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> objectResponseInfo) {
                // Recorded so that later binds of the same url decode this file instead of
                // downloading it again.
                picFile = objectResponseInfo.result;
                questionImg.setImageBitmap(BitmapFactory.decodeFile(objectResponseInfo.result.toString()));
            }

            @Override
            public void onFailure(HttpException e, String s) {
                questionImg.setImageResource(R.drawable.ans_pic_off);
            }
        };

        private RequestCallBack<String> statusCallBack = new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                LALog.log("QuestionStatus-->" + stringResponseInfo.result);
                try {
                    JSONObject json = new JSONObject(stringResponseInfo.result);
                    // A false result carries its message in data as a plain string; only a true
                    // result has a data object holding code and msg.
                    if (!json.getBoolean("result")) {
                        context.show(json.optString("data"));
                        return;
                    }
                    // Code 100 shows the message and hides the asked button of the row this holder
                    // currently shows; any other code only shows the message. JSON errors are
                    // printed and nothing is shown.
                    if (json.getJSONObject("data").getInt("code") == 100) {
                        context.show(json.getJSONObject("data").optString("msg"));
                        asked_but.setVisibility(View.GONE);
                    } else {
                        context.show(json.getJSONObject("data").optString("msg"));
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                context.show(context.getString(R.string.Error_NetWork));
            }
        };
    }
}
