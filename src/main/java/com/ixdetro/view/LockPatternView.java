/*
 * Draws a 3x3 grid of dots and turns a finger drag across them into a string of dot indices.
 * onTouchEvent hit-tests each touch against the dots, appends newly touched dots to mPath, and
 * flags when the line should follow the finger. onDraw paints the connecting lines and then every
 * dot in its current state; before that, initCache lays out the grid once, on the first draw. When
 * a drag over two or more dots ends, input is switched off and the listener receives the indices
 * in order. The caller then calls markError or clearPassword, which resets the path either at once
 * or from a Timer task.
 */
package com.ixdetro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.ImgUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 *  自定义确认密码
 *
 */
public class LockPatternView extends View {
	/**
	 * Set after initCache runs on the first onDraw, so dot positions and bitmaps come from the
	 * view's real laid-out size rather than from the constructors.
	 */
	private boolean mInit = false;// 判断是否已经初始化
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 画笔
	private Matrix mMatrix = new Matrix();
	private Bitmap mRoundOriginal;// 原始状态点
	private Bitmap mRoundClick;// 选中状态点
	private Bitmap mRoundClickError;// 错误状态选中点
	private float mRadius = 0;// 半径

	private Bitmap mLineNormal;// 普通状态圆点间连线
	private Bitmap mLineSemicircle;// 普通状态被点选后的蓝色半径渐变背景线
	private Bitmap mLineError;// 错误状态圆点间连线
	private Bitmap mLineSemicircleError;// 错误状态被点选后的蓝色半径渐变背景线

	/**
	 * Filled only in initCache; until the first draw every entry is null, which is why
	 * checkSelectPoint skips null rows and points.
	 */
	private Point[][] mPoints = new Point[3][3];// 点
	/**
	 * Touched dots in touch order. Its size is the selected count checked on ACTION_UP, and a
	 * point enters it at most once because crossPoint returns 0 only for points not yet present.
	 */
	private List<Point> mPath = new ArrayList<LockPatternView.Point>();// 绘制点的顺序的容器

	// 密码是否可以输入
	private boolean mInputable = true;
	// 当前是否正在触摸
	private boolean mInputing = false;

	// 线的透明度
	private int mLineAlpha = 50;

	/**
	 * True when, during a drag, the finger is off every dot or back over an earlier dot;
	 * drawToCanvas then adds a line from the last path point to mMovingX/mMovingY. Cleared at the
	 * start of every accepted touch event.
	 */
	private boolean mSelectNoPoint = false;
	private boolean mHideLine = false;//是否影藏线条
	private float mMovingX;
	private float mMovingY;

	/**
	 * Called once per completed gesture of two or more dots; with no listener set, a finished path
	 * stays on screen and input stays enabled.
	 */
	private OnInputListener mInputListener;//手势变化监听器

	/**
	 *  点的信息封装类, 保存点的信息
	 */
	static class Point {
		public static final int STATE_NORMAL = 0; //普通状态
		public static final int STATE_SELECT = 1; //已选中状态
		public static final int STATE_ERROR = 2; //错误状态
		public float x;
		public float y;
		/**
		 * Chooses which dot bitmap is drawn, and which line bitmap a segment starting at this
		 * point uses.
		 */
		public int state = STATE_NORMAL;
		/**
		 * Row-major position 0 to 8 set by initCache; toPointString concatenates these to build
		 * the reported string.
		 */
		public int index = 0;
		/**
		 * Size factor for the selected and error bitmaps; normal dots ignore it and draw at full
		 * size.
		 */
		public float scale = 1f;

		public Point() {};

		public Point(float x, float y) {
			this.x = x;
			this.y = y;
		}
		
		public void setScale(float scale) {
			this.scale = scale;
		}
		
		public float getScale() {
			return this.scale;
		}

