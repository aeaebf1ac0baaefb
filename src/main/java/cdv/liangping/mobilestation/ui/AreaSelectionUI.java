/*
 * Lets the user drill down through levels of areas and returns the chosen path to the caller. Each
 * request asks GbApi for the children of an area id, starting from 0, and this activity is the
 * callback. A non-empty reply replaces the shown list. An empty reply ends the selection: the
 * joined names and the three recorded ids go into the result Intent and the activity finishes.
 * Click handling and the callback share area and count, along with the shown copies that record
 * what the visible list was loaded for.
 */
package cdv.liangping.mobilestation.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.adapter.AreaSelctionAdapter;
import cdv.liangping.mobilestation.api.AbsObject;
import cdv.liangping.mobilestation.api.GbApi;
import cdv.liangping.mobilestation.data.Area;
import cdv.liangping.mobilestation.util.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 选择地区界面
 *
 */
public class AreaSelectionUI extends AbsUI implements retrofit.Callback<AbsObject<List<Area>>>{

    @Bind(R.id.tv_show_address) TextView mAddressTv;
    @Bind(R.id.listview_address) ListView mAddressListv;

    private AreaSelctionAdapter mAreaSelctionAdapter;
    private List<Area> areaList = new ArrayList<>();
    /**
     * Ids recorded per level; a level never reached keeps the int default 0 in the result.
     */
    private int provinceId,cityId,countyId; //id
    private String area = new String(); //地区名
    /**
     * Level of the next click: 1 records a province id, 2 a city id, and any higher value a county
     * id.
     */
    private int count = 1;
    private String shownArea = area; // 当前列表之前已选的地区名
    private int shownCount = count; // 当前列表的级别

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_areaselection);
        ButterKnife.bind(this);
        setData(0);
        initListener();
    }

    private void setData(int area_id) {
        GbApi.getGbApi().getArea(area_id,this);
    }

    private void initListener() {
        //ListView地区列表点击监听
        mAddressListv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(!Utils.isFastClick()){
                    // 从当前列表这一级选起（上次点击的请求可能未成功）
                    area = shownArea;
                    count = shownCount;
                    //设置地址显示
                    area += areaList.get(position).getName();
                    mAddressTv.setText(area);
                    if(count ==1){ // 对省级ID进行记录
                        provinceId = areaList.get(position).getId();
                        count++;
                    }else if (count == 2) { //对市级ID进行记录
                        cityId = areaList.get(position).getId();
                        count++;
                    }else{ //对县级ID进行记录
                        countyId = areaList.get(position).getId();
                    }
                    //地址列表刷新
                    setData(areaList.get(position).getId());
                }
            }
        });
    }
    @Override
    public void success(AbsObject<List<Area>> listAbs, Response response) {
        // A status other than "1" is ignored, so the current list and the shown copies stay as
        // they were.
        if (listAbs.status.equals("1")) {
            if(listAbs.data == null || listAbs.data.isEmpty()){
                // 下级地区列表为空，说明地址已选择完毕，返回所选地址
                Intent intent = new Intent();
                intent.putExtra("area", area);
                intent.putExtra("provinceId", provinceId);
                intent.putExtra("cityId", cityId);
                intent.putExtra("countyId", countyId);
                setResult(RESULT_OK, intent);
                finish();
                return;
            }
            areaList = listAbs.data;
            // The running name and level become the shown copies only once a child list has
            // actually arrived.
            shownArea = area;
            shownCount = count;
            RefreshListView(areaList);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        makeToast("网络错误");
    }

    /**
     * 刷新地区选择listview数据
     */
    private void RefreshListView(List<Area> list) {
        if(mAreaSelctionAdapter == null){
            mAreaSelctionAdapter = new AreaSelctionAdapter(this,list);
            mAddressListv.setAdapter(mAreaSelctionAdapter);
        }else {
            mAreaSelctionAdapter.refresh(list);
        }
    }
}
