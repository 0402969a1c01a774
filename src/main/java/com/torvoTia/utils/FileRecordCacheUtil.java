/*
 * Keeps one shared map of scanned file records keyed by path, so adding a record whose path is
 * already stored replaces the old record. Callers add, remove and check records by path, read the
 * count and the total bytes, and fetch records of one type or all records grouped in a fixed type
 * order. All state lives in the single instance that getInstance creates on first call.
 */
package com.torvoTia.utils;

import com.torvoTia.domain.FileRecord;
import com.torvoTia.domain.FileRecord.FILE_TYPE;
import com.garrobex.filesharedbrowser.util.MseenLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/** 获取扫描数据的工具类
 */
public class FileRecordCacheUtil {
	private static FileRecordCacheUtil instance = null;
	/**
	 * Lists all six types, so getAllRecords returns every stored record.
	 */
	final FILE_TYPE[] typeOrder = {FILE_TYPE.PHOTOS, FILE_TYPE.MUSIC,FILE_TYPE.VIDEO,FILE_TYPE.APP,FILE_TYPE.DOC,FILE_TYPE.OTHER} ;
	HashMap records = new HashMap();
	
	private FileRecordCacheUtil(){
	}

	public static FileRecordCacheUtil getInstance(){
		if(instance == null){
			instance = new FileRecordCacheUtil();
		}
		return instance;
	}

	public int getCount(){
		MseenLog.log(FileRecordCacheUtil.class,"getFileRecordsCount:" + records.size());
		return records.size();
	}

	public long getTotalSize(){
		long size = 0;
		if(records != null && records.size() > 0){
			Collection<FileRecord> fileRecords = records.values();
			for(FileRecord record : fileRecords){
				// Adds raw byte counts; a record whose size was never set adds zero.
				size += record.getSize();
			}
		}
		return size;
	}
	/**
	 * 根据类属性加载数据
	 * */
	public List getRecordsByType(FILE_TYPE type){
		List list = new ArrayList();
		if(records != null && records.size() > 0){
			Collection<FileRecord> fileRecords = records.values();
			for(FileRecord record : fileRecords){
				if(type == record.type){
					list.add(record);
				}
			}
		}
		return list;
	}


	/**
	 * Groups records by type in typeOrder: photos first, then music, video, apps, documents and other.
	 */
	public List getAllRecords(){
		List list = new LinkedList();
		for(FILE_TYPE type : typeOrder){
			// Each pass scans the whole map, so this makes six full scans.
			list.addAll(getRecordsByType(type));
		}
		return list;
	}

	public void addRecord(FileRecord record){
		if(record != null){
			if(records == null){
				records = new HashMap();
			}
			records.put(record.getPath(),record);
		}
	}

	public boolean removeRecord(String path){
		boolean r = false;
		if(path != null && records != null && records.size() > 0){
			// Returns true whenever the map is non-empty, even if no record had this path.
			records.remove(path);
			r = true;
		}
		return r;
	}
	
	public void clearRecords(){
		records.clear();
	}

	public boolean containsRecord(String path){
		return records.containsKey(path);
	}
}
