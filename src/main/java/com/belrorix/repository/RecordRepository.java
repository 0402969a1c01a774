/*
 * Keeps a history of transfer records in a greenDAO database, and running file-count and byte
 * totals in private shared preferences. The first call of getInstance(Context) builds the one
 * instance, and later calls share it; getInstance() with no argument returns null before that
 * call. insertRecord writes the record first so that its generated id can be put on each of its
 * file rows.
 */
package com.belrorix.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.torvoTia.domain.FileRecord;
import com.belrorix.repository.db.DbFile;
import com.belrorix.repository.db.DbRecord;
import com.belrorix.repository.db.dao.DaoMaster;
import com.belrorix.repository.db.dao.DaoSession;
import com.belrorix.repository.db.dao.DbFileDao;
import com.belrorix.utils.GlobalVar;

import java.util.Date;
import java.util.List;

public class RecordRepository {
   /**
    * Set once by getInstance(Context) and never reset, so the Context of the first call is the one
    * kept.
    */
   private static RecordRepository instance = null;


   private DaoSession session;
   private Context context;
   private SharedPreferences preferences;

   public static RecordRepository getInstance() {
      return instance;
   }

   public static RecordRepository getInstance(Context context) {
      if (instance == null)
         instance = new RecordRepository(context);
      return instance;
   }

   public void insertRecord(List files, Date date) {
      // The id is null so the insert assigns the row id, and the DbFile rows below take that id as
      // their record id.
      DbRecord record = new DbRecord(null, GlobalVar.deviceName, GlobalVar.clientName, "", date);
      session.getDbRecordDao().insert(record);
      // The file list is read while it is still empty, so the files inserted below are not loaded
      // into it as well as added to it.
      List recordFiles = record.getFiles();
      DbFileDao dao = session.getDbFileDao();
      for (FileRecord f : (List<FileRecord>)files) {
         DbFile file = new DbFile(null, f.getName(), f.getPath(), f.getSize(), "", record.getId());
         dao.insert(file);
         recordFiles.add(file);
      }
   }

   public List loadRecords() {
      return session.getDbRecordDao().loadAll();
   }

   public void deleteRecord(DbRecord record) {
      session.getDbRecordDao().delete(record);
   }

   // The stored value may have been written as an int or a long
   public int getFileCount() {
      int count = 0;
      try {
         count = preferences.getInt("pref_file", 0);
      } catch (Exception e) {
         count = (int)preferences.getLong("pref_file", 0);
      }
      return count;
   }

   /**
    * Same fallback as getFileCount, the other way round, with long as the expected type.
    */
   public long getTotalSize() {
      long totalSize = 0;
      try {
         totalSize = preferences.getLong("pref_size", 0);
      } catch (Exception e) {
         totalSize = preferences.getInt("pref_size", 0);
      }
      return totalSize;
   }

   public void addFileCount(int count) {
      // A negative count lowers the total, and the setter stops it at zero: a stored 3 plus -5 is
      // saved as 0.
      setFileCount(getFileCount() + count);
   }

   public void addTotalSize(long size) {
      setTotalSize(getTotalSize() + size);
   }

   public void setFileCount(int count) {
      SharedPreferences.Editor editor = preferences.edit();
      // Negative values are stored as 0; apply writes in the background, but the next read in this
      // process already sees the new value.
      editor.putInt("pref_file", Math.max(0, count));
      editor.apply();
   }

   public void setTotalSize(long size) {
      SharedPreferences.Editor editor = preferences.edit();
      editor.putLong("pref_size", Math.max(0, size));
      editor.apply();
   }

   private RecordRepository(Context context) {
      this.context = context;
      this.preferences = context.getSharedPreferences("pref_db", Context.MODE_PRIVATE);
      // DevOpenHelper opens or creates "record-db", and the session keeps this writable database
      // for every later DAO call.
      DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "record-db", null);
      SQLiteDatabase db = helper.getWritableDatabase();
      DaoMaster master = new DaoMaster(db);
      session = master.newSession();
   }
}