		/**
		 * 计算点到另一个点的距离
		 */
		public float distanceOf(float xx, float yy) {
			float dx = this.x - xx;
			float dy = this.y - yy;
			return (float) Math.sqrt((dx * dx) + (dy * dy));
		}

		/**
		 * 计算点和另个一点的距离
		 */
		public float distanceOf(Point o) {
			return this.distanceOf(o.x, o.y);
		}

		/**
		 * 计算点相对原点的弧度
		 */
		public float angleRadian() {
			return (float) Math.atan2(x, y);
		}
		
		/**
		 * 计算点相对原点的角度
		 */
		public float angleDegree() {
			return (float) Math.toDegrees(this.angleRadian());
		}
		
		/**
		 * 测试点是在圆形的范围内
		 */
		public boolean hitTest(float cx, float cy, float r) {
			// Strict comparison: a touch exactly r away from the center is a miss.
			float d = this.distanceOf(cx, cy);
			return d < r;
		}

	}

	/**
	 * 构造函数
	 * @param context 上下文
	 */
	//----------------------------------------------------------------------------------------------
	
	
	public LockPatternView(Context context) {
		super(context);
	}

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param attrs 属性集
	 */
	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param attrs 属性集
	 * @param defStyle 默认风格
	 */
	public LockPatternView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 判断当前是否正在有手指触摸
	 * @return true 正在触摸, false 已抬起
	 */
	public boolean isInputing() {
		return mInputing;
	}
	
	//是否影藏线条
	public boolean isHideLine() {
		return mHideLine;
	}

	public void setHideLine(boolean hideLine) {
		this.mHideLine = hideLine;
	}
	
	/**
	 * 测量宽高
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//只取屏幕宽度减去边距作为控件的宽高
		int w = DeviceUtil.getDisplayW(getContext()) - DeviceUtil.dip2px(getContext(), 40);
		// Measure specs are ignored; the view is always square, with a side equal to the display
		// width less the 40dp margin, whatever the parent offers.
		setMeasuredDimension(w, w);
	}

	/**
	 * 绘制手势
	 */
	//----------------------------------------------------------------------------------------------
	
	
	@Override
	public void onDraw(final Canvas canvas) {//绘制圆点情况
		//初始化cache
		if (mInit == false) {//first init draw
			this.initCache();//初始化成员变量
			mInit = true;//表示已经初始化
		}
		this.drawToCanvas(canvas);//在画布上画(线,点)
	}
	
	/**
	 * 设置手势监听器
	 * @param listener
	 */
	public void setOnInputListener(OnInputListener listener) {
		mInputListener = listener;
	}

