/*
 * Draws the streak progress ring as a bitmap and maps each day tile's mode to a drawable resource
 * for the streak widgets. progressRing works in two regimes. Up to a count of 30 it fills three
 * fixed-colour segments. Above 30 it draws one arc, coloured by tier, showing progress toward the
 * next multiple of 30. nextMilestone supplies the milestone values that regime uses. The shared
 * Paint is recoloured for each arc through drawArc.
 */
package com.vellenia.iqra.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.vellenia.iqra.R
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

object StreakWidgetGraphics {
    /**
     * Tier colours indexed by the next milestone divided by 30, minus one; the modulo in
     * progressRing wraps back to the first colour once the count exceeds 360.
     */
    private val milestoneColors = intArrayOf(
        Color.rgb(255, 122, 0),
        Color.rgb(185, 28, 28),
        Color.rgb(192, 38, 211),
        Color.rgb(124, 58, 237),
        Color.rgb(91, 33, 182),
        Color.rgb(59, 130, 246),
        Color.rgb(29, 78, 216),
        Color.rgb(8, 145, 178),
        Color.rgb(15, 118, 110),
        Color.rgb(21, 128, 61),
        Color.rgb(63, 98, 18),
        Color.rgb(87, 215, 152)
    )

    /**
     * Output is a square bitmap of sizeDp converted to pixels. Example for count 45: next is 60,
     * previous is 30, progress is 15/30 = 0.5, so the arc sweeps 180 degrees in
     * milestoneColors[1]. A count of 0 draws nothing and returns a transparent bitmap.
     */
    fun progressRing(context: Context, count: Int, sizeDp: Int): Bitmap {
        val density = context.resources.displayMetrics.density
        val size = (sizeDp * density).roundToInt()
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Stroke width is 10% of the bitmap side, so the ring scales with sizeDp.
        val stroke = size * 0.1f
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = stroke
            strokeCap = Paint.Cap.BUTT
        }
        // Inset by half the stroke so the stroked arc stays fully inside the bitmap.
        val rect = RectF(stroke / 2f, stroke / 2f, size - stroke / 2f, size - stroke / 2f)
        if (count > 30) {
            val next = nextMilestone(count)
            val previousCandidate = count - 1
            // previous is count - 1 only when that value is itself a milestone. For counts above
            // 30 either branch yields the last multiple of 30 at or below count - 1. Example:
            // count 61 gives previous 60 and next 90.
            val previous = if (nextMilestone(previousCandidate) != previousCandidate) next - 30 else previousCandidate
            // Reaching a milestone exactly fills the ring. Example: count 60 gives next 60, so
            // progress is 1.
            val progress = if (next == count || next <= previous) 1f else (count - previous).toFloat() / (next - previous)
            val tierIndex = max(next / 30 - 1, 0)
            drawArc(canvas, paint, rect, -90f, progress * 360f, milestoneColors[tierIndex % milestoneColors.size])
        } else {
            // The first segment starts at the top (-90) and fills 60 degrees over counts 0 to 5.
            drawArc(canvas, paint, rect, -90f, min(count / 5f, 1f) * 60f, Color.rgb(255, 184, 0))
            // The second segment starts where the first ends (-30) and fills 120 degrees over
            // counts 5 to 15. Example: count 10 sweeps 60 degrees.
            drawArc(canvas, paint, rect, -30f, min(((count - 5) / 10f).coerceAtLeast(0f), 1f) * 120f, Color.rgb(255, 122, 0))
            // The third segment starts at 90 and fills the remaining 180 degrees over counts 15 to
            // 30, closing the circle at 30.
            drawArc(canvas, paint, rect, 90f, min(((count - 15) / 15f).coerceAtLeast(0f), 1f) * 180f, Color.rgb(217, 44, 44))
        }
        return bitmap
    }

    /**
     * Values below 1 are treated as 1. Milestones are 5, 15, then multiples of 30. Examples: 16
     * gives 30, 30 gives 30, 31 gives 60.
     */
    private fun nextMilestone(streak: Int): Int {
        val safeStreak = max(streak, 1)
        return when {
            safeStreak <= 5 -> 5
            safeStreak <= 15 -> 15
            else -> ceil(safeStreak / 30.0).toInt() * 30
        }
    }

    private fun drawArc(
        canvas: Canvas,
        paint: Paint,
        rect: RectF,
        start: Float,
        sweep: Float,
        color: Int
    ) {
        paint.color = color
        canvas.drawArc(rect, start, sweep, false, paint)
    }

    /**
     * EMPTY_FUTURE falls back to the plain today tile when the day is today. The other empty modes
     * ignore isToday.
     */
    internal fun tileResource(mode: StreakWidgetData.TileMode, isToday: Boolean): Int = when (mode) {
        StreakWidgetData.TileMode.COMPLETED -> if (isToday) {
            R.drawable.widget_streak_tile_completed_today
        } else {
            R.drawable.widget_streak_tile_completed
        }
        StreakWidgetData.TileMode.COMPLETED_MILESTONE -> if (isToday) {
            R.drawable.widget_streak_tile_completed_today_milestone
        } else {
            R.drawable.widget_streak_tile_completed_milestone
        }
        StreakWidgetData.TileMode.EMPTY_PAST -> R.drawable.widget_streak_tile_past
        StreakWidgetData.TileMode.EMPTY_MILESTONE -> R.drawable.widget_streak_tile_milestone
        StreakWidgetData.TileMode.EMPTY_TODAY_MILESTONE -> R.drawable.widget_streak_tile_today_milestone
        StreakWidgetData.TileMode.EMPTY_TODAY -> R.drawable.widget_streak_tile_today
        StreakWidgetData.TileMode.EMPTY_FUTURE -> if (isToday) {
            R.drawable.widget_streak_tile_today
        } else {
            R.drawable.widget_streak_tile_empty
        }
    }
}
