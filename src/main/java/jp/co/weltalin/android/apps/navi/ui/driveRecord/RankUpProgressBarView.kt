/*
 * Draws a circular progress ring made of a filled disc, a full track and a coloured arc that
 * starts at the top and grows clockwise. Assigning mProgress stores a fraction computed against
 * mMax and starts a one-second ProgressAnimation. That animation writes a scaled fraction into
 * animatedProgress, which onDraw reads. Because the fraction is computed only once, at assignment,
 * mMax must be set first.
 */
package jp.co.weltalin.android.apps.navi.ui.driveRecord

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

import jp.co.weltalin.android.apps.navi.R

import kotlin.math.min

import androidx.core.math.MathUtils

class RankUpProgressBarView(context: Context, attrs: AttributeSet): View(context, attrs) {

    var mProgress: Float = 0f
        set(value) {
            // For v > 0 this stores (mMax − v) / mMax clamped to 0..1: with mMax 1000, v 250 gives
            // 0.75 and v 1500 gives 0. Any v ≤ 0 gives 0, an empty ring.
            field = MathUtils.clamp(if (value > 0) {
                (mMax - value) / mMax.toFloat()
            } else {
                0f
            }, 0f, 1f)

            invalidate()
            // Each assignment starts a new animation from 0, so the arc regrows even when the
            // value is unchanged.
            ProgressAnimation(this).also { startAnimation(it) }
        }

    private var animatedProgress = 0f
    private val strokeWidth = resources.getDimensionPixelSize(R.dimen.board_loading_progress_stroke_width).toFloat()
    private val progressPaint: Paint = Paint()
    private val fillPaint: Paint = Paint()
    private val trackPaint: Paint = Paint()
    private val ovalBounds: RectF = RectF()
    private val arcBounds: RectF = RectF()
    var mMax: Int = DriveScoreConfig.stage1.maxDistance

    init {
        progressPaint.apply {
            color = resources.getColor(R.color.exp_progress_indicator)
            style = Paint.Style.STROKE
            strokeWidth = this@RankUpProgressBarView.strokeWidth
            strokeCap = Paint.Cap.ROUND
            isAntiAlias = true
        }
        fillPaint.apply {
            color = resources.getColor(R.color.exp_progress_fill)
            isAntiAlias = true
        }
        trackPaint.apply {
            color = resources.getColor(R.color.board_loading_indicator_inactive)
            strokeWidth = this@RankUpProgressBarView.strokeWidth
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            isAntiAlias = true
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) {
            return
        }
        // Only the top-left square of side min(width, height) is used; the arc is inset by a full
        // stroke width so that its stroke stays inside that square.
        val height = min(this.width, this.height).toFloat()
        val ovalTopBoundDiff = strokeWidth * 0.3f
        ovalBounds.apply {
            left = ovalTopBoundDiff
            top = ovalTopBoundDiff
            right = height - ovalTopBoundDiff
            bottom = height - ovalTopBoundDiff
        }

        val arcRightAndBottomBoundDiff = strokeWidth
        arcBounds.apply {
            left = strokeWidth
            top = strokeWidth
            right = height - arcRightAndBottomBoundDiff
            bottom = height - arcRightAndBottomBoundDiff
        }

        // 円を塗りつぶす
        canvas.drawOval(ovalBounds, fillPaint)
        // 下地になるメインの弧を描画
        canvas.drawArc(arcBounds, 270f, 360f, false, trackPaint)

        // Progress bar
        val progress = 360 * animatedProgress
        // The sweep is the fraction times 360 degrees, so 0.75 sweeps 270 degrees clockwise from
        // the top.
        canvas.drawArc(arcBounds, 270f, progress, false, progressPaint)
    }

    fun setProgressColor(color: Int) {
        // Takes a colour resource id, not a colour value.
        progressPaint.color = resources.getColor(color)
    }

    // region：ProgressBarのアニメーションのため継承されているAnimation
    inner class ProgressAnimation(private val view: RankUpProgressBarView) : Animation() {
        init {
            duration = 1000
        }

        override fun applyTransformation(interpolatedTime: Float, transformation: Transformation) {
            val newProgress = view.mProgress * interpolatedTime
            view.animatedProgress = newProgress
            // Over the 1000 ms, animatedProgress rises from 0 to mProgress as interpolatedTime
            // goes from 0 to 1.
            view.requestLayout()
        }
    }
    // endregion
}
