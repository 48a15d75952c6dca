/*
 * Collects a company-creation application. On activity creation it requests the province list and
 * fills the fixed company-scale choices, then binds the form views and the apply button. The
 * province reply reaches provinceHandler, which stores the list and rebuilds the province spinner
 * and provinceMap (province name to id). A click on apply posts the form fields, the chosen scale
 * and the mapped province id. When processRetData accepts the reply, applyHandler switches to
 * VisitorActionDoneFragment.
 */
package com.galsara.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsara.R;
import com.galsara.bean.Province;
import com.galsara.bean.ProvinceResult;
import com.galsara.bean.SuperBean;
import com.galsara.controller.CommonController;
import com.galsara.util.CommonTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApplyCreateCompanyFragment extends SuperFragment {

	/**
	 * Filled in initData and wrapped by the scale spinner's adapter in initUI, so it must be
	 * populated before initUI runs.
	 */
	private ArrayList<String> companyScaleList = new ArrayList<String>();
	private List<Province> provinceList = new ArrayList<Province>();

	private Spinner provinceSpinner;
	private Spinner companyNumberSpinner;
	private EditText etCompanyName;
	private EditText etContact;
	private EditText etTel;
	/**
	 * Maps each province's display text to its id, and the click handler looks up the spinner's
	 * selected text here. Provinces sharing a name overwrite each other, so the last id wins.
	 */
	private HashMap<String, String> provinceMap = new HashMap<String, String>();
	private ArrayList<String> provinceNameList = new ArrayList<String>();

	private Handler applyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is cast to SuperBean, matching the class passed to requestDataForType for
			// the apply request.
			SuperBean result = (SuperBean) msg.obj;
			if (processRetData(result)) {
				CommonTools.showToast(getActivity(), result.message);
				Bundle b = new Bundle();
				// Tells VisitorActionDoneFragment which flow it came from.
				b.putString("fromWhichFragment", "createCompanyFragment");
				switchFragment(new VisitorActionDoneFragment(), "createCompanyFragment", "visitorActionDoneFragment", b);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentRootView = inflater.inflate(R.layout.fragment_create_company, container, false);
		return fragmentRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData comes first so companyScaleList is filled before initUI builds its adapter.
		// initUI must also have set provinceSpinner before provinceHandler calls
		// initProvinceSpinner.
		initData();
		initUI();
		dealEvents();
	}

	/**
	 * Fills provinceNameList and provinceMap afresh, so a second successful province response
	 * lists every province once.
	 */
	private void initProvinceSpinner() {
		provinceNameList.clear();
		for (Province province : provinceList) {
			provinceNameList.add(province.text);
			provinceMap.put(province.text, province.id);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, provinceNameList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		provinceSpinner.setAdapter(adapter);
	}

	private void initData() {
		// 1. 初始化省份spinner
		CommonController.getInstance().requestDataForType(provinceHandler, getActivity(), ProvinceResult.class, "https://www.service.example/admin/index.php?c=api_common&m=province_list", null);

		// 2. 初始化公司规模
		companyScaleList.clear();
		companyScaleList.add("1-50家");
		companyScaleList.add("50-100家");
		companyScaleList.add("100-200家");
		companyScaleList.add("200-1000家");
	}

	private void initUI() {
		((TextView) fragmentRootView.findViewById(R.id.tvTopTitle)).setText(getString(R.string.topTitleCreateCompany));

		// ========初始化公司规模
		companyNumberSpinner = (Spinner) fragmentRootView.findViewById(R.id.spinnerCompanyNumber);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, companyScaleList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		companyNumberSpinner.setAdapter(adapter);
		// ========初始化省份spinner
		provinceSpinner = (Spinner) fragmentRootView.findViewById(R.id.spinnerProvince);
		// =======初始化公司名称
		etCompanyName = (EditText) fragmentRootView.findViewById(R.id.etCompanyName);
		// =======初始化联系人
		etContact = (EditText) fragmentRootView.findViewById(R.id.etContact);
		// =========初始化联系方式
		etTel = (EditText) fragmentRootView.findViewById(R.id.etContactPhone);
	}

	private void dealEvents() {
		// ===========处理立即申请
		fragmentRootView.findViewById(R.id.btnApplyRightNow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// All three text fields must be non-empty, but the two spinners are not
					// checked.
					if (!TextUtils.isEmpty(etCompanyName.getText()) && !TextUtils.isEmpty(etContact.getText()) && !TextUtils.isEmpty(etTel.getText())) {
						// Parameters go as alternating key and value strings. If the province
						// spinner has nothing selected, for example before any province reply, its
						// selected item is null and HashMap.get returns null for provinceid.
						CommonController.getInstance().requestDataForType(applyHandler, getActivity(), SuperBean.class, "https://www.service.example/admin/index.php?d=luckypig&c=api_visitor&m=apply_agent", new String[] { "companyname", etCompanyName.getText().toString(), "linkman", etContact.getText().toString(), "linktel", etTel.getText().toString(), "companyscale",
								(String) companyNumberSpinner.getSelectedItem(), "provinceid", provinceMap.get(provinceSpinner.getSelectedItem()) });
					} else {
						CommonTools.showToast(getActivity(), getString(R.string.infoContainsEmpty));
					}
				} catch (Exception e) {
					// Any exception during submission is only logged, and the user sees no
					// message.
					Log.e("申请创建财务公司", String.valueOf(e));
				}
			}
		});
	}

	private Handler provinceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (processRetData((SuperBean) msg.obj)) {
				// The same message object is cast again as ProvinceResult, since the province
				// request named that class.
				ProvinceResult result = (ProvinceResult) msg.obj;
				provinceList = result.data;
				initProvinceSpinner();
			}
		}
	};
}
