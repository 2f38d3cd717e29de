/*
 * Collects a guest's personal details on one form, checks them locally, and posts the ID number
 * with a hotel id to the server, whose answer decides the next screen. Form values are mirrored
 * into PreferencesUtils by localSavePerson and by the network callbacks. That shared store is how
 * the hotel id from a scanned QR code reaches the checkCard request in nextListener, so a hotel
 * must be scanned before a submission can carry one. On setup the activity requests storage
 * permissions, fetches video settings that start VideoService, and fetches version data that may
 * open an AllenVersionChecker update dialog. Each server call posts parameters encoded by DesUtils
 * through RequestClient and treats a JSON body with code 200 as success.
 */
package com.renriria.unlicensedcheck.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomDownloadFailedListener;
import com.allenliu.versionchecklib.v2.callback.CustomDownloadingDialogListener;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.github.shenyuanqing.zxingsimplify.zxing.Activity.CaptureActivity;
import com.google.gson.Gson;
import com.renriria.unlicensedcheck.R;
import com.renriria.unlicensedcheck.constant.Constant;
import com.renriria.unlicensedcheck.helper.LoadCacheResponseHandler;
import com.renriria.unlicensedcheck.helper.LoadDatahandler;
import com.renriria.unlicensedcheck.helper.RequestClient;
import com.renriria.unlicensedcheck.model.NationsCategory;
import com.renriria.unlicensedcheck.service.VideoService;
import com.renriria.unlicensedcheck.util.DesUtils;
import com.renriria.unlicensedcheck.util.Log;
import com.renriria.unlicensedcheck.util.PreferencesUtils;
import com.renriria.unlicensedcheck.util.StringUtils;
import com.renriria.unlicensedcheck.view.BaseDialog;
import com.renriria.unlicensedcheck.view.SinglePicker;
import com.loopj.android.http.RequestParams;
import com.smarttop.library.bean.City;
import com.smarttop.library.bean.County;
import com.smarttop.library.bean.Province;
import com.smarttop.library.bean.Street;
import com.smarttop.library.widget.AddressSelector;
import com.smarttop.library.widget.BottomDialog;
import com.smarttop.library.widget.OnAddressSelectedListener;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the address BottomDialog, so the selection, close and area position
 * callbacks all come back to this instance and can reach the form fields directly.
 */
public class PersonalActivity extends BaseActivity implements OnAddressSelectedListener, AddressSelector.OnDialogCloseListener, AddressSelector.onSelectorAreaPositionListener{
    /**
     * Request code for CaptureActivity; onActivityResult reads the scan only when this code comes
     * back with RESULT_OK.
     */
    private static final int QR_CODE = 100;
    /**
     * Request code used when nextListener starts AuthenActivity for a user who is not yet
     * verified.
     */
    private static final int AUTHEN_CODE = 101;
    /**
     * Request code for the storage permission request made in getPermission, matched again in
     * onRequestPermissionsResult.
     */
    private static final int CAMERA_CODE = 102;
    private EditText nameEdt;
    private TextView sexTv;
    private EditText idNumberEdt;
    private TextView nationEdt;
    private TextView addressEdt;
    private EditText detailAddressEdt;
    private TextView hotelEdt;
    private EditText telEdt;
    /**
     * Starts true and turns false only when the storage permission request is denied; nextListener
     * refuses to submit while it is false, and nothing here sets it back to true.
     */
    private boolean isPermission = true;
    /**
     * The two storage permissions are requested together, and onRequestPermissionsResult expects
     * their results at indexes 0 and 1 in this order.
     */
    private String[] PERMISSION_PIC = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private DownloadBuilder builder;
    /**
     * Holds the address dialog from the latest addressListener call; the selection and close
     * callbacks dismiss it when it is set.
     */
    BottomDialog dialog;
    /**
     * Codes from the last address selection, each an empty string when that level was not chosen.
     */
    String provinceCode;
    String cityCode;
    String countyCode;
    String streetCode;

