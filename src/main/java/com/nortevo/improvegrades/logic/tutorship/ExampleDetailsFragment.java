/*
 * Shows a case-details page: it puts a fixed title in the host activity's title bar, makes that
 * bar's back button pop the fragment back stack, and fills an expandable list from an
 * ExampleDetailsAdapter.
 */
package com.nortevo.improvegrades.logic.tutorship;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseFragment;

/**
 * 立体案例界面
 */
public class ExampleDetailsFragment extends BaseFragment
{
	private ExpandableListView list = null;
	private ExampleDetailsAdapter adapter = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_example_details, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		initUI();
	}
	
	private void initUI()
	{
		((TextView) getActivity().findViewById(R.id.Title_Title_Text)).setText("立体教辅");
		
		((Button) getActivity().findViewById(R.id.Title_Back_But)).setOnClickListener(onClickListener);
		
		// The list is in this fragment's own layout, so it is found through getView(), which
		// returns null until onCreateView has returned a view.
		adapter = new ExampleDetailsAdapter(getActivity());
		list = (ExpandableListView) getView().findViewById(R.id.ExampleDetails_List);
		list.setAdapter(adapter);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Popping returns to the page that added this one with addToBackStack.
			getFragmentManager().popBackStack();
		}
	};
	
	
}
