/*
 * Switches the content area between two child fragments, a project favourites list and a favourite
 * company list, and marks which of the two buttons is selected. Each child is added once on first
 * use under a fixed tag; after that it is only hidden or shown, so its state survives switching.
 * The fields pf and fclf record whether each child has been added. The project tab is shown first,
 * from onActivityCreated.
 */
package com.galsara.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsara.R;
import com.galsara.bean.UserInfo;
import com.galsara.util.CommonTools;
import com.galsara.util.SharedPreferenceUtils;

public class FavFragment extends SuperFragment {

    private Button btnShangji;
    private Button btnCompany;
    /**
     * Both stay null until their tab is first shown; the switch methods test them to choose
     * between adding and showing.
     */
    FavouriteCompanyListFragment fclf;
    ProjectFragmentFav pf;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        fragmentRootView = inflater.inflate(R.layout.fragment_fav, container, false);
        return fragmentRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initUI();
        dealEvents();
        // Runs after initUI so the buttons exist when their selection is set.
        switchToShangjiFragment();
    }
    
    public void switchToShangjiFragment() {
        CommonTools.hideKeyBoard(getActivity());

        // The first call only adds the project list; later calls hide the company list if it was
        // ever added, then show the project list.
        if (pf == null) {
        	FragmentTransaction fTrans = fragmentMgr.beginTransaction();
        	pf = new ProjectFragmentFav();
        	fTrans.add(R.id.rlFavContent, pf, "projectFragmentFav");
            fTrans.commit();
		}else {
			 FragmentTransaction fTrans = fragmentMgr.beginTransaction();
			 if (fclf !=null) {
				 Fragment hideFragment = fragmentMgr.findFragmentByTag("favouriteCompanyListFragment");
				 fTrans.hide(hideFragment);
			}
			 Fragment showFragment = fragmentMgr.findFragmentByTag("projectFragmentFav");
			 fTrans.show(showFragment);
	         fTrans.commit();
		}
        btnShangji.setSelected(true);
        btnCompany.setSelected(false);
    }

    public void switchToCompanyFragment() {
    	CommonTools.hideKeyBoard(getActivity());
    	
    	if (fclf == null) {
    			FragmentTransaction fTrans = fragmentMgr.beginTransaction();
    			// The project list is hidden only if it was added, which the first
    			// switchToShangjiFragment call always does.
    			if (pf !=null) {
   				 Fragment hideFragment = fragmentMgr.findFragmentByTag("projectFragmentFav");
   				 fTrans.hide(hideFragment);
   			}
    	    	fclf = new FavouriteCompanyListFragment();
    	    	fTrans.add(R.id.rlFavContent,fclf, "favouriteCompanyListFragment");
    	        fTrans.commit();
		}else {
			 FragmentTransaction fTrans = fragmentMgr.beginTransaction();
			 // Reached only after both children exist, so both tag lookups find a fragment.
			 Fragment hideFragment = fragmentMgr.findFragmentByTag("projectFragmentFav");
			 fTrans.hide(hideFragment);
			 Fragment showFragment = fragmentMgr.findFragmentByTag("favouriteCompanyListFragment");
			 fTrans.show(showFragment);
	         fTrans.commit();
		}
        
        btnShangji.setSelected(false);
        btnCompany.setSelected(true);
    }

    private void dealEvents() {
        btnShangji.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 显示商机页面
                switchToShangjiFragment();
            }
        });

        btnCompany.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 显示公司页面
                switchToCompanyFragment();
            }
        });
    }
    
    private void initUI() {
        btnShangji = (Button)fragmentRootView.findViewById(R.id.btnShangji);
        btnCompany = (Button)fragmentRootView.findViewById(R.id.btnCompany);

        UserInfo userInfo = SharedPreferenceUtils.getUserInfo(getActivity());
        // 用户类型不是3或4时显示为工作
        if(userInfo.getUserType() != 3 && SharedPreferenceUtils.getUserInfo(getActivity()).getUserType() != 4){
            btnShangji.setText("工作");
        }

        TextView tvTopTitle = (TextView)fragmentRootView.findViewById(R.id.tvTopTitle);
        tvTopTitle.setText("收藏");
    }
}
