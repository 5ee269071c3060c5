/*
 * Shows the first-run introduction as swipeable pages, each an inflated item with its image and
 * background colour. All pages are built once in onCreate, and the adapter only attaches and
 * detaches those same views. The start button appears only on the last page; tapping it stores the
 * app key as the welcome key, opens MainActivity and finishes this screen.
 */
package io.influx.app.watermelondiscount;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.library.influxappinfo.AppInfo;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.swaphandle.SwapHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的欢迎页：左右翻看几页介绍，最后一页点开始后记下欢迎页key，进入主页
 */
public class WelcomeActivity extends BaseActivity {

	/**
	 * Indexed in step with PAGE_COLORS, so both arrays need the same length; the page count
	 * follows this one.
	 */
	private static final int[] PAGE_IMAGES = { R.drawable.welcome_1, R.drawable.welcome_2,
			R.drawable.welcome_3, R.drawable.welcome_4 };
	private static final int[] PAGE_COLORS = { R.color.color_welcome_1, R.color.color_welcome_2,
			R.color.color_welcome_3, R.color.color_welcome_4 };

	private Button startButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		ViewPager viewPager = (ViewPager) findViewById(R.id.id_viewpager);
		startButton = (Button) findViewById(R.id.start_Button);

		final List<View> pages = new ArrayList<View>();
		for (int i = 0; i < PAGE_IMAGES.length; i++) {
			View page = getLayoutInflater().inflate(R.layout.welcome_viewpager_item, null);
			ImageView image = (ImageView) page.findViewById(R.id.welcome_viewpager_item_image);
			image.setImageResource(PAGE_IMAGES[i]);
			page.setBackgroundResource(PAGE_COLORS[i]);
			pages.add(page);
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same prebuilt view is added each time a page is instantiated, and
				// destroyItem removes it so it can be added again later.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// 只有最后一页显示开始按钮
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Example: with four pages, only position 3 shows the button. Before any page
				// change the button has whatever visibility the layout gives it.
				startButton.setVisibility(position == pages.size() - 1 ? View.VISIBLE : View.GONE);
			}
		});
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.updateWelcomeKey(getApplicationContext(),
						AppInfo.getInstance(getApplicationContext()).getAppKey());
				SwapHandle.startActivity(WelcomeActivity.this, MainActivity.class);
				// Finishing keeps back from returning to the welcome pages.
				finish();
			}
		});
	}
}
