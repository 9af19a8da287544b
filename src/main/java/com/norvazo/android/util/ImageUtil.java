/*
 * Keeps the home carousel images. updateImages fetches a list of image URLs from the server. When
 * any URL is new, it wipes the home folder and the "homeimagepath" preferences, then downloads
 * each image, draws it over the p_bg background, saves it as a PNG and records the URL with the
 * file path. getImages later reads those paths back as finished bitmaps, or falls back to five
 * bundled pictures p0–p4 drawn over the same background. The preferences file and the home folder
 * are the shared state, and updateImages rewrites both together.
 */
package com.norvazo.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norvazo.android.HycsConst;
import com.daldarex.android.DaldaRexApplication;
import com.daldarex.android.DaldaRexConfig;
import com.daldarex.android.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImageUtil {
	/**
	 * Name of the preferences file whose entries map each downloaded image URL to the PNG path it
	 * was saved under.
	 */
	public static final String HOME_IMAGE_PATH ="homeimagepath"; 
	
	/**
	 * This is resolved once, when the class loads, so DaldaRexApplication.myContext must already be
	 * set before ImageUtil is first touched.
	 */
	public static final String HOMEIMAGEDIRS = DaldaRexApplication.myContext.getFilesDir().toString()+"/home";
	
	 /**
     * 获得大轮播图地址的列表
     */
	public static List<String> getAdvPicsUrlList(){
    	
    	// Stays null if sending or parsing throws; updateImages treats a null list as nothing to
    	// update.
    	List<String> addressList = null;
    	
    	 String url = HycsConst.SERVER_CONFIG + "hycsadv/getadvpics?positionid=100001&productid=" + HycsConst.productid + "&device_type=" + HycsConst.device_version + "&version=" + HycsConst.version;
         System.out.println("url:"+url);
     	InputStream is = null;
		try {
			is = DaldaRexConfig.send(url);
			System.out.println("is:"+is);
			addressList = XMLUtil.parseAdvpicsAdddress(is); 
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// The stream is closed here on every path, including when parsing threw.
			if (is!=null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
     	return addressList;
    }
	 /**
     * 获取已经跟背景图合成之后的图片list
     */
    public static List<Bitmap> getImages(){
    	
    	List<Bitmap> list = new ArrayList<Bitmap>();
    	
    	SharedPreferences sp = DaldaRexApplication.myContext.getSharedPreferences(HOME_IMAGE_PATH, Context.MODE_PRIVATE);
    	// Every value is a file path, because updateImages only ever stores strings in this file.
    	Map<String, String> map = (Map<String, String>) sp.getAll();
    	
    	Bitmap p_bg = null;
	 	// Decoded once and shared by every fallback drawing in the loop below.
	 	p_bg = BitmapFactory.decodeResource(DaldaRexApplication.myContext.getResources(), R.drawable.p_bg);
	 	
    	// Fewer than five saved entries means the five bundled defaults are shown instead. This
    	// happens after a partial download or when the server list is shorter than five.
    	if (map.size()>=5) {  //如果缓存有不少于5张图片 说明之前下载过图片 直接遍历图片加载图片添加光圈
    		for (String url : map.values()) {
    			Bitmap tempb = null;
    			tempb = BitmapFactory.decodeFile(url);
				// A stored file was already drawn over the background when it was saved, so it is
				// added as decoded. Only a file that cannot be decoded is replaced by p0 drawn
				// over the background.
				if (tempb!=null) {
					list.add(tempb);
				}else {
					tempb = BitmapFactory.decodeResource(DaldaRexApplication.myContext.getResources(), R.drawable.p0);
					if (tempb!=null) {
				 		list.add(ShadeUtil.drawBitmap(p_bg, tempb));
				 		
				 		//把旧的图片回收
						if (!tempb.isRecycled()) {
							tempb.recycle();
						}
				 	}
				}
			}
			// p_bg is recycled only after the loop because each fallback draws on it. The default
			// branch skips this step because addDefaultImgToList recycles the background itself.
			if (p_bg != null) {
				p_bg.recycle();
			}
		}else {
			addDefaultImgToList(list, p_bg);  //加入5张默认的图片
		}
    	 
	 	return list;
    }
    
    /**
     * 加载默认图片
     * @param list  List<Bitmap>
     * @param grayRectangleBitmap 背景图
     */
    public static void addDefaultImgToList(List<Bitmap> list, Bitmap grayRectangleBitmap){
    	// Each source picture is recycled right after it is drawn over the background, so the list
    	// keeps only the drawn results.
    	Bitmap temp = BitmapFactory.decodeResource(DaldaRexApplication.myContext.getResources(), R.drawable.p0);
 		if (temp!=null) {
 			list.add(ShadeUtil.drawBitmap(grayRectangleBitmap, temp));
 			temp.recycle();
		}
 		
 		temp = BitmapFactory.decodeResource(DaldaRexApplication.myContext.getResources(), R.drawable.p1);
 		if (temp!=null) {
 			list.add(ShadeUtil.drawBitmap(grayRectangleBitmap, temp));
 			temp.recycle();
		}
 		
 		temp = BitmapFactory.decodeResource(DaldaRexApplication.myContext.getResources(), R.drawable.p2);
 		if (temp!=null) {
 			list.add(ShadeUtil.drawBitmap(grayRectangleBitmap, temp));
 			temp.recycle();
		}
 		
 		temp = BitmapFactory.decodeResource(DaldaRexApplication.myContext.getResources(), R.drawable.p3);
 		if (temp!=null) {
 			list.add(ShadeUtil.drawBitmap(grayRectangleBitmap, temp));
 			temp.recycle();
		}
 		
 		temp = BitmapFactory.decodeResource(DaldaRexApplication.myContext.getResources(), R.drawable.p4);
 		if (temp!=null) {
 			list.add(ShadeUtil.drawBitmap(grayRectangleBitmap, temp));
 			temp.recycle();
		}
 		
 		// This recycles the caller's background, so the caller must not use it after this call.
 		if (grayRectangleBitmap != null) {
 			grayRectangleBitmap.recycle();
		}
    }
    
    /**
     * 更新图片
     */
    public static void updateImages(){
    	
    	Bitmap p_bg = null;
    	
    	p_bg = BitmapFactory.decodeResource(DaldaRexApplication.myContext.getResources(), R.drawable.p_bg);
    	//从服务器下载图片并加上背景后存储至应用目录
    	List<String> list = getAdvPicsUrlList();
    	// A null list, meaning the fetch failed, leaves the saved images and preferences
    	// untouched.
    	if(list!=null){
    		
    		SharedPreferences sp = DaldaRexApplication.myContext.getSharedPreferences(HOME_IMAGE_PATH, Context.MODE_PRIVATE);
    		//判断是否需要下载图片   	
    		boolean isNeedUpdate = false;
    		// A single URL missing from the preferences triggers a full refresh. If every URL is
    		// already a key, the cache is kept, even when old entries for other URLs remain.
    		for (String string : list) {
    			if (!sp.contains(string)) {
    				isNeedUpdate  = true;
    				break;
				}
			}
    		System.out.println(new StringBuilder("isNeedUpdate").append(isNeedUpdate).toString());
    		if (isNeedUpdate) {
    			try {
    				
    				File file = new File(HOMEIMAGEDIRS);
    				if (!file.exists()) {
						file.mkdir();
					}
    				
    				// Old PNGs and all preference entries are removed before downloading, so
    				// neither keeps images from the previous list.
    				File[] files = file.listFiles();
    				if (files!=null&&files.length>0) {
						for (File f : files) {
							f.delete();
							System.out.println("deleter  old  推官栏目的图片");
						}
					}
    				
    				SharedPreferences.Editor editor = sp.edit();  //清空所有的数据 重新保存
    				editor.clear();
    				editor.commit();
    				
	    			// Each URL has its own try block, so a failed download or undecodable image is
	    			// skipped and the loop goes on. That URL stays unsaved, so the next update
	    			// finds it missing and refreshes again.
	    			for (String url : list) {
	    				
	    				System.out.println(url);
						
						InputStream in = null;
	    				FileOutputStream fos = null;
	    				try {
	    					URL myFileUrl = new URL(url);
	    					in = myFileUrl.openStream();  //打开图片流 获取图像
	    					byte[] b = convertInputStreamToByteArray(in);
	    					Bitmap bitmap  = BitmapFactory.decodeByteArray(b, 0, b.length);
	    					if (bitmap!=null) {
	    						bitmap = ShadeUtil.drawBitmap(p_bg, bitmap);
	    						String fileName = ShadeUtil.getFileName(url);
	    						// The name comes from ShadeUtil.getFileName(url), and the same
	    						// full path is stored below as the preference value for that URL.
	    						fos = new FileOutputStream(new StringBuilder(HOMEIMAGEDIRS).append("/").append(fileName).toString());
	    						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos); //转换成PNG格式存储
	    						editor.putString(url, new StringBuilder(HOMEIMAGEDIRS).append("/").append(fileName).toString()) ;  //将图片的路径存储起来
	    						// Committing after each image keeps the preferences in step with
	    						// the files already written if a later URL fails.
	    						editor.commit();
	    						fos.flush();

	    					}
	    				} catch (Exception e) {
	    					e.printStackTrace();
	    				}finally {
	    					try {
	    						if (in!=null) {
	    							in.close();
								}
	    						if (fos!=null) {
									fos.close();
								}
	    					} catch (IOException e) {
	    						e.printStackTrace();
	    					}
	    				}
					}
	    		} catch (Exception e) {
	    			// 更新失败时静默结束
	    		}
    		}else {
    			return;
    		}
    	}
    }
    
    /**
     *  convert InputStream to byte[]
     * @param is
     * @return
     * @throws IOException
     */
    public static byte[] convertInputStreamToByteArray(InputStream is) throws IOException{
    	// Reads 512-byte chunks until read returns -1 and returns every byte read. The stream is
    	// not closed here, so the caller must close it.
    	BufferedInputStream bis = new BufferedInputStream(is);
    	ByteArrayOutputStream bao = new ByteArrayOutputStream();
    	
    	byte[] tempbuffer = new byte[512];
    	int number = 0;
    	while ((number = bis.read(tempbuffer))!=-1) {
    		bao.write(tempbuffer,0,number);
    		bao.flush();
		}
    	return bao.toByteArray();
    }
}
