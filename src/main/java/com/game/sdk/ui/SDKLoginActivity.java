/*
 * Hosts one SDK screen at a time in the content container: the phone and user-name register
 * fragments, plus PageFragment screens for login, phone binding and web pages. The register
 * fragments take the game's listeners from TTWSDKManager at the moment they are built. Every
 * switch replaces the current screen, and only web pages are recorded on the back stack.
 */
package com.game.sdk.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cymerix.guandu.bazhang.R;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.fragment.BaseFragment;
import com.game.sdk.fragment.RegisterFragment;
import com.game.sdk.fragment.UserNameRegisterFragment;

/**
 * SDK 登录界面：手机注册、用户名注册；登录和绑定手机只显示其界面
 */
public class SDKLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdklogin_layout);
        // On recreation the FragmentManager restores the fragment it had, so a fresh register
        // screen is added only on first creation; otherwise the user's current screen would be
        // swapped back to phone registration.
        if (savedInstanceState == null) {
            goRegister();
        }
    }

    public void goRegister() {
        RegisterFragment fragment = RegisterFragment.newInstance();
        // The listeners are copied from TTWSDKManager at this moment; a later showLogin call does
        // not reach this fragment.
        fragment.setLoginListener(TTWSDKManager.getLoginListener());
        fragment.setOnLoginFloatShowListener(TTWSDKManager.getOnLoginFloatShowListener());
        show(fragment, false);
    }

    public void goUsernameRegister() {
        UserNameRegisterFragment fragment = UserNameRegisterFragment.newInstance();
        fragment.setLoginListener(TTWSDKManager.getLoginListener());
        fragment.setOnLoginFloatShowListener(TTWSDKManager.getOnLoginFloatShowListener());
        show(fragment, false);
    }

    public void goLogin() {
        // The layout is passed by name and resolved inside PageFragment; with no url, the page
        // shows only its layout and title.
        show(PageFragment.newInstance("login_view_layout", "登录", null), false);
    }

    public void goBangding() {
        show(PageFragment.newInstance("bangding_view_layout", "绑定手机", null), false);
    }

    public void web(String title, String url) {
        show(PageFragment.newInstance("sdk_float_web", title, url), true);
    }

    /**
     * commit is asynchronous, so the new fragment appears the next time the main looper runs, not
     * when this returns.
     */
    private void show(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .replace(R.id.content, fragment);
        // Only web pages go on the back stack, so popping it returns from a web page to the screen
        // it was opened over; other screens leave nothing to pop back to.
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * 只有标题的界面，有网址时在 wv_content 中打开
     */
    public static class PageFragment extends BaseFragment {

        /**
         * The values go into the argument Bundle rather than into fields, because the framework
         * keeps arguments when it recreates the fragment; onCreateView reads them from there.
         */
        static PageFragment newInstance(String layout, String title, String url) {
            Bundle args = new Bundle();
            args.putString("layout", layout);
            args.putString("title", title);
            args.putString("url", url);
            PageFragment fragment = new PageFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Every layout passed here must contain a titleTxt TextView. A layout name that does
            // not exist resolves to 0, and inflating 0 throws.
            View view = inflater.inflate(getLayoutId(getArguments().getString("layout")), container, false);
            ((TextView) view.findViewById(getViewId("titleTxt"))).setText(getArguments().getString("title"));
            String url = getArguments().getString("url");
            // Login and binding pages pass a null url, so their layouts need no wv_content view.
            if (url != null) {
                WebView webView = (WebView) view.findViewById(getViewId("wv_content"));
                // With a WebViewClient set, links followed inside the page load in this WebView
                // instead of being handed to another app.
                webView.setWebViewClient(new WebViewClient());
                webView.loadUrl(url);
            }
            return view;
        }
    }
}
