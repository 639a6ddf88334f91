/*
 * Draws the help overlay. The whole view is filled with the overlay color, then each item's bounds
 * are cleared so the control underneath shows through, and an arrow, a wrapped title and a counter
 * are drawn beside it. The anchor decides the arrow direction and the side the text sits on. All
 * sizes are fixed pixel values: 85 for the arrow square, 500 for the title width, 40 for text
 * size, and mostly 50 for gaps.
 */
package pl.rendator.rendator.help_overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import pl.rendator.rendator.R;

public class HelpOverlayView extends View {

    private List<HelpOverlayItem> overlayItems = new ArrayList<>();
    private Paint backgroundPaint;
    private Paint clearPaint;
    private TextPaint whiteTextPaint;
    private TextPaint primaryTextPaint;

    private static final Typeface BOLD_TYPEFACE = Typeface.DEFAULT_BOLD;

    public HelpOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A software layer gives this view its own offscreen buffer, so clearPaint's CLEAR mode
        // turns those pixels transparent instead of painting over them.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(getContext().getResources().getColor(R.color.color_help_overlay));
        backgroundPaint.setStyle(Paint.Style.FILL);

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        whiteTextPaint = new TextPaint();
        whiteTextPaint.setColor(Color.WHITE);
        whiteTextPaint.setTextSize(40);
        whiteTextPaint.setTypeface(BOLD_TYPEFACE);

        primaryTextPaint = new TextPaint();
        primaryTextPaint.setColor(getContext().getResources().getColor(R.color.color_help_primary));
        primaryTextPaint.setTextSize(40);
        primaryTextPaint.setTypeface(BOLD_TYPEFACE);
    }

    /**
     * (x, y) is the top-left corner of an 85 × 85 square that the arrow drawable is scaled into.
     */
    private void drawArrow(HelpOverlayItem item, Canvas canvas, int x, int y) {
        Drawable arrow = null;

        switch (item.getAnchor()) {
            case TOP_LEFT:
                arrow = getContext().getResources().getDrawable(R.drawable.ic_arrow_downward);
                break;
            case LEFT:
                arrow = getContext().getResources().getDrawable(R.drawable.ic_arrow_forward);
                break;
            case BOTTOM_LEFT:
            case BOTTOM_RIGHT:
                arrow = getContext().getResources().getDrawable(R.drawable.ic_arrow_upward);
                break;
        }

        if (arrow != null) {
            arrow.setBounds(x, y, x + 85, y + 85);
            arrow.draw(canvas);
        }
    }

    private void drawItem(Canvas canvas, HelpOverlayItem item) {
        Rect bounds = new Rect(item.getBounds().left, item.getBounds().top, item.getBounds().right, item.getBounds().bottom);
        canvas.drawRect(bounds, clearPaint);

        // The counter's width is needed to right-align it for the LEFT and BOTTOM_RIGHT anchors.
        int textWidth = (int) primaryTextPaint.measureText(item.getCounter());
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;

        int textX = 0;
        int textY = 0;
        int step = 0;

        switch (item.getAnchor()) {
            case TOP_LEFT:
                // Example: bounds left 100, top 800, width 200, offset 3 put the arrow at (158,
                // 695), since 85 / 2 is 42 in integer math, and the title at (150, 523).
                drawArrow(item, canvas, item.getBounds().left + item.getBounds().width() / 2 - 85 / 2, item.getBounds().top - 85 - 20);
                textX = item.getBounds().left + 50;
                textY = item.getBounds().top - item.getOffset() * 50 - 127;
                step = textX;
                break;
            case LEFT:
                drawArrow(item, canvas, item.getBounds().left - 85 - 10, item.getBounds().top + item.getBounds().height()/2 - 85 / 2);
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                // The 500 px text box ends 50 + 85 px left of the bounds. Example: with left 900,
                // the box spans 265 to 765 and the arrow spans 805 to 890.
                textX = item.getBounds().left - 500 - 50 - 85;
                textY = item.getBounds().top + 25;
                // The counter starts so that its right edge meets the right edge of the text box,
                // matching the opposite-aligned title.
                step = textX + 500 - textWidth;
                break;
            case BOTTOM_LEFT:
                drawArrow(item, canvas, item.getBounds().left + item.getBounds().width() / 2 - 85 / 2, item.getBounds().bottom + 20);
                textX = item.getBounds().left + 50;
                // The arrow spans bottom + 20 to bottom + 105, so the title starts 30 px below the
                // arrow.
                textY = item.getBounds().bottom + 50 + 85;
                step = textX;
                break;
            case BOTTOM_RIGHT:
                drawArrow(item, canvas, item.getBounds().left + item.getBounds().width() / 2 - 85 / 2, item.getBounds().bottom + 20);
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                // The box's right edge sits 50 px left of the bounds' right edge.
                textX = item.getBounds().right - 500 - 50;
                textY = item.getBounds().bottom + 50 + 85;
                step = textX + 500 - textWidth;
                break;
        }

        // StaticLayout wraps the title at 500 px, with normal line spacing and no extra spacing.
        StaticLayout layout = new StaticLayout(item.getTitle(), whiteTextPaint, 500, alignment, 1, 0, false);
        canvas.save();
        // StaticLayout draws at the origin, so the canvas is moved to the text position and
        // restored afterwards.
        canvas.translate(textX, textY);
        layout.draw(canvas);
        canvas.restore();


        // drawText treats y as the baseline, so the counter sits 50 px below the bottom of the
        // wrapped title.
        int counterY = textY + layout.getHeight() + 50;

        canvas.drawText(item.getCounter(), step, counterY, primaryTextPaint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The whole canvas is painted first, and the holes cleared in drawItem then cut through
        // this fill.
        canvas.drawPaint(backgroundPaint);

        for (HelpOverlayItem item : overlayItems) {
            drawItem(canvas, item);
        }
    }

    public void setHelpOverlayItems(List<HelpOverlayItem> overlayItems) {
        this.overlayItems = overlayItems;
        // The given list is stored as is, not copied. postInvalidate may be called from any thread
        // and schedules a redraw.
        postInvalidate();
    }

}
