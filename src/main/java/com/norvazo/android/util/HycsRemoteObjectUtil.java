/*
 * Converts the app's model objects to and from byte arrays with Java object serialization, and
 * writes or reads one serialized object at a file path. Typed public methods cast around four
 * private helpers: getBytes and getObject handle a single object, while the list variants write
 * each element as its own entry in one stream and read entries back until the stream throws.
 * Errors are caught, mostly logged, and surface as null results rather than exceptions. List
 * writers return null for null or empty lists, and list readers return null when nothing was
 * decoded.
 */
package com.norvazo.android.util;

import android.util.Log;

import com.norvazo.android.business.User.MUser;
import com.norvazo.android.business.User.MUserProfile;
import com.norvazo.android.business.musicapi.Artist;
import com.norvazo.android.business.musicapi.MusicList;
import com.norvazo.android.business.musicapi.Song;
import com.norvazo.android.business.tree.AbsTree;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 传输对象工具类，支持：
 * object与byte[]之间的互转、List<Object>与byte[]的互转、
 * 序列化对象到SD卡、从SD卡中反序列化对象
 */
public class HycsRemoteObjectUtil {
	private static final String LOGTAG = HycsRemoteObjectUtil.class
			.getSimpleName();
	
	/**
	 * getObject already returns null for undecodable data; a stream holding another type makes the
	 * cast throw, which is logged and also gives null.
	 */
	public static MUser getUserFromBytes(byte[] data) {
		MUser ret = null;
		try {
			ret = (MUser) getObject(data);
		} catch (Exception e) {
			Log.e(LOGTAG, "", e);
		}
		return ret;
	}
	
	public static byte[] getBytesFromObject(MUser object) {
		return getBytes(object);
	}

	public static MUserProfile getUserProfileFromBytes(byte[] data) {
		MUserProfile ret = null;
		try {
			ret = (MUserProfile) getObject(data);
		} catch (Exception e) {
			Log.e(LOGTAG, "", e);
		}
		return ret;
	}
	
	public static byte[] getBytesFromObject(MUserProfile object) {
		return getBytes(object);
	}

	/**
	 * Casts each entry read by getObjects. No entries gives null rather than an empty list, and if
	 * an entry is not an MUser the cast error is logged and the users added before it are
	 * returned.
	 */
	public static List<MUser> getUsersFromBytes(byte[] data) {
		List<MUser> ret = null;
		List<Object> result = null;
		try {
			result = getObjects(data);
			if (result != null && result.size() > 0) {
				ret = new ArrayList<MUser>();
				for (Object o : result) {
					ret.add((MUser) o);
				}
			}
		} catch (Exception e) {
			Log.e(LOGTAG, "", e);
		}
		return ret;
	}
	
	/**
	 * Copying into a List<Object> makes the call bind to getBytes(List<Object>), so each user is
	 * written as its own stream entry, matching getUsersFromBytes; a List<MUser> would bind to
	 * getBytes(Object) and serialize the list as one object.
	 */
	public static byte[] getBytesFromUsers(List<MUser> list) {
		byte[] result = null;
		if (list != null && list.size() > 0) {
			List<Object> temp = new ArrayList<Object>();
			for (MUser t : list) {
				temp.add(t);
			}
			result = getBytes(temp);
		}
		return result;
	}
	
	public static byte[] getBytesFromObject(Song object) {
		return getBytes(object);
	}
	
	/**
	 * Same result as getBytesFromMusicList; both go through getBytes(Object).
	 */
	public static byte[] getBytesFromObject(MusicList object) {
		return getBytes(object);
	}
	
	public static Song getSongFromBytes(byte[] data) {
		Song ret = null;
		try {
			ret = (Song) getObject(data);
		} catch (Exception e) {
			Log.e(LOGTAG, "", e);
		}
		return ret;
	}
	
	public static byte[] getBytesFromObject(AbsTree object) {
		return getBytes(object);
	}
	
	public static AbsTree getAbsTreeFromBytes(byte[] data) {
		AbsTree ret = null;
		try {
			ret = (AbsTree) getObject(data);
		} catch (Exception e) {
			Log.e(LOGTAG, "", e);
		}
		return ret;
	}
	
	/**
	 * Copied to List<Object> for the same overload reason as getBytesFromUsers; read back with
	 * getTreesFromBytes.
	 */
	public static byte[] getBytesFromTrees(List<AbsTree> list) {
		byte[] result = null;
		if (list != null && list.size() > 0) {
			List<Object> temp = new ArrayList<Object>();
			for (AbsTree t : list) {
				temp.add(t);
			}
			result = getBytes(temp);
		}
		return result;
	}
	
