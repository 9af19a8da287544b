/*
 * Pairs a stored user record with a server session, and keeps the process-wide current user in a
 * static field backed by the user name saved in preferences. Static Login checks its input,
 * authenticates through UserBll, saves the user and profile locally, makes the user current and
 * broadcasts the change. After logout, or when the saved name is the guest name, a placeholder
 * with uid 0 and the NOLOGINUSER name becomes current. Being logged in means only that the session
 * string is non-empty.
 */
package com.norvazo.android.business.User;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.norvazo.android.basic.HycsPreferences;
import com.norvazo.android.exception.HycsAppException;
import com.norvazo.android.exception.UserSyncException;

import java.util.ArrayList;
import java.util.List;

public class HycsUser {
	public static final String BROADCASTACTION_USERLOGINED = "android.intent.action.hycs.userlogined";
	public static final String EXTRA_OLDUSERNAME = "oldusername";
	public static final String EXTRA_ISLOGIN = "islogin";
	
	private static final String Tag = HycsUser.class.getSimpleName();
	private MUser mUser;
	private String session;
	private HycsUserDao userDao;
	private HycsUserProfileDao userProfileDao;
	private Context context;
	private static HycsUser loginUser;
	public static final String NOLOGINUSER = "hycsnologin";

	public HycsUser(Context context,MUser user) {
		mUser = user;
		this.context = context;
		userDao = HycsUserDao.getInstance(context);
		userProfileDao = HycsUserProfileDao.getInstance(context);
	}

	public MUser getUser() {
		return mUser;
	}

	/**
	 * The server change runs first, so if it throws, the local password and database row stay as
	 * they were; insert then updates the existing row by uid.
	 */
	public void changePassword(String newPsw) {
		UserBll.ChangePassword(this, newPsw);
		mUser.setPassword(newPsw);
		userDao.insert(mUser);
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}
	
	public MUserProfile getUserProfile() {
		int uid = getUser().getUid();
		List<MUserProfile> profiles = userProfileDao
				.query("Uid='" + uid + "'");
		if (profiles.size() > 0) {
			return profiles.get(0);
		}
		return null;
	}
	
	/**
	 * Compares the id with the global current user, not with this object. On a match, this object
	 * and the global current user both become the placeholder and the session is cleared before
	 * the row is removed.
	 */
	public int deleteUser(int id) {
		//是否正在登录，如果正在登录，则设置为不登录状态
		HycsUser ua = HycsUser.getCurHycsUser(context);
		if (ua != null && ua.getUser() != null
				&& ua.getUser().getUid() == id) {
			mUser = initUser(context);
			session = "";
		}
		return userDao.delete(id);
	}
	
	private int deleteUserProfile() {
		return userProfileDao.delete(mUser.getUid());
	}

	/**
	 * 判断用户是否已登录到服务器
	 */
	public boolean isLogin() {

		return !TextUtils.isEmpty(session);
	}

	/**
	 * 网络登陆
	 * 
	 */
	public void Login() {
		try {
			if (mUser != null) {
				HycsUser loginU = HycsUser.Login(context, mUser.getName(),
						mUser.getPassword());
				if (loginU != null) {
					mUser = loginU.getUser();
					session = loginU.getSession();
				}
			}
		} catch (UserSyncException e) {
			throw e;
		} catch (Exception e) {
			throw new HycsAppException("网络异常");
		}
	}

	@Override
	public String toString() {
		if (getUser() != null) {
			return getUser().getName();
		}
		return "";
	}

	/**
	 * Returns false only when the server logout throws, and in that case nothing local changes.
	 * Otherwise the user reverts to the placeholder even if the server did not confirm the logout.
	 */
	public boolean logOut() {
		boolean bret = false;
		try {
			if (isLogin()) {
				if (UserBll.LogOut(session)) {
					session = "";
				}
			}
			bret = true;
		} catch (Exception e) {
			return bret;
		}
		mUser = initUser(context);
		session = "";
		return bret;
	}

	private long saveToDb() {
		long bret = -1;
		if (mUser != null) {
			bret = userDao.insert(mUser);
		}
		return bret;
	}
	
	/**
	 * 获取用户资料，保存数据库
	 * 
	 */
	private void updateProfile() {
		if (isLogin()) {
			MUserProfile userProfile = UserBll.queryProfile(session);
			userProfileDao.insert(userProfile);
		}
	}
	
