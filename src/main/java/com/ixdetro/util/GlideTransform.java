/*
 * Glide bitmap transformation that centre-crops a decoded image to the output aspect ratio, then
 * paints it as a circle with a thin light-gray rim or as a rounded rectangle. transform passes
 * straight to onTransform. onTransform cuts the centred window from getCropSize and getCropBitmap,
 * takes an ARGB_8888 bitmap of that size from the pool, and lets onDraw paint the crop into it
 * through a BitmapShader. mType picks the shape and mRadius the corner radius.
 */
package com.ixdetro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class GlideTransform extends BitmapTransformation {

	public static final int CIRCLE = 0;
    /**
     * 圆角
     */
    public static final int ROUND = 1;

	/**
	 * Shape selector; the one-argument constructor leaves it at 0, which is CIRCLE.
	 */
	private int mType;
	private Context mContext;

	/**
	 * Corner radius for ROUND only, passed through DeviceUtil.dip2px at draw time; 5 unless the
	 * three-argument constructor sets it.
	 */
	private int mRadius = 5;

	public GlideTransform(Context context) {
		super(context);
		mContext = context;
	}
	
	public GlideTransform(Context context, int type) {
		super(context);
		this.mContext = context;
		this.mType = type;
	}

    public GlideTransform(Context context, int type, int round) {
        super(context);
        this.mContext = context;
        this.mType = type;
        this.mRadius = round;
    }

    @Override 
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth,
			int outHeight) {
    	
		return onTransform(pool, toTransform, outWidth, outHeight);
	}

	private Bitmap onTransform(BitmapPool pool, Bitmap source, int outWidth,
			int outHeight) {
		
		Bitmap result = null;
		if (source == null) {
			return result;
		}
		
        //先按照outWidth outHeight 居中切图
		Bitmap cropBitmap = getCropBitmap(source, outWidth, outHeight);
		
        //创建返回的 Bitmap
        result = createResultBitmap(pool, cropBitmap.getWidth(), cropBitmap.getHeight());
        //绘制
		Bitmap drawn = onDraw(cropBitmap, result);
		return drawn == null ? source : drawn;
	}

	private Bitmap onDraw(Bitmap source, Bitmap result) {
        //创建 canvas 
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
        //使用图片作为画笔
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        //绘制结果
        Bitmap resultBitmap = result;
        
        switch(mType) {
        case CIRCLE:
        	//绘制圆形
			float r = source.getWidth()/2F;
			
			Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);  
			paintStroke.setColor(Color.LTGRAY);  
			
			// A light-gray disc is drawn first, then the image disc one pixel smaller on top,
			// which leaves a 1px gray ring; r is half the crop width, for example 100 for a
			// 200-wide crop.
			canvas.drawCircle(r, r, r, paintStroke);  
			canvas.drawCircle(r,  r,  r-1,  paint);  
        	break;
        case ROUND:
        	//绘制圆角
    	 	RectF rect = new RectF(0,0,source.getWidth(), source.getHeight());
         	canvas.drawRoundRect(rect, DeviceUtil.dip2px(mContext, mRadius), DeviceUtil.dip2px(mContext, mRadius), paint);
        	break;
		// Any other type draws nothing and returns the uncut-shape crop itself.
		default :
			resultBitmap = source;
			break;
        }
        
		return resultBitmap;
	}
	
	private Bitmap createResultBitmap(BitmapPool pool, int width, int height) {
        Bitmap result = pool.get(width,
        		height,
                Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width,
                    height,
                    Bitmap.Config.ARGB_8888);
        }
        return result;
	}
	
	private Bitmap getCropBitmap(Bitmap source, int outWidth, int outHeight) {
		int[] size = getCropSize(source, outWidth, outHeight);
		
		int cropWidth = size[0];
		int cropHeight = size[1];
		
		// These offsets centre the window. For example, a 300x400 source cut to 300x150 gives dx 0
		// and dy (400-150)/2 = 125.
		int dx = (source.getWidth() - cropWidth) / 2;
		int dy = (source.getHeight() - cropHeight) / 2;
		
		Bitmap bitmap = Bitmap.createBitmap(source,
				dx, 
				dy, 
				cropWidth, 
				cropHeight);
		
		return bitmap == null ? source : bitmap;
	}
	
	private int[] getCropSize(Bitmap source, int outWidth, int outHeight) {
		int[] size = new int[2];
		
		int cropWidth = source.getWidth();
		int cropHeight = source.getHeight();
		
		// Compares how far each side must scale to reach the output and keeps the full length of
		// the side whose ratio is larger. For a 400x300 source and 200x200 output, 0.5 is not
		// greater than 0.667, so height 300 stays and width becomes 300*200/200 = 300.
		if (outWidth * 1.0 / cropWidth > outHeight * 1.0 / cropHeight) {//宽的比例大于高的比例，保留宽度，裁剪高度
			cropWidth = source.getWidth();
			cropHeight = (int) (cropWidth * outHeight * 1.0 / outWidth);
		} else {//高的比例不小于宽的比例，保留高度，裁剪宽度
			cropHeight = source.getHeight();
			cropWidth = (int) (cropHeight * outWidth * 1.0 / outHeight);
		}
		
		size[0] = cropWidth;
		size[1] = cropHeight;
		
		return size;
	}

	@Override  
    public String getId() { 
        // Cache key is the class name followed by mType, for example ending in 0 for CIRCLE.
        return getClass().getName() + mType; 
    }
}
