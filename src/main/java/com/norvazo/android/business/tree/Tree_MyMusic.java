/*
 * Returns the children that AbsTree provides for this node. For a guest, when HycsConst.versionid
 * is 19, it drops the entries that need a login. getSubTreeCount counts the filtered list, so the
 * count matches what is shown.
 */
package com.norvazo.android.business.tree;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.norvazo.android.HycsConst;
import com.norvazo.android.business.User.HycsUser;

import java.util.List;

public class Tree_MyMusic extends AbsTree {
	private static String TAG = Tree_MyMusic.class.getSimpleName();

	public Tree_MyMusic(MTree hycsTree) {
		super(hycsTree);
	}

	@Override
	public Integer getSubTreeCount(Context context) {
		List<AbsTree> list = getSubTree(context, 0, 1000);
		return (list != null) ? list.size() : 0;
	}

	@Override
	protected List<AbsTree> getSubTree(Context context, int startpos, int count) {
		// The removals below change this list in place.
		List<AbsTree> trees = super.getSubTree(context, startpos, count);
		if (trees != null && trees.size() > 0) {
			boolean isLogin = HycsUser.getCurHycsUser(context).isLogin();
			// 如果是游客状态下，过滤掉需要登录的 节点
			if (!isLogin && HycsConst.versionid == 19) {
				// Walks from the end so that removing an entry does not shift the indexes still to
				// be visited.
				for (int i = trees.size() - 1; i >= 0; i--) {
					AbsTree tree = trees.get(i);

					// Subtrees are dropped by tree type (RecentRadio, LoveRadio) and leaves by
					// leaf type (MyFavorite, PlayLog); every other node is kept.
					if (tree.IsTree()) {
						Type_TreeEnum treeType = tree.getTreeType();
						if (treeType.equals(Type_TreeEnum.RecentRadio) || treeType.equals(Type_TreeEnum.LoveRadio)) {
							trees.remove(tree);
						}
					} else {
						AbsLeaf leaf = tree.getLeaf();

						Type_LeafEnum leafType = leaf.getLeafype();
						if (leafType.equals(Type_LeafEnum.MyFavorite) || (leafType.equals(Type_LeafEnum.PlayLog))) {
							trees.remove(tree);
						}
					}
				}
			}
		}
		return trees;
	}

	public Tree_MyMusic(Parcel source) {
		super(source);
	}

	public static final Parcelable.Creator<AbsTree> CREATOR = new Parcelable.Creator<AbsTree>() {
		public AbsTree createFromParcel(Parcel source) {
			AbsTree val = new Tree_MyMusic(source);
			Log.d(TAG, "ParcelCreator:" + val);
			return val;
		}

		public AbsTree[] newArray(int size) {
			return new Tree_MyMusic[size];
		}
	};
}
