/*
 * Runs the SDK's username sign-up screen. It checks that a name and password were typed, then
 * posts them with device and app identifiers to the register endpoint. A one-tap mode swaps the
 * title, fetches a generated name from the server and locks the name field. On success the account
 * is saved to the local login store and to UserManager, and the host's float and login listeners
 * are told. The app service is then started, and the activity either moves to phone binding or
 * closes.
 */
package com.game.sdk.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.domain.GameUserResult;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;

import java.util.HashMap;
import java.util.Map;

public class UserNameRegisterFragment extends BaseFragment implements View.OnClickListener {

    private Button registerBtn;//注册按钮
    private EditText usernameRegisterEt;//用户注册用户名或者手机
    private EditText usernameRegisterPwdEt;//用户注册密码
    private TextView tvQuickRegister;//用户注册一键注册
    private CheckBox usernameRegister_pwd_view;
    private View backBtn;//返回键
    /**
     * Taken from UserManager when it holds one; the click handler fills name, password and type
     * into it before postGameUserRegister reads it.
     */
    private UserInfo userInfo;//用户信息
    private ProgressDialog progressDialog;//进度条
    private TextView agreementTxt;//用户协议
    /**
     * Must be set before a registration succeeds, because onSuccess calls it with no null check.
     */
    private OnLoginListener loginListener;
    private TextView tvRegisterTitle;

    /**
     * Like loginListener, it is dereferenced unchecked in onSuccess, so it must be set beforehand.
     */
    private TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener;


    /**
     * 获得fragment实例
     */
    public static final UserNameRegisterFragment newInstance(){
        return new UserNameRegisterFragment();
    }

    public OnLoginListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public TTWSDKManager.OnLoginFloatShowListener getOnLoginFloatShowListener() {
        return onLoginFloatShowListener;
    }

    public void setOnLoginFloatShowListener(TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener) {
        this.onLoginFloatShowListener = onLoginFloatShowListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        int layout_id = getLayoutId("username_register_view_layout");
        View loginView = inflater.inflate(layout_id,null);
        initView(loginView);
        return loginView;
    }

    /**
     * Builds a fresh record only when UserManager has none; for example a device on release "9"
     * gets deviceinfo "android9".
     */
    private void initData() {
        userInfo = new UserInfo();
        userInfo.imeil = Util.getDeviceId(getActivity());
        userInfo.deviceinfo = "android"+Build.VERSION.RELEASE;
        userInfo.agent = TTWAppService.agentid;
    }

    private void initView(View loginView) {
        // An existing user record is reused, so fields it already carries, such as phone or
        // device, go into the register request unchanged.
        userInfo = UserManager.getInstance(getActivity()).getUserInfo();
        tvRegisterTitle = (TextView) loginView.findViewById(getViewId("tv_register_title"));
        backBtn = loginView.findViewById(getViewId("backBtn"));
        usernameRegisterEt = (EditText) loginView.findViewById(getViewId("registerUsernameEt"));
        usernameRegisterPwdEt = (EditText) loginView.findViewById(getViewId("usernameRegister_pwd"));
        usernameRegister_pwd_view = (CheckBox) loginView.findViewById(getViewId("usernameRegister_view"));
        registerBtn = (Button) loginView.findViewById(getViewId("registerBtn"));
        agreementTxt = (TextView) loginView.findViewById(getViewId("agreementTxt"));
        tvQuickRegister = (TextView) loginView.findViewById(getViewId("tv_username_quick_register"));
        if (userInfo == null) {
            initData();
        }
        registerBtn.setOnClickListener(this);
        tvQuickRegister.setOnClickListener(this);
        usernameRegister_pwd_view.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        agreementTxt.setOnClickListener(this);
    }

