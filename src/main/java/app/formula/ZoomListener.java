/*
 * Pinch-zoom handler that rescales a FunctionView's visible ranges around the gesture focus, or
 * else the view's centre, then redraws it.
 */
package app.formula;

import android.view.ScaleGestureDetector;

import com.callalor.functionplotter.advancedmaths.FunctionView;

public final class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public ZoomListener(FunctionView _fView){
      super();
      fView= _fView;
    }
    
	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
      fView.scaleFactor= detector.getScaleFactor();
      // The clamp lets one event shrink the ranges at most fivefold or widen them at most tenfold.
      fView.scaleFactor= Math.max(0.1f, Math.min(fView.scaleFactor, 5.0f));

      double zoomAtX;
      double zoomAtY;
      // A lastFocusX of -1 means no focus point is known. Otherwise the pixel focus becomes a
      // graph point, with y counted down from yMax.
      if(fView.lastFocusX != -1){
          zoomAtX= fView.xMin + fView.lastFocusX/fView.xScale;
          zoomAtY= fView.yMax - fView.lastFocusY/fView.yScale;
      }else {
          zoomAtX= (fView.xMax + fView.xMin)/2.0;
          zoomAtY= (fView.yMax + fView.yMin)/2.0;
      }

      double leftOffset= zoomAtX - fView.xMin;
      double rightOffset= fView.xMax - zoomAtX;
      double topOffset= zoomAtY - fView.yMin;
      double bottomOffset= fView.yMax - zoomAtY;
      // Each edge's distance from the zoom point is divided by the factor: x from 0 to 10, zoomed
      // at 5 by 2, becomes 2.5 to 7.5.
      fView.setBounds(zoomAtX - leftOffset/fView.scaleFactor,
                      zoomAtX + rightOffset/fView.scaleFactor,
                      zoomAtY - topOffset/fView.scaleFactor,
                      zoomAtY + bottomOffset/fView.scaleFactor);

      fView.invalidate();

      return true;
	}
	
	public final FunctionView fView;
}
