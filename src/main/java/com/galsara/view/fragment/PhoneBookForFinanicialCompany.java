/*
 * Shows a searchable, paged phone book and places calls from it. onActivityCreated builds the
 * views, requests the first page and then wires the clicks. Each request passes page, rows and the
 * search text to CommonController, and the reply comes back through mHandler, which appends the
 * rows to phoneList. phoneList is shared by the adapter, the item click handler and mHandler, so
 * clearing the adapter before a search also clears it. Tapping an entry that has a backup number
 * opens a two-number chooser; otherwise the contact number is called directly.
 */
package com.galsara.view.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsara.R;
import com.galsara.bean.PhoneInfo;
import com.galsara.bean.PhoneListResult;
import com.galsara.bean.SuperBean;
import com.galsara.bean.UserInfo;
import com.galsara.controller.CommonController;
import com.galsara.util.CommonTools;
import com.galsara.util.PagedListView;
import com.galsara.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**金融公司电话本
 * 
 */
@SuppressLint({ "HandlerLeak", "ShowToast" })
public class PhoneBookForFinanicialCompany extends SuperFragment implements
		PagedListView.OnNextPageListener {
	private PagedListView lvPhoneNumber;
	private ImageView ivSearch;
	private PhoneListAdapter phoneListAdapter;
	private EditText etSearch;
	// ArrayAdapter keeps this same list object, so phoneListAdapter.clear() and
	// notifyDataSetChanged act on the rows that getView and the click handler read.
	private List<PhoneInfo> phoneList = new ArrayList<PhoneInfo>();
	private View lvFootView;
	// Sent as the contactname filter. It stays empty until the search icon is tapped, and it is
	// kept for later page requests so they stay within the same search.
	private String searchContent = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return fragmentRootView = inflater.inflate(
				R.layout.fragment_phonebook_for_finanicial, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
		// Loads the first page without a loading indicator, before dealEvent wires the clicks.
		getSpecifiedPageOfPhoneInfo(false);
		dealEvent();
	}

	private void initUI() {
		((TextView) fragmentRootView.findViewById(R.id.tvTopTitle))
				.setText("电话本");
		lvPhoneNumber = (PagedListView) fragmentRootView
				.findViewById(R.id.lvPhoneNumber);
		ivSearch = (ImageView) fragmentRootView.findViewById(R.id.ivSearch);
		etSearch = (EditText) fragmentRootView.findViewById(R.id.etSearch);
		lvFootView = layoutInflater.inflate(R.layout.list_loading_item, null);
		// The footer is added before setAdapter, which older ListView versions require. It
		// occupies position phoneList.size(), which is why the item click handler checks the
		// position.
		lvPhoneNumber.addFooterView(lvFootView);
		phoneListAdapter = new PhoneListAdapter(getActivity(),
				R.layout.item_phone_list_for_finanicial, phoneList);
		lvPhoneNumber.setNextPageListener(this);
		lvPhoneNumber.setAdapter(phoneListAdapter);
	}

	// Holds a row's four text views in its tag, so a recycled row skips findViewById.
	static class ViewHolder {
		TextView displayTitle;
		TextView mobileNumber;
		TextView tvAddress;
		TextView tvCarLines;
	}

	// --------------------------------------------------------------------------------
	// inner classes:
	// --------------------------------------------------------------------------------

	private class PhoneListAdapter extends ArrayAdapter {
		private int mLayoutResourceId;

		@SuppressWarnings({ "unchecked", "rawtypes" })
		public PhoneListAdapter(Context context, int layoutResourceId,
				List<PhoneInfo> objects) {

			super(context, layoutResourceId, objects);
			this.mLayoutResourceId = layoutResourceId;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String strDisplayTitle;
			ViewHolder holder;
			// This reads phoneList rather than getItem; both refer to the same list.
			PhoneInfo phoneTemp = phoneList.get(position);
			// A new row is inflated only when there is no recycled view; otherwise the holder is
			// taken back from the tag.
			if (convertView == null) {
				convertView = layoutInflater.inflate(mLayoutResourceId, null);
				holder = new ViewHolder();
				holder.displayTitle = (TextView) convertView
						.findViewById(R.id.tvDisplayTime);
				holder.mobileNumber = (TextView) convertView
						.findViewById(R.id.tvMobileNumber);
				holder.tvAddress = (TextView) convertView
						.findViewById(R.id.tvAddress);
				holder.tvCarLines = (TextView) convertView
						.findViewById(R.id.tvCarLines);
				convertView.setBackgroundResource(R.drawable.item_list_selector);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String phoneTempAgentName = phoneTemp.agentname;
			if (phoneTempAgentName != null
					&& !"null".equals(phoneTempAgentName)) {
				strDisplayTitle = phoneTemp.contactname
						;
			} else {
				strDisplayTitle = phoneTemp.contactname;
			}
			// Address and route lines are hidden when the value is null, empty or the text "null",
			// so the row shrinks instead of showing a bare label.
			if (phoneTemp.address != null && !"null".equals(phoneTemp.address)
					&& !"".equals(phoneTemp.address)) {
				holder.tvAddress.setVisibility(View.VISIBLE);
				holder.tvAddress.setText("地址:" + phoneTemp.address);
			} else {
				holder.tvAddress.setVisibility(View.GONE);
			}

			if (phoneTemp.carlines != null && !"null".equals(phoneTemp.carlines)
					&& !"".equals(phoneTemp.carlines)) {
				holder.tvCarLines.setVisibility(View.VISIBLE);
				holder.tvCarLines.setText("乘车路线:" + phoneTemp.carlines);
			} else {
				holder.tvCarLines.setVisibility(View.GONE);
			}
			holder.displayTitle.setText(strDisplayTitle);
			// With a backup number, both numbers are shown on separate lines, for example the
			// contact number then the backup below it; otherwise only the contact number is shown.
			if (phoneTemp.backuptel != null && !"null".equals(phoneTemp.backuptel)
					 && !"".equals(phoneTemp.backuptel)) {
				holder.mobileNumber.setText(new StringBuilder(
						String.valueOf(phoneTemp.contacttel)).append("\n")
						.append(phoneTemp.backuptel).toString());
			} else {
				holder.mobileNumber.setText(phoneTemp.contacttel);
			}

			return convertView;
		}
	}

	// Non-null only while a chooser is being built or is showing. The dismiss listener resets it,
	// so the next tap builds a fresh dialog with that entry's numbers.
	private Dialog phoneNumberChooserDialog;

	private void showPhoneNumberChooserDialog(String phoneNumberOne,
			String phoneNumberTwo) {
		if (phoneNumberChooserDialog == null) {
			phoneNumberChooserDialog = new Dialog(getActivity(),
					R.style.MyDialog);
			// 设置Content前设定
			View contentView = layoutInflater.inflate(
					R.layout.dialog_phone_number_chooser, null);
			TextView tvOne = (TextView) contentView.findViewById(R.id.tvOne);
			TextView tvTwo = (TextView) contentView.findViewById(R.id.tvTwo);
			// 设置电话号
			tvOne.setText(phoneNumberOne);
			tvTwo.setText(phoneNumberTwo);
			// The numbers are stored as tags, so each click body reads the number from the view
			// that was tapped.
			tvOne.setTag(phoneNumberOne);
			tvTwo.setTag(phoneNumberTwo);
			tvOne.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					phoneNumberChooserDialog.dismiss();
					// ACTION_CALL places the call at once rather than opening the dialer.
					Uri uri = Uri.parse("tel:" + view.getTag());
					Intent inttent = new Intent("android.intent.action.CALL",
							uri);
					startActivity(inttent);
				}
			});
			tvTwo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					phoneNumberChooserDialog.dismiss();
					Uri uri = Uri.parse("tel:" + view.getTag());
					Intent inttent = new Intent("android.intent.action.CALL",
							uri);
					startActivity(inttent);
				}
			});
			// After the content is set, the window width is set to three quarters of the screen,
			// for example 810 px on a screen 1080 px wide.
			phoneNumberChooserDialog.setContentView(contentView);
			// 将显示内容设置到对话框

			phoneNumberChooserDialog.getWindow().setLayout(
					CommonTools.getScreenInfo(getActivity()).widthPixels * 3 / 4,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// 在创建好之后，对Window的属性做相应的修改
			phoneNumberChooserDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							// Clearing the field lets the null check at the top of this method
							// rebuild the dialog next time.
							phoneNumberChooserDialog = null;
						}
					});
		}
		phoneNumberChooserDialog.show();
	}

	private void dealEvent() {
		lvPhoneNumber.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or past the end of the list belong to the loading footer and are
				// ignored.
				if (position < phoneList.size()) {
					PhoneInfo info = phoneList.get(position);
					if (info.backuptel != null
							&& !"null".equals(info.backuptel)
							 && !"".equals(info.backuptel)) {
						// 显示电话信息
						showPhoneNumberChooserDialog(info.contacttel,info.backuptel);
					} else {
						String phoneNum = phoneList.get(position).contacttel;
						// If the contact number is null, empty or "null", the tap does nothing.
						if (phoneNum != null &&!"".equals(phoneNum)&&!"null".equals(phoneNum)) {
							Uri uri = Uri.parse("tel:"
									+ phoneList.get(position).contacttel);
							Intent inttent = new Intent(
									"android.intent.action.CALL", uri);
							startActivity(inttent);
						} 
					}

				}

			}
		});

		ivSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchContent = etSearch.getText().toString();
				// Clearing the adapter empties phoneList. reset() runs before the request, so the
				// request reads the page values after the reset, and the new results do not append
				// to the old search's rows.
				phoneListAdapter.clear();
				lvPhoneNumber.reset();
				getSpecifiedPageOfPhoneInfo(true);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void getSpecifiedPageOfPhoneInfo(boolean showLoading) {
		UserInfo userInfo = SharedPreferenceUtils.getUserInfo(getActivity());
		int userType = userInfo.getUserType();
		// User types 3 and 4 use one contact endpoint, and types 1 and 2 use another. Any other
		// type sends no request, so the list stays empty.
		if ((userType == 3) || (userType == 4)) {
			// 金融公司
			CommonController.getInstance().requestDataForType2(mHandler,
					getActivity(), PhoneListResult.class,showLoading,
					"http://api.example/admin/index.php?d=luckypig&c=api_company_contact&m=contact_page", "page",
					String.valueOf(lvPhoneNumber.getPage()), "rows",
					String.valueOf(lvPhoneNumber.getRows()), "contactname",
					searchContent);
		} else if ((userType == 1) || (userType == 2)) {
			// 中介
			CommonController.getInstance().requestDataForType2(mHandler,
					getActivity(), PhoneListResult.class,showLoading,
					"http://api.example/admin/index.php?d=luckypig&c=api_agent_contact&m=contact_page", "page",
					String.valueOf(lvPhoneNumber.getPage()), "rows",
					String.valueOf(lvPhoneNumber.getRows()), "contactname",
					searchContent);
		}
	}

	// A Handler built without a Looper is bound to the thread that creates the fragment, so list
	// and view updates run there.
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Log.i("devlog", "handleMessage");
			// Any reply that is not a PhoneListResult becomes null and is handled as a failure.
			PhoneListResult phoneResult = msg.obj instanceof PhoneListResult ? (PhoneListResult) msg.obj : null;
			if (phoneResult != null && phoneResult.success) {

				lvPhoneNumber.setTotal(phoneResult.data.total);
				// Rows are appended, so successive pages build up in one list until a new search
				// clears it.
				phoneList.addAll(phoneResult.data.rows);
				// The empty view is created only once, when the list is still empty and none has
				// been set yet.
				if (phoneList.size() == 0
						&& lvPhoneNumber.getEmptyView() == null) {

					TextView tv = (TextView) layoutInflater.inflate(
							R.layout.no_item_mention, null);
					((ViewGroup) fragmentRootView.findViewById(R.id.rlRootView))
							.addView(tv);
					// addView has already given the view default layout params, so getLayoutParams
					// is not null here.
					ViewGroup.LayoutParams params = tv.getLayoutParams();
					params.height = ViewGroup.LayoutParams.FILL_PARENT;
					params.width = ViewGroup.LayoutParams.FILL_PARENT;
					tv.setLayoutParams(params);
					lvPhoneNumber.setEmptyView(tv);
				}
				// reCalculate runs after the new total and rows are in place; notifyDataSetChanged
				// then redraws the list from phoneList.
				lvPhoneNumber.reCalculate();
				phoneListAdapter.notifyDataSetChanged();
			} else {
				// A failure also sets the empty view once, so a list that never loaded still shows
				// the no-item message.
				if (lvPhoneNumber.getEmptyView() == null) {
					TextView tv = (TextView) layoutInflater.inflate(
							R.layout.no_item_mention, null);
					((ViewGroup) fragmentRootView.findViewById(R.id.rlRootView))
							.addView(tv);
					ViewGroup.LayoutParams params = tv.getLayoutParams();
					params.height = ViewGroup.LayoutParams.FILL_PARENT;
					params.width = ViewGroup.LayoutParams.FILL_PARENT;
					tv.setLayoutParams(params);
					lvPhoneNumber.setEmptyView(tv);
				}
				// A failed request arrives as a plain SuperBean carrying the network-error message.
				if (msg.obj != null) {
					CommonTools.showToast(getActivity(), ((SuperBean) msg.obj).message);
				}
			}
		}
	};

	@Override
	public void getDataFromServer() {
		// Requests the list view's current page with the current search text, without a loading
		// indicator, and appends the result through mHandler.
		getSpecifiedPageOfPhoneInfo(false);
	}
}
