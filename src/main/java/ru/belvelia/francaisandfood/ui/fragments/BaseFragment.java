package ru.belvelia.francaisandfood.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.belvelia.francaisandfood.ui.activities.BaseActivity;
import ru.belvelia.francaisandfood.ui.activities.MainActivity;

/**
 * Base of the screens inside MainActivity. Each new view inflates getLayoutId(), starts from the
 * first page, runs setData, then setClickListeners, and shows or hides the bottom menu.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected View mView;
    protected BaseActivity mActivity;
    /**
     * Pages loaded so far by a paged list.
     */
    protected int mPage;
    /**
     * True while a scroll to the bottom may load the next page.
     */
    protected boolean isScroll;

    protected abstract int getLayoutId();

    protected abstract void setClickListeners(View.OnClickListener listener);

    protected abstract void setData(Bundle savedInstanceState);

    protected abstract boolean showBottomMenu();

    protected abstract void getData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(getLayoutId(), container, false);
        mPage = 0;
        isScroll = false;
        setData(savedInstanceState);
        setClickListeners(this);
        ((MainActivity) mActivity).showBottomMenu(showBottomMenu());
        return mView;
    }

    protected void runVibrator() {
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator.hasVibrator())
            vibrator.vibrate(500);
    }
}
