/*
 * Draws the slider page dots by hand: one circle per page, centred across the view, with the
 * current page in solid white. The dot size and gap are fixed in dp, and setPageCount must come
 * before setCurrentPage, because pages outside the count are ignored.
 */
package com.example.unitv.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fila de pontos dos sliders: um ponto por página, o da página atual em destaque.
 */
public class PageIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int pageCount;
    private int currentPage;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The radius is 4dp and the gap is 8dp, turned into pixels with the screen density; at
        // density 2 that is 8px and 16px.
        radius = 4 * density;
        spacing = 8 * density;
    }

    public void setPageCount(int count) {
        // Negative counts become 0; if the current page falls outside the new count, it resets to
        // the first page.
        pageCount = Math.max(0, count);
        if (currentPage >= pageCount) {
            currentPage = 0;
        }
        invalidate();
    }

    public void setCurrentPage(int page) {
        // An out-of-range page is ignored without a redraw, so the previous highlight stays.
        if (page >= 0 && page < pageCount) {
            currentPage = page;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount == 0) {
            return;
        }
        float step = 2 * radius + spacing;
        // The row is centred: with 3 pages at density 1, step is 16 and the row is 3*16-8 = 40px
        // wide, so in a 100px view startX = (100-40)/2+4 = 34 and the centres are at 34, 50 and
        // 66.
        float startX = (getWidth() - (pageCount * step - spacing)) / 2f + radius;
        float cy = getHeight() / 2f;
        for (int i = 0; i < pageCount; i++) {
            // 0x66FFFFFF is white with partial alpha, which dims the dots that are not the current
            // page.
            paint.setColor(i == currentPage ? Color.WHITE : 0x66FFFFFF);
            canvas.drawCircle(startX + i * step, cy, radius, paint);
        }
    }
}