	/**
	 * 在画布上绘制线和圆
	 *
	 * @param canvas 画布
	 */
	private void drawToCanvas(Canvas canvas) {
		//==================== 绘制线 ============================
		if (mPath.size() > 0) {//判断绘制点的顺序的容器有点时
			//将点的顺序的容器点全部取出来, 并且之间画线 ====================================================
			int tmpAlpha = mPaint.getAlpha();//先画笔的透明度储存在临时变量中
			// Lines use the reduced mLineAlpha; the paint's alpha is put back afterwards so the
			// dots drawn below keep the original alpha.
			mPaint.setAlpha(mLineAlpha);//画线时使用线的透明度
			Point tp = mPath.get(0);
			// Each consecutive pair in mPath gets one segment, so a single point draws none; tp
			// trails one step behind so the finger-following segment starts at the last point.
			for (int i = 1; i < mPath.size(); i++) {//从容器的第二个开始遍历和第一个画线
				Point p = mPath.get(i);
				if (!mHideLine) {
					this.drawLine(canvas, tp, p);
				}
				tp = p;
			}
			// Segment from the last selected dot to the finger, drawn only while the current move
			// is not over a new dot.
			if (!mHideLine && mSelectNoPoint) {//如果当前有未选中的点
				this.drawLine(canvas, tp, new Point(mMovingX, mMovingY));
			}
			mPaint.setAlpha(tmpAlpha);//另画笔透明度还是原来状态下的
			mLineAlpha = mPaint.getAlpha();
		}
		//==================== 绘制圆点 ====================
		for (int i = 0; i < mPoints.length; i++) {
			for (int j = 0; j < mPoints[i].length; j++) {
				Point p = mPoints[i][j];
				float scale = p.getScale();
				if (p.state == Point.STATE_SELECT) {//当为选中状态点
					// Selected and error dots are rescaled on every draw; offsetting by
					// mRadius*scale keeps a bitmap scaled by the same factor centered on the dot.
					Bitmap scaleRoundClickBm = ImgUtil.getScaledBitmap(mRoundClick, scale, scale, false);
					canvas.drawBitmap(scaleRoundClickBm, p.x - mRadius * scale, p.y - mRadius * scale, mPaint);
				} else if (p.state == Point.STATE_ERROR) {//当为错误状态点
					Bitmap scaleErrorBm = ImgUtil.getScaledBitmap(mRoundClickError, scale, scale, false);
					canvas.drawBitmap(scaleErrorBm, p.x - mRadius * scale, p.y - mRadius * scale, mPaint);
				} else {//当为正常状态点(没有点选状态)
					// Normal dots use the unscaled bitmap and the full radius.
					canvas.drawBitmap(mRoundOriginal, p.x - mRadius, p.y - mRadius, mPaint);
				}
			}
		}
	}

	/**
	 * 初始化成员变量 9个圆点的坐标，3种圆点图样式，4种连线图样式
	 */
	//----------------------------------------------------------------------------------------------

