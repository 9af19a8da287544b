/*
 * Wraps an MTree node as a navigable, parcelable tree. The concrete subclass is chosen by matching
 * the node's nodetypesub prefix against Type_TreeEnum, with Tree_Common as the default. Children,
 * parent and child counts are read through a new HycsTreeBll on each call, keyed by node id and
 * the shared versionId. Whether a node is a branch is decided lazily from nodetype and cached, and
 * non-branch nodes become leaves through getLeaf. Only mTree crosses a Parcel, so the cached flag
 * is recomputed after unparceling.
 */
package com.norvazo.android.business.tree;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.norvazo.android.HycsConst;
import com.norvazo.android.exception.HycsAppException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AbsTree implements Parcelable ,Serializable {
	
	private final static String LOGTAG = AbsTree.class.getSimpleName();
	public final static String EXTRA_TREE = "tree";

	public MTree getMTree() {
		return mTree;
	}

	public void setMTree(MTree mTree) {
		this.mTree = mTree;

	}

	protected MTree mTree;

	// 节点类型
	protected Boolean isTree;
	protected Type_TreeEnum treeType;

	public static int versionId = HycsConst.versionid;
	public String Tag;

	public AbsTree() {
	};

	public Type_TreeEnum getTreeType() {
		// This local shadows the treeType field, which the method leaves untouched.
		Type_TreeEnum treeType = Type_TreeEnum.Default;
		if (mTree != null && "tree".equalsIgnoreCase(mTree.getNodetype())) {
			String nodetypesub = mTree.getNodetypesub();
			for (Type_TreeEnum e : Type_TreeEnum.values()) {
				if (nodetypesub.startsWith(e.getNodeTypeSub())) {
					treeType = e;
					break;
				}
			}
		}

		return treeType;
	}

	public Boolean IsTree() {
		if (this.isTree != null) {
			return this.isTree;
		}
		if (mTree != null && mTree.getNodetype() != null) {
			if(mTree.getNodetype().equalsIgnoreCase("tree"))
				this.isTree=true;
			else
				this.isTree=false;
		} else {
			// With no node or no nodetype, the node counts as a branch.
			this.isTree = true;
		}
		return this.isTree;
	}

	public void setIsTree(Boolean isTree) {
		this.isTree = isTree;
	}

	public AbsTree(MTree hycsTree) {
		this.mTree = hycsTree;
	}
	
	/*
	 * 获取叶节点
	 * */
	public AbsLeaf getLeaf() {
		AbsLeaf leaf = null;
		// Only non-branch nodes yield a leaf, and the back link makes the leaf's getAbsTree return
		// this tree.
		if(mTree != null && !IsTree()) {
			leaf = AbsLeaf.createAbsLeaf(mTree);
			leaf.setAbsTree(this);
			return leaf;
		}
		return leaf;
	}

	protected List<AbsTree> getSubTree(Context context, int startpos, int count) {
		HycsTreeBll treeBll = new HycsTreeBll(context, versionId);
		try {

			List<AbsTree> list = null;
			// A non-branch node or null mTree leaves list null, so callers get null; a branch with
			// no children gives an empty list.
			if (IsTree() && mTree != null && treeBll != null) {
				
				List<MTree> trees = treeBll.getSubTreesByTreeId(
						mTree.getId(), startpos, count);
				list = new ArrayList<AbsTree>();
				if (trees != null) {
					for (final MTree tree : trees) {
						AbsTree cate = AbsTree.createAbsTree(tree);
						list.add(cate);
					}
				}
			}
			Log.i(LOGTAG,
					String.format(
							"getSubCategory:startpos=%d,count=%d,list.size=%d",
							startpos, count, list == null ? null : list.size()));
			return list;
		} catch (Exception e) {
			// Any failure is rethrown as HycsAppException carrying the caught exception's cause.
			throw new HycsAppException("获取子运营树失败", e.getCause());
		}
	}

	public List<AbsTree> GetDataByPage(Context context, int startpos, int count) {
		return getSubTree(context, startpos, count);
	}

	// 获取所有的子归类
	public Integer getSubTreeCount(Context context) {
		HycsTreeBll treeBll = new HycsTreeBll(context, versionId);
		try {
			// Needs a non-null mTree; any failure here is rethrown as HycsAppException.
			return treeBll.getSubTreeCount(mTree.getId());
		} catch (Exception e) {
			throw new HycsAppException("getSubTreeCount error", e.getCause());
		}
	}

	public static AbsTree createAbsTreeByType(Context context,
			Type_TreeEnum type) {
		
		HycsTreeBll bll = new HycsTreeBll(context, versionId);
		MTree mTree = bll.getMTreeByNodetypesub(type.getNodeTypeSub());
		AbsTree absTree;
		if (mTree != null) {
			absTree = createAbsTree(mTree);
		} else {
			MTree t = new MTree();
			t.setNodetype("tree");
			t.setNodetypesub(type.getNodeTypeSub());
			absTree = createAbsTree(t);
		}

		return absTree;
	}

	public static AbsTree createAbsTree(MTree mTree) {
		if (mTree != null) {
			// The first enum value in declaration order whose sub type prefixes nodetypesub builds
			// the subclass; a null node or no match yields Tree_Common.
			for (Type_TreeEnum treeType : Type_TreeEnum.values()) {
				if (mTree.getNodetypesub().startsWith(
						treeType.getNodeTypeSub())) {
					return treeType.createAbsTree(mTree);
				}
			}
		}
		return new Tree_Common(mTree);

	}

	public String getIconUrl(Context context) {
		MTree tree = getMTree();
		
		if ( tree != null && 
				!TextUtils.isEmpty(tree .getIconurl()) && !tree.getIconurl().equalsIgnoreCase("null")) {
			return changeToRightUrl(tree.getIconurl());
		}else {
			return null;
		}
		
	}
	
	/**
	 * 获取父节点
	 * @return
	 */
	public AbsTree getParentTree(Context context){
		try {
			HycsTreeBll treeBll;
			AbsTree tree = null;
			treeBll = new HycsTreeBll(context, versionId);
			
			int parentId = mTree.getParentid();
			// A parent id of -1 marks a root, which returns null; a failed lookup also returns
			// null.
			if (parentId != -1) {
				MTree parentMTree = treeBll.getMTreeByTreeId(parentId);
				tree = createAbsTree(parentMTree);
			}
			return tree;
		} catch (Exception e) {
			
			return null;
		
		}
	}
	/**
	 * 替换成正确url
	 * @param originalUrl
	 * @return
	 */
	private static String changeToRightUrl(String originalUrl) {
		String finalStr = null;
		if(!TextUtils.isEmpty(originalUrl))
		{
			// replaceFirst treats its first argument as a regular expression, so the dot in the
			// second pattern matches any character. Example: img/mbm/a.mbm becomes
			// img/png_40/a.mbm, then img/png_40/a_40.png.
			finalStr = originalUrl.replaceFirst("mbm", "png_40");
			finalStr = finalStr.replaceFirst(".mbm", "_40.png");
		}
		return finalStr;
	}
	
	
	public boolean hasSubTree(Context context, AbsTree tree) {
		boolean value = false;

		if (tree  != null) {
			try {
				
				// Depth-first search that is true when this node or any descendant has an equal
				// MTree. Only the first 100 children of each branch are visited, and the loop
				// keeps going after a match.
				if (getMTree().equals(tree.getMTree())) {
					value = true;
				}else {
					if (IsTree()) {

						List<AbsTree> trees = getSubTree(context, 0, 100);
						if (trees !=null) {

							for(AbsTree t:trees){
								boolean rev = t.hasSubTree(context,tree);
								if (rev) {
									value = true;
								}
							}
							
						}
					}
					
				}	
			} catch (Exception e) {
				// 出错时保留已得到的结果
			}
		}

		return value;
	}

	public static void UpdateTree(Context context) {
		try {
			HycsTreeBll.updateTree(context, HycsConst.versionid);
		} catch (Exception e) {
			Log.e(LOGTAG, "", e);
		}
	}
	

	protected AbsTree(Parcel in) {
		this.mTree = (MTree) in.readParcelable(MTree.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.mTree, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality depends only on the wrapped MTree, which must be non-null on this side.
		return obj instanceof AbsTree && mTree.equals(((AbsTree) obj).mTree);
	}

}
