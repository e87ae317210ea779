/*
 * A ScrollView with its fading edges turned off. It holds a gesture detector whose scroll callback
 * answers true only when a drag moves more along Y than along X.
 */
package br.com.talvonex.talvonex.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    // Return FALSE if horizontal scrolling
    private GestureDetector gestureDetector = new GestureDetector(new YScrollDetector());
    View.OnTouchListener gestureListener;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A zero fading-edge length removes the shaded fade that ScrollView draws at its top and
        // bottom edges.
        this.setFadingEdgeLength(0);

    }

    /**
     * onScroll compares the step magnitudes. Distances (3, -5) give 5 > 3, so true; equal
     * magnitudes such as (4, 4) give false, so a diagonal drag counts as not vertical.
     */
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            try {
                float absDistanceY = Math.abs(distanceY);
                float absDistanceX = Math.abs(distanceX);

                return absDistanceY > absDistanceX;

            } catch (Exception e) {
                return false;
            }
        }
    }
}
