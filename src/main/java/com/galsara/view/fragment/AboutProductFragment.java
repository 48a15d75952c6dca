/*
 * Shows a static screen about the product. onCreateView inflates the layout and keeps it in
 * fragmentRootView, and onActivityCreated then fills the top title and the description text from
 * string resources.
 */
package com.galsara.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsara.R;

public class AboutProductFragment extends SuperFragment {
    private TextView tvProductDesc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return fragmentRootView = inflater.inflate(
                R.layout.fragment_about_product, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
    }

    /**
     * Runs only after onCreateView has set fragmentRootView, which both lookups read.
     */
    private void initUI() {
        ((TextView) fragmentRootView.findViewById(R.id.tvTopTitle)).setText(getString(R.string.settingAbountProduct));
        tvProductDesc=(TextView) fragmentRootView.findViewById(R.id.tvProductDesc);
        tvProductDesc.setText(getString(R.string.product_desc));
    }
}
