/*
 * Converts between a list of file records and the JSON message exchanged with a peer. toJson
 * writes this device's model name, the newest protocol version and one object per record. fromJson
 * stores the peer's name and version in GlobalVar and in this class, then rebuilds the records:
 * missing fields take defaults, and entries that are not objects are skipped. Versions travel as
 * enum ordinals.
 */
package com.belrorix.utils;

import android.os.Build;

import com.torvoTia.domain.FileRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol {

    public enum Version {
        V0, V1
    }

    /**
     * Both take the last enum constant, so a constant added at the end becomes the newest; each
     * fromJson overwrites currentVersion.
     */
    public static final Protocol.Version latestVersion = Protocol.Version.values()[Protocol.Version.values().length - 1];
    public static Protocol.Version currentVersion = Protocol.Version.values()[Protocol.Version.values().length - 1];

    /**
     * Fallback used when a message has no files array or no subfiles array.
     */
    public static final JSONArray emptyArray = new JSONArray();

    public static JSONObject toJson(Collection records) {
        // As a side effect, the global device name is set to this device's model before it is
        // written out.
        GlobalVar.deviceName = Build.MODEL;
        // toJsonObject
        JSONObject json = new JSONObject();
        try {
            JSONArray files = new JSONArray();
            Iterator iter = records.iterator();
            while (iter.hasNext()) {
                FileRecord record = (FileRecord) iter.next();
                JSONObject jsonRecord = new JSONObject();
                // type travels as its ordinal, so reordering the type enum changes the message
                // format.
                jsonRecord.put("type", record.type.ordinal());
                jsonRecord.put("name", record.getName());
                jsonRecord.put("path", record.getPath());
                jsonRecord.put("size", record.getSize());
                jsonRecord.put("thumbnail", record.getLabel());
                List subItems = record.getSubItems();
                // subfiles is written only when the record has sub-items, and fromJson sets
                // sub-items only when the field is present.
                if (subItems != null) {
                    JSONArray jsonSubItems = new JSONArray();
                    for (String item : (List<String>) subItems)
                        jsonSubItems.put(item);
                    jsonRecord.put("subfiles", jsonSubItems);
                }
                files.put(jsonRecord);
            }

            json.put("name", GlobalVar.deviceName);
            json.put("version", versionToInt(latestVersion));
            json.put("files", files);
        } catch(JSONException e) {
            // On a JSONException the object is returned as built so far, and it can be empty.
            e.printStackTrace();
        }
        return json;
    }

    public static List fromJson(JSONObject jsonData) {
        // fromJson
        JSONObjectAdapter root = new JSONObjectAdapter(jsonData);

        // Replaces the global device name with the peer's name, or with anonymous if the name is
        // missing.
        GlobalVar.deviceName = root.getString("name", "anonymous");
        // A missing version counts as 0, that is V0; a number beyond the known versions becomes
        // the latest.
        currentVersion = intToVersion(root.getInt("version", 0));

        List records = new ArrayList();
        JSONArray files = root.getArray("files", emptyArray);
        int fileCount = files.length();
        if (fileCount > 0) {
            JSONArrayAdapter fileArray = new JSONArrayAdapter(files);
            for (int i=0; i<fileCount; i++) {
                JSONObject jsonRecord = fileArray.getObject(i, null);
                if (jsonRecord == null) continue;

                JSONObjectAdapter record = new JSONObjectAdapter(jsonRecord);

                // A missing type defaults to 1.
                FileRecord fileInfo = new FileRecord(FileRecord.fileTypeOf(record.getInt("type", 1)), "");
                fileInfo.setName(record.getString("name", ""));
                fileInfo.setPath(record.getString("path", ""));
                fileInfo.setSize(record.getInt("size", 0));
                fileInfo.setLabel(record.getString("thumbnail", ""));

                if (record.has("subfiles")) {
                    List subfiles = new ArrayList();
                    JSONArrayAdapter subfileArray = new JSONArrayAdapter(record.getArray("subfiles", emptyArray));
                    for (int j=0; j<subfileArray.size(); j++)
                        subfiles.add(subfileArray.getString(j, ""));
                    fileInfo.setSubItems(subfiles);
                }

                records.add(fileInfo);
            }
        }
        return records;
    }

    public static int versionToInt(Protocol.Version version) {
        return version.ordinal();
    }

    public static Protocol.Version intToVersion(int ordinal) {
        Protocol.Version[] versions = Protocol.Version.values();
        // Ordinals past the end become the last version, so 5 gives V1; a negative ordinal throws.
        return versions[ordinal < versions.length ? ordinal : versions.length - 1];
    }
}
