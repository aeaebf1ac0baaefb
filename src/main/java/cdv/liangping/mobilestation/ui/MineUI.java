/*
 * Shows the signed-in user's profile page, which includes order and ad counts, the avatar, name
 * and gender, and offers a logout action. onResume reads the stored user from preferences and
 * calls usercenter, which fills the views from the server. Name and gender edits go through
 * MineProfileEditUI and come back in onActivityResult under request code 1001. A new avatar moves
 * from the album picker (FROM_ALBUM) to the crop screen (FROM_CATE). A background thread then
 * uploads the cropped bitmap by FTP and posts the returned path to handler, which shows the image
 * and calls changeuser. mUser is shared by all of these steps, and the click and result handlers
 * read it without null checks.
 */
package cdv.liangping.mobilestation.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cdv.liangping.mobilestation.MyConfiguration;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.api.Abs;
import cdv.liangping.mobilestation.api.GbApi;
import cdv.liangping.mobilestation.data.User;
import cdv.liangping.mobilestation.data.Userdata;
import cdv.liangping.mobilestation.upload.FTPUpload;
import cdv.liangping.mobilestation.view.RoundedImageView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MineUI extends AbsActionUI implements View.OnClickListener {
    /**
     * These have the same values as Android's Activity result codes, so resultCode can be compared
     * with RESULT_OK (-1) in onActivityResult.
     */
    public static final int RESULT_CANCELED = 0;
    public static final int RESULT_OK = -1;
    public static final int RESULT_FIRST_USER = 1;
    /**
     * This is the request code for the album pick. Its result goes straight on to startPhotoZoom.
     */
    public int FROM_ALBUM = 1002;
    /**
     * This is the request code for the crop screen. Its result carries the cropped bitmap to
     * upload.
     */
    public int FROM_CATE = 1003;

    /**
     * Profile data used for edits and uploads. It is reloaded from the SIGN_USER preference on
     * every onResume, and changeuser writes it back to that preference after the server accepts a
     * change.
     */
    User mUser;
    @Bind(R.id.profile_head)
    RoundedImageView mProfileHead;
    @Bind(R.id.user_img)
    RoundedImageView mUserImg;
    @Bind(R.id.mine_order)
    LinearLayout ll_mine_order;
    @Bind(R.id.profile_gender_frame)
    LinearLayout ll_profile_gender_frame;
    @Bind(R.id.profile_name_frame)
    LinearLayout ll_profile_name_frame;
    @Bind(R.id.mine_address)
    LinearLayout ll_mine_address;
    @Bind(R.id.service)
    LinearLayout ll_service;
    @Bind(R.id.profile_name)
    TextView profile_name;
    @Bind(R.id.profile_gender)
    TextView profile_gender;
    @Bind(R.id.user_name)
    TextView user_name;
    @Bind(R.id.user_frame)
    RelativeLayout rl_user_frame;
    @Bind(R.id.oder_number)
    TextView oder_number;
    @Bind(R.id.add_number)
    TextView add_number;
    @Bind(R.id.iv_sex)
    ImageView iv_sex;
    /**
     * 头像上传结果处理
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The server path is prefixed with the image host to build the URL. The same URL
                // feeds both avatar views, and the path is then sent to the server together with
                // the current name and sex.
                mUser.head_picture = "" + msg.obj;
                Picasso.with(MineUI.this)
                        .load("http://images.example:8090" + mUser.head_picture)
                        .placeholder(R.drawable.video_default)
                        .into(mProfileHead);
                Picasso.with(MineUI.this)
                        .load("http://images.example:8090" + mUser.head_picture)
                        .placeholder(R.drawable.video_default)
                        .into(mUserImg);
                changeuser(mUser.uid, mUser.name, mUser.sex,
                        mUser.head_picture);
            } else {
                Toast.makeText(MineUI.this, "上传失败", Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        ButterKnife.bind(this);
        setTitle("个人资料");
        setMoreText("注销");
        // Fixes the user header frame at full width and a height of 550.
        setViewWH(rl_user_frame, FrameLayout.LayoutParams.MATCH_PARENT, 550);
        // On a fresh create mUser is still null, so this call returns at once. The first real load
        // comes from onResume, which runs right after.
        usercenter();
        mProfileHead.setOnClickListener(this);
        ll_profile_name_frame.setOnClickListener(this);
        ll_profile_gender_frame.setOnClickListener(this);
        ll_mine_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MineUI.this, MineOrderUI.class));
            }
        });
        ll_mine_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MineUI.this, MineAddressActivity.class));
            }
        });
        ll_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MineUI.this, Service_MessageUI.class));
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the user back from its JSON form each time the screen returns to the foreground.
        // If the stored value yields null, usercenter skips the request.
        mUser = new Gson().fromJson(getPreference().getString(MyConfiguration.SIGN_USER), User.class);
        usercenter();
    }

    @Override
    public void onMore() {
        super.onMore();
        new AlertDialog.Builder(this)
                .setTitle("账号管理")
                .setMessage("你确定退出登录吗?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // finish() does not stop the rest of this method, so clearUser still runs
                        // and blanks the stored user.
                        finish();
                        clearUser();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).create().show();
    }

    public void clearUser() {
        getPreference().put(MyConfiguration.SIGN_USER, "");
    }

    @Override
    public void onClick(View view) {
        // The name and gender rows share this intent and its extras. The avatar case returns
        // early, so it skips the shared startActivityForResult below. Views with other ids would
        // open the editor with no extras.
        Intent i = new Intent(this, MineProfileEditUI.class);

        switch (view.getId()) {
            case R.id.profile_name_frame:
                // TYPE 0 stands for the name and TYPE 1 for the gender. onActivityResult uses the
                // same numbers to decide which field the returned VALUE updates.
                i.putExtra(MineProfileEditUI.TYPE, 0);
                i.putExtra(MineProfileEditUI.VALUE, mUser.name);
                i.putExtra(MineProfileEditUI.TITLE, "昵称");
                break;
            case R.id.profile_gender_frame:
                i.putExtra(MineProfileEditUI.TYPE, 1);
                // Gender is passed as text, for example "1". It is parsed back with
                // Integer.parseInt when the editor returns.
                i.putExtra(MineProfileEditUI.VALUE, "" + mUser.sex);
                i.putExtra(MineProfileEditUI.TITLE, "性别");
                break;
            case R.id.profile_head:
                Intent getAlbum = new Intent(Intent.ACTION_PICK, null);
                getAlbum.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(getAlbum, FROM_ALBUM);
                return;
        }
        startActivityForResult(i, 1001);
    }

    /*二次裁剪
    * */
    public void startPhotoZoom(Uri uri) {
        // Asks a crop activity for a square image, with the bitmap returned in the "data" extra
        // because return-data is true.
        Intent zoomIntent = new Intent("com.android.camera.action.CROP");
        zoomIntent.setDataAndType(uri, "image/*");
        zoomIntent.putExtra("crop", "true");
        zoomIntent.putExtra("aspectX", 1);
        zoomIntent.putExtra("aspectY", 1);
        // The output side scales with screen width using integer math. For example, a width of
        // 1080 gives 1080*100/720 = 150 px and a width of 720 gives 100 px.
        zoomIntent.putExtra("outputX", getScreenWidth() * 100 / 720);
        zoomIntent.putExtra("outputY", getScreenWidth() * 100 / 720);
        zoomIntent.putExtra("return-data", true);
        startActivityForResult(zoomIntent, FROM_CATE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results are ignored, so the user's data stays as it was.
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                //再次获取个人档案成功后,应用信息
                int type = data.getIntExtra(MineProfileEditUI.TYPE, 0);
                String value = data.getStringExtra(MineProfileEditUI.VALUE);
                switch (type) {
                    case 0:
                        mUser.name = value;
                        profile_name.setText(mUser.name);
                        user_name.setText(mUser.name);
                        break;
                    case 1:
                        // Value 1 shows 男 and the boy icon. Any other number shows 女 and the girl
                        // icon.
                        mUser.sex = Integer.parseInt(value);
                        profile_gender.setText(mUser.sex == 1 ? "男" : "女");
                        if (mUser.sex == 1) {
                            iv_sex.setImageResource(R.drawable.boy);
                        } else {
                            iv_sex.setImageResource(R.drawable.girl);
                        }
                        break;
                }
            } else if (requestCode == FROM_ALBUM) {
                Uri uri = data.getData();
                startPhotoZoom(uri);//启动剪裁方法。
            } else if (requestCode == FROM_CATE) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // This is the cropped bitmap the crop activity put in the "data" extra.
                    final Bitmap bitmap = bundle.getParcelable("data");
                    // The FTP upload runs on its own thread so the network call stays off the UI
                    // thread. Its outcome reaches the UI only through handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message message = handler.obtainMessage();
                            String result = null;
                            try {
                                // An exception leaves result null, so it is reported the same way
                                // as an empty result: what 0 and the failure toast.
                                result = FTPUpload.ftpUpload(mUser.uid + "", FTPUpload.Type.IMAGE, bitmap2Stream(bitmap));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (TextUtils.isEmpty(result)) {
                                message.what = 0;
                            } else {
                                message.what = 1;
                                message.obj = result;
                            }
                            handler.sendMessage(message);
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Encodes the whole bitmap into memory and returns a stream over those bytes. PNG is lossless,
     * so Android ignores the quality value 70.
     */
    private InputStream bitmap2Stream(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 70, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }

    /**
     * 修改个人资料
     */
    public void changeuser(int uid, final String name, final int sex, String head_pic) {
        // Sends all four profile fields in one request. On status "true" it saves the whole
        // current mUser rather than these arguments, so mUser must already hold the new values, as
        // the handler ensures.
        GbApi.getGbApi().userprofile(uid, name, sex, head_pic, new Callback<Abs>() {
            @Override
            public void success(Abs a, Response response) {
                if (a.status.equals("true")) {
                    Toast.makeText(MineUI.this, "修改成功", Toast.LENGTH_LONG).show();
                    getPreference().put(MyConfiguration.SIGN_USER, new Gson().toJson(mUser));
                } else {
                    Toast.makeText(MineUI.this, "修改失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(MineUI.this, "网络异常", Toast.LENGTH_LONG).show();
            }
        });
    }

    /*
    * 个人资料加载
    * */
    public void usercenter() {
        // Nothing is requested when there is no stored user.
        if (mUser != null) {
            GbApi.getGbApi().usercenter(mUser.uid, new Callback<Userdata>() {
                @Override
                public void success(Userdata u, Response response) {
                    // Status 1 marks success. Counts are shown in brackets, for example 3 orders
                    // becomes "(3)". The server copy fills the views but is not copied into mUser.
                    if (u.status == 1) {
                        oder_number.setText("(" + u.data.ordercount + ")");
                        add_number.setText("(" + u.data.adcount + ")");
                        Picasso.with(MineUI.this)
                                .load("http://images.example:8090" + u.data.head_picture)
                                .placeholder(R.drawable.video_default)
                                .into(mProfileHead);
                        Picasso.with(MineUI.this)
                                .load("http://images.example:8090" + u.data.head_picture)
                                .placeholder(R.drawable.video_default)
                                .into(mUserImg);
                        user_name.setText(u.data.name);
                        profile_name.setText(u.data.name);
                        profile_gender.setText(u.data.sex == 1 ? "男" : "女");
                        if (u.data.sex == 1) {
                            iv_sex.setImageResource(R.drawable.boy);
                        } else {
                            iv_sex.setImageResource(R.drawable.girl);
                        }
                    } else {
                        Toast.makeText(MineUI.this, "erro", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Toast.makeText(MineUI.this, "网络异常", Toast.LENGTH_LONG).show();
                }
            });
        }

    }
}
