/*
 * Shows a three-page introductory pager and leaves it for the main screen. The pages are inflated
 * once into a list that the pager adapter adds to and removes from its container. A page indicator
 * image tracks positions 0 and 1 and is hidden on the last page. The start button on the third
 * page records under the GuidePages key in the "login" preferences that the guide has been seen,
 * opens MainActivity and finishes this activity.
 */
package com.nortevo.improvegrades.logic.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;

import java.util.ArrayList;

/**
 * 引导页
 *
 */
public class GuidePagesActivity extends BaseActivity {

    /**新版本第一次启动*/
    public static final String GuidePages = "isNewGuidePages";

    private ViewPager viewPager = null;
    private GuideAdapter adapter = null;
    private ImageView indexIcon = null;
    private Button start_but = null;

    /**
     * Holds the three inflated pages in order; the list index is the pager position, and the same
     * view instances are reused whenever a page is created again.
     */
    private ArrayList<View> viewList = null;//界面数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setConcealTitle();
        setContentView(R.layout.activity_guide_pages);
        initUI();
    }

    private void initUI() {

        //初始化界面
        View pageOne = LayoutInflater.from(GuidePagesActivity.this).inflate(R.layout.view_guidepage_one, null);
        View pageTwo = LayoutInflater.from(GuidePagesActivity.this).inflate(R.layout.view_guidepage_two, null);
        View pageThree = LayoutInflater.from(GuidePagesActivity.this).inflate(R.layout.view_guidepage_three, null);
        // Only the third page has a start button, so the guide can be left only from its last
        // page.
        start_but = (Button) pageThree.findViewById(R.id.GuidePage_Start_But);
        start_but.setOnClickListener(onClickListener);

        viewList = new ArrayList<View>();
        viewList.add(pageOne);
        viewList.add(pageTwo);
        viewList.add(pageThree);

        adapter = new GuideAdapter();
        viewPager = (ViewPager) findViewById(R.id.GuidePages_ViewPage);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(onPageChangeListener);
        indexIcon = (ImageView) findViewById(R.id.GuidePages_Index_Img);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Writes false under GuidePages and commits synchronously before the main screen
            // opens.
            getSharedPreferences("login", Context.MODE_PRIVATE).edit().putBoolean(GuidePages, false).commit();

            startActivity(new Intent(GuidePagesActivity.this, MainActivity.class));
            finish();
        }
    };

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Position 2 is the last page, which carries the start button, so the indicator is
            // hidden; for example, position 0 shows page_index_1 and position 1 shows
            // page_index_2.
            if (position == 2) {
                indexIcon.setVisibility(View.GONE);
            } else {
                indexIcon.setVisibility(View.VISIBLE);
                indexIcon.setImageResource(position == 0 ? R.drawable.page_index_1 : R.drawable.page_index_2);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private class GuideAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so the key matches a page
            // only when it is that same view.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same instance taken from viewList, which stays in the list so it can be
            // added again when the user pages back.
            container.removeView(viewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }
    }

}
