package com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.filter;

public class EndAsLandmark {



    /**
     * Runs only on the route's last floor. It finds the first instruction after index 0 whose
     * landmark is the final destination. That instruction and everything up to the second-last are
     * folded into the last instruction.
     */
    public void endAsLandmark(TDFilterInput filterInput) {

        // Compares PathPerFloor objects by reference.
        if (filterInput.useArrayOfFloorWaypoints == filterInput.wayfindArray[filterInput.wayfindArray.length - 1]) {

            var hasDidFind = 0;
            // The list must be non-empty.
            var lastItem = filterInput.textDirectionsFloorArray.get(filterInput.textDirectionsFloorArray.size() - 1);

            if (lastItem == null) {
                return;
            }

            if (lastItem.destination == null) {
                return;
            }

            var cutFromIndex = 0;

            for (var b = 0; b < filterInput.textDirectionsFloorArray.size(); b++) // find the first direction that uses the destination as landmark
            {
                var curItem = filterInput.textDirectionsFloorArray.get(b);

                //if curItem and last item are the same landmark
                if (curItem != filterInput.textDirectionsFloorArray.get(0) && lastItem.destination != null && curItem.landmarkDestination != null && curItem.landmarkDestination.id == lastItem.destination.id) {
                    hasDidFind = 1;
                    break;
                }


                ++cutFromIndex;
            }


            // fold everything from the found direction into the last one
            if (hasDidFind == 1) {
                // Walk backwards so removing index b leaves lower indices valid. Items are folded
                // into the back from last to first.
                for (var b = filterInput.textDirectionsFloorArray.size() - 1 - 1; b >= cutFromIndex; b--) // for every landmark work backwards
                {
                    var curItem = filterInput.textDirectionsFloorArray.get(b);
                    lastItem.foldToBack(curItem);
                    filterInput.textDirectionsFloorArray.remove((b)); // remove item at index b
                }
            }
        }
    }
}
