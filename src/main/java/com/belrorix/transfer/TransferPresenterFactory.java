/*
 * Picks the transfer presenter for the protocol version in use: Protocol.latestVersion while the
 * local HttpServer runs, otherwise Protocol.currentVersion. V0 and V1 each map to their own
 * presenter.
 */
package com.belrorix.transfer;

import com.belrorix.app.SnapApplication;
import com.belrorix.network.HttpServer;
import com.belrorix.utils.Protocol;

public class TransferPresenterFactory {
    public static TransferContract.Presenter create(SnapApplication app, TransferContract.View view) {
        Protocol.Version version = HttpServer.getInstance().isRunning() ? Protocol.latestVersion : Protocol.currentVersion;
        return createForVersion(app, view, version);
    }

    private static TransferContract.Presenter createForVersion(SnapApplication app, TransferContract.View view, Protocol.Version version) {
        TransferContract.Presenter presenter;
        switch (version) {
            case V0:
                presenter = new TransferPresenterV0(app, view);
                break;
            case V1:
                presenter = new TransferPresenterV1(app, view);
                break;
            // Any version other than V0 and V1 gets the V1 presenter.
            default:
                presenter = new TransferPresenterV1(app, view);
                break;
        }
        return presenter;
    }
}
