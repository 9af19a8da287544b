/*
 * Static file helpers for app storage: creating directories and files, copying streams and files,
 * walking directory trees by file extension, and adding or stripping a fixed-size header.
 * write2SDFromInput builds on creatFile, and the two tree walks, getFiles and getMusicDirecty,
 * list each level through FileNameFilter and recurse into subdirectories. fileEncryption and
 * decrypt are a pair sharing ENCRYPTIONCOUNT as the header length, so decrypt gives back the
 * content only for a file that went through fileEncryption. Create and copy failures are rethrown
 * as HycsAppException, while the header pair swallows them.
 */
package com.norvazo.android.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.norvazo.android.exception.HycsAppException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
	private static final String LOGTAG = FileUtils.class.getSimpleName();
	/**
	 * Header length in bytes, 1024 * 1024 = 1,048,576; fileEncryption writes exactly this many
	 * bytes and decrypt starts reading at this offset.
	 */
	public static final int ENCRYPTIONCOUNT = 1024 * 1024;
	/**
	 * Fixed default returned by getSdCardPath; nothing in this class reassigns it.
	 */
	private static String sdCardPath="/mnt/sdcard";

	public static String getSdCardPath() {
		return sdCardPath;
	}

	/**
	 * Returns the File for path whether or not it existed; mkdirs also creates any missing parent
	 * directories.
	 */
	public static File createFileDir(String path) {
		try {
			File tempPath = new File(path);
			if (!tempPath.exists()) {
				tempPath.mkdirs();
			}
			return tempPath;
		} catch (Exception e) {
			throw new HycsAppException("", e);
		}
	}

	public static boolean isFileExist(String file) {
		File temp = new File(file);
		return temp.exists();
	}

	/**
	 * Parent directories are created first because createNewFile fails when the parent is absent;
	 * an existing file is returned as is, without truncation.
	 */
	public static File creatFile(String filePath) {
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				File p = file.getParentFile();
				if (!p.exists()) {
					p.mkdirs();
				}
				file.createNewFile();
			}
			return file;
		} catch (Exception e) {
			throw new HycsAppException("", e);

		}
	}

	/**
	 * Copies input to relPartAddr in 4 KB chunks, replacing old content since FileOutputStream
	 * opens in truncate mode; the finally block also closes input, so callers should not reuse it.
	 */
	public static File write2SDFromInput(String relPartAddr, InputStream input) {
		OutputStream output = null;
		File file = null;
		try {
			file = creatFile(relPartAddr);
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4 * 1024];
			int temp;
			while ((temp = input.read(buffer)) != -1) {
				output.write(buffer, 0, temp);
			}
			output.flush();
		} catch (Exception e) {
			throw new HycsAppException("", e);
		} finally {
			try {
				output.close();
				input.close();
			} catch (Exception e) {
			}
		}
		return file;
	}

	/**
	 * Invoked by getMusicDirecty once for each directory that directly holds a matching file, when
	 * that directory is added to the result.
	 */
	public interface IFindMusicDir {
		public void FindMusicDir(File dir);

	}

	/**
	 * Directories pass only when contentDir is true; a file passes when its extension, taken from
	 * the last dot of the full path and including the dot, equals a name ignoring case, so names
	 * are given like ".mp3".
	 */
	private static class FileNameFilter implements FileFilter {
		private Boolean contentDir = false;
		String[] namesList = null;

		public FileNameFilter(Boolean content, String... names) {
			contentDir = content;
			namesList = names;
		}

		@Override
		public boolean accept(File pathname) {
			boolean rlt = true;
			if (pathname.isDirectory()) {
				rlt = contentDir;
			} else {
				if (namesList != null) {
					for (String _name : namesList) {
						if (pathname != null) {
							if (!TextUtils.isEmpty(pathname.toString())) {
								String _strpathname = pathname.toString();
								int index = _strpathname.lastIndexOf(".");
								// index > 0 skips a path whose only dot is its first character;
								// e.g. "/music/a.MP3" yields ".MP3", which matches ".mp3".
								if (index > 0) {
									String _extension = _strpathname.substring(index, _strpathname.length());
									if (_extension.equalsIgnoreCase(_name)) {
										return rlt;
									}

								}
							}
						}
					}
					// 为空匹配所有文件
					if (namesList.length == 0) {
						return rlt;
					}
				}
				// Reached when no name matched or namesList is null, so a null list rejects every
				// file.
				rlt = false;
			}
			return rlt;
		}
	}

	/**
	 * Returns matching files of strPath and its subtree, depth first; directories themselves are
	 * never added, and with contentDir false subdirectories are filtered out, so only the top
	 * level is searched. A non-directory path gives an empty list.
	 */
	public static List<File> getFiles(String strPath, Boolean contentDir, String... extName_s) {
		List<File> filelist = new ArrayList<File>();
		File dir = new File(strPath);
		if (dir != null && dir.isDirectory()) {
			File[] files = dir.listFiles(new FileNameFilter(contentDir, extName_s));
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory()) {
						List<File> lists = getFiles(file.getAbsolutePath(), contentDir, extName_s);
						if (lists != null) {
							filelist.addAll(lists);
						}

					} else {
						filelist.add(file);
					}
				}
			}
		}
		return filelist;
	}

	/**
	 * Collects directories under strDic that directly contain at least one matching file, each
	 * parent before its descendants.
	 */
	public static List<File> getMusicDirecty(String strDic, IFindMusicDir findMusic, String[] excludePath,String... extName_s) {
		List<File> lists = new ArrayList<File>();
		File dir = new File(strDic);
		boolean included=true;
		// Compares the whole path string case-insensitively, so an excluded directory and its
		// whole subtree are skipped, but the same place spelled differently, such as with a
		// trailing slash, is not.
		if(excludePath!=null&&excludePath.length>0){
			for(String _path:excludePath){
				if(!TextUtils.isEmpty(strDic)&&!TextUtils.isEmpty(_path)){
					if(strDic.equalsIgnoreCase(_path)){
						included=false;
					}
				}
			}
		}
		
		if (dir != null && dir.isDirectory()&&included) {
			File[] files = dir.listFiles(new FileNameFilter(false, extName_s));
			if (files != null && files.length > 0) {
				lists.add(dir);
				if (findMusic != null) {
					findMusic.FindMusicDir(dir);
				}
			}
			// A null name list makes the filter accept only directories, so this lists
			// subdirectories to recurse into even when the current one had no match.
			File[] filesDir = dir.listFiles(new FileNameFilter(true, null));
			if (filesDir != null && filesDir.length > 0) {
				for (int i = 0; i < filesDir.length; i++) {
					List<File> _files = getMusicDirecty(filesDir[i].getAbsolutePath(), findMusic,excludePath, extName_s);
					if (_files != null) {
						lists.addAll(_files);
					}
				}
			}
		}

		return lists;
	}

	/**
	 * Copies oldLocation over newLocation, truncating it; the source file stays in place.
	 */
	public static void moveFile(File oldLocation, File newLocation) {
		if (!oldLocation.exists()) {
			throw new HycsAppException("Old location does not exist when transferring " + oldLocation.getPath()
					+ " to " + newLocation.getPath());
		}
		FileInputStream input = null;
		FileOutputStream output = null;
		try {
			Log.d(LOGTAG, "moveFile---" + oldLocation + " : " + newLocation);

			input = new FileInputStream(oldLocation);
			output = new FileOutputStream(newLocation, false);
			byte[] buff = new byte[8 * 1024];
			int numChars;
			while ((numChars = input.read(buff, 0, buff.length)) != -1) {
				output.write(buff, 0, numChars);
			}
			output.flush();

		} catch (IOException e) {
			// A full disk on mounted external storage is recognised from the IOException message
			// text and rethrown as its own exception without the cause; other IOExceptions get the
			// generic wrapped one.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				if (e.getMessage() != null && (e.getMessage().indexOf("No space left on device") != -1)) {
					throw new HycsAppException("磁盘空间满");
				}
			} else {
				Log.d(LOGTAG, "KXTUtils>>>sdcard is error!" + "state: " + Environment.getExternalStorageState());
			}
			throw new HycsAppException(" IOException when transferring " + oldLocation.getPath() + " to "
					+ newLocation.getPath(), e);
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
			}

		}
	}

	/**
	 * 锁定
	 * 
	 * @param file
	 */
	public static void fileEncryption(File file) {
		// Puts ENCRYPTIONCOUNT zero bytes in front of the content, which decrypt skips. Failures
		// are ignored.
		try {
			// The old content is read into memory before seeking back, because writing the header
			// at offset 0 would otherwise overwrite unread bytes; the file grows by
			// ENCRYPTIONCOUNT.
			byte[] fileByte = new byte[ENCRYPTIONCOUNT];
			RandomAccessFile fout = new RandomAccessFile(file, "rw");
			byte[] content = new byte[(int) fout.length()];
			fout.readFully(content);
			fout.seek(0);
			fout.write(fileByte, 0, ENCRYPTIONCOUNT);
			fout.write(content);
			fout.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 解锁文件
	 * 
	 * @param file
	 * @param saveFile
	 */
	public static void decrypt(File file, File saveFile) {
		// Writes the bytes after the first ENCRYPTIONCOUNT into saveFile; errors are ignored and
		// may leave saveFile partial or absent.
		try {
			if (file.isFile()) {
				long fileLength = file.length();
				int buffLenght = 0;
				// Buffer size from total length: over 1024 bytes gives 1024, 11 to 1024 gives 10,
				// anything smaller gives 1.
				if (fileLength > 1024) {
					buffLenght = 1024;
				} else if (fileLength > 10) {
					buffLenght = 10;
				} else {
					buffLenght = 1;
				}
				byte[] buff = new byte[buffLenght];
				long readLenght = 0;
				RandomAccessFile randAcccessSourceFile = new RandomAccessFile(file, "rw");
				randAcccessSourceFile.seek(ENCRYPTIONCOUNT);
				FileOutputStream fos = new FileOutputStream(saveFile);
				int n = 0;
				// fileLength includes the header, so long files end through the -1 check: e.g. a
				// 1,049,000-byte file reads 424 bytes from offset 1,048,576, then gets -1 and
				// stops.
				while (readLenght < fileLength) {
					n = randAcccessSourceFile.read(buff, 0, buffLenght);
					if (n == -1) {
						break;
					}
					fos.write(buff, 0, n);
					readLenght += n;
					long RemainLenght = fileLength - readLenght;// 剩余长度
					// Shrinks the final read to the remaining count so readLenght never passes
					// fileLength.
					if (RemainLenght < buffLenght) {
						buffLenght = (int) RemainLenght;
					}
				}
				fos.close();
				randAcccessSourceFile.close();

			}
		} catch (Exception e) {
		}
	}
}
