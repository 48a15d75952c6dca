/*
 * Builds the company user's main screen: a pull-to-refresh area with a pie chart of this month's
 * spending by category, percentage labels, last month's summary figures, a list of business
 * entries and an ad banner. Each load method sends a request through CommonController and names
 * the Handler that gets the reply. The Handler checks the reply with processRetData and then
 * rewrites the views. initUI must find every view before dealEvents attaches listeners, and before
 * the requests whose handlers write to those views. To add an expense, the add button opens a
 * category dialog, then an input dialog, then a save request, and a successful save reloads the
 * chart.
 */
package com.galsara.view.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.chart.CategorySeries;
import com.ab.view.chart.ChartFactory;
import com.ab.view.chart.DefaultRenderer;
import com.ab.view.chart.SimpleSeriesRenderer;
import com.ab.view.listener.AbOnRefreshListener;
import com.ab.view.pullview.AbPullView;
import com.baidu.android.pushservice.PushManager;
import com.galsara.R;
import com.galsara.bean.AdMain;
import com.galsara.bean.AdMainResult;
import com.galsara.bean.CompanyListResult;
import com.galsara.bean.CustomerZhichuResult;
import com.galsara.bean.FinancialCompany;
import com.galsara.bean.Monthpaystat;
import com.galsara.bean.SuperBean;
import com.galsara.bean.UserInfo;
import com.galsara.bean.ZhichuDetail;
import com.galsara.bean.ZhichuItem;
import com.galsara.controller.CommonController;
import com.galsara.push.Utils;
import com.galsara.util.CommonTools;
import com.galsara.util.SharedPreferenceUtils;
import com.galsara.util.constant.URLDefinder;
import com.galsara.util.image.ImageHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * <pre>
 * 企业版主界面
 * </pre>
 */
public class CustomerCompanyMainFragment extends SuperFragment
{
	private ImageView ivProfile;// 个人信息

	private ImageView ivWebsite;// 返回主页

	private ImageView ivConfig;// 设置

	private ImageView ivCollection;// 收藏

	private ImageView ivAd; // 广告

	private ImageView ivCloseAd;// 关闭广告

	private RelativeLayout flAd;// 广告条容器

	private SharedPreferences spSettingValue;// 设置项

	/**
	 * Comes from the "bannerOn" key of the "settingValue" preferences and defaults to true. initUI
	 * and onHiddenChanged read it again, and onResume uses whichever value was read last.
	 */
	private boolean isShowAdBanner; // 是否显示广告

	//下拉刷新
	private AbPullView mAbPullView = null;
	/**
	 * Inflated on its own and added as the pull view's child. The chart, the summary figures, the
	 * search box and the business list are looked up in this view, not in fragmentRootView.
	 */
	private View refreshView = null;

	private TextView gongzishebao;
	private TextView fangzu;
	private TextView cailv;
	private TextView canying;
	private TextView bangongyongpin;
	private TextView qita;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private TextView tv5;
	private TextView tv11;
	private TextView tv21;
	private TextView tv31;
	private TextView tvYuer;
	private TextView preMonth;//上一月

	private ImageHelper imageHelper;

	private ImageView ivDianhuaben;// 电话本
	private ImageView ivXiaomishu;// 小秘书
	private ImageView ivJiaodan;// 交单
	private ImageView ivShangji;// 上季情况

	private LinearLayout llShangji;
	/**
	 * Receives the banner reply. The ad shows only when picpath is non-blank, and the banner is
	 * hidden otherwise.
	 */
	private Handler mAdHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (processRetData((SuperBean) msg.obj))
			{
				AdMainResult result = (AdMainResult) msg.obj;
				if (result.data.picpath != null && result.data.picpath.trim().length() > 0)
				{
					showAdImg(result.data);
				}
				else
				{
					closeAd();
				}
			}

