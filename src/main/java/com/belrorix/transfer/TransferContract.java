/*
 * Pairs the screen with the transfer logic: the presenter calls View to show totals and per-file
 * state, and the activity feeds transfer events into Presenter. Files are identified by a path
 * string in both.
 */
package com.belrorix.transfer;

import com.belrorix.BasePresenter;

import java.util.List;

public class TransferContract {
    interface View {
        void setSizeText(String text);
        void setTimeText(String text);
        void showReceivedTimer();
        void onFileProgress(String file, long transfer, long total);
        void onFileCompleted(String file, boolean success);
    }
    interface Presenter extends BasePresenter {
        boolean isQueueEmpty();
        void onFileProgress(String file, long transfer, long total);
        void onFileCompleted(String file, boolean success);
        List getRecords();
        void release();
    }
}
