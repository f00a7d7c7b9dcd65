/*
 * Shows a three-page image pager with a row of radio tabs and a sliding cursor strip under them,
 * plus a button that opens the enrolment screen. initUI runs from onActivityCreated, once the view
 * exists. It builds the page images and computes the cursor geometry into bmpw and offset. Only
 * then does it create the page listener, which reads those two fields when it is built. Checking a
 * tab moves the pager, and selecting a page slides the cursor and checks the matching tab, with
 * currIndex holding the last selected page as the start point of the next animation.
 */
package com.nortevo.improvegrades.logic.tutorship.oneonone;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseFragment;

import java.util.ArrayList;

public class ApplyFragment extends BaseFragment {

	//存放引导页
	private ViewPager pager = null;

	private ImageView cursor = null;

	/**
	 * Page images in display order; the adapter adds and removes these same instances, and the
	 * list size sets both the page count and the width of each cursor slot.
	 */
	private ArrayList<ImageView> viewList = null;
	/**
	 * 图片宽度
	 */
	private int bmpw = 0;
	/**
	 * 标识页卡的下标
	 */
	private int currIndex = 0;

	/**
	 * Left margin in pixels that centres the cursor strip inside one tab slot; set in initUI.
	 */
	private int offset = 0;

	private RadioGroup tabGroup = null;

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Opens enrolment as a separate activity, leaving this fragment underneath it.
			case R.id.Apply_But:
				Intent intent = new Intent(getActivity(), EnrolledActivity.class);
				startActivity(intent);
				break;
			case R.id.Title_Back_But:
				// Undoes the back-stack entry that put this fragment on screen.
				getFragmentManager().popBackStack();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_apply, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
	}

	private void initUI() {
		View rootView = getView();
		TextView title = (TextView) rootView.findViewById(R.id.Title_Title_Text);
		title.setText(R.string.TutorshipStr_OneOnOne_Tile);
		Button back_but = (Button) rootView.findViewById(R.id.Title_Back_But);
		back_but.setOnClickListener(onClickListener);

		Button apply = (Button) rootView.findViewById(R.id.Apply_But);
		apply.setOnClickListener(onClickListener);

		tabGroup = (RadioGroup) rootView.findViewById(R.id.Apply_TitleGroup);
		tabGroup.setOnCheckedChangeListener(onCheckedChangeListener);

		viewList = new ArrayList<ImageView>();
		viewList.add(createImageView(R.drawable.tutorship_1_icon));
		viewList.add(createImageView(R.drawable.tutorship_2_icon));
		viewList.add(createImageView(R.drawable.tutorship_3_icon));

		cursor = (ImageView) rootView.findViewById(R.id.Apply_Cursor);
		bmpw = BitmapFactory.decodeResource(getResources(), R.drawable.tab_strip).getWidth();// 获取图片宽度
		int screenW = getResources().getDisplayMetrics().widthPixels;// 获取分辨率宽度
		// Each tab slot is the screen width divided by the page count, and the strip is centred in
		// it: for a 1080 px screen, three pages and a 120 px strip, offset is (360 - 120) / 2 =
		// 120.
		offset = (screenW / viewList.size() - bmpw) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		// The matrix only shifts the drawn image so the strip starts under the first tab; later
		// moves are done by animations.
		cursor.setImageMatrix(matrix);// 设置动画初始位置

		pager = (ViewPager) rootView.findViewById(R.id.Apply_ViewPager);
		// The listener must be created after bmpw and offset are set, because its field
		// initializers read them at construction.
		pager.setOnPageChangeListener(new MyPageChangeListener());
		pager.setAdapter(new MyPagerAdapter());
	}

	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Maps each tab to its page index; the pager then reports the change through
			// onPageSelected.
			switch (checkedId) {
			case R.id.Apply_Title_1:
				pager.setCurrentItem(0);
				break;
			case R.id.Apply_Title_2:
				pager.setCurrentItem(1);
				break;
			case R.id.Apply_Title_3:
				pager.setCurrentItem(2);
				break;
			}
		}
	};

	/** 定义ViewPager适配器 */
	private class MyPagerAdapter extends PagerAdapter {
		/**
		 * 实现这个方法根据instantiateItem返回的参数判断？
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so an identity check is enough to
			// match them.
			return view == object;
		}

		/**
		 * 获取要滑动的View的数量
		 */
		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the view but keeps it in viewList, so the same instance can be added again
			// when the page comes back.
			container.removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	}

	/** 定义ViewPager转换监听 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Width of one tab slot, 2 * offset + bmpw; with the numbers above, one is 360 and two,
		 * the shift used for the third tab, is 720.
		 */
		int one = offset * 2 + bmpw;
		int two = one * 2;
		int radId = 0;

		@Override
		public void onPageSelected(int position) {
			// 翻页会触发的事件
			Animation animation = null;
			// Each case animates the cursor from the shift of the previous page, read from
			// currIndex, to the shift of the new page, and picks the tab to check.
			switch (position) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				radId = R.id.Apply_Title_1;
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				radId = R.id.Apply_Title_2;
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				radId = R.id.Apply_Title_3;
				break;
			}
			// Saved before the animation starts, so the next selection knows where the cursor came
			// from.
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
			// Keeps the tab row in step when the page was changed by swiping.
			tabGroup.check(radId);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// 当页面正在被划动的时候触发的事件
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// 页面状态改变触发的事件
		}
	}

	/**
	 * 根据图片ID创建相应的引导页面
	 * 
	 * @param resources
	 * @return
	 */
	protected ImageView createImageView(int resources) {
		// Each page is a new ImageView bound to the hosting activity, with its image scaled to fit
		// inside the view.
		ImageView view = new ImageView(getActivity());
		view.setImageResource(resources);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return view;
	}

}
