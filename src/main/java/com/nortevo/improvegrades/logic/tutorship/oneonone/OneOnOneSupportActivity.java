/*
 * Hosts a two-step flow in one container. An intro fragment shows an animated button, which swaps
 * in ApplyFragment and records the swap on the back stack. That record is what lets the back
 * button in ApplyFragment return to the intro.
 */
package com.nortevo.improvegrades.logic.tutorship.oneonone;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.base.BaseFragment;

public class OneOnOneSupportActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setConcealTitle();
		this.setContentView(R.layout.fragment_layout);
		// A recreated activity gets its pages back from the fragment manager.
		if (savedInstanceState == null) initUI();
	}

	private void initUI() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment fragmen = new ExplainFragmen();
		transaction.add(R.id.Fragmen_Layout, fragmen);
		transaction.commit();
	}

	/**
	 * Public and static so the fragment manager can recreate it by itself when the activity is
	 * rebuilt.
	 */
	public static class ExplainFragmen extends BaseFragment {
		private Button up_but = null;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragmen_explain, container, false);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			View rootView = getView();
			up_but = (Button) rootView.findViewById(R.id.Expiain_Next_But);
			// The button's background in the layout must be an AnimationDrawable, or this cast
			// fails; start runs its frames.
			AnimationDrawable drawable = (AnimationDrawable) up_but.getBackground();
			drawable.start();
			up_but.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					// No enter animation; fragmen_start plays on the intro as it leaves.
					transaction.setCustomAnimations(0, R.anim.fragmen_start);
					Fragment fragmen = new ApplyFragment();
					transaction.replace(R.id.Fragmen_Layout, fragmen);
					// Lets popBackStack in ApplyFragment bring the intro back.
					transaction.addToBackStack(null);
					transaction.commit();
				}
			});
		}
	}
}
