/*
 * Shows a paged list of items for one action and business id, and opens the detail screen for a
 * tapped item. onActivityCreated sets up the PagedListView with a loading footer, an adapter over
 * applist and the click handler, then requests the first page. Each answer reaches mHandler, which
 * appends the rows to applist, gives the list the total and lets it recalculate before the adapter
 * redraws. The list's next-page listener calls loadData again, and the page and row count sent are
 * read from the list itself.
 */
package com.galsara.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsara.R;
import com.galsara.activity.ActionTypeOneActivity;
import com.galsara.bean.SuperBean;
import com.galsara.bean.WebLatestInfo;
import com.galsara.bean.WebLatestInfoListResult;
import com.galsara.controller.CommonController;
import com.galsara.util.DateTools;
import com.galsara.util.image.MyImageView;
import com.galsara.view.widget.PagedListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ActionTypeTwoFragment extends SuperFragment {
    private PagedListView lv;

    private View lvFootView;
    private WebLatestInfoListResult result = new WebLatestInfoListResult();
    /**
     * Every page received is appended here, and the adapter reads this same list, so rows build up
     * across pages.
     */
    private ArrayList<WebLatestInfo> applist = new ArrayList<WebLatestInfo>();

    private MyAdapter adapter;

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (processRetData((SuperBean) msg.obj)) {
                result = (WebLatestInfoListResult) msg.obj;
                lv.setTotal(result.data.total);
                applist.addAll(result.data.rows);
                // The empty-message view is built only when nothing has arrived and no empty view
                // is set yet, so later empty answers do not add a second one. It is added to
                // rlRoot1, made to fill its parent, then handed to the list as its empty view.
                if (applist.size() == 0
                        && lv.getEmptyView() == null) {
                    TextView tv = (TextView) getActivity().getLayoutInflater().inflate(R.layout.no_item_mention, null);
                    ((ViewGroup) fragmentRootView.findViewById(R.id.rlRoot1)).addView(tv);
                    ViewGroup.LayoutParams params = tv.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    tv.setLayoutParams(params);
                    lv.setEmptyView(tv);
                }
                lv.reCalculate();
                // Called after applist changes, so the list redraws with the added rows.
                adapter.notifyDataSetChanged();
            }
        }

        ;
    };
    private String actionId, busiid;

    public ActionTypeTwoFragment(String actionId, String busiid) {
        this.actionId = actionId;
        this.busiid = busiid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return fragmentRootView = inflater.inflate(
                R.layout.fragment_actiontype_two, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        lv = (PagedListView) fragmentRootView.findViewById(R.id.lv);
        lvFootView = getActivity().getLayoutInflater().inflate(
                R.layout.list_loading_item, null);
        // The footer is added before setAdapter, because older ListView versions accept footers
        // only before an adapter is set.
        lv.addFooterView(lvFootView);
        lv.setNextPageListener(new PagedListView.OnNextPageListener() {
            public void getDataFromServer() {
                loadData(false);
            }
        });
        // The adapter wraps applist itself, so the handler's addAll followed by
        // notifyDataSetChanged is enough to show new rows. 0 is passed as the resource id because
        // getView inflates its own layout.
        adapter = new MyAdapter(getActivity(), 0, applist);

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long arg3) {
                // The item comes from the adapter given by the callback, so header or footer
                // offsets are taken into account. The loading footer has no item, so a tap on it
                // does nothing.
                WebLatestInfo item = (WebLatestInfo) adapterView.getAdapter()
                        .getItem(position);
                if (item == null) {
                    return;
                }

                // The detail screen receives both ids plus the item's infoid and title. Appending
                // "" sends "null" for a null id.
                Intent it = new Intent();
                it.putExtra("actionId", actionId + "");
                it.putExtra("busiid", busiid + "");
                it.putExtra("infoid", item.infoid);
                it.putExtra("title", item.title);
                startActivityWithLeftRightAnimation(getActivity(),
                        ActionTypeOneActivity.class, it);
            }
        });

        loadData(false);
    }


    /**
     * showLoading is passed on to the controller, and both calls here pass false. The page and
     * rows values are read from lv at call time, so each call asks for whatever page the list
     * holds then.
     */
    private void loadData(boolean showLoading) {
        CommonController
                .getInstance()
                .requestDataForType(
                        mHandler,
                        getActivity(),
                        WebLatestInfoListResult.class,
                        showLoading,
                        "http://www.appserver.example/admin/index.php?d=portal&c=api_busi_info&m=info_page",
                        new String[]{"page", String.valueOf(lv.getPage()),
                                "rows", String.valueOf(lv.getRows()),
                                "busiid", busiid + "", "actionid",
                                actionId + ""});
    }

    /**
     * 最新资讯Adapter
     */
    private class MyAdapter extends ArrayAdapter<WebLatestInfo> {
        public MyAdapter(Context context, int t, List<WebLatestInfo> list) {
            super(context, t, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows use the view-holder pattern. A new row is inflated, its four views are looked
            // up once and the holder is kept in the row's tag. A recycled row gets its holder back
            // from the tag, so no lookups repeat.
            WebLatestInfo item = getItem(position);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.item_applist_list, null);
                holder = new ViewHolder();
                holder.tvTitle = (TextView) convertView
                        .findViewById(R.id.tvTitle);
                holder.tvContent = (TextView) convertView
                        .findViewById(R.id.tvContent);
                holder.tvTime = (TextView) convertView
                        .findViewById(R.id.tvTime);
                holder.ivImg = (MyImageView) convertView
                        .findViewById(R.id.ivImg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvTitle.setText(item.title);
            // Appending "" shows the text "null" when brief is null instead of failing.
            holder.tvContent.setText(item.brief + "");
            holder.tvTime.setText(DateTools
                    .changeSecondsToALlExceptYear(item.dateline));
            // A picid of "0" hides the image. Otherwise the image is shown again, as a recycled row
            // may have hidden it, and the URL goes in the tag for imageHelper.
            if ("0".equals(item.picid)) {
                holder.ivImg.setVisibility(View.GONE);
            } else {
                holder.ivImg.setVisibility(View.VISIBLE);
                holder.ivImg.setTag("http://www.appserver.example/admin/static/" + item.picpath);
                imageHelper.doTask(holder.ivImg);
            }
            return convertView;
        }
    }

    /**
     * Holds the four child views of one row, so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView tvTitle, tvTime, tvContent;
        MyImageView ivImg;
    }
}
