/*
 * A tree node type with no behaviour of its own: it wraps an MTree or a parcel through the AbsTree
 * constructors.
 */
package com.norvazo.android.business.tree;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class Tree_Common extends AbsTree {
	private static final String TAG = Tree_Common.class.getSimpleName();
	
	public Tree_Common(MTree hycsTree) {
		super(hycsTree);
	}

	protected Tree_Common(Parcel in) {
		super(in);
	}

	/**
	 * Rebuilds a Tree_Common from a parcel and logs each rebuilt node at debug level.
	 */
	public static final Parcelable.Creator<AbsTree> CREATOR = new Parcelable.Creator<AbsTree>()  
	{
		public AbsTree createFromParcel(Parcel source)
		{  
			AbsTree val = new Tree_Common(source);
			Log.d(TAG, "ParcelCreator:"+val);
			return val;
		}

		public AbsTree[] newArray(int size)
		{
			return new Tree_Common[size];
		}  
	};
}
