/*
 * Shows the tutoring tab: it fills a teacher card from one of four resource arrays picked at
 * random and wires two actions. The order button opens the wrong-topic screen for a logged-in user
 * and otherwise sends them to login. The example area opens the chosen case's url in a full-screen
 * web activity.
 */
package com.nortevo.improvegrades.logic.tutorship;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseFragment;
import com.nortevo.improvegrades.logic.diacrisis.WrongTopicActivity;
import com.nortevo.improvegrades.logic.login.LoginActivity;
import com.nortevo.improvegrades.logic.selfstudy.CoachWebActivity;

import java.util.Random;

public class TutorshipFragment extends BaseFragment
{
	private ImageView portrait = null;
	private TextView name = null;
	private TextView grade = null;
	private TextView subject = null;
	private TextView intro = null;
	private String url = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_tutorship, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		View v = getView();
		
		((TextView) v.findViewById(R.id.Title_Title_Text)).setText(R.string.MainTabStr_Coach);
		
		((Button) v.findViewById(R.id.Title_Back_But)).setVisibility(View.GONE);
		
		//我要下单
		((Button) v.findViewById(R.id.Tutorship_Order_But)).setOnClickListener(onClickListener);
		
		//更多案例
		v.findViewById(R.id.Tutorship_Example_View).setOnClickListener(onClickListener);
		
		portrait = (ImageView) v.findViewById(R.id.Tutorship_Portrait_Img);
		name = (TextView) v.findViewById(R.id.Tutorship_Name);
		grade = (TextView) v.findViewById(R.id.Tutorship_Grade);
		subject = (TextView) v.findViewById(R.id.Tutorship_Subject);
		intro = (TextView) v.findViewById(R.id.Tutorship_Intro);
		
		Resources resources = getResources();
		
		//随机选取一个案例
		int nextInt = new Random().nextInt(4);
		TypedArray ta = resources.obtainTypedArray(
				(new int[]{R.array.Example_1, R.array.Example_2, R.array.Example_3, R.array.Example_4})[nextInt]);
		
		// Each array is read by position: 0 portrait, 1 name, 2 intro, 3 grade, 4 subject, 5 url.
		portrait.setImageDrawable(ta.getDrawable(0));
		name.setText(ta.getString(1));
		grade.setText(ta.getString(3));
		subject.setText(ta.getString(4));
		intro.setText(ta.getString(2));
		url = ta.getString(5);
		
		// The url is copied out before recycle, after which the TypedArray must not be read.
		ta.recycle();
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.Tutorship_Order_But:		//我要下单
					if (tableUser.isLogin())
					{
						startActivity(new Intent(getActivity(), WrongTopicActivity.class));
					}
					else
					{
						//跳转到登陆界面
						startActivity(new Intent(getActivity(), LoginActivity.class));
						// With the host activity finished, leaving the login screen does not come
						// back here.
						getActivity().finish();
					}
					break;
				case R.id.Tutorship_Example_View:	//更多案例
					Intent intent = new Intent(getActivity(), CoachWebActivity.class);
					// The url is the one saved from the random pick, so the page matches the case
					// shown on the card.
					intent.putExtra("fullScreen", true);
					intent.putExtra("url", url);
					startActivity(intent);
					break;
				default:
					break;
			}
			
		}
	};
	
	
}
