/*
 * Search page of the browser. It inflates the search layout, logs each change of its user-visible
 * hint and declines back presses.
 */
package com.garrobex.filesharedbrowser.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garrobex.filesharedbrowser.util.MseenLog;
import com.belrorix.messager.R;

import java.util.List;

public class SearchSharedBrowserFragment extends BaseFileSharedBrowserFragment  {

    private EditText searchInput = null;
    private  List    resultList = null ;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        MseenLog.log(SearchSharedBrowserFragment.class,"setUserVisibleHint " + isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        // attachToRoot is false, so the view is returned for the fragment to attach, while
        // container still supplies its layout parameters.
        View contentViewGroup = inflater.inflate(R.layout.filesharedbrowser_directory_search_layout,container,false);
        return  contentViewGroup ;

    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean handleBackPressed(){
        return false ;
    }


}