    @Override
    protected int getContentViewID() {
        return R.layout.activity_personal;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // findView runs first so the field views exist before any later step or callback writes to
        // them; the three calls after it each start their own request and do not wait for one
        // another.
        super.init(savedInstanceState);
        setTitle(R.string.personal_message);
        findView();
        getPermission();
        getParameter();  //获取参数
        checkVersion();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A stored isReset flag is used once: it is cleared, then every form field and its stored
        // copy are blanked by saving empty strings through localSavePerson.
        if(PreferencesUtils.getBoolean(context,"isReset")) {
            PreferencesUtils.putBoolean(context,"isReset",false);
            localSavePerson("","","", "","","","","");
        }
        clearData();
    }

    private void findView() {
        nameEdt = findViewById(R.id.name_item_tv);
        sexTv = findViewById(R.id.sex_item_tv);
        idNumberEdt = findViewById(R.id.idnumber_item_tv);
        nationEdt = findViewById(R.id.nation_item_tv);
        addressEdt =  findViewById(R.id.address_item_tv);
        detailAddressEdt =  findViewById(R.id.detail_address_item_tv);
        hotelEdt =  findViewById(R.id.hotel_address_item_tv);
        telEdt =  findViewById(R.id.tel_item_tv);
        // Hides the inherited leftIv view on this screen.
        leftIv.setVisibility(View.GONE);

        // Both links open WebActivity with a bundled asset page and a title string; only those two
        // extras differ between them.
        findViewById(R.id.tv_agreements).setOnClickListener(v -> {
            Intent intent = new Intent(PersonalActivity.this, WebActivity.class);
            intent.putExtra("url", "file:///android_asset/user_agreement.html");
            intent.putExtra("title", getResources().getString(R.string.user_agreements_link));
            startActivity(intent);
        });

        findViewById(R.id.tv_privacy).setOnClickListener(v -> {
            Intent intent = new Intent(PersonalActivity.this, WebActivity.class);
            intent.putExtra("url", "file:///android_asset/privacy_policy.html");
            intent.putExtra("title", getResources().getString(R.string.privacy_policies_link));
            startActivity(intent);
        });
    }


