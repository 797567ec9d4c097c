/*
 * Base for the SDK's fragments that finds layout, view and string ids by name at run time, through
 * Resources.getIdentifier in the host activity's package. A name that does not exist gives 0.
 * Every lookup needs the fragment to be attached, because getActivity is null otherwise.
 */
package com.game.sdk.fragment;

import android.app.Fragment;
import android.widget.Toast;

public class BaseFragment extends Fragment {

    public int getLayoutId(String name) {
        return getResId(name, "layout");
    }

    public int getViewId(String name) {
        return getResId(name, "id");
    }

    public int getStringId(String name) {
        return getResId(name, "string");
    }

    private int getResId(String name, String type) {
        return getResources().getIdentifier(name, type, getActivity().getPackageName());
    }

    public void makeToastShort(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
