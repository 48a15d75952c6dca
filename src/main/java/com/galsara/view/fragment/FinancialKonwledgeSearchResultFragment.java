/*
 * Shows financial-knowledge articles whose title matches a search text, loaded page by page from
 * the server into a PagedListView. The first page is requested once the views are built, using the
 * text passed in the arguments. Tapping the search icon clears the shared list, resets paging and
 * starts over with the edited text. PagedListView asks for later pages through getDataFromServer,
 * and mFinancialKnowledgeListHandler appends each returned page to financialKonwledgeList, which
 * the adapter displays directly. Tapping a row opens the detail fragment for that article's
 * infoid.
 */
package com.galsara.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsara.R;
import com.galsara.bean.FinancialKnowledge;
import com.galsara.bean.FinancialKnowledgeListResult;
import com.galsara.bean.SuperBean;
import com.galsara.controller.CommonController;
import com.galsara.util.PagedListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名称：FinancialKonwledgeSearchResultFragment<br>
 * 功能描述：金融知识搜索结果Fragment<br>
 */
public class FinancialKonwledgeSearchResultFragment extends SuperFragment implements PagedListView.OnNextPageListener
{
	private EditText etSearch;
	private ImageView ivSearch;
	private PagedListView lvFinancialKnowledgeCategoryList;
	/**
	 * Loading row inflated from list_loading_item and attached below the items.
	 */
	private View lvFootView;//ListView的footview视图
	private SingleLineTextAdapter knowledgeAdapter;
	private String searchContent = "";
	/**
	 * Backing list shared with knowledgeAdapter: the handler appends each page and the search
	 * click clears it, and both follow up with notifyDataSetChanged so the view matches.
	 */
	private List<FinancialKnowledge> financialKonwledgeList = new ArrayList<FinancialKnowledge>();

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		fragmentRootView = inflater.inflate( R.layout.fragment_financial_knowledge_search_result, container, false );
		return fragmentRootView;
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );
		// Read once here; it pre-fills the edit text and is the title sent with the first request.
		searchContent = getArguments().getString( "searchContent" );
		// initUI must run first because dealEvents attaches listeners to the views it looks up.
		initUI();
		dealEvents();
	}

	private void initUI()
	{
		((TextView)fragmentRootView.findViewById( R.id.tvTopTitle )).setText( getString( R.string.knowledgeSearchResult ) );
		lvFinancialKnowledgeCategoryList = (PagedListView)fragmentRootView.findViewById( R.id.lvFinancialKnowledgeCategoryList );
		ivSearch = (ImageView)fragmentRootView.findViewById( R.id.ivSearch );
		etSearch = (EditText)fragmentRootView.findViewById( R.id.etSearch );
		etSearch.setText( searchContent );
		// The footer is added before setAdapter, which older ListView versions require.
		lvFootView = layoutInflater.inflate( R.layout.list_loading_item, null );
		lvFinancialKnowledgeCategoryList.addFooterView( lvFootView );
		knowledgeAdapter = new SingleLineTextAdapter( getActivity(), R.layout.item_textview, financialKonwledgeList );
		lvFinancialKnowledgeCategoryList.setAdapter( knowledgeAdapter );
		lvFinancialKnowledgeCategoryList.setNextPageListener( this );
		// The first page loads without the centered loading indicator.
		searchFinancialKnowledge( false );
	}

	private void dealEvents()
	{
		ivSearch.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View arg0 )
			{
				searchContent = etSearch.getText().toString();
				// Clearing and notifying empties the screen at once, and reset() returns paging to
				// its start so the request below asks for the first page of the new search.
				financialKonwledgeList.clear();
				knowledgeAdapter.notifyDataSetChanged();
				lvFinancialKnowledgeCategoryList.reset();
				searchFinancialKnowledge( true );
			}
		} );

		lvFinancialKnowledgeCategoryList.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> adapter, View view, final int position, long id )
			{
				try
				{
					FinancialKnowledge tempItem = financialKonwledgeList.get( position );
					FinancialKnowledgeDetailFragment fragment = new FinancialKnowledgeDetailFragment();
					Bundle bundle = new Bundle();
					// The detail fragment gets the article id under the key info_id.
					bundle.putSerializable( "info_id", tempItem.infoid );
					fragment.setArguments( bundle );
					switchFragment( fragment, "financialKnowledgeSearchResultListFragment", "financialKnowledgeDetailFragment" );
				}
				catch( Exception e )
				{
				}
			}
		} );
	}

	// 按标题分页搜索金融知识
	private void searchFinancialKnowledge( boolean showCenterLoading )
	{
		// Parameters go as a flat name/value array of title, page and rows, with page and rows
		// read from the list at call time; the parsed FinancialKnowledgeListResult comes back
		// through mFinancialKnowledgeListHandler.
		CommonController.getInstance().requestDataForType( mFinancialKnowledgeListHandler, getActivity(), FinancialKnowledgeListResult.class, showCenterLoading, "http://www.server.example/admin/index.php?c=api_portal_info&m=info_page", new String[] { "title", searchContent, "page", String.valueOf( lvFinancialKnowledgeCategoryList.getPage() ), "rows", String.valueOf( lvFinancialKnowledgeCategoryList.getRows() ) } );
	}

	/**
	 * Next-page callback from PagedListView; it reuses the current searchContent, so paging
	 * continues the last search.
	 */
	@Override
	public void getDataFromServer()
	{
		searchFinancialKnowledge( false );
	}

	@SuppressLint( "HandlerLeak" )
	private Handler mFinancialKnowledgeListHandler = new Handler()
	{
		public void handleMessage( android.os.Message msg )
		{
			// processRetData decides whether the reply counts as a success; only then is it cast
			// to the list result.
			if( processRetData( (SuperBean)msg.obj ) )
			{
				FinancialKnowledgeListResult result = (FinancialKnowledgeListResult)msg.obj;
				// total arrives as a string; a non-numeric value makes parseInt throw.
				lvFinancialKnowledgeCategoryList.setTotal( Integer.parseInt( result.data.total ) );
				// Pages accumulate: each reply is appended after the rows already shown.
				financialKonwledgeList.addAll( result.data.rows );

				// The empty-state view is built only on the first empty result; later empty
				// results find it already set through getEmptyView and reuse it.
				if( financialKonwledgeList.size() == 0 && lvFinancialKnowledgeCategoryList.getEmptyView() == null )
				{
					TextView tv = (TextView)layoutInflater.inflate( R.layout.no_item_mention, null );
					((ViewGroup)fragmentRootView.findViewById( R.id.rlRoot )).addView( tv );
					ViewGroup.LayoutParams params = tv.getLayoutParams();
					// Sized to fill its parent before being registered as the list's empty view.
					params.height = ViewGroup.LayoutParams.MATCH_PARENT;
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					tv.setLayoutParams( params );
					lvFinancialKnowledgeCategoryList.setEmptyView( tv );
				}

				// Called only after both the total and the list contents have been updated for
				// this page.
				lvFinancialKnowledgeCategoryList.reCalculate();
				knowledgeAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 类名称：SingleLineTextAdapter<br>
	 * 功能描述：自定义文本适配器<br>
	 */
	private class SingleLineTextAdapter extends ArrayAdapter<FinancialKnowledge>
	{
		/**
		 * Layout id kept for inflating rows in getView.
		 */
		private int textViewResourceId;

		public SingleLineTextAdapter( Context context, int textViewResourceId, List<FinancialKnowledge> objects )
		{
			super( context, textViewResourceId, objects );
			this.textViewResourceId = textViewResourceId;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent )
		{
			FinancialKnowledge item = getItem( position );
			FinancialKnowledgeHolder holder = null;

			// New rows are inflated and given a holder in their tag; recycled rows reuse that
			// holder, and both paths set the title for the current position.
			if( convertView == null )
			{
				convertView = layoutInflater.inflate( textViewResourceId, null );// 导入布局
				holder = new FinancialKnowledgeHolder();
				// The row layout's root must itself be a TextView for this cast.
				holder.tv = (TextView)convertView;

				holder.tv.setText( item.title );
				convertView.setBackgroundResource( R.drawable.item_list_selector );
				convertView.setTag( holder );
			}
			else
			{
				holder = (FinancialKnowledgeHolder)convertView.getTag();
				holder.tv.setText( item.title );
			}

			return convertView;
		}
	}

	static class FinancialKnowledgeHolder
	{
		TextView tv;
	}
}
