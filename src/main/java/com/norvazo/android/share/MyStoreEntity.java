/*
 * Groups lists of elements under integer keys using two parallel Vectors: the key at position i of
 * indexList owns the list at position i of valueList. Every lookup goes through the linear scan in
 * findValueIndex. insertEntity either appends a new key with a copy of the given list or replaces
 * the contents of the existing list in place. clearup empties both Vectors together so the pairing
 * stays aligned.
 */
package com.norvazo.android.share;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 用于存储按索引值分组的缓存实体
 * 
 */
public class MyStoreEntity<E> {
	private Vector<Integer> indexList = new Vector<Integer>();
	private Vector<ArrayList<E>> valueList = new Vector<ArrayList<E>>();

	/**
	 * 根据 indexValue 判断当前MyentityList包含没有
	 * 
	 * @param x
	 * @return
	 */
	public boolean containsValue(int x) {
		// True only when the key exists and its list has at least one element; a key with an empty
		// list reports false.
		int res = findValueIndex(x);
		if (res != -1) {
			ArrayList<E> value = valueList.get(res);
			if (value != null && value.size() > 0)
				return true;
		}
		return false;
	}

	/**
	 * Returns the position of the key in indexList, or -1 if absent; iv is unboxed for the
	 * comparison.
	 */
	public int findValueIndex(int index) {
		int result = -1;
		for (int i = 0; i < indexList.size(); i++) {
			Integer iv = indexList.elementAt(i);
			if (iv == index) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * 根据当前传递歌曲 pageindex 相同的为同一组
	 * 
	 * @param indexValue
	 */
	public ArrayList<E> findValuesByIndexValue(int indexValue) {
		int re = findValueIndex(indexValue);
		ArrayList<E> va = null;
		if (re != -1) {
			// Returns the stored list itself, so a caller's changes alter the cached group;
			// returns null when the key is absent.
			va = valueList.elementAt(re);
		}
		return va;
	}

	/**
	 * keyvalue不存在， 添加 keyvalue存在，更新value
	 * 
	 * @param indexValue
	 *            键值
	 * @param songs
	 *            值
	 */
	public void insertEntity(int indexValue, List<E> songs) {
		int res = findValueIndex(indexValue);
		if (res == -1) {
			// The key and its list are appended together so their positions stay matched.
			indexList.addElement(indexValue);
			ArrayList<E> vs = new ArrayList<E>();
			for (int i = 0; i < songs.size(); i++) {
				vs.add(songs.get(i));
			}
			valueList.addElement(vs);
		} else {
			// The existing list object is kept and refilled, so references obtained earlier from
			// findValuesByIndexValue see the new contents.
			ArrayList<E> oldvalue = valueList.elementAt(res);
			songs = new ArrayList<E>(songs); // songs may be oldvalue itself
			oldvalue.clear();
			for (int i = 0; i < songs.size(); i++) {
				oldvalue.add(songs.get(i));
			}
		}
	}

	public void clearup() {
		indexList.clear();
		valueList.clear();
	}
}
