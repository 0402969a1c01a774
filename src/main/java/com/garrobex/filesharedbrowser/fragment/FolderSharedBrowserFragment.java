/*
 * Shows one folder of external storage at a time in a recycler list, keeps a horizontal row of
 * breadcrumb nodes for the folders entered, and lets the user tick files into the shared
 * FileRecordCacheUtil selection. Tapping a folder reloads the list through loadDirectory and
 * appends a node, tapping a node or the root node cuts the row back and reloads, and back presses
 * climb one folder at a time until rootPath. A second layout replaces the browser for search: each
 * query clears the results, adds what SearchUtil returns, then starts a FileScanAsyncTask that
 * walks storage and merges the files it finds into the same list, skipping paths SearchUtil
 * already gave. currentPath is written into the fragment arguments in onStop and read back in
 * onViewCreated, so a rebuilt view reopens the same folder.
 */
package com.garrobex.filesharedbrowser.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvoTia.EnvConfiguration;
import com.torvoTia.domain.FileRecord;
import com.torvoTia.domain.FileRecord.FILE_TYPE;
import com.torvoTia.utils.FileRecordCacheUtil;
import com.torvoTia.utils.IconCacheUtil;
import com.garrobex.component.materialfilepicker.utils.FileTypeUtils;
import com.garrobex.component.materialfilepicker.utils.FileTypeUtils.FileType;
import com.garrobex.component.materialfilepicker.utils.FileUtils;
import com.garrobex.component.materialfilepicker.widget.EmptyRecyclerView;
import com.garrobex.filesharedbrowser.adapter.GarrobexDirectoryAdapter;
import com.garrobex.filesharedbrowser.domain.BaseMediaInfo;
import com.garrobex.filesharedbrowser.domain.SimpleAppInfo1;
import com.garrobex.filesharedbrowser.domain.SimpleDirectoryInfo;
import com.garrobex.filesharedbrowser.domain.SimpleMusicInfo;
import com.garrobex.filesharedbrowser.domain.SimpleVideoInfo;
import com.garrobex.filesharedbrowser.util.MseenLog;
import com.garrobex.filesharedbrowser.util.SearchUtil;
import com.garrobex.filesharedbrowser.util.SuffixUtil;
import com.belrorix.messager.R;
import com.belrorix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Browses the folders of the external storage and searches files by name.
 */
public class FolderSharedBrowserFragment extends BaseFileSharedBrowserFragment {



    /**
     * Folder currently listed; changed by item clicks, breadcrumb nodes, the root node and back
     * presses, and read by loadDirectory and appendPathNode.
     */
    String currentPath;

    /**
     * Listing options passed to FileUtils.listFiles on every load; setCurrentPath sets all three
     * before the first load.
     */
    private boolean includeFolders;

    private Pattern filterPattern;
    private boolean includeHidden;
    GarrobexDirectoryAdapter directoryAdapter;
    private EmptyRecyclerView directoryRecyclerView;
    /**
     * Latest background scan; startFileScan cancels it before starting another, and the old one
     * stops at its next isCancelled check between top-level storage entries.
     */
    private FileScanAsyncTask scanTask = null;


