/*
 * Drives the order-list screen, the order detail and the refund form against the in-process
 * Backend, checking both what the screens show and what the backend stored or logged. Each test
 * starts from a reset backend and a signed-in user written into two preference stores. openOrders
 * then waits until the first page of 15 orders is in the adapter. The row helpers scroll the list
 * to an order so that its row view exists before a button on it is clicked. Backend records are
 * read and changed under a lock on the Backend class, and the request log is read under a lock on
 * Backend.LOG.
 */
package cdv.liangping.mobilestation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;
import cdv.liangping.mobilestation.Calls;
import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.adapter.MineOrderAdapterOne;
import cdv.liangping.mobilestation.data.MineOrderResult;
import cdv.liangping.mobilestation.data.User;
import cdv.liangping.mobilestation.util.Preference;

/** Jobs 22 and 23: my orders, their operations, paying several at once, the detail and a refund. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	/**
	 * The backend is started and reset before Calls.fresh runs, and the user is stored before any
	 * screen is built, so every test begins from the seed data with the user already signed in.
	 */
	@Before
	public void backend() throws Exception {
		Backend.start();
		Backend.reset();
		Calls.fresh();
		// users[0] of the seed, signed in: screens read it through MyApplication's Preference (a static
		// kept from the first test) or through one of their own, so both hold it
		String user = new Gson().toJson(new User(1, "13800000001", "", "演示用户", "", 1));
		MyApplication.getPreference().put("key:user", user);
		Preference.newInstance(RuntimeEnvironment.getApplication()).put("key:user", user);
	}

	/**
	 * The ListView inside the pull-to-refresh wrapper. Its adapter may be wrapped for header and
	 * footer views, which is why orders unwraps it.
	 */
	private static ListView listOf(MineOrderUI ui) {
		return ((PullToRefreshListView) ui.findViewById(R.id.lisetivew_orders)).getRefreshableView();
	}

	/**
	 * Returns the order adapter itself, unwrapped from HeaderViewListAdapter when the list added
	 * headers or footers, so getItem positions count orders only. It returns null until the screen
	 * sets an adapter, which the wait in openOrders allows for.
	 */
	private static MineOrderAdapterOne orders(MineOrderUI ui) {
		ListAdapter a = listOf(ui).getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		return (MineOrderAdapterOne) a;
	}

	private static MineOrderResult order(MineOrderUI ui, int i) {
		return (MineOrderResult) orders(ui).getItem(i);
	}

	/**
	 * Builds the screen through to resumed, then waits for a first page of exactly 15 orders.
	 * Later counts in the tests, such as 20 after a pull-up, build on this.
	 */
	private static MineOrderUI openOrders() throws Exception {
		final MineOrderUI ui = Robolectric.buildActivity(MineOrderUI.class).setup().get();
		Calls.until(() -> orders(ui) != null && orders(ui).getCount() == 15);
		return ui;
	}

	/** The row of an order as the list shows it: scrolled to and laid out. */
	private static View row(MineOrderUI ui, int position) {
		ListView lv = listOf(ui);
		// List positions include the header views, so order 0 sits at the header count. The child
		// index is that position minus the first visible one. For example, with one header, order
		// 2 is at 3, and if the first visible position is 2 the row is child 1.
		int at = position + lv.getHeaderViewsCount();
		lv.setSelection(at);
		// Lets the layout that follows the selection run on the main looper, so the row's view
		// exists before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return lv.getChildAt(at - lv.getFirstVisiblePosition());
	}

	/** A button of an order's row, clicked, and the confirmation dialog's "确定". */
	private static void operate(MineOrderUI ui, int position, int button) {
		row(ui, position).findViewById(button).performClick();
		// Takes the latest dialog, so this relies on the click having just shown the confirmation.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Returns the first order whose tag equals the given one. It fails the test rather than
	 * returning -1.
	 */
	private static int positionOf(MineOrderUI ui, String tag) {
		for (int i = 0; i < orders(ui).getCount(); i++) {
			if (order(ui, i).getOrder_tag().equals(tag)) {
				return i;
			}
		}
		throw new AssertionError("no order " + tag);
	}

	/**
	 * Linear search of the backend's orders by serial, returning null when none matches. Every
	 * caller in this file holds the Backend class lock around it.
	 */
	private static JsonObject stored(String sn) {
		for (int i = 0; i < Backend.array("orders").size(); i++) {
			JsonObject o = Backend.array("orders").get(i).getAsJsonObject();
			if (o.get("order_sn").getAsString().equals(sn)) {
				return o;
			}
		}
		return null;
	}

	/**
	 * Reads the stored tag under the backend lock, so polling from Calls.until sees what a request
	 * wrote. It throws if the serial is no longer stored.
	 */
	private static String tag(String sn) {
		synchronized (Backend.class) {
			return stored(sn).get("order_tag").getAsString();
		}
	}

	/**
	 * Exact match against a whole logged request path with its query.
	 */
	private static boolean logged(String line) {
		synchronized (Backend.LOG) {
			return Backend.LOG.contains(line);
		}
	}

	/** Job 22: the user's orders, 15 a page and the rest on "more"; a cancel and a confirm-receipt change their status. */
	@Test
	public void ordersAreListedPagedCancelledAndReceived() throws Exception {
		final MineOrderUI ui = openOrders();
		// The first request asks for page 0 with a page size of 15.
		assertTrue(logged("/qxgoods/uc/order/list?user_id=1&Page=0&PageSize=15"));
		assertEquals("order_20240528080000_100", order(ui, 0).getOrder_sn());
		View row = row(ui, 0);
		assertEquals("梁平特产专营店", ((TextView) row.findViewById(R.id.textview_merchant_name)).getText().toString());
		assertEquals("待付款", ((TextView) row.findViewById(R.id.order_statu)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.pay_now).getVisibility());

		// Pulling up loads the rest: 20 orders in all, and the request for them is logged with
		// Page=2.
		Pull.up((PullToRefreshListView) ui.findViewById(R.id.lisetivew_orders));
		Calls.until(() -> orders(ui).getCount() == 20);
		assertTrue(logged("/qxgoods/uc/order/list?user_id=1&Page=2&PageSize=15"));

		// The serial is taken before the operation so the backend record can be polled by it
		// afterwards.
		final String unpaid = order(ui, 0).getOrder_sn();
		operate(ui, 0, R.id.cancel_order);
		// Waits on both sides: the backend's tag becomes 0002, and the reloaded list shows its
		// first order with the cancelled status text.
		Calls.until(() -> tag(unpaid).equals("0002") && orders(ui).getCount() > 0 && order(ui, 0).getOrder_des().equals("已取消"));
		assertEquals("撤销订单成功", ShadowToast.getTextOfLatestToast());

		// The order is looked up by tag rather than by position, because the list has just been
		// reloaded.
		final String shipped = order(ui, positionOf(ui, "0004")).getOrder_sn();
		operate(ui, positionOf(ui, "0004"), R.id.confirm_receive);
		Calls.until(() -> tag(shipped).equals("0005"));
		// After the reload, the order found by the new tag 0005 must carry the same serial that
		// was confirmed.
		Calls.until(() -> orders(ui).getCount() > 0 && order(ui, positionOf(ui, "0005")).getOrder_sn().equals(shipped));
	}

	/** An operation the order's status no longer allows (the order was cancelled elsewhere) is refused. */
	@Test
	public void anOperationTheStatusNoLongerAllowsIsRefused() throws Exception {
		final MineOrderUI ui = openOrders();
		final String unpaid = order(ui, 0).getOrder_sn();
		synchronized (Backend.class) {
			// Changes the stored tag without the screen knowing, so the row still offers cancel
			// but the backend refuses the request.
			stored(unpaid).addProperty("order_tag", "0002");
		}
		operate(ui, 0, R.id.cancel_order);
		Calls.until(() -> "订单当前状态不能进行该操作".equals(ShadowToast.getTextOfLatestToast()));
		// The refused request leaves the tag as it was set here.
		assertEquals("0002", tag(unpaid));
	}

	/** Job 22: two unpaid orders chosen and paid together open the web cashier with the backend's url + param. */
	@Test
	public void severalUnpaidOrdersOpenThePayPage() throws Exception {
		final MineOrderUI ui = openOrders();
		View bar = ui.findViewById(R.id.relayout_submit_duoge);
		// The multi-pay bar stays hidden until an order is chosen.
		assertEquals(View.GONE, bar.getVisibility());
		row(ui, 0).findViewById(R.id.imgview_merchant_choose).performClick();
		row(ui, 1).findViewById(R.id.imgview_merchant_choose).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Runs pending main-looper work before the submit click.
		ShadowLooper.idleMainLooper();
		ui.findViewById(R.id.btn_submit_duoge).performClick();
		// The expected serials, joined with a comma in list order.
		String sns = order(ui, 0).getOrder_sn() + "," + order(ui, 1).getOrder_sn();
		// A one-element array lets the lambda hand out the intent it found.
		Intent[] next = new Intent[1];
		Calls.until(() -> (next[0] = shadowOf(ui).getNextStartedActivity()) != null);
		assertEquals(WebActivity.class.getName(), next[0].getComponent().getClassName());
		// 79.80 + 8.00 and 104.70 + 0.00
		assertEquals("http://api.example:8090/qxgoods/front/order/alipay/page?user_id=1&order_sn=" + sns + "&total_fee=192.50",
				next[0].getStringExtra("key:load_url"));
		// The extra is read with a default of true, so false can only come from the screen having
		// put it.
		assertFalse(next[0].getBooleanExtra("key:bootm_visible", true));
	}

	/** MineOrderUI:148-152: a reload that finds no orders any more leaves an empty list (it crashed on null data). */
	@Test
	public void aReloadWithNoOrdersLeftShowsAnEmptyList() throws Exception {
		final MineOrderUI ui = openOrders();
		synchronized (Backend.class) {
			// Keeps only other users' orders, so user 1's next list request returns none.
			JsonArray kept = new JsonArray();
			for (int i = 0; i < Backend.array("orders").size(); i++) {
				JsonObject o = Backend.array("orders").get(i).getAsJsonObject();
				if (o.get("user_id").getAsInt() != 1) {
					kept.add(o);
				}
			}
			Backend.state.add("orders", kept);
		}
		Pull.down((PullToRefreshListView) ui.findViewById(R.id.lisetivew_orders));
		// The count must drop to 0 rather than the list keeping its old rows.
		Calls.until(() -> orders(ui).getCount() == 0);
	}

	private static boolean chosen(View row) {
		// cart_select is filled red, cart_normal white
		return ((GradientDrawable) row.findViewById(R.id.imgview_merchant_choose).getBackground()).getColor().getDefaultColor() == 0xFFD9343A;
	}

	/** MineOrderAdapterOne: a chosen order's mark stays with it while the rows are scrolled and reused for other orders. */
	@Test
	public void aChosenOrderKeepsItsMarkWhenRowsAreReused() throws Exception {
		final MineOrderUI ui = openOrders();
		row(ui, 0).findViewById(R.id.imgview_merchant_choose).performClick();
		// Scrolling to each of the other orders reuses row views, and none of those rows may show
		// the mark that order 0 was given.
		for (int i = 1; i < 15; i++) {
			assertFalse("order " + i, chosen(row(ui, i)));
		}
		// Scrolling back, order 0 still carries its mark.
		assertTrue(chosen(row(ui, 0)));
	}

	/** MineOrderUI: pulls down and up on a lost network are told, and the next pull-up adds the next page (it replaced the list with it, or skipped it). */
	@Test
	public void failedPullsAreToldAndThePullUpStillAddsTheNextPage() throws Exception {
		final MineOrderUI ui = openOrders();
		PullToRefreshListView list = (PullToRefreshListView) ui.findViewById(R.id.lisetivew_orders);
		// Requests fail from here on; Backend.start below makes them succeed again.
		Calls.offline();
		Pull.down(list);
		Calls.until(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		// Cleared so that the second wait cannot pass on the first pull's toast.
		ShadowToast.reset();
		Pull.up(list);
		Calls.until(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		Backend.start();
		Pull.up(list);
		// Waits for any change, then requires exactly 20: the first 15 plus the next page's 5. The
		// list must not be replaced by the 5 alone, nor stay at 15.
		Calls.until(() -> orders(ui).getCount() != 15);
		assertEquals(20, orders(ui).getCount());
	}

	/** Job 23: a goods row opens the order's detail; "退货" opens the refund form, whose reason reaches the backend. */
	@Test
	public void theDetailShowsAnOrderAndARefundReachesTheBackend() throws Exception {
		final MineOrderUI list = openOrders();
		int pos = positionOf(list, "0004");
		final String sn = order(list, pos).getOrder_sn();
		// Each order row holds its own goods list, and clicking its first goods item opens the
		// detail.
		ListView goods = (ListView) row(list, pos).findViewById(R.id.listview_goods);
		goods.getChildAt(0).findViewById(R.id.ll_goods_item).performClick();
		Intent toDetail = shadowOf(list).getNextStartedActivity();
		assertEquals(MineOrderDetailUI.class.getName(), toDetail.getComponent().getClassName());

		// The detail is built from the intent the click started, as the system would start it.
		final MineOrderDetailUI detail = Robolectric.buildActivity(MineOrderDetailUI.class, toDetail).setup().get();
		final TextView status = (TextView) detail.findViewById(R.id.textview_order_status);
		// The status text is awaited because the detail fills its views after setup.
		Calls.until(() -> "卖家已发货".equals(status.getText().toString()));
		assertEquals(sn, ((TextView) detail.findViewById(R.id.mine_order_detailed_order_code)).getText().toString());
		assertEquals("演示用户", ((TextView) detail.findViewById(R.id.mine_order_detailed_consignee)).getText().toString());
		assertEquals("忠县柑橘合作社", ((TextView) detail.findViewById(R.id.mine_order_detailed_seller)).getText().toString());
		assertEquals("￥:33.60", ((TextView) detail.findViewById(R.id.mine_order_detailed_pay_total_price)).getText().toString());
		assertEquals("顺丰速运", ((TextView) detail.findViewById(R.id.mine_order_detailed_express_company)).getText().toString());
		assertEquals(1, ((ListView) detail.findViewById(R.id.listview_goods)).getAdapter().getCount());
		// For this shipped order the receive button is shown and the pay button is hidden.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.confirm_receive).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.pay_now).getVisibility());

		ShadowLooper.idleMainLooper();
		detail.findViewById(R.id.cancel_product).performClick();
		// The refund form is opened with a msg extra, which also becomes the submit button's
		// label.
		Intent toRefund = shadowOf(detail).getNextStartedActivity();
		assertEquals("确认退货", toRefund.getStringExtra("msg"));
		final RefundUI refund = Robolectric.buildActivity(RefundUI.class, toRefund).setup().get();
		final TextView code = (TextView) refund.findViewById(R.id.mine_order_detailed_order_code);
		// The order code appearing shows that the form has loaded the order.
		Calls.until(() -> sn.equals(code.getText().toString()));
		assertEquals("确认退货", ((TextView) refund.findViewById(R.id.submit)).getText().toString());
		((EditText) refund.findViewById(R.id.edit_feedback)).setText("豆腐乳漏了");
		ShadowLooper.idleMainLooper();
		refund.findViewById(R.id.submit).performClick();
		// The form finishing marks that the backend has answered the submit.
		Calls.until(refund::isFinishing);
		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
		synchronized (Backend.class) {
			// The backend records the refund as tag 0010 and stores the typed reason.
			assertEquals("0010", stored(sn).get("order_tag").getAsString());
			assertEquals("豆腐乳漏了", stored(sn).get("refund_reason").getAsString());
		}
	}
}
