/*
 * Introduction page for the tutoring product. It has an auto-scrolling banner of four local
 * images, each paired with a case page address, above a custom scroll view that reports its scroll
 * offsets back to this activity. onCreate builds the banner data before the views because the
 * adapter takes that list. Two buy buttons, one in each purchase layout, share one click listener,
 * and the top purchase layout starts hidden. The scroll callback receives offsets but has no
 * effect here.
 */
package com.nortevo.improvegrades.logic.tutorship;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.tutorship.view.TutorshipScrollview;
import com.nortevo.improvegrades.widget.viewpager.AutoScrollViewPager;
import com.nortevo.improvegrades.widget.viewpager.BannerAdapter;
import com.nortevo.improvegrades.widget.viewpager.BannerItem;

import java.util.ArrayList;

/**立体教辅介绍*/
public class IntroduceTutorshipActivity extends BaseActivity implements TutorshipScrollview.ScrollListener{

	private View rootView = null;
	
	private ArrayList<BannerItem> bannerItems = null;
	private ImageView[] dotViews = new ImageView[4];
	/**
	 * This array has four entries, and its length sets how the banner's starting page is aligned.
	 */
	private int[] bannerImageIds = new int[]{R.drawable.tutorship_viewpager1,R.drawable.tutorship_viewpager2,
											 R.drawable.tutorship_viewpager3,R.drawable.tutorship_viewpager4};
	private AutoScrollViewPager bannerPager = null;
	private BannerAdapter bannerAdapter = null;
	private int currentIndex;
	
	private LinearLayout topPayLayout = null;//购买布局1
	private LinearLayout scrollPayLayout = null;//购买布局2
	private TutorshipScrollview scrollView = null;
	private ImageView scrollTopImage = null;
	private Button imgPayButton = null;//购买布局1
	private Button simgPayButton = null;//购买布局2

	private View.OnClickListener clickListener = new IntroduceClickListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_bg_style,R.layout.fragment_no_tutorship);
		// This must precede initViews; in the reverse order, BannerAdapter would receive a null
		// list.
		initBannerData();
		initViews();
	}
	
	private void initBannerData(){
		bannerItems = new ArrayList<BannerItem>();
		bannerItems.add(new BannerItem(bannerImageIds[0], "http://m.study-app.example/case_ltjf/Case_4.html"));
		bannerItems.add(new BannerItem(bannerImageIds[1], "http://m.study-app.example/case_ltjf/Case_2.html"));
		bannerItems.add(new BannerItem(bannerImageIds[2], "http://m.study-app.example/case_ltjf/Case_3.html"));
		bannerItems.add(new BannerItem(bannerImageIds[3], "http://m.study-app.example/case_ltjf/Case_1.html"));
	}
	
	private void initViews(){
		((TextView)findViewById(R.id.Title_Title_Text)).setText("立体教辅");
		((Button)findViewById(R.id.Title_Back_But)).setOnClickListener(clickListener);
		
		
		bannerAdapter = new BannerAdapter(this, bannerItems, 1);
		bannerPager = (AutoScrollViewPager) findViewById(R.id.tutorship_viewpager);
		bannerPager.setAdapter(bannerAdapter);
		// The banner advances every 3000 ms and keeps cycling.
		bannerPager.setInterval(3000L);
		bannerPager.setCycle(true);
		// Touching the banner stops the automatic scrolling.
		bannerPager.setStopScrollWhenTouch(true);
		bannerPager.setSlideBorderMode(1);
		// start in the middle of the virtual range, aligned to the first image
		bannerPager.setCurrentItem(Integer.MAX_VALUE/2-(Integer.MAX_VALUE/2)%bannerImageIds.length);
		// Integer.MAX_VALUE/2 is 1073741823, and 1073741823 % 4 is 3, so the banner starts at item
		// 1073741820, a multiple of 4, leaving room to swipe in either direction.
		bannerPager.startAutoScroll();
		
		scrollView = (TutorshipScrollview) findViewById(R.id.tutorship_scrollview);
		// This activity receives offsets through onScrollChanged on each touch event of the scroll
		// view.
		scrollView.setScrollListener(this);
		topPayLayout = (LinearLayout) findViewById(R.id.tutorship_top_paylayout);
		topPayLayout.setVisibility(View.GONE);//默认先隐藏top购买布局
		scrollPayLayout = (LinearLayout) findViewById(R.id.tutorship_scrollview_paylayout);
		scrollTopImage = (ImageView) findViewById(R.id.tutorship_scrollview_top);
		imgPayButton = (Button) findViewById(R.id.tutorship_img_pay);
		// Both buy buttons use the same listener.
		imgPayButton.setOnClickListener(clickListener);
		simgPayButton = (Button) findViewById(R.id.tutorship_simg_pay);
		simgPayButton.setOnClickListener(clickListener);
	}

	/**
	 * The body is empty, so the reported scroll positions change nothing on this page.
	 */
	@Override
	public void onScrollChanged(int scrollY) {
	}
}
