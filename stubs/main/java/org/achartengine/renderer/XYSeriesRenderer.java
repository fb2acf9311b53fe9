// Stand-in for AChartEngine's org.achartengine.renderer.XYSeriesRenderer (the library is not
// served by any registry): how one series is drawn; XYMultipleSeriesRenderer reads the fields.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {

    int mColor = Color.BLUE;
    float mLineWidth = 1;
    boolean mShowLegendItem = true;
    PointStyle mPointStyle;
    boolean mFillPoints;

    public void setColor(int color) {
        mColor = color;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public void setShowLegendItem(boolean showLegendItem) {
        mShowLegendItem = showLegendItem;
    }

    public void setPointStyle(PointStyle pointStyle) {
        mPointStyle = pointStyle;
    }

    public void setFillPoints(boolean fillPoints) {
        mFillPoints = fillPoints;
    }
}
