/*
 * Reports free and total space of the /mnt/sdcard filesystem in megabytes through StatFs. When the
 * free share drops below a given ratio, it evicts the least recently saved songs through
 * StorageBll. Block count and size are read once in the constructor, while available blocks are
 * read on each call.
 */
package com.norvazo.android.business.storage;

import android.content.Context;
import android.os.StatFs;
import android.util.Log;

public class StorageManager {
	
	private static final String TAG = StorageManager.class.getSimpleName();
	private StatFs fs = new StatFs("/mnt/sdcard");
	private long totalBlock;
	private long blockSize;
	
	private static StorageManager manager;

	
	public static StorageManager newInstance() {
		if (manager != null) {
			return manager;
		}else {
			return new StorageManager();
		}
	}
	
	private StorageManager() {
		totalBlock = fs.getBlockCount();
		blockSize = fs.getBlockSize();
	}
	
	public long getAvailableSize(){
		long availableBlocks = fs .getAvailableBlocks();
		// Blocks times block size gives bytes, and the two divisions by 1024 turn that into whole
		// megabytes, truncated.
		long sdFreeSize = availableBlocks * blockSize /1024 /1024;
		return  sdFreeSize;
	}
	
	public long getTotalSize(){
		long sdTotalSize = totalBlock * blockSize /1024 /1024;
		
		return sdTotalSize;
	}
	
	/**
	 * 检查存储卡占用大小
	 * @param context
	 * @param scale 剩余空间的比例
	 * @param delSongCount 需要删除的记录条数
	 */
	public void checkStorage(Context context,double scale, int delSongCount) {
		
		double remainScale = (double)(getAvailableSize()) / (double)getTotalSize();
		Log.i(TAG, "remain storage scale:"+String.valueOf(remainScale));
		// Example: 80 MB free of 1000 MB gives 0.08, which is below a scale of 0.1, so
		// delSongCount songs are removed.
		if (remainScale< scale) {
			Log.i(TAG, "del music from sdcard:");
			StorageBll.delLastSongs(context, delSongCount);
		}
	}

}