	public static List<Artist> getArtistsFromBytes(byte[] data) {
		List<Artist> ret = null;
		List<Object> result = null;
		try {
			result = getObjects(data);
			if (result != null && result.size() > 0) {
				ret = new ArrayList<Artist>();
				for (Object o : result) {
					ret.add((Artist) o);
				}
			}
		} catch (Exception e) {
			Log.e(LOGTAG, "", e);
		}
		return ret;
	}
	
	public static byte[] getBytesFromArtists(List<Artist> list) {
		byte[] result = null;
		if (list != null && list.size() > 0) {
			List<Object> temp = new ArrayList<Object>();
			for (Artist t : list) {
				temp.add(t);
			}
			result = getBytes(temp);
		}
		return result;
	}
	
	public static MusicList getMusicListFromBytes(byte[] data) {
		MusicList ret = null;
		try {
			ret = (MusicList) getObject(data);
		} catch (Exception e) {
			Log.e(LOGTAG, "", e);
		}
		return ret;
	}
	
	public static byte[] getBytesFromMusicList(MusicList object) {
		return getBytes(object);
	}
	
	/**
	 * Inverse of getBytesFromTrees, with the same null and partial-list behaviour as
	 * getUsersFromBytes.
	 */
	public static List<AbsTree> getTreesFromBytes(byte[] data) {
		List<AbsTree> ret = null;
		List<Object> result = null;
		try {
			result = getObjects(data);
			if (result != null && result.size() > 0) {
				ret = new ArrayList<AbsTree>();
				for (Object o : result) {
					ret.add((AbsTree) o);
				}
			}
		} catch (Exception e) {
			Log.e(LOGTAG, "", e);
		}
		return ret;
	}
	
	/**
	 * Flushing before toByteArray pushes the object stream's buffered data into baos, so the array
	 * is complete. Any write failure, such as a non-serializable object, is logged and null
	 * returned; close errors are ignored.
	 */
	private static byte[] getBytes(Object object) {
		byte[] bytes = null;
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			oos.flush();
			bytes = baos.toByteArray();
		} catch (Exception e) {
			Log.e(LOGTAG, "", e);
		} finally {
			try {
				baos.close();
				oos.close();
			} catch (Exception e) {

			}
		}
		return bytes;
	}

	/**
	 * Reads only the first object, so trailing entries are ignored. A null array fails in the
	 * ByteArrayInputStream constructor, and that is logged and returns null.
	 */
	private static Object getObject(byte[] data) {
		Object object = null;
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		try {
			bais = new ByteArrayInputStream(data);
			ois = new ObjectInputStream(bais);
			object = ois.readObject();
		} catch (Exception e) {
			Log.e(LOGTAG, "", e);
		} finally {
			try {
				bais.close();
				ois.close();
			} catch (Exception e) {
			}
		}
		return object;
	}

	/**
	 * Produces one stream header followed by the elements in list order, which is the layout
	 * getObjects expects. A null list fails in the loop and returns null after logging.
	 */
	private static byte[] getBytes(List<Object> objects) {
		byte[] bytes = null;
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			for (Object o : objects) {
				oos.writeObject(o);
			}
			oos.flush();
			bytes = baos.toByteArray();
		} catch (Exception e) {
			Log.e(LOGTAG, "", e);
		} finally {
			try {
				baos.close();
				oos.close();
			} catch (Exception e) {
			}
		}
		return bytes;
	}

	/**
	 * ret exists before any reading, so null or invalid data gives an empty list, not null. Any
	 * read error, not only end of stream, stops the loop silently and keeps the objects read
	 * before it.
	 */
	private static List<Object> getObjects(byte[] data) {
		List<Object> ret = new ArrayList<Object>();
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		try {
			bais = new ByteArrayInputStream(data);
			ois = new ObjectInputStream(bais);
			// reading ends when the stream is exhausted and an exception is thrown
			while (true) {
				ret.add(ois.readObject());
			}
		} catch (Exception e) {
		} finally {
			try {
				bais.close();
				ois.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * If getBytes returned null, the ByteArrayInputStream constructor throws; that and any write
	 * error are only logged at info level, so the caller gets no signal.
	 */
	public static void saveObjectToFile(Object object, String path) {
		try {
			byte[] b = getBytes(object);
			InputStream input = new ByteArrayInputStream(b);
			FileUtils.write2SDFromInput(path, input);
		} catch (Exception e) {
			Log.i(LOGTAG, "", e);
		}
	}

	/**
	 * Buffers the whole file in 4096-byte reads, then decodes its first object; a missing file or
	 * read error is logged and null returned.
	 */
	public static Object getObjectFromFile(String path) {
		Object object = null;
		try {
			InputStream input = new FileInputStream(path);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int i = 0;
			while ((i = input.read(b)) != -1) {
				baos.write(b, 0, i);
			}
			baos.flush();
			object = getObject(baos.toByteArray());
		} catch (Exception e) {
			Log.i(LOGTAG, "", e);
		}
		return object;
	}
}
