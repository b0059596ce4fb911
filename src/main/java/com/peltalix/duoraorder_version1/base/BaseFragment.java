/*
 * Runs the subclass's getView, then initViewData with the view it returned, then setListener, and
 * returns that view. context is set in onAttach, which runs before onCreateView, so all three
 * steps can use it.
 */
package com.peltalix.duoraorder_version1.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类：onCreateView中依次调用 getView、initViewData、setListener
 */
public abstract class BaseFragment extends Fragment {
    protected View view;
    protected Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This getView overloads Fragment.getView() by its parameter list; the no-argument version
        // returns the root view only after onCreateView returns.
        View v = getView(inflater, container, savedInstanceState);
        initViewData(v);
        setListener();
        return v;
    }

    public abstract View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initViewData(View view);

    protected abstract void setListener();
}
