/*
 * Shows the user's work in three swipeable pages, in the order WorknowFragment,
 * WorkCompleteFragment, WorkRefusedFragment. The ViewPager and the TopThirdButton stay in step
 * both ways: swiping calls setselect with the page index, and clickResult moves the pager to the
 * index the button reports. The right header image opens MessageActivity.
 */
package com.ixretec.dreamtime.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixretec.dreamtime.DreamBaseMainActivity;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.fragment.WorkCompleteFragment;
import com.ixretec.dreamtime.fragment.WorkRefusedFragment;
import com.ixretec.dreamtime.fragment.WorknowFragment;
import com.ixretec.dreamtime.view.TopThirdButton;
import com.ixretec.dreamtime.viewtool.BuyViewPageAdapter;

import java.util.ArrayList;
import java.util.List;

public class WorkActivity extends DreamBaseMainActivity implements TopThirdButton.TobThirdButtonListener {

	private TopThirdButton topThirdButton;
	private ViewPager viewPager;
	private Fragment now;
	private Fragment complete;
	private Fragment refused;
	/**
	 * The order of this list fixes which index each top button maps to; the ArrayList cast at
	 * setAdapter relies on this field being an ArrayList.
	 */
	private List<Fragment> lists=new ArrayList<Fragment>();
	@Override
	public boolean setOnCreateHearder() {
		return true;
	}
	@Override
	protected void onResume() {
		setSecondpage();
		super.onResume();
	}
	@Override
	protected void setOnCreateView() {
		setBaseContentView(R.layout.activity_work);
		setTitleText("我的工作");	
		topThirdButton=(TopThirdButton) findBaseViewById(R.id.topthirdbutton);
		topThirdButton.setTobThirdButtonListener(this);	
		viewPager=(ViewPager) findBaseViewById(R.id.id_pm_viewpager);
		now=new WorknowFragment();
		complete=new WorkCompleteFragment();
		refused=new WorkRefusedFragment();
		lists.add(now);
		lists.add(complete);
		lists.add(refused);
		viewPager.setAdapter(new BuyViewPageAdapter(getSupportFragmentManager(),(ArrayList<Fragment>) lists));
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {			
			@Override
			public void onPageSelected(int position) {
				topThirdButton.setselect(position);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		setRightImage(2, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(
						getApplicationContext(),
						MessageActivity.class));
			}
		});
	}

	@Override
	public void setClickView(View v) {
	}
	/**
	 * Receives the page index from TopThirdButton; moving to another page fires onPageSelected,
	 * which passes the same index back to setselect.
	 */
	@Override
	public void clickResult(int result) {
		viewPager.setCurrentItem(result);
	}  
}
