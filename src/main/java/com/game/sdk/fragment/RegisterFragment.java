/*
 * Runs the phone-number registration screen inside SDKLoginActivity. It collects a phone number,
 * an SMS verification code and a password, asks the server to send the code, and posts the
 * registration. Requesting a code starts a Timer: its task lowers recLen once a second on a
 * background thread and sends message 1 to handler, which updates the label on the UI thread and
 * resets everything when the count reaches zero. A successful registration replaces the stored
 * login records, updates the UserManager user and notifies both listeners. It then starts
 * TTWAppService and either finishes the activity or calls goBangding, so the host must set both
 * listeners before registering.
 */
package com.game.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * One click listener serves every control, and the Timer, TimerTask, recLen and handler together
 * make up the verification-code countdown.
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {
    private Button registerBtn;
    private View backBtn;
    private UserInfo userInfo;

    private SharedPreferences sp;
    private OnLoginListener loginListener;
    private TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener;
    private ProgressDialog progressDialog;

    private CheckBox phoneRegister_pwd_view;
    private TextView tvToUsernameRegister;
    private EditText phoneRegisterEt;
    private EditText phoneRegisterIdentificationEt;
    private TextView getIdentificationTxt;
    private EditText phoneRegisterPwdEt;
    private TextView agreementTxt;
    /**
     * Length of the countdown in seconds, and the value recLen goes back to on every reset path.
     */
    private int defaultGetIdentificationTime=120;//默认获取验证码时间
    /**
     * Lowered by MyTimerTask on the Timer thread and read by handler on the UI thread.
     */
    private int recLen = defaultGetIdentificationTime;//获取验证码倒计时

    /**
     * A java.util.Timer cannot schedule again once cancelled, and a TimerTask cannot be scheduled
     * twice, so every reset builds a new timer and a new task.
     */
    Timer timer = new Timer();
    MyTimerTask task = new MyTimerTask();

    /**
     * No listeners are set here, so the caller must use the setters before a registration can
     * complete.
     */
    public static final RegisterFragment newInstance() {
        return new RegisterFragment();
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View loginView;
        int layout_id = getLayoutId("login_register_view_layout");
        // With a null parent, the container's layout params are not applied and nothing is
        // attached here; the returned view is attached by the fragment manager.
        loginView = inflater.inflate(layout_id, null);
        initView(loginView);
        return loginView;
    }

    /**
     * Runs only when UserManager returns no user, and builds a fresh UserInfo from the device id,
     * OS release and agent id.
     */
    private void initData() {
        userInfo = new UserInfo();
        userInfo.imeil = Util.getDeviceId(getActivity());

        if (sp == null) {
            sp = getActivity().getSharedPreferences("config", Activity.MODE_PRIVATE);
        }
        // For a device whose release string is "9", this gives "android9".
        userInfo.deviceinfo = "android" + Build.VERSION.RELEASE;
        userInfo.agent = TTWAppService.agentid;
    }

    private void initView(View loginView) {
        // initData runs only when this returns null; otherwise the values typed later are written
        // into the returned object.
        userInfo = UserManager.getInstance(getActivity()).getUserInfo();
        tvToUsernameRegister = (TextView) loginView.findViewById(getViewId("tv_usernameRegister"));
        phoneRegisterEt = (EditText) loginView.findViewById(getViewId("register_phonenumber_et"));
        phoneRegisterIdentificationEt= (EditText) loginView.findViewById(getViewId("register_identification_et"));

        getIdentificationTxt = (TextView) loginView.findViewById(getViewId("getIdentificationTxt"));

        phoneRegisterPwdEt = (EditText) loginView.findViewById(getViewId("phoneRegister_pwd_et"));
        phoneRegister_pwd_view = (CheckBox) loginView.findViewById(getViewId("phoneRegister_pwd_view"));

        registerBtn = (Button) loginView.findViewById(getViewId("registerBtn"));
        backBtn = loginView.findViewById(getViewId("backBtn"));
        agreementTxt= (TextView) loginView.findViewById(getViewId("agreementTxt"));
        if (userInfo == null) {
            initData();
        }
        // Each control uses this fragment as its listener, and onClick tells them apart by view
        // id.
        registerBtn.setOnClickListener(this);
        tvToUsernameRegister.setOnClickListener(this);
        phoneRegister_pwd_view.setOnClickListener(this);
        getIdentificationTxt.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        agreementTxt.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (registerBtn!=null&&v.getId() == registerBtn.getId()) {
            // Inputs are copied into userInfo only after all three fields pass validation; the
            // phone number is used as both phone and username, and "0" is sent as the registration
            // type.
            if (phoneRegisterSubmit()) {
                String phoneregister = phoneRegisterEt.getText().toString().trim();
                String identification = phoneRegisterIdentificationEt.getText().toString().trim();
                String phoneregisterpwd = phoneRegisterPwdEt.getText().toString().trim();
                // The button is re-enabled after 1000 ms whether or not the request has returned,
                // while the progress dialog covers the wait.
                registerBtn.setClickable(false);
                userInfo.phone = phoneregister;
                userInfo.username = phoneregister;
                userInfo.password = phoneregisterpwd;
                userInfo.identification=identification;
                userInfo.registerType = "0";
                postGameUserRegister();
                // This Handler is created in onClick, so the runnable runs on the UI thread's
                // looper.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        registerBtn.setClickable(true);
                    }
                }, 1000L);
            }

        }  else if (tvToUsernameRegister!=null&&v.getId() == tvToUsernameRegister.getId()) {
            ((SDKLoginActivity) getActivity()).goUsernameRegister();
        } else if (phoneRegister_pwd_view!=null&&v.getId() == phoneRegister_pwd_view.getId()) {
            // Checked shows the password as plain text; unchecked masks it again.
            if (phoneRegister_pwd_view.isChecked()) {
                phoneRegisterPwdEt
                        .setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
            } else {
                phoneRegisterPwdEt
                        .setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
            }
        }else if (getIdentificationTxt!=null&&v.getId() == getIdentificationTxt.getId()) {
            String phoneregister = phoneRegisterEt.getText().toString().trim();
            // Only the length is checked: any 11-character trimmed input passes, with no check for
            // digits.
            if (phoneregister.length()!=11){
                makeToastShort("输入的手机号位数不对");
            }else{
                // The keyboard is hidden before the countdown starts so the label stays visible.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(phoneRegisterEt.getWindowToken(), 0);
                }
                // getGameVerificationCode reads the number from userInfo, so it must be stored
                // before that call.
                userInfo.phone=phoneregister;
                // The first tick comes after 1 s and then every second after that; turning off the
                // label's clicks stops the same task from being scheduled twice during one
                // countdown.
                timer.schedule(task, 1000, 1000);
                getIdentificationTxt.setClickable(false);
                getGameVerificationCode();
            }
        } else if (backBtn!=null&&v.getId() == backBtn.getId()) {
            ((SDKLoginActivity) getActivity()).goLogin();
        }else if (agreementTxt!=null&&v.getId() == agreementTxt.getId()) {
            ((SDKLoginActivity)getActivity()).web("用户协议","http://portal.example/sdk/xieyi.php");
        }
    }

    /**
     * Checks the phone number, then the password, then the code, and stops at the first empty one
     * with a toast; because the input is trimmed, whitespace alone counts as empty.
     */
    private boolean phoneRegisterSubmit() {
        String phoneRegisterEtString = phoneRegisterEt.getText().toString().trim();
        if (TextUtils.isEmpty(phoneRegisterEtString)) {
            makeToastShort("请输入注册手机号");
            return false;
        }
        String pwd = phoneRegisterPwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            makeToastShort("请输入注册密码");
            return false;
        }
        String identification = phoneRegisterIdentificationEt.getText().toString().trim();
        if (TextUtils.isEmpty(identification)) {
            makeToastShort("请输入验证码");
            return false;
        }
        return true;

    }


    private void postGameUserRegister() {
        // The dialog is dismissed in both callbacks, but since it can also be cancelled by
        // touching outside it, the callbacks check isShowing first.
        progressDialog = ProgressDialog.show(getActivity(), "", "正在注册中");
        progressDialog.setCanceledOnTouchOutside(true);

        // gameid, appid and agent come from static fields on TTWAppService rather than from the
        // user's input.
        Map<String, Object> params = new HashMap<>();
        params.put("type", userInfo.registerType);
        params.put("username", userInfo.username);
        params.put("mobile", userInfo.phone);
        params.put("code", userInfo.identification);
        params.put("password", userInfo.password);
        params.put("device", userInfo.device);
        params.put("imeil", userInfo.imeil);
        params.put("deviceinfo", userInfo.deviceinfo);
        params.put("gameid", TTWAppService.gameid);
        params.put("appid", TTWAppService.appid);
        params.put("agent", TTWAppService.agentid);

        OkhttpRequestUtil.post(getActivity(), ServiceInterface.postGameUserRegister, params, new TCallback<GameUserResult>(getActivity(), GameUserResult.class) {

            @Override
            public void onSuccess(GameUserResult response, int id) {
                // If the fragment is detached by the time the response arrives, the callback does
                // nothing.
                if (getActivity() == null) {
                    return;
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                LogincallBack callBack = new LogincallBack();
                // This user type is saved with the login record below.
                userInfo.userType = "1";
                //删除重复的数据
                if (UserLoginInfodao.getInstance(getActivity()).findUserLoginInfoByName(response.getApp_username())) {
                    UserLoginInfodao.getInstance(getActivity())
                            .deleteUserLoginByName(response.getApp_username());
                }
                if (!("".equals(response.getMobile()) || (response.getMobile() == null))) {
                    if (UserLoginInfodao.getInstance(getActivity()).findUserLoginInfoByName(
                            response.getMobile())) {
                        UserLoginInfodao.getInstance(getActivity()).deleteUserLoginByName(
                                response.getMobile());
                    }
                }
                // The returned mobile is used as the record name when it is present; if it is
                // empty or null, the typed phone number held in userInfo.username is used instead.
                if (!("".equals(response.getMobile()) || (response.getMobile() == null))) {
                    UserLoginInfodao.getInstance(getActivity()).saveUserLoginInfo(
                            response.getMobile(), userInfo.password, userInfo.userType);
                } else {
                    UserLoginInfodao.getInstance(getActivity()).saveUserLoginInfo(
                            userInfo.username, userInfo.password, userInfo.userType);
                }

                // userInfo is overwritten with the server's values only after saving, so the
                // stored record can be keyed by the mobile while userInfo.username holds the app
                // username.
                userInfo.username = response.getApp_username();
                userInfo.sign = response.getApp_sign();
                userInfo.loginTime = response.getApp_logintime();
                userInfo.uid = response.getUid();
                userInfo.phone = response.getMobile();
                // Publishes the updated user so that code reading UserManager sees the registered
                // account.
                UserManager.getInstance(getActivity()).setUserInfo(userInfo);

                callBack.logintime = response.getApp_logintime();
                callBack.sign = response.getApp_sign();
                callBack.username = response.getApp_username();
                TTWAppService.register = "register_success";
                // Both listeners are called without null checks, so they must have been set
                // through the setters.
                onLoginFloatShowListener.loginSuccessFloatEvent(true);
                loginListener.loginSuccess(callBack);
                // The "login_success" extra is passed to TTWAppService.
                Intent app_intent = new Intent(getActivity(), TTWAppService.class);
                app_intent.putExtra("login_success", "login_success");
                getActivity().startService(app_intent);
                // With a mobile present the activity closes; otherwise the flow moves on to
                // goBangding.
                if (!("".equals(response.getMobile()) || (response.getMobile() == null))) {
                    getActivity().finish();
                } else {
                    ((SDKLoginActivity) getActivity()).goBangding();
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
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the stored phone number with type and uid fixed at "0"; by the time this runs, onClick
     * has already started the countdown.
     */
    private void getGameVerificationCode() {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile",userInfo.phone);
        params.put("type","0");
        params.put("uid","0");
        OkhttpRequestUtil.get(getActivity(), ServiceInterface.getGameVerificationCode,
                params, new TCallback<GameUserResult>(getActivity(), GameUserResult.class) {
            @Override
            public void onSuccess(GameUserResult response, int id) {
                if (getActivity() == null) {
                    return;
                }
                // 2*60*1000 is 120000 ms, the same as the 120-second countdown, so the label
                // returns even if no tick reset has happened.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception thrown during the reset, for example once the view is
                        // gone, is caught and ignored.
                        try {
                            timer.cancel();
                            timer.purge();
                            task = new MyTimerTask();
                            timer = new Timer();
                            recLen = defaultGetIdentificationTime;
                            getIdentificationTxt.setText(getStringId("get_identification"));
                            getIdentificationTxt.setClickable(true);
                        }catch (Exception e){

                        }
                    }
                },2*60*1000);
                makeToastShort(response.getMsg());
            }

            @Override
            public void onFaild(int code, String errorMsg) {
                if (getActivity() == null) {
                    return;
                }
                // On failure the countdown is reset after 100 ms, so the user can ask for a new
                // code almost at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            timer.cancel();
                            timer.purge();
                            task = new MyTimerTask();
                            timer = new Timer();
                            recLen = defaultGetIdentificationTime;
                            getIdentificationTxt.setText(getStringId("get_identification"));
                            getIdentificationTxt.setClickable(true);
                        }catch (Exception e){
                        }
                    }

                },100);

                makeToastShort(errorMsg);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops the ticks so no further messages are posted after the fragment is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so tick
     * updates run there and not on the Timer thread.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:   //执行Task所调用的消息  　
                    // Each tick shows the remaining seconds underlined; the first tick shows
                    // "119秒".
                    getIdentificationTxt.setText(Html.fromHtml("<u>"+recLen+"秒</u>"));
                    // At zero the old timer is cancelled and a fresh timer and task are built,
                    // since neither can be scheduled again; the label text and its clicks are then
                    // restored.
                    if (recLen ==0) {
                        try {
                            timer.cancel();
                            timer.purge();
                            task = new MyTimerTask();
                            timer = new Timer();
                            recLen = defaultGetIdentificationTime;
                            getIdentificationTxt.setText(getStringId("get_identification"));
                            getIdentificationTxt.setClickable(true);
                        }catch (Exception e){

                        }
                    }
                    break;
            }
        }
    };

    /**
     * Runs on the Timer's background thread and does no UI work itself; it only lowers the count
     * and hands the update to handler.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            recLen--;
            Message message = new Message();
            // 1 is the only message code that handler acts on.
            message.what = 1;
            handler.sendMessage(message);
        }
    }
}
