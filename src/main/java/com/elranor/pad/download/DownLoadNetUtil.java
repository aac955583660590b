/*
 * Returns true when downloading may go ahead: always on Wi-Fi, otherwise only if the application's
 * mobile-network setting allows it.
 */
package com.elranor.pad.download;

import android.content.Context;

import com.elranor.pad.application.ElranorApplication_Pad;
import com.elranor.pad.util.NetUtil;

public class DownLoadNetUtil {
	
	public static boolean isLoad(Context context){
		boolean isLoad =NetUtil.isWifi(context);
		if(!isLoad){
			isLoad= ElranorApplication_Pad.getInstance().isLoadbymobilenetwork();
		}
		return isLoad;
		
	}
}
