/*
 * Holds two paints with the same size and typeface: a white anti-aliased fill, and a black one
 * that is filled and stroked, so its glyphs come out thicker and leave a black rim around white
 * text drawn on top.
 */
package env;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * White text with a black border, readable on any camera image.
 */
public class BorderedText {
    private final Paint interiorPaint = new Paint();
    private final Paint exteriorPaint = new Paint();

    public BorderedText(float textSize) {
        interiorPaint.setTextSize(textSize);
        interiorPaint.setColor(Color.WHITE);
        interiorPaint.setAntiAlias(true);
        exteriorPaint.setTextSize(textSize);
        exteriorPaint.setColor(Color.BLACK);
        exteriorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The stroke scales with the text, so 40 px text gets a 5 px stroke.
        exteriorPaint.setStrokeWidth(textSize / 8);
        exteriorPaint.setAntiAlias(true);
    }

    public void setTypeface(Typeface typeface) {
        interiorPaint.setTypeface(typeface);
        exteriorPaint.setTypeface(typeface);
    }
}
