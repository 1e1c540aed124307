/*
 * Account-detail screen with three fragment pages in a ViewPager, for all, income and expense
 * entries. The page and the three-button bar stay in step both ways: swiping calls setselect on
 * the bar, and tapping a button triggers clickResult, which moves the pager.
 */
package com.ixretec.dreamtime.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.ixretec.dreamtime.BaseMainActivity;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.fragment.DetailAllFragment;
import com.ixretec.dreamtime.fragment.DetailExpendFragment;
import com.ixretec.dreamtime.fragment.DetailIncomeFragment;
import com.ixretec.dreamtime.view.TopThirdButton;
import com.ixretec.dreamtime.viewtool.BuyViewPageAdapter;

import java.util.ArrayList;

public class DetailActivity extends BaseMainActivity implements TopThirdButton.TobThirdButtonListener {
   private TopThirdButton topThirdButton;
   private ViewPager viewPager;
   /**
    * The order here must match the button texts set on the bar: index 0 all, 1 income, 2 expense.
    * Both sync directions pass these indices through unchanged.
    */
   private ArrayList<Fragment> lists = new ArrayList<>();
   private Fragment allFragment;
   private Fragment incomeFragment;
   private Fragment expendFragment;

	@Override
	public void setOnCreate() {
		this.setBaseMainContentView(R.layout.activity_detail);
		topThirdButton = (TopThirdButton) findBaseMainViewById(R.id.topthirdbutton);
		topThirdButton.setButtonText("全部", "收入", "支出");
		topThirdButton.setTobThirdButtonListener(this);
		setMainTitle("账户明细");
		viewPager = (ViewPager) this.findBaseMainViewById(R.id.id_pm_viewpager);
		allFragment = new DetailAllFragment();
		incomeFragment = new DetailIncomeFragment();
		expendFragment = new DetailExpendFragment();
		lists.add(allFragment);
		lists.add(incomeFragment);
		lists.add(expendFragment);
		viewPager.setAdapter(new BuyViewPageAdapter(getSupportFragmentManager(), lists));
		// Only onPageSelected is used, to keep the button highlight on the page that is showing.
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
	}

	/**
	 * result is used directly as the page index, so it must be within 0 to 2.
	 */
	@Override
	public void clickResult(int result) {
		viewPager.setCurrentItem(result);
	}
}
