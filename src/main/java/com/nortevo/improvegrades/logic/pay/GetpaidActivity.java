/*
 * Shows a payment QR code for one order and then offers sharing. onCreate reads the "orderId"
 * extra, builds the views with the share section hidden, and requests the QR code page for that
 * order. The request callbacks inherited from BaseActivity show and dismiss the shared progress
 * dialog. The parse-failure callback takes the "qrcode" string from the response, loads it into
 * the image and reveals the share section. A separate request tagged REQUEST_CHECK_PAY posts the
 * user id to the pay-status endpoint.
 */
package com.nortevo.improvegrades.logic.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.config.ApiUrls;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.share.ShareHelper;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.socialize.controller.listener.SocializeListeners;

import org.json.JSONObject;

public class GetpaidActivity extends BaseActivity {
	/**确认支付*/
	private static final int REQUEST_CHECK_PAY = 10;
	/**分享*/
	private static final int REQUEST_SHARE = 11;
	/**二维码*/
	private static final int REQUEST_QR_CODE = 20;
	
	/**订单号*/
	String orderId = null;
	/**
	 * Stays blank until the parse-failure callback hands it an image address.
	 */
	ImageView qrCodeImage = null;
	/**
	 * Made visible only after a QR code image has been requested, so sharing appears together with
	 * the code.
	 */
	private LinearLayout shareLayout = null;
	Button shareButton = null;
	
	private JSONObject orderInfo = null;

	ShareHelper shareHelper = null;
	
	/**
	 * Both listeners are built during field initialisation, before onCreate runs, and each holds a
	 * reference to this activity.
	 */
	private View.OnClickListener clickListener = new GetpaidClickListener(this);
	SocializeListeners.SnsPostListener snsPostListener = new SharePostListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_bg_style,R.layout.activity_getpaid);
		// If the extra is absent, orderId stays null and string concatenation puts the text "null"
		// into the request URL.
		orderId = getIntent().getStringExtra("orderId");
		// initViews must run before the request so that qrCodeImage and shareLayout exist when a
		// response callback uses them.
		initViews();
		requestQrCode();
	}

	private void initViews(){
		((TextView)findViewById(R.id.Title_Title_Text)).setText("微信支付");
		((Button)findViewById(R.id.Title_Back_But)).setOnClickListener(clickListener);
		
		qrCodeImage = (ImageView) findViewById(R.id.Getpaid_twodimensioncode);
		shareLayout = (LinearLayout) findViewById(R.id.Getpaid_share);
		shareButton = (Button) findViewById(R.id.Getpaid_share_btn);
		shareButton.setOnClickListener(clickListener);
		shareLayout.setVisibility(View.GONE);
		shareHelper = new ShareHelper(this);
	}
	
	private void requestQrCode(){
		String url = "http://m.study-app.example/api/Wxpay/page/native.php?id="+orderId;
		// No body parameters are sent; the order id travels in the query string, and
		// REQUEST_QR_CODE tags the callbacks.
		requestData(url, null, REQUEST_QR_CODE);
	}
	
	@Override
	public void onRequestStart(int actionId) {
		super.onRequestStart(actionId);
		if(actionId == REQUEST_CHECK_PAY){
			// Both branches show the same dialog, so every request id gets the progress dialog.
			proDialog.show();
		}else{
			proDialog.show();
		}
	};
	
	@Override
	public void onRequestSuccess(int actionId, JSONObject responseJson) {
		super.onRequestSuccess(actionId, responseJson);
		proDialog.dismiss();
	};
	
	@Override
	public void onRequestFailure(int actionId) {
		proDialog.dismiss();
		super.onRequestFailure(actionId);
	};
	
	@Override
	public void onRequestParseFailed(int actionId,
			JSONObject responseJson) {
		// actionId is not checked, so any response that reaches this callback is treated as QR
		// code data.
		super.onRequestParseFailed(actionId, responseJson);
		proDialog.dismiss();
		
		// the QR code arrives in the response that the base class does not parse as success
		String qrcode = responseJson.optString("qrcode");
		
		// A new loader is created for each response; display fetches the image at the qrcode
		// address into qrCodeImage.
		BitmapUtils imageLoader = new BitmapUtils(GetpaidActivity.this);
		imageLoader.display(qrCodeImage, qrcode);
		
		shareLayout.setVisibility(View.VISIBLE);

	}
	
	/*确认支付*/
	private void requestPayStatus(){
		RequestParams params = new RequestParams();
		// tableUser comes from BaseActivity and supplies the current user's id.
		params.addBodyParameter("uid", tableUser.getUserId());
		requestData(ApiUrls.PAY_STATUS, params, REQUEST_CHECK_PAY); 
	}
}