	private void initCache() {//初始化成员变量
		float width = this.getWidth();//宽度
		float height = this.getHeight();//高度
		float x = 0;//起始x
		float y = 0;//起始y
		final float boxSize;//距离
		// Centers a square box in the view. For example, 1000x1200 gives boxSize 100, height
		// trimmed to 1000 and y offset 100, so the grid sits 100px below the top; equal sides take
		// the else branch with boxSize 0.
		if (width > height) {//宽大于高,差值的一半
			boxSize = (width - height) / 2f;
			width = height;
			x = boxSize;
		} else {//反之亦然
			boxSize = (height - width) / 2f;
			height = width;
			y = boxSize;
		}
		mRoundOriginal = BitmapFactory.decodeResource(this.getResources(), R.drawable.sl_locus_round_original);
		mRoundClick = BitmapFactory.decodeResource(this.getResources(), R.drawable.sl_locus_round_click);
		mRoundClickError = BitmapFactory.decodeResource(this.getResources(), R.drawable.sl_locus_round_click_error);
		mLineNormal = BitmapFactory.decodeResource(this.getResources(), R.drawable.sl_locus_line);
		mLineSemicircle = BitmapFactory.decodeResource(this.getResources(), R.drawable.sl_locus_line_semicircle);
		mLineError = BitmapFactory.decodeResource(this.getResources(), R.drawable.sl_locus_line_error);
		mLineSemicircleError = BitmapFactory.decodeResource(this.getResources(), R.drawable.sl_locus_line_semicircle_error);

		// After the step above width equals height, so canvasMinW is just the square's side.
		float canvasMinW = width;
		if (width > height) {
			canvasMinW = height;
		}
		
		// roundMinW is a quarter of the side, and roundW, the inset of the outer dots from the box
		// edge, is two thirds of that: a side of 960 gives 240 and 160.
		float roundMinW = canvasMinW/4;
		float roundW = 2*roundMinW / 3f;
		
		float rw = mRoundOriginal.getWidth();
		LogUtil.i(this, "initCache", "width=" + width + ", height=" + height);
		LogUtil.i(this, "initCache", "roundMinW=" + roundMinW + ", roundW=" + roundW + ", rw=" + rw);
		
		// Dot images wider than a quarter of the side are shrunk, along with all line images by
		// the same factor f; for example, rw 300 on a side of 960 gives f = 0.8. roundW then
		// becomes two thirds of the shrunk width, with the integer division done before the
		// multiplication.
		if (rw > roundMinW) {//密码头像直径大于圆点间隔
			float f = roundMinW / rw;//缩小比
			mRoundOriginal = ImgUtil.getScaledBitmap(mRoundOriginal, f, f, true);
			mRoundClick = ImgUtil.getScaledBitmap(mRoundClick, f, f, true);
			mRoundClickError = ImgUtil.getScaledBitmap(mRoundClickError, f, f, true);
			
			mLineNormal = ImgUtil.getScaledBitmap(mLineNormal, f, f, true);
			mLineSemicircle = ImgUtil.getScaledBitmap(mLineSemicircle, f, f, true);
			mLineError = ImgUtil.getScaledBitmap(mLineError, f, f, true);
			mLineSemicircleError = ImgUtil.getScaledBitmap(mLineSemicircleError, f, f, true);
			
			roundW = mRoundOriginal.getWidth() / 3 * 2;
		}
		//按3x3排列圆点坐标
		//(0,0)(0,1)(0,2)
		//(1,0)(1,1)(1,2)
		//(2,0)(2,1)(2,2)
		this.mPoints[0][0] = new Point(x + 0 + roundW, y + 0 + roundW);
		this.mPoints[0][1] = new Point(x + width/2, y + 0 + roundW);
		this.mPoints[0][2] = new Point(x + width - roundW, y + 0 + roundW);
		this.mPoints[1][0] = new Point(x + 0 + roundW, y + height/2);
		this.mPoints[1][1] = new Point(x + width/2, y + height/2);
		this.mPoints[1][2] = new Point(x + width - roundW, y + height/2);
		this.mPoints[2][0] = new Point(x + 0 + roundW, y + height - roundW);
		this.mPoints[2][1] = new Point(x + width/2, y + height - roundW);
		this.mPoints[2][2] = new Point(x + width - roundW, y + height - roundW);
		
		// Indices run row-major, so (r, c) gets 3r + c; getArrayIndex reverses this.
		int k = 0;
		for (Point[] ps : mPoints) {//唯一的点角表
			for (Point p : ps) {
				p.index = k;
				k += 1;
			}
		}
		
		// mRadius is half the final bitmap height and serves both as the draw offset and as the
		// hit-test radius; the int division truncates odd heights.
		mRadius = mRoundOriginal.getHeight() / 2;//圆点半径
		
		LogUtil.i(this, "initCache", "mRadius=" + mRadius);
	}

	/**
	 * 绘制a点到b点的实线
	 *
	 * @param canvas 画布
	 * @param a 点a
	 * @param b 点b
	 */
	private void drawLine(Canvas canvas, Point a, Point b) {//画线方法
		// Draws along the x axis on a canvas rotated about a, so one horizontal bitmap serves
		// every direction. The line is stretched to the distance minus the semicircle image width:
		// distance 300, a semicircle of 20 and a line image of 10 give scale 28, i.e. 280px. The
		// rotation is undone at the end so later drawing is unaffected.
		float ah = a.distanceOf(b);
		float degrees = this.getDegrees(a, b);//两点之间夹角
		canvas.rotate(degrees, a.x, a.y);//画布转动参数两个点的角度
		// The start point's state picks the error or normal image for the whole segment.
		if (a.state == Point.STATE_ERROR) {
			mMatrix.setScale((ah - mLineSemicircleError.getWidth()) / mLineError.getWidth(), 1);//设置矩阵相当于点明线的伸长长度
			mMatrix.postTranslate(a.x, a.y - (mLineError.getHeight() / 2f));//设置矩阵起点x，y坐标
			canvas.drawBitmap(mLineError, mMatrix, mPaint);//根据画笔和矩阵绘制点的线
		} else {
			mMatrix.setScale((ah - mLineSemicircle.getWidth()) / mLineNormal.getWidth(), 1);
			mMatrix.postTranslate(a.x, a.y - (mLineNormal.getHeight() / 2f));
			canvas.drawBitmap(mLineNormal, mMatrix, mPaint);
		}
		canvas.rotate(-degrees, a.x, a.y);//画布回滚
	}

