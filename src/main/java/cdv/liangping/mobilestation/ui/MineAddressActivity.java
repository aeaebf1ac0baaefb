/*
 * Lists the signed-in user's delivery addresses and either manages them or lets the user pick one,
 * depending on the IS_MANAGER extra. load() fetches the list through GbApi into mAddresses, which
 * AddressAdapter and the item click listener read directly. Each successful change reloads the
 * list from the server: an edit returning RESULT_OK, or a set-default or delete whose response has
 * status "1". In manager mode a tap opens AddConsigneeAddressUI for editing and the rows show the
 * set-default and delete controls. In pick mode a tap returns the chosen Address under "address"
 * and finishes.
 */
package cdv.liangping.mobilestation.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.api.Abs;
import cdv.liangping.mobilestation.api.GbApi;
import cdv.liangping.mobilestation.data.Address;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 收货地址列表：管理（新增、修改、删除、设为默认）；"key:is_manager" 为 false 时点选一个地址返回 "address"
 */
public class MineAddressActivity extends AbsActionUI {
	/**
	 * Intent extra read in onCreate. It defaults to true, so a caller that passes nothing gets
	 * manager mode.
	 */
	public static final String IS_MANAGER = "key:is_manager";
	/**
	 * One request code is shared by the add button and item edits, so onActivityResult reloads
	 * after either.
	 */
	private static final int REQUEST_EDIT = 1;

	private ListView mListView;
	private AddressAdapter mAdapter;
	/**
	 * load() replaces this reference rather than mutating it. The adapter and click listener read
	 * the field on every call, so they see the new list once notifyDataSetChanged runs.
	 */
	private List<Address> mAddresses = new ArrayList<Address>();
	private boolean isManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consignee);
		isManager = getIntent().getBooleanExtra(IS_MANAGER, true);
		setTitle(isManager ? "收货地址管理" : "选择收货地址");
		mListView = (ListView) findViewById(R.id.consignee);
		mListView.setAdapter(mAdapter = new AddressAdapter());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter shows mAddresses in the same order, so the clicked position maps
				// straight to an Address.
				Address address = mAddresses.get(position);
				if (isManager) {
					Intent intent = new Intent(MineAddressActivity.this, AddConsigneeAddressUI.class);
					intent.putExtra("item", address);
					startActivityForResult(intent, REQUEST_EDIT);
				} else {
					setResult(RESULT_OK, new Intent().putExtra("address", address));
					finish();
				}
			}
		});
		Button add = (Button) findViewById(R.id.add_address);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MineAddressActivity.this, AddConsigneeAddressUI.class), REQUEST_EDIT);
			}
		});
		load();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the edit screen triggers a reload; a cancelled edit leaves the list
		// as it is.
		if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
			load();
		}
	}

	/**
	 * Fetches the address list and swaps it into mAddresses. Status "1" means success, and a null
	 * data field becomes an empty list so the adapter never reads null. Any other status shows the
	 * server message, if there is one.
	 */
	private void load() {
		Callback<Abs<Address>> cb = new Callback<Abs<Address>>() {
			@Override
			public void success(Abs<Address> result, Response response) {
				if ("1".equals(result.status)) {
					mAddresses = result.data == null ? new ArrayList<Address>() : result.data;
					mAdapter.notifyDataSetChanged();
					if (mAddresses.isEmpty()) {
						makeToast("还没有收货地址，请新增");
					}
				} else if (result.msg != null) {
					makeToast(result.msg);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				makeToast("网络错误");
			}
		};
		// Both branches send the user id as a string and feed the same callback; only the endpoint
		// differs.
		String uid = String.valueOf(getUserId());
		if (isManager) {
			// 带省市区id，修改时要用
			GbApi.getGbApi().GetNewAddress(uid, cb);
		} else {
			// 与确认订单页取的是同一份地址
			GbApi.getGbApi().GetAddress(uid, cb);
		}
	}

	// a change that succeeds reloads the list
	private final Callback<Abs<String>> reload = new Callback<Abs<String>>() {
		@Override
		public void success(Abs<String> result, Response response) {
			// Shared by setDefault and delete. A non-"1" status or a network failure leaves the
			// shown list untouched and only shows a toast.
			if ("1".equals(result.status)) {
				load();
			} else if (result.msg != null) {
				makeToast(result.msg);
			}
		}

		@Override
		public void failure(RetrofitError error) {
			makeToast("网络错误");
		}
	};

	/**
	 * Resends every field of a unchanged through updateNewAddress. The last value passed is 1, the
	 * same value getMoren() returns for the row the adapter marks as default.
	 */
	private void setDefault(Address a) {
		GbApi.getGbApi().updateNewAddress(a.province_id, a.city_id, a.county_id, getUserId(), a.getId(), a.getUserName(),
				a.getTel(), a.getArea(), a.getDetailContent(), 1, reload);
	}

	/**
	 * Only the positive button calls DeleteAddress. The negative button has no listener, so it
	 * just closes the dialog.
	 */
	private void delete(final Address a) {
		new AlertDialog.Builder(this).setMessage("确定删除这个收货地址？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GbApi.getGbApi().DeleteAddress(a.getId(), reload);
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Reads mAddresses on every call, so after load() swaps the list, notifyDataSetChanged is
	 * enough to redraw.
	 */
	class AddressAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mAddresses.size();
		}

		@Override
		public Object getItem(int position) {
			return mAddresses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their old listeners and texts, so every view below is rebound for
			// the current Address.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_consignee, parent, false);
			}
			final Address a = mAddresses.get(position);
			((TextView) convertView.findViewById(R.id.user_name)).setText(a.getUserName());
			((TextView) convertView.findViewById(R.id.user_phone)).setText(a.getTel());
			((TextView) convertView.findViewById(R.id.user_address)).setText((a.getArea() == null ? "" : a.getArea()) + a.getDetailContent());
			TextView moren = (TextView) convertView.findViewById(R.id.user_address_moren);
			View delete = convertView.findViewById(R.id.delete_consignee);
			// The default row shows a selected badge with no action. Other rows read "设为默认" and
			// call setDefault only in manager mode; in pick mode the label is empty and does
			// nothing.
			if (a.getMoren() == 1) {
				moren.setText("默认地址");
				moren.setSelected(true);
				moren.setOnClickListener(null);
			} else {
				moren.setText(isManager ? "设为默认" : "");
				moren.setSelected(false);
				moren.setOnClickListener(isManager ? new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setDefault(a);
					}
				} : null);
			}
			// setOnClickListener marks a view clickable, so clickability is set afterwards to
			// match whether the badge should react.
			moren.setClickable(isManager && a.getMoren() != 1);
			delete.setVisibility(isManager ? View.VISIBLE : View.GONE);
			// The listener is attached in pick mode too, but the view is GONE there and cannot be
			// tapped.
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delete(a);
				}
			});
			return convertView;
		}
	}
}
