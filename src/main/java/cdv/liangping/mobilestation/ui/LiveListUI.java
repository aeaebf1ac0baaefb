/*
 * Shows either a live list or the news of one category in a pull-to-refresh list, chosen by the
 * "type" extra of the launching intent. onCreate requests the first page through Api with the
 * activity itself as the Retrofit callback. success builds the list from the first non-empty reply
 * via initlistview, replaces it after a pull-down, or appends to it otherwise. LiveAdpter renders
 * rows from the list it was last handed, and a row tap either fetches live details and opens
 * MediaPlayerActivity or opens WebActivity on the item's link.
 */
package cdv.liangping.mobilestation.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cdv.liangping.mobilestation.MyActivityManager;
import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.api.Abs;
import cdv.liangping.mobilestation.api.AbsObject;
import cdv.liangping.mobilestation.api.Api;
import cdv.liangping.mobilestation.data.BehaviorRrcord;
import cdv.liangping.mobilestation.data.News;
import cdv.liangping.mobilestation.data.VideoDetailResult;
import cdv.liangping.mobilestation.view.LoadingDialog;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LiveListUI extends AbsActionUI  implements View.OnClickListener , retrofit.Callback<Abs<News>>{


    @Bind(R.id.live_list)
    PullToRefreshListView live_list;
    @Bind(R.id.action_bar_title)
    TextView action_bar_title;
    @Bind(R.id.action_bar_back)
    ImageView action_bar_back;

    private View mLoadingView;
    private LoadingDialog dialog ;
    /**
     * Rows backing the adapter. success either replaces this reference with the reply's list or
     * appends to it, then re-points the adapter through refresh.
     */
    private List<News> newslist=new ArrayList<News>();
    /**
     * "live" selects the live-list request and shows the type icon and description in every row;
     * any other value uses catid paging and hides both.
     */
    private String type;
    private String title;
    private int catid;
    /**
     * initStart and initSize are the start and size sent with each news request; downStart counts
     * pull-ups and is reset to 0 by a pull-down reply.
     */
    private int initStart = 0;
    private int initSize = 10;
    private int downStart = 0;
    private boolean isPulltoDown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newlist);
        MyActivityManager mng = MyActivityManager.getInstance();
        // Binding comes after setContentView so that the ids resolve in the inflated layout.
        ButterKnife.bind(this);
        mng.pushOneActivity(this);
         dialog = new LoadingDialog(LiveListUI.this);


        type=getIntent().getStringExtra("type");
        title=getIntent().getStringExtra("name");
        this.setTitle(title);
         // The intent must carry "type"; for any value but "live" it must also carry "catid" as a
         // decimal string, which is parsed here.
         if(type.equals("live"))
         {
             Api.get().GetLiveList(this);
         }else{
             this.catid= Integer.parseInt(getIntent().getStringExtra("catid"));

             Api.get().GetNewsList(catid,initStart,initSize,this);
         }

    }

    /**
     * Runs from success once the first non-empty reply has filled newslist. It sets the header and
     * footer labels, creates the adapter over newslist, and installs the refresh and item-click
     * listeners.
     */
    public void initlistview(){

        final ILoadingLayout startLabels = live_list.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在载入...");
        startLabels.setReleaseLabel("放开刷新...");
        final ILoadingLayout endLabels = live_list.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开加载...");
        // Both pull directions are enabled only when the first reply holds more than initSize
        // rows, e.g. 11 or more with the default 10; otherwise the mode is left unchanged here.
        if (newslist.size() > initSize) {
            live_list.setMode(PullToRefreshBase.Mode.BOTH);
            live_list.setEmptyView(mLoadingView);
        }
        adpter = new LiveAdpter(this, newslist);
        live_list.setAdapter(adpter);

        live_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The header's last-updated label shows the current date and time in abbreviated
                // form.
                String label = DateUtils.formatDateTime(LiveListUI.this,
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Marking the pull as a pull-down makes the next success replace newslist instead
                // of appending to it.
                isPulltoDown = true;
                LiveListUI.this.onPullDownToRefresh();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // downStart advances by one on each pull-up and is passed to onPullUPToRefresh
                // together with initSize.
                downStart++;
                onPullUPToRefresh(downStart, initSize);
            }
        });

        live_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked item's id and title go into a BehaviorRrcord that is handed to
                // whichever screen opens next.
                final String Id =  ((News) parent.getAdapter().getItem(position)).getId();
                final String Type = ((News) parent.getAdapter().getItem(position)).getType();
                String title = ((News) parent.getAdapter().getItem(position)).getTitle();
                final BehaviorRrcord behaviorRrcord = new BehaviorRrcord();
                behaviorRrcord.Id = Id;
                behaviorRrcord.title = title;
                // Live items need a detail request first. MediaPlayerActivity opens only when that
                // reply reports success, and a failed request is ignored.
                if(Type.equals("live")){

                    Api.get().GetLiveDetail(Id, new retrofit.Callback<AbsObject<VideoDetailResult>>() {
                        @Override
                        public void success(AbsObject<VideoDetailResult> videoDetailResultAbsObject, Response response) {
                            if(videoDetailResultAbsObject.isSuccess()){
                                Log.e("stream",videoDetailResultAbsObject.data.getStream());
                                StartMediaPlayerActivity(Type, videoDetailResultAbsObject, behaviorRrcord);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                }else{
                    // Other items open their linkUrl in WebActivity straight away.
                    String webUrl = ((News) parent.getAdapter().getItem(position)).linkUrl;
                    StartWebActivity(title, webUrl, behaviorRrcord);
                }

            }
        });
    }




    /**
     * Repeats the first-page request of onCreate for the current type; because isPulltoDown is
     * set, the reply replaces the list.
     */
    public void onPullDownToRefresh() {
        if(type.equals("live"))
        {
            Api.get().GetLiveList(this);
        }else{
            Api.get().GetNewsList(catid,initStart,initSize,this);
        }


    }

    public void onPullUPToRefresh(int start, int size) {
        // Loading further pages is not implemented.
    }

    /**
     * Created by initlistview, so it is null until the first non-empty reply; this is why success
     * checks it before refreshing.
     */
    public LiveAdpter adpter;


    @Override
    public void onClick(View v) {

    }

    public void loaddata(){
        Api.get().GetLiveList(this);
    }


    /**
     * Clearing isPulltoDown and completing the refresh lets the list be pulled again after a
     * failed request.
     */
    @Override
    public void failure(RetrofitError error) {
        this.makeToast("拉取错误");
        isPulltoDown = false;
        live_list.onRefreshComplete();
    }

    /**
     * Replies to both the first load and pull-downs arrive here, because those requests pass this
     * activity as their callback.
     */
    @Override
    public void success(Abs<News> newsAbs, Response response) {
        if(newsAbs.isSuccess()&&newsAbs.data.size()>0)
        {
            // A pull-down reply resets downStart and swaps in the new list; adpter.refresh also
            // ends the refresh animation.
            if(isPulltoDown){
                isPulltoDown = false;
                downStart = 0;
                newslist.clear();

                newslist=newsAbs.data;
                if(adpter!=null) adpter.refresh(newslist);
            }else if("0".equals(newsAbs.total)){
                this.makeToast("全部加载完毕");
            }else{
                // Later replies are appended. The first non-empty reply becomes newslist and
                // triggers initlistview, so the adapter exists only from then on.
                if (newslist != null && newslist.size() > 0) {
                    newslist.addAll(newsAbs.data);
                    if(adpter != null) adpter.refresh(newslist);
                } else{
                    newslist = newsAbs.data;
                    initlistview();
                }
            }
        }else{
            // A reply that is unsuccessful or empty is handled the same way as a network failure.
            this.makeToast("拉取错误");
            isPulltoDown = false;
            live_list.onRefreshComplete();
        }
    }

    /**
     * Adapter over a list it holds by reference. refresh swaps that reference and notifies the
     * ListView, and each item id is simply its position.
     */
    public class LiveAdpter extends BaseAdapter {
        public List<News> myList = new ArrayList<News>();
        private LayoutInflater mInflater;
        private Context listContext;

        public LiveAdpter(Context context, List<News> list) {
            this.myList = list;
            listContext = context;
        }

        /**
         * Called only from success; it also completes the pull-to-refresh, so callers don't need
         * to.
         */
        private void refresh(List<News> list) {
            this.myList = list;
            adpter.notifyDataSetChanged();//通知数据发生改变
            live_list.onRefreshComplete();
        }

        @Override
        public int getCount() {

            // A null list counts as empty.
            return myList == null ? 0 : myList.size();
        }

        @Override
        public Object getItem(int position) {
            return myList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mviewHolder;
            // Each row is inflated once and keeps its ViewHolder in the view's tag, so recycled
            // views skip the id lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(LiveListUI.this).inflate(
                        R.layout.activity_liveitem, null);
                mviewHolder = new ViewHolder(convertView);
                convertView.setTag(mviewHolder);

            } else {
                mviewHolder = (ViewHolder) convertView.getTag();
            }
            // The thumbnail path is appended to a fixed image host and loaded through the app-wide
            // bitmap utility.
            MyApplication.mbitmapUtils.display(mviewHolder.news_item_img,"http://images.example:8089" + myList.get(position).getThumb());

            mviewHolder.news_item_title.setText(myList.get(position).getTitle());
            mviewHolder.news_item_desc.setText(myList.get(position).getDescription());

            // type is fixed for the activity's lifetime, so every row of a news list hides both
            // views and recycled rows never need them restored.
            if(!type.equals("live")) {
                mviewHolder.new_item_type_img.setVisibility(View.GONE);
                mviewHolder.news_item_desc.setVisibility(View.GONE);

            }

            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.news_item_img)
            ImageView news_item_img;
            @Bind(R.id.new_item_type_img)
            ImageView new_item_type_img;
            @Bind(R.id.news_item_title)
            TextView news_item_title;
            @Bind(R.id.news_item_desc)
            TextView news_item_desc;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * Hands the media player the item type, the whole detail reply and the behaviour record; both
     * objects travel as Serializable extras.
     */
    private void StartMediaPlayerActivity(String type, AbsObject<VideoDetailResult> newsResult, BehaviorRrcord behaviorRrcord){
        Intent intent = new Intent(this, MediaPlayerActivity.class);
        intent.putExtra("type",type);
        Bundle bundle = new Bundle();
        bundle.putSerializable("newsResult",newsResult);
        bundle.putSerializable("behaviorRrcord", behaviorRrcord);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Puts the link and title under the "key:" extras WebActivity is started with, and adds the
     * behaviour record as a Serializable extra.
     */
    private void StartWebActivity(String title, String Url, BehaviorRrcord behaviorRrcord){
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("key:load_url", Url);
        intent.putExtra("key:cntent_name", title);

        Bundle bundle = new Bundle();
        bundle.putSerializable("behaviorRrcord", behaviorRrcord);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
