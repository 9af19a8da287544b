/*
 * Keeps a local SQLite copy of a remote tree in step with the server, and answers node lookups
 * from it. Network reads build a query URI and parse the returned XML into MTree objects. The
 * static updateTree then chooses between a full refresh from the root and separate refreshes of
 * the first-level branches. Every refresh follows a fixed order: copy the main database file to
 * the backup path, write the changed branches through the backup DAO, then move the backup file
 * back over the main one. Lookup methods pass through to the main DAO and return null or zero when
 * it is absent.
 */
package com.norvazo.android.business.tree;

import android.content.Context;
import android.util.Log;

import com.norvazo.android.HycsConst;
import com.norvazo.android.exception.HycsAppException;
import com.norvazo.android.util.FileUtils;
import com.norvazo.android.util.HycsXmlPullParser;
import com.norvazo.android.util.NetWorkUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 树形结构加载逻辑类，包括从网络拉取树形结构，和树形结构数据访问方法
 * 
 *  
 */

public class HycsTreeBll {
	private static final String Tag = HycsTreeBll.class.getSimpleName();
	// 解析XML时使用的根节点名称
	public static final String XstreamTag = "tree";
	/**
	 * Path segment appended to the tree server URL on every fetch.
	 */
	private static String path = "versiontree";
	/**
	 * Comma-separated attribute names sent as the attrs parameter on every fetch.
	 */
	private static String attrs = "id,resourceid,name,desc,nodetype,nodetypesub,iconurl,seqno,childnumlimit,publishtime,downtime,publishdate,downdate,parentid,childnumber";

	/**
	 * Default only; the constructor always overwrites it with the caller's version id.
	 */
	private int versionId = HycsConst.versionid;
	private Context context;
	private HycsTreeDao dao;
	/**
	 * DAO built with the backup flag; refresh writes go through it, while change checks read
	 * through dao.
	 */
	private HycsTreeDao dao_backup;

	public HycsTreeBll(Context context, int versionId) {
		this.context = context;
		this.versionId = versionId;
		dao= HycsTreeDao.getInstance(context);
		dao_backup = HycsTreeDao.getInstance(context, true);
	}
	/**
	 * 从网络获取树结构
	 * 
	 * @param treeId
	 * @param floor
	 * @param startpos
	 * @param count
	 * @return
	 */
	public MTree getMTreeFromNet(int treeId, int floor, int startpos, int count) {
		// The caller's offset is zero-based and the server gets a one-based start, clamped to at
		// least 1: 0 becomes 1, and -5 becomes -4 and then 1.
		startpos++;
		startpos = startpos<1?1:startpos;
		try {
			List<NameValuePair> qparams = new ArrayList<NameValuePair>();
			qparams.add(new BasicNameValuePair("versionId",String.valueOf(versionId)));
			qparams.add(new BasicNameValuePair("id", String.valueOf(treeId)));
			qparams.add(new BasicNameValuePair("floor", String.valueOf(floor)));
			qparams.add(new BasicNameValuePair("attrs", attrs));
			qparams.add(new BasicNameValuePair("startpos", String.valueOf(startpos)));
			qparams.add(new BasicNameValuePair("count", String.valueOf(count)));
			URI uri = NetWorkUtil.createUriNotWithSuffix(HycsConst.SERVER_URL_TREE, path, qparams);
			Log.d(Tag, "Uri=: "+uri.toString());
			InputStream is = NetWorkUtil.getInputStreamFromNet(uri);
			return getHycsTree(is);
		} catch (Exception e) {
			// Any network or parse failure surfaces as HycsAppException, carrying the caught
			// exception's cause.
			throw new HycsAppException("getMTreeFromNet error",e.getCause());
		}

	}

