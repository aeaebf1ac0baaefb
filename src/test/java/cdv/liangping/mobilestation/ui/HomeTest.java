package cdv.liangping.mobilestation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import cdv.liangping.mobilestation.Calls;
import cdv.liangping.mobilestation.R;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void backend() throws Exception {
		Backend.start();
		Backend.reset();
		Calls.fresh();
	}

	@Test
	public void theHomeShowsTheBackendsMenuSliderAndTickerAndAMenuButtonOpensItsScreen() throws Exception {
		final MainUI home = Robolectric.buildActivity(MainUI.class).setup().get();
		final GridView grid = (GridView) home.findViewById(R.id.main_page_gridview);
		final TextView ticker = (TextView) home.findViewById(R.id.tv_news);
		final SliderLayout slider = (SliderLayout) home.findViewById(R.id.main_slider);
		Calls.until(() -> grid.getAdapter() != null && ticker.getText().length() > 0
				&& home.findViewById(R.id.ll_tuijian).getVisibility() == View.VISIBLE);
		assertEquals(8, grid.getAdapter().getCount());
		// the ticker shows the titles, then one title at a time
		assertTrue(ticker.getText().toString().contains("全县春耕全面展开") || ticker.getText().toString().equals("会员活动报名"));
		assertEquals("县城新貌", slider.getCurrentSlider().getDescription());
		assertEquals("false", RuntimeEnvironment.getApplication()
				.getSharedPreferences("Preference_Setting", Context.MODE_PRIVATE).getString("First_Start_App_Key", ""));

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent program = shadowOf(home).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), program.getComponent().getClassName());
		assertEquals("栏目", program.getStringExtra("name"));
		assertEquals("1", program.getStringExtra("id"));

		grid.performItemClick(grid.getChildAt(5), 5, 5);
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(StoreMainActivty.class.getName(), store.getComponent().getClassName());
		assertEquals("2", store.getStringExtra("id"));

		// the product slide opens its goods
		slider.moveNextPosition(false);
		home.onSliderClick(slider.getCurrentSlider());
		final ProductDetailedUI product = Robolectric.buildActivity(ProductDetailedUI.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		final TextView name = (TextView) product.findViewById(R.id.product_name);
		Calls.until(() -> "梁平柚 5斤装".equals(name.getText().toString()));

		home.findViewById(R.id.action_user).performClick();
		assertEquals(MemberLoginActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
