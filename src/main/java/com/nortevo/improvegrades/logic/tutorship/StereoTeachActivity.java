/*
 * Hosts the 3D tutoring pages in one container. onCreate installs StereoTeachFragment, whose
 * buttons either swap in another page on the back stack or start the payment activity. Both web
 * pages set up a WebView with the same zoom and layout settings, load a bundled asset, and show
 * proDialog while a page loads. Each page rewrites the activity's title text and rebinds its back
 * button in onActivityCreated, so the page created last decides what that button does.
 */
package com.nortevo.improvegrades.logic.tutorship;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.base.BaseFragment;
import com.nortevo.improvegrades.logic.pay.PayActivity;

import java.lang.reflect.Method;

public class StereoTeachActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setCustomTitleViewAndLayout(R.layout.title_bg_style, R.layout.fragment_layout);
		
		// A recreated activity gets its pages back from the fragment manager.
		if (savedInstanceState == null) initUI();
	}
	
	private void initUI()
	{
		// The first page is added without addToBackStack, so the system back key on it leaves the
		// activity rather than emptying the container.
		getSupportFragmentManager().beginTransaction().add(R.id.Fragmen_Layout, new StereoTeachFragment()).commit();
	}
	
	/**
	 * Only reached on versions below Honeycomb, from either web fragment; it looks the method up
	 * by reflection, and any exception is caught and printed so it never reaches the caller.
	 */
	private void getControlls()
	{
		//控制缩放方法
        try{
            Class<?> webview=  Class.forName("android.webkit.WebView");
            Method method  =  webview.getMethod("getZoomButtonsController");
            ZoomButtonsController controller = (ZoomButtonsController) method.invoke(this, true);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
	}
	
	/**
	 * 立体教辅-服务流程
	 */
	public static class FlowchartFragment extends BaseFragment
	{
		/**
		 * The WebView is built in code and returned as the fragment's whole view, with no inflated
		 * layout.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			WebView web = new WebView(getActivity());
			
			web.getSettings().setJavaScriptEnabled(true);		//设置支持JavaScript
			web.setVerticalScrollBarEnabled(false);				//取消Scroll-bar样式
			//设置显示比例
	        web.getSettings().setSupportZoom(true);	          	//是否可以缩放
	        web.getSettings().setUseWideViewPort(true); 		// 将图片调整到适合webview的大小（使基于html的宽度愉快fit与页面）
	        web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);    //自适应屏幕
	        web.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)//版本高于3.0时可把缩放控制按钮显示出来，低版本的反射
	        {
		        // setDisplayZoomControls exists only from Honeycomb on, hence the version check;
		        // together the two calls keep pinch zoom while hiding the on-screen buttons.
		        web.getSettings().setBuiltInZoomControls(true); //显示缩放控制按钮，默认为不显示
		        web.getSettings().setDisplayZoomControls(false); //隐藏缩放控制按钮
		    }
	        else
	        {
	        	((StereoTeachActivity) getActivity()).getControlls();
	        }
			web.setWebChromeClient(new WebChromeClient());		//辅助执行JavaScript
			web.setWebViewClient(new WebViewClient()			//辅助处理各种通知\请求事件时使用
	        {
				// Loading the URL in the same view and returning true keeps followed links inside
				// this WebView.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					view.loadUrl(url);
					return true;
				}
				
				// Every page start, including each followed link, shows the dialog; onPageFinished
				// or onReceivedError dismisses it.
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{
					super.onPageStarted(view, url, favicon);
					proDialog.setMessage("正在加载数据...");
			        proDialog.show();
				}
				
				@Override
				public void onPageFinished(WebView view, String url)
				{
					super.onPageFinished(view, url);
					proDialog.dismiss();
				}
				
				@Override  
		        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
				{
		            super.onReceivedError(view, errorCode, description, failingUrl);
		            proDialog.dismiss();
		        }
	        });
			web.loadUrl("file:///android_asset/coach/serviceProcess.html");
			return web;
		}
		
		/**
		 * The title views belong to the activity, not to this fragment, whose view is only the
		 * WebView.
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);
			
			((TextView) getActivity().findViewById(R.id.Title_Title_Text)).setText("服务流程");
			
			((Button) getActivity().findViewById(R.id.Title_Back_But)).setOnClickListener(onClickListener);
		}
		
		private View.OnClickListener onClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getFragmentManager().popBackStack();
			}
		};
		
	}
	
	/**
	 * 立体教辅
	 */
	public static class StereoTeachFragment extends BaseFragment
	{
		private WebView web = null;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			return inflater.inflate(R.layout.fragment_stereoteach, container, false);
		}
		
		/**
		 * This also runs when the page comes back from the back stack, since replace destroyed its
		 * view; it then resets the title, takes back the title bar's back button and reloads the
		 * page.
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);
			
			((TextView) getActivity().findViewById(R.id.Title_Title_Text)).setText("立体教辅");
			
			((Button) getActivity().findViewById(R.id.Title_Back_But)).setOnClickListener(onClickListener);
			
			// All four buttons share one listener that branches on the clicked view's id.
			View v = getView();
			
			((Button) v.findViewById(R.id.StereoTeach_Example_But)).setOnClickListener(onClickListener);
			
			((Button) v.findViewById(R.id.StereoTeach_Serve_But)).setOnClickListener(onClickListener);
			
			((Button) v.findViewById(R.id.StereoTeach_Vip_But)).setOnClickListener(onClickListener);
			
			web = (WebView) v.findViewById(R.id.StereoTeach_Web);
			
			web.getSettings().setJavaScriptEnabled(true);		//设置支持JavaScript
			web.setVerticalScrollBarEnabled(false);				//取消Scroll-bar样式
			//设置显示比例
	        web.getSettings().setSupportZoom(true);	          	//是否可以缩放
	        web.getSettings().setUseWideViewPort(true); 		// 将图片调整到适合webview的大小（使基于html的宽度愉快fit与页面）
	        web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);    //自适应屏幕
	        web.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)//版本高于3.0时可把缩放控制按钮显示出来，低版本的反射
	        {
		        web.getSettings().setBuiltInZoomControls(true); //显示缩放控制按钮，默认为不显示
		        web.getSettings().setDisplayZoomControls(false); //隐藏缩放控制按钮
		    }
	        else
	        {
	        	((StereoTeachActivity) getActivity()).getControlls();
	        }
			web.setWebChromeClient(new WebChromeClient());		//辅助执行JavaScript
			web.setWebViewClient(new WebViewClient()			//辅助处理各种通知\请求事件时使用
	        {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					view.loadUrl(url);
					return true;
				}
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{
					super.onPageStarted(view, url, favicon);
					proDialog.setMessage("正在加载数据...");
			        proDialog.show();
				}
				
				@Override
				public void onPageFinished(WebView view, String url)
				{
					super.onPageFinished(view, url);
					proDialog.dismiss();
				}
				
				@Override  
		        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
				{
		            super.onReceivedError(view, errorCode, description, failingUrl);
		            proDialog.dismiss();
		        }
	        });
			web.loadUrl("file:///android_asset/coach/coach3d.html");
		}
		
		private View.OnClickListener onClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				switch (v.getId())
				{
					// Back on the first page finishes the whole activity, since nothing lies
					// beneath it in the container.
					case R.id.Title_Back_But:
						getActivity().finish();	
						break;
					case R.id.StereoTeach_Example_But:		//查看案例
						ft.replace(R.id.Fragmen_Layout, new SeeExampleFragment());
						// Putting the replace on the back stack lets the new page's back button or
						// the system back key return here.
						ft.addToBackStack(null);
						ft.commit();
						break;
					case R.id.StereoTeach_Serve_But:		//服务流程
						ft.replace(R.id.Fragmen_Layout, new FlowchartFragment());
						ft.addToBackStack(null);
						ft.commit();
						break;
					case R.id.StereoTeach_Vip_But:		//VIP升级
						// Payment opens as a separate activity, so this page stays in place
						// beneath it.
						startActivity(new Intent(getActivity(), PayActivity.class));
						break;
					default:
						break;
				}
			}
		};
		
	}
	
}
