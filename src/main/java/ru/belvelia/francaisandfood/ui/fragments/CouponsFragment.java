/*
 * Shows the coupons screen with its list hidden and a placeholder shown instead, along with a
 * title and, for a logged-in profile, the stored point balance. getData, onClick and onItemClick
 * have empty bodies, so no list content is loaded or handled. The item click listener is attached
 * in onStart and removed in onStop.
 */
package ru.belvelia.francaisandfood.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ru.belvelia.francaisandfood.R;
import ru.belvelia.francaisandfood.application.FranceApp;

public class CouponsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    protected ListView mListView;

    public static CouponsFragment getInstance() {
        return new CouponsFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void setClickListeners(View.OnClickListener listener) {
        mView.findViewById(R.id.back).setOnClickListener(listener);
    }

    @Override
    protected void setData(Bundle savedInstanceState) {
        mListView = (ListView) mView.findViewById(R.id.list_view);
        // The main app bar is hidden on this screen.
        mView.findViewById(R.id.main_app_bar).setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mView.findViewById(R.id.coupons_placeholder).setVisibility(View.VISIBLE);
        updateView();
        getData();
    }

    private void updateView() {
        ((TextView)mView.findViewById(R.id.title_back)).setText(mActivity.getString(R.string.my_coupons));
        // Without a profile the points view is made invisible but still takes its space.
        if (FranceApp.getProfile() != null)
            ((TextView)mView.findViewById(R.id.cost_back))
                    .setText(String.valueOf(FranceApp.getPref().getPoints()));
        else
            mView.findViewById(R.id.cost_back).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so item clicks are only delivered while the fragment
        // is started.
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the listener here ends the pairing started in onStart.
        mListView.setOnItemClickListener(null);
    }

    @Override
    protected boolean showBottomMenu() {
        return true;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void getData() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
