/*
 * Shows the mall home page in a pull-to-refresh scroll view: an image slider, a grid of buttons
 * and a list of goods, each filled by its own asynchronous request through GbApi. initView wires
 * the views and fires the three loads, and pulling down or calling refreshData fires them again.
 * Each success callback swaps in new data only when the response status is "1" and its list is
 * non-empty. The goods and button callbacks then scroll the page back to the top. Slider clicks
 * open ProductDetailedUI, and both the search icon and the keyboard search action open
 * GoodsCategoryUI with the typed keyword.
 */
package cdv.liangping.mobilestation.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.adapter.Button_GirdAdpter;
import cdv.liangping.mobilestation.adapter.MallListAdpter;
import cdv.liangping.mobilestation.api.Abs;
import cdv.liangping.mobilestation.api.GbApi;
import cdv.liangping.mobilestation.data.Home_Address;
import cdv.liangping.mobilestation.data.Home_Button;
import cdv.liangping.mobilestation.data.Home_Goods;
import cdv.liangping.mobilestation.ui.GoodsCategoryUI;
import cdv.liangping.mobilestation.ui.ProductDetailedUI;
import cdv.liangping.mobilestation.util.Preference;
import cdv.liangping.mobilestation.view.NoScrollGridView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class KjhMallFragment extends Fragment implements BaseSliderView.OnSliderClickListener, View.OnClickListener {

    /**
     * Public static, so one value is shared by every instance. It is read from the saved
     * SelectCountryId preference on attach and replaced by refreshData.
     */
    public static String COUNTRYID = null;

    private NoScrollGridView home_page_gridview;
    private ListView mlistview;

    private SliderLayout mDemoSlider;
    private Preference mPreference;

    private ArrayList<Home_Button> buttonlist;
    /**
     * Starts as an empty list so it is non-null before the first response arrives.
     */
    private List<Home_Address> addresslist = new ArrayList<>();
    private List<Home_Goods> goodslist = new ArrayList<>();

    private Button_GirdAdpter mButton_GirdAdpter;
    private MallListAdpter mAdpter;

    private Context mContext;
    private View mContainer;

    private EditText search_key;
    private ImageView search;

    private PullToRefreshScrollView mScrollView;

    private LinearLayout mLinearLayout;

    public static String COUNTRYNAME = "";

    /**
     * Stores the activity as the context that later view setup, toasts, intents and callbacks all
     * use, so this must run before onCreateView.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mPreference = Preference.newInstance(activity);
        COUNTRYID = mPreference.getString("SelectCountryId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("AbsListFragment", "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mContainer = inflater.inflate(R.layout.home_first_mall, container, false);
        initView();
        return mContainer;
    }

    private void initView() {
        home_page_gridview = (NoScrollGridView) mContainer.findViewById(R.id.home_page_gridview);
        mlistview = (ListView) mContainer.findViewById(R.id.lv_1);
        mDemoSlider = (SliderLayout) mContainer.findViewById(R.id.slider);

        search_key = (EditText) mContainer.findViewById(R.id.search_key);
        search = (ImageView) mContainer.findViewById(R.id.search);

        mScrollView = (PullToRefreshScrollView) mContainer.findViewById(R.id.pull_refresh_scrollview);
        // The arguments (true, false) select only the header labels, which matches the
        // PULL_FROM_START mode set below.
        final ILoadingLayout startLabels = mScrollView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // Formats the current moment as an abbreviated date plus time for the last-updated
                // line.
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Reissues all three requests. Only the goods callbacks call onRefreshComplete, so
                // the refresh indicator stays until the goods request ends, whether it succeeds or
                // fails.
                loadHome_Address();
                loadHome_Button();
                loadHome_Goods();

            }
        });

        mLinearLayout = (LinearLayout) mContainer.findViewById(R.id.ll_outer_layer);
        search.setOnClickListener(this);
        search_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @SuppressLint("ServiceCast")
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, so the widget's default handling still runs
                // for them.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    // Only an exactly empty field is rejected; text made only of spaces is still
                    // sent as the search condition.
                    if(!"".equals(search_key.getText().toString())){
                        Intent intent = new Intent(mContext, GoodsCategoryUI.class);
                        String key = search_key.getText().toString();
                        intent.putExtra("condition", key);
                        // Search always uses category_id "1" and a fixed results title, the same
                        // extras the search icon sends in onClick.
                        intent.putExtra("category_id", "1");
                        intent.putExtra("title", "搜索结果");
                        startActivity(intent);
                    } else {
                        Toast.makeText(mContext, "请输入关键字", Toast.LENGTH_SHORT).show();
                    }
                    // Returning true consumes the search action so it is not handled again.
                    return true;
                }
                return false;
            }
        });

        // First load when the view is created; the same three calls run on refresh.
        loadHome_Address();
        loadHome_Button();
        loadHome_Goods();

    }

    /**
     * Replaces the shared country id and reloads all three sections. None of the load calls here
     * take the id as an argument.
     */
    public void refreshData(String contryId) {
        COUNTRYID = contryId;
        loadHome_Address();
        loadHome_Button();
        loadHome_Goods();
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Reads the content id stored under "extra" when the slide was built. Concatenating with
        // "" turns a missing value into the string "null".
        String contentid = slider.getBundle()
                .get("extra") + "";
        Intent intent = new Intent(mContext, ProductDetailedUI.class);
        intent.putExtra("productId", contentid);
        startActivity(intent);
    }

    /**
     * Sets the list's height to the sum of its rows plus the dividers between them, so all rows
     * show without the list scrolling by itself. Example: 3 rows of 100 px with a 2 px divider
     * give 300 + 2 × 2 = 304 px.
     */
    public void setListViewHeight(ListView listview) {
                /* 获得listAdapter */
        ListAdapter mAdapter = listview.getAdapter();
        if (mAdapter == null) {
            return;
        }
                /* 取得总高度 */
        int totalHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
                    /* listAdapter.getCount()返回数据项的数目 */
            View listItem = mAdapter.getView(i, null, listview);

                    /* 计算子项View 的宽高 */
            listItem.measure(0, 0);

                    /* 统计所有子项的总高度 */
            totalHeight += listItem.getMeasuredHeight();
        }

                /* listview.getDividerHeight()获取子项间分隔符的高度 */
        ViewGroup.LayoutParams params = listview.getLayoutParams();
        params.height = totalHeight
                + (listview.getDividerHeight() * (mAdapter.getCount() - 1));
                /* params.height最后得到整个ListView完整显示需要的高度 */
        listview.setLayoutParams(params);
    }

    public void scrollToTop(final View scroll, final View inner) {
        // The Handler is bound to the calling thread's looper, so the posted task runs after the
        // current message finishes.
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            public void run() {
                if (scroll != null && inner != null) {
                    // Hooks the slider's tree observer, so the scroll is applied just before the
                    // next frame is drawn, after the new adapter content has been laid out.
                    ViewTreeObserver vto = mDemoSlider.getViewTreeObserver();
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public boolean onPreDraw() {
                            int off = scroll.getHeight() - inner.getMeasuredHeight();
                            // Any nonzero offset is reset to 0, so the scroll always lands at y =
                            // 0. Example: scroll height 800 and inner height 1500 give −700, which
                            // becomes 0.
                            if (off < 0 || off > 0) {
                                off = 0;
                            }
                            scroll.scrollTo(0, off);
                            // Removing the listener makes the scroll happen once rather than on
                            // every later draw.
                            mDemoSlider.getViewTreeObserver()
                                    .removeOnPreDrawListener(this);
                            return true;
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads the slider items; a failed request only prints to standard output and leaves the
     * current slides in place.
     */
    public void loadHome_Address() {
        GbApi.getGbApi().kjh_home_address(new Callback<Abs<Home_Address>>() {

            @Override
            public void failure(RetrofitError error) {
                System.out.println("1");
            }

            @Override
            public void success(Abs<Home_Address> data, Response response) {
                if (data.status.equals("1") && data.data.size() > 0) {
                    // Old slides are cleared only when a non-empty replacement has arrived.
                    mDemoSlider.removeAllSliders();
                    addresslist = data.data;
                    for (int i = 0; i < addresslist.size(); i++) {
                        TextSliderView textSliderView = new TextSliderView(mContext);
                        textSliderView.description(addresslist.get(i).getGoods_name())
                                .image("http://mall-images.example:8090" + addresslist.get(i).getGoods_thumb())
                                .setScaleType(BaseSliderView.ScaleType.Fit)
                                .setOnSliderClickListener(KjhMallFragment.this);

                        // Each slide gets its own bundle carrying the content id that
                        // onSliderClick reads back.
                        textSliderView.bundle(new Bundle());
                        textSliderView.getBundle()
                                .putString("extra", addresslist.get(i).getContentid());
                        mDemoSlider.addSlider(textSliderView);
                    }
                }
                // These settings are applied on every successful response, even when no slides
                // were replaced; each slide shows for 4000 ms.
                mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
                mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                mDemoSlider.setCustomAnimation(new DescriptionAnimation());
                mDemoSlider.setDuration(4000);
            }
        });
    }

    /**
     * Loads the goods list shown below the slider and ends the pull-to-refresh in both callbacks.
     */
    public void loadHome_Goods() {
        GbApi.getGbApi().kjh_home_goods(new Callback<Abs<Home_Goods>>() {

            @Override
            public void success(Abs<Home_Goods> data, Response response) {
                if (data.status.equals("1") && data.data.size() > 0) {
                    goodslist = data.data;
                    // A new adapter is built for each response rather than updating the old one.
                    mAdpter = new MallListAdpter(mContext, goodslist);
                    mlistview.setAdapter(mAdpter);
                    // Height must be recomputed after setAdapter because it depends on the new row
                    // count.
                    setListViewHeight(mlistview);
                    scrollToTop(mScrollView, mLinearLayout);
                }
                // Runs for any successful HTTP response, even when the status is not "1", so the
                // indicator always stops.
                mScrollView.onRefreshComplete();
            }

            @Override
            public void failure(RetrofitError error) {
                System.out.println("1");
                mScrollView.onRefreshComplete();
                Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void loadHome_Button() {
        GbApi.getGbApi().kjh_home_button(new Callback<Abs<Home_Button>>() {

            @Override
            public void success(Abs<Home_Button> data, Response response) {
                if (data.status.equals("1") && data.data.size() > 0) {
                    // The cast requires the response list to be an ArrayList at runtime; any other
                    // List type throws ClassCastException here.
                    buttonlist = (ArrayList<Home_Button>) data.data;
                    mButton_GirdAdpter = new Button_GirdAdpter(mContext, buttonlist);
                    home_page_gridview.setAdapter(mButton_GirdAdpter);
                    scrollToTop(mScrollView, mLinearLayout);
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(mContext, "请输入关键字", 3000)
                        .show();
            }
        });
    }

    /**
     * The search icon applies the same empty check and intent extras as the keyboard search
     * action, but does not hide the soft keyboard.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                if(!"".equals(search_key.getText().toString())){
                    Intent intent = new Intent(mContext, GoodsCategoryUI.class);
                    String key = search_key.getText().toString();
                    intent.putExtra("condition", key);
                    intent.putExtra("category_id", "1");
                    intent.putExtra("title", "搜索结果");
                    startActivity(intent);
                } else {
                    Toast.makeText(mContext, "请输入关键字", 3000)
                            .show();
                }
                break;
            default:
                break;
        }
    }
}
