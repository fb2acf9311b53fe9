// Stand-in for AChartEngine's org.achartengine.renderer.XYMultipleSeriesRenderer (the library is
// not served by any registry): the chart's settings, one XYSeriesRenderer per series (by index),
// and the drawing. Settings the drawing does not use are only kept.
package org.achartengine.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

/**
 * Keeps the chart's settings and the series renderers in index order, and draw() uses them: it
 * finds the finite data range (y bounds set by setYAxisMin/Max win), maps values into the area
 * inside the margins, then draws the axes, stepped numeric y labels with an optional grid, the
 * custom text labels, and each series as a path or as dots. Unlike AChartEngine, this stub has a
 * single y scale, so the scale argument of setYLabelsColor and setYAxisAlign is ignored, and it
 * never draws a legend, whatever setShowLegend says.
 */
public class XYMultipleSeriesRenderer {

    private final List<XYSeriesRenderer> mRenderers = new ArrayList<XYSeriesRenderer>();
    private final Map<Double, String> mXTextLabels = new TreeMap<Double, String>();
    private final Map<Double, String> mYTextLabels = new TreeMap<Double, String>();
    // top, left, bottom, right
    private int[] mMargins = {20, 30, 10, 20};
    private double mYAxisMin = Double.NaN;
    private double mYAxisMax = Double.NaN;
    private int mAxesColor = Color.LTGRAY;
    private int mGridColor = Color.argb(75, 200, 200, 200);
    private int mLabelsColor = Color.LTGRAY;
    private int mXLabelsColor = Color.LTGRAY;
    private int mYLabelsColor = Color.LTGRAY;
    private float mLabelsTextSize = 10;
    private Typeface mTextTypeface;
    private float mXLabelsPadding;
    private float mYLabelsPadding;
    private float mYLabelsVerticalPadding = 2;
    private float mXLabelsAngle;
    private Paint.Align mXLabelsAlign = Paint.Align.CENTER;
    private Paint.Align mYLabelsAlign = Paint.Align.CENTER;
    private Paint.Align mYAxisAlign = Paint.Align.LEFT;
    private int mXLabels = 5;
    private int mYLabels = 5;
    private boolean mShowGridX;
    private boolean mShowCustomTextGrid;
    private float mPointSize = 3;
    private int mBackgroundColor;
    private int mMarginsColor;
    private float mAxisTitleTextSize = 12;
    private float mChartTitleTextSize = 15;
    private float mLegendTextSize = 12;
    private boolean mShowLegend = true;
    private boolean mZoomButtonsVisible;
    private boolean mPanXEnabled = true, mPanYEnabled = true;
    private boolean mZoomXEnabled = true, mZoomYEnabled = true;
    private int mSelectableBuffer = 15;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public void addXTextLabel(double x, String text) {
        mXTextLabels.put(x, text);
    }

    public void addYTextLabel(double y, String text) {
        mYTextLabels.put(y, text);
    }

    public void setMargins(int[] margins) {
        mMargins = margins;
    }

    public void setYAxisMin(double min) {
        mYAxisMin = min;
    }

    public void setYAxisMax(double max) {
        mYAxisMax = max;
    }