    /**
     * Both inputs are trimmed and the name is checked first, so a name of only spaces shows the
     * name toast and the password is never looked at.
     */
    private boolean usernameRegisterSubmit() {
        // validate
        String registerUsernameEtString = usernameRegisterEt.getText().toString().trim();
        if (TextUtils.isEmpty(registerUsernameEtString)) {
            makeToastShort("请输入注册用户名");
            return false;
        }

        String pwd = usernameRegisterPwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            makeToastShort("请输入注册密码");
            return false;
        }
        return true;
    }



    @Override
    public void onClick(View v) {
        // All clickable views share this listener, and each branch matches the tapped view by id.
        if (registerBtn != null && v.getId() == registerBtn.getId()) {
            if (usernameRegisterSubmit()) {
                String usernameregister = usernameRegisterEt.getText().toString().trim();
                String usernamepwd = usernameRegisterPwdEt.getText().toString().trim();
                // The button is disabled and a Handler re-enables it one second later, so rapid
                // taps in that window do not send duplicate requests.
                registerBtn.setClickable(false);
                userInfo.username = usernameregister;
                userInfo.password = usernamepwd;
                // The same register type is sent whether the name was typed or generated by
                // one-tap mode.
                userInfo.registerType = "1";
                postGameUserRegister();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        registerBtn.setClickable(true);
                    }
                }, 1000);
            }
        } else if(tvQuickRegister != null && v.getId() == tvQuickRegister.getId()){
            //快速注册
            tvRegisterTitle.setText("一键注册");
            // Hiding the link and changing the title puts the screen into one-tap mode; the back
            // branch tells the modes apart by that title text.
            tvQuickRegister.setVisibility(View.GONE);
            usernameRegisterEt.setText("");
            usernameRegisterPwdEt.setText("");
            getGameUserName();
            // The generated name cannot be edited, so only the password still has to be typed
            // before pressing register.
            usernameRegisterEt.setFocusable(false);
            usernameRegisterEt.setFocusableInTouchMode(false);
        }else if(usernameRegister_pwd_view != null && v.getId() == usernameRegister_pwd_view.getId()){
            //显示密码
            if(usernameRegister_pwd_view.isChecked()){
                // A checked box shows the password as plain text, and an unchecked box masks it
                // again.
                usernameRegisterPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                usernameRegisterPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else if(backBtn != null && v.getId() == backBtn.getId()){
            //返回键
            if(tvRegisterTitle.getText().toString().contains("用户名")){
                ((SDKLoginActivity)getActivity()).goRegister();
                // In username mode, back leaves through the activity's goRegister, and the fields
                // are cleared so a later return starts empty.
                usernameRegisterEt.setText("");
                usernameRegisterPwdEt.setText("");
            } else {
                // Otherwise the screen is in one-tap mode, so back restores username mode: the
                // link is shown again, the title is reset and the name field becomes editable.
                tvQuickRegister.setVisibility(View.VISIBLE);
                tvRegisterTitle.setText("用户名注册");
                usernameRegisterEt.requestFocus();
                usernameRegisterEt.setFocusable(true);
                usernameRegisterEt.setFocusableInTouchMode(true);
                usernameRegisterEt.setText("");
                usernameRegisterPwdEt.setText("");

            }
        } else if(agreementTxt != null && v.getId() == agreementTxt.getId()){
            //用户协议
            ((SDKLoginActivity)getActivity()).web("用户协议", "http://portal.example/sdk/xieyi.php");
        }
    }

    /**
     * 请求服务器注册用户
     */
    private void postGameUserRegister() {
        // The dialog is held in a field so both callbacks can dismiss it; because it can be
        // cancelled by touching outside, isShowing is checked first.
        progressDialog = ProgressDialog.show(getActivity(),"","正在注册中");
        progressDialog.setCanceledOnTouchOutside(true);
        // Phone, code and device are sent as the user record holds them; this screen never sets
        // them itself.
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("type",userInfo.registerType);
        params.put("username",userInfo.username);
        params.put("mobile",userInfo.phone);
        params.put("code",userInfo.identification);
        params.put("password",userInfo.password);
        params.put("device",userInfo.device);
        params.put("imeil",userInfo.imeil);
        params.put("deviceinfo",userInfo.deviceinfo);
        params.put("gameid", TTWAppService.gameid);
        params.put("appid", TTWAppService.appid);
        params.put("agent", TTWAppService.agentid);
        OkhttpRequestUtil.post(getActivity(), ServiceInterface.postGameUserRegister,params,new TCallback<GameUserResult>(getActivity(),
                GameUserResult.class) {
            @Override
            public void onSuccess(GameUserResult response,int id) {
                // A reply that arrives after the fragment has left its activity is dropped before
                // any UI or storage work.
                if (getActivity() == null) {
                    return;
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                LogincallBack loginCallback = new LogincallBack();
                userInfo.userType = "1";
                // Old saved logins under the returned name, and under the returned mobile when it
                // is non-empty, are removed so the save below leaves one entry per name.
                if(UserLoginInfodao.getInstance(getActivity()).findUserLoginInfoByName(response.getApp_username())){
                    UserLoginInfodao.getInstance(getActivity()).deleteUserLoginByName(response.getApp_username());
                }
                if(!"".equals(response.getMobile()) && response.getMobile() != null
                        && UserLoginInfodao.getInstance(getActivity()).findUserLoginInfoByName(response.getMobile())){
                    UserLoginInfodao.getInstance(getActivity()).deleteUserLoginByName(response.getMobile());
                }
                if(!"".equals(response.getMobile()) && response.getMobile() != null){
                    // The entry is keyed by the mobile when the server returned one, otherwise by
                    // the name that was submitted. This must run before userInfo.username is
                    // overwritten by the server's name.
                    UserLoginInfodao.getInstance(getActivity()).saveUserLoginInfo(response.getMobile(),userInfo.password,userInfo.userType);
                }else{
                    UserLoginInfodao.getInstance(getActivity()).saveUserLoginInfo(userInfo.username,userInfo.password,userInfo.userType);
                }
                // The server's name, sign and login time replace the local values, and the record
                // is published through UserManager for the rest of the SDK.
                userInfo.username = response.getApp_username();
                userInfo.sign = response.getApp_sign();
                userInfo.loginTime = response.getApp_logintime();
                userInfo.uid = response.getUid();
                userInfo.phone = response.getMobile();//绑定手机号
                UserManager.getInstance(getActivity()).setUserInfo(userInfo);
                loginCallback.logintime = response.getApp_logintime();
                loginCallback.sign = response.getApp_sign();
                loginCallback.username = response.getApp_username();
                TTWAppService.register = "register_success";
                // The float listener is called before the login callback. The service is then
                // started with a flag marking the login as successful.
                onLoginFloatShowListener.loginSuccessFloatEvent(true);
                loginListener.loginSuccess(loginCallback);
                Intent app_intent = new Intent(getActivity(),TTWAppService.class);
                app_intent.putExtra("login_success","login_success");
                getActivity().startService(app_intent);
                // Accounts with no mobile go on to the binding screen; the others close the login
                // activity.
                if("".equals(response.getMobile()) || response.getMobile() == null){
                    ((SDKLoginActivity)getActivity()).goBangding();
                } else {
                    getActivity().finish();
                }
            }

            @Override
            public void onFaild(int code, String errorMsg) {
                if (getActivity() == null) {
                    return;
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getActivity(),errorMsg+"",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取一键注册用户名
     */
    private void getGameUserName() {
        // The request sends no parameters; the server supplies the whole name.
        Map<String,Object> params = new HashMap<String, Object>();
        OkhttpRequestUtil.get(getActivity(), ServiceInterface.getGameUserName,params,new TCallback<GameUserResult>(getActivity(), GameUserResult.class) {

            @Override
            public void onSuccess(GameUserResult response, int id) {
                // The generated name fills both the locked field and the user record, and the
                // register click later reads the field's text.
                usernameRegisterEt.setText(response.getUsername());
                userInfo.username = response.getUsername();
            }

            @Override
            public void onFaild(int code, String errorMsg) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(),errorMsg+"",Toast.LENGTH_SHORT).show();
            }
        });
    }


}
