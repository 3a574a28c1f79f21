/*
 * On the first floor of the route, when the first direction's destination is also the landmark of
 * the second direction, the two are merged. The first direction takes the second's direction, gets
 * a "With % behind you, go %" text (the template followed by its values) and folds the second in
 * front of itself, leaving one fewer entry.
 */
package com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.filter;

import com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.Helpers;

import java.util.ArrayList;

public class StartAsLandmark {

    public void startAsLandmark(TDFilterInput filterInput) {
        // only on the first floor of the route
        if (filterInput.useArrayOfFloorWaypoints == filterInput.wayfindArray[0]) {

            var h = new Helpers();

            var t = filterInput.textDirectionsFloorArray.get(0);


            // A single direction has nothing to compare with, so a one-item list is left as it is.
            if (filterInput.textDirectionsFloorArray.size() > 1) {
                var ne = filterInput.textDirectionsFloorArray.get(1);

                if (t.destination != null && ne.landmarkDestination != null && ne.landmarkDestination.id == t.destination.id) {
                    // starts in the landmark

                    t.direction = ne.direction;

                    var formatStr = new ArrayList<String>();
                    formatStr.add("With % behind you, go %");
                    formatStr.add(t.destination.name);
                    formatStr.add(t.direction);
                    t.output = h.stringWithFormat(formatStr);
                    t.foldInFront(ne);

                    // The second direction now lives in the first's folded points, so it is
                    // dropped from the list to avoid listing it twice.
                    filterInput.textDirectionsFloorArray.remove(1);
                }
            }
        }
    }
}
