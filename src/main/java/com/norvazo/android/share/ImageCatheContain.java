/*
 * A process-wide bitmap cache keyed by URL strings. getInstance lazily creates one shared
 * instance, and callers read and fill its ImageMemoryMap directly through getImageMemoryCathe. The
 * free methods recycle cached bitmaps, either all at once or for a given list of URLs.
 */
package com.norvazo.android.share;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageCatheContain {
	private final static String TAG = ImageCatheContain.class.getSimpleName();
    private List<Bitmap> recatheImage;
    private ImageMemoryMap imageMemory;
    private static boolean isBusy = false;
    private ImageCatheContain(){
    	recatheImage = new ArrayList<Bitmap>();
    	imageMemory = new ImageMemoryMap();
    }
     
    
	private static ImageCatheContain instance = null;
     
    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static ImageCatheContain getInstance(){
        if(instance==null){
            instance = new ImageCatheContain();
        }
        return instance;
    }
    
    /**
     * 为统一管理图片 ，将当前 map 暴露
     * @return
     */
    public ImageMemoryMap getImageMemoryCathe(){
    	return this.imageMemory;
    }
    
    //将缓存物件 清除
    public void freeImageMemory(){
    	if(imageMemory!=null){
    		   isBusy = true;
    		   // Already-recycled bitmaps are skipped, and an exception while recycling one bitmap
    		   // is printed without stopping the rest.
    		   for(Bitmap bt :imageMemory.values()){
    			   if(!bt.isRecycled()){
    				   try{
    				   bt.recycle();
    				   }catch(Exception e){
    					   e.printStackTrace();
    				   }
    			   }
    		   }
    		   isBusy = false;
    	}
    	// Emptying the map after recycling keeps lookups from handing out recycled bitmaps.
    	imageMemory.clear();
    }
    public void freeImageMemoryByUrl(ArrayList<String> imageUrlList){
    	if(imageMemory!=null&&imageUrlList!=null){
    		 isBusy = true;
    		 Log.d(TAG, "////////freeMapby UrlList");
    		 for(String url : imageUrlList){
    			  // URLs with no cached bitmap are ignored; each one that is found is recycled and
    			  // removed together.
    			  Bitmap bt =imageMemory.get(url);
    			  if(bt!=null){
    				  bt.recycle();
    				  imageMemory.remove(url);
    			  }
    		 }
    		 isBusy = false;
    	}
    }
//用于Map中引用Bitmap
    public class ImageMemoryMap extends HashMap<String, Bitmap>{
    	
    	//判断当前地址的资源是否在缓存中已经有
    	public boolean isCathe(String url){
    		// A key mapped to null counts as not cached.
    		if(this.containsKey(url)&&this.get(url)!=null){
    			return true;
    		}
    		return false;
    	}
    }

}
