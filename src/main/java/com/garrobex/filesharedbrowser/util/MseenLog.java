/*
 * Writes a debug log line under the fixed tag "mseen", prefixed by the given class name.
 */
package com.garrobex.filesharedbrowser.util;

import android.util.Log;

public  class MseenLog{
	public   static   void  log(Class clazz, String tag){
		Log.d("mseen", clazz.getName() +" :  "+ tag);
	}
}
