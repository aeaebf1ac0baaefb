/*
 * Drives the shop screens under Robolectric against a local Backend: the cart, checkout and
 * payment from the cart or a product page, and the address book with its area picker. Tests put
 * cart rows straight into the backend's arrays, open screens, and lay them out so list rows exist.
 * They then click and check screen text, started intents, what Backend.LOG recorded and how the
 * backend's arrays changed. Before each test the backend is reset, the seeded order count is noted
 * so orders() returns only new orders, and user 1 is signed in through both preference stores.
 * Calls.offline and a later Backend.start cut and restore the network for the lost-network cases,
 * and 1100 ms pauses keep taps more than a second apart.
 */
package cdv.liangping.mobilestation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;
import cdv.liangping.mobilestation.Calls;
import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.data.Address;
import cdv.liangping.mobilestation.data.Merchant;
import cdv.liangping.mobilestation.data.User;
import cdv.liangping.mobilestation.util.Preference;

@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {

	/** Orders the seed holds; the ones the tests make come after them. */
	private int seeded;

	@Before
	public void backend() throws Exception {
		Backend.start();
		Backend.reset();
		Calls.fresh();
		// Taken after reset, so orders() skips exactly the seed's orders and sees only those the
		// test makes.
		seeded = Backend.array("orders").size();
		// users[0] of the seed, signed in for the screens (their own Preference) and for MyApplication's (kept across tests)
		String user = new Gson().toJson(new User(1, "13800000001", "", "演示用户", "", 1));
		Preference.newInstance(RuntimeEnvironment.getApplication()).put("key:user", user);
		MyApplication.getPreference().put("key:user", user);
	}

	/** A row of user 1's cart, as adding from a product's page leaves it. */
	private static void inCart(int id, int contentid, int number) {
		// A row carries its id, uid 1, the product's contentid and the number of units. The cart
		// reads the rows from the backend when it opens, so rows must be added before openCart.
		JsonObject row = new JsonObject();
		row.addProperty("id", id);
		row.addProperty("uid", 1);
		row.addProperty("contentid", contentid);
		row.addProperty("number", number);
		Backend.array("cart").add(row);
	}

	private static boolean logged(String prefix) {
		// Answers at the first line that starts with the prefix. Callers pass whole query strings
		// as prefixes, so a request logged with its parameters in another order would not match.
		synchronized (Backend.LOG) {
			for (String line : Backend.LOG) {
				if (line.startsWith(prefix)) {
					return true;
				}
			}
			return false;
		}
	}

	/** Lays the screen out so its lists make their rows. */
	private static void layout(Activity a) {
		// Measuring at exactly 480 by 2400 px gives the lists room to make every row, so
		// getChildAt can find them.
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 2400);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean chosen(View v) {
		// cart_select is filled red, cart_normal white
		return ((GradientDrawable) v.getBackground()).getColor().getDefaultColor() == 0xFFD9343A;
	}

	/** A goods row of the cart: merchant m's goods g. */
	private static View goods(ShopCartUI ui, int m, int g) {
		// Lays out again on each call because a click can rebuild rows. m and g are indexes of
		// visible children, not adapter positions; the two agree only while nothing is scrolled.
		layout(ui);
		ListView merchants = (ListView) ui.findViewById(R.id.list_cart_content);
		ListView list = (ListView) merchants.getChildAt(m).findViewById(R.id.listview_merchandise);
		return list.getChildAt(g);
	}

	private static ShopCartUI openCart() throws Exception {
		final ShopCartUI ui = Robolectric.buildActivity(ShopCartUI.class).setup().get();
		// The merchant list gets an adapter only once the backend's cart answer arrives.
		Calls.until(() -> ((ListView) ui.findViewById(R.id.list_cart_content)).getAdapter() != null);
		return ui;
	}

	/** The row of a state array whose key has that value, or null. */
	private static JsonObject find(String array, String key, String value) {
		for (JsonElement e : Backend.array(array)) {
			// Values are compared as strings, so numeric ids match when given as text; a row
			// without the key throws here.
			if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject cartRow(int id) {
		return find("cart", "id", String.valueOf(id));
	}

	/** Job 19: the cart lists what was added by merchant; amounts, choices and deleting change the total and the backend. */
	@Test
	public void cartListsChangesChoosesDeletesAndChecksOut() throws Exception {
		// Products 101 and 109 fall under the first merchant and 105 under the second. Traced from
		// the totals, their prices are 39.90, 9.90 and 19.90, so the total is 2×39.90+9.90+19.90 =
		// 109.60 for 2+1+1 = 4 units.
		inCart(1, 101, 2);
		inCart(2, 109, 1);
		inCart(3, 105, 1);
		final ShopCartUI ui = openCart();
		ListView merchants = (ListView) ui.findViewById(R.id.list_cart_content);
		assertEquals(2, merchants.getAdapter().getCount());
		Merchant first = (Merchant) merchants.getAdapter().getItem(0);
		assertEquals("梁平特产专营店", first.getName());
		assertEquals(2, first.getMerchandises().size());
		assertEquals("万州土货铺", ((Merchant) merchants.getAdapter().getItem(1)).getName());
		View yuzi = goods(ui, 0, 0);
		assertEquals("梁平柚 5斤装", ((TextView) yuzi.findViewById(R.id.txtview_goods_name)).getText().toString());
		assertEquals("2", ((TextView) yuzi.findViewById(R.id.product_count)).getText().toString());
		// everything is drawn chosen and counted chosen
		assertTrue(chosen(yuzi.findViewById(R.id.imgview_merchant_choose)));
		assertTrue(chosen(ui.findViewById(R.id.imgview_choose)));
		assertEquals("￥109.6", text(ui, R.id.txt_acount));
		assertEquals("(4)", text(ui, R.id.textview_total_number));

		// one more 豆花调料, and the 万州 goods left out
		goods(ui, 0, 1).findViewById(R.id.product_plus).performClick();
		assertEquals("2", ((TextView) goods(ui, 0, 1).findViewById(R.id.product_count)).getText().toString());
		assertEquals("￥119.5", text(ui, R.id.txt_acount));
		// Leaving out the 19.90 goods gives 119.50 − 19.90 = 99.60. The count shows (4), the 5
		// units less the one left out, and with one goods unchosen the select-all box is drawn
		// unchosen.
		goods(ui, 1, 0).findViewById(R.id.imgview_merchant_choose).performClick();
		assertEquals("￥99.6", text(ui, R.id.txt_acount));
		assertEquals("(4)", text(ui, R.id.textview_total_number));
		assertFalse(chosen(goods(ui, 1, 0).findViewById(R.id.imgview_merchant_choose)));
		assertFalse(chosen(ui.findViewById(R.id.imgview_choose)));

		// checking out sends the new amount and opens the order with the chosen merchant's goods
		Thread.sleep(1100);
		ui.findViewById(R.id.ll_account).performClick();
		// Checkout first sends the changed amounts as id*number pairs, so cart row 2 reaches 2
		// units in the backend before the confirmation opens.
		Calls.until(() -> cartRow(2).get("number").getAsInt() == 2);
		assertTrue(logged("/qxgoods/goodscart/update/multi?user_id=1&ids=1*2,2*2,3*1"));
		Intent confirm = shadowOf(ui).getNextStartedActivity();
		assertEquals(ConfirmOrderUI.class.getName(), confirm.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<Merchant> chosen = (List<Merchant>) confirm.getSerializableExtra("merchantList");
		assertEquals(1, chosen.size());
		assertEquals(501, chosen.get(0).getId());
		assertEquals(2, chosen.get(0).getMerchandises().size());

		// edit mode: choose just the 万州 goods and delete it
		Thread.sleep(1100);
		ui.findViewById(R.id.txt_actionbar_edit).performClick();
		assertEquals(View.VISIBLE, ui.findViewById(R.id.relative_delete_goods).getVisibility());
		ui.findViewById(R.id.imgview_choose).performClick();
		goods(ui, 1, 0).findViewById(R.id.imgview_merchant_choose).performClick();
		ui.findViewById(R.id.btn_delete_goods).performClick();
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		// In this dialog the negative button carries out the delete; the list drops to one
		// merchant after the backend answers.
		sure.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Calls.until(() -> ((ListView) ui.findViewById(R.id.list_cart_content)).getAdapter().getCount() == 1);
		assertTrue(logged("/qxgoods/goodscart/del?user_id=1&id=3"));
		assertEquals(2, Backend.array("cart").size());
		assertEquals(null, cartRow(3));
	}

	/** Job 19: scrolling a cart of four merchants hands the first rows' views to the last two; each chooses its own merchant. */
	@Test
	public void aScrolledCartRowChoosesItsOwnMerchant() throws Exception {
		// One product from each of four merchants: 39.90 + 19.90 + 12.80 + 98.00 = 170.60.
		inCart(1, 101, 1);
		inCart(2, 105, 1);
		inCart(3, 108, 1);
		inCart(4, 121, 1);
		final ShopCartUI ui = openCart();
		ListView merchants = (ListView) ui.findViewById(R.id.list_cart_content);
		// A 400 px tall window holds two merchant rows, so the list has to reuse row views as it
		// scrolls.
		small(ui);
		View first = merchants.getChildAt(0);
		for (int i = 0; i < 2; i++) {// two rows up: the screen shows the last two merchants
			// Each step scrolls one row's height plus 5 px, pushing a row fully out of view so its
			// view is reused; after two steps, positions 2 and 3 are shown.
			merchants.scrollListBy(first.getHeight() + 5);
			small(ui);
		}
		assertEquals(2, merchants.getFirstVisiblePosition());
		// Child 1 on screen is adapter position 3.
		View last = merchants.getChildAt(1);
		assertEquals("渝东旅行社", ((TextView) last.findViewById(R.id.txtview_merchant_name)).getText().toString());
		assertEquals("￥170.6", text(ui, R.id.txt_acount));
		// leaving out the travel agency's 98.00 ticket leaves the other three merchants chosen
		last.findViewById(R.id.imgview_merchant_choose).performClick();
		// 170.60 − 98.00 = 72.60. The choice is checked on the adapter's items, so a reused view
		// still tied to an earlier merchant would show up as position 1 losing its choice.
		assertEquals("￥72.6", text(ui, R.id.txt_acount));
		assertFalse(((Merchant) merchants.getAdapter().getItem(3)).isChecked);
		assertTrue(((Merchant) merchants.getAdapter().getItem(1)).isChecked);
	}

	/** Lays the cart out on a screen that holds two merchants. */
	private static void small(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 400);
	}

	private static ConfirmOrderUI confirm(Intent intent) throws Exception {
		final ConfirmOrderUI ui = Robolectric.buildActivity(ConfirmOrderUI.class, intent).setup().get();
		Calls.until(() -> ((ListView) ui.findViewById(R.id.lisetivew_goods)).getAdapter() != null);
		return ui;
	}

	/**
	 * Builds a fresh row view for that adapter position instead of reading a laid-out child, so no
	 * layout pass is needed.
	 */
	private static String freight(ConfirmOrderUI ui, int merchant) {
		ListView list = (ListView) ui.findViewById(R.id.lisetivew_goods);
		return ((TextView) list.getAdapter().getView(merchant, null, list).findViewById(R.id.tv_freight)).getText().toString();
	}

	/**
	 * Orders past the seeded count, in the order the backend appended them.
	 */
	private List<JsonObject> orders() {
		List<JsonObject> list = new java.util.ArrayList<>();
		for (int i = seeded; i < Backend.array("orders").size(); i++) {
			list.add(Backend.array("orders").get(i).getAsJsonObject());
		}
		return list;
	}

	/** Job 20 from the cart: the default address, each merchant's freight, an unpaid order a merchant that payment leaves unpaid. */
	@Test
	public void checkoutFromTheCartMakesUnpaidOrdersWithFreight() throws Exception {
		inCart(1, 101, 2);
		inCart(2, 105, 1);
		// Three merchants; the third, holding product 201, is left out, so 79.80 and 19.90 of
		// goods reach the confirmation.
		inCart(3, 201, 1);
		ShopCartUI cart = openCart();
		goods(cart, 2, 0).findViewById(R.id.imgview_merchant_choose).performClick();
		Thread.sleep(1100);
		cart.findViewById(R.id.ll_account).performClick();
		final ConfirmOrderUI ui = confirm(shadowOf(cart).getNextStartedActivity());
		assertEquals("演示用户", text(ui, R.id.textview_consignee));
		assertEquals("13800000001", text(ui, R.id.textview_phoneNumber));
		assertEquals("收货地址：双桂街道人民路1号", text(ui, R.id.textview_address));
		// 79.80 and 19.90 of goods, both under 99, to 重庆: 6.00 each
		assertEquals("运费：￥6.00", freight(ui, 0));
		assertEquals("运费：￥6.00", freight(ui, 1));
		// 79.80 + 19.90 + 6.00 + 6.00 = 111.70, shown split into integer and decimal parts.
		assertEquals("111", text(ui, R.id.textview_integer));
		assertEquals(".70", text(ui, R.id.textview_decimal));
		assertTrue(logged("/front/logistics/cost/chose/cart?user_id=1&address_id=1&cart_id=501*1,502*2"));

		Thread.sleep(1100);
		ui.findViewById(R.id.btn_submit).performClick();
		// The submit ends with the 支付失败 toast; by then the orders and their pay request are in the
		// backend.
		Calls.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		List<JsonObject> orders = orders();
		assertEquals(2, orders.size());
		assertEquals("梁平特产专营店", orders.get(0).get("business_name").getAsString());
		assertEquals("023-53221001", orders.get(0).get("business_tel").getAsString());
		assertEquals("6.00", orders.get(0).get("logistics_paying").getAsString());
		assertEquals("79.80", orders.get(0).get("money_paid").getAsString());
		assertEquals("19.90", orders.get(1).get("money_paid").getAsString());
		assertEquals("6.00", orders.get(1).get("logistics_paying").getAsString());
		assertTrue(logged("/qxgoods/front/order/alipay/quick/request?user_id=1&order_sn="
				+ orders.get(0).get("order_sn").getAsString() + "," + orders.get(1).get("order_sn").getAsString()));
		for (JsonObject o : orders) {
			assertEquals("0001", o.get("order_tag").getAsString());
		}
		// the ordered rows left the cart, the one left out stays
		assertEquals(1, Backend.array("cart").size());
		assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());
	}

	/** Job 20, buy now: the product's page opens the confirmation; the order has the freight, payment leaves it unpaid. */
	@Test
	public void buyNowMakesAnUnpaidOrderWithFreight() throws Exception {
		// Product 108 is opened by id, and its name appears once the backend's detail answer
		// arrives.
		final ProductDetailedUI product = Robolectric.buildActivity(ProductDetailedUI.class, new Intent().putExtra("productId", "108")).setup().get();
		Calls.until(() -> "忠州豆腐乳".equals(text(product, R.id.product_name)));
		product.findViewById(R.id.buy_product).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// One plus tap in the popup takes the amount from 1 to 2, as goods_number=2 in the freight
		// request shows.
		popup.getContentView().findViewById(R.id.product_plus).performClick();
		popup.getContentView().findViewById(R.id.btn_submit).performClick();
		final ConfirmOrderUI ui = confirm(shadowOf(product).getNextStartedActivity());
		Calls.until(() -> "运费：￥6.00".equals(freight(ui, 0)));
		// 2 × 12.80 + 6.00 = 31.60, shown as 31 and .60.
		assertEquals("31", text(ui, R.id.textview_integer));
		assertEquals(".60", text(ui, R.id.textview_decimal));
		assertTrue(logged("/front/logistics/cost/chose/address?contentid=108&goods_number=2&address_id=1"));

		Thread.sleep(1100);
		ui.findViewById(R.id.btn_submit).performClick();
		Calls.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, orders().size());
		JsonObject order = orders().get(0);
		assertEquals("忠县柑橘合作社", order.get("business_name").getAsString());
		assertEquals("2", order.get("goods_amount").getAsString());
		assertEquals("6.00", order.get("logistics_paying").getAsString());
		assertEquals("25.60", order.get("money_paid").getAsString());
		assertEquals("0001", order.get("order_tag").getAsString());
		assertTrue(logged("/qxgoods/front/order/alipay/quick/request?user_id=1&order_sn=" + order.get("order_sn").getAsString()));
	}

	/** Job 20: a user without an address sees the goods and is asked to choose one before submitting. */
	@Test
	public void withoutAnAddressTheOrderWaitsForOne() throws Exception {
		// Removes the first address, which the address test shows is user 1's only one.
		Backend.array("addresses").remove(0);
		inCart(1, 101, 1);
		ShopCartUI cart = openCart();
		Thread.sleep(1100);
		cart.findViewById(R.id.ll_account).performClick();
		final ConfirmOrderUI ui = confirm(shadowOf(cart).getNextStartedActivity());
		// The goods still show, 39.90 for one unit of 101, with no freight added.
		assertEquals("39", text(ui, R.id.textview_integer));
		Thread.sleep(1100);
		ui.findViewById(R.id.btn_submit).performClick();
		// The refusal comes before any request, so no cart submit is logged.
		assertEquals("亲 还未选中地址.", ShadowToast.getTextOfLatestToast());
		assertFalse(logged("/qxgoods/front/order/cart/submit/n1"));
	}

	/** Waits, without running the app's main thread, until the backend holds an order the test made. */
	private void untilOrdered() throws Exception {
		// A 15 s deadline checked every 10 ms; the lock on Backend.class is held only for each
		// look at the orders.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			synchronized (Backend.class) {
				if (!orders().isEmpty()) {
					return;
				}
			}
			assertTrue("no order made", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Job 20: a cart order sent on a lost network is told and can be sent again; a pay request lost after it is told, the order stays unpaid. */
	@Test
	public void aLostNetworkAtCheckoutIsToldAndTheOrderCanBeSentAgain() throws Exception {
		inCart(1, 101, 1);
		ShopCartUI cart = openCart();
		Thread.sleep(1100);
		cart.findViewById(R.id.ll_account).performClick();
		final ConfirmOrderUI ui = confirm(shadowOf(cart).getNextStartedActivity());
		// Cut only after the confirmation has loaded, so only the submit meets the lost network.
		Calls.offline();
		Thread.sleep(1100);
		ui.findViewById(R.id.btn_submit).performClick();
		Calls.until(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(orders().isEmpty());

		// online again the order is made; the network is lost before its pay request leaves
		Backend.start();
		Thread.sleep(1100);
		ui.findViewById(R.id.btn_submit).performClick();
		// untilOrdered is used instead of Calls.until so the main thread does not run, and the pay
		// request cannot leave before the network is cut again.
		untilOrdered();
		Calls.offline();
		// Toasts are counted first because the latest toast may already read 网络异常 from the first
		// attempt.
		final int shown = ShadowToast.shownToastCount();
		Calls.until(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		// The order that was made stays unpaid, and no pay request was logged.
		assertEquals("0001", orders().get(0).get("order_tag").getAsString());
		assertFalse(logged("/qxgoods/front/order/alipay/quick/request"));
	}

	/** Job 20, buy now: an order sent on a lost network is told and can be sent again. */
	@Test
	public void aLostNetworkAtBuyNowIsToldAndTheOrderCanBeSentAgain() throws Exception {
		final ProductDetailedUI product = Robolectric.buildActivity(ProductDetailedUI.class, new Intent().putExtra("productId", "108")).setup().get();
		Calls.until(() -> "忠州豆腐乳".equals(text(product, R.id.product_name)));
		product.findViewById(R.id.buy_product).performClick();
		// Submitting the popup without a plus tap buys one unit.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_submit).performClick();
		final ConfirmOrderUI ui = confirm(shadowOf(product).getNextStartedActivity());
		Calls.until(() -> "运费：￥6.00".equals(freight(ui, 0)));
		Calls.offline();
		Thread.sleep(1100);
		ui.findViewById(R.id.btn_submit).performClick();
		Calls.until(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		Backend.start();
		Thread.sleep(1100);
		ui.findViewById(R.id.btn_submit).performClick();
		Calls.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, orders().size());
	}

	/** Job 21: the area screen, opened as the address form opens it: a tap on a lost network is tapped again; the area and ids are those chosen. */
	@Test
	public void anAreaTappedOnALostNetworkCanBeTappedAgain() throws Exception {
		final AreaSelectionUI area = Robolectric.buildActivity(AreaSelectionUI.class).setup().get();
		Calls.until(() -> ((ListView) area.findViewById(R.id.listview_address)).getAdapter() != null);
		final ListView areas = (ListView) area.findViewById(R.id.listview_address);
		Calls.offline();
		Thread.sleep(1100);
		// Position 1 of the first level, tapped offline, gives the 网络错误 toast and leaves the list
		// on that level, so the same tap works once back online.
		tap(areas, 1);
		Calls.until(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
		Backend.start();
		Thread.sleep(1100);
		tap(areas, 1);
		// Then position 0 among the cities and position 1 among the counties; the last tap
		// finishes with the area text and the three ids in the result.
		Calls.until(() -> "成都市".equals(((TextView) areas.getAdapter().getView(0, null, areas)).getText().toString()));
		Thread.sleep(1100);
		tap(areas, 0);
		Calls.until(() -> "武侯区".equals(((TextView) areas.getAdapter().getView(1, null, areas)).getText().toString()));
		Thread.sleep(1100);
		tap(areas, 1);
		Calls.until(area::isFinishing);
		Intent chosen = shadowOf(area).getResultIntent();
		assertEquals("四川省成都市武侯区", chosen.getStringExtra("area"));
		assertEquals(510000, chosen.getIntExtra("provinceId", 0));
		assertEquals(510100, chosen.getIntExtra("cityId", 0));
		assertEquals(510107, chosen.getIntExtra("countyId", 0));
	}

	/**
	 * getNextStartedActivity removes the intent, so callers that later need it for receiveResult
	 * peek at it first.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void tap(ListView list, int position) {
		// The position also serves as the row id of the click.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static View row(MineAddressActivity ui, int position) {
		ListView list = (ListView) ui.findViewById(R.id.consignee);
		return list.getAdapter().getView(position, null, list);
	}

	private static Address address(MineAddressActivity ui, int position) {
		return (Address) ((ListView) ui.findViewById(R.id.consignee)).getAdapter().getItem(position);
	}

	private static int count(Activity ui, int list) {
		return ((ListView) ui.findViewById(list)).getAdapter().getCount();
	}

	/** Job 21: add with province/city/county (a bad phone refused), edit, make default, choose for an order, delete. */
	@Test
	public void addressesAddEditDefaultChooseAndDelete() throws Exception {
		final MineAddressActivity mine = Robolectric.buildActivity(MineAddressActivity.class).setup().get();
		// User 1 starts with one address.
		Calls.until(() -> count(mine, R.id.consignee) == 1);

		mine.findViewById(R.id.add_address).performClick();
		// Peeked before next takes it, so the add's result can later be delivered to mine for this
		// very request.
		Intent addIntent = shadowOf(mine).peekNextStartedActivity();
		final AddConsigneeAddressUI add = next(mine, AddConsigneeAddressUI.class);
		((EditText) add.findViewById(R.id.edit_name)).setText("王五");
		((EditText) add.findViewById(R.id.edit_phone)).setText("1391234");
		((EditText) add.findViewById(R.id.edit_street)).setText("武侯祠大街1号");
		// the area, a level at a time
		add.findViewById(R.id.edit_area).performClick();
		Intent areaIntent = shadowOf(add).peekNextStartedActivity();
		final AreaSelectionUI area = next(add, AreaSelectionUI.class);
		Calls.until(() -> ((ListView) area.findViewById(R.id.listview_address)).getAdapter() != null);
		final ListView areas = (ListView) area.findViewById(R.id.listview_address);
		assertEquals(2, areas.getAdapter().getCount());
		Thread.sleep(1100);
		tap(areas, 1);
		Calls.until(() -> areas.getAdapter().getCount() == 2 && "成都市".equals(((TextView) areas.getAdapter().getView(0, null, areas)).getText().toString()));
		Thread.sleep(1100);
		tap(areas, 0);
		Calls.until(() -> areas.getAdapter().getCount() == 2 && "武侯区".equals(((TextView) areas.getAdapter().getView(1, null, areas)).getText().toString()));
		Thread.sleep(1100);
		tap(areas, 1);
		Calls.until(area::isFinishing);
		// The form and the area screen are built separately, so the area screen's result is
		// delivered to the form by hand.
		shadowOf(add).receiveResult(areaIntent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
		assertEquals("四川省成都市武侯区", text(add, R.id.edit_area));

		add.findViewById(R.id.confirm_add_consignee).performClick();
		// Seven digits fail the phone check before any request is sent.
		assertEquals("请输入有效的电话号码！", ShadowToast.getTextOfLatestToast());
		assertFalse(logged("/qxgoods/front/area/add/address"));
		((EditText) add.findViewById(R.id.edit_phone)).setText("13912345678");
		shadowOf(Looper.getMainLooper()).idle();// ButterKnife takes the next tap once the looper has run
		add.findViewById(R.id.confirm_add_consignee).performClick();
		Calls.until(add::isFinishing);
		assertEquals("收货地址添加成功", ShadowToast.getTextOfLatestToast());
		// The new address gets id 2 and is not the default. added is the backend's own row object,
		// and it is read again after the edit below.
		JsonObject added = find("addresses", "id", "2");
		assertEquals("13912345678", added.get("tel").getAsString());
		assertEquals(510000, added.get("province_id").getAsInt());
		assertEquals(510100, added.get("city_id").getAsInt());
		assertEquals(510107, added.get("county_id").getAsInt());
		assertEquals(0, added.get("default").getAsInt());
		// Reporting RESULT_OK for the add makes the list load again and show two rows.
		shadowOf(mine).receiveResult(addIntent, Activity.RESULT_OK, null);
		Calls.until(() -> count(mine, R.id.consignee) == 2);

		// edit it
		tap((ListView) mine.findViewById(R.id.consignee), 1);
		Intent editIntent = shadowOf(mine).peekNextStartedActivity();
		final AddConsigneeAddressUI edit = next(mine, AddConsigneeAddressUI.class);
		assertEquals("王五", text(edit, R.id.edit_name));
		assertEquals(View.VISIBLE, edit.findViewById(R.id.confirm_update_consignee).getVisibility());
		((EditText) edit.findViewById(R.id.edit_street)).setText("武侯祠大街2号");
		Thread.sleep(1100);
		edit.findViewById(R.id.confirm_update_consignee).performClick();
		Calls.until(edit::isFinishing);
		// The street changes while the county chosen when adding is kept.
		assertEquals("武侯祠大街2号", added.get("address_content").getAsString());
		assertEquals(510107, added.get("county_id").getAsInt());
		shadowOf(mine).receiveResult(editIntent, Activity.RESULT_OK, null);
		Calls.until(() -> "武侯祠大街2号".equals(address(mine, 1).getDetailContent()));

		// make it the default
		row(mine, 1).findViewById(R.id.user_address_moren).performClick();
		// Making address 2 the default clears the flag on address 1.
		Calls.until(() -> address(mine, 1).getMoren() == 1);
		assertEquals("默认地址", ((TextView) row(mine, 1).findViewById(R.id.user_address_moren)).getText().toString());
		assertEquals(0, find("addresses", "id", "1").get("default").getAsInt());

		// an order goes to the default, then to the one chosen instead: 12.00 to 四川, 6.00 to 重庆
		inCart(1, 101, 1);
		ShopCartUI cart = openCart();
		Thread.sleep(1100);
		cart.findViewById(R.id.ll_account).performClick();
		final ConfirmOrderUI order = confirm(shadowOf(cart).getNextStartedActivity());
		Calls.until(() -> "运费：￥12.00".equals(freight(order, 0)));
		assertEquals("王五", text(order, R.id.textview_consignee));
		order.findViewById(R.id.ll_address_main).performClick();
		Intent chooseIntent = shadowOf(order).peekNextStartedActivity();
		// With "key:is_manager" false the list opens for choosing, where a tap finishes with the
		// choice instead of opening the form.
		assertFalse(chooseIntent.getBooleanExtra("key:is_manager", true));
		final MineAddressActivity choose = next(order, MineAddressActivity.class);
		Calls.until(() -> count(choose, R.id.consignee) == 2);
		tap((ListView) choose.findViewById(R.id.consignee), 0);
		assertTrue(choose.isFinishing());
		shadowOf(order).receiveResult(chooseIntent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertEquals("演示用户", text(order, R.id.textview_consignee));
		Calls.until(() -> "运费：￥6.00".equals(freight(order, 0)));
		// 39.90 + 6.00 = 45.90 once address 1 in 重庆 is chosen.
		assertEquals("45", text(order, R.id.textview_integer));

		// delete the first
		row(mine, 0).findViewById(R.id.delete_consignee).performClick();
		// Here the positive button confirms, unlike the cart's dialog; address 2 is then the only
		// one left.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Calls.until(() -> count(mine, R.id.consignee) == 1);
		assertEquals(null, find("addresses", "id", "1"));
		assertEquals("王五", address(mine, 0).getUserName());
	}
}