	/**
	 * 以a为原点b为终点的 且a为水平线上的点 的夹角
	 * 默认角度是向右为0，顺时针增加
	 * @param a 点a
	 * @param b 点b
	 * @return a相对b的圆心角度
	 */
	public float getDegrees(Point a, Point b) {
		// Angle from a to b in screen coordinates, where y grows downward, so values grow
		// clockwise from the positive x axis within [0, 360). Axis-aligned cases are fixed values;
		// otherwise each quadrant adds or subtracts an atan2 of the side lengths. For b - a =
		// (100, 100) the result is 45, for (-100, 100) 135, for (-100, -100) 225 and for (100,
		// -100) 315. Coinciding points give 0.
		float degrees = 0;
		if (b.x == a.x) {
			if (b.y > a.y) {
				degrees = 90;
			} else if (b.y < a.y) {
				degrees = 270;
			}
		} else if (b.y == a.y) {
			if (b.x > a.x) {
				degrees = 0;
			} else if (b.x < a.x) {
				degrees = 180;
			}
		} else {
			if (b.x > a.x) {
				if (b.y > a.y) {
					degrees = 0;
					degrees += angleOf(Math.abs(b.y - a.y), Math.abs(b.x - a.x));
				} else if (b.y < a.y) {
					degrees = 360;
					degrees -= angleOf(Math.abs(b.y - a.y), Math.abs(b.x - a.x));
				}
			} else if (b.x < a.x) {
				if (b.y > a.y) {
					degrees = 90;
					degrees += angleOf(Math.abs(b.x - a.x), Math.abs(b.y - a.y));
				} else if (b.y < a.y) {
					degrees = 270;
					degrees -= angleOf(Math.abs(b.x - a.x), Math.abs(b.y - a.y));
				}
			}
		}
		return degrees;
	}

	/**
	 * 根据两边的值计算角度
	 */
	private static float angleOf(float a, float b) {
		return (float) Math.toDegrees(Math.atan2(a, b));
	}

	/**
	 * 由ok返回的点角表圈定点所在表对角标
	 * @param index 点角表
	 * @return 对角标值
	 */
	public int[] getArrayIndex(int index) {
		// Row is index / 3 and column is index % 3, e.g. 5 gives [1, 2]; indices above 8 give rows
		// past 2.
		int[] arrayIndex = new int[2];
		int i = index / 3;
		int j = index % 3;
		arrayIndex[0] = i;
		arrayIndex[1] = j;
		return arrayIndex;
	}
	
	/**
	 * 能获取随机数
	 */
	private static float getRandom() {
		// Math.random() in [0, 1) maps to [4, 8), is truncated to 4..7 and divided by 10, so each
		// selected dot gets a scale from 0.4 to 0.7.
		int n = (int)(Math.random()*(SCALE_MAX-SCALE_MIN) + SCALE_MIN);//随机数
		float f = n/10f;
		return f;
	}
	
	/**
	 * 点选点
	 */
	private Point checkSelectPoint(float x, float y) {
		LogUtil.d(this, "checkSelectPoint", "x=" + x + ", y=" + y);
		// Returns the first dot in row-major order whose center lies within mRadius of the touch,
		// or null when none does.
		for (Point[] ps : mPoints) {
			if (ps == null) {
				continue;
			}
			for (Point p : ps) {
				if (p == null) {
					continue;
				}
				if (p.hitTest(x, y, mRadius)) {
					return p;
				}
			}
		}
		return null;
	}
	
