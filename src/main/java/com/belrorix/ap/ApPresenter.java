/*
 * Manages one sharing session. At construction it registers each existing record with HttpServer
 * and submits background thumbnail and directory-walk jobs; isAllTasksDone gates the server start
 * on those jobs. While subscribed to EventBus it keeps a Client per peer address, updated on the
 * main thread by socket, progress and completion events. Once started, a 5-second peer scan lets
 * onScanPeerEvent drop peers that vanish. When a client leaves, its completed records and byte
 * totals go to the repository.
 */
package com.belrorix.ap;

import android.os.Handler;
import android.util.Log;

import com.torvoTia.domain.FileRecord;
import com.torvoTia.utils.FileRecordCacheUtil;
import com.belrorix.event.ApProgressEvent;
import com.belrorix.event.FileCompletedEvent;
import com.belrorix.event.ScanPeerEvent;
import com.belrorix.event.SocketEvent;
import com.belrorix.network.HttpServer;
import com.belrorix.repository.RecordRepository;
import com.belrorix.utils.DirWalker;
import com.belrorix.utils.ThreadExecutor;
import com.belrorix.wifi.WifiUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Manage transfer status
 */
public class ApPresenter implements ApContract.Presenter {
  private static final String TAG = ApPresenter.class.getName();

  private RecordRepository repository;
  private ApContract.View view;
  /**
   * This is the list built by ApActivity. The constructor changes its records' types and names in
   * place, and findRecord searches the same list.
   */
  private List records;


  /**
   * This is the activity's Handler, so clearing its callbacks there also cancels the peer-scan
   * loop.
   */
  private Handler handler;

  /**
   * Computed in startServer; each Client receives the value current when that client connects.
   */
  private long totalSize = 0;
  /**
   * Maps each peer address to its Client.
   */
  private HashMap clients = new HashMap();

  /**
   * Futures of the background jobs; isAllTasksDone is true only once all of them are done.
   */
  private List futures = new ArrayList();

  ApPresenter(RecordRepository repository,
              List records,
              Handler handler,
              ApContract.View view) {

    this.repository = repository;
    this.view = view;
    this.records = records;
    this.handler = handler;

    // Registers at construction; release(), called when ApActivity is destroyed, unregisters.
    EventBus.getDefault().register(this);

    // Records whose path does not exist are skipped and never reach the server. Directories are
    // also queued for DirWalker. A non-directory OTHER becomes DOC. APP records get ".apk"
    // appended when missing, so "Maps" becomes "Maps.apk". All other records take the file's own
    // name.
    List dirs = new ArrayList();
    Iterator iterator = records.iterator();
    FileRecord record;
    File file;
    while (iterator.hasNext()) {
      record = (FileRecord) iterator.next();
      file = new File(record.getPath());
      if (file.exists()) {
        if (file.isDirectory()) {
          dirs.add(record);
        } else if (record.type == FileRecord.FILE_TYPE.OTHER) {
          record.type = FileRecord.FILE_TYPE.DOC;
        }
        if (record.type == FileRecord.FILE_TYPE.APP) {
          if (!record.getName().endsWith(".apk")) {
            String name = record.getName() + ".apk";
            record.setName(name);
          }
        } else {
          record.setName(file.getName());
        }
        HttpServer.getInstance().addRecord(record);
      }
    }

    // The thumbnail job is submitted even for an empty list, so futures never starts empty.
    futures.add(ThreadExecutor.submit(new ThumbnailRunnable(records)));

    if (dirs.size() > 0) {
      futures.add(ThreadExecutor.submit(new DirWalker(dirs)));
    }
  }

