/*
 * Loading screen that, when a network is available, runs start-up work on inithread (user setup,
 * the root tree list, the image list) and then finishes with a result holding a "connected" flag;
 * without a network it finishes at once with that flag false. The worker returns to the UI thread
 * by posting gotoMainTask through handler, at once when DaldaRexConfig.statserver is non-empty and
 * after 4000 ms otherwise.
 */
package com.daldarex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.norvazo.android.HycsConst;
import com.norvazo.android.business.tree.AbsTree;
import com.norvazo.android.business.tree.Type_TreeEnum;
import com.norvazo.android.statistic.Cwtv_StatisticUtil;
import com.norvazo.android.util.ImageUtil;
import com.norvazo.android.util.NetWorkUtil;
import com.daldarex.android.DaldaRexApplication;
import com.daldarex.android.DaldaRexConfig;
import com.daldarex.android.R;
import com.daldarex.android.main;

import java.util.List;

public class InitMain extends Activity {
	/**
	 * Built while the activity is constructed on the UI thread, so tasks that inithread posts
	 * through it run there.
	 */
	Handler handler = new Handler();
	
	boolean isNetA = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.initloading);
		
		isNetA = NetWorkUtil.isNetworkAvailable(this);
		if(isNetA){
			NetWorkUtil.setTimeOut(HycsConst.outTime);
			Cwtv_StatisticUtil.init();
			inithread.start();
		}else{
			gotoMain();
		}
	}
	
	 Runnable gotoMainTask = new Runnable(){
			public void run() {
				gotoMain();
			}
	 };
	 
	
	
	public void gotoMain(){
		Intent it=new Intent();
		 Bundle b = new Bundle();
		 b.putBoolean("connected", isNetA);
		 it.putExtras(b);
		 setResult(RESULT_OK, it);
		 
		 finish();
	}
	
	Thread inithread = new Thread(){
		public void run() {
			DaldaRexApplication.initialUser();
			initRootTree();
			 main.listMap = ImageUtil.getImages(); 
			if(!TextUtils.isEmpty(DaldaRexConfig.statserver)){
				handler.post(gotoMainTask);
			}else{
				handler.postDelayed(gotoMainTask, 4000);
			}
		};
	};
	
	private void initRootTree(){
		int count = 0;
		// At most three tries: a null tree or an empty first page uses up one try, a non-empty
		// page ends the loop, and an exception stops it with no retry.
		while(count < 3){
			try {
				AbsTree tree = AbsTree.createAbsTreeByType(this,Type_TreeEnum.Root);
				if(tree != null){
					List<AbsTree> list = tree.GetDataByPage(this, 0, 100);
					if(list != null && list.size()>0){
						main.rootTrees_Visiable.clear();
						for(AbsTree a:list){
							if(a.getTreeType() != Type_TreeEnum.Search && a.getTreeType() != Type_TreeEnum.Setting){
								main.rootTrees_Visiable.add(a);
								main.rootIdMap.put(a.getTreeType()+"", a.getMTree().getId());
							}
						}
					break;
					}
				}
				count++;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
	}
	
	/**
	 * Consumes every key press while loading runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		return true; 
	} 
}
