/*
 * Models a browse-tree node backed by a storage directory, whose children are the music
 * directories found under its filePath. getSubTree either slices the static usbTrees cache, which
 * all instances share, or scans filePath with FileUtils.getMusicDirecty while skipping
 * excludePath. Each result is wrapped as a "usbdep" leaf MTree under the Usb-type tree and cached
 * when non-empty. Parceling writes mTree and then filePath. The Parcel constructor lets the
 * superclass read first and then reads filePath, so the two orders must stay in step.
 */
package com.norvazo.android.business.tree;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.norvazo.android.HycsConst;
import com.norvazo.android.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Tree_Usb extends AbsTree {

	private static final String TAG=Tree_Usb.class.getSimpleName();
	
	/**
	 * Once this holds any entries, every instance's getSubTree serves slices of it, whatever that
	 * instance's filePath is, until the list is replaced.
	 */
	public static List<AbsTree> usbTrees = new ArrayList<AbsTree>();
	
	/**
	 * Handed to FileUtils.getMusicDirecty as the paths to leave out of the scan.
	 */
	public static String[] excludePath={"/mnt/sdcard/mp3test","/mnt/sdcard/hycsmusic"};
	
	//文件路径，默认是"/mnt"
	private String filePath="/mnt";
	
	public Tree_Usb(MTree hycsTree) {
		super(hycsTree);
	}

	public void setFilePath(String filePath){
		this.filePath=filePath;
	}
	
	public String getFilePath(){
		return filePath;
	}
	
	@Override
	public Integer getSubTreeCount(Context context) {
		// Fetching up to 10000 children from position 0 means the count is capped at 10000, and
		// the call may run the scan and fill the cache.
		List<AbsTree> trees=getSubTree(context,0,10000);
		if(trees==null || trees.size()<=0){
			return 0;
		}
		return trees.size();
	}

	@Override
	protected List<AbsTree> getSubTree(Context context, int startpos, int count)
	{
		AbsTree usbTree=AbsTree.createAbsTreeByType(context, Type_TreeEnum.Usb);
		
		List<AbsTree> list=null;
		
		if(usbTrees!=null && usbTrees.size()>0){
			int size=usbTrees.size();
			// Clips the requested window, for example size 5, startpos 3 and count 10 give end 5
			// and subList(3,5) with two items. A startpos of 6 leaves list null, and the result is
			// a view backed by the cache.
			if(startpos<=size){
				int start=startpos;
				int end;
				if(startpos+count>size){
					end=size;
				}else{
					end=startpos+count;
				}
				list=usbTrees.subList(start, end);
			}
		}else{
			List<File> files=FileUtils.getMusicDirecty(filePath, null, excludePath, HycsConst.MEDIAFORMAT);
			
			List<AbsTree> listTree=null;
			if(files!=null){
				listTree=new ArrayList<AbsTree>();
				for(File file : files){
					// The parent id comes from the Usb-type tree built above, not from this
					// instance's own MTree.
					MTree mtree=convertFileMTree(file,usbTree.getMTree().getId());
					AbsTree tree=AbsTree.createAbsTree(mtree);
					((Tree_Usb)tree).setFilePath(file.getAbsolutePath());
					listTree.add(tree);
				}
			}
			
			// A null scan result returns null, not an empty list.
			if(listTree==null){
				return list;
			}
			
			// An empty scan is not cached, so the next call scans again.
			if(listTree.size()>0){
				usbTrees=listTree;
			}
			
			int size=listTree.size();
			if(startpos<=size){
				int start=startpos;
				int end;
				if(startpos+count>size){
					end=size;
				}else{
					end=startpos+count;
				}
				list=listTree.subList(start, end);
			}
		}
		
		return list;
	}

	@Override
	public AbsTree getParentTree(Context context) {
		AbsTree usbTree=AbsTree.createAbsTreeByType(context, Type_TreeEnum.Usb);
		AbsTree tree=null;
		
		try{
			// The parent is looked up from the Usb-type tree's parentid, and -1 means there is no
			// parent. Any exception, including one from HycsTreeBll, is swallowed and yields null.
			HycsTreeBll treeBll=new HycsTreeBll(context,versionId);
			int parentId=usbTree.getMTree().getParentid();
			if(parentId==-1){
				tree=null;
			}else{
				MTree parentMTree=treeBll.getMTreeByTreeId(parentId);
				tree=AbsTree.createAbsTree(parentMTree);
			}
			
		}catch(Exception e){
		}
		return tree;
	}

	/**
	 * Only name, parent id, nodetype and nodetypesub are set, and the remaining MTree fields keep
	 * their defaults.
	 */
	public static MTree convertFileMTree(File file,int parentId){
		MTree mTree=new MTree();
		mTree.setName(file.getName());
		mTree.setParentid(parentId);
		mTree.setNodetype("leaf");
		mTree.setNodetypesub("usbdep");
		return mTree;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(mTree, flags);
		dest.writeString(filePath);
	}

	public static final Parcelable.Creator<AbsTree> CREATOR=new Parcelable.Creator<AbsTree>() {

		@Override
		public Tree_Usb[] newArray(int size) {
			return new Tree_Usb[size];
		}

		@Override
		public AbsTree createFromParcel(Parcel source) {
			Tree_Usb tree=new Tree_Usb(source);
			Log.d(TAG, "ParcelCreator:"+tree);
			return tree;
		}
	};

	public Tree_Usb(Parcel source) {
		super(source);
		this.filePath=source.readString();
	}

	@Override
	public boolean equals(Object o) {
		if(!(o instanceof Tree_Usb)) return false;
		Tree_Usb obj=(Tree_Usb)o;
		String filePathObj=obj.getFilePath();
		// Equality is by filePath ignoring case, so "/mnt/USB" equals "/mnt/usb", and any
		// non-Tree_Usb argument gives false.
		return this.filePath.equalsIgnoreCase(filePathObj);
	}

}
