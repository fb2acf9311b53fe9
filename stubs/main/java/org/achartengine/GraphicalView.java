// Stand-in for AChartEngine's org.achartengine.GraphicalView (the library is not served by any
// registry): a view that has its renderer draw the dataset over the whole view.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {

    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mRenderer;
    private final boolean mScatter;

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, boolean scatter) {
        super(context);
        mDataset = dataset;
        mRenderer = renderer;
        mScatter = scatter;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRenderer.draw(canvas, mDataset, getWidth(), getHeight(), mScatter);
    }
}
