/*
 * Fetches one month's account figures through CommonController and shows them read-only.
 * onActivityCreated first fills searchDateList with twelve months and only then calls initUI,
 * which binds the views and requests the newest month. The result comes back to tubiaoHandler,
 * which writes the figures into the fields when processRetData accepts it. Picking a month in the
 * lazily built dialog sends the same request for that month. The dialog field is reset to null
 * whenever the dialog closes, so the next tap builds a fresh one.
 */
package com.galsara.view.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsara.R;
import com.galsara.bean.CustomerZhichuResult;
import com.galsara.bean.SuperBean;
import com.galsara.bean.ZhichuDetail;
import com.galsara.controller.CommonController;
import com.galsara.util.CommonTools;
import com.galsara.util.constant.URLDefinder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 统计报表: the figures of one month (default the current one) from account_info, with the same
 * month picker as ZhichuOtherDetailFragment. Display only; nothing is submitted.
 */
public class TongjiBaobiaoFragment extends SuperFragment {

	/**
	 * Only the year and month are taken from the formatted date, by splitting on "-".
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	private TextView tvCurrentDate;
	private EditText etYinhangzhanghu, etBenyuekaipiao, etBenyuezhicu;
	private TextView tv1, tv2, tv3, tv4, tv5, tv6;

	/**
	 * new Handler() binds to the looper of the thread that constructs the fragment, so results are
	 * handled on that thread.
	 */
	private Handler tubiaoHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (processRetData((SuperBean) msg.obj)) {
				CustomerZhichuResult zhichiResult = (CustomerZhichuResult) msg.obj;
				if (zhichiResult.data != null) {
					// As in ZhichuOtherDetailFragment: no year and month means no record for the
					// chosen month; the screen keeps the month and figures it showed.
					if (zhichiResult.data.accountyear == null
							&& zhichiResult.data.accountmonth == null) {
						CommonTools.showToast(getActivity(), "无数据,请重新选择月份...");
					} else {
						ZhichuDetail zhichuDetail = zhichiResult.data;
						tvCurrentDate.setText(zhichuDetail.accountyear + "年"
								+ zhichuDetail.accountmonth + "月");
						// The amounts are set exactly as the server sent them, with no formatting
						// or rounding.
						etYinhangzhanghu.setText(zhichuDetail.accountmoney);
						etBenyuekaipiao.setText(zhichuDetail.monthincome);
						etBenyuezhicu.setText(zhichuDetail.monthpaytotal);
						tv1.setText("营业收入:¥" + zhichuDetail.incomebusiness);
						tv2.setText("支出合计:¥" + zhichuDetail.paytotal);
						tv3.setText("利润总额:¥" + zhichuDetail.profittotal);
						tv4.setText("所得税:¥" + zhichuDetail.taxincome);
						tv5.setText("净利润:¥" + zhichuDetail.profitnet);
						tv6.setText("本月税额:¥" + zhichuDetail.monthtax);
					}
				}
			}
		}
	};

	private Dialog chooseMonthDialog;
	private ArrayList<String> searchDateList = new ArrayList<String>();

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentRootView = inflater.inflate(R.layout.fragment_tongjibaobiao,
				container, false);
		return fragmentRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The twelve "yyyy-MM" months the picker offers, newest first, as in
		// ZhichuOtherDetailFragment.
		String strDate = sdf.format(new Date());
		String currMonth = strDate.split("-")[1];
		String currYear = strDate.split("-")[0];
		for (int i = 0; i < 12; i++) {
			// Subtracting i can reach zero or below. With current month 2, i = 2 gives 0, which
			// becomes month 12 of the previous year; i = 11 gives -9, which becomes month 3 of the
			// previous year.
			int saveMonth = (Integer.parseInt(currMonth) - i);
			int saveYear = Integer.parseInt(currYear);
			if (saveMonth <= 0) {
				saveMonth = saveMonth + 12;
				saveYear--;
			}
			// Months below 10 get a leading zero so each entry reads yyyy-MM. The month sent to
			// the server keeps that zero, for example "03".
			if (saveMonth < 10) {
				searchDateList.add(saveYear + "-0" + saveMonth);
			} else {
				searchDateList.add(saveYear + "-" + saveMonth);
			}
		}

		// initUI reads searchDateList.get(0), so the list must be filled before this call.
		initUI();
	}

	private void initUI() {
		((TextView) fragmentRootView.findViewById(R.id.tvTopTitle))
				.setText("统计报表");
		tvCurrentDate = (TextView) fragmentRootView
				.findViewById(R.id.tvCurrentDate);
		tvCurrentDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showChooseMonthDialog();
			}
		});
		etYinhangzhanghu = (EditText) fragmentRootView
				.findViewById(R.id.etYinhangzhanghu);
		etBenyuekaipiao = (EditText) fragmentRootView
				.findViewById(R.id.etBenyuekaipiao);
		etBenyuezhicu = (EditText) fragmentRootView
				.findViewById(R.id.etBenyuezhicu);
		tv1 = (TextView) fragmentRootView.findViewById(R.id.tv1);
		tv2 = (TextView) fragmentRootView.findViewById(R.id.tv2);
		tv3 = (TextView) fragmentRootView.findViewById(R.id.tv3);
		tv4 = (TextView) fragmentRootView.findViewById(R.id.tv4);
		tv5 = (TextView) fragmentRootView.findViewById(R.id.tv5);
		tv6 = (TextView) fragmentRootView.findViewById(R.id.tv6);

		// Entry 0 is the current month, so the screen opens on it and requests its figures.
		tvCurrentDate.setText(searchDateList.get(0).split("-")[0] + "年"
				+ searchDateList.get(0).split("-")[1] + "月");
		loadTubiaoData(searchDateList.get(0).split("-")[0],
				searchDateList.get(0).split("-")[1]);
	}

	private void showChooseMonthDialog() {// 选择月份
		// The dialog is reused while non-null; every dismiss sets it back to null, so a later tap
		// builds a new one.
		if (chooseMonthDialog == null) {
			chooseMonthDialog = new Dialog(getActivity(), R.style.MyDialog);
			View contentView = layoutInflater.inflate(
					R.layout.dialog_month_option, null);

			// 选项1-12: button n is labelled with, and loads, searchDateList entry n-1.
			int[] btnIds = new int[] { R.id.btnOne, R.id.btnTwo, R.id.btnThree,
					R.id.btnFour, R.id.btnFive, R.id.btnSix, R.id.btnSeven,
					R.id.btnEight, R.id.btnNine, R.id.btnTen, R.id.btnEle,
					R.id.btnTwe };
			// The list holds exactly twelve entries, matching the twelve button ids, so get(i)
			// stays in range.
			for (int i = 0; i < btnIds.length; i++) {
				// Copied into a final local so each listener keeps its own month.
				final String date = searchDateList.get(i);
				Button btn = (Button) contentView.findViewById(btnIds[i]);
				btn.setText(date);
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						loadTubiaoData(date.split("-")[0], date.split("-")[1]);
						chooseMonthDialog.dismiss();
						chooseMonthDialog = null;
					}
				});
			}

			chooseMonthDialog.setContentView(contentView);
			// Sized from screen pixels: on a 1080 by 1920 screen the dialog is 810 by 960.
			chooseMonthDialog.getWindow().setLayout(
					CommonTools.getScreenInfo(getActivity()).widthPixels * 3 / 4,
					CommonTools.getScreenInfo(getActivity()).heightPixels * 1 / 2);

			chooseMonthDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface arg0) {
							chooseMonthDialog = null;
						}
					});
		}
		chooseMonthDialog.show();
	}

	private void loadTubiaoData(String year, String month) {
		// Parameters alternate between name and value: accountyear first, then accountmonth.
		CommonController.getInstance().requestDataForType(tubiaoHandler,
				getActivity(), CustomerZhichuResult.class, true,
				URLDefinder.URL_CUSTOMER_ZHICHU,
				new String[] { "accountyear", year, "accountmonth", month });
	}

}
