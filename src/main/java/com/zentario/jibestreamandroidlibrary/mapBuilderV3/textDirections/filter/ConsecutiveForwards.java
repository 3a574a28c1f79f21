package com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.filter;

import com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar.Point;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.Helpers;

public class ConsecutiveForwards {
    // fold forward directions that are closer than addTDifEmptyMeters to the previous direction
    public void consecutiveForwards(TDFilterInput filterInput) {
        var h = new Helpers();

        if (!filterInput.enableDistanceFilters) {
            return;
        }

        // exit if no distance is configured
        if (filterInput.addTDifEmptyMeters <= 0) {
            return;
        }

        var totalItemsRemoved = 0;
        var addTDifEmptyPixels = (float) h.convertMetersToPixels(filterInput.addTDifEmptyMeters, filterInput.xScale);

        var prevIndex = 0;
        // The list must be non-empty. Index 0 is the initial reference point and is never removed.
        var prev = filterInput.textDirectionsFloorArray.get(0);
        var prevP = new Point(prev.wp.x, prev.wp.y, 0.0);

        // This is an exclusive bound, so the last instruction is never folded. It shrinks with
        // each removal.
        var topEndPoint = filterInput.textDirectionsFloorArray.size() - 1; //make topEndPoint, so when we shrink it, we can stop early

        for (var i = 1; i < topEndPoint; ) {
            var cur = filterInput.textDirectionsFloorArray.get(i);
            var curP = new Point(cur.wp.x, cur.wp.y, 0.0);

            if (cur.direction.toLowerCase().equals("forward")) {
                if ((float) h.distanceBetween(prevP, curP) < addTDifEmptyPixels) {
                    // fold into the previous direction, then check the direction that moved into this index
                    prev.foldInFront(cur);
                    filterInput.textDirectionsFloorArray.remove(i);
                    totalItemsRemoved++;
                    topEndPoint--;
                    // i is not advanced, so the element that shifted into i is checked against the
                    // same prev.
                    continue;
                }
                // A forward at least the threshold away becomes the new reference point.
                prevP.x = cur.wp.x;
                prevP.y = cur.wp.y;
                prevP.z = 0.0;
                prev = cur;
            } else if (prev.direction.toLowerCase().equals("forward")) {
                // fold a short preceding forward into this direction
                if ((float) h.distanceBetween(prevP, curP) < addTDifEmptyPixels && prevIndex != 0) {
                    cur.foldToBack(prev);
                    filterInput.textDirectionsFloorArray.remove(prevIndex);
                    totalItemsRemoved++;
                    topEndPoint--;
                    i--;
                }
                prevP.x = cur.wp.x;
                prevP.y = cur.wp.y;
                prevP.z = 0.0;
                prev = cur;
            } else {
                prevP.x = cur.wp.x;
                prevP.y = cur.wp.y;
                prevP.z = 0.0;
                prev = cur;
            }

            prevIndex = i;
            i++;
        }
    }
}
