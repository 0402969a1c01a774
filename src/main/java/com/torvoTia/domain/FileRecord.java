/*
 * Holds one scanned file's type, path, label, name, modification time, optional child list and
 * byte size, and caches a readable size text whenever the size is set. Identity rests on the path
 * alone, so collections treat two records with the same path as one. A static helper maps an int
 * to a type and clamps values that are too high.
 */
package com.torvoTia.domain;

import com.torvoTia.utils.FileSizeUtil;

import java.util.List;

public class FileRecord {
	private long size;
	private String path;
	public FILE_TYPE type;
	private String label = "";
	private HumanSize humanSize;
	private String name;
	private List subItems;
	private long modifiedTime;

	public FileRecord(FILE_TYPE type, String path) {
		this.path = path;
		this.type = type;
	}


	public void setSize(long size) {
		this.size = size;
		// getSizeText returns null until this has run once.
		this.humanSize = FileSizeUtil.toHumanSize(size);
	}

	public long getSize() {
		return size;
	}

	public String getPath() {
		return path;
	}

	public void setLabel(String label) {
		this.label = label;
	}


	public void setPath(String path) {
		this.path = path;
	}

	public boolean isOther(){
		return type == FILE_TYPE.OTHER;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		FileRecord that = (FileRecord) o;
		// A null path here or in hashCode throws NullPointerException.
		return path.equals(that.path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}

	public String getSizeText(){
		return humanSize != null ? humanSize.toString() : null;
	}
	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List getSubItems() {
		return subItems;
	}

	public void setSubItems(List subItems) {
		this.subItems = subItems;
	}


	public long getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}
	public static final FILE_TYPE fileTypeOf(int typeInt){
		FILE_TYPE[] fileTypes = FILE_TYPE.values();
		// Example: 9 maps to DOC, the last of the six constants; negative values are not clamped
		// and throw.
		return fileTypes[(typeInt >= fileTypes.length?fileTypes.length -1 : typeInt)];
	}

	public enum FILE_TYPE {
		APP,PHOTOS,MUSIC,VIDEO,OTHER,DOC;

	}
}
