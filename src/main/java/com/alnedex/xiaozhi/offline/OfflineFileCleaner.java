/*
 * Deletes the offline directory under the app's internal files directory through FileUtil and logs
 * whether it worked; the path is fixed when the class first loads.
 */
package com.alnedex.xiaozhi.offline;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.FileUtil;
import com.alnedex.xiaozhi.application.XZAplication;

/**
 *
 * 类描述：离线频道删除文件图片文件
 */
public class OfflineFileCleaner {
	private static final String OFFLINE_DIR = XZAplication.getInstance().getFilesDir() + "/offline/";
	private static CommonLog log = LogFactory.createLog();

	public static boolean deleteOfflineFiles(){
		boolean done = FileUtil.deleteWithPath(OFFLINE_DIR);
		log.d("Delete all files " + (done ? "success" : "fail"));
		return done;
	}

}
