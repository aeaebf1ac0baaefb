/*
 * Shows a grid of menu buttons whose list comes from the server for the configured client type,
 * plus the app version label. onCreate registers the activity with MyActivityManager, takes its
 * title from the "name" extra, binds the views and starts loadbutton. When the server replies,
 * loadbutton fills the grid adapter. A tap reads the tapped MenuButton's type, id, name and catid
 * and uses the type to choose which screen to open and which extras to pass. The values from the
 * last tap are kept in fields.
 */
package cdv.liangping.mobilestation.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cdv.liangping.mobilestation.MyActivityManager;
import cdv.liangping.mobilestation.MyConfiguration;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.adapter.MenuButton_GirdAdpter;
import cdv.liangping.mobilestation.api.Abs;
import cdv.liangping.mobilestation.api.Api;
import cdv.liangping.mobilestation.data.MenuButton;
import cdv.liangping.mobilestation.view.NoScrollGridView;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MoreUI extends AbsActionUI implements View.OnClickListener {
    private String title;
    @Bind(R.id.versionName)
    TextView versionName;
    @Bind(R.id.more_girdview)
    NoScrollGridView more_girdview;
    private MenuButton_GirdAdpter mButton_GirdAdpter;
    private ArrayList<MenuButton> buttonlist;
    private String buttton_type;
    private String id;
    private String button_name;
    private String catid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        MyActivityManager manager = MyActivityManager.getInstance();
        ButterKnife.bind(this);
        // The activity is pushed onto the shared MyActivityManager right after binding, so the
        // manager can act on it later.
        manager.pushOneActivity(this);
        title = getIntent().getStringExtra("name");
        setTitle(title);
        // The request is asynchronous, so the grid stays empty until success fills it.
        loadbutton(MyConfiguration.clientType);
        more_girdview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long rowid) {
                // The tapped item is fetched from the adapter four times, once for each field, and
                // always at the same position.
                buttton_type = ((MenuButton) parent.getAdapter().getItem(position)).type;
                id = ((MenuButton) parent.getAdapter().getItem(position)).id;
                button_name = ((MenuButton) parent.getAdapter().getItem(position)).name;
                catid = ((MenuButton) parent.getAdapter().getItem(position)).catid;
                // Each type string opens its own screen. A type that matches no branch opens
                // nothing.
                if (buttton_type.equals("program")) {
                    Intent intent = new Intent(MoreUI.this, HomeActivity.class);
                    intent.putExtra("name", button_name);
                    intent.putExtra("id", id);
                    startActivity(intent);
                } else if (buttton_type.equals("live")) {
                    Intent intent = new Intent(MoreUI.this, LiveListUI.class);
                    intent.putExtra("type", buttton_type);
                    intent.putExtra("name", button_name);
                    startActivity(intent);
                } else if (buttton_type.equals("news")) {
                    Intent intent = new Intent(MoreUI.this, ShiXunActivity.class);
                    intent.putExtra("name", button_name);
                    startActivity(intent);
                } else if (buttton_type.equals("life")) {
                    Intent intent = new Intent(MoreUI.this, LiveListUI.class);
                    intent.putExtra("type", buttton_type);
                    intent.putExtra("name", button_name);
                    intent.putExtra("catid", catid);
                    startActivity(intent);
                } else if (buttton_type.equals("cqsale")) {
                    // "cqsale" and "kjhsale" open the same store screen and differ only in the
                    // fixed id passed: "1" or "2".
                    Intent intent = new Intent(MoreUI.this, StoreMainActivty.class);
                    intent.putExtra("name", button_name);
                    intent.putExtra("id", "1");
                    startActivity(intent);
                } else if (buttton_type.equals("kjhsale")) {
                    Intent intent = new Intent(MoreUI.this, StoreMainActivty.class);
                    intent.putExtra("name", button_name);
                    intent.putExtra("id", "2");
                    startActivity(intent);
                } else if (buttton_type.equals("about")) {
                    // The about page is a fixed URL shown in WebActivity through its "key:"
                    // extras.
                    String url = "http://portal.example:8089/home/about";
                    Intent intent = new Intent(MoreUI.this, WebActivity.class);
                    intent.putExtra("key:cntent_name", button_name);
                    intent.putExtra("key:load_url", url);
                    startActivity(intent);
                } else if (buttton_type.equals("down")) {
                    Intent intent = new Intent(MoreUI.this, DownLoadActivity.class);
                    intent.putExtra("name", button_name);
                    startActivity(intent);
                } else if (buttton_type.equals("option")) {
                    Intent intent = new Intent(MoreUI.this, FeedbackUI.class);
                    intent.putExtra("name", button_name);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    public void loadbutton(int client) {
        Api.get().postMORE(client, new Callback<Abs<MenuButton>>() {


            @Override
            public void success(Abs<MenuButton> result, Response arg1) {
                // The grid and the version label are set only when the server reports success and
                // returns at least one button. An empty list leaves both unset.
                if (result.isSuccess() && result.data.size() > 0) {
                    buttonlist = (ArrayList<MenuButton>) result.data;
                    mButton_GirdAdpter = new MenuButton_GirdAdpter(
                            MoreUI.this, buttonlist);
                    more_girdview.setAdapter(mButton_GirdAdpter);
                    versionName.setText("版本号 ："+ MyConfiguration.VersionName);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The toast text appends the Retrofit error to the "错误" prefix.
                makeToast("错误" + error);
            }
        });
    }

}
