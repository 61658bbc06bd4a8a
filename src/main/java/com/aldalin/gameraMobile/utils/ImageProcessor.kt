/*
 * Builds a copy of a photo with a white caption bar added below it. The caption shows a fixed app
 * label and the current date and time on the left. On the right it shows camera settings and
 * coordinates, with the launcher icon and a vertical divider placed just left of them. Every size
 * and position is scaled from the bitmap's height and width, so the bar's proportions stay the
 * same at any resolution. The caller gets a new bitmap, and the input bitmap is only read.
 */
package com.aldalin.gameraMobile.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.TextPaint
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.aldalin.gameraMobile.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max

object ImageProcessor {
    fun addInfoBar(
        context: Context,
        originalBitmap: Bitmap,
        photoInfo: PhotoInfo,
        isLandscape: Boolean
    ): Bitmap {
        // Integer division sets the bar to one twelfth of the photo height, for example 3000 px
        // gives 250 px, and all font sizes and offsets below derive from it.
        val infoBarHeight = originalBitmap.height / 12
        val padding = originalBitmap.width * 0.02f
        val largeFontSize = infoBarHeight * 0.25f
        val mediumFontSize = infoBarHeight * 0.19f
        val appNameFontSize = infoBarHeight * 0.26f

        // The output is taller by exactly the bar height. The original is drawn at the origin, so
        // the bar fills the rows from the original height down to the bottom.
        val newImage = Bitmap.createBitmap(
            originalBitmap.width,
            originalBitmap.height + infoBarHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(newImage)

        canvas.drawBitmap(originalBitmap, 0f, 0f, null)

        val backgroundPaint = Paint().apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
        canvas.drawRect(
            0f,
            originalBitmap.height.toFloat(),
            originalBitmap.width.toFloat(),
            newImage.height.toFloat(),
            backgroundPaint
        )

        // The three paints share the same font and differ only in colour and text size.
        val blackTextPaint = TextPaint().apply {
            color = Color.BLACK
            typeface = ResourcesCompat.getFont(context, R.font.misans_medium)
            isAntiAlias = true
        }

        val appNamePaint = TextPaint().apply {
            color = Color.BLACK
            typeface = ResourcesCompat.getFont(context, R.font.misans_medium)
            isAntiAlias = true
        }

        val grayTextPaint = TextPaint().apply {
            color = Color.GRAY
            typeface = ResourcesCompat.getFont(context, R.font.misans_medium)
            isAntiAlias = true
        }

        blackTextPaint.textSize = largeFontSize
        appNamePaint.textSize = appNameFontSize
        grayTextPaint.textSize = mediumFontSize

        // The two text rows sit at 40% and 75% of the bar height, for example at 3100 and 3187.5
        // for a 3000 px photo with a 250 px bar.
        val baselineTop = originalBitmap.height + (infoBarHeight * 0.4).toFloat()
        val baselineBottom = originalBitmap.height + (infoBarHeight * 0.75).toFloat()

        canvas.drawText(
            "GameraSnap for Android Preview",
            padding,
            baselineTop,
            appNamePaint
        )

        // Stamps the time of drawing, not the capture time from photoInfo.
        canvas.drawText(getFormattedDateTime(), padding, baselineBottom, grayTextPaint)

        val iconSize = (infoBarHeight * 0.7f).toInt()
        // Integer arithmetic centres the icon vertically, for example a 250 px bar gives a 175 px
        // icon with its top at 3000 + 37.
        val iconTop = originalBitmap.height + (infoBarHeight - iconSize) / 2

        val iconDrawable = ContextCompat.getDrawable(context, R.mipmap.ic_launcher)
        val dividerPaint = Paint().apply {
            color = Color.GRAY
            style = Paint.Style.FILL
            strokeWidth = 2f
        }

        val leftText = "${photoInfo.focalLength}mm  f/${photoInfo.aperture}  ${photoInfo.shutterSpeed}  ISO${photoInfo.iso}"
        val leftTextWidth = blackTextPaint.measureText(leftText)

        // A missing location prints 0.0000 for both values. The N and E suffixes are fixed
        // whatever the sign, and the default locale chooses the decimal separator.
        val coordinateText = String.format("%.4f°N  %.4f°E", photoInfo.location?.latitude ?: 0.0, photoInfo.location?.longitude ?: 0.0)
        val coordinateWidth = grayTextPaint.measureText(coordinateText)

        // The right column is as wide as its wider line, so both lines start at the same x and the
        // wider one ends exactly at width minus padding.
        val maxTextWidth = max(leftTextWidth, coordinateWidth)
        val rightMargin = originalBitmap.width - padding
        val textStartX = rightMargin - maxTextWidth

        // The divider sits 40 px left of the text column and spans 20% to 80% of the bar height.
        canvas.drawLine(
            textStartX - 40f,
            originalBitmap.height + infoBarHeight * 0.2f,
            textStartX - 40f,
            originalBitmap.height + infoBarHeight * 0.8f,
            dividerPaint
        )

        if (iconDrawable != null) {
            // The icon's right edge is 82 px left of the column, which leaves a 42 px gap before
            // the divider.
            iconDrawable.setBounds(
                (textStartX - 82f - iconSize).toInt(),
                iconTop,
                (textStartX - 82f).toInt(),
                iconTop + iconSize
            )
            iconDrawable.draw(canvas)
        }

        canvas.drawText(leftText, textStartX, baselineTop, blackTextPaint)

        canvas.drawText(coordinateText, textStartX, baselineBottom, grayTextPaint)

        return newImage
    }


    private fun getFormattedDateTime(): String {
        val sdf = SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault())
        return sdf.format(Date())
    }
}
