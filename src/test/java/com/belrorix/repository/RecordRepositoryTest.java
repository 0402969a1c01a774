/*
 * Round-trips transfer records through RecordRepository: inserting them, loading them from the
 * same instance, reopening the repository to read the stored rows, and deleting one.
 * freshRepository sets the device and client names to sender and receiver, which come back as each
 * record's server and client. The static helpers are public and can be used from other test
 * classes.
 */
package com.belrorix.repository;

import static org.junit.Assert.assertEquals;

import com.belrorix.repository.db.DbFile;
import com.belrorix.repository.db.DbRecord;
import com.belrorix.utils.GlobalVar;
import com.torvoTia.domain.FileRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordRepositoryTest {

    /**
     * The repository keeps the Context of the first call for the process, and Robolectric gives
     * each test a new application and data folder; this opens it on the current test's ones.
     */
    public static RecordRepository freshRepository() throws Exception {
        forgetRepository();
        GlobalVar.deviceName = "sender";
        GlobalVar.clientName = "receiver";
        return RecordRepository.getInstance(RuntimeEnvironment.getApplication());
    }

    public static void forgetRepository() throws Exception {
        // Reflection clears the private static "instance" so the next getInstance builds a new
        // repository.
        Field instance = RecordRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * files(10, 20) gives two DOC records, f10.txt of size 10 and f20.txt of size 20, under
     * /sdcard.
     */
    public static List<FileRecord> files(long... sizes) {
        List<FileRecord> files = new ArrayList<>();
        for (long size : sizes) {
            FileRecord file = new FileRecord(FileRecord.FILE_TYPE.DOC, "/sdcard/f" + size + ".txt");
            file.setName("f" + size + ".txt");
            file.setSize(size);
            files.add(file);
        }
        return files;
    }

    private RecordRepository repository;

    @Before
    public void setUp() throws Exception {
        repository = freshRepository();
    }

    @After
    public void tearDown() throws Exception {
        // Leaves no instance bound to this test's application behind for the next test.
        forgetRepository();
    }

    @Test
    public void insertedRecordsComeBackWithTheirFiles() throws Exception {
        // Dates are milliseconds from the epoch; the asserts below expect records back in insert
        // order.
        repository.insertRecord(files(10, 20), new Date(1000));
        repository.insertRecord(files(30), new Date(2000));

        // Same session: the records inserted are the ones loaded, each file listed once.
        List<DbRecord> cached = repository.loadRecords();
        assertEquals(2, cached.get(0).getFiles().size());
        assertEquals(1, cached.get(1).getFiles().size());

        // A new session reads the rows back from the database file.
        repository = freshRepository();
        List<DbRecord> records = repository.loadRecords();
        assertEquals(2, records.size());
        DbRecord first = records.get(0);
        assertEquals("sender", first.getServer());
        assertEquals("receiver", first.getClient());
        assertEquals(new Date(1000), first.getDate());
        List<DbFile> files = first.getFiles();
        assertEquals(2, files.size());
        assertEquals("f10.txt", files.get(0).getName());
        assertEquals("/sdcard/f10.txt", files.get(0).getPath());
        assertEquals(10, files.get(0).getSize());
        assertEquals(20, files.get(1).getSize());
        assertEquals(new Date(2000), records.get(1).getDate());
        assertEquals(1, records.get(1).getFiles().size());
        assertEquals(30, records.get(1).getFiles().get(0).getSize());

        // Deleting and then reopening shows one record left, so the delete reached the database
        // and not just the in-memory state.
        repository.deleteRecord(first);
        assertEquals(1, freshRepository().loadRecords().size());
    }
}
