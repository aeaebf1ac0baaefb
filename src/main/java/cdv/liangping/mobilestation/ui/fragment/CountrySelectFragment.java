/*
 * Grid of store regions. onCreateView shows the current region from StoreMainActivty.COUNTRYNAME,
 * or "全部" when it is empty. It then requests the list through GbApi.countryList and fills the grid
 * with each Country's getValue(). Tapping a cell broadcasts StoreMainActivty.SELECTED_ACTION with
 * the chosen Country under "country", and the receiver of that action handles the switch.
 */
package cdv.liangping.mobilestation.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.api.Abs;
import cdv.liangping.mobilestation.api.GbApi;
import cdv.liangping.mobilestation.data.Country;
import cdv.liangping.mobilestation.ui.StoreMainActivty;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 商城地区选择：列出地区，点选后发广播（StoreMainActivty.SELECTED_ACTION，附 "country"）
 */
public class CountrySelectFragment extends Fragment {
	private TextView mLocation;
	private GridView mGrid;
	/**
	 * The grid has no adapter until a response arrives, so no tap can index this empty list.
	 * Afterwards, the grid names and this list share the same order, so positions line up.
	 */
	private List<Country> mCountries = new ArrayList<Country>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_country_select, container, false);
		mLocation = (TextView) root.findViewById(R.id.textview_location_area);
		mGrid = (GridView) root.findViewById(R.id.gridview_country_list);
		mLocation.setText("当前地区：" + (TextUtils.isEmpty(StoreMainActivty.COUNTRYNAME) ? "全部" : StoreMainActivty.COUNTRYNAME));
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(StoreMainActivty.SELECTED_ACTION);
				intent.putExtra("country", mCountries.get(position));
				getActivity().sendBroadcast(intent);
			}
		});
		GbApi.getGbApi().countryList(new Callback<Abs<Country>>() {
			@Override
			public void success(Abs<Country> result, Response response) {
				// The response can arrive after the fragment is detached, when getActivity() is
				// null and no adapter can be built. A non-"1" status or null data leaves the grid
				// empty.
				if ("1".equals(result.status) && result.data != null && getActivity() != null) {
					mCountries = result.data;
					List<String> names = new ArrayList<String>();
					for (Country country : mCountries) {
						names.add(country.getValue());
					}
					mGrid.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.gridview_country_item, names));
				}
			}

			// A failure is ignored: the grid stays empty and only the current-region text is
			// shown.
			@Override
			public void failure(RetrofitError error) {
			}
		});
		return root;
	}
}