	private void reset() {//重置
		// Only points in the path are restored, since only they can be selected or in error;
		// re-enabling input lets the next touch start a new pattern. clearPassword's Timer task
		// also runs this.
		for (Point p : this.mPath) {
			p.state = Point.STATE_NORMAL;
			p.setScale(1f); 
		}
		this.mPath.clear();
		this.setInputable(true);
	}

	private int crossPoint(Point p) {//交叉点
		// Returns 0 for a dot not yet in the path, and 2 for one already in a path of three or
		// more points that is not the last point. Otherwise it returns 1: the last point itself,
		// or any repeat in a shorter path. Membership uses object identity, since Point keeps the
		// default equals.
		if (mPath.contains(p)) {
			if (this.mPath.size() > 2 && this.mPath.get(this.mPath.size() - 1).index != p.index) {
				return 2;//返回2
			}
			return 1;//返回1
		}
		return 0;//返回0
	}

	private void addPoint(Point p) {
		LogUtil.d(this, "addPoint", "p.index=" + p.index);
		mPath.add(p);//点的顺序的容器里额添加点
	}

	private static final int SCALE_MIN = 4;// 随机圆最小比例
	private static final int SCALE_MAX = 8;// 随机圆最大比例
	
	private static final long CLEAR_TIME = 0;//清除时间/毫秒
	
	private Timer timer = new Timer();//定时器
	private TimerTask task = null;//默认任务为空
	
	/**
	 * 表表示点角选中点的顺序
	 * @return manager password
	 */
	private String toPointString() {
		// Concatenates indices in touch order; a drag over dots 0, 1, 2 and 4 gives "0124".
		StringBuilder pwd = new StringBuilder();
		for (Point p : this.mPath) {
			pwd.append(p.index);
		}
		return pwd.toString();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While input is disabled the event is not consumed, so touches cannot reset the view;
		// only clearPassword or markError bring input back.
		if (this.mInputable) {
			this.mSelectNoPoint = false;
			Point p = null;
			float tx = event.getX();//方法的横坐标
			float ty = event.getY();//方法的纵坐标
			boolean done = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN://按下
				// Stops parents from intercepting the drag, such as a scrolling parent taking a
				// vertical move; the request is released again on ACTION_UP.
				this.getParent().requestDisallowInterceptTouchEvent(true);
				
				// A pending delayed clear is cancelled so it cannot wipe the new pattern mid-drag.
				if (task != null) {
					this.task.cancel();
					this.task = null;
					LogUtil.i(this, "touch down", "task cancel()");
				}
				
				this.reset();//重定位
				// A down on a dot starts input, and the shared step below adds that dot in this
				// same call. A down between dots starts nothing, and the moves that follow are
				// ignored.
				p = this.checkSelectPoint(tx, ty);
				if (p != null) {
					LogUtil.i(this, "touch down", "p.index=" + p.index);
					this.mInputing = true;
				}
				break;
			case MotionEvent.ACTION_MOVE://移动
				if (this.mInputing) {
					// Off-dot moves only update the finger position, and the line end follows it
					// on the next draw.
					p = this.checkSelectPoint(tx, ty);
					if (p == null) {
						this.mSelectNoPoint = true;
						this.mMovingX = tx;
						this.mMovingY = ty;
					}
				}
				break;
			case MotionEvent.ACTION_UP://上升
				this.getParent().requestDisallowInterceptTouchEvent(false);//父布局是否拦截自己点击事件
				// The up position is hit-tested but never added, because done blocks the add step.
				p = this.checkSelectPoint(tx, ty);
				this.mInputing = false;
				done = true;
				
				LogUtil.i(this, "onTouchEvent", "---> ACTION_UP : mInputing = " + this.mInputing);
				break;
			default:
				break;
			}

			if (!done && this.mInputing && p != null) {//没有完成手势事件，正在绘制点，选中点不为空
				// rk 1 (the last dot again, or a repeat in a short path) changes nothing.
				int rk = this.crossPoint(p);
				if (rk == 2) {//该点已在路径中且不是最后一个点
					this.mSelectNoPoint = true;//按未选中点处理，线画到手指位置
					this.mMovingX = tx;//横坐标为方法坐标，同上
					this.mMovingY = ty;
				} else if (rk == 0) {//还未选中点
					p.state = Point.STATE_SELECT;//当前点选中状态
					float scale = getRandom();//随机数
					p.setScale(scale);//设置按下去的效果, 贴图比例可调, 详见关键字 "scale"
					this.addPoint(p);//添加点方法，在点的顺序容器里添加
				}
			}

			if (done) {//当手势完成是
				// Zero selected dots (a down between dots) leaves everything as is, one dot is
				// discarded, and two or more are reported.
				int selectCount = this.mPath.size();//获取数据容器的大小，也就是获得选中的点得个数
				LogUtil.i(this, "onTouchEvent", "selectCount=" + selectCount);
				//判断是否多于一个点，选中，否者视为无效的
				if (selectCount == 1) {
					this.reset();//只有一个点视为无效，重置
				} else if (selectCount > 1) {
					// 多于一个点回调
					if (mInputListener != null) {
						// Input stays off until the caller calls clearPassword or markError, so
						// the reported pattern stays on screen meanwhile.
						this.setInputable(false);//手势完成尔禁止绘制
						this.mInputListener.onInput(this.toPointString());//输入监听的提交点表数据到接口实现方法中
					}
				}
			}
			
			// postInvalidate queues a redraw; the event is consumed even when no dot was touched.
			this.postInvalidate();//更新视图
			return true;
		}

