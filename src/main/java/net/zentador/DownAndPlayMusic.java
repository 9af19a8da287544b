/*
 * Downloads one song's media to a temporary file on a background thread and reports through
 * overridable hooks: dealwithBuffer with a 0–1 fraction, downloadEnd with a file path, and
 * downloadError on failure. When the song already has a stored address, the network is skipped and
 * the local path is reported. A partly buffered file recorded in AndLessSrv.bufferHashMap is
 * resumed by requesting only the remaining bytes and appending them. stop and reConnect interrupt
 * the running thread, and reConnect starts a new one.
 */
package net.zentador;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.norvazo.android.HycsConst;
import com.norvazo.android.basic.setting.AudioEffectSetting;
import com.norvazo.android.business.musicapi.MusicList;
import com.norvazo.android.business.musicapi.Song;
import com.norvazo.android.business.storage.StorageBll;
import com.norvazo.android.util.FileUtils;
import com.norvazo.android.util.NetWorkUtil;
import com.norvazo.android.util.TwoTuple;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DownAndPlayMusic {
    private static String TAG = DownAndPlayMusic.class.getSimpleName();
    private Thread downloadThread;
    private String musicPath;

    /**
     * Checked by the copy loop and before finishing; clearing it ends the download without calling
     * downloadEnd.
     */
    private Boolean runFlag = true;
    private Song song = null;
    private String url = "";
    private String songId = "";
    private byte buffer[] = new byte[HycsConst.bufferCount];
    /**
     * Bytes copied between two progress reports.
     */
    private long updateCount = HycsConst.updateCount;
    private String fileNameSuffix = ".mp3";
    private Context context;

    public DownAndPlayMusic(Context context, Song song) {
        this.context = context;
        this.song = song;
        if (song!=null) {
            url = song.getMediaUrl();
            songId = String.valueOf(song.getId());
            if (!TextUtils.isEmpty(url)) {
                // The suffix is taken only when the last dot comes after the last slash: a URL
                // ending in /song.aac gives .aac, while one ending in /stream keeps .mp3.
                int lastDot = url.lastIndexOf(".");
                int lastSlash = url.lastIndexOf("/");
                if (lastDot != -1 && lastDot > lastSlash) {
                    fileNameSuffix = url.substring(lastDot, url.length());
                }
            }
        }
    }
//如果本地音乐列表存在，那么改为播放本地音乐
private boolean isNeedDownload(){
	// A download is needed only when StorageBll has no stored address for the song.
	return TextUtils.isEmpty(StorageBll.getSongAddress(context, song));
}
    public void setRunFlag(Boolean runFlag) {
        this.runFlag = runFlag;
    }

    public void stop() {
        setRunFlag(false);
        if (downloadThread != null) {
            downloadThread.interrupt();
        }
    }

    /**
     * The three hooks do nothing here; subclasses override them, and they run on the download
     * thread.
     */
    protected void dealwithBuffer(String musicPath, float scale) {
    }

    protected void downloadEnd(String musicPath) {
    }

    protected void downloadError() {
    }

    class DownLoadThread extends Thread {
        @Override
        public void run() {

            // 清除已经下载到本地的临时文件
            HashMap<String, String> map = AndLessSrv.bufferHashMapDownloadEnd;
            // Before each download, temp files of earlier finished downloads are deleted; entries
            // whose file is already gone stay in the map.
            Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                File tempDownloadEndFile = new File(entry.getValue());
                if (tempDownloadEndFile.exists()) {
                    tempDownloadEndFile.delete();
                    iter.remove();
                }
            }
            if(!isNeedDownload()){//如果本地音乐列表存在，那么改为播放本地音乐
            	musicPath = HycsConst.localPath +"/"+ StorageBll.getSongAddress(context, song);
            	Log.v(TAG, "DealWith Exist File="+musicPath);
                downloadEnd(musicPath);
            } else {
            	InputStream is = null;
            	OutputStream output = null;
            	try {
            		ensureFolderExists(HycsConst.tempPath);

            		Long totalSize = null;
            		Long existFileSize;

            		File tempFile; // 临时下载文件
            		// Resumes only when pre-download is allowed and a buffer path is recorded for
            		// this songId.
            		if (HycsConst.isAllowPreDownload && AndLessSrv.bufferHashMap != null && AndLessSrv.bufferHashMap.get(songId) != null) {// 如果出现过半缓存

            			String bufferFileUrl = AndLessSrv.bufferHashMap.get(songId);
            			tempFile = new File(bufferFileUrl);

            			// PreDownloadScale is reported first, then the real fraction once the
            			// remaining size is known.
            			dealwithBuffer(tempFile.getAbsolutePath(), HycsConst.PreDownloadScale);
            			Log.v(TAG, "DealWithBuffer+bufferHashMapUrl=" + tempFile.getAbsolutePath());
            			{
            				long tempFileSize = tempFile.length();
            				existFileSize = tempFileSize;
            				TwoTuple<InputStream, Long> connection = NetWorkUtil.getMusicConnection(
            						url, tempFileSize);
            				if (connection != null) {
            					is = connection.first;
            					// The second value is the remaining length, so the total adds what
            					// is on disk: 400000 buffered plus 600000 remaining gives 1000000
            					// and a scale of 0.4.
            					totalSize = connection.second + tempFileSize;
            				}

            				// A null connection leaves totalSize null, so unboxing here throws and
            				// the outer catch reports downloadError.
            				if (totalSize != 0) {
            					float scale = ((float) tempFileSize / (float) totalSize);
            					dealwithBuffer(tempFile.getAbsolutePath(), scale);
            				}
            			}
            		} else { // 如果没有下载过半


            			// While that marker file exists, the temp file is named from the current
            			// time and passed to AudioEffectSetting; otherwise createTempFile makes a
            			// unique file in tempPath.
            			if(new File("/mnt/sdcard/mp3test/HYCS_BUFFER_TMPFS").exists()){
            				String tempFileStr = HycsConst.tempPath + "/" + System.currentTimeMillis() + fileNameSuffix;
            				AudioEffectSetting.toChangeMode(tempFileStr);
            				tempFile = new File(tempFileStr);
            			} else {
            				tempFile = File.createTempFile("hycs", fileNameSuffix, new File(
            						HycsConst.tempPath));
            			}
            			existFileSize = 0L;

            			{
            				TwoTuple<InputStream, Long> connection = NetWorkUtil.getMusicConnection(
            						url, 0L);
            				if (connection != null) {
            					is = connection.first;
            					totalSize = connection.second;
            				}
            			}
            		}

            		Thread.sleep(50);

            		// Opened in append mode so resumed bytes follow the ones already buffered.
            		output = new FileOutputStream(tempFile, true);
            		long total = 0;
            		long count = 0;

            		while (!isInterrupted() && runFlag) {
            			int read = is.read(buffer);
            			if (read == -1) {
            				break;
            			}
            			output.write(buffer, 0, read);
            			total += read;
            			count += read;
            			// Progress counts bytes already on disk; the first report also records the
            			// temp path so a later run can resume from it.
            			if (count > updateCount && totalSize!= 0) {
            				float scale = ((float) (existFileSize + total) / (float) totalSize);
            				dealwithBuffer(tempFile.getAbsolutePath(), scale);
            				count = 0;
            				Log.v(TAG, String.format("DealWithBuffer+tempFileUrl=%s,scale=%f",
            						tempFile.getAbsolutePath(), scale));
            				if (!AndLessSrv.bufferHashMap.containsKey(songId)) {
            					AndLessSrv.bufferHashMap.put(songId, tempFile.getAbsolutePath());
            				}
            			}

            		}
            		// 下载好啦，快移动文件然后播放啦

            		if (!isInterrupted() && runFlag) {

            			try {
            				// Non-Upnp songs are moved into the local library and saved, and any
            				// failure there is ignored. downloadEnd still receives the temp file's
            				// path.
            				if (song.getMusicType() != MusicList.Enum_MusicListType.Upnp) {
            					musicPath = HycsConst.localPath
            							+ "/"
            							+ StorageBll.getAddressName(url, song.getName());

            					File file = new File(musicPath);
            					FileUtils.moveFile(tempFile, file);
            					StorageBll.saveSong(context, song);
            				}
            			} catch (Exception e) {

            			}
            			Thread.sleep(50);

            			downloadEnd(tempFile.getAbsolutePath());

            			Log.v(TAG, "DealWithEnd+Url=" + tempFile.getAbsolutePath());
            			// Recorded so the cleanup at the start of the next download deletes this
            			// file.
            			AndLessSrv.bufferHashMapDownloadEnd.put(songId, tempFile.getAbsolutePath());
            		}
            	} catch (Exception e) {
            		// After reConnect, an exception of the thread it replaced is only logged
            		// instead of reported, so the flag cannot be used up by the new thread.
            		if (needReconnect && downloadThread != this) {
            			needReconnect = false;
            			Log.i(TAG, "needReconnect", e);
            		} else {
            			Log.i(TAG, "downloadError", e);
            			downloadError();
            		}
            	} finally {
            		// Closed however the download ends, so no socket or file handle is left open.
            		try {
            			if (output != null) output.close();
            		} catch (Exception e) {
            		}
            		try {
            			if (is != null) is.close();
            		} catch (Exception e) {
            		}
            	}
            }
        }
    }

    private boolean needReconnect = false;

    /**
     * The old thread is interrupted and a new one started; the flag lets the old thread's
     * exception be logged instead of reported.
     */
    public void reConnect() {
        if (downloadThread != null) {
            downloadThread.interrupt();
        }
        needReconnect = true;
        downloadThread = new DownLoadThread();
        downloadThread.start();
    }

    /**
     * 开启下载线程
     */
    public void startDownload() {
        // Replaces the reference, so stop interrupts only the thread started last, though clearing
        // runFlag ends any copy loop.
        downloadThread = new DownLoadThread();
        downloadThread.start();
    }

    /**
     * Returns true when the folder exists or was created; the download ignores the result, so a
     * missing folder fails later when the temp file is created.
     */
    public static Boolean ensureFolderExists(String strFolder) {
        Boolean bReturn = false;

        File f = new File(strFolder);

        if (!f.exists()) {
            if (f.mkdirs()) {
                bReturn = true;
            } else {
                bReturn = false;
            }
        } else {
            bReturn = true;
        }

        return bReturn;
    }
}