	/**
	 * Returns null rather than an empty list when no users are stored; the order follows the DAO's
	 * newest-login-first sort.
	 */
	public static List<HycsUser> getAllUser(Context context) {
		List<HycsUser> hycsUsers = null;
		HycsUserDao userDao = HycsUserDao.getInstance(context);
		List<MUser> mUsers = userDao.query("", null);
		if (mUsers.size() > 0) {
			hycsUsers = new ArrayList<HycsUser>();
			for (MUser mUser : mUsers) {
				HycsUser hycsUser = new HycsUser(context,mUser);
				hycsUsers.add(hycsUser);
			}
		}
		return hycsUsers;
	}

	/**
	 * 根据用户名从本地查询用户
	 */
	public static HycsUser getUserByName(Context context, String userName) {
		// The name is escaped as an SQL literal and the limit is one, so the most recently
		// logged-in match is returned, or null if there is none.
		HycsUserDao userDao = new HycsUserDao(context);
		List<MUser> mUsers = userDao.query("name="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(userName)), "1");
		if (mUsers.size() > 0) {
			HycsUser hycsUser = new HycsUser(context,mUsers.get(0));
			return hycsUser;
		} else {
			return null;
		}
	}

	/**
	 * Rejects the guest name, an empty name or an empty password before any network call.
	 */
	public static HycsUser Login(Context context, String userName,
			String password) {
		if (NOLOGINUSER.equalsIgnoreCase(userName)) {
			throw new HycsAppException("游客不能登陆");
		} else if (TextUtils.isEmpty(userName)) {
			throw new HycsAppException("用户名不能为空");
		} else if (TextUtils.isEmpty(password)) {
			throw new HycsAppException("密码不能为空");
		} else {
			try {
				//广播提示用户数据同步的用户名
				HycsUser olduser = getCurHycsUser(context);
				// The previous user is read before the new one becomes current, so the broadcast
				// carries the old name and whether that user had a session.
				String oldusername = "";
				boolean isLogin = false;
				if(olduser!=null && olduser.getUser()!=null){
					oldusername = olduser.getUser().getName();
					isLogin = olduser.isLogin();
				}
				HycsUser newUser = UserBll.Login(context, userName, password);
				newUser.getUser().setLastLoginTime(System.currentTimeMillis());
				newUser.saveToDb();
				newUser.updateProfile();
				setCurHycsUser(context, newUser);
				//广播是否登陆了新的用户
				Intent intent = new Intent(BROADCASTACTION_USERLOGINED);
				intent.putExtra(EXTRA_OLDUSERNAME, oldusername);
				intent.putExtra(EXTRA_ISLOGIN,isLogin);
				context.sendBroadcast(intent);
				return newUser;
			} catch (UserSyncException ex) {
				// Sync errors pass through unchanged; every other failure, including a local save
				// error, becomes a generic network HycsAppException.
				throw ex;
			} catch (Exception e) {
				throw new HycsAppException("网络异常");
			}
		}
	}

	public static HycsUser getCurHycsUser(Context context) {
		// The saved name is looked up locally. If it is the guest name, the placeholder becomes
		// current; if no stored user matches, null is returned and the next call tries again.
		if (loginUser == null) {
			String userName = HycsPreferences.getUserName(context);
			if (!NOLOGINUSER.equalsIgnoreCase(userName)) {
				HycsUser user = HycsUser.getUserByName(context, userName);
				if (user != null) {
					setCurHycsUser(context, user);
				}
			} else {
				// 初始化为无效用户，防止空值
				initUser(context);
			}
		}
		return loginUser;
	}

	/**
	 * 设置当前登录用户，同时修改sharPreference中当前登陆用户值
	 * 
	 */
	private static void setCurHycsUser(Context context, HycsUser user) {
		loginUser = user;
		if (user != null && user.getUser() != null) {
			String userName = HycsPreferences.getUserName(context);
			// Preferences are written only when the name differs, ignoring case.
			if (!user.getUser().getName().equalsIgnoreCase(userName)) {
				HycsPreferences.setUserName(context, user.getUser().getName());
			}
		}
	}

	private static MUser initUser(Context context) {
		MUser u = new MUser();
		u.setUid(0);
		u.setName(NOLOGINUSER);
		setCurHycsUser(context, new HycsUser(context,u));
		return u;
	}

}
