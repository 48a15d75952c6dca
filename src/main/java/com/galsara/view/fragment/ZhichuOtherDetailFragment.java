/*
 * Shows one month's expense breakdown for a company, with a picker limited to the twelve most
 * recent months. onActivityCreated builds the month list, newest first, then initUI binds the
 * views and requests the newest month. tubiaoHandler receives that summary, fills the date label,
 * company name, other-expense total and six category amounts, then calls loadBeizhu for the same
 * year and month. beizhuHandler groups the returned note rows by category code C0 to C5 into six
 * note views. Each month chosen in the dialog runs the same two-request chain, and
 * fragmentRootView must already be inflated when initUI runs.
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
import com.galsara.bean.Beizhu;
import com.galsara.bean.CustomerBeizhuListResult;
import com.galsara.bean.CustomerZhichuResult;
import com.galsara.bean.Monthpaystat;
import com.galsara.bean.SuperBean;
import com.galsara.bean.ZhichuDetail;
import com.galsara.bean.ZhichuItem;
import com.galsara.controller.CommonController;
import com.galsara.util.CommonTools;
import com.galsara.util.constant.URLDefinder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ZhichuOtherDetailFragment extends SuperFragment {


    /**
     * Used only to take today's year and month: the formatted text split on "-" gives year at
     * index 0, the two-digit zero-padded month at index 1 and the day at index 2.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private String cYear, cMonth;

    private EditText etOtherzhichu;
    private TextView tvOtherZhichu;
    private TextView tvCompanyName;
    private TextView gongzishebao, fangzu, cailv, canying, bangongyongpin,
            qita;
    private TextView tvCurrentDate;

    private TextView tvbeizhugongzhiInfo, tvbeizhufangzuInfo, tvchailvInfo,
            tvcanyinInfo, tvbangongInfo, tvOtherInfo;

    /**
     * Parsed from the summary's string fields with Double.parseDouble, which throws
     * NumberFormatException on non-numeric text and NullPointerException on a null field.
     */
    private double yinghangTotal, zhichuTotal, kaipiaoTotal;

    /**
     * Written from three places: the "month" argument in initUI, the server's month on a filled
     * response, and today's month when the response carries neither year nor month.
     */
    private String currentMonth;
    /**
     * Receives the monthly summary as msg.obj. Nothing happens unless processRetData accepts the
     * result. A response whose year and month are both null counts as "no data": the fields reset
     * to today and a toast asks the user to pick another month, while the label keeps the month
     * shown before.
     */
    private Handler tubiaoHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The cast to SuperBean is for the inherited check; the following cast assumes the
            // request was made with CustomerZhichuResult.class, as loadTubiaoData does.
            if (processRetData((SuperBean) msg.obj)) {
                CustomerZhichuResult zhichiResult = (CustomerZhichuResult) msg.obj;
                if (zhichiResult.data != null) {
                    if (zhichiResult.data.accountyear == null
                            && zhichiResult.data.accountmonth == null) {
                        String strDate = sdf.format(new Date());
                        cYear = strDate.split("-")[0];
                        cMonth = strDate.split("-")[1];
                        currentMonth = cMonth;
                        CommonTools.showToast(getActivity(), "无数据,请重新选择月份...");
                    } else {
                        // The label shows the year and month the server reports rather than the
                        // button text, so it reflects what was actually loaded.
                        tvCurrentDate.setText(zhichiResult.data.accountyear + "年"
                                + zhichiResult.data.accountmonth + "月");
                        currentMonth = zhichiResult.data.accountmonth;
                        // The notes request is sent before the totals are parsed, so a parse
                        // exception below still leaves that request in flight.
                        loadBeizhu(zhichiResult.data.accountyear,
                                zhichiResult.data.accountmonth);

                        ZhichuDetail zhichuDetail = zhichiResult.data;
                        zhichuTotal = Double
                                .parseDouble(zhichuDetail.monthpaytotal);
                        kaipiaoTotal = Double
                                .parseDouble(zhichuDetail.monthincome);
                        yinghangTotal = Double
                                .parseDouble(zhichuDetail.accountmoney);

                        // String concatenation turns the value, whatever its type, into text for
                        // the editable field.
                        etOtherzhichu.setText(zhichuDetail.payothertotal + "");
                        tvCompanyName.setText(zhichuDetail.companyname);

                        Monthpaystat stat = zhichuDetail.payotherstat;
                        // refreshTextView accepts a null stat and shows 0 for every category in
                        // that case.
                        refreshTextView(stat);
                    }
                }
            }
        }
    };

    /**
     * Accumulators for note text per category code, C0 through C5. They are rebuilt on every
     * accepted notes response.
     */
    public String strC0 = "";
    public String strC1 = "";
    public String strC2 = "";
    public String strC3 = "";
    public String strC4 = "";
    public String strC5 = "";

    /**
     * Receives note rows for the month. It clears all six buffers first, so notes from a
     * previously viewed month never carry over.
     */
    private Handler beizhuHandler = new Handler() {
        public void handleMessage(Message msg) {

            if (processRetData((SuperBean) msg.obj)) {
                strC0 = "";
                strC1 = "";
                strC2 = "";
                strC3 = "";
                strC4 = "";
                strC5 = "";
                CustomerBeizhuListResult result = (CustomerBeizhuListResult) msg.obj;
                // If the result, its data or its rows are missing, the buffers stay cleared but
                // the six views keep their earlier text, because the setText calls sit inside this
                // check.
                if (result != null && result.data != null
                        && result.data.rows != null) {
                    for (int i = 0; i < result.data.rows.size(); i++) {
                        Beizhu beizhu = result.data.rows.get(i);
                        // Each row is appended as one line "title ¥money元   M月D日;" to its code's
                        // buffer; for example, a C3 row with title T, money 120, month 5 and day 8
                        // adds "T ¥120元   5月8日;". Rows with any other code are dropped.
                        if ("C0".equals(beizhu.accounttype)) {
                            strC0 += beizhu.accounttitle + " ¥"
                                    + beizhu.accountmoney + "元   "
                                    + beizhu.accountmonth + "月"
                                    + beizhu.accountday + "日;\n";
                        } else if ("C1".equals(beizhu.accounttype)) {
                            strC1 += beizhu.accounttitle + " ¥"
                                    + beizhu.accountmoney + "元   "
                                    + beizhu.accountmonth + "月"
                                    + beizhu.accountday + "日;\n";
                        } else if ("C2".equals(beizhu.accounttype)) {
                            strC2 += beizhu.accounttitle + " ¥"
                                    + beizhu.accountmoney + "元   "
                                    + beizhu.accountmonth + "月"
                                    + beizhu.accountday + "日;\n";
                        } else if ("C3".equals(beizhu.accounttype)) {
                            strC3 += beizhu.accounttitle + " ¥"
                                    + beizhu.accountmoney + "元   "
                                    + beizhu.accountmonth + "月"
                                    + beizhu.accountday + "日;\n";
                        } else if ("C4".equals(beizhu.accounttype)) {
                            strC4 += beizhu.accounttitle + " ¥"
                                    + beizhu.accountmoney + "元   "
                                    + beizhu.accountmonth + "月"
                                    + beizhu.accountday + "日;\n";
                        } else if ("C5".equals(beizhu.accounttype)) {
                            strC5 += beizhu.accounttitle + " ¥"
                                    + beizhu.accountmoney + "元   "
                                    + beizhu.accountmonth + "月"
                                    + beizhu.accountday + "日;\n";
                        }
                    }

                    // The code-to-view mapping is C0 other, C1 salary and social insurance, C2
                    // rent, C3 travel, C4 dining, C5 office supplies. A category with no rows
                    // shows "无" (none).
                    tvOtherInfo.setText(strC0.length() == 0 ? "无" : strC0);
                    tvbeizhugongzhiInfo
                            .setText(strC1.length() == 0 ? "无" : strC1);
                    tvbeizhufangzuInfo
                            .setText(strC2.length() == 0 ? "无" : strC2);
                    tvchailvInfo.setText(strC3.length() == 0 ? "无" : strC3);
                    tvcanyinInfo.setText(strC4.length() == 0 ? "无" : strC4);
                    tvbangongInfo.setText(strC5.length() == 0 ? "无" : strC5);

                }
            }
        }
    };

    /**
     * Category names ordered so that the index equals the digit of the code: index 0 is C0 (other)
     * through index 5 is C5 (office supplies).
     */
    private String[] zhichuType = new String[]{"其他", "工资社保", "房租", "差旅",
            "餐饮", "办公用品"};

    private Dialog chooseMonthDialog;
    /**
     * Twelve "yyyy-MM" strings, newest first; index 0 is the current month and the dialog's
     * buttons one to twelve use indices 0 to 11.
     */
    private ArrayList<String> searchDateList = new ArrayList<String>();


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The inflated root is stored in the inherited fragmentRootView, which initUI searches for
     * every view. The framework calls this before onActivityCreated, which is the order initUI
     * depends on.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        fragmentRootView = inflater.inflate(
                R.layout.fragment_zhichu_other_detail, container, false);
        return fragmentRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        String strDate = sdf.format(new Date());
        String currMonth = strDate.split("-")[1];
        String currYear = strDate.split("-")[0];
        // Walks back from the current month. For month 02 of year Y, i = 0 gives 2 and i = 1 gives
        // 1; i = 2 gives 0, which becomes 12 with year Y-1. Any month at or below zero wraps once,
        // since i never exceeds 11.
        for (int i = 0; i < 12; i++) {
            int saveMonth = (Integer.parseInt(currMonth) - i);
            int saveYear = Integer.parseInt(currYear);
            if (saveMonth <= 0) {
                saveMonth = saveMonth + 12;
                saveYear--;
            }
            // Pads single-digit months so every entry has the form "yyyy-MM", e.g. 3 in year Y
            // becomes "Y-03". The split on "-" in the click handlers relies on that form.
            if (saveMonth < 10) {
                searchDateList.add(saveYear + "-0" + saveMonth);
            } else {
                searchDateList.add(saveYear + "-" + saveMonth);
            }
        }

        // Must follow the loop, because initUI reads searchDateList index 0 for the first label
        // and request.
        initUI();

        dealEvents();

    }

    /**
     * Binds every view, wires the date label to the month picker, shows the newest month and sends
     * its summary request. Every lookup assumes the layout contains the matching id; a missing one
     * leaves a null field that later setText calls hit.
     */
    private void initUI() {
        tvCompanyName = (TextView) fragmentRootView
                .findViewById(R.id.tvCompanyName);
        tvOtherZhichu = (TextView) fragmentRootView
                .findViewById(R.id.tvOtherzhichu);
        tvOtherZhichu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }
        });
        ((TextView) fragmentRootView.findViewById(R.id.tvTopTitle))
                .setText("支出详情");
        gongzishebao = (TextView) fragmentRootView
                .findViewById(R.id.gongzishebao);
        fangzu = (TextView) fragmentRootView.findViewById(R.id.fangzu);
        cailv = (TextView) fragmentRootView.findViewById(R.id.cailv);
        canying = (TextView) fragmentRootView.findViewById(R.id.canying);
        bangongyongpin = (TextView) fragmentRootView
                .findViewById(R.id.bangongyongpin);
        qita = (TextView) fragmentRootView.findViewById(R.id.qita);

        etOtherzhichu = (EditText) fragmentRootView
                .findViewById(R.id.etOtherzhichu);
        tvCurrentDate = (TextView) fragmentRootView
                .findViewById(R.id.tvCurrentDate);
        // Tapping the date is the only way into the month picker.
        tvCurrentDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showChooseMonthDialog();
            }
        });


        tvbeizhugongzhiInfo = (TextView) fragmentRootView
                .findViewById(R.id.tvbeizhugongzhiInfo);
        tvbeizhufangzuInfo = (TextView) fragmentRootView
                .findViewById(R.id.tvbeizhufangzuInfo);
        tvchailvInfo = (TextView) fragmentRootView
                .findViewById(R.id.tvchailvInfo);
        tvcanyinInfo = (TextView) fragmentRootView
                .findViewById(R.id.tvcanyinInfo);
        tvbangongInfo = (TextView) fragmentRootView
                .findViewById(R.id.tvbangongInfo);
        tvOtherInfo = (TextView) fragmentRootView
                .findViewById(R.id.tvOtherInfo);


        String strDate = sdf.format(new Date());
        cYear = strDate.split("-")[0];
        cMonth = strDate.split("-")[1];

        // The label is set from the list before any response arrives; tvCurrentDate is reset from
        // the server's year and month once data loads.
        tvCurrentDate.setText(searchDateList.get(0).split("-")[0] + "年"
                + searchDateList.get(0).split("-")[1] + "月");
        loadTubiaoData(searchDateList.get(0).split("-")[0],
                searchDateList.get(0).split("-")[1]);
        // Requires arguments to have been set on the fragment; without them getArguments returns
        // null and this line throws. A summary response handled after this point overwrites the
        // value.
        currentMonth = getArguments().getString("month");

    }


    /**
     * Builds the twelve-button dialog lazily and shows it. Every button is labelled with its list
     * entry. A tap requests that month, dismisses the dialog and clears the field, so the next
     * open inflates a new dialog.
     */
    private void showChooseMonthDialog() {// 选择月份
        if (chooseMonthDialog == null) {
            chooseMonthDialog = new Dialog(getActivity(), R.style.MyDialog);
            View contentView = layoutInflater.inflate(
                    R.layout.dialog_month_option, null);

            // 选项1-12
            Button btnOne = (Button) contentView.findViewById(R.id.btnOne);
            // Button n shows and loads list index n-1, so btnOne is the current month and btnTwe
            // is eleven months back.
            btnOne.setText(searchDateList.get(0));
            contentView.findViewById(R.id.btnOne).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            loadTubiaoData(
                                    searchDateList.get(0).split("-")[0],
                                    searchDateList.get(0).split("-")[1]);
                            // The dismiss listener also clears the field; both assignments leave
                            // it null, which is what forces a rebuild on the next open.
                            chooseMonthDialog.dismiss();
                            chooseMonthDialog = null;

                        }
                    });

            Button btnTwo = (Button) contentView.findViewById(R.id.btnTwo);
            btnTwo.setText(searchDateList.get(1));
            contentView.findViewById(R.id.btnTwo).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            loadTubiaoData(
                                    searchDateList.get(1).split("-")[0],
                                    searchDateList.get(1).split("-")[1]);
                            chooseMonthDialog.dismiss();
                            chooseMonthDialog = null;

                        }
                    });

            Button btnThree = (Button) contentView.findViewById(R.id.btnThree);
            btnThree.setText(searchDateList.get(2));
            contentView.findViewById(R.id.btnThree).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            loadTubiaoData(
                                    searchDateList.get(2).split("-")[0],
                                    searchDateList.get(2).split("-")[1]);
                            chooseMonthDialog.dismiss();
                            chooseMonthDialog = null;
                        }
                    });

            Button btnFour = (Button) contentView.findViewById(R.id.btnFour);
            btnFour.setText(searchDateList.get(3));
            contentView.findViewById(R.id.btnFour).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            loadTubiaoData(
                                    searchDateList.get(3).split("-")[0],
                                    searchDateList.get(3).split("-")[1]);
                            chooseMonthDialog.dismiss();
                            chooseMonthDialog = null;

                        }
                    });

            Button btnFive = (Button) contentView.findViewById(R.id.btnFive);
            btnFive.setText(searchDateList.get(4));
            contentView.findViewById(R.id.btnFive).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            loadTubiaoData(
                                    searchDateList.get(4).split("-")[0],
                                    searchDateList.get(4).split("-")[1]);
                            chooseMonthDialog.dismiss();
                            chooseMonthDialog = null;

                        }
                    });

            Button btnSix = (Button) contentView.findViewById(R.id.btnSix);
            btnSix.setText(searchDateList.get(5));
            contentView.findViewById(R.id.btnSix).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            loadTubiaoData(
                                    searchDateList.get(5).split("-")[0],
                                    searchDateList.get(5).split("-")[1]);
                            chooseMonthDialog.dismiss();
                            chooseMonthDialog = null;

                        }
                    });

            Button btnSeven = (Button) contentView.findViewById(R.id.btnSeven);
            btnSeven.setText(searchDateList.get(6));
            contentView.findViewById(R.id.btnSeven).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            loadTubiaoData(
                                    searchDateList.get(6).split("-")[0],
                                    searchDateList.get(6).split("-")[1]);
                            chooseMonthDialog.dismiss();
                            chooseMonthDialog = null;

                        }
                    });

            Button btnEight = (Button) contentView.findViewById(R.id.btnEight);
            btnEight.setText(searchDateList.get(7));
            contentView.findViewById(R.id.btnEight).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            loadTubiaoData(
                                    searchDateList.get(7).split("-")[0],
                                    searchDateList.get(7).split("-")[1]);
                            chooseMonthDialog.dismiss();
                            chooseMonthDialog = null;

                        }
                    });

            Button btnNine = (Button) contentView.findViewById(R.id.btnNine);
            btnNine.setText(searchDateList.get(8));
            contentView.findViewById(R.id.btnNine).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            loadTubiaoData(
                                    searchDateList.get(8).split("-")[0],
                                    searchDateList.get(8).split("-")[1]);
                            chooseMonthDialog.dismiss();
                            chooseMonthDialog = null;

                        }
                    });

            Button btnTen = (Button) contentView.findViewById(R.id.btnTen);
            btnTen.setText(searchDateList.get(9));
            contentView.findViewById(R.id.btnTen).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            loadTubiaoData(
                                    searchDateList.get(9).split("-")[0],
                                    searchDateList.get(9).split("-")[1]);
                            chooseMonthDialog.dismiss();
                            chooseMonthDialog = null;

                        }
                    });

            Button btnEle = (Button) contentView.findViewById(R.id.btnEle);
            btnEle.setText(searchDateList.get(10));
            contentView.findViewById(R.id.btnEle).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            loadTubiaoData(
                                    searchDateList.get(10)
                                            .split("-")[0],
                                    searchDateList.get(10)
                                            .split("-")[1]);
                            chooseMonthDialog.dismiss();
                            chooseMonthDialog = null;
                        }
                    });

            Button btnTwe = (Button) contentView.findViewById(R.id.btnTwe);
            btnTwe.setText(searchDateList.get(11));
            contentView.findViewById(R.id.btnTwe).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            loadTubiaoData(
                                    searchDateList.get(11)
                                            .split("-")[0],
                                    searchDateList.get(11)
                                            .split("-")[1]);
                            chooseMonthDialog.dismiss();
                            chooseMonthDialog = null;

                        }
                    });

            chooseMonthDialog.setContentView(contentView);
            // Sizes the window to three quarters of screen width and half its height; on a 1080 by
            // 1920 screen that is 810 by 960 pixels, integer division dropping any fraction.
            chooseMonthDialog.getWindow().setLayout(
                    CommonTools.getScreenInfo(getActivity()).widthPixels * 3
                            / 4,
                    CommonTools.getScreenInfo(getActivity()).heightPixels * 1 / 2);

            // Covers dismissals that bypass the buttons, such as back or an outside touch, so a
            // closed dialog is never reused.
            chooseMonthDialog
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            chooseMonthDialog = null;
                        }
                    });

        }
        // Reached with a non-null dialog only while one is already built and has not been
        // dismissed; otherwise the block above has just created it.
        chooseMonthDialog.show();
    }

    /**
     * The null check covers a resume before initUI has bound the views; after that, focus is
     * requested on the company-name view each time the fragment resumes.
     */
    public void onResume() {
        if (tvCompanyName != null) {
            tvCompanyName.requestFocus();
        }
        super.onResume();
    }


    private void dealEvents() {

    }

    /**
     * Shows each category amount with its label. The amount is 0 when the stat or that category's
     * item is null. Each of the six views is set independently, so one missing item does not
     * affect the others.
     */
    private void refreshTextView(Monthpaystat stat) {
        ZhichuItem qitaItem = null, gongzhiItem = null, fangzuItem = null, cailvItem = null, canyinItem = null, bangongItem = null;
        if (stat != null) {
            qitaItem = stat.C0;

            gongzhiItem = stat.C1;

            fangzuItem = stat.C2;

            cailvItem = stat.C3;

            canyinItem = stat.C4;

            bangongItem = stat.C5;

        }
        if (qitaItem != null) {
            // The money value is concatenated exactly as received, with no rounding or number
            // formatting.
            qita.setText("其他:" + qitaItem.money);
        } else {
            qita.setText("其他:0");
        }
        if (gongzhiItem != null) {
            gongzishebao.setText("工资社保:" + gongzhiItem.money);
        } else {
            gongzishebao.setText("工资社保:" + 0);
        }
        if (fangzuItem != null) {
            fangzu.setText("房租:" + fangzuItem.money);
        } else {
            fangzu.setText("房租:0");
        }
        if (cailvItem != null) {
            cailv.setText("差旅:" + cailvItem.money);
        } else {
            cailv.setText("差旅:0");
        }
        if (bangongItem != null) {
            bangongyongpin.setText("办公用品:" + bangongItem.money);
        } else {
            bangongyongpin.setText("办公用品:0");
        }
        if (canyinItem != null) {
            canying.setText("餐饮:" + canyinItem.money);
        } else {
            canying.setText("餐饮:0");
        }
    }

    /**
     * Requests the expense summary for one month. Parameters go as a flat array of alternating
     * names and values, and the result is parsed into CustomerZhichuResult and handed to
     * tubiaoHandler.
     */
    private void loadTubiaoData(String year, String month) {
        CommonController.getInstance().requestDataForType(tubiaoHandler,
                getActivity(), CustomerZhichuResult.class, true,
                URLDefinder.URL_CUSTOMER_ZHICHU,
                new String[]{"accountyear", year, "accountmonth", month});
    }

    /**
     * This is called only from tubiaoHandler, with the year and month the server returned. Its
     * result goes to beizhuHandler.
     */
    private void loadBeizhu(String year, String month) {
        // The same name-value layout as the summary request; the response is parsed into
        // CustomerBeizhuListResult, whose rows beizhuHandler sorts by accounttype.
        CommonController.getInstance().requestDataForType(beizhuHandler,
                getActivity(), CustomerBeizhuListResult.class, false,
                URLDefinder.URL_GET_ZHICHU_BEIZHU,
                new String[]{"accountyear", year, "accountmonth", month});
    }

}
