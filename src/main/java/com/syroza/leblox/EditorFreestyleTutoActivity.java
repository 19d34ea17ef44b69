/*
 * A paged help screen for the freestyle editor. It builds an ordered list of image names in four
 * sections (menu, basics, tools and print), shows one EditorTutoFragment per name in a ViewPager,
 * and uses four buttons as a section index. The tools section uses the expert slide set when the
 * "mode" preference is true. Tapping a button jumps to the first page of its section, and each
 * page change disables the button of the section now shown and enables the others. The static
 * slide counts drive both the list and the section bounds.
 */
package com.syroza.leblox;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EditorFreestyleTutoActivity extends ActionBarActivity {

	/**
	 * Slides per section; the menu jumps and the page ranges in onPageSelected are sums of these
	 * counts.
	 */
	protected static int MENU_SLIDES = 1;
	protected static int BASICS_SLIDES = 6;
	protected static int TOOLS_SLIDES = 7;
	protected static int TOOLS_SLIDES_EXPERT = 12;
	protected static int PRINT_SLIDES = 6;

	protected ViewPager viewPager;
	protected List<String> images;
	protected int page_index;

	protected Button menu1;
	protected Button menu2;
	protected Button menu3;
	protected Button menu4;

	protected boolean isExpertMode;
	
	protected int selected_tools_slides;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor_freestyle_tuto);

		isExpertMode = LBXApplication.getInstance().getPreferences().getBoolean("mode", false);
		
		// Expert mode gives 1 + 6 + 12 + 6 = 25 pages, and normal mode gives 1 + 6 + 7 + 6 = 20.
		if(isExpertMode)
			selected_tools_slides = TOOLS_SLIDES_EXPERT;
		else
			selected_tools_slides = TOOLS_SLIDES;
		
		findViewById(R.id.close_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		TextView help = (TextView) findViewById(R.id.help);
		help.setTypeface(Utils.getMisoLight(this));

		menu1 = (Button) findViewById(R.id.menu1);
		menu1.setTypeface(Utils.getMisoLight(this));
		menu1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});

		menu2 = (Button) findViewById(R.id.menu2);
		menu2.setTypeface(Utils.getMisoLight(this));
		menu2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pages are zero-based, so index MENU_SLIDES (1) is the first basics page.
				viewPager.setCurrentItem(MENU_SLIDES);
			}
		});
		menu3 = (Button) findViewById(R.id.menu3);
		menu3.setTypeface(Utils.getMisoLight(this));
		menu3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 1 + 6 = 7, the first tools page.
				viewPager.setCurrentItem(MENU_SLIDES + BASICS_SLIDES);
			}
		});
		menu4 = (Button) findViewById(R.id.menu4);
		menu4.setTypeface(Utils.getMisoLight(this));
		menu4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Counted back from the end so it works for either tools set: 20 - 6 = 14 in
				// normal mode and 25 - 6 = 19 in expert mode.
				viewPager.setCurrentItem(images.size() - (PRINT_SLIDES));
			}
		});

		// The button listeners above read images and viewPager only when tapped, after both have
		// been set below.
		images = new ArrayList<String>();
		for (int i = 1; i <= MENU_SLIDES; i++) {
			images.add("menu_" + i);
		}

		for (int i = 1; i <= BASICS_SLIDES; i++) {
			images.add("basic_" + i);
		}

		// Numbering restarts at 1 in each section, giving menu_1, basic_1 to basic_6, tools_1 or
		// tools_expert_1 onward, then print_1 to print_6.
		for (int i = 1; i <= selected_tools_slides; i++) {
			if (isExpertMode)
				images.add("tools_expert_" + i);
			else
				images.add("tools_" + i);
		}

		for (int i = 1; i <= PRINT_SLIDES; i++) {
			images.add("print_" + i);
		}
		
		page_index = 0;

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new ScreenSlidePagerAdapter(
				getSupportFragmentManager()));
		// The listener is added after the adapter is set, so it gets no call for the first page
		// shown, and no button is disabled until the page changes.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Converts to 1-based to compare with the cumulative counts. Position 7 gives
				// index 8, which is above 1 + 6 and at most 14 with seven tools slides, so section
				// 3 is chosen.
				int index = position + 1;

				if (index <= MENU_SLIDES) {
					manageMenuItem(1);
				} else if (index > MENU_SLIDES
						&& index <= BASICS_SLIDES + MENU_SLIDES) {
					manageMenuItem(2);
				} else if (index > BASICS_SLIDES + MENU_SLIDES
						&& index <= MENU_SLIDES + BASICS_SLIDES + selected_tools_slides) {
					manageMenuItem(3);
				} else {
					manageMenuItem(4);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			Bundle args = new Bundle();
			String image = images.get(position);
			args.putString("image", image);
			EditorTutoFragment fragment = new EditorTutoFragment();
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return images.size();
		}
	}

	/**
	 * Disables the button of the current section (1 to 4) and enables the other three; any other
	 * value enables all four.
	 */
	private void manageMenuItem(int currentIndex) {

		if (currentIndex == 1) {
			menu1.setEnabled(false);
		} else {
			menu1.setEnabled(true);
		}

		if (currentIndex == 2) {
			menu2.setEnabled(false);
		} else {
			menu2.setEnabled(true);
		}

		if (currentIndex == 3) {
			menu3.setEnabled(false);
		} else {
			menu3.setEnabled(true);
		}

		if (currentIndex == 4) {
			menu4.setEnabled(false);
		} else {
			menu4.setEnabled(true);
		}
	}
}