    public void setAxesColor(int color) {
        mAxesColor = color;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public void setLabelsColor(int color) {
        mLabelsColor = color;
    }

    public void setXLabelsColor(int color) {
        mXLabelsColor = color;
    }

    public void setYLabelsColor(int scale, int color) {
        mYLabelsColor = color;
    }

    public void setLabelsTextSize(float textSize) {
        mLabelsTextSize = textSize;
    }

    public void setTextTypeface(Typeface typeface) {
        mTextTypeface = typeface;
    }

    public void setXLabelsPadding(float padding) {
        mXLabelsPadding = padding;
    }

    public void setYLabelsPadding(float padding) {
        mYLabelsPadding = padding;
    }

    public void setYLabelsVerticalPadding(float padding) {
        mYLabelsVerticalPadding = padding;
    }

    public void setXLabelsAngle(float angle) {
        mXLabelsAngle = angle;
    }

    public void setXLabelsAlign(Paint.Align align) {
        mXLabelsAlign = align;
    }

    public void setYLabelsAlign(Paint.Align align) {
        mYLabelsAlign = align;
    }

    public void setYAxisAlign(Paint.Align align, int scale) {
        mYAxisAlign = align;
    }

    public void setXLabels(int xLabels) {
        mXLabels = xLabels;
    }

    public void setYLabels(int yLabels) {
        mYLabels = yLabels;
    }

    public void setShowGridX(boolean showGrid) {
        mShowGridX = showGrid;
    }

    public void setShowCustomTextGrid(boolean showGrid) {
        mShowCustomTextGrid = showGrid;
    }

    public void setPointSize(float size) {
        mPointSize = size;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public void setMarginsColor(int color) {
        mMarginsColor = color;
    }

    public void setAxisTitleTextSize(float textSize) {
        mAxisTitleTextSize = textSize;
    }

    public void setChartTitleTextSize(float textSize) {
        mChartTitleTextSize = textSize;
    }

    public void setLegendTextSize(float textSize) {
        mLegendTextSize = textSize;
    }

    public void setShowLegend(boolean showLegend) {
        mShowLegend = showLegend;
    }

    public void setZoomButtonsVisible(boolean visible) {
        mZoomButtonsVisible = visible;
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
        mPanXEnabled = enabledX;
        mPanYEnabled = enabledY;
    }

    public void setZoomEnabled(boolean enabledX, boolean enabledY) {
        mZoomXEnabled = enabledX;
        mZoomYEnabled = enabledY;
    }

    public void setSelectableBuffer(int buffer) {
        mSelectableBuffer = buffer;
    }

    /**
     * Draws the dataset into a width x height area: axes, grid and labels, then each series with
     * the renderer of the same index. The x range is that of the data, the y range that of the
     * data unless setYAxisMin/Max set it. Points that are not finite are skipped and break the
     * line.
     */
    public void draw(Canvas canvas, XYMultipleSeriesDataset dataset, int width, int height, boolean scatter) {
        float left = mMargins[1];
        float top = mMargins[0];
        float right = width - mMargins[3];
        float bottom = height - mMargins[2];

        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries series = dataset.getSeriesAt(i);
            for (int k = 0; k < series.getItemCount(); k++) {
                double x = series.getX(k), y = series.getY(k);
                if (Double.isFinite(x) && Double.isFinite(y)) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        if (minX > maxX)
            return;
        if (!Double.isNaN(mYAxisMin))
            minY = mYAxisMin;
        if (!Double.isNaN(mYAxisMax))
            maxY = mYAxisMax;
        double xScale = (right - left) / (maxX > minX ? maxX - minX : 1);
        double yScale = (bottom - top) / (maxY > minY ? maxY - minY : 1);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(mTextTypeface);
        paint.setTextSize(mLabelsTextSize);

        paint.setColor(mAxesColor);
        canvas.drawLine(left, bottom, right, bottom, paint);
        float axisX = mYAxisAlign == Paint.Align.RIGHT ? right : left;
        canvas.drawLine(axisX, top, axisX, bottom, paint);

        if (mYLabels > 0) {
            double step = niceStep((maxY - minY) / mYLabels);
            double first = Math.ceil(minY / step) * step;
            for (int i = 0; first + i * step <= maxY + step / 1000; i++) {
                double v = first + i * step;
                String text = v == Math.rint(v) ? String.valueOf(Math.round(v)) : String.valueOf(Math.round(v * 100) / 100.0);
                drawYLabel(canvas, paint, text, (float) (bottom - (v - minY) * yScale), left, right, mShowGridX);
            }
        }
        for (Map.Entry<Double, String> label : mYTextLabels.entrySet()) {
            double v = label.getKey();
            if (v >= minY && v <= maxY)
                drawYLabel(canvas, paint, label.getValue(), (float) (bottom - (v - minY) * yScale), left, right, mShowCustomTextGrid);
        }
        for (Map.Entry<Double, String> label : mXTextLabels.entrySet()) {
            double v = label.getKey();
            if (v < minX || v > maxX)
                continue;
            float x = (float) (left + (v - minX) * xScale);
            if (mShowCustomTextGrid) {
                paint.setColor(mGridColor);
                canvas.drawLine(x, top, x, bottom, paint);
            }
            float y = bottom + mLabelsTextSize * 4 / 3 + mXLabelsPadding;
            paint.setColor(mXLabelsColor);
            paint.setTextAlign(mXLabelsAlign);
            canvas.save();
            canvas.rotate(mXLabelsAngle, x, y);
            canvas.drawText(label.getValue(), x, y, paint);
            canvas.restore();
        }

        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries series = dataset.getSeriesAt(i);
            XYSeriesRenderer r = mRenderers.get(i);
            paint.setColor(r.mColor);
            paint.setStrokeWidth(r.mLineWidth);
            paint.setStyle(scatter && r.mFillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
            Path path = new Path();
            boolean joined = false;
            for (int k = 0; k < series.getItemCount(); k++) {
                double vx = series.getX(k), vy = series.getY(k);
                if (!Double.isFinite(vx) || !Double.isFinite(vy)) {
                    joined = false;
                    continue;
                }
                float x = (float) (left + (vx - minX) * xScale);
                float y = (float) (bottom - (vy - minY) * yScale);
                if (scatter)
                    canvas.drawCircle(x, y, mPointSize, paint);
                else if (joined)
                    path.lineTo(x, y);
                else
                    path.moveTo(x, y);
                joined = true;
            }
            if (!scatter)
                canvas.drawPath(path, paint);
        }
    }

    private void drawYLabel(Canvas canvas, Paint paint, String text, float y, float left, float right, boolean grid) {
        if (grid) {
            paint.setColor(mGridColor);
            canvas.drawLine(left, y, right, y, paint);
        }
        paint.setColor(mYLabelsColor);
        paint.setTextAlign(mYLabelsAlign);
        float x = mYAxisAlign == Paint.Align.RIGHT ? right + mYLabelsPadding : left - mYLabelsPadding;
        canvas.drawText(text, x, y - mYLabelsVerticalPadding, paint);
    }

    /**
     * The step of 1, 2 or 5 times a power of ten that is at least raw.
     */
    private static double niceStep(double raw) {
        double power = Math.pow(10, Math.floor(Math.log10(raw)));
        double f = raw / power;
        return (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * power;
    }
}
