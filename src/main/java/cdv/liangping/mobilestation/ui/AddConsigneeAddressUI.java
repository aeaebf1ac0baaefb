/*
 * Screen for adding a new delivery address or editing an existing one. onCreate starts in add
 * mode, or, when an Address arrives as the "item" extra, fills the form, swaps the add button for
 * the update button and keeps the original values and region ids. The area is picked in
 * AreaSelectionUI, and its result sets the area text and the province, city and county ids that
 * later go to the server. Each submit handler checks the fields in a fixed order and sends at most
 * one request per second. A reply with status "1" sets RESULT_OK and closes the screen. A
 * cascading province/city/district spinner loader, with two name-keyed caches, also lives here.
 */
package cdv.liangping.mobilestation.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.api.Abs;
import cdv.liangping.mobilestation.api.AbsObject;
import cdv.liangping.mobilestation.api.GbApi;
import cdv.liangping.mobilestation.data.Address;
import cdv.liangping.mobilestation.data.Area;
import cdv.liangping.mobilestation.util.Log;
import cdv.liangping.mobilestation.util.Regex;
import cdv.liangping.mobilestation.view.LoadingDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddConsigneeAddressUI extends AbsActionUI {
    @Bind(R.id.confirm_add_consignee)
    Button mAddConsigneeBtn;

    @Bind(R.id.edit_street)
    EditText mEditStreetView;

    @Bind(R.id.tv_area)
    TextView mAreaShowTv;

    @Bind(R.id.spinner_city)
    Spinner mSpinnerCity;

    @Bind(R.id.edit_name)
    EditText mEditNameView;

    @Bind(R.id.spinner_province)
    Spinner mSpinnerProvince;

    @Bind(R.id.edit_phone)
    EditText mEditPhoneView;

    @Bind(R.id.edit_area)
    TextView mEditAreaView;

    @Bind(R.id.checkbox_moren)
    CheckBox mCheckBoxDefault;

    @Bind(R.id.confirm_update_consignee)
    Button mUpdateConsigneeBtn;
    @Bind(R.id.spinner_area)
    Spinner mSpinnerArea;
    /**
     * Shown for the whole add or update request and dismissed in both the success and the failure
     * callback.
     */
    private LoadingDialog dialog;

    /**
     * Starts at creation time, so a submit within the first second after opening is ignored. For
     * example, a tap 800 ms in gives 800, which is not > 1000, and nothing is sent.
     */
    private long lastTime = System.currentTimeMillis();
    /**
     * 所有省
     */
    protected List<Area> mProvinceDatas;
    /**
     * 当前市的名称
     */
    protected String mCurrentCityName;
    /**
     * 当前省的名称
     */
    protected String mCurrentProviceName;
    /**
     * 当前区的名称
     */
    protected String mCurrentDistrictName ="";

    /**
     * key - 省 value - 市
     */
    protected Map<String, List<Area>> mCitisDatasMap = new HashMap<String, List<Area>>();
    /**
     * key - 市 values - 区
     */
    protected Map<String, List<Area>> mDistrictDatasMap = new HashMap<String, List<Area>>();

    /**
     * Snapshot of the form as loaded from the passed Address. onUpdateClick compares against it to
     * detect an edit with no changes. These are only assigned in edit mode.
     */
    private String old_deliName;
    private String old_deliTel;
    private String old_deliAreaAddr;
    private String old_deliAddr;
    private int old_moren;
    private String mChooseArea;
    /**
     * The two request codes tell the results apart in onActivityResult. Only REQUEST_CODE_ADDRESS
     * is started from this class.
     */
    private static final int KEY_REQUEST_CODE = 0x1000;
    private static final int REQUEST_CODE_ADDRESS = 1001;
    private int model_id;
    /**
     * Region ids sent with every add or update. They come from the passed Address in edit mode and
     * are overwritten by each OK result from the area picker. Otherwise they keep the int default
     * of 0.
     */
    private int provinceId, cityId, countyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_consignee_address);
        // Must follow setContentView so the binder can find the layout's views.
        ButterKnife.bind(this);
        setTitle(R.string.add_consignee_address);
        dialog = new LoadingDialog(this);
        Address item = (Address) getIntent().getSerializableExtra("item");
        // No item means add mode. The form keeps its layout defaults and none of the snapshot
        // fields are set.
        if (item == null) {
            return;
        } else {
            mEditNameView.setText(item.getUserName());
            mEditPhoneView.setText(item.getTel());
            mEditAreaView.setText(item.getArea());
            mEditStreetView.setText(item.getDetailContent());
            mAddConsigneeBtn.setVisibility(View.GONE);
            mUpdateConsigneeBtn.setVisibility(View.VISIBLE);

            // moren is stored as 1 for the default address and 0 otherwise. old_moren keeps the
            // same encoding so it can be compared with the checkbox later.
            if (item.getMoren() == 1) {
                mCheckBoxDefault.setChecked(true);
                old_moren = 1;
            } else
                old_moren = 0;
            setTitle("收货地址详情");
            // The snapshot is read back from the views after setText, so it has the same string
            // form that getText() will return when onUpdateClick compares.
            old_deliName = mEditNameView.getText().toString();
            old_deliTel = mEditPhoneView.getText().toString();
            old_deliAreaAddr = mEditAreaView.getText().toString();
            old_deliAddr = mEditStreetView.getText().toString();
            // The address id that updateAddress sends to identify the record being edited.
            model_id = item.getId();
            provinceId = item.province_id;
            cityId = item.city_id;
            countyId = item.county_id;
        }
    }

    /**
     * 设置省市区列表监听
     */
    private void setSpinnerLisenter() {
        mSpinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the new province name, then rebuilds the city list. updateCities reads
                // the spinner position again itself.
                mCurrentProviceName = mProvinceDatas.get(position).getName();
                updateCities();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mSpinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the chosen Area from the spinner's own adapter, so it matches whichever
                // city list was loaded last.
                Area areaFromSpinner = (Area) parent.getItemAtPosition(position);
                mCurrentCityName = areaFromSpinner.getName();
                updateAreas();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mSpinnerArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Area areaFromSpinner = (Area) parent.getItemAtPosition(position);
                mCurrentDistrictName = areaFromSpinner.getName();
                // Shows province, city and district names joined with no separator. For example,
                // names "P", "C" and "D" display as "PCD".
                StringBuffer sb = new StringBuffer();
                sb.append(mCurrentProviceName);
                sb.append(mCurrentCityName);
                sb.append(mCurrentDistrictName);
                mAreaShowTv.setText(sb);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * 初始化省市区区域选择控件数据
     */
    private void initProvinceDatas() {
        // Asks GbApi for areas under parent id 0 and treats the returned list as the province
        // list.
        GbApi.getGbApi().getArea(0, new Callback<AbsObject<List<Area>>>() {
            public void success(AbsObject<List<Area>> presList, Response response) {

                mProvinceDatas = presList.data;
                // An empty province list leaves the spinner without an adapter and skips the city
                // and district refresh.
                if (mProvinceDatas.size() != 0) {
                    ArrayAdapter<Area> adapter = new ArrayAdapter<Area>(AddConsigneeAddressUI.this,
                            android.R.layout.simple_spinner_item, mProvinceDatas);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mSpinnerProvince.setAdapter(adapter);
                    // Fills the city and then the district spinner for the initially selected
                    // province.
                    updateCities();
                    updateAreas();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                System.out.println("11");
            }
        });

    }


    /**
     * 根据当前的省，更新市区显示
     */
    private void updateCities() {
        int pCurrent = mSpinnerProvince.getSelectedItemPosition();
        mCurrentProviceName = mProvinceDatas.get(pCurrent).getName();
        // City lists are cached by province name, so revisiting a province reuses the earlier
        // fetch.
        List<Area> mCitisDatas = mCitisDatasMap.get(mCurrentProviceName);

        // A cached empty list fails this test, so provinces with no cities are fetched again every
        // time.
        if (mCitisDatas != null && mCitisDatas.size() != 0) {
            ArrayAdapter<Area> adapter = new ArrayAdapter<Area>(this,
                    android.R.layout.simple_spinner_item, mCitisDatas);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerCity.setAdapter(adapter);
        } else {
            // Cache miss: cities are loaded asynchronously with the selected province's id as the
            // parent.
            GbApi.getGbApi().getArea(mProvinceDatas.get(pCurrent).getId(), new Callback<AbsObject<List<Area>>>() {
                public void success(AbsObject<List<Area>> mCitisList, Response response) {
                    List<Area> mCitisDatas = mCitisList.data;
                    ArrayAdapter<Area> adapter = new ArrayAdapter<Area>(AddConsigneeAddressUI.this,
                            android.R.layout.simple_spinner_item, mCitisDatas);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mSpinnerCity.setAdapter(adapter);
                    // The list is cached even when empty. The key is the province name current
                    // when the reply arrives.
                    mCitisDatasMap.put(mCurrentProviceName, mCitisDatas);
                    // An empty adapter leaves nothing selected, so the city listener never runs
                    // and the district refresh is called here instead.
                    if (mCitisDatas.isEmpty()) {
                        updateAreas();
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }


    }

    private void updateAreas() {
        int pCurrent;
        // With no city selected, index 0 is used as the city position.
        if (mSpinnerCity.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
            pCurrent = 0;
        } else {
            pCurrent = mSpinnerCity.getSelectedItemPosition();
        }
        List<Area> areaList = null;
        // Without a cached city list for the province, no district cache lookup is possible.
        if (mCitisDatasMap.get(mCurrentProviceName) == null) {
            areaList = null;
        } else {
            // Also resets mCurrentCityName from the cached list, so the district cache key matches
            // the city shown.
            mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName).get(pCurrent).getName();
            areaList = mDistrictDatasMap.get(mCurrentCityName);
        }


        // A cached non-empty district list is shown directly. Otherwise the districts are fetched.
        if (areaList != null && areaList.size() != 0) {
            ArrayAdapter<Area> adapter = new ArrayAdapter<Area>(this,
                    android.R.layout.simple_spinner_item, areaList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerArea.setAdapter(adapter);
        } else {
            int city_id;
            // With no cached city list, the parent id comes from the selected province entry's
            // city id field instead of a city's id.
            if (mCitisDatasMap.get(mCurrentProviceName) == null) {
                city_id = Integer.valueOf(mProvinceDatas.get(mSpinnerProvince.getSelectedItemPosition()).getCity_id());
            } else {
                city_id = mCitisDatasMap.get(mCurrentProviceName).get(pCurrent).getId();
            }
            GbApi.getGbApi().getArea(city_id, new Callback<AbsObject<List<Area>>>() {
                public void success(AbsObject<List<Area>> districtList, Response response) {
                    List<Area> areaList = districtList.data;
                    ArrayAdapter<Area> adapter = new ArrayAdapter<Area>(AddConsigneeAddressUI.this,
                            android.R.layout.simple_spinner_item, areaList);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mSpinnerArea.setAdapter(adapter);
                    // Only non-empty district lists are cached. A city with no districts is
                    // fetched again on every refresh.
                    if (!areaList.isEmpty()) {
                        mDistrictDatasMap.put(mCurrentCityName, areaList);
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }

    }

    @OnClick(R.id.edit_area)
    void onAreaClick() {
        // The picker's reply arrives in onActivityResult under REQUEST_CODE_ADDRESS.
        Intent intent = new Intent(this, AreaSelectionUI.class);
        startActivityForResult(intent, REQUEST_CODE_ADDRESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that are not RESULT_OK, or that carry other request codes, leave the form and
        // ids unchanged.
        if (requestCode == KEY_REQUEST_CODE && resultCode == RESULT_OK) {
            String value = data.getStringExtra("key:value");
            mChooseArea = value;
            mEditAreaView.setText(value);
        } else if (requestCode == REQUEST_CODE_ADDRESS && resultCode == RESULT_OK) {
            String area = data.getStringExtra("area");
            // Any id missing from the reply becomes 0 and is sent that way on the next add or
            // update.
            provinceId = data.getIntExtra("provinceId",0);
            cityId = data.getIntExtra("cityId",0);
            countyId = data.getIntExtra("countyId",0);
            mEditAreaView.setText(area);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 添加新收货地址
    @OnClick(R.id.confirm_add_consignee)
    void onClick() {
        // Fields are checked in order: name, phone, area, street. The first failure sets cancel
        // and focusView, so only that field's message shows and later checks are skipped.
        boolean cancel = false;
        View focusView = null;
        String msg = "";

        // 姓名
        String editName = mEditNameView.getText().toString();
        if (TextUtils.isEmpty(editName)) {
            cancel = true;
            focusView = mEditNameView;
            msg = "姓名不能为空哦！";
        }
        // 电话
        String editPhone = mEditPhoneView.getText().toString();
        if (!cancel) {
            if (TextUtils.isEmpty(editPhone)) {
                cancel = true;
                focusView = mEditPhoneView;
                msg = "电话不能为空哦！";
            }
            // A phone number that fails Regex.isValidTelPhone gets its own toast and returns at
            // once, before the area and street are checked.
            if (Regex.isValidTelPhone(editPhone) == false) {
                makeToast("请输入有效的电话号码！");
                return;
            }
        }
        // 地区
        String editArea = mEditAreaView.getText().toString();
        if (!cancel && TextUtils.isEmpty(editArea)) {
            cancel = true;
            focusView = mEditAreaView;
            msg = "地区不能为空哦！";
        }
        // 街道地址
        String editStreet = mEditStreetView.getText().toString();
        if (!cancel && TextUtils.isEmpty(editStreet)) {
            cancel = true;
            focusView = mEditStreetView;
            msg = "街道不能为空哦！";
        }

        // focusView is non-null here, because every branch that sets cancel also sets it.
        if (cancel) {
            focusView.requestFocus();
            makeToast(msg);
        } else {
            int moren = 0;
            if (mCheckBoxDefault.isChecked()) moren = 1;
            long currentTime = System.currentTimeMillis();
            Log.e("currentTime - lastTime" + (currentTime - lastTime));
            // Throttle. With lastTime = 5000 ms, a tap at 5900 is dropped silently and a tap at
            // 6100 sends the request and sets lastTime to 6100. The window counts from sending,
            // not from the reply.
            if (currentTime - lastTime > 1000) {
                addAddress(editName, editPhone, "" + editArea, editStreet, moren);

                lastTime = currentTime;
            }
        }
    }

    // 更新收货地址
    @OnClick(R.id.confirm_update_consignee)
    void onUpdateClick() {
        // Unlike onClick, the phone is only checked for emptiness here, with no format check.
        boolean unchanged = false;
        boolean cancel = false;
        View focusView = null;
        String msg = "";

        // 姓名
        String editName = mEditNameView.getText().toString();
        if (TextUtils.isEmpty(editName)) {
            cancel = true;
            focusView = mEditNameView;
            msg = "姓名不能为空哦！";
        }
        // 电话
        String editPhone = mEditPhoneView.getText().toString();
        if (!cancel && TextUtils.isEmpty(editPhone)) {
            cancel = true;
            focusView = mEditPhoneView;
            msg = "电话不能为空哦！";
        }
        // 地区
        String editArea = mEditAreaView.getText().toString();
        if (!cancel && TextUtils.isEmpty(editArea)) {
            cancel = true;
            focusView = mEditAreaView;
            msg = "地区不能为空哦！";
        }
        // 街道地址
        String editStreet = mEditStreetView.getText().toString();
        if (!cancel && TextUtils.isEmpty(editStreet)) {
            cancel = true;
            focusView = mEditStreetView;
            msg = "街道不能为空哦！";
        }
        int moren = 0;
        if (mCheckBoxDefault.isChecked()) moren = 1;

        // Only the five visible values are compared. The region ids are not compared, so a new
        // area that gives the same area text counts as unchanged.
        unchanged = old_deliName.equals(editName) && old_deliTel.equals(editPhone) &&
                old_deliAreaAddr.equals(editArea) && old_deliAddr.equals(editStreet) &&
                old_moren == moren;
        // Runs after the field checks and replaces any earlier message and focus with "no
        // changes".
        if (unchanged) {
            cancel = true;
            focusView = mEditNameView;
            msg = "信息没有任何修改";
        }
        if (cancel) {
            focusView.requestFocus();
            makeToast(msg);
        } else {
            long currentTime = System.currentTimeMillis();
            Log.e("currentTime - lastTime" + (currentTime - lastTime));
            if (currentTime - lastTime > 1000) {
                // Sends model_id and the logged-in user's uid together with the current region
                // ids.
                updateAddress(model_id, getLoginUser().getUid(),editName,editPhone,editArea,editStreet,moren);

                lastTime = currentTime;
            }
        }
    }

    private void addAddress(String addrName,String addrPhone,
                            String addrArea,String addrStreet,int moren) {


        // The dialog blocks the screen until one of the two callbacks dismisses it.
        dialog.show();
        GbApi.getGbApi().AddNewAddress(provinceId, cityId, countyId,
                MyApplication.getLoginUser().getUid(),
                addrName, addrPhone, addrArea, addrStreet,moren,
                new Callback<Abs<String>>() {
                    public void success(Abs<String> orderAbs, Response response) {
                        dialog.dismiss();
                        // Only status "1" counts as success. Any other status just dismisses the
                        // dialog, and the screen stays open with no message.
                        if (orderAbs.status.equals("1")) {
                            makeToast("收货地址添加成功");
                            // RESULT_OK lets the calling screen know an address was saved before
                            // this one closes.
                            AddConsigneeAddressUI.this.setResult(Activity.RESULT_OK);
                            finish();

                        }


                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On a network or conversion error, the user sees a toast and the screen
                        // stays open so they can retry.
                        dialog.dismiss();
                        makeToast("收货地址添加失败");
                        System.out.println("1");

                    }
                });


    }

    // 更新地址任务
    private void updateAddress(int addressId,int user_id,String user_name,String tel,String area,
                               String address_content,int moren) {
        dialog.show();
        // addressId is passed after user_id in this call, which is the reverse of this method's
        // own parameter order.
        GbApi.getGbApi().updateNewAddress(provinceId, cityId, countyId, user_id, addressId, user_name, tel, area, address_content,moren,
                new Callback<Abs<String>>() {
                    public void success(Abs<String> orderAbs, Response response) {
                        dialog.dismiss();
                        // As with adding, a status other than "1" leaves the screen open with no
                        // message.
                        if (orderAbs.status.equals("1")) {
                            makeToast("收货地址修改成功");
                            AddConsigneeAddressUI.this.setResult(Activity.RESULT_OK);
                            finish();
                        }


                    }

                    @Override
                    public void failure(RetrofitError error) {
                        dialog.dismiss();
                        makeToast("收货地址修改失败");
                        // Unlike a failed add, a failed update closes the screen. No result is
                        // set, so the caller gets the default RESULT_CANCELED.
                        finish();
                    }
                });
    }
}
