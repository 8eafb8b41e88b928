/*
 * Hosts three fragments behind a bottom bar of three tabs. The first fragment is added once, and
 * each tab click replaces it in the same container. configTab swaps tab images and clickability
 * around currentIndex. Fragments can switch tabs through changeToFragment. Back must be pressed
 * twice within two seconds to finish and end the process.
 */
package com.mirivia.haosicar;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.mirivia.haosicar.fragment.Fragment1;
import com.mirivia.haosicar.fragment.Fragment2;
import com.mirivia.haosicar.fragment.Fragment3;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements Fragment1.Fragment1CallBack
{
	private FragmentTransaction transaction;
	private List<Fragment> fragments;
	private Fragment mainFragment1, mainFragment2, mainFragment3;
	/**
	 * These four arrays are parallel and indexed by tab position 0 to 2, so all must keep the same
	 * length and order.
	 */
	private int[] tabs =
	{ R.id.layout1, R.id.layout2, R.id.layout3 };
	private int[] mainImages =
	{ R.id.main_image1, R.id.main_image2, R.id.main_image3 };
	private int[] imgs =
	{ R.drawable.main_tab1, R.drawable.main_tab2, R.drawable.main_tab3 };
	private int[] imgs_pressed =
	{ R.drawable.main_tab1_pressed, R.drawable.main_tab2_pressed, R.drawable.main_tab3_pressed };
	private int currentIndex;
	public static boolean isOpen = false;

	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		setContentView(R.layout.activity_main);
		isOpen = true;
		initViews();
		initEvents();
	}

	@Override
	protected void initViews()
	{
		mainFragment1 = Fragment1.newInstance(myApplication, this, this);
		mainFragment2 = Fragment2.newInstance(myApplication, this, this);
		mainFragment3 = Fragment3.newInstance(myApplication, this, this);
		fragments = new ArrayList<Fragment>();
		fragments.add(mainFragment1);
		fragments.add(mainFragment2);
		fragments.add(mainFragment3);
	}

	@Override
	protected void initEvents()
	{
		transaction = getSupportFragmentManager().beginTransaction();
		// Only the first fragment is added here; later switches use replace, so at most one tab
		// fragment is attached at a time.
		transaction.add(R.id.fragmentRoot, mainFragment1);
		transaction.commit();
		currentIndex = 0;
		// The selected tab is made unclickable so tapping it again does nothing.
		findViewById(tabs[currentIndex]).setClickable(false);
		((ImageView) findViewById(mainImages[currentIndex])).setImageResource(imgs_pressed[currentIndex]);
		for (int i = 0; i < tabs.length; i++)
		{
			// A final copy of the index lets each listener remember its own tab.
			final int j = i;
			findViewById(tabs[i]).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					transaction = getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.fragmentRoot, fragments.get(j));
					transaction.commit();
					configTab(j);
				}
			});
		}
	}

	/**
	 * Reads currentIndex before overwriting it, so the old tab is re-enabled and shown with its
	 * normal image before the new index is stored.
	 */
	private void configTab(int chooseIndex)
	{
		findViewById(tabs[chooseIndex]).setClickable(false);
		findViewById(tabs[currentIndex]).setClickable(true);
		((ImageView) findViewById(mainImages[chooseIndex])).setImageResource(imgs_pressed[chooseIndex]);
		((ImageView) findViewById(mainImages[currentIndex])).setImageResource(imgs[currentIndex]);
		currentIndex = chooseIndex;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Keeps the current tab unclickable when the screen returns to the foreground.
		findViewById(tabs[currentIndex]).setClickable(false);
	}

	private long firstime = 0;

	@Override
	public void onBackPressed()
	{
		long secondtime = System.currentTimeMillis();
		// firstime starts at 0, so the first press always shows the hint. Pressing at 10000 ms and
		// again at 11500 ms gives 1500, which is within 2000, so the app exits.
		if (secondtime - firstime > 2000)
		{
			firstime = System.currentTimeMillis();
			showCommonToast("再按一次返回键退出");
		}
		else
		{
			finish();
			System.exit(0);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void changeToFragment(int index)
	{
		// Fires the tab's own listener, so fragment and tab state change together; callOnClick
		// needs API 15, hence the lint suppression.
		findViewById(tabs[index]).callOnClick();
	}

}
