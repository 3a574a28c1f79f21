package com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.filter;

import com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.Helpers;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.TDConsecutive;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.TDInstruction;

import java.util.ArrayList;

// combine consecutive directions that share the same landmark into one combo direction
public class ComboDirections {
    /**
     * Merges runs of consecutive instructions that share a landmark id into the first instruction
     * of the run. Index 0 and the last instruction are never examined or removed. A run that
     * contains more than one distinct move becomes a "combo" instruction.
     */
    public void comboDirections(TDFilterInput filterInput) {
        var h = new Helpers();

        // This is an exclusive bound that leaves out the last element. It is lowered on every
        // removal, so the last element stays excluded as the list shrinks.
        int endPoint = filterInput.textDirectionsFloorArray.size() - 1; // start loop at 1, because we can't be a combo with just with one before us

        //LOOP every direction
        var associatedDirections = new ArrayList<String>();
        // Parallel to associatedDirections: entry k counts how many times move k repeats in a row
        // within the current run.
        var associatedDirTimes = new ArrayList<Number>();

        var prevTdi = (TDInstruction) null;

        ArrayList<TDConsecutive> consecArray;

        for (var i = 1; i < endPoint; ++i) // for each waypoint in the textDirectionsFloor
        {
            var t = (TDInstruction) filterInput.textDirectionsFloorArray.get(i);

            // is this the same room as the previous room

            var sameRoom = false;
            if (prevTdi != null) {
                // Both instructions must have a non-null landmarkDestination, because the ids are
                // read without a check.
                sameRoom = (prevTdi.landmarkDestination.id == t.landmarkDestination.id) ? true : false;
            }

            if (sameRoom) {
                //combine
                if (associatedDirections.get(associatedDirections.size() - 1).toLowerCase().equals(t.direction.toLowerCase())) { //same direction as before increas count byone
                    // A repeated forward stays at count 1, so it is never written as "forward N
                    // times". All direction comparisons ignore case.
                    if (!t.direction.toLowerCase().equals("forward")) { //direction isn't forward
                        var temp = associatedDirTimes.get(associatedDirTimes.size() - 1).intValue() + 1; //get last, increace and remove, then add new
                        associatedDirTimes.remove(associatedDirTimes.size() - 1);
                        associatedDirTimes.add(temp);
                    }
                } else { // new direction, add to the back
                    associatedDirections.add(t.direction);
                    associatedDirTimes.add(1);
                }

                // Remove t and step i back so the element that shifts into i is examined next.
                // Keeping t = prevTdi makes the run's head the comparison point for the next
                // instruction.
                prevTdi.foldInFront(t); // instead of the message combine all the previous and add the fold
                filterInput.textDirectionsFloorArray.remove(i);
                i--;
                endPoint--;
                t = prevTdi;
            } else if (associatedDirections.size() <= 1)
            {
                // The run held only one distinct move, which may have repeated. That is not a
                // combo, so start tracking afresh from t.
                associatedDirections = new ArrayList<String>();
                associatedDirTimes = new ArrayList<Number>();
                associatedDirections.add(t.direction);
                associatedDirTimes.add(1);
            } else //we got some points that need to move, were not a combo
            {

                //moveArray
                var moveStr = "";

                // Build the move text. For example, [left x2, forward, right] becomes "left 2
                // times, then right".
                consecArray = new ArrayList<TDConsecutive>();
                for (var j = 0; j < associatedDirections.size(); j++) {
                    var move = associatedDirections.get(j);
                    Number times = associatedDirTimes.get(j);
                    boolean print = true;

                    // forward is only printed as the last direction
                    if (move.toLowerCase().equals("forward") && j < associatedDirections.size() - 1) {
                        // A forward that is not last is left out of both the text and consecArray.
                        // The ", then " from the preceding move still joins to the next printed
                        // move.
                        print = false;
                    }

                    if (print) {
                        var tempS = "";
                        //these are multiples; get format
                        if (times.intValue() == 1) { // use single move
                            tempS = move.toString();
                        } else {
                            var formatStr = new ArrayList<String>();
                            formatStr.add("% % times");
                            formatStr.add(move);
                            formatStr.add(times.toString());
                            // The first entry is the template. For example, move "left" with times
                            // 3 supplies "left" and "3".
                            tempS = h.stringWithFormat(formatStr);
                        }
                        //consecuive
                        var tmpC = new TDConsecutive();
                        tmpC.nextDirection = move;
                        tmpC.nextDirectionTimes = times;
                        consecArray.add(tmpC);

                        //only everything but last direction
                        if (j != associatedDirections.size() - 1) {
                            tempS += ", then ";
                        } // only need to add "then" if isn't the last direction in the instruction
                        moveStr += tempS; // addNewMoveStr
                    }
                }

                // prevTdi is the head of the run that just ended, so its landmark and side are
                // used. t has already started a new run.
                var formatStr = new ArrayList<String>();
                formatStr.add("With % on your %, go %");
                formatStr.add(prevTdi.landmarkDestination.name);
                formatStr.add(prevTdi.directionToLandmark);
                formatStr.add(moveStr);
                var comboStr = h.stringWithFormat(formatStr);

                //removeFirstConsective (it should already exist)
                if (!associatedDirections.get(0).toLowerCase().equals("forward")) {
                    consecArray.remove(0);
                }

                // The last move is always printed, so consecArray is non-empty and the removal at
                // index 0 cannot fail. The remaining moves become secondaryDirections.
                prevTdi.type = "combo";
                prevTdi.secondaryDirections = consecArray;
                prevTdi.output = comboStr;

                // setupNewDirt
                associatedDirections = new ArrayList<String>();
                // t starts the next run as its first move.
                associatedDirTimes = new ArrayList<Number>();
                associatedDirections.add(t.direction);
                associatedDirTimes.add(1);
            }

            //setup next loop

            prevTdi = t;
        }

        //was going to be a combo, print it
        if (associatedDirections.size() > 1) {
            //loop through
            var moveStr = "";

            // A run still open when the loop ends is finished the same way. prevTdi is its head.
            // If the loop never ran, the list is empty and this block is skipped.
            consecArray = new ArrayList<TDConsecutive>();

            for (var j = 0; j < associatedDirections.size(); j++) {
                var move = associatedDirections.get(j);
                Number times = associatedDirTimes.get(j);
                boolean print = true;

                // forward is only printed as the last direction
                if (move.toLowerCase().equals("forward") && j < associatedDirections.size() - 1) {
                    print = false;
                }

                if (print) {
                    var tempS = "";
                    //these are multiples; get format
                    if (times.intValue() == 1) // use singular move
                    {
                        tempS = move.toString();
                    } else {
                        var formatStr = new ArrayList<String>();
                        formatStr.add("% % times");
                        formatStr.add(move);
                        formatStr.add(times.toString());
                        tempS = h.stringWithFormat(formatStr);
                    }
                    //consecuive
                    var tmpC = new TDConsecutive();
                    tmpC.nextDirection = move;
                    tmpC.nextDirectionTimes = times;
                    consecArray.add(tmpC);

                    //only everything but last direction
                    if (j != associatedDirections.size() - 1) {
                        tempS += ", then ";
                    } // only need to add "then" if isn't the last direction in the instruction
                    moveStr += tempS; // addNewMoveStr
                }
            }

            var formatStr = new ArrayList<String>();
            formatStr.add("With % on your %, go %");
            formatStr.add(prevTdi.landmarkDestination.name);
            formatStr.add(prevTdi.directionToLandmark);
            formatStr.add(moveStr);
            var comboStr = h.stringWithFormat(formatStr);

            //removeFirstConsective (it should already exist)
            if (!associatedDirections.get(0).toLowerCase().equals("forward")) {
                consecArray.remove(0);
            }

            prevTdi.type = "combo";
            prevTdi.secondaryDirections = consecArray;
            prevTdi.output = comboStr;
        }
    }
}
