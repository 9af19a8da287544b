/*
 * Builds fixed leaf nodes from slices of a built-in id list. Each enum constant holds a title, an
 * icon URL and a half-open range into ids. getTree_Test passes these to the constructor, which
 * stores the slice as songIds, and getLeaf later hands that slice with the node's MTree to
 * Leaf_Test. Because IsTree returns false, callers treat the node as a leaf.
 */
package com.norvazo.android.business.tree;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Tree_Test extends AbsTree {
	
	private static final String TAG = Tree_Test.class.getSimpleName();
	
	/**
	 * Holds 200 values, and every enum range falls inside it; the largest end is 124.
	 */
	public static int[] ids = new int[] { 10000027, 10000030, 10000043,
			10000057, 10000061, 10000063, 10000071, 10000074, 10000080,
			10000089, 10000092, 10000094, 10000103, 10000114, 10000132,
			10000136, 10000139, 10000141, 10000147, 10000148, 10000153,
			10000154, 10000174, 10000181, 10000183, 10000185, 10000226,
			10000227, 10000239, 10000251, 10000258, 10000259, 10000266,
			10000275, 10000430, 10000437, 10000440, 10000444, 10000448,
			10000478, 10000509, 10000512, 10000535, 10000536, 10000538,
			10000541, 10000543, 10000545, 10000614, 10000628, 10000678,
			10000683, 10000751, 10000754, 10000756, 10000757, 10000818,
			10000821, 10000823, 10000825, 10000904, 10000911, 10000923,
			10000953, 10000957, 10000958, 10000982, 10000989, 10000992,
			10001042, 10001065, 10001071, 10001077, 10001079, 10001132,
			10001133, 10001138, 10001158, 10001159, 10001186, 10001199,
			10001204, 10001207, 10001215, 10001220, 10001283, 10001294,
			10001312, 10001316, 10001320, 10001321, 10001357, 10001358,
			10001378, 10001381, 10001392, 10001398, 10001400, 10001401,
			10001402, 10001405, 10001406, 10001407, 10001408, 10001409,
			10001410, 10001412, 10001418, 10001431, 10001437, 10001440,
			10001441, 10001442, 10001443, 10001446, 10001482, 10001521,
			10001572, 10001576, 10001580, 10001605, 10001609, 10001635,
			10001656, 10001657, 10001661, 10001664, 10001670, 10001676,
			10001712, 10001713, 10001719, 10001722, 10001750, 10001760,
			10001762, 10001771, 10001774, 10001776, 10001777, 10001780,
			10001781, 10001782, 10001788, 10001793, 10001795, 10001837,
			10001876, 10001885, 10001933, 10001955, 10001961, 10002000,
			10002003, 10002019, 10002032, 10002037, 10002085, 10002109,
			10002110, 10002155, 10002173, 10002174, 10002187, 10002192,
			10002194, 10002206, 10002216, 10002276, 10002282, 10002349,
			10002357, 10002471, 10002473, 10002515, 10002536, 10002544,
			10002549, 10002550, 10002574, 10002654, 10002655, 10002657,
			10002658, 10002665, 10002710, 10002720, 10002722, 10002729,
			10002730, 10002744, 10002814, 10002829, 10002870, 10002871,
			10002874, 10002889, 10002891, 10002933, 10002935 };

	/**
	 * A static List copy of ids, built on first use and shared by every instance; the songIds
	 * views read from it.
	 */
	private static List<Integer> songIds_total = null;

	public List<Integer> getSongIds_Total() {
		// Rebuilt when null or empty; otherwise every caller gets the same list.
		if (songIds_total == null || songIds_total.size() <= 0) {
			songIds_total = new ArrayList<Integer>();
			for (int i = 0; i < ids.length; i++) {
				songIds_total.add(ids[i]);
			}
			return songIds_total;
		}
		return songIds_total;
	}

	/**
	 * A view of songIds_total from start inclusive to end exclusive, or null when the range was
	 * rejected.
	 */
	public List<Integer> songIds;

	public Tree_Test(String name, String iconUrl, int start, int end) {
		MTree mTree = new MTree();
		mTree.setName(name);
		mTree.setIconurl(iconUrl);
		setMTree(mTree);
		List<Integer> songIdsTotal = null;
		try {
			songIdsTotal = getSongIds_Total();
			// subList returns a view backed by the shared list, not a copy. A range past the end,
			// or with start after end, throws; the exception is logged and songIds stays null. For
			// Home2, start 25 and end 50 give the 25 entries at indexes 25 to 49.
			songIds = songIdsTotal.subList(start, end);
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
	}

	/**
	 * Makes a new Leaf_Test on each call, sharing this node's MTree and songIds.
	 */
	@Override
	public AbsLeaf getLeaf() {
		return new Leaf_Test(mTree, songIds);
	}

	/**
	 * false marks this node as a leaf, so callers such as Tree_MyMusic use getLeaf instead of
	 * asking for children.
	 */
	@Override
	public Boolean IsTree() {
		return false;
	}

	@Override
	public String getIconUrl(Context context) {
		return mTree.getIconurl();
	}
	
	protected List<AbsTree> getSubTree(Context context, int startpos, int count) {
		
		return super.getSubTree(context, startpos, count);
	};

	protected Tree_Test(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<AbsTree> CREATOR = new Parcelable.Creator<AbsTree>() {
		public AbsTree createFromParcel(Parcel source) {
			AbsTree val = new Tree_Test(source);
			Log.d(TAG, "ParcelCreator:" + val);
			return val;
		}

		public AbsTree[] newArray(int size) {
			return new Tree_Test[size];
		}
	};
	
	/**
	 * HIFI takes 24 entries and each other constant takes 25.
	 */
	public enum enum_TreeTestType {

		Home1("成长", "http://img.music.example/p1/22/11/70227608.jpg", 0, 25),
		Home2("心情", "http://img.music.example//p1/15/04/70227601.jpg", 25, 50),
		Home3("自由","http://img.music.example//p1/27/10/70227706.jpg", 50, 75),
		Home4("韵味","http://img.music.example/p1/06/26/70227623.jpg",  75, 100),
		HIFI("HIFI专栏","http://img.music.example/p1/26/15/70227612.jpg", 100, 124);

		private String name;
		private String iconUrl;
		private int start;
		private int end;

		enum_TreeTestType(String name, String url, int start, int end) {
			this.name = name;
			this.iconUrl = url;
			this.start = start;
			this.end = end;
		}

		public String getName() {
			return name;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public int getStart() {
			return start;
		}

		public int getEnd() {
			return end;
		}
	}
	
	/**
	 * Creates a new node on each call from the constant's name, icon URL and range.
	 */
	public static AbsTree getTree_Test(enum_TreeTestType type){
		return new Tree_Test(type.getName(), type.getIconUrl(), type.getStart(), type.getEnd());
	}
	
}
