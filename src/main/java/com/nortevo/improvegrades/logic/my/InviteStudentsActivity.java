/*
 * Gets an invite code for the current user and lets them share it to one of six platforms from a
 * grid. onCreate builds the views and then sends the invite-code request. The first entry of the
 * response's "list" is kept in shareJson, which holds the inviteCode plus one share object per
 * channel under keys "1" to "6". A grid tap picks a platform and a key, and setShareContent fills
 * the four share fields from shareJson before ShareHelper posts them. When the platform listener
 * reports status 200, a second request is sent, and its success shows a reward dialog.
 */
package com.nortevo.improvegrades.logic.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.share.ShareHelper;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.widget.TfbDialog;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteStudentsActivity extends BaseActivity {

	/** 邀请码请求 */
	private static final int REQUESTCODE_INVITECODE = 10;
	/** 分享请求 */
	private static final int REQUESTCODE_SHARE = 11;
	/** 邀请码提示 */
	private TextView hint = null;
	/** 邀请码 */
	private TextView code = null;
	/** 分享按钮 */
	private GridView gridView = null;
	/** 分享Adapter */
	private ShareAdapter adapter = null;
	/** 分享Helper */
	private ShareHelper shareHelper = null;

	/** 分享标题 */
	private String shareTitle = null;
	/** 分享内容 */
	private String shareContent = null;
	/** 分享Url */
	private String shareUrl = null;
	/** 分享图片url */
	private String shareImgUrl = null;
	/** 分享数据 */
	private JSONObject shareJson = null;

	/** 邀请码提示文本 */
	private String hintHtml = "<html><font color='#333'>好友通过你的分享下载并成功注册后，在个人中心填写邀请码即可获得</font><font color='#FF0000'>60个学币</font></html>";

	/**
	 * initUI must run before getInviteCode, because the success handler writes into the code
	 * TextView that initUI looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_bg_style,
				R.layout.activity_invite_students);
		initUI();
		getInviteCode();
	}

	/** 初始化 */
	private void initUI() {
		((TextView) findViewById(R.id.Title_Title_Text)).setText("邀请同学");
		code = (TextView) findViewById(R.id.InviteStudent_Code);
		hint = (TextView) findViewById(R.id.InviteStudents_Hint);
		// Html.fromHtml turns the font tags in hintHtml into styled text, so the two parts of the
		// hint show in different colours.
		hint.setText(Html.fromHtml(hintHtml));

		// The adapter's six entries are in the same order as the positions handled by onItemClick,
		// so a grid position selects both the platform and its share key.
		adapter = new ShareAdapter();
		gridView = (GridView) findViewById(R.id.InviteStudent_Grid);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(onItemClickListener);

		// onActivityResult passes every result to this helper, so it must be created here in
		// onCreate before any share is posted.
		shareHelper = new ShareHelper(this);
	}

	/** 按钮监听 */
	public void onClickListener(View v) {
		// Every view wired to this handler closes the screen, whatever its id.
		finish();
	}

	/**
	 * 获得邀请码
	 */
	private void getInviteCode() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", tableUser.getUserId());
		// The reply comes back through onRequestStart and onRequestSuccess, tagged with
		// REQUESTCODE_INVITECODE.
		requestData(HttpRequest.URL_InviteCode, params, REQUESTCODE_INVITECODE);
	}

	/** 分享GridView监听 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
			SHARE_MEDIA type = null;
			// The shareJson keys do not follow grid order. For example, QQ at position 4 reads key
			// "3", and QQ空间 at position 2 reads key "4".
			switch (position) {
			case 0:// 微信
				type = SHARE_MEDIA.WEIXIN;
				setShareContent("1");// 设置文本
				break;
			case 1:// 朋友圈
				type = SHARE_MEDIA.WEIXIN_CIRCLE;
				setShareContent("2");// 设置文本
				break;
			case 2:// QQ空间
				type = SHARE_MEDIA.QZONE;
				setShareContent("4");// 设置文本
				break;
			case 3:// 新浪微博
				type = SHARE_MEDIA.SINA;
				setShareContent("5");// 设置文本
				break;
			case 4:// QQ
				type = SHARE_MEDIA.QQ;
				setShareContent("3");// 设置文本
				break;
			case 5:// 短信
				type = SHARE_MEDIA.SMS;
				setShareContent("6");// 设置文本
				break;
			}
			// 分享
			if (shareContent == null)
				return;
			shareHelper.setShareContent(shareTitle, shareContent, shareUrl,
					shareImgUrl);
			// The platform reports the outcome to snsPostListener, which sends the reward request
			// only on status 200.
			shareHelper.postShare(type, snsPostListener);
		}
	};

	/** 设置文本 */
	private void setShareContent(String index) {
		try {
			// shareJson stays null until the invite-code request succeeds. A missing key also
			// gives a null jsonObj. Either case ends in the catch, which clears the content, so
			// onItemClick posts no share.
			JSONObject jsonObj = shareJson.optJSONObject(index);
			// optString returns an empty string for a missing title or url. Only content has its
			// own fallback text.
			shareTitle = jsonObj.optString("title");
			shareContent = jsonObj.optString("content", "提分宝");
			shareUrl = jsonObj.optString("url");
			// A fixed image path is put before the "imge" value. If "imge" is missing, the result
			// is just that prefix.
			shareImgUrl = "http://img.studyapp.example/tfb/"+jsonObj.optString("imge");
		} catch (Exception e) {
			show("分享内容数据错误！");
			shareContent = null;
		}
	}

	@Override
	public void onRequestStart(int requestCode) {
		super.onRequestStart(requestCode);
		// Only the invite-code request shows the progress dialog. The reward request after a share
		// runs without it.
		if (requestCode == REQUESTCODE_INVITECODE) {
			proDialog.setMessage("正在生成邀请码...");
			proDialog.show();
		}
	}

	@Override
	public void onRequestSuccess(int requestCode, JSONObject data) {
		super.onRequestSuccess(requestCode, data);
		// "list" is read for both request codes, but only the invite-code case uses it.
		JSONArray jsonArray = data.optJSONArray("list");
		switch (requestCode) {
		case REQUESTCODE_INVITECODE:
			// On an empty list shareJson stays null, so every later share tap fails in
			// setShareContent and posts nothing.
			if (jsonArray.length() < 1) {
				show("邀请码生成失败");
				return;
			}
			// Only the first list entry is used. It supplies both the displayed code and all
			// per-channel share texts.
			shareJson = jsonArray.optJSONObject(0);
			code.setText(shareJson.optString("inviteCode"));
			break;
		case REQUESTCODE_SHARE:
			new TfbDialog(this).setTitle("提示").setMessage("分享成功，+60学币")
					.setButtonText("确定").show();
			break;
		}
	}

	/** 分享请求监听 */
	private SocializeListeners.SnsPostListener snsPostListener = new SocializeListeners.SnsPostListener() {
		@Override
		public void onStart() {

		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode,
				SocializeEntity entity) {
			// Only status 200 triggers the reward request. Any other status sends nothing.
			if (stCode == 200) {
				RequestParams params = new RequestParams();
				params.addBodyParameter("uid", tableUser.getUserId());
				requestData(HttpRequest.URL_UserShareApp, params,
						REQUESTCODE_SHARE);
			}
		}
	};

	/** 分享Adapter */
	private class ShareAdapter extends BaseAdapter {
		/** 点击分享Item显示的图片与文本集合 */
		private ArrayList<HashMap<String, Object>> list = null;

		public ShareAdapter() {
			list = new ArrayList<HashMap<String, Object>>();
			list.add(createData(R.drawable.share_wechat, "微信"));
			list.add(createData(R.drawable.share_wxcircle, "朋友圈"));
			list.add(createData(R.drawable.share_qzone, "QQ空间"));
			list.add(createData(R.drawable.share_sina, "微博"));
			list.add(createData(R.drawable.share_qq, "QQ"));
			list.add(createData(R.drawable.share_sms, "短信"));
		}

		/** 创建新的Item数据 */
		private HashMap<String, Object> createData(int iconId, String text) {
			// getView reads the "icon" key back as an Integer and the "title" key as text.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("icon", iconId);
			map.put("title", text);
			return map;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(InviteStudentsActivity.this)
					.inflate(R.layout.item_invites_student_share, null);
			HashMap<String, Object> map = list.get(position);

			TextView title = (TextView) view
					.findViewById(R.id.ItemInvitesStudentShare_Text);
			title.setText(map.get("title").toString());
			// The icon is placed as the top drawable, so it appears above the label.
			title.setCompoundDrawablesWithIntrinsicBounds(0,
					(Integer) map.get("icon"), 0, 0);

			return view;
		}
	}

	/** 分享回调 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is passed on to shareHelper.ssoHandler, whatever its request code.
		shareHelper.ssoHandler(requestCode, resultCode, data);
	}
}
