/*
 * Draws a dotted arrow onto a caller's Canvas: mDotCount dots along one direction, then a
 * triangular head, with a glow that sweeps along them. Changing direction, length, radius or count
 * marks the geometry dirty, and draw rebuilds the dots, head and glow animator through
 * updatePoints before painting. expand tweens alpha and scale and starts the looping glow when it
 * ends; collapse stops the glow and fades out. The alpha of each shape comes from getAlphaAtIndex,
 * which compares the animated glowLength with that shape's index. setDirection must be called
 * before drawing, or the cosine and sine arrays stay zero and every shape sits at the start point.
 */
package com.ixdetro.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.ixdetro.view.animation.Ease;
import com.ixdetro.view.animation.Tweener;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;

public class DotArrow {

    /**
     * Resting alpha, used by show and expand.
     */
    private static final float DEFAULT_ALPHA = 0.5f;

    /**
     * Delay before each glow pass; GLOW_DURATION below is the length of one pass.
     */
    private static final long GLOW_INTERVAL = 300;

    private static final long GLOW_DURATION = 500;

    private float mAlpha = DEFAULT_ALPHA;

    private int mColor = Color.WHITE;

    private float mDotRadius = 5f;

    private int mDotCount = 3;

    private float mLength;

    /**
     * Measured in degrees.
     */
    private float mDirection;

    /**
     * Cosine and sine of the direction and of direction ±120; index 0 also lays out the dots.
     */
    private float[] mCos = new float[3];

    private float[] mSin = new float[3];

    private float mStartX = 0f;

    private float mStartY = 0f;

    private float mScaleX = 1f;

    private float mScaleY = 1f;

    /**
     * Spacing between dots, mLength / mDotCount, computed by updatePoints.
     */
    private float mGap;

    /**
     * Glow position in the same units as mLength, animated through the "glowLength" property.
     */
    private float mGlowLength;

    /**
     * Start point and scale do not set this flag, because they are applied on the canvas at draw
     * time.
     */
    private boolean mDirty = true;

    private ArrayList<Dot> mDots = new ArrayList<Dot>();

    private Arrow mArrow;

    private ObjectAnimator mGlowAnimator;

    private ValueAnimator.AnimatorUpdateListener mUpdateListener;

