/*
 * Draws one path and one straight line with a shared paint, white and 2 pixels wide by default.
 * setTriangle and setLine replace what is drawn, and setLine must be given at least four values
 * before the first draw, because onDraw reads linePoints without a null check.
 */
package videochat.assistant;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * This class is a view that is able to draw basic paths at runtime.
 */
public class DrawView extends View {

    public Paint paint = new Paint();
    public Path path = new Path();
    public int[] linePoints = null;

    public DrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DrawView(Context context) {
        super(context);
        initPaint();
    }

    public final void initPaint(){
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
        // linePoints holds x1, y1, x2, y2; for example {0, 0, 100, 50} draws from the top-left
        // corner to (100, 50). The setters do not request a redraw, so new values appear on the
        // next onDraw.
        canvas.drawLine(linePoints[0], linePoints[1], linePoints[2], linePoints[3], paint);

        super.onDraw(canvas);
    }

    /**
     * Replaces the paint object, so the white colour and width from initPaint no longer apply.
     */
    public final void setPaint(Paint paint){
        this.paint = paint;
    }

    public final void setTriangle(Path path){
        this.path = path;
    }

    public final void setLine(int[] points){
        this.linePoints = points;
    }
}