    // 向后台查询配置参数
    private  void getParameter(){
        // Posts with no parameters; the data part of the response is parsed into VideoDate.
        RequestParams requestTaskInfoParams = new RequestParams();
        RequestClient.getRequestClient().post("app/trc/trcAuth/videoDate",requestTaskInfoParams,"a", "",new LoadCacheResponseHandler(context, new LoadDatahandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.i("获取配置参数 response: " + jsonObject);
                try {
                    if (jsonObject != null) {
                        // A code other than 200 or a missing data key is ignored here without any
                        // toast, and VideoService is not started.
                        if (jsonObject.getInt("code") == 200) {
                            if(jsonObject.has("data")){
                                Object obj = jsonObject.get("data");
                                Gson gson = new Gson();
                                VideoDate m = gson.fromJson(obj.toString(), VideoDate.class);
                                if (m != null) {
                                    boolean update=false;
                                    // The previous ad id, time and success flag are read before
                                    // they are overwritten below, so the comparison uses the old
                                    // values.
                                    String oldId=PreferencesUtils.getString(PersonalActivity.this.context,"adCreateId");
                                    String oldTime=PreferencesUtils.getString(PersonalActivity.this.context,"adCreateTime");
                                    boolean isSuccess=PreferencesUtils.getBoolean(PersonalActivity.this.context,"adSuccess");
                                    // update becomes true if the last run was not marked
                                    // successful, if the stored id or time is empty, or if either
                                    // differs from the new value; for example a stored id 7
                                    // against a new fileId 8 sets it.
                                    if(!isSuccess){
                                        update=true;
                                    }
                                    if(StringUtils.isNoEmpty(oldId)) {
                                        if (!oldId.equals(m.fileId))
                                            update = true;
                                    }else{
                                        update=true;
                                    }
                                    // The new id and date are stored whatever update turns out to
                                    // be, so the next response is compared against this one.
                                    PreferencesUtils.putString(PersonalActivity.this.context,"adCreateId",m.fileId);
                                    if(StringUtils.isNoEmpty(oldTime)) {
                                        if (!oldTime.equals(m.fileDate))
                                            update = true;
                                    }else{
                                        update=true;
                                    }
                                    PreferencesUtils.putString(PersonalActivity.this.context,"adCreateTime",m.fileDate);

                                    // serialValid from the response is stored as it arrives,
                                    // replacing any earlier value.
                                    PreferencesUtils.putString(PersonalActivity.this.context,"serialValid",m.serialValid);
                                    Log.i("update: "+update);
                                    // VideoService is started whenever the data parses to a
                                    // non-null VideoDate, with the custom action set on the
                                    // intent.
                                    Intent intent = new Intent(PersonalActivity.this.context, VideoService.class);
                                    intent.setAction("com.renriria.videoService");
                                    startService(intent);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any JSON or Gson error is only logged, and the service is not started.
                    Log.e(e.toString());
                }
            }

            @Override
            public void onFailure(String errMsg, JSONObject errResponse) {
                try {
                    showToast(errResponse.getString("message"));
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFinish() {
            }
        }));
    }

    /**
     * Gson target for the videoDate response; Gson fills fields by name, so each field name must
     * match its JSON key.
     */
    class VideoDate {
        public String fileId;
        public String fileName;
        public String fileDate;
        public String verifyNumber;
        public String serialValid;
    }


    // 获取后台版本参数
    private  void checkVersion(){
        try{
            RequestParams requestTaskInfoParams = new RequestParams();
            // clientType is sent encoded by DesUtils, while its plain value 1 is passed to post
            // next to the key name.
            requestTaskInfoParams.put("clientType", DesUtils.encode("1"));
            RequestClient.getRequestClient().post("app/version/getVersion",requestTaskInfoParams,"clientType", "1",new LoadCacheResponseHandler(context, new LoadDatahandler() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Log.i("获取版本信息 response: " + jsonObject);
                    try {
                        if (jsonObject != null) {
                            if (jsonObject.getInt("code") == 200) {
                                // The installed versionCode is read so it can be compared with the
                                // version number the server sends.
                                PackageManager packageManager = context.getPackageManager();
                                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                                String appVersion = packageInfo.versionName;
                                int currentCode = packageInfo.versionCode;
                                Object obj = jsonObject.get("data");
                                // data is parsed again from its string form, which works whether
                                // the server sent a JSON object or a string holding JSON.
                                JSONObject data=new JSONObject(obj.toString());
                                String id=data.getString("id");
                                String version=data.getString("version");
                                String instructions=data.getString("instructions");
                                Log.i("==== instructions: "+instructions+" id:"+id+" "+currentCode+" "+version);
                                // The server version is parsed as a number and compared with
                                // versionCode, not versionName; for example version 12 against
                                // versionCode 11 gives 12.0 > 11 and opens the update flow,
                                // version 11 does not, and a non-numeric value throws and is only
                                // logged.
                                if(Double.parseDouble(version)>currentCode){
                                    String tag="检测到有新版本";
                                    updateVersion(tag,instructions,id);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(e.toString());
                    }
                }

                @Override
                public void onFailure(String errMsg, JSONObject errResponse) {
                    try {
                        showToast(errResponse.getString("message"));
                    } catch (JSONException e) { }
                }

                @Override
                public void onFinish() {
                }
            }));
        }catch (Exception e){

        }
    }

    // 选择性别
    public void sexListener(View view) {
        // Fills sexTv from the action sheet: position 0 gives the first option, position 1 the
        // second, and any other position leaves the current text unchanged.
        new AlertView("选择性别", null, "取消", null,  new String[] {"男", "女"},
                PersonalActivity.this, AlertView.Style.ActionSheet,new OnItemClickListener(){
            @Override
            public void onItemClick(Object o, int position) {
                if(position==0){
                    sexTv.setText("男");
                }else if(position==1){
                    sexTv.setText("女");
                }
            }
        }).show();
    }

    // 选择民族
    public void nationListener(View view) {
        // Splitting on the ideographic comma gives one entry per option; the order matters because
        // the picker ids follow it.
        String[] item=("汉、蒙古、回、藏、维吾尔、苗、彝、壮、布依、朝鲜、满、侗、瑶、白、土家、哈尼、哈萨克" +
                "、傣、黎、傈僳、佤、畲、高山、拉祜、水、东乡、纳西、景颇、柯尔克孜、土、达斡尔、仫佬、羌、布朗、撒拉、" +
                "毛南、仡佬、锡伯、阿昌、普米、塔吉克、怒、乌孜别克、俄罗斯、鄂温克、德昂、保安、裕固、京、塔塔尔、" +
                "独龙、鄂伦春、赫哲、门巴、珞巴、基诺、入籍、其它").split("、");
        List<NationsCategory> data = new ArrayList<>();
        for (int i = 0; i < item.length; i++) {
            // Ids are 1-based: the first entry gets id 1, the second id 2, and so on.
            data.add(new NationsCategory(i+1, item[i]));
        }

        SinglePicker<NationsCategory> picker = new SinglePicker<>(this, data);
        picker.setCanceledOnTouchOutside(true);
        picker.setShowSearch(true);
        // The picker opens on the first entry, offers search and does not wrap around at the ends;
        // the header is a 1-pixel, full-width view.
        picker.setSelectedIndex(0);
        picker.setCycleDisable(true);
        View headerView = new View(this);
        headerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        picker.setHeaderView(headerView);
        //监听选择
        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<NationsCategory>() {
            @Override
            public void onItemPicked(int index, NationsCategory item) {
                // A null pick clears the nation text instead of keeping the previous choice.
                if(item ==null ){
                    nationEdt.setText("");
                }else{
                    nationEdt.setText(item.getName());
                }
            }
        });
        picker.show();
    }

    public void addressListener(View view) {
        // Each call builds a new BottomDialog and overwrites the field, so the callbacks below
        // dismiss the most recent one.
        dialog = new BottomDialog(context);
        dialog.setOnAddressSelectedListener(this);
        dialog.setDialogDismisListener(this);
        dialog.setSelectorAreaPositionListener(this);
        dialog.show();
    }

    @Override
    public void onAddressSelected(Province province, City city, County county, Street street) {
        // Missing levels become empty strings, so no code is null after a selection and the names
        // join with no gaps; for example province A, city B and no county or street give AB.
        provinceCode= province == null ? "":province.code;
        cityCode= city == null ? "":city.code;
        countyCode= county == null ? "":county.code;
        streetCode= street == null ? "":street.code;
        String provinceName= province == null ? "": province.name;
        String cityName= city == null ? "":city.name;
        String countyName= county == null ? "":county.name;
        String streetName= street == null ? "":street.name;
        String address=provinceName+cityName+countyName+streetName;
        addressEdt.setText(address);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void dialogclose() {
        // The null check covers a close signal that arrives before addressListener has assigned a
        // dialog.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void selectorAreaPosition(int provincePosition, int cityPosition, int countyPosition, int streetPosition) {
    }

    // 获取酒店二维码
    public void hotelListener(View view) {
        // Camera permission is asked on every tap; the scanner opens only when it is granted, and
        // its result returns to onActivityResult under QR_CODE.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.CAMERA)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(granted -> {
                    if (granted) {
                        startActivityForResult(new Intent(context, CaptureActivity.class), QR_CODE);
                    } else {
                        showToast("相机权限被拒绝！");
                    }
                });
    }

    /**
     * Gson target for the qrCode response: allFullAddr fills the hotel field, while slgmc and
     * slgbm are stored as hotel_name and hotel_id.
     */
    class Hotel {
        public  String id;
        public  String systemid;    //  系统标识
        public  String allFullAddr; //  酒店完整地址
        public  String slgmc;
        public  String slgbm;
    }


    class Check {
        public int auth;
        public Authen authData;
        public int check;
    }



    /**
     * Gson target for authData in the checkCard response; its fields are copied into preferences
     * before ResultActivity opens.
     */
    class Authen {
        public String  id;
        public String  name;
        public String  sex;
        public String  national;
        public String  idCard;  //  身份证
        public String  serialNumber;  //  认证成功证书编号
        public String  authPic;    // 人员认证图片
    }

    public interface SelectAddresFinish {
        void finish(String p0, String p1, String p2);
    }


    public void nextListener(View view) {
        // Submission is blocked once storage permission has been denied; otherwise the form is
        // cached to preferences before judge runs, so even input that fails validation is stored
        // and shown again later.
        if(isPermission) {
            // 缓存
            localSavePerson(nameEdt.getText().toString(),sexTv.getText().toString(),
                    idNumberEdt.getText().toString(),nationEdt.getText().toString(),
                    addressEdt.getText().toString(),detailAddressEdt.getText().toString(),
                    hotelEdt.getText().toString(),
                    telEdt.getText().toString());
            // 下一步
            if (judge()) {
                try {
                    progressDialog.show();
                    RequestParams requestTaskInfoParams = new RequestParams();
                    // hotel_id must already be in preferences from a scanned QR code; both values
                    // are sent encoded by DesUtils.
                    requestTaskInfoParams.put("idCard", DesUtils.encode(idNumberEdt.getText().toString()));
                    requestTaskInfoParams.put("hotelId", DesUtils.encode(PreferencesUtils.getString(context, "hotel_id")));
                    StringBuffer sbf = new StringBuffer();
                    // The plain ID number and plain hotel id are joined with no separator, in the
                    // same order as the key list idCard,hotelId passed to post.
                    sbf.append(idNumberEdt.getText().toString()).append(PreferencesUtils.getString(context, "hotel_id"));
                    RequestClient.getRequestClient().post("app/trc/trcAuth/checkCard", requestTaskInfoParams, "idCard,hotelId", sbf.toString(), new LoadCacheResponseHandler(context, new LoadDatahandler() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            Log.i("提交认证 response: " + jsonObject);
                            try {
                                if (jsonObject != null) {
                                    if (jsonObject.getInt("code") == 200) {
                                        Object obj = jsonObject.get("data");
                                        JSONObject data = new JSONObject(obj.toString());
                                        // auth 200 means the user is already verified; otherwise
                                        // check 200 means this month's checks are used up, and any
                                        // other value opens AuthenActivity with the trimmed name
                                        // and ID number.
                                        if (data.getInt("auth") == 200) {
                                            String authData = data.get("authData").toString();
                                            Gson gson = new Gson();
                                            Authen authen = gson.fromJson(authData, Authen.class);
                                            // ResultActivity opens even when authen is null; the
                                            // name, sex, idnumber and nation keys then keep the
                                            // values cached from the form.
                                            if (authen != null) {
                                                PreferencesUtils.putBoolean(PersonalActivity.this.context, "resultSuccess", true);
                                                PreferencesUtils.putString(PersonalActivity.this.context, "name", authen.name);
                                                PreferencesUtils.putString(PersonalActivity.this.context, "sex", authen.sex);
                                                PreferencesUtils.putString(PersonalActivity.this.context, "nation", authen.national);
                                                PreferencesUtils.putString(PersonalActivity.this.context, "idnumber", authen.idCard);
                                                PreferencesUtils.putString(PersonalActivity.this.context, "resultCode", authen.serialNumber);
                                                PreferencesUtils.putString(PersonalActivity.this.context, "head_img_id", authen.authPic);
                                            }
                                            PersonalActivity.this.startActivity(new Intent(PersonalActivity.this.context, ResultActivity.class));
                                        } else {
                                            if (data.getInt("check") == 200) {
                                                showToast("您本月核验次数已用完");
                                            } else {
                                                Intent intent = new Intent(context, AuthenActivity.class);
                                                intent.putExtra("username", nameEdt.getText().toString().trim());
                                                intent.putExtra("idNumber", idNumberEdt.getText().toString().trim());
                                                startActivityForResult(intent, AUTHEN_CODE);
                                            }
                                        }
                                    } else {
                                        showToast(jsonObject.getString("message"));
                                    }
                                }
                            } catch (Exception e) {
                                Log.e(e.toString());
                            }
                            // The progress dialog is dismissed here, in onFailure and again in
                            // onFinish; dismissing a dialog that is no longer showing does
                            // nothing.
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onFailure(String errMsg, JSONObject errResponse) {
                            try {
                                showToast(errResponse.getString("message"));
                            } catch (JSONException e) { }
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onFinish() {
                            progressDialog.dismiss();
                        }
                    }));
                } catch (Exception e) {
                }
            }
        } else {
            showToast("您没有权限，请到设置-应用管理启用相关权限");
        }
    }

    /**
     * Checks the fields in form order and stops at the first failure with its toast, so the user
     * sees one message per tap.
     */
    private boolean judge(){
        if (!StringUtils.isNoEmpty(nameEdt.getText().toString())) {
            showToast("请输入姓名");
            return false;
        }else if (!nameEdt.getText().toString().matches("[\\u4e00-\\u9fa5]+")) {
            showToast("请输入正确姓名");
            return false;
        }else if (nameEdt.getText().toString().trim().length() < 2) {
            showToast("请输入正确姓名");
            return false;
        }else if (!StringUtils.isNoEmpty(sexTv.getText().toString())) {
            showToast("请选择性别");
            return false;
        }else if (!StringUtils.isNoEmpty(idNumberEdt.getText().toString()) || !StringUtils.isIDCard(idNumberEdt.getText().toString())) {
            showToast("请输入正确的身份证号");
            return false;
        }else if (!StringUtils.isNoEmpty(nationEdt.getText().toString())) {
            showToast("请选择民族");
            return false;
        }else if (!StringUtils.isNoEmpty(addressEdt.getText().toString())) {
            showToast("请选择户籍地址");
            return false;
        }else if (!StringUtils.isNoEmpty(detailAddressEdt.getText().toString())) {
            showToast("请输入详细地址");
            return false;
        }else if (!StringUtils.isNoEmpty(hotelEdt.getText().toString())) {
            showToast("请扫描酒店二维码");
            return false;
        }else if (!StringUtils.isNoEmpty(telEdt.getText().toString()) || !StringUtils.isMobileNO(telEdt.getText().toString())) {
            showToast("请输入正确的手机号");
            return false;
        } else{
            // Reached only after isIDCard has accepted the number; the 17th character decides the
            // sex, an even digit meaning female and an odd one male, so digit 4 rejects a selected
            // male and digit 3 rejects a selected female.
            if (Integer.parseInt(idNumberEdt.getText().toString().substring(16, 17)) % 2 == 0) {  // 女
                if ("男".equals(sexTv.getText().toString())) {
                        showToast("请选择正确的性别");
                        return false;
                }
            } else {     // 男
                if ("女".equals(sexTv.getText().toString())) {
                        showToast("请选择正确的性别");
                        return false;
                }
            }
            return true;
        }
    }

    /**
     * Writes each value both to its view and to preferences under a fixed key, so passing empty
     * strings clears both; the name, sex, idnumber and nation keys are also written by the
     * checkCard success path, and whichever runs last wins.
     */
    private void localSavePerson(String name,String sex,String idNumber,String nation,String
            address,String detailAddress,String hotelAddress,String phone)  {
        nameEdt.setText(name);
        PreferencesUtils.putString(context, "name", name);
        sexTv.setText(sex);
        PreferencesUtils.putString(context, "sex", sex);
        idNumberEdt.setText(idNumber);
        PreferencesUtils.putString(context, "idnumber", idNumber);
        nationEdt.setText(nation);
        PreferencesUtils.putString(context, "nation", nation);
        addressEdt.setText(address);
        PreferencesUtils.putString(context, "address", address);
        detailAddressEdt.setText(detailAddress);
        PreferencesUtils.putString(context, "detail_address", detailAddress);
        hotelEdt.setText(hotelAddress);
        PreferencesUtils.putString(context, "hotel_address", hotelAddress);
        telEdt.setText(phone);
        PreferencesUtils.putString(context, "tel", phone);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled scan leaves the hotel field as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case QR_CODE:
                    if (data.getExtras() != null) {
                        String text = data.getStringExtra("barCode");
                        Log.i("二维码扫描结果: " + text);
                        // 通过字符串获取id
                        String id;
                        // The id is whatever follows the last id= in the scanned text; for example
                        // pid=1&id=9 yields 9, while text that starts with id= (index 0) or lacks
                        // it (index -1) is rejected with a toast.
                        int index = text.lastIndexOf("id=");
                        if (index > 0 && index < text.length()) {
                            id = text.substring(index + 3, text.length());
                            getQRCodeLocation(id);
                        } else {
                            showToast("请扫描正确的二维码");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }


    //  扫描二维码获取酒店信息
    private void getQRCodeLocation(String id) {
        // Sends the scanned id encoded by DesUtils, with its plain value passed next to the key
        // name; every callback dismisses the dialog shown here.
        progressDialog.show();
        RequestParams requestTaskInfoParams = new RequestParams();
        try {
            requestTaskInfoParams.put("id", DesUtils.encode(id));
            RequestClient.getRequestClient().post("app/trc/trcAuth/qrCode", requestTaskInfoParams, "id", id, new LoadCacheResponseHandler(context, new LoadDatahandler() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Log.i("获取地址信息 response: " + jsonObject);
                    try {
                        if (jsonObject != null) {
                            if (jsonObject.getInt("code") == 200) {
                                Object obj = jsonObject.get("data");
                                Gson gson = new Gson();
                                // On code 200 the hotel address is shown and stored, and slgbm is
                                // saved as hotel_id, which nextListener later sends to checkCard.
                                Hotel hotel= gson.fromJson(obj.toString(),Hotel.class);
                                if (hotel != null) {
                                    Log.i("==hotel: "+hotel+" "+hotel.allFullAddr);
                                    hotelEdt.setText(hotel.allFullAddr);
                                    PreferencesUtils.putString(PersonalActivity.this.context, "hotel_address", hotel.allFullAddr);
                                    PreferencesUtils.putString(PersonalActivity.this.context, "hotel_name", hotel.slgmc);
                                    PreferencesUtils.putString(PersonalActivity.this.context, "hotel_id",hotel.slgbm);
                                }
                            } else {
                                showToast(jsonObject.getString("message"));
                            }
                        }
                    } catch (Exception e) {
                        Log.e(e.toString());
                    }
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(String errMsg, JSONObject errResponse) {
                    try {
                        showToast(errResponse.getString("message"));
                    } catch (JSONException e) {
                    }
                    progressDialog.dismiss();
                }

                @Override
                public void onFinish() {
                    progressDialog.dismiss();
                }
            }));
        } catch (Exception e) {
        }
    }

    /**
     * 获取存储权限
     */
    private void getPermission() {
        // Requests both storage permissions when either is missing; if both are already granted no
        // request is made and isPermission stays true.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSION_PIC, CAMERA_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CAMERA_CODE) {
            // An empty or short result array, which Android delivers when the request is
            // interrupted, counts as a denial, as does the denial of either permission.
            if (grantResults.length < 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED
                    || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                showToast("没有权限");
                isPermission = false;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 升级检测
    private void updateVersion(final String title,final String msg,final String id){
        // The library requests this URL, but onRequestVersionSuccess ignores the response body and
        // builds the dialog from the title, message and id passed in.
        builder = AllenVersionChecker
                .getInstance()
                .requestVersion()
                .setRequestUrl(Constant.getServiceUrl() + "STGALGYWZ_W/a?login")
                .request(new RequestVersionListener() {
                    @Nullable
                    @Override
                    public UIData onRequestVersionSuccess(String result) {
                        try {
                            // The download URL carries the version id encoded by DesUtils; if
                            // encoding throws, null is returned instead of dialog data.
                            Log.i("download url : "+id+" "+Constant.getServiceUrl()+"app/version/getVersionFile?id="+ DesUtils.encode(id));
                            return UIData.create().setTitle(title).setDownloadUrl(Constant.getServiceUrl()+
                                    "app/version/getVersionFile?id="+DesUtils.encode(id)).setContent(msg);
                        }catch (Exception e){}
                        return null;
                    }
                    @Override
                    public void onRequestVersionFailure(String message) {}
                });
        // Download failures show no dialog; progress appears both in a notification and in the
        // custom downloading dialog.
        builder.setShowDownloadFailDialog(false);
        builder.setShowNotification(true);
        builder.setShowDownloadingDialog(true);
        builder.setCustomVersionDialogListener(createCustomDialogTwo());
        builder.setCustomDownloadingDialogListener(createCustomDownloadingDialog());
        // The APK is saved at the root of external storage.
        builder.setDownloadAPKPath(Environment.getExternalStorageDirectory()+ "/");
        Log.i("path: "+Environment.getExternalStorageDirectory()+ "/ALLEN/AllenVersionPath2/");
        // excuteMission starts the check with this activity as context, so every builder setting
        // above has to be made before this call.
        builder
                .excuteMission(this);
    }


    /**
     * The update prompt uses custom_dialog_two_layout, with its title and text filled from UIData;
     * a touch outside the dialog cancels it.
     */
    private CustomVersionDialogListener createCustomDialogTwo() {
        return (context, versionBundle) -> {
            BaseDialog baseDialog = new BaseDialog(context, R.style.BaseDialog, R.layout.custom_dialog_two_layout);
            TextView textView = baseDialog.findViewById(R.id.tv_title);
            textView.setText(versionBundle.getTitle());
            TextView content = baseDialog.findViewById(R.id.tv_msg);
            content.setText(versionBundle.getContent());
            baseDialog.setCanceledOnTouchOutside(true);
            return baseDialog;
        };
    }

    private CustomDownloadingDialogListener createCustomDownloadingDialog() {
        return new CustomDownloadingDialogListener() {
            @Override
            public Dialog getCustomDownloadingDialog(Context context, int progress, UIData versionBundle) {
                BaseDialog baseDialog = new BaseDialog(context, R.style.BaseDialog, R.layout.custom_download_layout);
                return baseDialog;
            }
            @Override
            public void updateUI(Dialog dialog, int progress, UIData versionBundle) {
                TextView tvProgress = dialog.findViewById(R.id.tv_progress);
                ProgressBar progressBar = dialog.findViewById(R.id.pb);
                // The same progress value moves the bar and is formatted into text through the
                // versionchecklib_progress string.
                progressBar.setProgress(progress);
                tvProgress.setText(getString(R.string.versionchecklib_progress, progress));
            }
        };
    }
    /**
     * Builds a download failure dialog from custom_download_failed_dialog with no text bound to
     * it.
     */
    private CustomDownloadFailedListener createCustomDownloadFailedDialog() {
        return (context, versionBundle) -> {
            BaseDialog baseDialog = new BaseDialog(context, R.style.BaseDialog, R.layout.custom_download_failed_dialog);
            return baseDialog;
        };
    }

}