  @Override
  public void release() {
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void start() {

  }

  @Override
  public void startServer(String address) {

    // Sums getSize over every entry in records.
    totalSize = totalSize(records);

    view.showServerInfo(WifiUtil.getInstance().getApSsid(),
            address, 8080);
    schedulePeerScan();
  }

  /**
   * Scans, then reschedules itself every 5000 ms. The loop ends at the first scheduling that finds
   * HttpServer not running, or when the handler's callbacks are cleared.
   */
  final void schedulePeerScan() {
    if (HttpServer.getInstance().isRunning()) {
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          WifiUtil.getInstance().scanPeers(true);
          schedulePeerScan();
        }
      }, 5000);
    }
  }

  /**
   * An empty futures list counts as done; the loop returns false at the first unfinished future.
   */
  @Override
  public boolean isAllTasksDone() {
    Iterator iterator = futures.iterator();
    while (iterator.hasNext()) {
      Future future = (Future) iterator.next();
      if (!future.isDone()) {
        return false;
      }
    }
    return true;
  }

  /**
   * True when there are no clients or when every client reports complete.
   */
  @Override
  public boolean isTransferFinished() {
    if (!clients.isEmpty()) {
      Iterator<Client> iterator = clients.values().iterator();
      Client client;
      while (iterator.hasNext()) {
        client = iterator.next();
        if (!client.isComplete()) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Type 1 shows the device and stores a new Client, replacing any Client already stored under
   * that address. Type 2 removes the client. If it has any completed records, their count, total
   * bytes and records are stored, stamped with the client's createdAt.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSocketEvent(SocketEvent socketEvent) {
    if (socketEvent.type == 1) {

      view.addDevice(socketEvent.host, socketEvent.address);
      clients.put(socketEvent.address, new Client(socketEvent.address, totalSize));
    } else if (socketEvent.type == 2) {

      view.removeDevice(socketEvent.address);

      Client client = (Client) clients.remove(socketEvent.address);
      if (client == null) {
        Log.e(TAG, "ERROR: " + socketEvent.address + " NOT FOUND ON REMOVAL");
      } else {
        List fileRecords = client.getRecords();
        if (!fileRecords.isEmpty()) {
          repository.addFileCount(fileRecords.size());
          repository.addTotalSize(client.getTotalBytes());
          repository.insertRecord(fileRecords, client.createdAt);
        }
      }
    }
  }

  /**
   * Offline names are gathered first and removed in a second loop, because onSocketEvent removes
   * from clients and doing it inside the first loop would break that iteration.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onScanPeerEvent(ScanPeerEvent scanPeerEvent) {
    List offlineClients = new ArrayList();
    Iterator iterator = clients.values().iterator();
    Client client;
    while (iterator.hasNext()) {
      client = (Client) iterator.next();
      if (!containsPeer(client.name, scanPeerEvent.peers)) {
        // A complete client missing from the scan is dropped at once. An incomplete one has its
        // counter raised on each miss and is dropped on the first miss after counter reaches 2.
        if (client.isComplete() || client.counter >= 2) {
          offlineClients.add(client.name);
        } else {
          ++client.counter;
        }
      }
    }

    Iterator iterator2 = offlineClients.iterator();
    String name;
    while (iterator2.hasNext()) {
      name = (String) iterator2.next();
      // Dropped as on a socket disconnect, so its completed records are stored.
      onSocketEvent(new SocketEvent((byte) 2, null, name));
    }
  }

  /**
   * Compares the address against each peer's address with equals and returns at the first match.
   */
  private boolean containsPeer(String address, List peers) {
    Iterator iterator = peers.iterator();
    Peer peer;
    while (iterator.hasNext()) {
      peer = (Peer) iterator.next();
      if (address.equals(peer.getAddress())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Stores the reported pending bytes, then redraws that device with the Client's computed
   * progress; an unknown address is only logged.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onProgressEvent(ApProgressEvent event) {
    Client client = (Client) clients.get(event.address);
    if (client == null) {
      Log.e(TAG, "ERROR: " + event.address + " NOT EXISTS ON PROGRESS");
    } else {
      client.setPendingBytes(event.progress);
      view.updateDeviceProgress(client.name, client.getProgress());
    }
  }

  /**
   * Only a successful completion of a known record counts: the record leaves the cache, joins the
   * client's list and the progress is redrawn. A failed completion changes nothing.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onCompletedEvent(FileCompletedEvent event) {
    Client client = (Client) clients.get(event.address);
    if (client == null) {
      Log.e(TAG, "ERROR: " + event.address + " NOT EXISTS ON COMPLETED");
    } else {
      FileRecord record = findRecord(event.path);
      if (record == null) {
        Log.e(TAG, "ERROR: " + event.path + " NOT EXISTS ON COMPLETED");
      } else if (event.success) {
        FileRecordCacheUtil.getInstance().removeRecord(record.getPath());
        client.addRecord(record);
        view.updateDeviceProgress(client.name, client.getProgress());
      }
    }
  }

  /**
   * Returns the first record whose path equals the given path, or null.
   */
  private FileRecord findRecord(String path) {
    Iterator iterator = records.iterator();
    FileRecord record;
    while (iterator.hasNext()) {
      record = (FileRecord) iterator.next();
      if (record.getPath().equals(path)) {
        return record;
      }
    }
    return null;
  }

  private long totalSize(List records) {
    long size = 0;
    Iterator iterator = records.iterator();
    FileRecord record;
    while (iterator.hasNext()) {
      record = (FileRecord) iterator.next();
      size += record.getSize();
    }
    return size;
  }
}
