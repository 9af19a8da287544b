/*
 * Renders a bitmap as a 3D-rotated album picture with a border and a reflection. rotate first
 * builds a Camera transform (Y rotation plus x/y/z translation, pivoted on the source image
 * centre) into mMatrix. It then draws a gray border onto the source bitmap, can stamp a resource
 * image over it, and passes the result through ShadeUtil.createReflectionImageWithOrigin. Finally
 * it draws that bitmap through mMatrix into a new bitmap. mCanvas and mMatrix are shared between
 * these steps, so init has to run before the drawing helpers; both rotate overloads do this.
 */
package com.norvazo.android.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.view.View;

import com.norvazo.android.PropertyConst;
import com.norvazo.android.util.ShadeUtil;

/**
 * 提供动画功能的类
 *
 */
public class CubeRotateView extends View{
	
	/**
	 * 使用 Camera, 3D固有属性
	 */
	private Camera mCamera = new Camera();
	
	/**
	 * 图形变换类 ， 去变换图片
	 */
	private Matrix mMatrix = new Matrix();
	/**
	 * Shared paint for the overlay and final draws; the border uses its own paint.
	 */
	private Paint mPaint = new Paint();
	/**
	 * Re-pointed at a different bitmap by each step, so it carries no state from one call to the
	 * next.
	 */
	private Canvas mCanvas;
	/**
	 * The source picture; drawPicFrame and drawLayerBitmap draw onto it in place, so it must be a
	 * mutable bitmap.
	 */
	private Bitmap srcImg;
	
	/**
	 * Half the source size, used as the pivot of the camera transform.
	 */
	private int centerX ;
	private int centerY ;

	/**
	 * The bitmap is kept by reference and changed by every rotate call.
	 */
	public CubeRotateView(Context context,Bitmap bm) {
		super(context);
		srcImg = bm;
	}
	
	/**
	 * Builds mMatrix from the camera settings. The z translation pushes the image along the depth
	 * axis, changing its apparent size.
	 */
	private void init(int degreeY, float zoomScale, float x,float y){
		Bitmap bgBitmap = Bitmap.createBitmap(PropertyConst.PLAY_ALBUM_PIC_DRAW_BG_W,PropertyConst.PLAY_ALBUM_PIC_DRAW_BG_H, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(bgBitmap);
		bgBitmap.recycle();
		
		// The restore below undoes the setMatrix on this canvas; later drawing uses mMatrix,
		// passed explicitly in drawLastBitmap.
		mCanvas.save();

		int bWidth = srcImg.getWidth();
		int bHeight = srcImg.getHeight();
		
		// For a 300x200 source this gives a pivot of (150,100).
		centerX = bWidth / 2;
		centerY = bHeight / 2;
		
		//图片变换 矩阵 ， 默认为canvas自带matrix。代表一 个图形转换类
		mMatrix = mCanvas.getMatrix();
		
		// 保存一下Camera。
		mCamera.save();
		//围绕Y轴旋转并平移
		mCamera.rotateY(degreeY);				
		mCamera.translate(x, y, zoomScale);
		// Copies the camera's current rotation and translation into mMatrix, replacing the canvas
		// matrix fetched above.
		mCamera.getMatrix(mMatrix);
		mCamera.restore();
		
		// Moving the centre to the origin before the camera transform and back afterwards makes
		// the rotation turn about the image centre; with a (150,100) pivot the point (150,100)
		// stays at (150,100).
		mMatrix.preTranslate(-centerX, -centerY);
		mMatrix.postTranslate(centerX, centerY);
		mCanvas.setMatrix(mMatrix);
		
		mCanvas.restore();
		postInvalidate();		
	}
	/**
	 * 
	 * @param degreeY 围绕 Y轴 旋转的角度
	 * @param zoomScale  深度(Z轴)
	 * @param x 平移 x轴
	 * @param y 平移 y轴
	 * @return
	 */
	public Bitmap rotate(int degreeY, float zoomScale, float x, float y){
		
		// Border, reflection, then the final transformed draw; the returned bitmap is newly
		// allocated.
		init(degreeY,zoomScale,x,y);
		
		Bitmap frameBitmap = drawPicFrame(srcImg);
		Bitmap srcRefBitmap = ShadeUtil.createReflectionImageWithOrigin(frameBitmap);
		return drawLastBitmap(srcRefBitmap);
	}
	/**
	 * Same pipeline as the other overload, but it draws the drawable resource rid at the top-left
	 * of the framed bitmap before the reflection is made.
	 */
	public Bitmap rotate(int degreeY, float zoomScale, float x, float y,int rid){
		
		init(degreeY,zoomScale,x,y);
		
		Bitmap frameBitmap = drawPicFrame(srcImg);
		Bitmap drawLayerBm = drawLayerBitmap(frameBitmap,rid);
		Bitmap srcRefBitmap = ShadeUtil.createReflectionImageWithOrigin(drawLayerBm);
		return drawLastBitmap(srcRefBitmap);
	}
	/**
	 * The result keeps the reflected bitmap's width but takes its height from
	 * PropertyConst.PLAY_ALBUM_PIC_DRAW_BG_H, so anything the matrix moves outside that area is
	 * cut off.
	 */
	private Bitmap drawLastBitmap(Bitmap srcRefBitmap) {	
		
		//PaintFlagsDrawFilter 抗锯齿
		PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,Paint.FILTER_BITMAP_FLAG);
		Bitmap resultBitmap = Bitmap.createBitmap(srcRefBitmap.getWidth(),PropertyConst.PLAY_ALBUM_PIC_DRAW_BG_H, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(resultBitmap);
		
		
		mCanvas.save();
		mCanvas.setDensity(resultBitmap.getDensity());
		// The filter clears no flags and adds bitmap filtering, smoothing the scaled and rotated
		// draw.
		mCanvas.setDrawFilter(pfd);
		mCanvas.drawBitmap(srcRefBitmap, mMatrix, mPaint);		
		mCanvas.restore();
		
		// The intermediate bitmap is recycled here, so callers get only resultBitmap.
		srcRefBitmap.recycle();
		return resultBitmap;
	}
	
	/**
	 * Decodes rid on every call and draws it unscaled at (0,0) onto srcBitmap itself, returning
	 * the same object.
	 */
	private Bitmap drawLayerBitmap(Bitmap srcBitmap,int rid){
		Bitmap topBm = BitmapFactory.decodeResource(this.getResources(), rid);
    	mCanvas.setBitmap(srcBitmap);
    	mCanvas.save();
		mCanvas.drawBitmap(topBm, 0F,0F, mPaint);
		mCanvas.restore();

		return srcBitmap;
	}
	/*
	 * draw border
	 */
	private Bitmap drawPicFrame(Bitmap srcBitmap){
    	mCanvas.setBitmap(srcBitmap);
    	mCanvas.save();
    	// After setBitmap the clip bounds equal the bitmap bounds, e.g. (0,0,200,100), trimmed to
    	// (0,0,199,99). The 10px stroke is centred on that rectangle, so about 5px of it lands
    	// inside the image.
    	Rect rec = mCanvas.getClipBounds();rec.bottom-=1;rec.right-=1;
    	Paint paint = new Paint();
    	paint.setColor(Color.GRAY);
    	paint.setStyle(Paint.Style.STROKE);
    	paint.setStrokeWidth(10f);
    	mCanvas.drawRect(rec, paint);
		mCanvas.restore();
		return srcBitmap;
	}
	
	public void recycle(){
	}

}
