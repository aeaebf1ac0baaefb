/*
 * Edits one profile value chosen by the TYPE extra. onCreate reads TYPE, TITLE and VALUE, then
 * shows a text field, a two-choice toggle, a list or a date picker. The name (type 0) and the
 * toggle choice (type 1) are written into the user stored in preferences and sent through
 * changeuser. Every other edit is handed straight back to the caller. Each path that completes
 * returns the result to the caller inside the launching intent under VALUE with RESULT_OK, then
 * finishes. The value field carries the pending result from done into the server callback.
 */
package cdv.liangping.mobilestation.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import cdv.liangping.mobilestation.MyConfiguration;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.adapter.AbsAdapter;
import cdv.liangping.mobilestation.api.Abs;
import cdv.liangping.mobilestation.api.GbApi;
import cdv.liangping.mobilestation.data.User;
import cdv.liangping.mobilestation.util.Holder;
import cdv.liangping.mobilestation.util.Preference;
import cdv.liangping.mobilestation.view.ClearEditText;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MineProfileEditUI extends AbsActionUI {
    /**
     * TYPE, TITLE and VALUE are intent extra keys; VALUE is read as the starting value and also
     * used to write the result back.
     */
    public static final String TYPE = "key:type";
    public static final String TITLE = "key:title";
    public static final String VALUE = "key:value";
    @Bind(R.id.edit)
    ClearEditText mEdit;
    @Bind(R.id.date)
    DatePicker mDate;
    @Bind(R.id.list)
    ListView mList;
    @Bind(R.id.address_edit)
    ClearEditText mAddressEdit;
    @Bind(R.id.done)
    TextView mDone;
    @Bind(R.id.address_done)
    TextView maddressDone;
    @Bind(R.id.item_value)
    TextView item_value;
    @Bind(R.id.item_value1)
    TextView item_value1;
    @Bind(R.id.item_selected)
    ImageView item_selected;
    @Bind(R.id.item_selected1)
    ImageView item_selected1;
    @Bind(R.id.ll_sex)
    LinearLayout ll_sex;
    @Bind(R.id.ll_one)
    LinearLayout ll_one;
    private String mTitle;
    /**
     * Type codes used below: 0 single-line name, 1 toggle, 3 area list plus free address, 4
     * multi-line text, 5 list from mGender, anything else the date picker.
     */
    private int mType;
    private String mValue;
    private List<String> mArea;
    private List<String> mGender;
    private Preference mPreference;
    private User mUser;
    private int sex;
    private String sex_value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_profile_edit);
        ButterKnife.bind(this);
        // The user JSON saved under SIGN_USER is deserialized once here; done mutates this copy,
        // and it is saved back only after the server reports success.
        mUser = new Gson().fromJson(getPreference().getString(MyConfiguration.SIGN_USER), User.class);
        mType = getIntent().getIntExtra(TYPE, 0);
        mValue = getIntent().getStringExtra(VALUE);
        mTitle = getIntent().getStringExtra(TITLE);
        setTitle(mTitle);
        // initData must run before the switch, because cases 3 and 5 hand mArea and mGender to the
        // adapter.
        initData();
        // mValue "1" maps to the first label and "2" to the second. Any other value leaves
        // sex_value null, so neither check in case 1 matches, and both marks keep their layout
        // visibility.
        if (mType == 1) {
            if (mValue.equals("1")) {
                sex_value = "男";
            } else if (mValue.equals("2")) {
                sex_value = "女";
            }
        }
        switch (mType) {
            // Case 0 deliberately falls into case 4: the name field becomes single-line, then both
            // types prefill the text.
            case 0:
                mEdit.setSingleLine();
            case 4:
                mEdit.setText(mValue);
                if (!TextUtils.isEmpty(mValue)) {
                    // Puts the cursor after the last character, so typing appends. It is skipped
                    // for an empty or null value.
                    mEdit.setSelection(mValue.length());
                }
                break;
            case 1:
                mEdit.setVisibility(View.GONE);
                // The match is against the labels shown in item_value and item_value1, not against
                // position, so the layout texts must equal the sex_value strings.
                if (item_value.getText().toString().equals(sex_value)) {
                    item_selected.setVisibility(View.VISIBLE);
                    item_selected1.setVisibility(View.GONE);
                } else if (item_value1.getText().toString().equals(sex_value)) {
                    item_selected1.setVisibility(View.VISIBLE);
                    item_selected.setVisibility(View.GONE);
                }
                ll_sex.setVisibility(View.VISIBLE);
                break;
            // In this type a tapped area row is returned through itemClick, while the typed
            // address is returned through maddressDone.
            case 3:
                mEdit.setVisibility(View.GONE);
                mDone.setVisibility(View.GONE);
                ll_one.setVisibility(View.VISIBLE);
                mList.setVisibility(View.VISIBLE);
                mList.setAdapter(new ItemAdapter(this, mArea));
                /**
                 * 提交注册地址数据
                 */
                maddressDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String address = mAddressEdit.getText().toString();
                        if (address.isEmpty()) {
                            makeToast("请输入地址");
                        } else {
                            // The result travels in the same intent that started this screen,
                            // overwriting the incoming VALUE.
                            getIntent().putExtra(VALUE, address);
                            setResult(RESULT_OK, getIntent());
                            finish();
                        }
                    }
                });
                break;
            case 5:
                mEdit.setVisibility(View.GONE);
                mDone.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
                mList.setAdapter(new ItemAdapter(this, mGender));
                break;
            // Covers type 2 and any unlisted code; done then formats the picked date.
            default:
                mEdit.setVisibility(View.GONE);
                mDate.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * done treats a visible item_selected as choice "1", so these two handlers decide what is
     * saved.
     */
    @OnClick(R.id.ll_boy)
    void onboy() {
        item_selected.setVisibility(View.VISIBLE);
        item_selected1.setVisibility(View.GONE);
    }

    @OnClick(R.id.ll_girl)
    void ongirl() {
        item_selected1.setVisibility(View.VISIBLE);
        item_selected.setVisibility(View.GONE);
    }

    @OnClick(R.id.done)
    void done() {
        if (mType == 0) {
            // Concatenating with "" turns the Editable into a String.
            value = mEdit.getText() + "";
            if (TextUtils.isEmpty(value)) {
                mEdit.anim();
                Toast.makeText(this, "请输入" + mTitle, Toast.LENGTH_LONG).show();
                return;
            }
            mUser.name = value;
        } else if (mType == 1) {
            if (item_selected.getVisibility() == View.VISIBLE) {
                value = "1";
            } else {
                value = "2";
            }
            // value is always "1" or "2" here, so parseInt cannot fail.
            mUser.sex = Integer.parseInt(value);
        } else {
            // 其他类型（文本、日期）不在资料接口中，交回调用者
            value = mType == 4 ? mEdit.getText() + "" : mDate.getYear() + "-" + (mDate.getMonth() + 1) + "-" + mDate.getDayOfMonth();
            getIntent().putExtra(VALUE, value);
            setResult(RESULT_OK, getIntent());
            finish();
            return;
        }
        // The screen does not finish here; changeuser's callback finishes it on success, so a
        // failed request keeps the user on the screen.
        changeuser(mUser.uid, mUser.name, mUser.sex, mUser.head_picture);

    }

    /**
     * Set by done and read later in changeuser's success callback, so it must be assigned before
     * changeuser is called.
     */
    String value;

    @OnItemClick(R.id.list)
    void itemClick(int position) {
        if (mType == 1) {
            getIntent().putExtra(VALUE, position + "");
        } else {
            getIntent().putExtra(VALUE, (mType == 5 ? mGender : mArea).get(position));
        }
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * Fixed choices: 38 area names for type 3, and the same two labels used by the toggle for type
     * 5.
     */
    public void initData() {
        mArea = new ArrayList<String>();
        mArea.add("渝中区");
        mArea.add("渝北区");
        mArea.add("江北区");
        mArea.add("沙坪坝区");
        mArea.add("九龙坡区");
        mArea.add("大渡口区");
        mArea.add("巴南区");
        mArea.add("南岸区");
        mArea.add("万州区");
        mArea.add("涪陵区");
        mArea.add("北碚区");
        mArea.add("綦江区");
        mArea.add("大足区");
        mArea.add("黔江区");
        mArea.add("长寿区");
        mArea.add("江津区");
        mArea.add("合川区");
        mArea.add("永川区");
        mArea.add("南川区");
        mArea.add("潼南县");
        mArea.add("铜梁县");
        mArea.add("荣昌县");
        mArea.add("璧山县");
        mArea.add("梁平县");
        mArea.add("城口县");
        mArea.add("丰都县");
        mArea.add("垫江县");
        mArea.add("武隆县");
        mArea.add("忠县");
        mArea.add("开县");
        mArea.add("云阳县");
        mArea.add("奉节县");
        mArea.add("巫山县");
        mArea.add("巫溪县");
        mArea.add("石柱土家族自治县");
        mArea.add("秀山土家族苗族自治县");
        mArea.add("酉阳土家族苗族自治县");
        mArea.add("彭水苗族土家族自治县");

        mGender = new ArrayList<String>();
        mGender.add("男");
        mGender.add("女");
    }

    /**
     * Sends uid, name, sex and head_pic in one profile request; all four come from mUser, so
     * unchanged fields are sent as they are stored.
     */
    public void changeuser(final int uid, final String name, final int sex, final String head_pic) {
        GbApi.getGbApi().userprofile(uid, name, sex, head_pic,
                new Callback<Abs>() {
                    @Override
                    public void success(Abs result, Response response) {
                        // Success needs both a transport success and status equal to the string
                        // "true". Any other status only shows a toast.
                        if (result.status.equals("true")) {
                            Toast.makeText(MineProfileEditUI.this, "修改成功", Toast.LENGTH_LONG).show();
                            // The updated mUser is saved back under SIGN_USER, so later reads of
                            // the stored user see the edit.
                            getPreference().put(MyConfiguration.SIGN_USER, new Gson().toJson(mUser));
                            getIntent().putExtra(VALUE, value);
                            setResult(RESULT_OK, getIntent());
                            finish();
                        } else {
                            Toast.makeText(MineProfileEditUI.this, "修改失败", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(MineProfileEditUI.this, "网络异常", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Row adapter for mList. Rows show the string and mark the one equal to the current mValue.
     */
    public class ItemAdapter extends AbsAdapter<String> {


        public ItemAdapter(Context context) {
            super(context);
        }

        public ItemAdapter(Context context, List<String> data) {
            super(context, data);
        }

        @Override
        public int newView(int position) {
            return R.layout.list_item_edit;
        }

        @Override
        public void bindView(Holder holder, String item) {
            holder.setText(R.id.item_value, item);
            int position = holder.getPosition();
            // For type 1 the row position as text is compared with mValue, and otherwise the row
            // text is. With type 5 and mValue equal to mGender.get(1), only row 1 shows its mark
            // and the others are made invisible.
            if (mType == 1) {
                if ((position + "").equals(mValue)) {
                    holder.setVisibility(R.id.item_selected, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.item_selected, View.INVISIBLE);
                }
            } else {
                if (item.equals(mValue)) {
                    holder.setVisibility(R.id.item_selected, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.item_selected, View.INVISIBLE);
                }
            }
        }
    }
}
