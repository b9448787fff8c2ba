package pdfrenderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a PDF page renderer, which can't be had here. It opens the PDF file, counts its
 * page objects and draws the current page's number on a plain white page. A tap on the right
 * half or a swipe to the left turns to the next page, a tap on the left half or a swipe to the
 * right to the previous one. Pages are numbered from 0; getPage() tells the one that shows.
 */
public class PdfPageView extends View {
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?!s)");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int pageCount;
    private int page;
    private float downX;

    public PdfPageView(Context context, File pdf) {
        super(context);
        int count = 0;
        try {
            Matcher matcher = PAGE_OBJECT.matcher(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1));
            while (matcher.find()) {
                count++;
            }
        } catch (IOException e) {
            count = 0;
        }
        pageCount = count;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(24 * getResources().getDisplayMetrics().density);
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = Math.max(0, Math.min(page, pageCount - 1));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float swipe = event.getX() - downX;
            boolean next = Math.abs(swipe) > getWidth() / 10f ? swipe < 0 : event.getX() > getWidth() / 2f;
            setPage(page + (next ? 1 : -1));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        paint.setColor(Color.BLACK);
        String text = pageCount > 0 ? "Page " + (page + 1) + " of " + pageCount : "No PDF pages";
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f, paint);
    }
}
