/*
 * Home screen that loads a menu grid, three groups of rolling content (slider images, rotating
 * news headlines and two activity banners) and one flash-sale product from remote APIs, then sends
 * each tap to another screen according to the item's type string. The network callbacks fill
 * shared fields (roll_pic, roll_news, roll_activity, goodsDetail, tag, is_on_sale), and the click
 * handlers read them later, so a tap made before a load finishes sees the empty starting lists. A
 * Timer posts message 1 to the UI handler every ten seconds to move the headline index `number`.
 * getPanicBuy posts message 2 with a span in milliseconds, which qinggou_time turns into a
 * CountDownTimer; when that countdown finishes it calls getPanicBuy again, so the sale panel keeps
 * re-fetching as the server's tag changes. Pull-to-refresh and onResume run the loads again.
 */
package cdv.liangping.mobilestation.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.MyConfiguration;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.adapter.MenuButton_GirdAdpter;
import cdv.liangping.mobilestation.api.Abs;
import cdv.liangping.mobilestation.api.AbsObject;
import cdv.liangping.mobilestation.api.Api;
import cdv.liangping.mobilestation.api.GbApi;
import cdv.liangping.mobilestation.data.BehaviorRrcord;
import cdv.liangping.mobilestation.data.MenuButton;
import cdv.liangping.mobilestation.data.ProductDetailModel;
import cdv.liangping.mobilestation.data.Rolling;
import cdv.liangping.mobilestation.view.CustomMarqueeTextView;
import cdv.liangping.mobilestation.view.NoScrollGridView;
import cdv.liangping.mobilestation.view.RoundedImageView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The activity registers itself as the slider-click and view-click listener, so onSliderClick and
 * onClick handle the views wired up in onCreate and loadRolling.
 */
public class MainUI extends AbsActionUI implements BaseSliderView.OnSliderClickListener, View.OnClickListener {
    /**
     * Index into roll_news of the headline now shown; loadRolling resets it to 0, handler message
     * 1 advances it, and the tv_news click opens the entry at this index.
     */
    private int number = 0;
    private ArrayList<MenuButton> buttonlist;
    private MenuButton_GirdAdpter mButton_GirdAdpter;
    /**
     * These four hold the last tapped menu button's fields; the grid item listener sets them and
     * reads them within the same call.
     */
    private String buttton_type;
    private String id;
    private String button_name;
    private String catid;

    /**
     * Slider entries from rolling position 2; starts empty so nothing breaks before the first
     * load.
     */
    private List<Rolling> roll_pic = new ArrayList<Rolling>();
    /**
     * Headline entries from rolling position 3; starting empty keeps the size checks in onClick
     * valid before loading.
     */
    private List<Rolling> roll_news = new ArrayList<Rolling>();
    /**
     * Banner entries from rolling position 4; index 0 feeds iv_2 and index 1 feeds iv_3.
     */
    private List<Rolling> roll_activity = new ArrayList<Rolling>();

    /**
     * Timer and task that rotate headlines; both are replaced on each headline load and cancelled
     * together before the new pair is made.
     */
    private Timer timer;
    private MyTask mtask;

    /**
     * Sale start, end and server "now" in milliseconds, converted from the server's seconds in
     * getPanicBuy.
     */
    private Long starttime;
    private Long endtime;
    private Long now_time;
    /**
     * Only the value 1 lets a tap on the sale panel open the product detail.
     */
    private int is_on_sale;
    private ProductDetailModel goodsDetail;
    /**
     * Sale phase from the server (1, 2 or 3); it chooses the label and which time span counts
     * down, and onFinish reads it again when the countdown ends.
     */
    private int tag;
    /**
     * Holds the single live countdown; qinggou_time cancels the old one before starting a new one,
     * so repeated fetches never leave two timers writing the clock views.
     */
    private CountDownTimer cdtimer;

    @Bind(R.id.action_user)RoundedImageView action_user;

