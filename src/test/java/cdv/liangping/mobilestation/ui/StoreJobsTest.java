/*
 * Exercises the store screens against the backend. It covers the store home's banner, category
 * buttons, sections and area switch; recreation and failed pulls for both store activities;
 * category goods sorted and paged; likes; keyword search; the product detail with its cart popup;
 * and the detail's home icon. Screens are built from intents carrying the extras the tests expect,
 * and each check waits on view state, toasts or the backend's request log. Goods lists are read
 * through their adapters with header and footer counts subtracted, so item indices count goods
 * only.
 */
package cdv.liangping.mobilestation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;
import cdv.liangping.mobilestation.Calls;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.data.Home_Goods;
import cdv.liangping.mobilestation.data.ListGoods;
import cdv.liangping.mobilestation.data.User;
import cdv.liangping.mobilestation.util.Preference;

@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

	@Before
	public void backend() throws Exception {
		Backend.start();
		Backend.reset();
		Calls.fresh();
	}

	/** The store as MainUI's "cqsale" button opens it, with its home tab loaded. */
	private static StoreMainActivty openStore() throws Exception {
		// The id and name extras; the name becomes the title shown on the store home.
		Intent intent = new Intent().putExtra("id", "1").putExtra("name", "渝乐购");
		final StoreMainActivty store = Robolectric.buildActivity(StoreMainActivty.class, intent).setup().get();
		// Waits for both the sections list and the category grid to have adapters, since the home
		// tab fills them after setup.
		Calls.until(() -> {
			View lv = store.findViewById(R.id.lv_1);
			GridView grid = (GridView) store.findViewById(R.id.home_page_gridview);
			return lv != null && ((ListView) lv).getAdapter() != null && grid.getAdapter() != null;
		});
		return store;
	}

	/** users[0] of the seed, as the login keeps it. */
	private static void signIn() {
		Preference.newInstance(RuntimeEnvironment.getApplication()).put("key:user",
				new Gson().toJson(new User(1, "13800000001", "", "演示用户", "", 1)));
	}

	private static boolean logged(String line) {
		synchronized (Backend.LOG) {
			return Backend.LOG.contains(line);
		}
	}

	/**
	 * Returns the category name of a section row, indexed on the list's adapter as it stands.
	 */
	private static String section(ListView lv, int i) {
		return ((Home_Goods) lv.getAdapter().getItem(i)).getCategory_name();
	}

	/** Job 16: the store home shows the backend's banner, categories and sections; choosing an area reloads them. */
	@Test
	public void storeHomeShowsBannerCategoriesAndSectionsAndReloadsForAnArea() throws Exception {
		final StoreMainActivty store = openStore();
		final ListView sections = (ListView) store.findViewById(R.id.lv_1);
		GridView buttons = (GridView) store.findViewById(R.id.home_page_gridview);
		final SliderLayout slider = (SliderLayout) store.findViewById(R.id.slider);
		// Waits for the banner's first slide to exist.
		Calls.until(() -> slider.getCurrentSlider() != null);
		assertEquals("渝乐购", ((TextView) store.findViewById(R.id.title)).getText().toString());
		slider.stopAutoCycle();// the banner turns by itself; look at its first slide
		slider.setCurrentPosition(0, false);
		assertEquals("梁平柚 5斤装", slider.getCurrentSlider().getDescription());
		// Three category buttons, the first labelled for travel.
		assertEquals(3, buttons.getAdapter().getCount());
		assertEquals("旅游", ((TextView) buttons.getAdapter().getView(0, null, buttons).findViewById(R.id.tv_home_button)).getText().toString());
		assertEquals(3, sections.getAdapter().getCount());
		assertEquals("特产", section(sections, 1));
		// a section row shows its goods
		View row = sections.getAdapter().getView(1, null, sections);
		assertEquals("忠州豆腐乳", ((TextView) row.findViewById(R.id.tv_specialty_1)).getText().toString());

		// the area panel lists the backend's areas; choosing one relabels the bar and reloads the home for it
		store.findViewById(R.id.ll_top_right).performClick();
		Calls.until(() -> {
			View grid = store.findViewById(R.id.gridview_country_list);
			return grid != null && ((GridView) grid).getAdapter() != null;
		});
		GridView areas = (GridView) store.findViewById(R.id.gridview_country_list);
		assertEquals(3, areas.getAdapter().getCount());
		assertEquals("万州区", areas.getAdapter().getItem(1));
		// The old adapter is kept so that a reload shows up as a new adapter instance.
		final ListAdapter before = sections.getAdapter();
		// Clicks the second area. Its id, 62, is then stored in preferences and sent in the list
		// request.
		areas.performItemClick(areas.getAdapter().getView(1, null, areas), 1, 1);
		Calls.until(() -> sections.getAdapter() != before && "万州烤鱼调料".equals(slider.getCurrentSlider().getDescription()));
		assertEquals("万州区", ((TextView) store.findViewById(R.id.txt_actionbar_country)).getText().toString());
		assertEquals("62", Preference.newInstance(store).getString("SelectCountryId"));
		assertTrue(logged("/qxgoods/front/mall/list?area_id=62"));
		assertEquals(3, sections.getAdapter().getCount());
		row = sections.getAdapter().getView(1, null, sections);
		assertEquals("万州烤鱼调料", ((TextView) row.findViewById(R.id.tv_specialty_1)).getText().toString());
	}

	/** A finger pulling the store home down from its top (as Pull does a list), below the turning banner. */
	private static void pullDown(PullToRefreshScrollView scroll) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		float x = scroll.getWidth() / 2f;
		// Starts at 80% of the height, below the banner, so the slider does not take the drag.
		float y = scroll.getHeight() * 0.8f;
		long t = SystemClock.uptimeMillis();
		touch(scroll, t, t, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 40; i++) {
			touch(scroll, t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 20);
		}
		touch(scroll, t, t + 500, MotionEvent.ACTION_UP, x, y + 800);
	}

	private static void touch(View v, long down, long t, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Job 16: recreated (a rotation), the store holds its three pages once each; a pull to refresh that finds the network gone ends its spinner. */
	@Test
	public void aRecreatedStoreHomeEndsAFailedPull() throws Exception {
		ActivityController<StoreMainActivty> controller = Robolectric.buildActivity(StoreMainActivty.class,
				new Intent().putExtra("id", "1").putExtra("name", "渝乐购")).setup();
		// recreate rebuilds the activity as a rotation would. The helper then checks the new
		// instance, which controller.get returns.
		controller.recreate();
		recreatedOnceAndAFailedPullEnds(controller.get());
	}

	/** A recreated store shows its sections and holds its three pages once each; a pull on a lost network ends. */
	private static void recreatedOnceAndAFailedPullEnds(final FragmentActivity store) throws Exception {
		Calls.until(() -> store.findViewById(R.id.lv_1) != null && ((ListView) store.findViewById(R.id.lv_1)).getAdapter() != null);
		// Exactly three fragments: recreation must not add the pages a second time.
		assertEquals(3, store.getSupportFragmentManager().getFragments().size());
		final PullToRefreshScrollView scroll = (PullToRefreshScrollView) store.findViewById(R.id.pull_refresh_scrollview);
		Calls.offline();
		pullDown(scroll);
		// The spinner shows right after the drag and must stop once the request fails.
		assertTrue(scroll.isRefreshing());
		Calls.until(() -> !scroll.isRefreshing());
	}

	/** The kept cross-border store: it opens with its banner and sections, keeps one page a tab when recreated, and a failed pull ends its spinner with a toast. */
	@Test
	public void theKeptCrossBorderStoreRecreatesAndEndsAFailedPull() throws Exception {
		ActivityController<KJHStoreMainActivty> controller = Robolectric.buildActivity(KJHStoreMainActivty.class, new Intent().putExtra("name", "跨境惠")).setup();
		final KJHStoreMainActivty first = controller.get();
		Calls.until(() -> first.findViewById(R.id.lv_1) != null && ((ListView) first.findViewById(R.id.lv_1)).getAdapter() != null);
		final SliderLayout slider = (SliderLayout) first.findViewById(R.id.slider);
		Calls.until(() -> slider.getCurrentSlider() != null);
		// The mall, cart and mine pages before the rotation.
		assertEquals(3, first.getSupportFragmentManager().getFragments().size());

		// a rotation: the new screen holds the mall, cart and mine pages once each
		controller.recreate();
		recreatedOnceAndAFailedPullEnds(controller.get());
		// The failed pull is reported with the network-error toast.
		assertTrue(ShadowToast.showedToast("网络异常"));
	}

	private static ListGoods item(PullToRefreshListView list, int i) {
		ListView lv = list.getRefreshableView();
		// i counts goods only; header views shift the adapter's positions.
		return (ListGoods) lv.getAdapter().getItem(i + lv.getHeaderViewsCount());
	}

	private static int count(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		// Counts goods only: for example, an adapter count of 12 with one header and one footer
		// gives 10.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Job 17: a category's goods sorted by price both ways, the next page, and a like. */
	@Test
	public void categoryGoodsSortByPriceBothWaysAndPage() throws Exception {
		StoreMainActivty store = openStore();
		GridView buttons = (GridView) store.findViewById(R.id.home_page_gridview);
		// the "特产" button
		buttons.getAdapter().getView(1, null, buttons).findViewById(R.id.iv_home_button).performClick();
		Intent intent = shadowOf(store).getNextStartedActivity();
		assertEquals(GoodsCategoryUI.class.getName(), intent.getComponent().getClassName());
		final GoodsCategoryUI ui = Robolectric.buildActivity(GoodsCategoryUI.class, intent).setup().get();
		final PullToRefreshListView list = (PullToRefreshListView) ui.findViewById(R.id.goods_list);
		// The first page holds 10 goods.
		Calls.until(() -> count(list) == 10);

		// The first click sorts ascending: cheapest first, 9.90 up to 59.90, requested with
		// sortMethod=asc and Pages=1.
		ui.findViewById(R.id.shop_sort_price).performClick();
		Calls.until(() -> "109".equals(item(list, 0).contentid));
		assertEquals("价格 ↑", ((TextView) ui.findViewById(R.id.shop_sort_price)).getText().toString());
		assertEquals("9.90", item(list, 0).shop_price);
		assertEquals("59.90", item(list, 9).shop_price);
		assertTrue(logged("/qxgoods/front/mall/list?category_id=12&sortType=price&sortMethod=asc&Pages=1&PageNum=10"));

		// The second click reverses the sort to descending, starting again at 10 goods.
		ui.findViewById(R.id.shop_sort_price).performClick();
		Calls.until(() -> "104".equals(item(list, 0).contentid));
		assertEquals("价格 ↓", ((TextView) ui.findViewById(R.id.shop_sort_price)).getText().toString());
		assertEquals(10, count(list));
		assertEquals("22.00", item(list, 9).shop_price);

		// pulling up brings the last three, still dearest first
		Pull.up(list);
		// 13 = 10 + 3.
		Calls.until(() -> count(list) == 13);
		assertEquals("19.90", item(list, 10).shop_price);
		assertEquals("9.90", item(list, 12).shop_price);
		assertTrue(logged("/qxgoods/front/mall/list?category_id=12&sortType=price&sortMethod=desc&Pages=2&PageNum=10"));
		// the row shows what the backend sent
		View row = list.getRefreshableView().getAdapter().getView(1 + list.getRefreshableView().getHeaderViewsCount(), null, list.getRefreshableView());
		assertEquals("梁山灯戏年画", ((TextView) row.findViewById(R.id.goods_name)).getText().toString());
		assertEquals("￥120.00", ((TextView) row.findViewById(R.id.goods_price)).getText().toString());
	}

	/** Job 17: a like is stored and its count shown; a second like of the same goods is refused. */
	@Test
	public void aLikeIsCountedOnce() throws Exception {
		signIn();
		// Opened directly with category 12 in area 61, which holds 7 goods.
		Intent intent = new Intent().putExtra("category_id", "12").putExtra("area_id", "61").putExtra("title", "特产");
		final GoodsCategoryUI ui = Robolectric.buildActivity(GoodsCategoryUI.class, intent).setup().get();
		final PullToRefreshListView list = (PullToRefreshListView) ui.findViewById(R.id.goods_list);
		Calls.until(() -> count(list) == 7);
		final ListView lv = list.getRefreshableView();
		int first = lv.getHeaderViewsCount();
		assertEquals("101", item(list, 0).contentid);
		// A row built from the adapter; its like button acts on goods 101.
		lv.getAdapter().getView(first, null, lv).findViewById(R.id.ll_zan).performClick();
		// Waits for the model's count to reach 26; the row then shows the same number.
		Calls.until(() -> item(list, 0).praise_num == 26);
		assertEquals("26", ((TextView) lv.getAdapter().getView(first, null, lv).findViewById(R.id.tv_zan)).getText().toString());
		// A second tap on a freshly built row is refused with a toast. The backend keeps 26 likes
		// and a single praise record.
		lv.getAdapter().getView(first, null, lv).findViewById(R.id.ll_zan).performClick();
		Calls.until(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(26, Backend.array("goods").get(0).getAsJsonObject().get("praise_num").getAsInt());
		assertEquals(1, Backend.array("praises").size());
	}

	/** Job 17: the home's search box opens the keyword's goods. */
	@Test
	public void keywordSearchFromTheStoreHome() throws Exception {
		StoreMainActivty store = openStore();
		((EditText) store.findViewById(R.id.search_key)).setText("梁平");
		store.findViewById(R.id.search).performClick();
		Intent intent = shadowOf(store).getNextStartedActivity();
		assertEquals(GoodsCategoryUI.class.getName(), intent.getComponent().getClassName());
		final GoodsCategoryUI ui = Robolectric.buildActivity(GoodsCategoryUI.class, intent).setup().get();
		final PullToRefreshListView list = (PullToRefreshListView) ui.findViewById(R.id.goods_list);
		// Waits for an adapter and at least one result before counting.
		Calls.until(() -> list.getRefreshableView().getAdapter() != null && count(list) > 0);
		assertEquals(7, count(list));
		// Each of the 7 results contains the keyword.
		for (int i = 0; i < 7; i++) {
			assertTrue(item(list, i).goods_name.contains("梁平"));
		}
		assertTrue(logged("/qxgoods/front/search?condition=梁平&Pages=1&PageNum=10"));
	}

	/** Job 18: a product's detail; add to cart refused signed out (login opens) and stored signed in. */
	@Test
	public void productDetailAndAddToCart() throws Exception {
		Intent intent = new Intent().putExtra("productId", "101");
		final ProductDetailedUI ui = Robolectric.buildActivity(ProductDetailedUI.class, intent).setup().get();
		final TextView name = (TextView) ui.findViewById(R.id.product_name);
		Calls.until(() -> "梁平柚 5斤装".equals(name.getText().toString()));
		assertEquals("￥39.90", ((TextView) ui.findViewById(R.id.product_price)).getText().toString());
		assertEquals("￥59.00", ((TextView) ui.findViewById(R.id.product_price_old)).getText().toString());
		assertEquals("梁平特产专营店", ((TextView) ui.findViewById(R.id.product_company)).getText().toString());
		assertTrue(((TextView) ui.findViewById(R.id.property)).getText().toString().contains("产地：重庆梁平"));
		// The pager label shows the first of two images.
		assertEquals("1/2", ((TextView) ui.findViewById(R.id.pager_size)).getText().toString());
		GridView recommend = (GridView) ui.findViewById(R.id.shop);
		assertEquals(6, recommend.getAdapter().getCount());
		assertEquals(View.VISIBLE, ui.findViewById(R.id.impor_car).getVisibility());

		// signed out: the login opens and nothing is stored
		ui.findViewById(R.id.impor_car).performClick();
		assertEquals(MemberLoginActivity.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
		// Nothing has been stored in the backend's cart.
		assertEquals(0, Backend.array("cart").size());

		// signed in: two of them into the cart
		signIn();
		// Runs pending main-looper work so the sign-in is in place before the next tap.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1100);// the screen ignores a second tap within a second
		ui.findViewById(R.id.impor_car).performClick();
		// The quantity popup. Its plus raises the count from 1 to 2 before submit.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		View buy = popup.getContentView();
		assertEquals("梁平柚 5斤装", ((TextView) buy.findViewById(R.id.textview_goods_name)).getText().toString());
		buy.findViewById(R.id.product_plus).performClick();
		assertEquals("2", ((TextView) buy.findViewById(R.id.product_count)).getText().toString());
		buy.findViewById(R.id.btn_submit).performClick();
		Calls.until(() -> "添加成功，商品在购物车等您".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, Backend.array("cart").size());
		// The stored cart row carries user 1, goods 101 and a quantity of 2.
		JsonObject row = Backend.array("cart").get(0).getAsJsonObject();
		assertEquals(1, row.get("uid").getAsInt());
		assertEquals(101, row.get("contentid").getAsInt());
		assertEquals(2, row.get("number").getAsInt());
	}

	/** Job 18: from a product without properties, a recommended one shows its own properties. */
	@Test
	public void aRecommendedProductShowsItsProperties() throws Exception {
		// Gives goods 104 an empty property list before the screen loads it, so its property block
		// is hidden.
		for (JsonElement e : Backend.array("goods")) {
			if (e.getAsJsonObject().get("contentid").getAsInt() == 104) {
				e.getAsJsonObject().add("nature", new JsonArray());
			}
		}
		Intent intent = new Intent().putExtra("productId", "104");
		final ProductDetailedUI ui = Robolectric.buildActivity(ProductDetailedUI.class, intent).setup().get();
		final TextView name = (TextView) ui.findViewById(R.id.product_name);
		Calls.until(() -> "梁平竹帘".equals(name.getText().toString()));
		assertEquals(View.GONE, ui.findViewById(R.id.property).getVisibility());
		GridView recommend = (GridView) ui.findViewById(R.id.shop);
		// the best seller of the category first: 忠州豆腐乳
		recommend.performItemClick(recommend.getAdapter().getView(0, null, recommend), 0, 0);
		Calls.until(() -> "忠州豆腐乳".equals(name.getText().toString()));
		// Both the property block and its divider appear for the product that has properties.
		assertEquals(View.VISIBLE, ui.findViewById(R.id.property).getVisibility());
		assertEquals(View.VISIBLE, ui.findViewById(R.id.divider_line).getVisibility());
		assertTrue(((TextView) ui.findViewById(R.id.property)).getText().toString().contains("产地：重庆忠县"));
	}

	/** Job 18: the detail's home icon opens the store without an id (a fresh process has none yet). */
	@Test
	public void theDetailsHomeIconOpensTheStore() throws Exception {
		Intent intent = new Intent().putExtra("productId", "201");
		final ProductDetailedUI ui = Robolectric.buildActivity(ProductDetailedUI.class, intent).setup().get();
		Calls.until(() -> "澳洲燕麦片".equals(((TextView) ui.findViewById(R.id.product_name)).getText().toString()));
		ui.findViewById(R.id.iv_home).performClick();
		Intent home = shadowOf(ui).getNextStartedActivity();
		assertEquals(StoreMainActivty.class.getName(), home.getComponent().getClassName());
		// Cleared to model a fresh process in which the static id has not been set.
		StoreMainActivty.id = null;
		final StoreMainActivty store = Robolectric.buildActivity(StoreMainActivty.class, home).setup().get();
		Calls.until(() -> {
			View lv = store.findViewById(R.id.lv_1);
			return lv != null && ((ListView) lv).getAdapter() != null;
		});
		// The area selector is shown on the store opened this way.
		assertEquals(View.VISIBLE, store.findViewById(R.id.ll_top_right).getVisibility());
	}
}