		return false;//不可输入false
	}
	
	/**
	 * 测试完成回到初始状态
	 * 显示完错误的点和线再清除
	 */
	public void markError() {
		// CLEAR_TIME is 0, so this resets at once and the error states are replaced by normal ones
		// before the next draw.
		this.markError(CLEAR_TIME);
	}
	
	/**
	 * 测试完成回到初始状态
	 * 显示完错误的点和线消失
	 * @param time 毫秒
	 */
	public void markError(long time) {
		// Only dots in the path switch to the error images; their segments follow, because
		// drawLine picks its image from the start point's state.
		for (Point p : mPath) {//遍历点的顺序容器
			p.state = Point.STATE_ERROR;//标记为错误状态
		}
		clearPassword(time);//延时清除密码
	}

	public void setInputable(boolean mInputable) {
		this.mInputable = mInputable;
	}

	public void clearPassword() {//设置和初次输入时候调用
		clearPassword(CLEAR_TIME);
	}

	//清除密码，是否占用时间
	public void clearPassword(long time) {
		// Delays of 0 or 1 ms reset immediately on the calling thread. Longer delays redraw with
		// line alpha 130 and reset later from the Timer's background thread, which is why
		// postInvalidate is used there. Each new call cancels any earlier pending task, so only
		// the latest schedule runs.
		if (time > 1) {
			if (this.task != null) {
				this.task.cancel();
				LogUtil.d(this, "clearPassword", "task cancel()");
			}
			//取对线条透明度的最大值
			this.mLineAlpha = 130;
			
			//提交线条透明度更新信息
			this.postInvalidate();
			//提交定时任务
			task = new TimerTask() {
				@Override
				public void run() {//开始在新线程中执行
					//初始化手势
					reset();
					//提交第三更新视图的信息
					postInvalidate();
				}
			};
			LogUtil.d(this, "clearPassword", "schedule(" + time + ")");
			this.timer.schedule(this.task, time);//定时任务传播
		} else {
			this.reset();//初始化手势
			this.postInvalidate();//提交手势视图更新
		}
	}
	
	/**
	 * 手势改变监听器
	 */
	public interface OnInputListener {
		void onInput(String pwd);//参数为密码
	}

}
