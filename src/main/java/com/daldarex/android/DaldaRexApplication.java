/*
 * Sets up the process-wide state the app needs, by overriding onCreate. It stores the application
 * context in a static field, starts and binds the music service, copies the bundled tree database
 * out of the assets when needed, and starts an endless background loop that refreshes the tree and
 * the player's song list. The binding callback writes the binder into a static field; getService
 * polls that field, and loadService runs that wait on a worker thread and hands the service to a
 * callback on the static handler's thread. Other static helpers log the stored user in again,
 * probe the network and broadcast the result, and copy streams to files; the instance also keeps a
 * list of activities.
 */
package com.daldarex.android;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.norvazo.android.HycsConst;
import com.norvazo.android.basic.HycsPreferences;
import com.norvazo.android.basic.UpdateService;
import com.norvazo.android.business.User.HycsUser;
import com.norvazo.android.business.User.MUserProfile;
import com.norvazo.android.business.musicapi.MusicApi;
import com.norvazo.android.business.musicapi.MusicList;
import com.norvazo.android.business.musicapi.Song;
import com.norvazo.android.business.tree.AbsLeaf;
import com.norvazo.android.business.tree.AbsTree;
import com.norvazo.android.exception.HycsUncaughtExceptionHandler;
import com.norvazo.android.media.player.IMusicService;
import com.norvazo.android.share.MusicPlayMonitor;
import com.norvazo.android.util.DefaultUserUtil;
import com.norvazo.android.util.HycsMultiThread;
import com.norvazo.android.util.NetWorkUtil;
import com.daldarex.android.filter.FilterFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DaldaRexApplication extends Application{
	static final String TAG = DaldaRexApplication.class.getSimpleName();

	/**
	 * Filled and emptied only through addActivity and removeActivity; getActivityList returns this
	 * same list, so callers see and can change the live contents.
	 */
	private List<Activity> hycsActivitys = new ArrayList<Activity>();
	private Bitmap userProtrait;
	private MUserProfile userProfile;
	public Bitmap getUserProtrait() {
		return userProtrait;
	}

	public MUserProfile getUserProfile() {
		return userProfile;
	}

	public List<Activity> getActivityList() {
		return hycsActivitys;
	}

	/**
	 * Reads the stored user. A non-zero uid is logged in again on a new thread with the stored
	 * name and password. A zero uid is logged in on the calling thread with DefaultUserUtil.Suffer
	 * plus the "serino" preference, and only when that preference is non-null. Errors are printed,
	 * never thrown, and myContext must already be set by onCreate.
	 */
	public static void initialUser(){
		try {
			HycsUser user = HycsUser.getCurHycsUser(myContext);
			if (user != null ) {
				if(user.getUser().getUid()!=0){
					new Thread(){
						public void run() {
							try {
								HycsUser newUser = HycsUser.Login(myContext, user
										.getUser().getName(), user.getUser().getPassword());
								Log.d(TAG, "new User session "+newUser.getSession());
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					}.start();
				}else{
					String seri = HycsPreferences.getString_DefaultPreference(myContext, "serino");
					if (seri != null ) {
						HycsUser.Login(myContext, DefaultUserUtil.Suffer+seri, "<DEFAULT_USER_PASSWORD>");
					}
					
				}
				
				
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final String DATABASE_NAME = "databox.db";
	private static final String PACKAGE_PATH = "com.daldarex.android";
	public static final String DATABASE_TREE = "hycsdb_tree";
	/**
	 * Set in onCreate; every static helper here reads it, so none of them can run before the
	 * Application is created.
	 */
	public static Context myContext;
	/**
	 * All three paths sit under the app's private databases directory, the same directory that
	 * restoreDatabase creates.
	 */
	public static final String DATABASE_FILE = Environment.getDataDirectory()
			+ "/data/" + PACKAGE_PATH + "/databases/" + DATABASE_NAME;
	public static final String DATABASE_TREEFILE = Environment
			.getDataDirectory() + "/data/" + PACKAGE_PATH + "/databases/"
			+ DATABASE_TREE;
	public final static String FONTFILE_YaHei = Environment
			.getDataDirectory()
			+ "/data/"
			+ PACKAGE_PATH
			+ "/databases/MSYH.TTF";

	public static HycsMultiThread<ImageView>loadImage = new HycsMultiThread<ImageView>(5);

	/**
	 * Each call builds a new callback. On connect it links deathRecipient to the binder, so
	 * binderDied runs if the service process dies, and then publishes the binder in hycsService.
	 * On disconnect it clears the field, so getService waits again.
	 */
	ServiceConnection new_connection() {
		return new ServiceConnection() {
			
			
			public void onServiceDisconnected(ComponentName name) {
				hycsService = null;
			}
			
			public void onServiceConnected(ComponentName name, IBinder service) {
				try {
					service.linkToDeath(deathRecipient, 0);
					Log.d(TAG, "onServiceConnected");
					hycsService = (IMusicService) service;
					Log.i("aaa", "app"+hycsService);
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
		};
	}
	
	/**
	 * Reuses the existing connection when there is one; BIND_AUTO_CREATE creates the service if it
	 * is not running.
	 */
	private void Bind() {
		if (conn == null)
			conn = new_connection();
		Log.d(TAG, "Bind");
		bindService(musicServiceIntent, conn, Context.BIND_AUTO_CREATE);
	}
	
	private ServiceConnection conn;
	/**
	 * Static so getService and loadService can reach it from any thread without an instance; it is
	 * null until onServiceConnected runs.
	 */
	private static IMusicService hycsService;
	private Intent musicServiceIntent = new Intent(HycsConst.ACTION_MUSICSERVICE);
	
	
	/**
	 * Recovers from a dead service process: it clears the cached binder, builds a fresh
	 * connection, restarts the service and then binds with flags 0. With flags 0 the bind does not
	 * create the service itself, so it depends on the startService call made just before it.
	 */
	IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
		
		@Override
		public void binderDied() {
			hycsService = null;
			Log.d(TAG, "Binder died, trying to reconnect");
			conn = new_connection();
			if (!stopService(musicServiceIntent))
				Log.d(TAG, "service not stopped");

			if (startService(musicServiceIntent) == null)
				Log.d(TAG, "service not started");
			else
				Log.d(TAG, "started service");

			if (!bindService(musicServiceIntent, conn, 0))
				Log.d(TAG, "cannot bind service");
			else
				Log.d(TAG, "service bound");
		}
	};

	static Handler handler = new Handler();

	public static interface IExcuteService {

		void execute(IMusicService service) throws Exception;
	}

	// Blocks until the music service has been bound.
	public static IMusicService getService() {
		// The loop sleeps before its first check, so even with the service already bound the call
		// takes about 200 ms. Because it blocks, it belongs off the main thread, as loadService
		// uses it.
		long a = System.currentTimeMillis();
		do {
			SystemClock.sleep(200);
		} while (hycsService == null);
		long b = System.currentTimeMillis();
		
		Log.i(TAG, "time="+String.valueOf(b-a));
		return hycsService;
	}

	/**
	 * Waits on a new thread, then posts op to the static handler. op therefore runs on the thread
	 * whose Looper that handler captured when the class was initialised. A failure inside op is
	 * only logged.
	 */
	public static void loadService(final IExcuteService op) {
		new Thread() {
			public void run() {
				final IMusicService service = getService();

				handler.post(new Runnable() {
					public void run() {
						try {
							 op.execute(service);
						} catch (Exception e) {
							 Log.e(TAG, e.toString());
						}
					};
				});
				

			};
		}.start();
	}

	@Override
	public void onCreate() {
		try {
			// myContext must be set before DaldaRexConfig.init's threads, the refresh thread and
			// restoreDatabase use it. An exception skips the later steps, but super.onCreate still runs.
			myContext = getApplicationContext();
			DaldaRexConfig.init();
			Thread.setDefaultUncaughtExceptionHandler(new HycsUncaughtExceptionHandler());
			startService(new Intent(this, UpdateService.class));

			
			// 1200000 ms is 20 minutes between passes of the refresh loop.
			updateHycsTreeDb(1200000);
			Log.i("xx", "1");
			// Starting the service before binding keeps it alive on its own terms; Bind then
			// supplies the binder that getService waits for.
			startService(musicServiceIntent);
			Log.i("xx", "2");
			Bind();
			restoreDatabase(myContext);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		super.onCreate();

	}

	private void updateHycsTreeDb(final int time){
		// Waits 10 s, then loops forever. Trace: on pass 1 count is 0, so the tree updates and
		// count becomes 1; passes 2 and 3 skip; on pass 4 count is 3, so the tree updates and
		// count resets. The tree therefore refreshes every third pass, which with 20 minutes is
		// hourly, while the list refreshes on every pass.
		new Thread(){
			public void run() {
				SystemClock.sleep(1000*10);
				int count=0;
				for(;;){
					
					if(count%3==0){
						AbsTree.UpdateTree(DaldaRexApplication.this);
						count=0;
					}
					updateList();
					count++;
					SystemClock.sleep(time);
				}
			};
		}.start();
	}
	
	/**
	 * Picks the refresh by play flag. Flag 0 reloads the first PLAY_LENGTH songs from
	 * main.playTree's current leaf. Flag 2 re-runs the search with MusicPlayMonitor's stored key,
	 * count and position. Any other flag, a null service or a missing tree, leaf or list leaves
	 * the player's songs unchanged.
	 */
	private void updateList(){
		Log.d(TAG, "开始更播放列表");
		loadService(new DaldaRexApplication.IExcuteService() {
			
			@Override
			public void execute(IMusicService service) throws Exception {
				if(service != null){
					Log.d(TAG, "service不为空");
					if (MusicPlayMonitor.getInstance().getPlayFlag()==0) {
					
						if (main.playTree != null) {
							AbsLeaf playLeaf = main.playTree.getLeaf();
							if (playLeaf != null) {
								Log.d(TAG, "去歌曲");
								MusicList details = playLeaf
										.getMusicList(myContext, 0, HycsConst.PLAY_LENGTH);
								if (details != null) {
									List<Song> songs = details.getSongs();
									if (songs != null) {
										List<Song> playlist = new ArrayList<Song>();
										// Drops null entries and songs with an empty name or media
										// URL; of three songs where one has no URL, two reach
										// setSongs.
										for (Song srcsong : songs) {
											if (srcsong != null
													&& !TextUtils.isEmpty(srcsong
															.getName())
													&& !TextUtils.isEmpty(srcsong
															.getMediaUrl())) {
												playlist.add(srcsong);
											}
										}
										service.setSongs(playlist);
										return;
									}
								}
							}
						}
						
					}else if(MusicPlayMonitor.getInstance().getPlayFlag()==2){
						Log.d(TAG, "开始搜索列表刷星");
						 try {
	                        MusicList result = MusicApi.songSearch(MusicPlayMonitor.searchKey, 0,
	                                MusicPlayMonitor.searchCount, MusicPlayMonitor.searchpos,false);
	                        if (result != null) {
	                            // 音乐列表
	                            List<Song> slist = result.getSongs();
	                            // An empty search result keeps the current list rather than
	                            // clearing the player.
	                            if (slist != null && slist.size() > 0) {
	                            	service.setSongs(slist);
	                            	Log.d(TAG, "搜索列表的长度是"+slist.size());
	                            }
	                         }
	                    } catch (Exception e) {
	                            e.printStackTrace();
	                    }
					}

				}
				
				
			}
		});
	}
	
	
	/**
	 * Returns false only when an exception occurs and true otherwise. A tree database over 10000
	 * bytes is kept as it is. A missing file is created, and a smaller one is deleted and
	 * recreated; in both cases the asset of the same name is then copied into it.
	 */
	public static boolean restoreDatabase(Context context) {

		File dbFileDir = new File(Environment.getDataDirectory() + "/data/"
				+ PACKAGE_PATH + "/databases/");
		if (!dbFileDir.exists()) {
			// mkdir creates only the last directory level, so this relies on the parent data
			// directory already existing.
			dbFileDir.mkdir();
			Log.d("newmkdir", "initDatabase mkdir....");
		}

		File dbFile = new File(DATABASE_FILE);
		File dbFileTree = new File(DATABASE_TREEFILE);
		try {
			if (dbFileTree.exists() && dbFileTree.length() > 10000){
				Log.d(TAG, "ddddddddddd db  exixt");
				
			}
			else{
				if (!dbFileTree.exists()){
					dbFileTree.createNewFile();
					Log.d(TAG, "ddddddddddd db  notex");
				}
				else  {
					dbFileTree.delete();
					dbFileTree.createNewFile();
					Log.d(TAG, "ddddddddddd db  is small");
				}
				InputStream myDatabaseFile = context.getAssets().open(
						DATABASE_TREE);
				write2FileDestination(myDatabaseFile, dbFileTree);

			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("error", "[restoreDatabase] error", e);
			return false;
		}
		return true;
	}

	/**
	 * Shared between the probe thread and its timer: each probe resets it to null, and the timer
	 * reads it 5 s later to decide the result.
	 */
	static InputStream connectis = null;
	public static String NET_CHECK_TYPE="CHECK_TYPE";
	public static String NET_TEST_TYPE_QUERY="NET_TEST_TYPE_QUERY";
	public static String NET_TEST_TYPE_LOGIN="NET_TEST_TYPE_LOGIN";
	public static String NET_TEST_TYPE_FAV="NET_TEST_TYPE_FAV";
	public static String NET_TEST_TYPE_PLAYING="NET_TEST_TYPE_PLAYING";
	public static String NET_TEST_TYPE_DEFAULT="NET_TEST_TYPE_DEFAULT";
	/**
	 * Does nothing when NetWorkUtil reports no network. If the connection has not yielded a stream
	 * within 5 s, including when it fails, the timer broadcasts not-connected and clears the
	 * internet flag. On success it broadcasts connected only when the flag was false, so with the
	 * flag false a stream opened at 1 s gives one connected broadcast, and a second success gives
	 * none.
	 */
	public static void testInternet(final String testtype){
		if (NetWorkUtil.isNetworkAvailable(myContext)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Log.d(TAG, "开始去测试网络"+testtype);
					int TIME_OUT = 5000;// 超时时间
					
					connectis = null;
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							// 当超过5秒没有返回认为网络断开
							if (connectis == null) {
								Intent i = new Intent(
										FilterFactory.BOARDCAST_NET_NOT_CONNECT);
								i.putExtra(NET_CHECK_TYPE, testtype);
								myContext.sendBroadcast(i);
								MusicPlayMonitor.getInstance().setInternetFlag(false);
								Log.d(TAG, "发送网络断开广播");
							}else {
								if (!MusicPlayMonitor.getInstance().getInternetFlag()) {
									Intent i = new Intent(
											FilterFactory.BOARDCAST_NET_CONNECTED);
									i.putExtra(NET_CHECK_TYPE, testtype);
									myContext.sendBroadcast(i);
									MusicPlayMonitor.getInstance().setInternetFlag(true);
								}
								
							}
						}
					}, TIME_OUT);
					
					try {
						// 利用URLConnection对象,我们可以从网络中获取网页数据.
						URL url = new URL("http://nettest.example");
						URLConnection conn = url.openConnection();
						// These 8 s limits outlast the 5 s timer, so a slow connection is already
						// reported as not connected before it times out.
						conn.setConnectTimeout(8000);
						conn.setReadTimeout(8000);
						connectis = conn.getInputStream();

					} catch (IOException e) {
						e.printStackTrace();
					}

				}// run
			}).start();
		}
	}
	
	/**
	 * Copies in 4096-byte chunks until read returns -1, then flushes. It returns targetLocation in
	 * every case, so an error shows only in the printed stack trace.
	 */
	public static File write2FileDestination(InputStream inputStream,
			File targetLocation) {
		OutputStream output = null;
		try {
			output = new FileOutputStream(targetLocation);
			byte[] buffer = new byte[4096];
			int n = 0;
			while (-1 != (n = inputStream.read(buffer, 0, buffer.length))) {
				output.write(buffer, 0, n);
			}
			output.flush();

		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return targetLocation;

	}

	/**
	 * ArrayList rules apply: adding the same activity twice stores it twice, and each
	 * removeActivity call drops only the first match.
	 */
	public void addActivity(Activity a) {
		hycsActivitys.add(a);
		
	}
	
	public void removeActivity(Activity a){
		hycsActivitys.remove(a);
	}
}
