/*
 * Draws optional border lines on any edge of a View, with colour, edges and per-edge insets read
 * from the DrawLineWidget styleable. loadAttributes must run before draw, because it creates the
 * Paint that draw uses.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talvetra.molive.kuso.R;

public class LineDrawer {
    private int lineColor = Color.WHITE;
    private boolean drawTop = false;
    private boolean drawBottom = true;
    private boolean drawLeft = false;
    private boolean drawRight = false;

    /** 线条paint */
    private Paint paint = null;

    /** 额外增加的左边距 */
    private int leftInset = -1;
    /** 额外增加的上边距 */
    private int topInset = -1;
    /** 额外增加的右边距 */
    private int rightInset = -1;
    /** 额外增加的下边距 */
    private int bottomInset = -1;

    public void loadAttributes(Context context, AttributeSet attrs) {
        if (attrs != null){
            TypedArray a = context.obtainStyledAttributes(attrs, ViewIds.Styleable.DrawLineWidget);
            lineColor = a.getColor(0, Color.WHITE);
            drawTop = a.getBoolean(5,drawTop);
            drawBottom = a.getBoolean(1,drawBottom);
            drawLeft = a.getBoolean(3,drawLeft);
            drawRight = a.getBoolean(4,drawRight);
            leftInset = a.getDimensionPixelSize(7,leftInset);
            topInset = a.getDimensionPixelSize(9,topInset);
            rightInset = a.getDimensionPixelSize(8,rightInset);
            bottomInset = a.getDimensionPixelSize(6,bottomInset);

            // White, whether it is the default or set explicitly, is replaced by colour C03, so
            // XML cannot choose plain white.
            if (lineColor == Color.WHITE) {
                lineColor = context.getResources().getColor(R.color.C03);
            }

            a.recycle();
        }

        // The Paint is built even without attrs, and then the default bottom line is drawn in
        // white.
        paint = new Paint();
        paint.setAntiAlias(true);// 设置画笔的锯齿效果
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.FILL);
    }

    public void draw(View view, Canvas canvas) {
        if (drawTop || drawBottom || drawLeft || drawRight) {
            canvas.save();

            // 上下左右边距计算
            int wid = view.getWidth();
            int hig = view.getHeight();
            // Example: width 200, leftInset -1 and rightInset 20 give a top or bottom line from x
            // 0 to x 180.
            int left = (leftInset >=0)? leftInset:0;
            int right = (rightInset >=0)? (wid-rightInset):wid;
            int top = (topInset >=0)? topInset:0;
            int bottom = (bottomInset >=0)? (hig-bottomInset):hig;

            if (drawTop) {
                // Horizontal lines sit 1 px inside the top and bottom edges, and vertical ones 1
                // px inside the left and right edges.
                canvas.drawLine(left, 1, right, 1, paint);
            }

            if (drawBottom) {
                canvas.drawLine(left, hig-1, right, hig-1, paint);
            }

            if (drawLeft) {
                canvas.drawLine(1, top, 1, bottom, paint);
            }

            if (drawRight) {
                canvas.drawLine(wid-1, top, wid-1, bottom, paint);
            }

            canvas.restore();
        }
    }
}
