/*
 * Map element type that only sets a zero update interval on construction.
 */
package com.zentario.jibestreamandroidlibrary.elements;

public class ParkingLot extends ElementMap {
    public ParkingLot() {
        super();
        setUpdateInterval(0);
    }
}
