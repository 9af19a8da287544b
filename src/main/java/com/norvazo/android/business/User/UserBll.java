/*
 * Client-side account calls to the registration and profile servers: login, password change,
 * logout and profile fetch. Each call builds a URI, reads an XML stream and parses it into
 * UserResponse, where an ecode of 0 means success. Login is a two-step exchange: it fetches a T
 * and R pair, then sends them DES-encrypted under the first eight hex characters of the password's
 * MD5. ChangePassword derives its key from the plaintext password that Login stored on MUser.
 * Failures throw HycsAppException for a missing stream or response, or UserSyncException carrying
 * the server's ecode.
 */
package com.norvazo.android.business.User;

import android.content.Context;
import android.util.Log;

import com.norvazo.android.HycsConst;
import com.norvazo.android.exception.HycsAppException;
import com.norvazo.android.exception.UserSyncException;
import com.norvazo.android.util.HYCSUtil;
import com.norvazo.android.util.HycsXmlPullParser;
import com.norvazo.android.util.NetWorkUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserBll {
    private final static String Tag = UserBll.class.getSimpleName();

    /**
     * Returns a HycsUser holding the MUser and the server session; every failure path throws
     * instead of returning. If the login response has no user element, the MUser stays empty but
     * the session is still set.
     */
    static public HycsUser Login(Context context, String userName, String password) {
        String MD5pwd = getMD5Str(password);
        // The MD5 hex string is 32 lowercase characters. Its first 8 become the 8-byte DES key
        // through getBytes in desCrypto.
        String deskeystr = MD5pwd.substring(0, 8);
        URI getRT_url = NetWorkUtil.createUriNotWithSuffix(HycsConst.SERVER_URL_REGISTRATION, "getRT?version=WEB");
        InputStream is = NetWorkUtil.getInputStreamFromNet(getRT_url);
        if (is == null) {
            throw new HycsAppException("getRT_url null inputstream");
        }
        UserResponse response = getUserResponse(is);

        if (response == null) {
            throw new HycsAppException("null RTResponse ");
        }
        int ecode = response.ecode;
        if (ecode == 0) {
            if (response.registration == null) {
                throw new HycsAppException("null getRegistration ");
            }
            String t = response.registration.T;
            String r = response.registration.R;

            // pad with NUL bytes to a multiple of the DES block size
            String s = "T=" + t + "&R=" + r;
            int s_length = s.length();
            // Appends 8 minus the remainder, so a length that is already a multiple of 8 gets a
            // full extra block of 8 NULs. Example: "T=ab&R=cd" has 9 characters, 9 % 8 = 1, so 7
            // NULs are added for 16 in total.
            int blankSize = s_length % 8;
            for (int i = 0; i < 8 - blankSize; i++) {
                s += "\0";
            }

            // The lowercase hex ciphertext is sent as the crypt parameter alongside the plain user
            // name.
            String crypt = desCrypto(s.getBytes(), deskeystr);

            List<NameValuePair> qparams = new ArrayList<NameValuePair>();
            qparams.add(new BasicNameValuePair("crypt", crypt));
            qparams.add(new BasicNameValuePair("user", userName));
            URI uri = NetWorkUtil.createUri(HycsConst.SERVER_URL_REGISTRATION, "login", qparams);
            Log.d(Tag, "login Uri:" + (uri == null ? null : uri.getPath()));
            InputStream loginIs = NetWorkUtil.getInputStreamFromNet(uri);
            if (loginIs == null) {
                throw new HycsAppException("Login_url null inputstream");
            }
            response = getUserResponse(loginIs);
            if (response == null) {
                throw new HycsAppException("null login response");
            }
            ecode = response.ecode;
            if (ecode == 0) {
                MUser user = new MUser();

                UserResponse.User xmlUser = response.user;
                if (xmlUser != null) {
                    user.setName(xmlUser.name);
                    user.setUid(xmlUser.uid);
                    // The plaintext password is kept here because ChangePassword later rebuilds
                    // the DES key from it.
                    user.setPassword(password);
                }
                HycsUser hycsUser = new HycsUser(context, user);
                hycsUser.setSession(response.session);
                return hycsUser;
            } else {
                throw new UserSyncException("获取user login失败", ecode);
            }
        } else {
            throw new UserSyncException("获取RT失败", ecode);
        }

    }

    /**
     * 修改密码
     *
     * @param user        当前用户，旧密码取自 user.getUser().getPassword()
     * @param newpassword 新密码
     */
    static public boolean ChangePassword(HycsUser user, String newpassword) {
        String oldPassword = user.getUser().getPassword();
        String session = user.getSession();
        // Uses the same key derivation and NUL padding as Login, keyed on the old password. For
        // example, "newpwd=abc" has 10 characters and gets 6 NULs to reach 16.
        String MD5pwd = getMD5Str(oldPassword);
        String deskeystr = MD5pwd.substring(0, 8);
        String s = "newpwd=" + newpassword;
        int s_length = s.length();
        int blankSize = s_length % 8;
        for (int i = 0; i < 8 - blankSize; i++) {
            s += "\0";
        }
        String crypt = desCrypto(s.getBytes(), deskeystr);
        // Session and crypt are joined directly into the path string instead of being passed as
        // name-value pairs; crypt is hex, so it contains only URL-safe characters.
        URI uri = NetWorkUtil.createUri(HycsConst.SERVER_URL_REGISTRATION, "chpw?session=" + session + "&crypt=" + crypt);
        InputStream is = NetWorkUtil.getInputStreamFromNet(uri);
        if (is == null) {
            throw new HycsAppException("logOut null inputstream");
        }
        final UserResponse response = getUserResponse(is);
        if (response == null) {
            throw new HycsAppException("null logout Response ");
        }
        // Returns true only on ecode 0; any other code throws UserSyncException, so callers never
        // receive false.
        int ecode = response.ecode;
        if (ecode == 0) {
            return true;
        } else {
            throw new UserSyncException("密码修改失败", ecode);
        }
    }

    /**
     * Ends the server session. As with ChangePassword, success returns true and a non-zero ecode
     * throws UserSyncException.
     */
    static public boolean LogOut(String session) {
        URI uri = NetWorkUtil.createUri(HycsConst.SERVER_URL_REGISTRATION, "logout?session=" + session);
        InputStream is = NetWorkUtil.getInputStreamFromNet(uri);
        if (is == null) {
            throw new HycsAppException("logOut null inputstream");
        }
        final UserResponse response = getUserResponse(is);
        if (response == null) {
            throw new HycsAppException("null logout Response ");
        }
        int ecode = response.ecode;
        if (ecode == 0) {
            return true;
        } else {
            throw new UserSyncException("Logout失败", ecode);
        }
    }

    /**
     * Fetches the profile for the session and copies it field by field into a new MUserProfile;
     * user_status is not carried over. A response without a profile element throws
     * HycsAppException, and a non-zero ecode throws UserSyncException with an empty message.
     */
    static public MUserProfile queryProfile(String session) {
        URI queryuser_url = NetWorkUtil.createUri(HycsConst.SERVER_URL_USERPROFILE, "query?session=" + session);
        InputStream is = NetWorkUtil.getInputStreamFromNet(queryuser_url);
        if (is == null) {
            throw new HycsAppException("queryuser_url null inputstream");
        }
        UserResponse response = getUserResponse(is);
        if (response == null) {
            throw new HycsAppException("null queryuser_url Response ");
        }
        int ecode = response.ecode;
        if (ecode == 0) {
            MUserProfile pro = new MUserProfile();
            UserResponse.Profile p = response.profile;
            if (p != null) {
                pro.setName(p.name);
                pro.setAstrology(p.astrology);
                pro.setBirthday(p.birthday);
                pro.setDistrict(p.district);
                pro.setEmail(p.email);
                pro.setImage(p.image);
                pro.setNick(p.nick);
                pro.setPhone(p.phone);
                pro.setPhone_activated(p.phone_activated);
                pro.setSex(p.sex);
                pro.setSignature(p.signature);
                pro.setImage(p.image);
                pro.setBirthday(p.birthday);
                pro.setUid(p.uid);
                return pro;
            } else {
                throw new HycsAppException("queryuser 获取profile失败  :");
            }

        } else {
            throw new UserSyncException("", ecode);
        }
    }

    /**
     * Writes two uppercase hex digits per byte and adds a leading 0 for values below 0x10. For
     * example, byte 0x0A gives "0A", and byte -1 gives "FF" after masking with 0xFF.
     */
    private final static String bytesToHexString(byte[] bArray) {
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * Encrypts datasource with a DES key built from the password's bytes and returns the
     * ciphertext as lowercase hex. DESKeySpec takes the first 8 key bytes, which here are the
     * 8-character MD5 prefix. On any failure the stack trace is printed and the initial empty
     * string is returned.
     */
    private static String desCrypto(byte[] datasource, String password) {
        String s = "";
        try {
            SecureRandom random = new SecureRandom();

            DESKeySpec desKey = new DESKeySpec(password.getBytes());
            // 创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);
            // Cipher对象实际完成加密操作
            Cipher cipher = Cipher.getInstance("DES");
            // 用密匙初始化Cipher对象
            cipher.init(Cipher.ENCRYPT_MODE, securekey, random);
            // 正式执行加密操作

            byte[] cipherByte = cipher.doFinal(datasource);
            s = bytesToHexString(cipherByte);

            s = s.toLowerCase();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Returns the MD5 of str's UTF-8 bytes as 32 lowercase hex characters, zero-padding
     * single-digit bytes, so 0x05 becomes "05". If MD5 is unavailable, the process exits with code
     * -1.
     */
    private static String getMD5Str(String str) {
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.reset();

            messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] byteArray = messageDigest.digest();

        StringBuffer md5StrBuff = new StringBuffer();

        for (int i = 0; i < byteArray.length; i++) {
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            else
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
        }

        return md5StrBuff.toString();
    }

    /**
     * Holder filled by HycsXmlPullParser through the aliases set in getUserResponse, which map the
     * response, registration, user and profile elements onto this class and its nested classes.
     * Each caller checks ecode, then reads only the part it needs: registration for the RT step,
     * user and session for login, and profile for queryProfile.
     */
    static public class UserResponse {
        public static final String xmlName = "response";
        public static final String RegistrationName = "registration";
        public static final String UserName = "user";
        public static final String ProfileName = "profile";
        /**
         * Session token returned by login and sent back as the session query parameter to chpw,
         * logout and query.
         */
        public String session;
        public int ecode;

        public Registration registration;
        public User user;
        public Profile profile;

        static public class User {
            public int uid;
            public String name;

            @Override
            public String toString() {
                return HYCSUtil.ConvertClassToString(getClass(), this);
            }
        }

        static public class Registration {
            public String R;
            public String T;

            @Override
            public String toString() {
                return HYCSUtil.ConvertClassToString(getClass(), this);
            }
        }

        static public class Profile {
            public String user_status;
            public String image;
            public String nick;
            public String sex;
            public String name;
            public String email;
            public String astrology;
            public String signature;
            public String phone;
            public String district;
            public String birthday;
            public int uid;
            public String phone_activated;

            @Override
            public String toString() {
                return HYCSUtil.ConvertClassToString(getClass(), this);
            }
        }

        @Override
        public String toString() {
            return HYCSUtil.ConvertClassToString(getClass(), this);
        }
    }

    /**
     * Registers the four element aliases, parses the stream, and returns the result, or null if
     * parsing throws; the exception is logged at info level. The parser is cleared and the stream
     * closed in every case, so the stream cannot be reused. Callers turn a null result into
     * HycsAppException.
     */
    public static UserResponse getUserResponse(InputStream inputStream) {
        UserResponse rev = null;
        HycsXmlPullParser parser = new HycsXmlPullParser();
        try {
            try {
                parser.alias(UserResponse.xmlName, UserResponse.class);
                parser.alias(UserResponse.RegistrationName, UserResponse.Registration.class);
                parser.alias(UserResponse.UserName, UserResponse.User.class);
                parser.alias(UserResponse.ProfileName, UserResponse.Profile.class);

                rev = (UserResponse) parser.fromXML(inputStream);
            } catch (Exception e) {
                Log.i(Tag, "", e);
            }
        } finally {
            parser.clear();
            try {
                inputStream.close();
            } catch (Exception ex) {
            }
        }
        return rev;
    }

}
