package com.alvinor.mediaplayeradapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.text.Cue;

/**
 * Draws one cue's text, centred, line by line on the style's background, at the bottom of the
 * box less the padding fraction of its height.
 */
public class MySubtitlePainter
{
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();

    public MySubtitlePainter(Context context)
    {
        textPaint.setTextAlign(Paint.Align.CENTER);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * The cues carry plain text, so there are no embedded styles or font sizes to apply.
     */
    public void draw(Cue cue, boolean applyEmbeddedStyles, boolean applyEmbeddedFontSizes,
                     CaptionStyleCompat style, float textSizePx, float bottomPaddingFraction,
                     Canvas canvas, int left, int top, int right, int bottom)
    {
        if (TextUtils.isEmpty(cue.text)) {
            return;
        }
        textPaint.setTextSize(textSizePx);
        textPaint.setColor(style.foregroundColor);
        backgroundPaint.setColor(style.backgroundColor);

        String[] lines = cue.text.toString().split("\n");
        float lineHeight = textPaint.getFontSpacing();
        float centerX = (left + right) / 2f;
        // The baseline of the first line, so that the last one ends at the padded bottom.
        float baseline = bottom - bottomPaddingFraction * (bottom - top) - textPaint.descent()
                - lineHeight * (lines.length - 1);
        for (String line : lines) {
            float halfWidth = textPaint.measureText(line) / 2;
            canvas.drawRect(centerX - halfWidth, baseline + textPaint.ascent(), centerX + halfWidth,
                    baseline + textPaint.descent(), backgroundPaint);
            canvas.drawText(line, centerX, baseline, textPaint);
            baseline += lineHeight;
        }
    }
}
