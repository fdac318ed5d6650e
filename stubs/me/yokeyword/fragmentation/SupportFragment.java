// Stands in for Fragmentation's SupportFragment (me.yokeyword:fragmentation, not served), on the support FragmentManager.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class SupportFragment extends Fragment implements ISupportFragment {
    static final String ARG_CONTAINER = "fragmentation_arg_container";

    protected FragmentActivity _mActivity;
    private boolean supportVisible;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        Fragment parent = getParentFragment();
        if (!isHidden() && (!(parent instanceof SupportFragment) || ((SupportFragment) parent).supportVisible)) {
            dispatchVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            dispatchVisible(!hidden);
        }
    }

    private void dispatchVisible(boolean visible) {
        if (supportVisible == visible) {
            return;
        }
        supportVisible = visible;
        if (visible) {
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof SupportFragment && !child.isHidden() && child.isResumed()) {
                    ((SupportFragment) child).dispatchVisible(visible);
                }
            }
        }
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    public boolean onBackPressedSupport() {
        return false;
    }

    /** Opens {@code to} over this fragment in the same container; back returns here. */
    public void start(ISupportFragment to) {
        FragmentManager fm = getFragmentManager();
        add(fm, containerOf(this), to, visibleIn(fm, containerOf(this)), true);
    }

    /** Opens {@code to} in place of this fragment, which leaves the stack. */
    public void startWithPop(ISupportFragment to) {
        FragmentManager fm = getFragmentManager();
        int container = containerOf(this);
        if (fm.getBackStackEntryCount() > 0
                && tagOf(this).equals(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName())) {
            fm.popBackStackImmediate();
        } else {
            fm.beginTransaction().remove(this).commitNowAllowingStateLoss();
        }
        add(fm, container, to, visibleIn(fm, container), true);
    }

    /** Hides the soft keyboard of this fragment's window. */
    protected void hideSoftInput() {
        View focus = _mActivity == null ? null : _mActivity.getCurrentFocus();
        if (focus != null) {
            inputMethodManager().hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Focuses {@code view} and shows the soft keyboard for it. */
    protected void showSoftInput(View view) {
        view.requestFocus();
        inputMethodManager().showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void pop() {
        getFragmentManager().popBackStack();
    }

    public <T extends ISupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return fragmentClass.cast(getChildFragmentManager().findFragmentByTag(fragmentClass.getName()));
    }

    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        loadMultiple(getChildFragmentManager(), containerId, showPosition, toFragments);
    }

    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        showHide(getChildFragmentManager(), showFragment, hideFragment);
    }

    static String tagOf(Object fragment) {
        return fragment.getClass().getName();
    }

    static int containerOf(Fragment fragment) {
        Bundle args = fragment.getArguments();
        return args != null ? args.getInt(ARG_CONTAINER, fragment.getId()) : fragment.getId();
    }

    static Fragment visibleIn(FragmentManager fm, int container) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f != null && f.isAdded() && !f.isHidden() && f.getId() == container) {
                return f;
            }
        }
        return null;
    }

    static void add(FragmentManager fm, int container, ISupportFragment to, Fragment hide, boolean addToBackStack) {
        Fragment fragment = (Fragment) to;
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        args.putInt(ARG_CONTAINER, container);
        FragmentTransaction ft = fm.beginTransaction().add(container, fragment, tagOf(to));
        if (hide != null) {
            ft.hide(hide);
        }
        if (addToBackStack) {
            ft.addToBackStack(tagOf(to));
        }
        ft.commitAllowingStateLoss();
    }

    static void loadMultiple(FragmentManager fm, int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            Fragment fragment = (Fragment) toFragments[i];
            Bundle args = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
            args.putInt(ARG_CONTAINER, containerId);
            if (fragment.getArguments() == null) {
                fragment.setArguments(args);
            }
            ft.add(containerId, fragment, tagOf(fragment));
            if (i != showPosition) {
                ft.hide(fragment);
            }
        }
        ft.commitAllowingStateLoss();
    }

    static void showHide(FragmentManager fm, ISupportFragment show, ISupportFragment hide) {
        if (show == hide) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction().show((Fragment) show);
        if (hide != null) {
            ft.hide((Fragment) hide);
        }
        ft.commitAllowingStateLoss();
    }

    /** The top visible fragment that takes the back press, children first. */
    static boolean dispatchBackPressed(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof SupportFragment && f.isAdded() && !f.isHidden() && f.getUserVisibleHint()) {
                return dispatchBackPressed(f.getChildFragmentManager()) || ((SupportFragment) f).onBackPressedSupport();
            }
        }
        return false;
    }
}
