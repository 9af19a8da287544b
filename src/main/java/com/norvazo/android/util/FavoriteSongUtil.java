/*
 * Adds or removes songs in the current user's favourites list, list id "1", through MusicApi.
 * addSongFavorite checks the network and the user first, then reports the outcome as one of the
 * FAV_ codes. deleteSongFavorite shows a login toast when needed, otherwise sends the parsed ids,
 * and returns nothing.
 */
package com.norvazo.android.util;

import android.content.Context;
import android.widget.Toast;

import com.norvazo.android.business.User.HycsUser;
import com.norvazo.android.business.musicapi.MusicApi;
import com.norvazo.android.share.MyToast;
import com.daldarex.android.R;

public class FavoriteSongUtil
{
    public static final String TAG = FavoriteSongUtil.class.getSimpleName();
    public static final int FAV_OK = 0;
    public static final int FAV_FAIL_NETWORK = 1;
    public static final int FAV_FAIL_LOGIN = 2;
    public static final int FAV_FAIL_SERVER = 3;
    /**
     * Kept as a string and parsed to int at each call.
     */
    public static final String MYFAVORATE_LIST_ID = "1";

    /**
     * 功能描述：收藏歌曲
     * */
    public static int addSongFavorite(Context context, String songId)
    {
    	System.out.println("begin check network");
    	
        if (!NetWorkUtil.isNetworkAvailable(context)){
            return FAV_FAIL_NETWORK;
        }
        
        HycsUser hycsUser = HycsUser.getCurHycsUser(context);
        if (hycsUser == null){
            // Only a null user counts as logged out here; unlike deleteSongFavorite, isLogin() is
            // not checked.
            return FAV_FAIL_LOGIN;
        }
        
        boolean added = false;
        try
        {
            // A non-numeric songId throws in parseInt, is caught, and leaves added false.
            added = MusicApi.addSong(hycsUser,
                    Integer.parseInt(MYFAVORATE_LIST_ID), 0,
                    Integer.parseInt(songId));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (added)
        {
            return FAV_OK;
        }
        else{
            // A false result and any exception from the call both end up as FAV_FAIL_NETWORK.
            return FAV_FAIL_NETWORK;
        }
    }

    
    
    /**
     * 取消喜爱
     * @param context
     * @param songId
     */
    public static void deleteSongFavorite(Context context, String songId)
    {
        HycsUser hycsUser = HycsUser.getCurHycsUser(context);
        if (hycsUser == null||!hycsUser.isLogin())
        {
        	MyToast.makeMyToast(context, R.string.need_login, Toast.LENGTH_SHORT).show();
            return;
        }
        
        if(songId != null){
            try{
            	 
            	// songId is a comma-separated list, e.g. "12,34" gives {12, 34}. One bad entry
            	// throws before delSong, so nothing is deleted, and a null songId does nothing.
            	String [] songsid =songId.split(",");
            	int [] songIds =new int[songsid.length];
            	for(int i = 0;i < songsid.length;i++){
            		songIds[i] =Integer.parseInt(songsid[i]);
            	}
                MusicApi.delSong(hycsUser, Integer.parseInt(MYFAVORATE_LIST_ID),songIds);
            }catch(Exception e){
            	e.printStackTrace();
            }    
        }
    }
}
