/*
 * Reads and writes tree nodes in the HycsTree SQLite table, one row per node, keyed by a unique
 * tree id. Every operation opens its own HycsTreeHelper, chosen by the instance's backup flag, and
 * calls cleanup on it in finally. query is the shared reader that turns cursor rows into MTree
 * objects in seqno order; the id, resource and child lookups and the recursive walks are built on
 * it. Recursive insert and delete follow parentid links, issuing one statement per node.
 */
package com.norvazo.android.business.tree;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Hycs结构DAO，此类主要作用是与本地数据库进行操作,包含增删该查方法
 * 
 *  
 */
public class HycsTreeDao {
	private static final String TAG = HycsTreeDao.class.getSimpleName();
	public static final String TABLE_NAME = "HycsTree";
	private static final String KEY_ID = "_id";
	public static final String KEY_TREEID = "id";
	private static final String KEY_RESOURCEID = "resourceid";
	public static final String KEY_NAME = "name";
	private static final String KEY_DESC = "desc";
	private static final String KEY_NODETYPE= "nodetype";
	public static final String KEY_NODETYPESUB= "nodetypesub";
	private static final String KEY_ICONURL= "iconurl";
	private static final String KEY_SEQNO= "seqno";
	private static final String KEY_CHILDNUMLIMIT= "childnumlimit";
	private static final String KEY_PUBLISHTIME= "publishtime";
	private static final String KEY_DOWNTIME= "downtime";
	private static final String KEY_PUBLISDATE= "publisdate";
	private static final String KEY_DOWNDATE= "downdate";
	public static final String KEY_PARENTID= "parentid";
	public static final String KEY_CHILDNUMBER= "childnumber";

	/**
	 * This column order fixes both the CREATE TABLE definitions and the cursor indexes read in
	 * query, so reordering it breaks both.
	 */
	private static final String[] COLS = { KEY_ID,KEY_TREEID,KEY_RESOURCEID,KEY_NAME, KEY_DESC,
		KEY_NODETYPE,KEY_NODETYPESUB,KEY_ICONURL,
		KEY_SEQNO, KEY_CHILDNUMLIMIT,KEY_PUBLISHTIME,
		KEY_DOWNTIME,KEY_PUBLISDATE,KEY_DOWNDATE,
		KEY_PARENTID,KEY_CHILDNUMBER};

	private boolean isBackup=false;
	private static HycsTreeDao instance;
	private static HycsTreeDao instance_backup;
	private Context context;

	/**
	 * Fills the COLS names into the column definitions in order. The tree id column is UNIQUE NOT
	 * NULL, which insert respects by checking for an existing row and updating it instead of
	 * inserting.
	 */
	public static final String CREATETABLE = "CREATE TABLE "+
	TABLE_NAME+
	 String.format(
		" (%s INTEGER PRIMARY KEY autoincrement ,%s INTEGER UNIQUE NOT NULL,%s INTEGER ,  %s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s INTEGER,%s INTEGER,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s INTEGER,%s INTEGER)",
		(Object[])COLS);
	public static final String DROPTABLE = "DROP TABLE IF EXISTS "+TABLE_NAME;
	private HycsTreeDao(Context context) {
		this.context = context;
	}
	private HycsTreeDao(Context context,boolean isBackup) {
		this.context = context;
		this.isBackup = isBackup;
	}

	public static HycsTreeDao getInstance(Context context) {
		// Returns the stored instance when one is set, otherwise a new main-database DAO.
		return instance==null? new HycsTreeDao(context):instance;
	}

	public static HycsTreeDao getInstance(Context context,boolean backup) {
		// With backup true, returns the stored backup instance or a new backup DAO; with false,
		// falls through to the main-database getInstance.
		return  backup? instance_backup==null?new HycsTreeDao(context, backup):instance_backup:getInstance(context);
	}

	private HycsTreeHelper getHycsTreeHelper(){
		// A new helper on each call, built with the backup flag when it is set; every caller runs
		// cleanup on it in finally.
		return isBackup? new HycsTreeHelper(context,isBackup):new HycsTreeHelper(context);
	}