    /**
     * Views of the flash-sale panel: product image and name, clock row, phase label, and
     * hour/minute/second fields.
     */
    @Bind(R.id.rl_1)LinearLayout ll_qinggou;
    @Bind(R.id.iv_1)ImageView iv_goods;
    @Bind(R.id.tv_goodsname)TextView tv_goodsname;
    @Bind(R.id.ll_time)LinearLayout ll_time;
    @Bind(R.id.tv_qinggou)TextView tv_qinggou;
    @Bind(R.id.hour)TextView tv_hour;
    @Bind(R.id.min)TextView tv_min;
    @Bind(R.id.miao)TextView tv_miao;

    /**
     * Two activity banners, filled from roll_activity entries 0 and 1.
     */
    @Bind(R.id.iv_2)ImageView iv_activity1;
    @Bind(R.id.iv_3)ImageView iv_activity2;

    @Bind(R.id.tv_gundong)TextView tv_gundong;
    @Bind(R.id.tv_news)CustomMarqueeTextView tv_news;

    /**
     * Image carousel built from rolling position 2 in loadRolling.
     */
    @Bind(R.id.main_slider)SliderLayout mDemoSlider;

    @Bind(R.id.main_page_gridview)NoScrollGridView main_page_gridview;

    @Bind(R.id.pull_refresh_scrollview)PullToRefreshScrollView pull_refresh_scrollview;
    @Bind(R.id.ll_rollnews)LinearLayout ll_rollnews;
    @Bind(R.id.ll_tuijian)LinearLayout ll_tuijian;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Binding must follow setContentView because ButterKnife looks up the @Bind views in the
        // inflated layout; every @Bind field is null until this runs.
        ButterKnife.bind(this);
        setActionViewVisibility(View.GONE);//隐藏返回按钮

        if (isSign()){
            // The avatar path from the logged-in user is appended to the API base; the placeholder
            // shows while Picasso loads it.
            Picasso.with(this).load(MyConfiguration.GBAPI + getLoginUser().head_picture).placeholder(R.drawable.userhead).into(action_user);
        }
        initView();

