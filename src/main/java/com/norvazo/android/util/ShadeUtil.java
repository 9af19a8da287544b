/*
 * Bitmap helpers built around one loader: getImageAndSave checks the shared memory cache, then a
 * PNG in the app cache folder named by the MD5 of the URL, then downloads through NetWorkUtil. It
 * scales the result to the requested size, writes downloads to that file and caches the result.
 * The other methods scale, overlay a resource, frame on a background and add a fading reflection.
 */
package com.norvazo.android.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.Log;

import com.daldarex.android.DaldaRexApplication;
import com.norvazo.android.share.ImageCatheContain;
import com.norvazo.android.share.ImageParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 图片处理工具：加载并缓存网络图片、缩放、叠加图层、合成背景、倒影
 */
public class ShadeUtil {
	private static final String TAG = ShadeUtil.class.getSimpleName();
	private static final String IMAGE_DIR = "image";

	/**
	 * 取图：内存缓存 -> 本地文件 -> 网络下载，缩放到参数宽高后保存为PNG并放入内存缓存。
	 * The cache key is url_w_h_0, the key MyMusicGridviewAdapter frees. Returns null on failure.
	 */
	public static Bitmap getImageAndSave(Resources res, ImageParam param) {
		if (param == null || TextUtils.isEmpty(param.getUrl())) {
			return null;
		}
		String url = param.getUrl();
		// Size is part of the key, so one URL at 200x100 and at 100x100 is cached twice, as
		// "u_200_100_0" and "u_100_100_0".
		String key = url + "_" + param.getWidth() + "_" + param.getHeight() + "_" + 0;
		ImageCatheContain.ImageMemoryMap cathe = getCathe();
		// The cache object is the lock for get and put; loading runs outside it, so two threads
		// may load the same key and the later put replaces the earlier.
		synchronized (cathe) {
			Bitmap cached = cathe.get(key);
			// 已被适配器回收的不能再用
			if (cached != null && !cached.isRecycled()) {
				return cached;
			}
		}
		try {
			File file = getImageFile(url);
			// A file that exists but fails to decode gives null and is treated as a miss, so the
			// image is downloaded again.
			Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
			boolean fromNet = bitmap == null;
			if (fromNet) {
				bitmap = download(url);
			}
			if (bitmap == null) {
				return null;
			}
			Bitmap scaled = getScaleImage(bitmap, param);
			// The source is no longer needed once it is drawn into the new scaled bitmap.
			bitmap.recycle();
			// Only downloads are written; the file holds the scaled copy, which later calls at
			// other sizes scale again.
			if (fromNet) {
				save(scaled, file);
			}
			synchronized (cathe) {
				cathe.put(key, scaled);
			}
			return scaled;
		} catch (Exception e) {
			Log.e(TAG, "getImageAndSave " + url, e);
			return null;
		}
	}

	/**
	 * 本地已保存的用户头像，没有则返回null(不访问网络)
	 */
	public static Bitmap getUserPhoto(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		File file = getImageFile(url);
		// Decoded at stored size, with no scaling and no memory caching.
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/**
	 * 缩放到参数宽高，返回新的可修改图片
	 */
	public static Bitmap getScaleImage(Bitmap bitmap, ImageParam param) {
		Bitmap scaled = Bitmap.createBitmap(param.getWidth(), param.getHeight(),
				Bitmap.Config.ARGB_8888);
		// A null source rect with the whole target as destination stretches the image to fit,
		// without keeping its aspect ratio.
		new Canvas(scaled).drawBitmap(bitmap, null,
				new Rect(0, 0, param.getWidth(), param.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaled;
	}

	/**
	 * 图片上叠加资源图层
	 */
	public static Drawable getDoubleLayer(Resources res, Bitmap bitmap, int resId) {
		// Later layers are drawn on top, so the resource image covers the bitmap.
		Drawable[] layers = { new BitmapDrawable(res, bitmap), res.getDrawable(resId) };
		return new LayerDrawable(layers);
	}

	/**
	 * 与背景图合成：在背景上留出边距画入图片，返回新图片，不回收传入的图片。
	 * A missing or recycled background gives a plain copy of img.
	 */
	public static Bitmap drawBitmap(Bitmap bg, Bitmap img) {
		if (bg == null || bg.isRecycled()) {
			return img.copy(Bitmap.Config.ARGB_8888, true);
		}
		int w = bg.getWidth();
		int h = bg.getHeight();
		// One twentieth of the shorter side, at least 1: 200x100 gives 5 and 10x10 gives 1; the
		// image is stretched into the inner rectangle.
		int margin = Math.max(1, Math.min(w, h) / 20);
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bg, 0, 0, null);
		canvas.drawBitmap(img, null, new Rect(margin, margin, w - margin, h - margin),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}

	/**
	 * 由地址生成唯一文件名：MD5 + .png
	 */
	public static String getFileName(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff gives two hex digits per byte, so the 16 digest bytes make a
				// 32-character name.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.append(".png").toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 原图下方加渐隐倒影，返回新图片
	 */
	public static Bitmap createReflectionImageWithOrigin(Bitmap bitmap) {
		final int gap = 4;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int rh = h / 2;
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		// Takes the lower half of the image, rows h-rh to h, flipped upside down; with h 101, rh
		// is 50.
		Bitmap reflection = Bitmap.createBitmap(bitmap, 0, h - rh, w, rh, matrix, false);
		// Height is the original plus a 4px gap plus the reflection: h 100 gives 154.
		Bitmap result = Bitmap.createBitmap(w, h + gap + rh, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.drawBitmap(reflection, 0, h + gap, null);
		reflection.recycle();
		// 倒影由半透明渐变到全透明
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, h + gap, 0, result.getHeight(), 0x70ffffff,
				0x00ffffff, Shader.TileMode.CLAMP));
		// DST_IN keeps the drawn pixels but multiplies their alpha by the gradient's, fading the
		// reflection from 0x70 down to nothing; the gap stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, h + gap, w, result.getHeight(), paint);
		return result;
	}

	private static synchronized ImageCatheContain.ImageMemoryMap getCathe() {
		return ImageCatheContain.getInstance().getImageMemoryCathe();
	}

	private static File getImageFile(String url) {
		// DaldaRexApplication.myContext must be set before any load, because the cache folder
		// comes from it.
		File dir = new File(DaldaRexApplication.myContext.getCacheDir(), IMAGE_DIR);
		return new File(dir, getFileName(url));
	}

	private static Bitmap download(String url) throws Exception {
		InputStream is = NetWorkUtil.getInputStreamFromNet(url);
		if (is == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			byte[] data = out.toByteArray();
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} finally {
			is.close();
		}
	}

	/** 先写临时文件再改名，多个加载线程同时保存同一地址时互不影响 */
	private static void save(Bitmap bitmap, File file) throws Exception {
		file.getParentFile().mkdirs();
		File tmp = new File(file.getPath() + "." + Thread.currentThread().getId());
		FileOutputStream fos = new FileOutputStream(tmp);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} finally {
			fos.close();
		}
		// If the rename fails, the temporary file is removed and nothing is kept.
		if (!tmp.renameTo(file)) {
			tmp.delete();
		}
	}
}
