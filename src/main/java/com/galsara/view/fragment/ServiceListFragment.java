/*
 * Lists the services for a customer company and marks each row with a yes or no icon. The company
 * id and name come from optional arguments: the name sets the title, and the id is sent when the
 * stored user type picks the agent endpoint. The reply fills the ListView through
 * SingleLineTextAdapter. Tapping a row opens ServiceFragment with that row's service id.
 */
package com.galsara.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsara.R;
import com.galsara.bean.Service;
import com.galsara.bean.ServiceListResult;
import com.galsara.bean.SuperBean;
import com.galsara.controller.CommonController;
import com.galsara.util.SharedPreferenceUtils;

import java.util.List;

public class ServiceListFragment extends SuperFragment {

	private ListView lv;
	private SingleLineTextAdapter adapter;

	/**
	 * Both stay null when no arguments were given.
	 */
	private String customerCompanyId;
	private String customerCompanyName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentRootView = inflater.inflate(R.layout.fragment_service_list,
				container, false);
		return fragmentRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle bundle = getArguments();

		// Without a bundle the title falls back to the default text and an agent request sends
		// companyid as null.
		if (bundle != null) {
			customerCompanyId = bundle.getString("customerCompanyId");
			customerCompanyName = bundle.getString("customerCompanyName");
		}
		initUI();
		loadData();
		dealEvents();
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		TextView tvTitle = ((TextView) fragmentRootView
				.findViewById(R.id.tvTopTitle));

		// A null or empty name shows the default service title instead.
		if (customerCompanyName != null && !"".equals(customerCompanyName)) {
			tvTitle.setText(customerCompanyName);
		} else {
			tvTitle.setText(getString(R.string.service));
		}

		lv = (ListView) fragmentRootView.findViewById(R.id.lvService);
		// A rebuilt view gets a new adapter, with the rows of the reply, when the data arrives.
		adapter = null;
	}

	private void loadData() {
		// 通过userType判断公司还是代办机构
		if (SharedPreferenceUtils.getUserInfo(getActivity()).getUserType() == 1
				|| SharedPreferenceUtils.getUserInfo(getActivity())
						.getUserType() == 2) { // 代办机构

			// User types 1 and 2 request one company's services by companyid; any other type
			// requests the company list with no parameters.
			CommonController.getInstance().requestDataForType(mHandler,
					getActivity(), ServiceListResult.class,
					"http://www.app-backend.example/admin/index.php?d=luckypig&c=api_agent_service&m=service_page",
					new String[] { "companyid", customerCompanyId });
		} else {
			CommonController.getInstance().requestDataForType(mHandler,
					getActivity(), ServiceListResult.class,
					"http://www.app-backend.example/admin/index.php?d=luckypig&c=api_company_service&m=service_page", null);
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (processRetData((SuperBean) msg.obj)) {
				ServiceListResult rst = (ServiceListResult) msg.obj;
				// An empty rows list leaves the list view unchanged. The first non-empty reply
				// builds the adapter over rst.data.rows; later replies only call
				// notifyDataSetChanged on the adapter that already exists.
				if (rst.data.rows.size() > 0) {
					if (adapter == null) {
						adapter = new SingleLineTextAdapter(getActivity(),
								R.layout.item_service, rst.data.rows);
						lv.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			}
		};
	};

	private void dealEvents() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The "serviceId" key is the one ServiceFragment reads in loadData.
				Bundle b = new Bundle();
				b.putString("serviceId",
						((Service) parent.getAdapter()
								.getItem(position)).serviceid);
				switchFragment(new ServiceFragment(), "serviceListFragment",
						"serviceFragment", b);
			}
		});
	}

	/**
	 * Each new row is inflated from the given layout and its views are cached in a ViewHolder tag;
	 * new and recycled rows both get the name and the flag icon.
	 */
	private class SingleLineTextAdapter extends ArrayAdapter<Service> {

		/**
		 * Kept here because getView inflates rows with this id itself.
		 */
		private int textViewResourceId;

		public SingleLineTextAdapter(Context context, int textViewResourceId,
				List<Service> objects) {
			super(context, textViewResourceId, objects);
			this.textViewResourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Service item = getItem(position);

			if (convertView == null) {
				convertView = layoutInflater.inflate(textViewResourceId, null);
				ViewHolder holder = new ViewHolder();
				holder.tv = (TextView) convertView
						.findViewById(R.id.tvServiceName);
				holder.tv.setText(item.servicename);
				holder.iv = (ImageView) convertView.findViewById(R.id.ivFlag);

				// The flag is ico_yes only when linkid parses to a positive integer. For example,
				// "3" gives yes, while "0", "-1", null, or "abc" (the parse fails and num stays 0)
				// give no.
				if (item.linkid != null) {
					int num = 0;
					try {
						num = Integer.parseInt(item.linkid);
					} catch (Exception e) {
					}

					if (num > 0) {
						holder.iv.setImageResource(R.drawable.ico_yes);
					} else {
						holder.iv.setImageResource(R.drawable.ico_no);
					}
				} else {
					holder.iv.setImageResource(R.drawable.ico_no);
				}

				convertView.setTag(holder);
			} else {

				// A recycled row may still show another item, so both the text and the icon are
				// set again.
				ViewHolder holder = (ViewHolder) convertView.getTag();
				holder.tv.setText(item.servicename);

				if (item.linkid != null) {
					int num = 0;
					try {
						num = Integer.parseInt(item.linkid);
					} catch (Exception e) {
					}

					if (num > 0) {
						holder.iv.setImageResource(R.drawable.ico_yes);
					} else {
						holder.iv.setImageResource(R.drawable.ico_no);
					}
				} else {
					holder.iv.setImageResource(R.drawable.ico_no);
				}
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's two child views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView tv;
		ImageView iv;
	}
}
