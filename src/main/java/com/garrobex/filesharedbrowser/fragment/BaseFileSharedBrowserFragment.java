/*
 * Base fragment for the file-shared browser pages: it ties each page to its host activity,
 * registers a subclass's data-change receiver while the page is started, and drives the shared
 * empty view and progress bar. onCreate requires the activity to implement
 * IFileSharedBrowserBackHandledInterface and takes the handler from FileSharedBrowserActivity;
 * every later posted view change goes through that handler. Subclasses must call setReceiver
 * before super.onStart for the receiver to be registered, and super.onViewCreated before using the
 * show and hide helpers. The remaining lifecycle overrides only log the class name, the time and
 * the event.
 */
package com.garrobex.filesharedbrowser.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrobex.IFileSharedBrowserBackHandledInterface;
import com.garrobex.filesharedbrowser.FileSharedBrowserActivity;
import com.garrobex.filesharedbrowser.util.IntentUtil;
import com.belrorix.messager.R;

public abstract class BaseFileSharedBrowserFragment extends Fragment {
    protected IFileSharedBrowserBackHandledInterface backHandler;
    protected String chooseFilesKey = "CHOOSE_FILES_KEY";
    /**
     * Shared with the host activity. It is null until onCreate, so the show and hide helpers rely
     * on onCreate having run.
     */
    protected Handler handler = null;
    /**
     * Set by a subclass, registered in onStart and unregistered in onStop.
     */
    private BroadcastReceiver receiver = null;
    private Layout layout = null;
    TextView noItemsView = null;
    ProgressBar loadingBar = null;

    private void logLifecycle(String l){
        Log.d("garrobex", "-->" + getClass().getSimpleName() + "\t\t" +
                System.currentTimeMillis() + " " + l);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logLifecycle("onCreate");
        super.onCreate(savedInstanceState);
        // A host of any other type fails here at once. The handler lookup that follows also needs
        // the activity to be a FileSharedBrowserActivity.
        if (!(this.getActivity() instanceof IFileSharedBrowserBackHandledInterface)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            this.backHandler = (IFileSharedBrowserBackHandledInterface) this.getActivity();
            handler = ((FileSharedBrowserActivity) getActivity()).handler;
        }
    }

    public void setReceiver(BroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStart() {
        super.onStart();
        logLifecycle("onStart" + toString());
        // The same receiver is registered for both the data-change and the media-scan filters; the
        // single unregisterReceiver call in onStop removes both registrations.
        if (receiver != null) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
            manager.registerReceiver(receiver, IntentUtil.dataChangeFilter());
            manager.registerReceiver(receiver, IntentUtil.mediaScanFilter());
        }
    }

    public abstract boolean handleBackPressed();

    @Override
    public void onStop() {
        logLifecycle("onStop");
        if(receiver != null){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
        super.onStop();
    }

    @Override
    public void onDetach() {
        logLifecycle("onDetach");
        super.onDetach();
    }

    @Override
    public void onResume() {
        logLifecycle("onResume");
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        logLifecycle("onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        logLifecycle("onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        logLifecycle("onPause");
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        logLifecycle("onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        logLifecycle("onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        logLifecycle("onDestroy");
        super.onDestroy();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        logLifecycle("onViewStateRestored");
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        logLifecycle("onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        logLifecycle("onAttach");
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logLifecycle("onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Does nothing when the page has no progress bar. Otherwise the hide is posted, so it takes
     * effect after work already queued on the handler.
     */
    public void hideProgressBar() {

        logLifecycle("hideProgressBar \n");

        if (loadingBar == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingBar.setVisibility(View.INVISIBLE);
            }
        });
        logLifecycle("--->Hide ProgressBar ");
    }

    /**
     * As in hideProgressBar, a page without the empty view skips this, and the change is posted to
     * the handler.
     */
    public void showNoItems() {
        logLifecycle("showNoItems \n");

        if (noItemsView == null) {
            return;
        }

        logLifecycle("true showNoItems \n");

        handler.post(new Runnable() {
            @Override
            public void run() {
                noItemsView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideNoItems() {
        logLifecycle("hideNoItems \n");
        if (noItemsView == null) {
            return;
        }
        logLifecycle("true hideNoItems \n");
        handler.post(new Runnable() {
            @Override
            public void run() {
                noItemsView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Looks up the optional empty view and progress bar by id. The empty view starts hidden, and
     * the bar stays visible until a subclass calls hideProgressBar.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        logLifecycle("onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        this.noItemsView = (TextView) view.findViewById(R.id.fragmentNoItems_TV);
        if (noItemsView != null) {
            noItemsView.setVisibility(View.INVISIBLE);
        }

        loadingBar = (ProgressBar) view.findViewById(R.id.fragmentLoadingBar);

        if (loadingBar != null) {
            logLifecycle("--->Show ProgressBar ");
            loadingBar.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        logLifecycle("onHiddenChanged");
        super.onHiddenChanged(hidden);
    }
}