	/**
	 * 根据XML输入流实例化Tree对象
	 * @param is XML输入流
	 * @return
	 */
	private MTree getHycsTree(InputStream is){
		MTree rev = null;
		HycsXmlPullParser parser = new HycsXmlPullParser();
		try {
			// A null stream skips parsing, so the method returns null.
			if (is != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				StringBuffer buffer = new StringBuffer();
				String line;
				int linenum=0;
				boolean needAddTag=false;
				//为xstream增加根节点
				while ((line = reader.readLine()) != null) {
					// Only the second line is checked. When it opens <trees>, a <tree> wrapper is
					// inserted before it and closed after the last line, so the parser finds the
					// root it has aliased to MTree. For example, a first line followed by
					// <trees>…</trees> becomes that first line, then
					// <tree><trees>…</trees></tree>.
					if(linenum==1&&line.startsWith("<trees>")){
						needAddTag=true;
						buffer.append("<"+XstreamTag+">");
					}
					buffer.append(line + "\n");
					linenum++;
				}
				if(needAddTag) buffer.append("</"+XstreamTag+">");
				String xml=buffer.toString();
				// The alias must be registered before fromXML so that the root element maps to
				// MTree.
				parser.alias(XstreamTag, MTree.class);
				rev = (MTree) parser.fromXML(xml);
			}
		} catch (Exception e) {
			Log.e(Tag, "", e);
			throw new HycsAppException("getHycsTree error",e.getCause());
		} finally {
			// Parser state is cleared and the stream closed on every path; the empty catch absorbs
			// close errors, including those from a null stream.
			parser.clear();
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		return rev;
	}

	/**
	 * 复制数据库到备份数据库
	 * @return
	 */
	private boolean copyDatabaseToBackup() {
		boolean flag = false;
		try {
			File TreeDb = context.getDatabasePath(HycsTreeHelper.DB_NAME);
			File backupTreeDb = context.getDatabasePath(HycsTreeHelper.DB_NAME_BACKUP);
			FileUtils.moveFile(TreeDb, backupTreeDb);
			// Success only when a file exists at the backup path and its length equals that of the
			// main database file after the move; any exception leaves the result false.
			flag = backupTreeDb.exists() && backupTreeDb.length()==TreeDb.length();
		} catch (Exception e) {
			Log.e(Tag, "", e);
		}
		return flag;
	}

	/**
	 * 备份数据库反向复制为正式数据
	 * @return
	 */
	private boolean reverseDb(){
		boolean flag = false;
		try {
			File TreeDb = context.getDatabasePath(HycsTreeHelper.DB_NAME);
			File backupTreeDb = context.getDatabasePath(HycsTreeHelper.DB_NAME_BACKUP);
			// Moves the backup file, which holds the refreshed data, back over the main database
			// path.
			FileUtils.moveFile(backupTreeDb,TreeDb);
		} catch (Exception e) {
			Log.e(Tag, "", e);
		}
		return flag;
	}

	/**
	 * 从网络更新树的一级节点
	 * @param treeId 一级节点id
	 * @param isFirstLevel 是否是第一级
	 * @return
	 */
	protected boolean updateTreeToDatabase(int treeId, boolean isFirstLevel) {
		try {
			// A one-floor fetch of up to 1000 entries is enough to compare the node itself with
			// its stored record.
			MTree mTree=getMTreeFromNet(treeId, 1,0,1000);

			if(mTree!=null){
				MTree mTreeDatabase=dao.getMTreeByTreeId(treeId);
				// Compared with MTree.equals against the main database; a missing local record
				// (null) counts as changed.
				boolean isTreeChanged=!mTree.equals(mTreeDatabase);
				if(isTreeChanged){
					// The branch is removed from the backup database before the ten-floor fetch is
					// inserted, so stale descendants do not survive.
					dao_backup.deleteTreeRecursion(treeId);
					MTree mTreeRecursion=getMTreeFromNet(treeId,10,0,1000);
					if(mTreeRecursion!=null){
						// First-level branches hang directly off the root, so their parentid is
						// forced to 0.
						if(isFirstLevel) mTreeRecursion.setParentid(0);
						dao_backup.insertRecursion(mTreeRecursion);
						Log.d(Tag, "更新一级节点  id="+String.valueOf(treeId) );
					}
				}else{
					Log.d(Tag, "不需要更新一级节点  id="+String.valueOf(treeId) );
				}

			}
			return false;
		} catch (Exception e) {
			throw new HycsAppException("updateTreeToDatabase error",e.getCause());
		}
	}

	/**
	 * 根据资源ID获取对应的树节点
	 * @param resourceId 资源ID
	 * @return
	 */
	public MTree getMTreeByResourceId(int resourceId) {
		MTree tree=null;
		if(dao!=null) tree=dao.getMTreeByResourceId(resourceId);
		return tree;
	}
	/**
	 * 根据TreeID获取树结构
	 * @param treeId TreeId
	 * @return
	 */
	public MTree getMTreeByTreeId(int treeId) {
		MTree tree=null;
		if(dao!=null) tree=dao.getMTreeByTreeId(treeId);
		return tree;
	}

	/**
	 * 获取节点下的子节点
	 * @param parentId 父节点ID
	 * @param startpos 
	 * @param count
	 * @return
	 */
	public ArrayList<MTree> getSubTreesByTreeId(int parentId,int startpos, int count) {
		ArrayList<MTree> trees=null;
		// startpos is passed on as a zero-based row offset, not shifted like the network start.
		if(dao!=null) trees=dao.getSubTreesByTreeId(parentId,startpos, count);
		return trees;
	}
	/**
	 * 获取节点下的子节点数量
	 * @param treeId 父节点ID
	 * @return 子节点真实数量
	 */
	public int getSubTreeCount(int treeId) {
		int rev=0;
		if(dao!=null) rev=dao.getSubTreeCount(treeId);
		return rev;
	}
	/**
	 * 根据节点子类型获取本地树节点
	 * @param nodetypesub 节点子类型
	 * @return
	 */
	public MTree getMTreeByNodetypesub(String nodetypesub ) {
		MTree ret=null; 
		// 转义单引号，避免拼接到SQL中出错
		String pattern=nodetypesub==null?null:nodetypesub.replace("'", "''");
		// Prefix match on nodetypesub; query orders rows by seqno, so only the lowest-seqno match
		// is returned. For example, "vip" matches both "vip_a" and "vip_b" and yields whichever
		// has the smaller seqno.
		ArrayList<MTree> list=dao.query("nodetypesub like '"+pattern+"%'", null);
		if(list!=null&&list.size()>0){
			ret=list.get(0);
		}
		return ret;
	}

	/**
	 * 检测本地树数据是否要更新
	 * @return
	 */
	private  boolean isNeedUpdate(){
		// Fetches the root's children one floor deep and reports true if any child differs from
		// its stored record; network or parse failures are logged and give false.
		boolean needUpdate=false;
		boolean value=false;
		try {
			MTree mTree=getMTreeFromNet(0, 1,0,1000);
			if(mTree==null) return needUpdate;
			for (MTree m:mTree.getTrees()) {
				MTree mTreeDatabase=dao.getMTreeByTreeId(m.getId());
				if(!m.equals(mTreeDatabase)){
					value=true;
				}
			}

		} catch (Exception e) {
			Log.e(Tag, "", e);
		}
		Log.d(Tag, "需要更新数据库:"+String.valueOf(value));
		needUpdate=value;
		return needUpdate;
	}

	/**
	 * 更新本地树结构
	 * @param context
	 * @param versionId
	 */
	public static void updateTree(Context context,int versionId) {
		try {
			HycsTreeBll bll=new HycsTreeBll(context, versionId);
			MTree mTreeNet=bll.getMTreeFromNet(0, 1,0,1000);
			// A full refresh from the root runs when the fetch gives nothing, has no child list,
			// or has a child count that differs from the local count of rows with parentid 0.
			// Otherwise only the first-level branches are checked.
			if(mTreeNet==null||mTreeNet.getTrees()==null ||mTreeNet.getTrees().size()!=bll.getSubTreeCount(0)){
				// The try block is the body of this if, so no update runs unless the copy to the
				// backup path reports success.
				if(bll.copyDatabaseToBackup())
				try {
					bll.updateTreeToDatabase(0,false);
					Log.d(Tag, "从根节点开始更新,update From Root");
					// Reached only if updateTreeToDatabase did not throw; on failure the error is
					// logged and the backup file is not moved back.
					bll.reverseDb();//数据从备份库拷贝到正式库
				} catch (Exception e) {
					Log.i(Tag,"", e);
				}
			}else if(bll.isNeedUpdate()){
				if(bll.copyDatabaseToBackup())
				try {
					for (MTree m:mTreeNet.getTrees()) {
							// Each first-level child is refreshed on its own; unchanged ones are
							// skipped inside updateTreeToDatabase.
							bll.updateTreeToDatabase(m.getId(),true);
					}
					bll.reverseDb();//数据从备份库拷贝到正式库
				} catch (Exception e) {
					Log.i(Tag,"", e);
				}
			}

		} catch (Exception e) {
			Log.e(Tag, "", e);
		}
	}
}