    private Animator.AnimatorListener mExpandListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            startGlow();
        }
    };

    private Animator.AnimatorListener mRestartListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Restarts each finished glow pass so it loops; stopGlow removes this listener to
            // break the loop.
            animation.start();
        }
    };

    public void setAnimatorUpdateListener(ValueAnimator.AnimatorUpdateListener listener) {
        mUpdateListener = listener;
    }

    public ValueAnimator.AnimatorUpdateListener getAnimatorUpdateListener() {
        return mUpdateListener;
    }

    /**
     * Shared by all shapes; its alpha is reset before each one is drawn.
     */
    private Paint mPaint = new Paint();

    public DotArrow(float dotRadius, int dotCount) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setFilterBitmap(true);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        this.mDotRadius = dotRadius;
        this.mDotCount = dotCount;
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void show() {
        setAlpha(DEFAULT_ALPHA);
    }

    public void hide() {
        setAlpha(0f);
    }

    public void setColor(int color) {
        this.mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setDotRadius(float radius) {
        this.mDotRadius = radius;
        mDirty = true;
    }

    public float getDotRadius() {
        return mDotRadius;
    }

    public void setDotCount(int count) {
        this.mDotCount = count;
        mDirty = true;
    }

    public int getDotCount() {
        return mDotCount;
    }

    public void setLength(float len) {
        this.mLength = len;
        mDirty = true;
    }

    public float getLength() {
        return mLength;
    }

    public void setDirection(float dir) {
        this.mDirection = dir;
        final double radian = Math.toRadians(mDirection);
        mCos[0] = (float) Math.cos(radian);
        mSin[0] = (float) Math.sin(radian);

        // The other two vertex directions are 120° to either side of the tip; with dir 0 the tip
        // points along +x.
        final double radian2 = Math.toRadians(mDirection + 120);
        mCos[1] = (float) Math.cos(radian2);
        mSin[1] = (float) Math.sin(radian2);

        final double radian3 = Math.toRadians(mDirection - 120);
        mCos[2] = (float) Math.cos(radian3);
        mSin[2] = (float) Math.sin(radian3);

        mDirty = true;
    }

    public float getDirection() {
        return mDirection;
    }

    public void setStartX(float x) {
        this.mStartX = x;
    }

    public float getStartX() {
        return mStartX;
    }

    public void setStartY(float y) {
        this.mStartY = y;
    }

    public float getStartY() {
        return mStartY;
    }

    public void setScaleX(float scaleX) {
        this.mScaleX = scaleX;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public void setScaleY(float scaleY) {
        this.mScaleY = scaleY;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public void setGlowLength(float length) {
        this.mGlowLength = length;
    }

    public float getGlowLength() {
        return mGlowLength;
    }

    /**
     * Within one gap of the glow, alpha rises linearly toward 1; beyond that it stays at mAlpha.
     * With mAlpha 0.5, gap 10 and glowLength 25, index 2 gives distance 5 and alpha 0.75, while
     * index 1 gives distance 15 and alpha 0.5.
     */
    private float getAlphaAtIndex(int index) {
        float distance = Math.abs(mGlowLength - mGap * index);
        return distance >= mGap ? mAlpha : mAlpha
                + (1 - mAlpha) * (1 - distance / mGap);
    }

    private void updatePoints() {
        if (mDirty) {
            mDots.clear();
            mGap = mLength / mDotCount;
            int index = 0;
            // The first dot sits at the local origin, which draw moves to the start point.
            mDots.add(new Dot(0, 0));
            for (++index; index < mDotCount; ++index) {
                mDots.add(new Dot(mCos[0] * index * mGap, mSin[0] * index
                        * mGap));
            }
            // The arrow head sits one gap past the last dot
            mArrow = new Arrow(mCos[0] * index * mGap, mSin[0] * index * mGap);
            updateGlowAnimator();
            mDirty = false;
        }
    }

    private void updateGlowAnimator() {
        // The sweep ends at gap × (count + 2), one gap past the head's alpha index of count + 1,
        // so the head settles back to the base alpha.
        mGlowAnimator = ObjectAnimator.ofFloat(this, "glowLength", 0, mGap
                * (mDotCount + 2));
        mGlowAnimator.setStartDelay(GLOW_INTERVAL);
        mGlowAnimator.setDuration(GLOW_DURATION);
        // The update listener is taken when the animator is built, so it has to be set before the
        // first draw.
        mGlowAnimator.addUpdateListener(mUpdateListener);
    }

    public void expand(long duration, long delay, float scale) {
        // The arguments pass alpha, scaleX and scaleY targets, a cubic ease-out, a delay and
        // mExpandListener as onComplete.
        Tweener tweener = Tweener.to(this, duration, "ease", Ease.Cubic.easeOut,
                "alpha", DEFAULT_ALPHA, "scaleX", scale, "scaleY", scale,
                "delay", delay, "onUpdate", mUpdateListener, "onComplete",
                mExpandListener);
        tweener.animator.start();
    }

    public void collapse(long duration, long delay, float scale) {
        // The glow is stopped first so it does not keep restarting while the arrow fades out.
        stopGlow();
        Tweener tweener = Tweener.to(this, duration, "ease", Ease.Cubic.easeOut,
                "alpha", 0f, "scaleX", scale, "scaleY", scale, "delay", delay,
                "onUpdate", mUpdateListener);
        tweener.animator.start();
    }

    public void startGlow() {
        // mGlowAnimator is null until the first draw, so glowing before then does nothing. The
        // isStarted check keeps a running pass from being restarted.
        if (mGlowAnimator != null && !mGlowAnimator.isStarted()) {
            mGlowAnimator.addListener(mRestartListener);
            mGlowAnimator.start();
        }
    }

    public void stopGlow() {
        if (mGlowAnimator != null) {
            // Removing the restart listener before end() keeps end from starting a new pass;
            // resetting mGlowLength returns every shape to the base alpha.
            mGlowAnimator.removeAllListeners();
            mGlowAnimator.end();
            mGlowLength = 0;
        }
    }

    /**
     * Triangle centered one gap past the last dot, with vertices twice the dot radius from its
     * center.
     */
    class Arrow {

        private float alpha;
        private Path path = new Path();
        private AnimatorSet animator;

        Arrow(float x, float y) {
            float arrowRadius = mDotRadius * 2;
            path.moveTo(x + arrowRadius * mCos[0], y + arrowRadius * mSin[0]);
            path.lineTo(x + arrowRadius * mCos[1], y + arrowRadius * mSin[1]);
            path.lineTo(x + arrowRadius * mCos[2], y + arrowRadius * mSin[2]);
            path.close();
        }

        float getAlpha() {
            return alpha;
        }

        void setAlpha(float alpha) {
            this.alpha = alpha;
        }

        void startGlow() {
            if (!animator.isStarted()) {
                animator.addListener(mRestartListener);
                animator.start();
            }
        }

        void stopGlow() {
            animator.removeAllListeners();
            animator.end();
        }

        void drawCanvas(Canvas canvas) {
            mPaint.setAlpha(Math
                    .round(255 * getAlphaAtIndex(mDotCount + 1)));
            canvas.drawPath(path, mPaint);
        }
    }

    class Dot {

        private float alpha;
        private PointF center;
        private AnimatorSet animator;

        Dot(float x, float y) {
            center = new PointF(x, y);
        }

        float getAlpha() {
            return alpha;
        }

        void setAlpha(float alpha) {
            this.alpha = alpha;
        }

        void startGlow() {
            if (!animator.isStarted()) {
                animator.addListener(mRestartListener);
                animator.start();
            }
        }

        void stopGlow() {
            animator.removeAllListeners();
            animator.end();
        }

        void drawCanvas(Canvas canvas, int index) {
            mPaint.setAlpha(Math
                    .round(255 * getAlphaAtIndex(index + 1)));
            canvas.drawCircle(center.x, center.y, mDotRadius, mPaint);
        }
    }

    public void draw(Canvas canvas) {
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        // Scaling about the start point and then translating maps a local point p to start +
        // scale·p. With scale 0.5 and start (100, 50), a dot at (20, 0) lands at (110, 50).
        canvas.scale(mScaleX, mScaleY, mStartX, mStartY);
        canvas.translate(mStartX, mStartY);
        mPaint.setColor(mColor);
        // Rebuilding here applies any pending geometry change before the shapes are drawn.
        updatePoints();
        int index = 0;
        for (Dot dot : mDots) {
            dot.drawCanvas(canvas, index++);
        }
        mArrow.drawCanvas(canvas);
        canvas.restore();
    }
}
