/*
 * Shows a row of knowledge category tabs fetched from the server, with a paged list of knowledge
 * titles for the selected tab below it. The category reply builds one tab per category, with a
 * local "all" tab first, and schedules the first list request. Tab clicks and the arrow buttons go
 * through categoryMove, which either shows a cached list or schedules a request through a 300 ms
 * debounce handler. List replies are appended to a per-category cache, together with page and
 * total, and copied into financialKonwledgeList, which is the list the adapter reads. mCategoryId
 * names the selected category and decides where each reply is filed.
 */
package com.galsara.view.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsara.R;
import com.galsara.bean.FinancialKnowledge;
import com.galsara.bean.FinancialKnowledgeCategory;
import com.galsara.bean.FinancialKnowledgeCategoryResult;
import com.galsara.bean.FinancialKnowledgeListResult;
import com.galsara.bean.SuperBean;
import com.galsara.controller.CommonController;
import com.galsara.util.PagedListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用于展示理财知识分类下的理财知识列表,分类信息从服务器获取(CommonController)
 */


public class FinancialKonwledgeCategoryListFragment extends SuperFragment
													implements PagedListView.OnNextPageListener{

	/**
	 * Paged list whose page, rows and total drive each request and are saved for each category.
	 */
	private PagedListView lvFinancialKnowledgeCategoryList;
	private  List<FinancialKnowledgeCategory> financialKonwledgeCategoryList=new ArrayList<FinancialKnowledgeCategory>();//理财知识分类信息
	private  List<FinancialKnowledge> financialKonwledgeList=new ArrayList<FinancialKnowledge>();;//当前分类下的理财知识信息
	/**
	 * 当前每个分类下的理财知识数据,key为catid,value为该分类下理财知识list对象
	 */
	private  HashMap<String, List> knowledgeListDataByCategory=new HashMap<String, List>();
	/**
	 * 各分类知识列表的page,total数据,key为catid,value[page,total]
	 */
	private  HashMap<String, String[]> knowledgeListPageAndTotalByCategory=new HashMap<String, String[]>();
	/**
	 * Selected category id. It starts at "-1", the id given to the local "all" tab, and it decides
	 * under which cache key a list reply is stored.
	 */
	private String mCategoryId="-1";
	private SingleLineTextAdapter knowledgeAdapter;
	/**
	 * Loading footer, added again in categoryMove when a category has no cached list.
	 */
	private  View lvFootView;
	private EditText etSearch;
	private ImageView ivSearch,ivCategoryRight,ivCategoryLeft;
	private HorizontalScrollView categoryScrollView;
	private LinearLayout llKnowledgeCategory;
	private int categoryCount=0;//理财知识分类数量
	/**
	 * 延时请求理财知识列表handler,解决用户频繁点击分类,而引发多次从服务器请求数据的问题
	 */
	private Handler delayRequestHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every sender uses what 0 and removes pending what-0 messages first, so when several
			// taps come within 300 ms only the last category is requested.
			String catId=(String)msg.obj;
			getFinancialKnowledgeForCategory(catId);
		}
		
	};
	private Handler mCategoryHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only when processRetData returns true is the reply read as a category result.
			if(processRetData((SuperBean)msg.obj)){
				FinancialKnowledgeCategoryResult result=(FinancialKnowledgeCategoryResult) msg.obj;
				// The local "all" tab with id "-1" goes first, so index 0 is "all" and server
				// categories start at index 1.
				FinancialKnowledgeCategory allCategory = new FinancialKnowledgeCategory();
				allCategory.catname="全部";
				allCategory.catid="-1";
				financialKonwledgeCategoryList.add(allCategory);
				financialKonwledgeCategoryList.addAll(result.data);
				for(int i=0;i<financialKonwledgeCategoryList.size();i++){
					categoryCount++;
					final FinancialKnowledgeCategory tempCategory=financialKonwledgeCategoryList.get(i);
					TextView tvCategory=new TextView(getActivity());
					tvCategory.setText(tempCategory.catname);
					tvCategory.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
					tvCategory.setPadding(10, 0, 10, 0);
					tvCategory.setTextColor(Color.BLACK);
					tvCategory.setGravity(Gravity.CENTER);
					// The tag packs id and index, e.g. "12&3" for the fourth tab; the click and
					// arrow handlers split it on '&' to get both.
					tvCategory.setTag(tempCategory.catid+"&"+i);
					tvCategory.setOnClickListener(onCategoryTextViewClickListener);
					// The first tab ("all") starts highlighted and triggers the first list
					// request, through the same 300 ms debounce as a tab change.
					if(i==0){
						tvCategory.setBackgroundColor(getResources().getColor(R.color.knowledge_category_item_background));
						Message msgGetList=new Message();
						msgGetList.what=0;
						msgGetList.obj=tempCategory.catid;
						delayRequestHandler.removeMessages(0);
						delayRequestHandler.sendMessageDelayed(msgGetList, 300);//延时300毫秒请求
					}

					llKnowledgeCategory.addView(tvCategory);
				}
			}
		}
	};
	/**
	 * 根据分类获取该分类下理财知识数据的Handler,数据从服务器获取
	 */
	private Handler mFinancialKnowledgeListHandler = new Handler(){
		public void handleMessage(Message msg) {
			if (processRetData((SuperBean)msg.obj)){
				FinancialKnowledgeListResult result=(FinancialKnowledgeListResult) msg.obj;
				// Only replies for the category still selected reach here (see
				// getFinancialKnowledgeForCategory), so the reply is stored under mCategoryId.
				List savedList=knowledgeListDataByCategory.get(mCategoryId);
				// No rows are cached yet for this category, so a new list is started; later pages
				// are appended to it, so the cache holds every page loaded so far.
				if(savedList==null){
					savedList=new ArrayList<FinancialKnowledge>();
				}
				savedList.addAll(result.data.rows);
				knowledgeListDataByCategory.put(mCategoryId, savedList);
				// total arrives as a string; a value that is not a decimal integer makes parseInt
				// throw NumberFormatException.
				lvFinancialKnowledgeCategoryList.setTotal(Integer.parseInt(result.data.total));
                financialKonwledgeList.clear();
				financialKonwledgeList.addAll(savedList);
				// The empty-state view is inflated and attached once; later empty results find it
				// through getEmptyView and reuse it.
				if(financialKonwledgeList.size()==0 && lvFinancialKnowledgeCategoryList.getEmptyView()==null){
					TextView mentionView=(TextView) layoutInflater.inflate(R.layout.no_item_mention, null);
					((ViewGroup)fragmentRootView.findViewById(R.id.rlRoot)).addView(mentionView);
					LayoutParams params=mentionView.getLayoutParams();
					params.height=LayoutParams.MATCH_PARENT;
					params.width=LayoutParams.MATCH_PARENT;
					mentionView.setLayoutParams(params);
					lvFinancialKnowledgeCategoryList.setEmptyView(mentionView);
				}
                lvFinancialKnowledgeCategoryList.reCalculate();

				// Page and total are saved next to the cached rows in the same step, so
				// categoryMove finds both whenever a cached list exists.
				knowledgeListPageAndTotalByCategory.put(mCategoryId, new String[]{String.valueOf(lvFinancialKnowledgeCategoryList.getPage()),
                                                                                  String.valueOf(lvFinancialKnowledgeCategoryList.getTotal())});

				knowledgeAdapter.notifyDataSetChanged();
			}
			
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentRootView = inflater.inflate(R.layout.fragment_financial_knowledge_category_list,
				container, false);
		
		return fragmentRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	
		super.onActivityCreated(savedInstanceState);
		// initUI must run before dealEvents, which sets listeners on the views that initUI looks
		// up.
		initUI();
		dealEvents();
	}



	private void initUI(){
		this.lvFinancialKnowledgeCategoryList=(PagedListView) fragmentRootView
			    .findViewById(R.id.lvFinancialKnowledgeCategoryList);
		
		ivSearch=(ImageView) fragmentRootView.findViewById(R.id.ivSearch);
		etSearch=(EditText) fragmentRootView.findViewById(R.id.etSearch);
		categoryScrollView=(HorizontalScrollView) fragmentRootView.findViewById(R.id.categoryScroll);
		ivCategoryRight=(ImageView) fragmentRootView.findViewById(R.id.ivCategoryRight);
		ivCategoryLeft=(ImageView) fragmentRootView.findViewById(R.id.ivCategoryLeft);
		
		getCategoryFromServer();

      	lvFootView=layoutInflater.inflate(R.layout.list_loading_item, null);

        lvFinancialKnowledgeCategoryList.addFooterView(lvFootView);
		// The adapter wraps financialKonwledgeList itself, so the handlers change that list in
		// place and call notifyDataSetChanged instead of setting a new adapter.
		knowledgeAdapter=new SingleLineTextAdapter(getActivity(), R.layout.item_textview, financialKonwledgeList);
		lvFinancialKnowledgeCategoryList.setAdapter(knowledgeAdapter);
		lvFinancialKnowledgeCategoryList.setNextPageListener(this);

		llKnowledgeCategory=(LinearLayout) fragmentRootView.findViewById(R.id.llKnowledgeCategory);
		
	}
	
	
	private void dealEvents(){
		ivSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The search text is passed under the key "searchContent", even when it is empty.
				String searchContent=etSearch.getText().toString();
				Bundle bundle=new Bundle();
				bundle.putString("searchContent", searchContent);
				switchFragment(new FinancialKonwledgeSearchResultFragment(),
				 		"otherFragment", "financialKnowledgeSearchResultListFragment", bundle);
			}
		});




		ivCategoryRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops at the last tab, or at once when no tabs have loaded, so getChildAt never
				// goes past the end.
				if(currentCategoryPosition>=categoryCount-1)
					return;
				currentCategoryPosition++;
				// Tab index equals child index because the tabs are added in category order.
				TextView tv=(TextView) llKnowledgeCategory.getChildAt(currentCategoryPosition);
				String categoryId=((String)tv.getTag()).split("&")[0];
				categoryMove(categoryId);

				// getDrawingRect returns the visible area shifted by the current scroll, and that
				// area is compared with the tab's x. Example: a tab right edge of 500 with a
				// visible right of 400 gives scrollBy(100), so the tab ends flush with the right
				// edge.
				int tvLeft=(int) tv.getX();
				int tvRight=(int) tv.getX()+tv.getWidth();
				Rect outRect=new Rect();
				categoryScrollView.getDrawingRect(outRect);
				int visibleLeft=outRect.left;
				int visibleRight=outRect.right;
				if(tvRight>visibleRight){
					categoryScrollView.scrollBy(tvRight-visibleRight, 0);
				}else if(tvRight<visibleLeft){
					categoryScrollView.scrollBy(tvLeft-visibleLeft, 0);
				}

			}

		});
        ivCategoryLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Already on the first tab ("all"), so there is nothing to do.
                if(currentCategoryPosition==0)
                    return;
                currentCategoryPosition--;
                TextView tv=(TextView) llKnowledgeCategory.getChildAt(currentCategoryPosition);
                String categoryId=((String)tv.getTag()).split("&")[0];
                categoryMove(categoryId);

                int tvLeft=(int) tv.getX();
                int tvRight=(int) tv.getX()+tv.getWidth();
                Rect outRect=new Rect();
                categoryScrollView.getDrawingRect(outRect);
                int visibleLeft=outRect.left;
                int visibleRight=outRect.right;
                // Example: a tab left of 80 while the visible area starts at 200 gives
                // scrollBy(-120), which lines the tab up with the left edge.
                if(tvLeft<visibleLeft){
                    categoryScrollView.scrollBy(tvLeft-visibleLeft, 0);
                }else if(tvLeft>visibleRight){
                    categoryScrollView.scrollBy(tvRight-visibleRight, 0);
                }

            }

        });
        lvFinancialKnowledgeCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    // Positions map straight to financialKonwledgeList because no header is added.
                    // A position past its end, such as the footer, throws, and the catch ignores
                    // the click.
                    FinancialKnowledge tempItem = financialKonwledgeList.get(position);
                    FinancialKnowledgeDetailFragment fragment = new FinancialKnowledgeDetailFragment();
                    Bundle bundle = new Bundle();
                    // The item's infoid goes to the detail fragment under the key "info_id".
                    bundle.putSerializable("info_id", tempItem.infoid);
                    fragment.setArguments(bundle);
                    switchFragment(fragment, "financialKnowledgeListFragment", "financialKnowledgeDetailFragment");
                } catch (Exception e) {
                }

            }
        });
        
	}

    /**
     * 从服务器获取知识分类列表
     */
	private void getCategoryFromServer(){
		// The reply goes to mCategoryHandler, which builds the tabs and starts the first list
		// request.
		CommonController.getInstance().requestDataForType(mCategoryHandler, getActivity(),
				FinancialKnowledgeCategoryResult.class,"http://www.portal.example/admin/index.php?c=api_portal_info&m=cat_list",null);
	}

    /**
     * 根据类别id获取服务器上该类别下的理财知识列表
     * @param categoryId
     */
	private void getFinancialKnowledgeForCategory(String categoryId){
		// Set first, so that the reply wrapper below and mFinancialKnowledgeListHandler agree on
		// the category.
		mCategoryId=categoryId;
		// The "all" tab's "-1" is sent as an empty catid. The page sent is the list's current
		// page: categoryMove resets it to 1 before its delayed request fires, and
		// getDataFromServer sends whatever page the list holds.
		String s = categoryId.equals("-1") ? "" : categoryId;
		// A reply that arrives after another category was selected is dropped, so it is neither
		// cached nor shown under that category.
		CommonController.getInstance()
				.requestDataForType(new Handler(){
					@Override
					public void handleMessage(Message msg) {
						if(categoryId.equals(mCategoryId))
							mFinancialKnowledgeListHandler.handleMessage(msg);
					}
				},
						getActivity(), FinancialKnowledgeListResult.class, false,
						"http://www.portal.example/admin/index.php?c=api_portal_info&m=info_page",
						new String[]{"catid",s,
								"page",String.valueOf(lvFinancialKnowledgeCategoryList.getPage()),
								"rows",String.valueOf(lvFinancialKnowledgeCategoryList.getRows())
								});
	}
	/**
	 * Index of the selected tab among llKnowledgeCategory's children, kept in step by tab clicks
	 * and the arrow buttons.
	 */
	private int currentCategoryPosition=0;
	private OnClickListener onCategoryTextViewClickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			String categoryId=((String)v.getTag()).split("&")[0];
			// The tapped tab's index is stored so the arrows move on from it; e.g. tag "12&3"
			// gives id "12" and position 3.
			currentCategoryPosition=Integer.parseInt(((String)v.getTag()).split("&")[1]);
			categoryMove(categoryId);
		}
	};

    /**
     * 根据catid切换理财分类下的理财知识列表
     * @param categoryId
     */
	private void categoryMove(String categoryId){
		// A null entry means no reply has been stored for this category yet.
		List<FinancialKnowledge> displayList=knowledgeListDataByCategory.get(categoryId);
		mCategoryId=categoryId;
		if(displayList==null){
			financialKonwledgeList.clear();
			Message msg=new Message();
			msg.what=0;
			msg.obj=categoryId;
			delayRequestHandler.removeMessages(0);
			delayRequestHandler.sendMessageDelayed(msg, 300);
			
			// Page 1 and total 0 are set at once, before the delayed request fires and reads the
			// page.
			lvFinancialKnowledgeCategoryList.setPage(1);
            lvFinancialKnowledgeCategoryList.setTotal(0);
            lvFinancialKnowledgeCategoryList.reCalculate();
			// The footer shows loading while the request is pending.
			lvFinancialKnowledgeCategoryList.addFooterView(lvFootView,true);
			knowledgeAdapter.notifyDataSetChanged();
		}else{
			// A request still waiting for an earlier tab is dropped, so it cannot take over this one.
			delayRequestHandler.removeMessages(0);
			financialKonwledgeList.clear();
			financialKonwledgeList.addAll(displayList);
			if(financialKonwledgeList.size()==0 && lvFinancialKnowledgeCategoryList.getEmptyView()==null){
				TextView mentionView=(TextView) layoutInflater.inflate(R.layout.no_item_mention, null);
				((ViewGroup)fragmentRootView.findViewById(R.id.rlRoot)).addView(mentionView);
				LayoutParams params=mentionView.getLayoutParams();
				params.height=LayoutParams.MATCH_PARENT;
				params.width=LayoutParams.MATCH_PARENT;
				mentionView.setLayoutParams(params);
				lvFinancialKnowledgeCategoryList.setEmptyView(mentionView);
			}

			// Not null here, because the reply handler stores both maps together.
			String[] pageAndTotal=knowledgeListPageAndTotalByCategory.get(categoryId);
			lvFinancialKnowledgeCategoryList.setPage(Integer.parseInt(pageAndTotal[0]));
            lvFinancialKnowledgeCategoryList.setTotal(Integer.parseInt(pageAndTotal[1]));
            lvFinancialKnowledgeCategoryList.restore();
			knowledgeAdapter.notifyDataSetChanged();
		}

		// Each tab is restyled: the tab whose id matches gets the highlight color and the rest
		// lose their background, so with unique ids exactly one tab looks selected.
		int count=llKnowledgeCategory.getChildCount();
		for(int i=0;i<count;i++){
			TextView tv =(TextView) llKnowledgeCategory.getChildAt(i);
			String tempTag=((String)tv.getTag()).split("&")[0];
			if(tempTag.equals(categoryId))
				tv.setBackgroundColor(getResources().getColor(R.color.knowledge_category_item_background));
			else
				tv.setBackgroundDrawable(null);
		}
	}

    @Override
    public void getDataFromServer() {
        Log.i("knowledgeList", "mCategoryId="+mCategoryId);
        // Requests the selected category again with the list's current page; the reply is appended
        // to that category's cache.
        getFinancialKnowledgeForCategory(mCategoryId);
    }

    /**
	* SingleLine textview适配器类
	*/ 
    private class SingleLineTextAdapter extends ArrayAdapter<FinancialKnowledge>{
		private int textViewResourceId;
		
		/**
		 * Binds each FinancialKnowledge to a single-line row showing its title.
		 */
		public SingleLineTextAdapter(Context context, int textViewResourceId, List<FinancialKnowledge> objects) {
		
			super(context, textViewResourceId, objects);
			this.textViewResourceId=textViewResourceId;
			
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
		
			FinancialKnowledge item=getItem(position);
			FinancialKnowledgeHolder holder;
			// For a new row, the item layout's root must be a TextView, because the inflated view
			// itself is cast. The holder is kept in the tag so reused rows skip the lookup.
			if(convertView==null){
				convertView=layoutInflater.inflate(textViewResourceId, null);
				holder=new FinancialKnowledgeHolder();
				holder.tv=(TextView) convertView;
				convertView.setTag(holder);
			}else{
				holder=(FinancialKnowledgeHolder) convertView.getTag();
			}
			holder.tv.setText(item.title);
			// The background is set on every bind, for new and reused rows alike.
			convertView.setBackgroundResource(R.drawable.item_list_selector);
			return convertView;
		}
	}
	
	/**
	 * Row holder that caches the row's TextView for reuse by getView.
	 */
	static class FinancialKnowledgeHolder{
		TextView tv;
	}



}