        // Each tap reads the MenuButton at that position and dispatches on its type; a type with
        // no matching branch does nothing.
        main_page_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                buttton_type = ((MenuButton) parent.getAdapter().getItem(position)).type;
                MainUI.this.id = ((MenuButton) parent.getAdapter().getItem(position)).id;
                button_name = ((MenuButton) parent.getAdapter().getItem(position)).name;
                catid = ((MenuButton) parent.getAdapter().getItem(position)).catid;
                // "program" opens the program screen with the button's name and server id.
                if(buttton_type.equals("program")){
                    Intent intent = new Intent(MainUI.this, HomeActivity.class);
                    intent.putExtra("name", button_name);
                    intent.putExtra("id", MainUI.this.id);
                    startActivity(intent);
                } else if (buttton_type.equals("live")){
                    Intent intent = new Intent(MainUI.this, LiveListUI.class);
                    intent.putExtra("type", buttton_type);
                    intent.putExtra("name", button_name);
                    startActivity(intent);
                } else if (buttton_type.equals("news")){
                    Intent intent = new Intent(MainUI.this, ShiXunActivity.class);
                    intent.putExtra("name", button_name);
                    startActivity(intent);
                } else if (buttton_type.equals("life")){
                    Intent intent = new Intent(MainUI.this,LiveListUI.class);
                    intent.putExtra("type",buttton_type);
                    intent.putExtra("name",button_name);
                    intent.putExtra("catid",catid);
                    startActivity(intent);
                } else if (buttton_type.equals("cqsale")){
                    Intent intent = new Intent(MainUI.this,StoreMainActivty.class);
                    intent.putExtra("name",button_name);
                    intent.putExtra("id","1");
                    startActivity(intent);
                } else if (buttton_type.equals("kjhsale")){
                    Intent intent = new Intent(MainUI.this,StoreMainActivty.class);
                    intent.putExtra("name",button_name);
                    intent.putExtra("id","2");
                    startActivity(intent);
                } else if (buttton_type.equals("about")){
                    // "about" opens a fixed page in the web screen, titled with the button name.
                    String LoadUrl = "http://media.example:8089/home/about";
                    Intent intent = new Intent(MainUI.this, WebActivity.class);
                    intent.putExtra("key:load_url", LoadUrl);
                    intent.putExtra("key:cntent_name", button_name);
                    startActivity(intent);
                } else if (buttton_type.equals("more")){
                    Intent intent = new Intent(MainUI.this, MoreUI.class);
                    intent.putExtra("name", button_name);
                    startActivity(intent);
                }
            }
        });
        // These views are handled in onClick by view id.
        tv_news.setOnClickListener(this);
        action_user.setOnClickListener(this);
        ll_qinggou.setOnClickListener(this);
        iv_activity1.setOnClickListener(this);
        iv_activity2.setOnClickListener(this);

        // The first-start setting is written as "false" on every creation; commit writes it
        // synchronously before onCreate returns.
        SharedPreferences sp = getSharedPreferences(MyConfiguration.PREFS_SETTING, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(MyConfiguration.PREFS_FIRST_START_KEY, "false");
        editor.commit();
    }

    /**
     * Sets the pull-down labels and refresh handler, then fires the first round of loads.
     */
    private void initView() {
        ILoadingLayout startLabels = pull_refresh_scrollview.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示
        // Only a pull from the top triggers a refresh.
        pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // At each refresh the last-updated label shows the current date and time in
                // abbreviated form.
                String label = DateUtils.formatDateTime(MainUI.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A refresh runs the same requests again; only getPanicBuy calls
                // onRefreshComplete, in both its success and failure paths, so the spinner stops
                // when the sale request returns.
                loadbutton(MyConfiguration.clientType);
                loadRolling(2, MyConfiguration.clientType);
                loadRolling(3, MyConfiguration.clientType);
                loadRolling(4, MyConfiguration.clientType);
                getPanicBuy();
            }
        });
        loadbutton(MyConfiguration.clientType);
        loadbutton(MyConfiguration.clientType);
        // Rolling positions 2, 3 and 4 feed the slider, the headline and the banners, matching the
        // branches in loadRolling.
        loadRolling(2, MyConfiguration.clientType);
        loadRolling(3, MyConfiguration.clientType);
        loadRolling(4, MyConfiguration.clientType);
        getPanicBuy();
    }

    /**
     * The handler is created with the activity on the main thread, so handleMessage runs on the UI
     * thread; this lets the Timer thread change views safely by posting messages.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 轮播下一条新闻
                case 1:
                    // The index wraps to the start after the last headline: with 3 headlines and
                    // number 2 it goes to 0, otherwise it goes up by one.
                    if(roll_news.size() == (number + 1)){
                        number = 0;
                    } else {
                        number += 1;
                    }
                    tv_news.setText(roll_news.get(number).getName());
                    break;
                // Message 2 sets the phase label from tag and then starts the countdown from the
                // Long in msg.obj; tags 1 and 3 show the same label.
                case 2:
                    if (tag == 1){
                        tv_qinggou.setText("距离开始");
                    } else if (tag == 2){
                        tv_qinggou.setText("正在抢购");
                    } else if (tag == 3){
                        tv_qinggou.setText("距离开始");
                    }
                    qinggou_time((Long)msg.obj);
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Runs on the Timer's background thread, so it only posts message 1 and leaves view changes to
     * the handler.
     */
    class MyTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    /**
     * Counts down `times` milliseconds and writes hours, minutes and seconds, each padded to two
     * digits, once a second.
     */
    public void qinggou_time(Long times){
        if (cdtimer != null) {
            cdtimer.cancel();
        }
        cdtimer = new CountDownTimer(times, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 3725000 ms gives 3725 s, so hours = 1 ("01"), minutes = 3725 % 3600 /
                // 60 = 2 ("02"), seconds = 125 % 60 = 5 ("05"); hours have no upper limit, so 100
                // or more shows three digits.
                long hours=millisUntilFinished/1000/ 3600;
                if (hours < 10){
                    tv_hour.setText("0" + hours);
                } else {
                    tv_hour.setText(hours + "");
                }

                long minutes=millisUntilFinished/1000%3600/60;
                if (minutes < 10){
                    tv_min.setText("0" + minutes);
                } else {
                    tv_min.setText(minutes + "");
                }

                long miao=millisUntilFinished/1000%3600%60;
                if (miao < 10){
                    tv_miao.setText("0" + miao);
                } else {
                    tv_miao.setText(miao + "");
                }
            }

            @Override
            public void onFinish() {
                if (MainUI.this.tag == 1){
                    tv_qinggou.setText("正在抢购");
                    getPanicBuy();
                } else if (MainUI.this.tag == 2){
                    tv_qinggou.setText("抢购结束");
                    ll_time.setVisibility(View.GONE);
                    getPanicBuy();
                } else if (tag == 3){
                    tv_qinggou.setText("正在抢购");
                    getPanicBuy();
                }
            }
        }.start();
    }

    /**
     * Posts the client type; a successful response with at least one button replaces the grid
     * adapter, while an empty or failed response leaves the current grid as it is.
     */
    public void loadbutton(int client){
        Api.get().postMenu(client, new Callback<Abs<MenuButton>>() {
            @Override
            public void success(Abs<MenuButton> result, Response response) {
                if (result.isSuccess()) {
                    if (result.data.size() > 0) {
                        buttonlist = (ArrayList<MenuButton>) result.data;
                        mButton_GirdAdpter = new MenuButton_GirdAdpter(MainUI.this, buttonlist);
                        main_page_gridview.setAdapter(mButton_GirdAdpter);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Reads the values that loadRolling put in each slide's bundle; the `+ ""` turns a missing key
     * into the text "null" instead of a null reference.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
        String id =  slider.getBundle().get("id") + "";
        String type = slider.getBundle().get("type") + "";
        String title = slider.getBundle().get("title") + "";
        String thumb = slider.getBundle().get("thumb") + "";
        String url = slider.getBundle().get("url") + "";
        String relationid = slider.getBundle().get("relationid") + "";
        // The record is passed to the web screen as a serializable extra; only the two web
        // branches carry it.
        BehaviorRrcord behaviorRrcord = new BehaviorRrcord();
        behaviorRrcord.Id = id;
        behaviorRrcord.title = title;
        if(type.equals("url")) {
            Intent intent = new Intent(MainUI.this, WebActivity.class);
            intent.putExtra("key:load_url", url);
            intent.putExtra("key:cntent_name", title);
            Bundle bundle = new Bundle();
            bundle.putSerializable("behaviorRrcord", behaviorRrcord);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if(type.equals("url_prm")) {
            if (!this.isSign()) {
                this.makeToast("请登录");
                this.startActivity(new Intent(MainUI.this, MemberLoginActivity.class));
            } else{
                Intent intent = new Intent(MainUI.this, WebActivity.class);
                intent.putExtra("key:load_url", url + getUserId());
                intent.putExtra("key:cntent_name", title);
                Bundle bundle = new Bundle();
                bundle.putSerializable("behaviorRrcord", behaviorRrcord);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else if(type.equals("product")){
            Intent intent = new Intent(MainUI.this, ProductDetailedUI.class);
            intent.putExtra("productId", relationid);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.action_user:
                if(!isSign()) {
                    Intent intent = new Intent(MainUI.this, MemberLoginActivity.class);
                    startActivity(intent);
                } else{
                    startActivity(new Intent(MainUI.this,MineUI.class));
                }
                break;
            // Opens the headline at the current `number`, the one the rotation last set, and
            // dispatches on its type in the same way as onSliderClick.
            case R.id.tv_news:
                if (roll_news.size()>0) {
                    BehaviorRrcord behaviorRrcord = new BehaviorRrcord();
                    behaviorRrcord.Id = roll_news.get(number).getId();
                    behaviorRrcord.title = roll_news.get(number).getName();
                    if (roll_news.get(number).getType().equals("url")) {
                        Intent intent = new Intent(MainUI.this, WebActivity.class);
                        intent.putExtra("key:load_url", roll_news.get(number).getUrl());
                        intent.putExtra("key:cntent_name", roll_news.get(number).getName());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("behaviorRrcord", behaviorRrcord);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (roll_news.get(number).getType().equals("url_prm")) {
                        if (!this.isSign()) {
                            this.makeToast("请登录");
                            this.startActivity(new Intent(MainUI.this, MemberLoginActivity.class));
                        } else{
                          Intent intent = new Intent(MainUI.this, WebActivity.class);
                            intent.putExtra("key:load_url", roll_news.get(number).getUrl() + getUserId());
                            intent.putExtra("key:cntent_name", roll_news.get(number).getName());
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("behaviorRrcord", behaviorRrcord);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else if (roll_news.get(number).getType().equals("product")) {
                        Intent intent = new Intent(this, ProductDetailedUI.class);
                        intent.putExtra("productId", roll_news.get(number).getRelationid());
                        startActivity(intent);
                    }
                } else {
                    makeToast("暂无内容,敬请期待!");
                }
                break;
            // is_on_sale and goodsDetail come from the last getPanicBuy; the whole model is passed
            // to the detail screen.
            case R.id.rl_1:
                if(is_on_sale == 1) {
                    Intent intent = new Intent(MainUI.this, ProductDetailedUI.class);
                    intent.putExtra("goodsDetail", goodsDetail);
                    startActivity(intent);
                } else {
                    makeToast("未开售，敬请期待！");
                }
                break;
            // iv_2 uses roll_activity entry 0 and needs at least one entry.
            case R.id.iv_2:
                if (roll_activity.size()>0) {
                    BehaviorRrcord activityRecord = new BehaviorRrcord();
                    activityRecord.Id = roll_activity.get(0).getId();
                    activityRecord.title = roll_activity.get(0).getName();
                    if (roll_activity.get(0).getType().equals("url")) {
                        Intent intent = new Intent(MainUI.this, WebActivity.class);
                        intent.putExtra("key:load_url", roll_activity.get(0).getUrl());
                        intent.putExtra("key:cntent_name", roll_activity.get(0).getName());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("behaviorRrcord", activityRecord);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (roll_activity.get(0).getType().equals("url_prm")) {
                        if (!this.isSign()) {
                            this.makeToast("请登录");
                            this.startActivity(new Intent(MainUI.this, MemberLoginActivity.class));
                        } else {
                            Intent intent = new Intent(MainUI.this, WebActivity.class);
                            intent.putExtra("key:load_url", roll_activity.get(0).getUrl() + getUserId());
                            intent.putExtra("key:cntent_name", roll_activity.get(0).getName());
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("behaviorRrcord", activityRecord);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else if (roll_activity.get(0).getType().equals("product")) {
                        Intent intent = new Intent(MainUI.this, ProductDetailedUI.class);
                        intent.putExtra("productId", roll_activity.get(0).getRelationid());
                        startActivity(intent);
                    }
                } else {
                    makeToast("暂无内容，敬请期待!");
                }
                break;
            // iv_3 uses entry 1, so it needs at least two entries.
            case R.id.iv_3:
                if (roll_activity.size()>1) {
                    BehaviorRrcord activityRecord = new BehaviorRrcord();
                    activityRecord.Id = roll_activity.get(1).getId();
                    activityRecord.title = roll_activity.get(1).getName();
                    if (roll_activity.get(1).getType().equals("url")) {
                        Intent intent = new Intent(MainUI.this, WebActivity.class);
                        intent.putExtra("key:load_url", roll_activity.get(1).getUrl());
                        intent.putExtra("key:cntent_name", roll_activity.get(1).getName());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("behaviorRrcord", activityRecord);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (roll_activity.get(1).getType().equals("url_prm")) {
                        if (!this.isSign()) {
                            this.makeToast("请登录");
                            this.startActivity(new Intent(MainUI.this, MemberLoginActivity.class));
                        } else {
                            Intent intent = new Intent(MainUI.this, WebActivity.class);
                            intent.putExtra("key:load_url", roll_activity.get(1).getUrl() + getUserId());
                            intent.putExtra("key:cntent_name", roll_activity.get(1).getName());
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("behaviorRrcord", activityRecord);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else if (roll_activity.get(1).getType().equals("product")) {
                        Intent intent = new Intent(this, ProductDetailedUI.class);
                        intent.putExtra("productId", roll_activity.get(1).getRelationid());
                        startActivity(intent);
                    }
                } else {
                    makeToast("暂无内容，敬请期待!");
                }
            default:
                break;
        }
    }

    /**
     * postion selects both the server group and the branch below; views change only on a
     * successful, non-empty response, and any such response makes the headline and recommendation
     * rows visible.
     */
    public void loadRolling(int postion,int clienttype){
        Api.get().postRolling(postion,clienttype, new Callback<Abs<Rolling>>() {
            @Override
            public void success(Abs<Rolling> result, Response response) {
                if (result.isSuccess()) {
                    if (result.data.size() > 0) {
                        ll_rollnews.setVisibility(View.VISIBLE);
                        ll_rollnews.setFocusable(true);
                        ll_tuijian.setVisibility(View.VISIBLE);
                        if (postion == 2) {
                            // Old slides are removed first, so a refresh replaces the carousel
                            // instead of adding to it.
                            mDemoSlider.removeAllSliders();
                            roll_pic = (ArrayList<Rolling>) result.data;
                            for (int i = 0; i < roll_pic.size(); i++) {
                                TextSliderView textSliderView = new TextSliderView(MainUI.this);
                                textSliderView
                                        .description(roll_pic.get(i).getName())
                                        .image("http://media.example:8089" + roll_pic.get(i).getThumb())
                                        .setScaleType(BaseSliderView.ScaleType.Fit)
                                        .setOnSliderClickListener(MainUI.this);
                                // Each slide carries its own fields in a bundle, and onSliderClick
                                // reads them back from there.
                                textSliderView.bundle(new Bundle());
                                textSliderView.getBundle().putString("id", roll_pic.get(i).getId());
                                textSliderView.getBundle().putString("type", roll_pic.get(i).getType());
                                textSliderView.getBundle().putString("title", roll_pic.get(i).getName());
                                textSliderView.getBundle().putString("thumb", roll_pic.get(i).getThumb());
                                textSliderView.getBundle().putString("url", roll_pic.get(i).getUrl());
                                textSliderView.getBundle().putString("relationid", roll_pic.get(i).getRelationid());
                                mDemoSlider.addSlider(textSliderView);
                            }
                            mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
                            mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                            mDemoSlider.setCustomAnimation(new DescriptionAnimation());
                            // Sets the carousel's cycle interval to 4000 ms.
                            mDemoSlider.setDuration(4000);
                        } else if (postion == 3){
                            String s="";
                            // The previous task and timer are cancelled before new ones are made,
                            // so two timers never advance `number` together.
                            if (timer != null && mtask != null) {
                                mtask.cancel();
                                timer.cancel();
                            }
                            roll_news = (ArrayList<Rolling>) result.data;
                            number = 0;
                            if (roll_news!= null && roll_news.size()>0) {
                                for (Rolling list :roll_news){
                                    // All names are joined with backspace characters into one
                                    // marquee line; this line stays until the first tick replaces
                                    // it with a single headline.
                                    s = s + list.name + "\b\b\b\b\b\b\b";
                                }
                                tv_news.setText(s);
                                timer = new Timer(true);
                                mtask = new MyTask();
                                // The first tick comes after 1000 ms and then every 10000 ms; with
                                // more than one headline, that first tick moves to index 1.
                                timer.schedule(mtask,1000,10000);
                            }
                        } else {
                            roll_activity = (ArrayList<Rolling>) result.data;
                            // Only the first two entries are shown; with a single entry the second
                            // banner falls back to the default image.
                            if (roll_activity.size()>1){
                                MyApplication.mbitmapUtils.display(iv_activity1,"http://media.example:8089"+roll_activity.get(0).getThumb());
                                MyApplication.mbitmapUtils.display(iv_activity2,"http://media.example:8089"+roll_activity.get(1).getThumb());
                            } else if (roll_activity.size() == 1){
                                MyApplication.mbitmapUtils.display(iv_activity1,"http://media.example:8089"+roll_activity.get(0).getThumb());
                                iv_activity2.setImageResource(R.drawable.defaultactivity);
                            } else {
                                iv_activity1.setImageResource(R.drawable.defaultactivity);
                                iv_activity2.setImageResource(R.drawable.defaultactivity);
                            }
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }


    /**
     * Refreshes the avatar each time the screen returns, since login state may have changed on
     * another screen, and shows the default image when signed out; it also fetches the sale again
     * so the countdown follows current server time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isSign()){
            Picasso.with(this).load(MyConfiguration.GBAPI + getLoginUser().head_picture).placeholder(R.drawable.userhead).into(action_user);
        } else {
            action_user.setImageResource(R.drawable.userhead);
        }
        getPanicBuy();
    }

    /**
     * Cancelling the headline timer stops it from posting rotation messages after the activity is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * True for 1500 ms after a first back press; a second press inside that window reaches the
     * default back handling.
     */
    boolean flag = false;

    /**
     * The first back press shows a toast, starts the 1500 ms reset and skips super, so the screen
     * stays open; any other key, or a back press while flag is set, goes to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && !flag) {
            flag = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    flag = false;
                }
            }, 1500);
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    /**
     * Status "1" with any code but "029" means a sale product is present; status "1" with code
     * "029" means there is none, and the panel shows a placeholder image from result.url; any
     * other status changes nothing but still ends the refresh.
     */
    public void getPanicBuy() {
        GbApi.getGbApi().getPanicBuy(new Callback<AbsObject<ProductDetailModel>>() {
            @Override
            public void success(AbsObject<ProductDetailModel> result, Response response) {
                if (result.status.equals("1") && !result.code.equals("029")) {
                    goodsDetail = result.data;
                    // The image view's tag stores the last thumb path, so the image and name load
                    // again only when the product's thumb changes.
                    if (iv_goods.getTag() == null) {
                        iv_goods.setTag(goodsDetail.goods_thumb);
                        MyApplication.mbitmapUtils.display(iv_goods, MyConfiguration.GBAPI + goodsDetail.goods_thumb);
                        tv_goodsname.setText(goodsDetail.goods_name);
                    } else if (!iv_goods.getTag().equals(goodsDetail.goods_thumb)) {
                        iv_goods.setTag(goodsDetail.goods_thumb);
                        MyApplication.mbitmapUtils.display(iv_goods, MyConfiguration.GBAPI + goodsDetail.goods_thumb);
                        tv_goodsname.setText(goodsDetail.goods_name);
                    }
                    // The server sends seconds; multiplying by 1000L gives the milliseconds
                    // CountDownTimer needs, e.g. begin 1000 and now 940 give a 60000 ms span.
                    starttime = goodsDetail.begin_sale_time * 1000L;
                    endtime = goodsDetail.end_sale_time * 1000L;
                    now_time = goodsDetail.now_time * 1000L;
                    is_on_sale = goodsDetail.is_on_sale;
                    tag = goodsDetail.tag;
                    // For a tag other than 1, 2 or 3 the span stays 0, so the countdown finishes
                    // at once and onFinish matches no tag.
                    Long qinggout_time = (long) 0;
                    if (tag == 1) {
                        qinggout_time = starttime - now_time;

                    } else if (tag == 2) {
                        qinggout_time = endtime - now_time;
                    } else if (tag == 3) {
                        qinggout_time = starttime - now_time;
                    }
                    //发送消息
                    Message message = new Message();
                    //标记消息的标识
                    message.what = 2;
                    // The span goes through handler case 2, which sets the phase label before
                    // qinggou_time starts the countdown.
                    message.obj = qinggout_time;
                    //发送消息
                    handler.sendMessage(message);
                } else if (result.status.equals("1") && result.code.equals("029")) {
                    tv_goodsname.setText("暂无商品");
                    MyApplication.mbitmapUtils.display(iv_goods, MyConfiguration.GBAPI + result.url);
                    ll_time.setVisibility(View.GONE);
                    tv_qinggou.setText("敬请期待");
                }
                // Reached after every successful response, whatever the status, so the pull
                // spinner always stops.
                pull_refresh_scrollview.onRefreshComplete();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the error text is shown in a toast and the spinner is stopped; the
                // sale panel keeps its previous content.
                makeToast("错误" + error);
                pull_refresh_scrollview.onRefreshComplete();
            }
        });
    }
}
