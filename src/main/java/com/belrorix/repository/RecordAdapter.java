/*
 * Turns a server name, a client name and a list of FileRecord into an unsaved DbRecord. Each file
 * becomes a DbFile with id 0, empty misc and record id 0, and getFiles serves them from this
 * object's own list.
 */
package com.belrorix.repository;

import com.torvoTia.domain.FileRecord;
import com.belrorix.repository.db.DbFile;
import com.belrorix.repository.db.DbRecord;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends DbRecord {
   private List files = new ArrayList();

   @Override
   public List getFiles() {
      return files;
   }

   public RecordAdapter(String server, String client, List files) {
      super(0L, server, client, "", null);
      for (FileRecord file : (List<FileRecord>)files) {
         this.files.add(
            new DbFile(0L, file.getName(), file.getPath(), file.getSize(), "", 0L)
         );
      }

   }
}
