package zalvotia.net.modulebloodglucose.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A curve of the points, left to right, from 0 at the bottom to the greatest value at the top, each point a dot in
 * its colour.
 */
public class CurveView extends View {
    private final Paint mLine = new Paint(Paint.ANTI_ALIAS_FLAG), mDot = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<CurveBean> mList = new ArrayList<>();

    public CurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLine.setColor(Color.GRAY);
    }

    /** The points, the line lineWidth dp wide. */
    public void setList(int lineWidth, List<CurveBean> list) {
        mLine.setStrokeWidth(lineWidth * getResources().getDisplayMetrics().density);
        mList = list;
        invalidate();
    }

    public List<CurveBean> getList() {
        return mList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float max = 0;
        for (CurveBean bean : mList) max = Math.max(max, bean.getValue());
        if (max == 0) return;
        float step = mList.size() > 1 ? (float) getWidth() / (mList.size() - 1) : 0, radius = mLine.getStrokeWidth() * 1.5f;
        float lastX = 0, lastY = 0;
        for (int i = 0; i < mList.size(); i++) {
            float x = i * step, y = getHeight() - mList.get(i).getValue() / max * getHeight();
            if (i > 0) canvas.drawLine(lastX, lastY, x, y, mLine);
            mDot.setColor(mList.get(i).getColor());
            canvas.drawCircle(x, y, radius, mDot);
            lastX = x;
            lastY = y;
        }
    }
}