    /**
     * When shown with a back handler present, registers for back presses; in every other case,
     * once the view exists, the search layout is closed so a page that is swiped away does not
     * keep its keyboard open.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The pager gives the first page its hint before onCreate, which registers it then.
        if(isVisibleToUser && backHandler != null) {
            backHandler.setBackHandledFragment(this);
        } else {

            if(this.browserRootLayout != null) {
                switchToSearch(View.GONE);
            }
        }

    }
    /**
     * Public no-argument constructor, which Android needs to re-create the fragment.
     */
    public FolderSharedBrowserFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Picks rootPath: the external storage path only if it exists and list() returns at least one
     * entry, otherwise "/". An empty or unreadable storage folder, where list() is empty or null,
     * therefore falls back to "/".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getUserVisibleHint()) {
            backHandler.setBackHandledFragment(this);
        }
        rootPath = EnvConfiguration.externalStoragePath;
        File f = new File(rootPath);
        if(!f.exists()) {
            rootPath = "/";
        } else {
            String[] paths = f.list();
            if(paths != null && paths.length > 0) {
                rootPath = EnvConfiguration.externalStoragePath;
            } else {
                rootPath = "/";
            }

        }
    }

    /**
     * Wires the browser half of the layout. The root node click passes 0 to truncatePathTo, which
     * removes every breadcrumb node and resets treeDepth, before listing rootPath; the search text
     * view opens the search layout.
     */
    private void bindRootViews(View view) {
        directoryRecyclerView  = (EmptyRecyclerView) view.findViewById(R.id.directory_recycler_view);
        pathScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView);
        rootNodeLayout = view.findViewById(R.id.filetree_root_node_layout);

        rootNodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                truncatePathTo(0);
                currentPath = rootPath;
                loadDirectory();
            }
        });
        View searchRoot = view.findViewById(R.id.anyshare_content_category_file_search_text_view);
        searchRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchToSearch(View.VISIBLE);
            }
        });
    }
    private View rootNodeLayout = null;
    private View browserRootLayout = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root =  inflater.inflate(R.layout.filesharedbrowser_directory_root_layout, container, false);

        // browserRootLayout and searchLayout are shown one at a time; switchToSearch hides one and
        // shows the other.
        browserRootLayout = root.findViewById(R.id.filebrowser_root_layout);

        bindRootViews(browserRootLayout);

        searchLayout = root.findViewById(R.id.anyshare_content_category_file_search_layout);
        initSearchViews(searchLayout);

        return root;
    }

    /**
     * Runs when the broadcast reports a data change. Reloading the folder rereads each row's tick
     * from the cache; if search is showing, each result's isMediaCheck is reread and its path
     * recorded so later scan results with that path are skipped.
     */
    final void refreshData() {

        loadDirectory();
        if (isSearchShowing()) {
            if(searchResults != null && searchResultPaths != null) {
                for(BaseMediaInfo  m : (List<BaseMediaInfo>) searchResults) {
                    m.isMediaCheck = FileRecordCacheUtil.getInstance().containsRecord(m.getResFilePath());
                    searchResultPaths.add(m.getResFilePath());
                }

            }
            if (searchAdapter != null)
                searchAdapter.notifyDataSetChanged();
        }
        handler.sendEmptyMessage(1);
    }


    @Override
    public void onStart() {
        // The receiver is handed to the base class before super.onStart; intents without
        // IS_DATA_CHANGE set to true are ignored.
        setReceiver(new BroadcastReceiver(){
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if(intent.getBooleanExtra("IS_DATA_CHANGE", false)) {
                            refreshData();
                        }
                    }});
        super.onStart();
    }

    /**
     * Sums the measured widths of all breadcrumb nodes and scrolls so the newest node is in view.
     * It is called from appendPathNode right after a node is added. Example: nodes 100, 120 and
     * 150 wide in a 300-wide view total 370, so the scroll goes to 370 - 300 + 18 = 88; a total
     * narrower than the view scrolls to 0.
     */
    private void scrollPathToEnd() {

        int childCount = pathContainer.getChildCount();

        if(childCount < 0) {
            return;
        }

        int totalWidth = 0;
        // index of the last node, which is measured after the others
        childCount = (childCount < pathContainer.getChildCount() ? childCount : childCount -1);
        for(int i = 0; i < childCount; i++) {
            View child = pathContainer.getChildAt(i);
            child.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            totalWidth += child.getMeasuredWidth();
        }
        View child = pathContainer.getChildAt(childCount);
        child.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        totalWidth += child.getMeasuredWidth();
        final int finalTotalWidth = totalWidth;
        pathScrollView.setSmoothScrollingEnabled(true);
        // The scroll runs later on the handler's thread and reads pathScrollView's width at that
        // time.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(finalTotalWidth < pathScrollView.getWidth()) {
                    pathScrollView.smoothScrollTo(0, 0);
                } else {
                    pathScrollView.smoothScrollTo(finalTotalWidth - pathScrollView.getWidth() + 18, 0);
                }

            }
        });

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Adds a breadcrumb node named after currentPath, so the caller must set currentPath to the
     * entered folder first. The listener keeps the depth after the increment, so the node at index
     * k has depth k + 1 and clicking it keeps itself and all earlier nodes. Example: nodes A, B, C
     * with depths 1, 2, 3; clicking B calls truncatePathTo(2), which removes only C, then lists
     * B's path.
     */
    void appendPathNode() {

        File parentPath = new File(currentPath);
        String path = parentPath.getPath();

        LayoutInflater inflater = getLayoutInflater(null);
        View fileNodeTreeItem = inflater.inflate(R.layout.filesharedbrowser_file_tree_node_layout, null);
        TextView nodeTitle = (TextView) fileNodeTreeItem.findViewById(R.id.filetree_node_title);
        nodeTitle.setText(parentPath.getName());
        pathContainer.addView(fileNodeTreeItem);
        treeDepth ++;
        Log.d("FolderBrowser", "append Node Index: " + treeDepth);
        fileNodeTreeItem.setOnClickListener(new OnClickTreeNodeListener(treeDepth, path) {
            @Override
            public void onClick(View v) {
                Log.d("FolderBrowser", "remove Node Index: " + depth);
                truncatePathTo(depth);
                currentPath = path;
                loadDirectory();
            }
        });
        scrollPathToEnd();
    }

    /**
     * Removes children from the end down to index depth, so depth 0 empties the row; treeDepth is
     * set to depth whatever the row held.
     */
    void truncatePathTo(int depth) {
        int total = pathContainer.getChildCount();
        for(int i = total - 1; i >= depth; --i) {
            pathContainer.removeViewAt(i);
        }
        treeDepth = depth;
    }


    /**
     * An empty path row, as a view rebuilt at a saved folder has, is left as it is. treeDepth is
     * kept equal to the number of nodes.
     */
    void removeLastPathNode() {
        int childCount = pathContainer.getChildCount();
        if (childCount > 0) {
            pathContainer.removeViewAt(childCount - 1);
            treeDepth --;
        }
    }

    int treeDepth = 0;
    private LinearLayout pathContainer = null;
    HorizontalScrollView pathScrollView = null;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pathContainer = (LinearLayout) view.findViewById(R.id.horizontalScrollRootView);

        Bundle args = getArguments();
        String path = args.getString("PATH");
        if(path != null) {
            Log.d("FolderBrowser", path);
            currentPath = path;
        }
        setCurrentPath(currentPath);
        loadDirectory();
    }

    String rootPath = null;
    /**
     * position indexes directoryAdapter. Selecting stores a FileRecord of type OTHER with the
     * file's name and length; deselecting removes the record by path; either way message 1 goes to
     * the inherited handler.
     */
    final void setFileSelected(View itemView, int position, boolean isSelected) {
            File f = directoryAdapter.getFile(position);
            String path = f.getPath();
            if(isSelected) {
                FileRecord fileRecord = new FileRecord(FILE_TYPE.OTHER, path);
                fileRecord.setName(f.getName());
                fileRecord.setSize(f.length());
                FileRecordCacheUtil.getInstance().addRecord(fileRecord);
            } else {
                FileRecordCacheUtil.getInstance().removeRecord(path);
            }
            handler.sendEmptyMessage(1);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("FolderBrowser", " on Attach.");
    }

    private List directoryItems = null;
    /**
     * Lists currentPath and wraps each File in a SimpleDirectoryInfo with its tick taken from
     * whether the cache holds its path. A new adapter and layout manager are installed on every
     * call, so listeners from the previous adapter go with it.
     */
    final void loadDirectory() {
       List items = FileUtils.listFiles(currentPath, filterPattern, includeHidden, includeFolders);
        directoryItems = new ArrayList(items.size());
        for(int i = 0; i < items.size(); i++) {
            File f = (File) items.get(i);
            SimpleDirectoryInfo info = new SimpleDirectoryInfo(f, FileRecordCacheUtil.getInstance().containsRecord(f.getPath()));
            directoryItems.add(info);
        }
        if(items == null || items.size() == 0) {
            showNoItems();
        } else {
            hideNoItems();
        }
        directoryAdapter = new GarrobexDirectoryAdapter(getActivity(), directoryItems);
        directoryAdapter.setOnItemClickListener(new GarrobexDirectoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final View itemView, int position) {
                // A row whose path is already selected, folder or file, is deselected at once and
                // its checkbox cleared 150 ms later instead of being opened.
                final File f = directoryAdapter.getFile(position);
                if (FileRecordCacheUtil.getInstance().containsRecord(f.getPath())) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CheckBox childCb = (CheckBox) itemView.findViewById(R.id.item_file_selected_CB);
                            childCb.setChecked(false);
                        }
                    }, 150);
                    setFileSelected(itemView, position, false);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                         public void run() {
                            String path = f.getPath();
                            // currentPath changes before loadDirectory and appendPathNode, because
                            // both read it: the list shows the new folder and the new node carries
                            // its name. A file only has its checkbox flipped here; setFileSelected
                            // is not called on this branch.
                            if (f.isDirectory()) {
                                currentPath = path;
                                loadDirectory();
                                appendPathNode();
                            } else {
                                CheckBox childCb = (CheckBox) itemView.findViewById(R.id.item_file_selected_CB);
                                childCb.setChecked(!childCb.isChecked());
                            }

                        }
                    }, 150);
                }
            }
        });
        directoryAdapter.setOnItemCheckListener(new GarrobexDirectoryAdapter.OnItemCheckListener() {
            @Override
            public void onItemChecked(View itemView, final int position, boolean selected) {
                setFileSelected(itemView, position, selected);
            }
        });
        directoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        directoryRecyclerView.setAdapter(directoryAdapter);
    }

    /**
     * A null path falls back to rootPath; the listing options are reset on every call.
     */
    private void setCurrentPath(String path) {
        if (path != null) {
            currentPath = path;
        } else {
            currentPath = rootPath;
        }
        includeHidden = false;
        // The pattern matches any string, since the trailing literal dots may occur zero times.
        filterPattern = Pattern.compile(".*\\.*$");
        includeFolders = false;
    }

    /**
     * Returns true when the press was consumed. An open search closes first; at rootPath, or on a
     * path that does not contain rootPath, false hands the press back. Otherwise the parent folder
     * is listed and one node dropped. Example: rootPath /storage/emulated/0 and currentPath
     * /storage/emulated/0/Music/Rock go to /storage/emulated/0/Music.
     */
    @Override
    public boolean handleBackPressed() {
        Log.d("FolderBrowser", "On FIle onBackPressed" + this.currentPath + " " + this.rootPath);
        boolean handled = true;
        if (isSearchShowing()) {
            switchToSearch(View.GONE);
        } else if(currentPath.equals(rootPath) || !currentPath.contains(rootPath)) {
            handled = false;
        } else {
            currentPath = new File(currentPath).getParentFile().getPath();
            loadDirectory();
            removeLastPathNode();
        }
        return handled;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Storing the path in the arguments bundle lets onViewCreated reopen this folder when the view
     * is rebuilt.
     */
    @Override
    public void onStop() {
        super.onStop();
        Bundle args = getArguments();
        args.putString("PATH", currentPath);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void showSearchKeyboard() {
        InputMethodManager imm = ( InputMethodManager )searchEditText.getContext( ).getSystemService( Context.INPUT_METHOD_SERVICE );
        imm.showSoftInput(searchEditText, 0);
    }
    final void hideSearchKeyboard() {
        InputMethodManager imm = ( InputMethodManager )searchEditText.getContext( ).getSystemService( Context.INPUT_METHOD_SERVICE );
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }
    private View searchLayout = null;
    /**
     * Needs onCreateView to have set searchLayout.
     */
    private boolean isSearchShowing() {
        return searchLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * View.VISIBLE opens search with focus and keyboard; any other value returns to the browser
     * and hides the keyboard.
     */
    private void switchToSearch(int visibility) {
        if(visibility == View.VISIBLE) {
            browserRootLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            searchEditText.requestFocus();
            showSearchKeyboard();
        } else {
            browserRootLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            searchEditText.clearFocus();
            hideSearchKeyboard();
        }
    }
    /**
     * Results list shared with searchAdapter, which assigns the same list back to this field in
     * its constructor.
     */
    List searchResults = null;
    /**
     * Holds only paths from SearchUtil results (and refreshData), used to skip scan results that
     * repeat them.
     */
    HashSet searchResultPaths = new HashSet();
    EditText searchEditText = null;
    MediaSearchListViewAdapter searchAdapter;
    TextView noItemText = null;
    ListView searchListView = null;
    /**
     * Clears both collections and redraws first, so stale rows vanish even for an empty key, which
     * returns without scanning. SearchUtil matches are marked against the cache and their paths
     * recorded before the file scan starts; the no-item text is hidden only when SearchUtil finds
     * something.
     */
    private void performSearch(String key) {
        searchResults.clear();
        searchResultPaths.clear();
        searchAdapter.notifyDataSetChanged();
        if (key.length() == 0) {
            return;
        }
        List items = SearchUtil.search(key);
        if (items != null && items.size() > 0) {
            searchResults.addAll(items);
            noItemText.setVisibility(View.GONE);
            for (BaseMediaInfo m : (List<BaseMediaInfo>) searchResults) {
                m.isMediaCheck = FileRecordCacheUtil.getInstance().containsRecord(m.getResFilePath());
                searchResultPaths.add(m.getResFilePath());
            }
            searchAdapter.notifyDataSetChanged();
        }
        startFileScan(key);
    }

    /**
     * Cancelling asks the old task to stop; its results already queued may still reach the list
     * through its progress updates.
     */
    private void startFileScan(String key) {
        if(scanTask != null) {
            scanTask.cancel(true);
        }
        scanTask = new FileScanAsyncTask();
        scanTask.execute(new String[]{key});
    }

    /**
     * doInBackground runs scanFiles on a worker thread, which queues matches in pendingResults;
     * onProgressUpdate and onPostExecute run on the UI thread and move them into searchResults.
     * pendingResults is a Vector, whose methods are synchronized, because the worker adds while
     * the UI thread removes.
     */
    public class FileScanAsyncTask extends AsyncTask {
        /**
         * Set by scanFiles to the number of top-level storage entries.
         */
        int scannedCount = 1;
        Vector pendingResults = new Vector();
        boolean cancelled = false;
        public FileScanAsyncTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return scanFiles((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResults((String) o);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((Integer[]) values);
        }



        /**
         * Recursively collects files under root whose names contain keyword, ignoring case. The
         * filter is applied to folders as well, so only folders whose own names match are
         * descended into. Example with keyword "pic": /Pictures is entered but cat.jpg inside is
         * not kept, while /DCIM/pic1.jpg is never reached because DCIM does not match.
         */
        public List searchFiles(File root, final String keyword) {
            File dir = root;
            File[] foundFiles = dir.listFiles(new FileFilter() {

                @Override
                public boolean accept(File file) {
                    if (file.isFile()) {
                    }
                    Log.d("FolderBrowser", "NAME: " + file.getName() + " " + keyword + " " + file.getName().toLowerCase().contains(keyword.toLowerCase()));
                    return file.getName().toLowerCase().contains(keyword.toLowerCase());
                }
            });
            List fileList = new ArrayList();
            // listFiles returns null for a folder that cannot be read, which then adds nothing.
            for (int i = 0; foundFiles != null && i < foundFiles.length; i++) {
                if (foundFiles[i].isFile()) {
                    fileList.add(foundFiles[i]);
                } else {
                    fileList.addAll(searchFiles(foundFiles[i], keyword));
                }
            }
            Log.d("FolderBrowser", "result: " + fileList.size());
            return fileList;
        }


        /**
         * Returns the lowercased, trimmed key, which onPostExecute only logs. Each top-level entry
         * of storage is handled in turn: folders go through searchFiles, files are matched by
         * name. Progress is published after each entry, so results appear folder by folder, and
         * cancellation is checked only before each entry.
         */
        protected String scanFiles(String... args) {

            String key = args[0];
            if(key == null && key.length() <= 0) {
                return null;
            }
            key = key.toLowerCase().trim();
            File file = new File(EnvConfiguration.externalStoragePath);
            // list() is null when the storage cannot be read.
            if(!file.exists() || !file.isDirectory() || file.list() == null) {
                return key;
            }
            List items = null;
            int progress = 0;
            scannedCount = file.list().length;
            File[] allListFiles = file.listFiles();
            for(int i = 0; i < allListFiles.length; i++ ) {
                final File f = allListFiles[i];
                if(isCancelled()) {
                    break;
                }
                if(f.isDirectory() ) {
                    items = searchFiles(f, key);
                    for(int j = 0; j < items.size(); j++) {
                        final File item = (File) items.get(j);
                        // Images load through Picasso with the type icon as placeholder, scaled to
                        // fit the view; other types show their icon.
                        BaseMediaInfo m = new BaseMediaInfo(item.getName(),  item.getAbsolutePath()) {
                            @Override
                            public void loadImage(ImageView photoView) {
                                FileType ftype = FileTypeUtils.getFileType(item);
                                MseenLog.log(FolderSharedBrowserFragment.class, " loadImage fileType " + ftype + " " + f.getAbsolutePath() + " " + f.getName());
                                if(ftype == FileType.IMAGE) {
                                    Picasso.with(getActivity()).load(new File(item.getAbsolutePath()))
                                            .placeholder(ftype.getIcon()).fit().into(photoView);
                                } else {
                                    photoView.setImageResource(ftype.getIcon());
                                }
                            }
                        };
                        // The search adapter shows thumbnailPath as the row title, so it holds the
                        // file name here.
                        m.thumbnailPath = m.getResFileName();
                        // isMediaCheck is looked up again by the item's own path in
                        // flushPendingResults before the row is shown.
                        m.isMediaCheck = FileRecordCacheUtil.getInstance().containsRecord(f.getAbsolutePath());
                        pendingResults.add(m);
                    }
                } else {
                    if(f.getName().toLowerCase().contains(key)) {
                        BaseMediaInfo m = new BaseMediaInfo(f.getName(), f.getAbsolutePath()) {
                            @Override
                            public void loadImage(ImageView photoView) {
                                photoView.setImageResource(FileTypeUtils.getFileType(f).getIcon());
                            }
                        };
                        m.thumbnailPath = m.getResFileName();

                        m.isMediaCheck = FileRecordCacheUtil.getInstance().containsRecord(f.getAbsolutePath());
                        pendingResults.add(m);
                    }
                }
                progress ++;
                publishProgress(new Integer[]{progress});
            }

            return key;
        }

        /**
         * Runs on the UI thread when the scan ends. An empty result list shows the no-item text;
         * otherwise anything still queued is moved in and a redraw is posted.
         */
        protected void showResults(String result) {
            MseenLog.log(FolderSharedBrowserFragment.class, result);
            if(searchResults == null || searchResults.isEmpty()) {
                noItemText.setVisibility(View.VISIBLE);
            } else {
                flushPendingResults();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        searchAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(noItemText != null) {
                noItemText.setVisibility(View.GONE);
            }
        }

        /**
         * Drains pendingResults front to back, rereading each tick from the cache and adding it
         * unless SearchUtil already returned that path. Example: SearchUtil gave /sdcard/a.mp3 and
         * the scan finds it too, so the scan's copy is dropped.
         */
        private void flushPendingResults() {
            MseenLog.log(FolderSharedBrowserFragment.class, " " + searchResults.size() + " " + pendingResults.size());
            if(searchResults == null) {
                return;
            }
            while (pendingResults.size() > 0 ) {
                BaseMediaInfo m = (BaseMediaInfo) pendingResults.remove(0);
                m.isMediaCheck = FileRecordCacheUtil.getInstance().containsRecord(m.getResFilePath());
                MseenLog.log(FolderSharedBrowserFragment.class, " Path:" +  m.getResFilePath());
                if(!searchResultPaths.contains(m.getResFilePath())) {
                    searchResults.add(m);
                }
            }
            searchAdapter.notifyDataSetChanged();
        }
        /**
         * Each progress tick moves the results queued so far into the list.
         */
        protected void updateProgress(Integer... values) {
            MseenLog.log(FolderSharedBrowserFragment.class, "Progress: " + values[0]);
            flushPendingResults();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancelled = true;
        }
    }

    /**
     * Wires the search half of the layout. A result click flips its checkbox and stores or removes
     * a FileRecord; the type is taken from the result's class, and for any other class from
     * SuffixUtil by path.
     */
    private void initSearchViews(View searchLayout) {

        ListView list = (ListView) searchLayout.findViewById(R.id.anyshare_content_category_file_search_list);
        searchResults = new ArrayList();
        searchAdapter = new MediaSearchListViewAdapter(getActivity(), searchResults);
        list.setAdapter(searchAdapter);
        searchListView = list;
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Log.d("FolderBrowser", "I am clicked!!!");
                CheckBox childCb = (CheckBox) view.findViewById(R.id.media_fragment_childitem_CB);
                childCb.setChecked(!childCb.isChecked());
                BaseMediaInfo media = (BaseMediaInfo) searchResults.get(position);
                if(media != null) {
                    media.isMediaCheck = childCb.isChecked();
                    if (media.isMediaCheck) {
                        // IconCacheUtil.cacheIconFor runs before the record is added to the cache.
                        IconCacheUtil.cacheIconFor(media);
                        FileRecord fileRecord = null;
                        if (media instanceof SimpleAppInfo1) {
                            fileRecord = new FileRecord(FILE_TYPE.APP, media.getResFilePath());
                        } else if (media instanceof SimpleMusicInfo){
                            fileRecord = new FileRecord(FILE_TYPE.MUSIC, media.getResFilePath());
                        } else if(media instanceof SimpleVideoInfo) {
                            fileRecord = new FileRecord(FILE_TYPE.VIDEO, media.getResFilePath());
                        } else {
                            final FILE_TYPE fileType = SuffixUtil.getFileType(media.getResFilePath());
                            fileRecord = new FileRecord(fileType, media.getResFilePath());
                        }
                        if (fileRecord != null) {
                            fileRecord.setName(media.getResFileName());
                            fileRecord.setSize(media.getResFileSize());
                            FileRecordCacheUtil.getInstance().addRecord(fileRecord);
                        }
                    } else {
                        FileRecordCacheUtil.getInstance().removeRecord(media.getResFilePath());
                    }
                    handler.sendEmptyMessage(1);
                }
            }

        });
        // Any touch on the list drops focus and the keyboard; returning false leaves scrolling and
        // clicks to the list.
        searchListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(searchEditText.isFocused()) {
                    searchEditText.clearFocus();
                    hideSearchKeyboard();
                }
                return false;
            }
        });
        // Closing search also empties the results, and setting the adapter again redraws the list
        // empty.
        searchLayout.findViewById(R.id.anyshare_content_category_file_cancel_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToSearch(View.GONE);
                searchResults.clear();
                searchListView.setAdapter(searchAdapter);
            }
        });
        noItemText = (TextView) searchLayout.findViewById(R.id.anyshare_content_category_file_search_no_item_text_view);
        searchEditText = (EditText) searchLayout.findViewById(R.id.anyshare_content_category_file_search_edit_text);


        // Only the keyboard's search action runs a search here; returning false leaves the event
        // to default handling.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        //execute search
                        performSearch(searchEditText.getText().toString().toLowerCase().trim());
                        hideSearchKeyboard();
                        break;
                }
                return false;
            }
        });
        // Each call to performSearch cancels the previous scan, so fast typing keeps only the
        // latest scan running.
        searchEditText.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // the search runs on every text change
                MseenLog.log(SearchSharedBrowserFragment.class, " onTextChanged :" + s + " " + s.length());
                performSearch(s.toString().toLowerCase().trim());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    /**
     * Captures the node's depth and path when the node is made, because treeDepth and currentPath
     * change as the user moves on.
     */
    abstract class OnClickTreeNodeListener implements View.OnClickListener {
        protected int depth;
        protected String path;
        public OnClickTreeNodeListener(int depth, String path) {
            this.depth = depth;
            this.path = path;
        }
    }

    /**
     * Reads the outer searchResults list directly; the constructor points that field at the list
     * passed in, and an item's id is its position.
     */
    class MediaSearchListViewAdapter extends BaseAdapter {
        private Context context = null;

        public MediaSearchListViewAdapter(Context ctx, List apps) {
            context = ctx;
            searchResults = apps;

        }

        @Override
        public int getCount() {

            return searchResults.size();
        }

        @Override
        public Object getItem(int position) {

            return searchResults.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * Reuses convertView through a holder stored in its tag, so the child lookups run once per
         * inflated row. The title comes from thumbnailPath, the size is formatted by Utils, the
         * checkbox mirrors isMediaCheck and the result draws its own image.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MutiMediaViewHolder holder;
            if (convertView == null) {

                Log.e("FolderBrowser", "Inflacter new。。。");
                convertView = LayoutInflater.from(context).inflate(R.layout.filesharedbrowser_search_child_layout, null);

                holder = new MutiMediaViewHolder();
                holder.photoView = (ImageView) convertView.findViewById(R.id.media_fragment_childitem_photo_IB);
                holder.nameView = (TextView) convertView.findViewById(R.id.media_fragment_childitem_name_TV);
                holder.sizeView = (TextView) convertView.findViewById(R.id.media_fragment_childitem_size_TV);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.media_fragment_childitem_CB);
                holder.dividerView = (ImageView) convertView.findViewById(R.id.divider_IV);
                convertView.setTag(holder);
            } else {
                holder = (MutiMediaViewHolder) convertView.getTag();
            }

            BaseMediaInfo media = (BaseMediaInfo) searchResults.get(position);
            holder.nameView.setText(media.thumbnailPath);
            holder.sizeView.setText(Utils.formatFileSize(media.getResFileSize()));
            holder.checkBox.setChecked(media.isMediaCheck);

            media.loadImage(holder.photoView);
            MseenLog.log(FolderSharedBrowserFragment.class, media.toString());
            return convertView;
        }

        class MutiMediaViewHolder {
            ImageView photoView = null;
            TextView nameView = null;
            TextView sizeView = null;
            CheckBox checkBox = null;
            ImageView dividerView = null;

        }
    }

}