			// 延迟读取
			mDelayHandler.removeMessages(0);
			mDelayHandler.sendEmptyMessageDelayed(0, 5000);
		}
	};

	/**
	 * Its only job is to call loadAdData when message 0 arrives. onStop and onHiddenChanged(true)
	 * remove that message to stop the cycle.
	 */
	private Handler mDelayHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			loadAdData();
		}
	};
	
	/**
	 * Handles the reply to the save request in the input dialog. A failed reply changes nothing; a
	 * successful one shows the server's message and redraws the chart with the new totals.
	 */
	private Handler mSaveDataHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			if(processRetData((SuperBean)msg.obj))
			{
				CommonTools.showToast(getActivity(), ((SuperBean)msg.obj).message);
				// The save click already dismisses this dialog, and its dismiss listener clears
				// the field, so the null check is needed here.
				if(inputZhichuInfoDialog!=null) inputZhichuInfoDialog.dismiss();
				loadTubiaoData();//重新请求数据
			}
		};
	};
	
	/**
	 * Fills the summary figures for the previous month requested by loadPreviousMonthData. Nothing
	 * changes if the data is null.
	 */
	private Handler previousMonthHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			if(processRetData((SuperBean)msg.obj))
			{
				CustomerZhichuResult zhichuResult = (CustomerZhichuResult)msg.obj;
				if(zhichuResult.data!=null)
				{
					// The server's values are pasted in as received, with no number formatting.
					tv11.setText("开票总额:¥"+zhichuResult.data.incomeinvoice);
					tv21.setText("税金总额:¥"+zhichuResult.data.taxtotal);
					
					tv1.setText("¥"+zhichuResult.data.incomebusiness);
					tv2.setText("¥"+zhichuResult.data.paytotal);
					tv3.setText("¥"+zhichuResult.data.profittotal);
					tv4.setText("¥"+zhichuResult.data.taxincome);
					tv5.setText("¥"+zhichuResult.data.profitnet);
				}
				
			}
		};
	};
	
	private Handler tubiaoHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Called before the result check, so the pull indicator stops even when the request
			// fails. Of the three requests a refresh sends, only this handler stops the indicator.
			mAbPullView.stopRefresh();
			if(processRetData((SuperBean)msg.obj))
			{
				CustomerZhichuResult zhichuResult = (CustomerZhichuResult)msg.obj;
				// Clears the old chart and the add button together. Both are re-added below (the
				// chart only when data came), so this handler never stacks a second copy.
				rlTubiaoContainer.removeAllViews();
				if(zhichuResult.data!=null)
				{
					
					// Six colors for six slices. The n-th renderer colors the n-th value added to
					// the series below, and the values match those in initTubiao.
					int[] colors = { Color.rgb(148, 248, 148), Color.rgb(124, 230, 219), Color.rgb(232, 108, 129),
			   				 		 Color.rgb(189, 121, 210), Color.rgb(208, 202, 111), Color.rgb(152, 182, 179) };
					
					ZhichuDetail zhichuDetail = zhichuResult.data;
					Monthpaystat stat = zhichuDetail.payotherstat;
					// refreshTextView accepts a null stat and then shows 0% for every category.
					refreshTextView(stat);//刷新精确的消费值
					tvYuer.setText("余额:"+zhichuDetail.accountmoney+"元");
					DefaultRenderer renderer = new DefaultRenderer();
					renderer.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));//设置背景
					renderer.setChartTitleTextSize(0);//饼图标题大小
					renderer.setLabelsTextSize(15);//饼图标签大小
					renderer.setLegendTextSize(15);//饼图注解文字大小
					renderer.setLabelsColor(Color.GRAY);
					renderer.setLegendTextSize(15);
					renderer.setDisplayValues(false);//设置是否显示数值
					renderer.setShowLegend(false);//设置是否显示注解
				    renderer.setZoomEnabled(true);//设置是否可以缩放
					renderer.setScale(1.1f);//设置缩放比例
					for(int color : colors)
					{
						SimpleSeriesRenderer r = new SimpleSeriesRenderer();
						r.setColor(color);
						renderer.addSeriesRenderer(r);
					}
					
					CategorySeries series = new CategorySeries("支出情况");
					if(stat==null)
					{
						// When no stats arrive, one slice gets 1 and the others 0, so the pie has
						// a nonzero total and shows a single full slice.
						series.add("工资社保", 1);
						series.add("房租", 0);
						series.add("差旅", 0);
						series.add("餐饮", 0);
						series.add("办公用品", 0);
						series.add("其他", 0);
					}
					else
					{
						// Removing commas lets amounts with thousands separators parse, e.g.
						// "1,234.50" becomes 1234.5. A missing category adds 0, and text that is
						// still not a number makes parseDouble throw NumberFormatException. C0 is
						// added last, so the "other" slice takes the sixth color.
						series.add("工资社保", stat.C1!=null ?  Double.parseDouble(stat.C1.money.replaceAll(",", "")) : 0);
						series.add("房租", stat.C2!=null ? Double.parseDouble(stat.C2.money.replaceAll(",", "")) : 0);
						series.add("差旅", stat.C3!=null ?  Double.parseDouble(stat.C3.money.replaceAll(",", "")) : 0);
						series.add("餐饮", stat.C4!=null ?  Double.parseDouble(stat.C4.money.replaceAll(",", "")) : 0);
						series.add("办公用品", stat.C5!=null ?  Double.parseDouble(stat.C5.money.replaceAll(",", "")) : 0);
						series.add("其他", stat.C0!=null ?  Double.parseDouble(stat.C0.money.replaceAll(",", "")) : 0);
					}
					renderer.setShowLabels(false);
					
					View chart = ChartFactory.getPieChartView(getActivity(), series, renderer);
					rlTubiaoContainer.addView(chart);
					
				}
				
				// The add button was cleared along with the chart, so a new one is made each time.
				// It is centered in the FrameLayout, on top of the chart.
				ImageView ivTianjia = new ImageView(getActivity());
				ivTianjia.setImageResource(R.drawable.anxia_selector);
				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
				ivTianjia.setLayoutParams(param);
				ivTianjia.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View view) 
					{
						showPayOptionDialog();
					}
				});
				rlTubiaoContainer.addView(ivTianjia);
				
				
			}
		};
	};
	
	/**
	 * Index into zhichuType and zhichuType2. showInputDialog sets it before the input dialog is
	 * built.
	 */
	int editType = 0;
	/**
	 * Each value is a position in both arrays below, e.g. FANGZU = 2 gives the label "房租" and the
	 * code "C2".
	 */
	private static final int QITA=0,GONGZHI=1,FANGZU=2,CAILV=3,CANYIN=4,BANGONG=5;//其他,工资社保,房租,差旅,餐饮,办公用品
	private String[] zhichuType = new String[]{
			"其他","工资社保","房租","差旅","餐饮","办公用品"
	};
	/**
	 * Sent as accounttype when saving. They are the same C0 to C5 keys that Monthpaystat's fields
	 * use.
	 */
	private String[] zhichuType2 = new String[]{
			"C0","C1","C2","C3","C4","C5"
	};

	private FrameLayout rlTubiaoContainer;	//饼状图容器
	private Button btnDetail;
	private EditText etSearch;
	private ImageView ivSearch;//搜索
	
	private List<FinancialCompany> projectList = new ArrayList<FinancialCompany>();
	
	private UserInfo userInfo;
	
	/**
	 * The "yyyy-MM-dd" pattern always gives a two-digit month, "01" to "12". Code below splits on
	 * "-" to get year, month and day, and loadPreviousMonthData compares those exact strings.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		fragmentRootView = inflater.inflate(R.layout.fragment_customer_company_main, container, false);
		return fragmentRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		imageHelper = new ImageHelper(getActivity());
		// May be null. Push registration below starts only for a stored user with a non-empty
		// userid.
		userInfo = SharedPreferenceUtils.getUserInfo(getActivity());
		// Order matters: dealEvents sets listeners on btnDetail and the header icons, which stay
		// null until initUI has looked them up.
		initUI();
		dealEvents();
		
		if(userInfo!=null && !"".equals(userInfo.userid))
		{
			Log.i("appdebug", "startwork...");
			// The push API key is read from the app's metadata under "api_key".
			PushManager.startWork(getActivity().getApplicationContext(), 0, 
					Utils.getMetaValue(getActivity(), "api_key"));
		}
		
	}

	/**
	 * Drops any pending banner reload so the reload cycle stops while the screen is not shown.
	 */
	public void onStop() {
		super.onStop();
		if (mDelayHandler != null) {
			mDelayHandler.removeMessages(0);
		}
	}

	/**
	 * Reads the banner setting again each time the fragment is shown, so a change made elsewhere
	 * takes effect on return. The banner loads only if it is enabled and
	 * SharedPreferenceUtils.getTiyan() is false; otherwise it is hidden.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		Log.i("appdebug", "onHiddenChanged.hidden=" + hidden);
		if (!hidden) {
			spSettingValue = getActivity().getSharedPreferences("settingValue", Context.MODE_PRIVATE);
			isShowAdBanner = spSettingValue.getBoolean("bannerOn", true);
			Log.i("appdebug", "onHiddenChanged.isShowAdBanner=" + isShowAdBanner);
			if (isShowAdBanner && !SharedPreferenceUtils.getTiyan()) {
				loadAdData();
			} else {
				closeAd();
			}
		} else {
			// On hide, only the pending reload is cancelled; the banner keeps whatever visibility
			// it had.
			mDelayHandler.removeMessages(0);
		}
		super.onHiddenChanged(hidden);
	}

	private void initUI()
	{
		ivProfile = (ImageView) fragmentRootView.findViewById(R.id.ivPerson);
		ivWebsite = (ImageView) fragmentRootView.findViewById(R.id.ivWebsite);
		ivConfig = (ImageView) fragmentRootView.findViewById(R.id.ivSetting);
		ivCollection = (ImageView) fragmentRootView.findViewById(R.id.ivCollection);
		ivAd = (ImageView) fragmentRootView.findViewById(R.id.ivAd);
		ivCloseAd = (ImageView) fragmentRootView.findViewById(R.id.ivAdClose);
		flAd = (RelativeLayout) fragmentRootView.findViewById(R.id.rlAdd);
		
		spSettingValue = getActivity().getSharedPreferences("settingValue", Context.MODE_PRIVATE);
		isShowAdBanner = spSettingValue.getBoolean("bannerOn", true);
		Log.i("appdebug", "initUI.isShowAdBanner=" + isShowAdBanner);
		
		mAbPullView = (AbPullView) fragmentRootView.findViewById(R.id.mPullView);
		// Inflated with no parent, then attached through mAbPullView.addChildView further down.
		refreshView = layoutInflater.inflate(R.layout.layout_fragment_customer_company_main, null);
		ivDianhuaben = (ImageView) fragmentRootView.findViewById(R.id.ivDianhuaben);
		
		
		ivXiaomishu = (ImageView) fragmentRootView.findViewById(R.id.ivXiaomishu);
		ivJiaodan = (ImageView) fragmentRootView.findViewById(R.id.ivJiaodan);
		ivShangji = (ImageView) fragmentRootView.findViewById(R.id.ivShangji);
		llShangji = (LinearLayout) refreshView.findViewById(R.id.llShangji);
		llLoading = (LinearLayout) refreshView.findViewById(R.id.llLoading);
		rlTubiaoContainer = (FrameLayout) refreshView.findViewById(R.id.rlTubiaoContainer);
		gongzishebao = (TextView) refreshView.findViewById(R.id.gongzishebao);
		fangzu = (TextView) refreshView.findViewById(R.id.fangzu);
		cailv = (TextView) refreshView.findViewById(R.id.cailv);
		canying = (TextView) refreshView.findViewById(R.id.canying);
		bangongyongpin = (TextView) refreshView.findViewById(R.id.bangongyongpin);
		qita = (TextView) refreshView.findViewById(R.id.qita);
		tvZhichuAll = (TextView) refreshView.findViewById(R.id.tvZhichuAll);
		tvYuer = (TextView) refreshView.findViewById(R.id.tvYuer);
		btnDetail = (Button) refreshView.findViewById(R.id.btnDetail);
		
		// Labels the detail button with the current year and month, e.g. "MM月 > " shown after the
		// year.
		String strDate = sdf.format(new Date());
		String year = strDate.split("-")[0];
		String month = strDate.split("-")[1];
		btnDetail.setText(year+"年"+month+"月 > ");
		mAbPullView.addChildView(refreshView);
		// A pull reloads the chart, last month's figures and the business list at the same time.
		mAbPullView.setAbOnRefreshListener(new AbOnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				loadTubiaoData();
				loadPreviousMonthData();
				loadShanji();
			}
		});
		
		
		
		// initTubiao puts a placeholder chart and the add button in the container at once, so it
		// is not empty before the first reply. The later reply replaces both.
		loadShanji();
		initTubiao();
		//初始化上面
		tv11 = (TextView) refreshView.findViewById(R.id.tv11);
		tv21 = (TextView) refreshView.findViewById(R.id.tv21);
		tv31 = (TextView) refreshView.findViewById(R.id.tv31);
		tv1 = (TextView) refreshView.findViewById(R.id.tv1);
		tv2 = (TextView) refreshView.findViewById(R.id.tv2);
		tv3 = (TextView) refreshView.findViewById(R.id.tv3);
		tv4 = (TextView) refreshView.findViewById(R.id.tv4);
		tv5 = (TextView) refreshView.findViewById(R.id.tv5);
		preMonth = (TextView) refreshView.findViewById(R.id.preMonth);
		
		ivSearch = (ImageView) refreshView.findViewById(R.id.ivSearch);
		etSearch = (EditText) refreshView.findViewById(R.id.etSearch);
		// An empty keyword only shows a toast. Otherwise the text goes to BusinessFragment under
		// "searchname".
		ivSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) 
			{
				String searchContent = etSearch.getText().toString();
				if (TextUtils.isEmpty(searchContent)) {
					Toast.makeText(getActivity(), "请输入关键字", Toast.LENGTH_SHORT).show();
				}else{
					Bundle b = new Bundle();
					b.putString("searchname", searchContent);
					switchFragment(new BusinessFragment(), "customerCompanyMainFragment", "businessFragment", b);
				}
			}
		});
		
		tv31.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				switchFragment(new TongjiBaobiaoFragment(), "customerCompanyMainFragment", "tongjibaobiaoFragment");
			}
		});
		
		// These run last because previousMonthHandler writes tv1 to tv5 and tv11/tv21, and
		// loadPreviousMonthData writes preMonth directly. All of those must already be looked up
		// above.
		loadTubiaoData();
		loadPreviousMonthData();
	}
	

	private TextView tvZhichuAll;
	private Dialog chooseZhichuOptionDialog;
	private Dialog inputZhichuInfoDialog;
	private LinearLayout llLoading;
	
	//点击添加支出后 弹出选择支出类型对话框
	private void showPayOptionDialog()
	{
		if(chooseZhichuOptionDialog==null)
		{
			chooseZhichuOptionDialog = new Dialog(getActivity(), R.style.MyDialog);		
			View contentView = layoutInflater.inflate(R.layout.dialog_zhichu_option, null);
			contentView.findViewById(R.id.btnGongzhi).setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View view) {
					showInputDialog(GONGZHI);
					chooseZhichuOptionDialog.dismiss();
					chooseZhichuOptionDialog = null;
				}
			});
			contentView.findViewById(R.id.btnFangzu).setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View view) 
				{
					showInputDialog(FANGZU);
					chooseZhichuOptionDialog.dismiss();
					chooseZhichuOptionDialog = null;
				}
			});
			contentView.findViewById(R.id.btncailv).setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View view) 
				{
					showInputDialog(CAILV);
					chooseZhichuOptionDialog.dismiss();
					chooseZhichuOptionDialog = null;
				}
			});
			contentView.findViewById(R.id.btnCanyin).setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View view) 
				{
					showInputDialog(CANYIN);
					chooseZhichuOptionDialog.dismiss();
					chooseZhichuOptionDialog = null;
				}
			});
			contentView.findViewById(R.id.btnBangong).setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View view) 
				{
					showInputDialog(BANGONG);
					chooseZhichuOptionDialog.dismiss();
					chooseZhichuOptionDialog = null;
				}
			});
			contentView.findViewById(R.id.btnOther).setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View view) 
				{
					showInputDialog(QITA);
					chooseZhichuOptionDialog.dismiss();
					chooseZhichuOptionDialog = null;
				}
			});
			
			
			chooseZhichuOptionDialog.setContentView(contentView);
			// Both dialogs take three quarters of the screen width, e.g. 810 px on a 1080 px
			// screen, and wrap their height.
			chooseZhichuOptionDialog.getWindow().setLayout(CommonTools.getScreenInfo(getActivity()).widthPixels * 3 / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
			chooseZhichuOptionDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					chooseZhichuOptionDialog = null;
				}
			});
		}
		chooseZhichuOptionDialog.show();
	}
	
	/**
	 * Any expense dialog left open is dismissed when the screen resumes. The banner decision then
	 * follows the same rule as in onHiddenChanged, using the last value read.
	 */
	@Override
	public void onResume() {
		
		super.onResume();
		Log.i("appdebug", "onResume...");
		if(inputZhichuInfoDialog!=null){
			inputZhichuInfoDialog.dismiss();
		}
		if (chooseZhichuOptionDialog != null) {
			chooseZhichuOptionDialog.dismiss();
		}
		if (isShowAdBanner && !SharedPreferenceUtils.getTiyan()) {
			loadAdData();
		}else{
			closeAd();
		}
	}

	private void showInputDialog(int type)
	{
		this.editType = type;
		showInputZhichuInfoDialog();
	}
	
	/**
	 * The type label is set only while the dialog is being built. Since the dismiss listener
	 * clears the field, each new opening builds it again with the current editType.
	 */
	private void showInputZhichuInfoDialog()
	{
		if(inputZhichuInfoDialog==null)
		{
			inputZhichuInfoDialog = new Dialog(getActivity(), R.style.MyDialog);
			View contentView = layoutInflater.inflate(R.layout.dialog_zhichu_info, null);
			TextView tvType = (TextView) contentView.findViewById(R.id.tvType);
			tvType.setText(zhichuType[editType]+":");
			final EditText etBeizhu = (EditText) contentView.findViewById(R.id.etBeizhu);
			final EditText etMoney = (EditText) contentView.findViewById(R.id.etMoney);
			final TextView tvCount = (TextView) contentView.findViewById(R.id.tvCount);
			etBeizhu.addTextChangedListener(new TextWatcher()
			{
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// Shows the remark's current length as a live character count.
					tvCount.setText(s.length() + "");
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}
				
				@Override
				public void afterTextChanged(Editable s) {}
			});
			Button btnSave = (Button) contentView.findViewById(R.id.btnSave);
			btnSave.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View view) 
				{
					String money = etMoney.getText().toString();
					String beizhu = etBeizhu.getText().toString();
					// Only the amount is required; an empty remark is sent as is. The amount text
					// is sent unparsed.
					if(TextUtils.isEmpty(money))
					{
						CommonTools.showToast(getActivity(), "填写信息不能为空");
						return;
					}
					// The expense is dated today; year, month and day go as separate fields.
					String strDate = sdf.format(new Date());
					String year = strDate.split("-")[0];
					String month = strDate.split("-")[1];
					String day = strDate.split("-")[2];
					CommonController.getInstance().requestDataForType(mSaveDataHandler, getActivity(), SuperBean.class, true, 
							URLDefinder.URL_CUSTOMER_ZHICHU_ADD, new String[]{ 
							"accountyear",year,
							"accountmonth",month,
							"accountday",day,
							"accounttype",zhichuType2[editType],
							"accountmoney",money,
							"accounttitle",beizhu
							});
					// Dismissed as soon as the request is sent, without waiting for the reply.
					// mSaveDataHandler reloads the chart on success.
					inputZhichuInfoDialog.dismiss();
				}
			});
			
			inputZhichuInfoDialog.setContentView(contentView);
			inputZhichuInfoDialog.getWindow().setLayout(CommonTools.getScreenInfo(getActivity()).widthPixels * 3 / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
			inputZhichuInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					inputZhichuInfoDialog = null;
				}
			});
		}
		inputZhichuInfoDialog.show();
	}

	//更新消费值
	private void refreshTextView(Monthpaystat stat)
	{
		ZhichuItem qitaItem = null,gongzhiItem = null,fangzuItem = null,
			cailvItem = null,canyinItem = null,bangongItem = null;
		if(stat!=null)
		{
			qitaItem = stat.C0;
			gongzhiItem = stat.C1;
			fangzuItem = stat.C2;
			cailvItem = stat.C3;
			canyinItem = stat.C4;
			bangongItem = stat.C5;
		}
		
		if(qitaItem!=null){
			qita.setText(qitaItem.percent + "% 其他");
		}else
		{
			qita.setText("0" + "% 其他");
		}
		if(gongzhiItem!=null){
			gongzishebao.setText(gongzhiItem.percent + "% 工资社保");
		}else
		{
			gongzishebao.setText("0" + "% 工资社保");
		}
		if(fangzuItem!=null){
			fangzu.setText(fangzuItem.percent + "% 房租");
		}else
		{
			fangzu.setText("0" + "% 房租");
		}
		if(cailvItem!=null){
			cailv.setText(cailvItem.percent + "% 差旅");
		}else
		{
			cailv.setText("0" + "% 差旅");
		}
		if(bangongItem!=null){
			bangongyongpin.setText(bangongItem.percent + "% 办公用品");
		}else
		{
			bangongyongpin.setText("0" + "% 办公用品");
		}
		if(canyinItem!=null){
			canying.setText(canyinItem.percent + "% 餐饮");
		}else
		{
			canying.setText("0" + "% 餐饮");
		}
		
		
	}
	
	/**
	 * Asks for the current year and month. The reply goes to tubiaoHandler, which redraws the
	 * chart and labels.
	 */
	private void loadTubiaoData()
	{
		String strDate = sdf.format(new Date());
		String year = strDate.split("-")[0];
		String month = strDate.split("-")[1];
		CommonController.getInstance().requestDataForType(tubiaoHandler, getActivity(), CustomerZhichuResult.class, false, URLDefinder.URL_CUSTOMER_ZHICHU,
				new String[]{ 
				"accountyear",year,
				"accountmonth",month,
				});
	}
	/**
	 * Steps back one month from today. "01" wraps to "12" of the previous year, e.g. year Y month
	 * "01" gives Y-1 and "12". Every other month drops by one and stays two digits, e.g. "10"
	 * gives "09".
	 */
	private void loadPreviousMonthData()
	{
		
		String strDate = sdf.format(new Date());
		String year = strDate.split("-")[0];
		String month = strDate.split("-")[1];//当前月
		
		if("01".equals(month))
		{
			month = "12";
			year = String.valueOf(Integer.parseInt(year)-1);
		}
		else if("02".equals(month)) month = "01";
		else if("03".equals(month)) month = "02";
		else if("04".equals(month)) month = "03";
		else if("05".equals(month)) month = "04";
		else if("06".equals(month)) month = "05";
		else if("07".equals(month)) month = "06";
		else if("08".equals(month)) month = "07";
		else if("09".equals(month)) month = "08";
		else if("10".equals(month)) month = "09";
		else if("11".equals(month)) month = "10";
		else if("12".equals(month)) month = "11";

		// Set before the request, so the month label shows even if the request fails.
		preMonth.setText(month+"月");
		
		Log.i("appdebug", "year="+year+",month="+month);
		CommonController.getInstance().requestDataForType(previousMonthHandler, getActivity(), CustomerZhichuResult.class, false, URLDefinder.URL_CUSTOMER_ZHICHU,
				new String[]{ 
				"accountyear",year,
				"accountmonth",month,
				});
	}

	/**
	 * Draws the placeholder pie (one full slice) with the same colors and settings as
	 * tubiaoHandler, plus a zoom rate. It is called once from initUI; later replies replace the
	 * container's contents.
	 */
	private void initTubiao()
	{
		//设置颜色数组
		int[] colors = { Color.rgb(148, 248, 148), Color.rgb(124, 230, 219), Color.rgb(232, 108, 129),
				 		 Color.rgb(189, 121, 210), Color.rgb(208, 202, 111), Color.rgb(152, 182, 179) };
		//设置渲染器 这里对整体进行简单的设置
		DefaultRenderer renderer = new DefaultRenderer();
		renderer.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));//设置背景
		renderer.setChartTitleTextSize(0);//饼图标题大小
		renderer.setLabelsTextSize(15);//饼图标签大小
		renderer.setLegendTextSize(15);//饼图注解文字大小
		renderer.setLabelsColor(Color.GRAY);
		renderer.setLegendTextSize(15);
		renderer.setDisplayValues(false);//设置是否显示数值
		renderer.setShowLegend(false);//设置是否显示注解
	    renderer.setZoomEnabled(true);//设置是否可以缩放
		renderer.setScale(1.1f);//设置缩放比例
    
		for(int color : colors)
		{
	        // 每块扇区的颜色
		    SimpleSeriesRenderer r = new SimpleSeriesRenderer();
		    r.setColor(color);
		    renderer.addSeriesRenderer(r);
		}
		CategorySeries series = new CategorySeries("支出情况");
		series.add("工资社保", 1);
		series.add("房租", 0);
		series.add("差旅", 0);
		series.add("餐饮", 0);
		series.add("办公用品", 0);
		series.add("其他", 0);
		renderer.setShowLabels(false);
		renderer.setZoomEnabled(true);//设置是否可以缩放
		renderer.setZoomRate(1.5f);//设置缩放比例
		View chart = ChartFactory.getPieChartView(getActivity(), series, renderer);
		rlTubiaoContainer.addView(chart);
		
		
		
		ImageView ivTianjia = new ImageView(getActivity());
		ivTianjia.setImageResource(R.drawable.anxia_selector);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		ivTianjia.setLayoutParams(param);
		ivTianjia.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view) 
			{
				showPayOptionDialog();
			}
		});
		rlTubiaoContainer.addView(ivTianjia);
		
	}	

	private void loadAdData() {
	}

	/**
	 * Receives the business list. It clears the old rows and list before rebuilding, so repeated
	 * refreshes do not stack entries. It also hides the loading view.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if(processRetData((SuperBean)msg.obj))
			{
				llShangji.removeAllViews();
				projectList.clear();
				CompanyListResult companyResult = (CompanyListResult) msg.obj;
				llLoading.setVisibility(View.GONE);
				// Holds at most the first page of 20 rows that loadShanji requests.
				projectList.addAll(companyResult.data.rows);
				if(projectList.size()!=0)
				{
					for(int i=0;i<projectList.size();i++)
					{
						FinancialCompany t = projectList.get(i);
						View convertView = layoutInflater.inflate(R.layout.item_business_for_linearlayout,null);
						TextView tvTitle = (TextView) convertView.findViewById(R.id.tvBusinessTitle);
						TextView tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
						tvTitle.setText(t.businame);
						tvDesc.setText(t.busitag);
						// The row's FinancialCompany is stored as its tag; onShanjiClickListener
						// reads it back on click.
						convertView.setTag(t);
						convertView.setOnClickListener(onShanjiClickListener);
						llShangji.addView(convertView);
					}
					// The trailing "more" item opens BusinessFragment with an empty search name.
					// It is added only when there is at least one row.
					View moreView = layoutInflater.inflate(R.layout.item_shangji_more, null);
					moreView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v) 
						{
							Bundle b = new Bundle();
							b.putString("searchname", "");
							switchFragment(new BusinessFragment(), "customerCompanyMainFragment", "businessFragment", b);
						}
					});
					llShangji.addView(moreView);
				}
				else
				{
					TextView tv = (TextView) layoutInflater.inflate(R.layout.no_item_mention,null);
					llShangji.addView(tv);
				}
			}
		}
		
	};
	
	/**
	 * Reads the user id from the tag stored under the R.id.ivAvatar key, not from the view's plain
	 * tag.
	 */
	private OnClickListener onAvatarClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View view) 
		{
			String userid = (String) view.getTag(R.id.ivAvatar);
			Bundle b = new Bundle();
			b.putString("userid", userid);
			switchFragment(new OtherUserInfomationFragment(), "customerCompanyMainFragment", "otherUserInformationFragment", b);
		}
	};
	
	/**
	 * Takes the user id from the view's plain tag and opens the company page marked as coming from
	 * "topicDetail".
	 */
	private OnClickListener onCompanyNameClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View view) 
		{
			String userid = (String) view.getTag();
			Bundle b = new Bundle();
			b.putString("fromWhichFragment", "topicDetail");
			b.putString("userId", userid);
			switchFragment(new FinancialCompanyFragment(),"customerCompanyMainFragment","companyFragment",b);
		}
	};
	
	private OnClickListener onShanjiClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View view) 
		{
			FinancialCompany t = (FinancialCompany) view.getTag();
			String busiId = t.busiid;
			// A null, empty or literal "null" busiid makes the click do nothing. Note that the
			// page opens with idvalue, not busiid, as financialCompanyId.
			if(busiId!=null&&!"".equals(busiId)&&!"null".equals(busiId))
			{
				Bundle b = new Bundle();
				b.putString("fromWhichFragment", "customerCompanyMainFragment");
				b.putString("financialCompanyId", t.idvalue);
				switchFragment(new FinancialCompanyFragment(),"customerCompanyMainFragment","companyFragment",b);
			}
		}
	};
	
	/**
	 * Asks for page 1 with 20 rows; mHandler handles the reply.
	 */
	private void loadShanji()
	{
		CommonController.getInstance().requestDataForType(mHandler, getActivity(), CompanyListResult.class, false, URLDefinder.URL_GET_COMPANY_HOME, 
				new String[]{ 
				"page",String.valueOf(1),
				"rows",String.valueOf(20),
				});
	}

	// 首页BANNER数据
	private void showAdImg(final AdMain ad) {
		// Only ads whose idtype is "company" are shown. For other types the banner keeps its
		// current visibility.
		if ("company".equals(ad.idtype)) {
			// The full image address goes into the view's tag before imageHelper.doTask is called
			// on the view.
			ivAd.setTag("http://www.service-host.example/admin/static/" + ad.picpath);
			ivAd.setVisibility(View.VISIBLE);
			imageHelper.doTask(ivAd);
			ivAd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("fromWhichFragment", "customerCompanyMainFragment");
					b.putString("financialCompanyId", ad.idvalue);
					switchFragment(new FinancialCompanyFragment(), "customerCompanyMainFragment", "companyFragment", b);
				}
			});
			showAd();
		}
	}

	public void closeAd() {
		flAd.setVisibility(View.GONE);
	}

	public void showAd() {
		Log.i("appdebug", "showAd");
		flAd.setVisibility(View.VISIBLE);
	}

	/************************************** 事件区域 *******************************************/
	private void dealEvents() 
	{
		btnDetail.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				Bundle b = new Bundle();
				// Passes only the current two-digit month to the detail screen.
				b.putString("month", sdf.format(new Date()).split("-")[1]);
				switchFragment(new ZhichuOtherDetailFragment(), "customerCompanyMainFragment", "zhichuDetailFragment", b);
			}
		});
		ivCloseAd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAd();
			}
		});
		ivProfile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchFragment(new UserInfomationFragment(), "customerCompanyMainFragment", "userInformationFragment");
			}
		});

		ivWebsite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				// User types 3 and 4 open the admincompanyid page with isFinancialCompany false.
				// Types 1 and 2 open the adminagentid page with true. Any other type opens with no
				// id. The id is read again from preferences, not from the cached userInfo.
				switch (userInfo.getUserType()) {
				case 3:
				case 4:
					b.putString("financialCompanyId",SharedPreferenceUtils.getUserInfo(getActivity()).admincompanyid);
					b.putBoolean("isFinancialCompany", false);
					break;
				case 1:
				case 2:
					b.putString("financialCompanyId",SharedPreferenceUtils.getUserInfo(getActivity()).adminagentid);
					b.putBoolean("isFinancialCompany", true);
					break;
				}
				b.putBoolean("isFromSelf", true);
				b.putString("fromWhichFragment", "customerCompanyMainFragment");
				switchFragment(new FinancialCompanyFragment(), "customerCompanyMainFragment", "companyFragment", b);
			}
		});

		ivConfig.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchFragment(new SettingFragment(), "customerCompanyMainFragment", "settingFragment");
			}
		});

		ivCollection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				switchFragment(new FavFragment(), "customerCompanyMainFragment", "favFragment", b);
			}
		});
		
		ivXiaomishu.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view) 
			{
				switchFragment(new SmallHelperFragment(), "customerCompanyMainFragment", "smallHelperFragment");
			}
		});
		ivShangji.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view) 
			{
				// Opens the same statistics screen as tapping tv31.
				switchFragment(new TongjiBaobiaoFragment(), "customerCompanyMainFragment", "tongjibaobiaoFragment");
			}
		});
		
		ivDianhuaben.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view) 
			{
				switchFragment(new OtherFragment(), "customerCompanyMainFragment", "otherFragment");
			}
		});
		
		ivJiaodan.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view) 
			{
				switchFragment(new ChangeStuffFragment(), "customerCompanyMainFragment", "changeStuffFragment");
			}
		});//交单
	}
	
}