	public long insert(MTree hycsTree) {
		HycsTreeHelper dbHelper =getHycsTreeHelper();
		long val;
		try {
			ContentValues values=new ContentValues();
			// Id 0 marks the root. Instead of the node's own fields, the root stores fixed values
			// with parentid -1, placing it above the first-level rows, which have parentid 0.
			if(hycsTree.getId()!=0){
			values.put(KEY_TREEID, hycsTree.getId());
			values.put(KEY_RESOURCEID, hycsTree.getResourceid());
			values.put(KEY_NAME, hycsTree.getName());
			values.put(KEY_DESC, hycsTree.getDesc());
			values.put(KEY_NODETYPE, hycsTree.getNodetype());
			values.put(KEY_NODETYPESUB, hycsTree.getNodetypesub());
			values.put(KEY_ICONURL, hycsTree.getIconurl());
			values.put(KEY_SEQNO, hycsTree.getSeqno());
			values.put(KEY_CHILDNUMLIMIT, hycsTree.getChildnumlimit());
			values.put(KEY_PUBLISHTIME, hycsTree.getPublishtime());
			values.put(KEY_DOWNTIME, hycsTree.getDowntime());
			values.put(KEY_PUBLISDATE, hycsTree.getPublishdate());
			values.put(KEY_DOWNDATE, hycsTree.getDowndate());
			values.put(KEY_PARENTID, hycsTree.getParentid());
			}else{
				values.put(KEY_TREEID, 0);
				values.put(KEY_RESOURCEID, 0);
				values.put(KEY_NAME, "root");
				values.put(KEY_DESC, "运营树根节点");
				values.put(KEY_PARENTID, -1);
				values.put(KEY_NODETYPE, "tree");
				values.put(KEY_NODETYPESUB, "root");
			}
			// The child count is written for the root and for ordinary nodes alike.
			values.put(KEY_CHILDNUMBER, hycsTree.getChildnumber());
			
			// Upsert by tree id: an existing row is updated and any other is inserted. The result
			// is the affected row count for an update, or the helper's insert result otherwise.
			if(isExist(hycsTree)){
				val = dbHelper.update(TABLE_NAME, values, KEY_TREEID	+ "=?", new String[] { String.valueOf(hycsTree.getId()) });
				Log.d(TAG, String.format("update MTree:treeid=%d",hycsTree.getId()));
			}else {
				val = dbHelper.insert(TABLE_NAME, values);
				Log.d(TAG, String.format("insert MTree:treeid=%d",hycsTree.getId()));
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			dbHelper.cleanup();
		}
		return val;
	}

	/**
	 * 递归插入树看以及其子节点
	 * @param hycsTree
	 * @return
	 */
	public long insertRecursion(MTree hycsTree) {	
		// Each child gets this node's id as its parentid and is stored before the node itself,
		// depth first; only the parent's insert result is returned.
		List<MTree> subtrees=hycsTree.getTrees();
		if(subtrees!=null){
			for (MTree t:subtrees) {
				t.setParentid(hycsTree.getId());
				insertRecursion(t);
			}
		}
		return this.insert(hycsTree);
	}
	public int delete(int treeId) {
		HycsTreeHelper dbHelper = getHycsTreeHelper();
		int val;
		try {
			val = dbHelper.delete(
					TABLE_NAME, KEY_TREEID	+ "=?",
					new String[] { String.valueOf(treeId) });
			Log.d(TAG, String.format("delete HycsTree:treeId=%d",treeId));
		} catch (SQLException e) {
			throw e;
		} finally {
			dbHelper.cleanup();
		}
		return val;
	}

	/**
	 * 递归删除树节点，包括所有子节点
	 * @param treeId
	 * @return
	 */
	public int deleteTreeRecursion(int treeId) {
		// Finds children through parentid and deletes each subtree before the node's own row; only
		// the count for this node's row is returned.
		List<MTree> subtrees=query(KEY_PARENTID	+ "='"+treeId+"'", null);
		if(subtrees!=null){
			for (MTree t:subtrees) {
				deleteTreeRecursion(t.getId());
			}
		}
		return this.delete(treeId);
	}

	public boolean isExist(MTree hycsTree) {
		boolean flag=false;
		Integer treeId=hycsTree.getId();
		HycsTreeHelper dbHelper = getHycsTreeHelper();
		Cursor c=null;
		try {
			// Counts rows with this tree id; a null cursor or any error reports false.
			c = dbHelper.query("select count(*) from "+TABLE_NAME+" where "+KEY_TREEID+"='"+treeId+"'",null);
			if(c==null) return false;
			c.moveToFirst();
			int count=c.getInt(0);
			if(count>0){
				flag=true;
				Log.d(TAG, "data Exist treeId="+treeId);
			}
		} catch (Exception e) {
			Log.e(TAG, "" , e);
		} finally {
			if(c!=null)c.close();
			if(dbHelper!=null) dbHelper.cleanup();
		}
		return flag;
	}

	/**
	 * 
	 * @param treeId
	 * @return HycsTree对象
	 */
	public MTree getMTreeByTreeId(int treeId) {
		MTree ret=null; 
		// The tree id is unique, so at most one row matches; the result is null when none does.
		ArrayList<MTree> list=query(KEY_TREEID+"='"+treeId+"'", null);
		if(list!=null&&list.size()>0){
			ret=list.get(0);
		}
		return ret;
	}
	/**
	 * 
	 * @param resourceId
	 * @return HycsTree对象
	 */
	public MTree getMTreeByResourceId(int resourceId) {
		MTree ret=null; 
		// The schema does not make resource ids unique, so the row with the lowest seqno wins.
		ArrayList<MTree> list=query(KEY_RESOURCEID+"='"+resourceId+"'", null);
		if(list!=null&&list.size()>0){
			ret=list.get(0);
		}
		return ret;
	}
	/**
	 * 
	 * @param parentId
	 * @return HycsTree对象集合
	 */
	public ArrayList<MTree> getSubTreesByTreeId(int parentId,int startpos, int count) {
		// SQLite reads the limit "startpos,count" as offset then row count; for example, startpos
		// 20 and count 10 return the 21st to 30th children by seqno.
		return query(KEY_PARENTID+"='"+parentId+"'", startpos+","+count);
	}
	
	/**
	 * 根据条件查询节点集合
	 * @param where
	 * @param limit
	 * @return
	 */
	public ArrayList<MTree> query(String where ,String limit) {
		ArrayList<MTree> ret = new ArrayList<MTree>();
		Cursor c = null;
		HycsTreeHelper dbHelper =getHycsTreeHelper();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_NAME);
		// The where text is appended as given, so callers must build and quote it; an empty or
		// null where applies no filter.
		if (!TextUtils.isEmpty(where)) {
			qb.appendWhere(where);
		}
		int numRows = 0;
		try {
			// Rows come back ordered by seqno; a null limit returns all of them.
			c = dbHelper.query(qb, COLS, null, null, KEY_SEQNO, limit);
			numRows = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < numRows; ++i) {
				MTree tree=new MTree();
				// Index 0 (_id) is skipped; indexes 1 to 15 follow the COLS order.
				tree.setId(c.getInt(1));
				tree.setResourceid(c.getInt(2));
				tree.setName(c.getString(3));
				tree.setDesc(c.getString(4));
				tree.setNodetype(c.getString(5));
				tree.setNodetypesub(c.getString(6));
				tree.setIconurl(c.getString(7));
				tree.setSeqno(c.getInt(8));
				tree.setChildnumlimit(c.getInt(9));
				tree.setPublishtime(c.getString(10));
				tree.setDowntime(c.getString(11));
				tree.setPublishdate(c.getString(12));
				tree.setDowndate(c.getString(13));
				tree.setParentid(c.getInt(14));
				tree.setChildnumber(c.getInt(15));

				ret.add(tree);
				c.moveToNext();
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			dbHelper.cleanup();
		}
		Log.d(TAG, String.format("query MTree ,where=(%s),count=%d", where, numRows));
		// Never null: an empty list when nothing matches.
		return ret;

	}
	/**
	 *获取节点下的子节点数量
	 * @param treeId 父节点
	 * @return 子节点真实数量
	 */
	public int getSubTreeCount(int treeId) {
		int result=0;
		HycsTreeHelper dbHelper =getHycsTreeHelper();
		Cursor c=null;
		try {
			// Counts direct children only; a null cursor or any error gives 0.
			c = dbHelper.query("select count(*) from HycsTree where parentid='"+treeId+"'",null);
			if(c==null) return 0;
			c.moveToFirst();
			result=c.getInt(0);
		} catch (Exception e) {
			Log.e(TAG, "" , e);
		} finally {
			if(c!=null)c.close();
			if(dbHelper!=null) dbHelper.cleanup();
		}
		return result;
	}
	
	/**
	 * 递归获取本地树的真实节点的数量，即所有类型为leaf的节点的数量，tree节点不统计在内.
	 * @param treeId
	 * @return
	 */
	public int getSubTreeCountRecursion(int treeId) {
		int count=0;
		List<MTree> subtrees=query(KEY_PARENTID	+ "='"+treeId+"'", null);
		if(subtrees!=null){
			for (MTree t:subtrees) {
				// A leaf counts as one; any other node type adds the leaf count of its own
				// children, so tree nodes themselves are never counted.
				if(t.getNodetype().equalsIgnoreCase("leaf")){
					count++;
				}else count+= getSubTreeCountRecursion(t.getId());
			}
		}else return count;
		return count;
	}
}
