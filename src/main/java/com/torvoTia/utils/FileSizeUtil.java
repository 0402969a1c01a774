/*
 * Converts bytes to KB, MB or GB, moving up a unit at 1000; for example, 2097152 bytes is 2048 KB,
 * which becomes 2.00 MB.
 */
package com.torvoTia.utils;

import com.torvoTia.domain.HumanSize;

public class FileSizeUtil {
	public static HumanSize toHumanSize(long size){
		double s = size / 1024.0d;
		if(s < 1000.0d){
			return new HumanSize(s,"KB");
		}else{
			s = s / 1024.0d;
			if(s < 1000.0d){
				return new HumanSize(s,"MB");
			}else{
				s = s / 1024.0d;
				return new HumanSize(s,"GB");
			}
		}
	}
}
