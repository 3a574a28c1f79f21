/*
 * Keeps a table of Class references, one per map element type, which every new instance fills with
 * the matching classes from the elements package. The fields are public and volatile, so code
 * holding an instance can replace the class used for an element type after construction. Because
 * they are volatile, a replacement written on one thread is visible to later reads on other
 * threads. Nothing here checks that an assigned class matches the element type its field is named
 * for.
 */
package com.zentario.jibestreamandroidlibrary.main;

import com.zentario.jibestreamandroidlibrary.elements.Amenity;
import com.zentario.jibestreamandroidlibrary.elements.Background;
import com.zentario.jibestreamandroidlibrary.elements.Corridor;
import com.zentario.jibestreamandroidlibrary.elements.CustomArtLayer1;
import com.zentario.jibestreamandroidlibrary.elements.CustomArtLayer2;
import com.zentario.jibestreamandroidlibrary.elements.CustomArtLayer3;
import com.zentario.jibestreamandroidlibrary.elements.CustomArtLayer4;
import com.zentario.jibestreamandroidlibrary.elements.CustomArtLayer5;
import com.zentario.jibestreamandroidlibrary.elements.CustomArtLayer6;
import com.zentario.jibestreamandroidlibrary.elements.ElementCustom;
import com.zentario.jibestreamandroidlibrary.elements.Elevator;
import com.zentario.jibestreamandroidlibrary.elements.Escalator;
import com.zentario.jibestreamandroidlibrary.elements.Kiosk;
import com.zentario.jibestreamandroidlibrary.elements.MallBoundary;
import com.zentario.jibestreamandroidlibrary.elements.MoverHead;
import com.zentario.jibestreamandroidlibrary.elements.MoverTail;
import com.zentario.jibestreamandroidlibrary.elements.Obstacle;
import com.zentario.jibestreamandroidlibrary.elements.ParkingLot;
import com.zentario.jibestreamandroidlibrary.elements.Pin;
import com.zentario.jibestreamandroidlibrary.elements.Restroom;
import com.zentario.jibestreamandroidlibrary.elements.Route;
import com.zentario.jibestreamandroidlibrary.elements.Stair;
import com.zentario.jibestreamandroidlibrary.elements.StreetMajor;
import com.zentario.jibestreamandroidlibrary.elements.StreetMinor;
import com.zentario.jibestreamandroidlibrary.elements.StreetSmallAlley;
import com.zentario.jibestreamandroidlibrary.elements.Unit;
import com.zentario.jibestreamandroidlibrary.elements.UnitLabel;
import com.zentario.jibestreamandroidlibrary.elements.UserLocation;
import com.zentario.jibestreamandroidlibrary.elements.WayfindKiosk;
import com.zentario.jibestreamandroidlibrary.elements.YouAreHere;

/**
 * No constructor is declared, so the default constructor runs the initializer block below, and
 * every new instance starts from the same defaults.
 */
public class ClassLib {
    /**
     * The raw Class type lets the compiler accept any class here, so a mismatched assignment is
     * not caught at compile time.
     */
    public volatile Class amenityClass;
    public volatile Class unitClass;
    public volatile Class unitLabelClass;
    public volatile Class obstacleClass;
    public volatile Class escalatorClass;
    public volatile Class elevatorsClass;
    public volatile Class stairClass;
    public volatile Class parkingLotClass;
    public volatile Class streetMajorClass;
    public volatile Class streetMinorClass;
    public volatile Class streetSmallAlleyClass;
    public volatile Class mallBoundaryClass;
    public volatile Class restroomClass;
    public volatile Class corridorClass;
    public volatile Class backgroundClass;
    public volatile Class userLocationClass;
    public volatile Class youAreHereClass;
    public volatile Class routeClass;
    public volatile Class pinClass;
    public volatile Class moverHeadClass;
    public volatile Class moverTailClass;
    public volatile Class wayfindKioskClass;
    public volatile Class kioskClass;
    /**
     * The six custom art layer fields drop the Class suffix the other fields use; each one is
     * paired with its own numbered class below.
     */
    public volatile Class customArtLayer1;
    public volatile Class customArtLayer2;
    public volatile Class customArtLayer3;
    public volatile Class customArtLayer4;
    public volatile Class customArtLayer5;
    public volatile Class customArtLayer6;
    public volatile Class elementCustomClass;

    {
        // An instance initializer runs on every construction before any constructor body, so a
        // replacement made on one instance never carries over to a new one.
        amenityClass = Amenity.class;
        unitClass = Unit.class;
        unitLabelClass = UnitLabel.class;
        obstacleClass = Obstacle.class;
        escalatorClass = Escalator.class;
        elevatorsClass = Elevator.class;
        stairClass = Stair.class;
        parkingLotClass = ParkingLot.class;
        streetMajorClass = StreetMajor.class;
        streetMinorClass = StreetMinor.class;
        streetSmallAlleyClass = StreetSmallAlley.class;
        mallBoundaryClass = MallBoundary.class;
        restroomClass = Restroom.class;
        corridorClass = Corridor.class;
        backgroundClass = Background.class;
        userLocationClass = UserLocation.class;
        youAreHereClass = YouAreHere.class;
        routeClass = Route.class;
        pinClass = Pin.class;
        moverHeadClass = MoverHead.class;
        moverTailClass = MoverTail.class;
        wayfindKioskClass = WayfindKiosk.class;
        kioskClass = Kiosk.class;
        // The layers map one to one by number: customArtLayer1 gets CustomArtLayer1, and so on
        // through customArtLayer6.
        customArtLayer1 = CustomArtLayer1.class;
        customArtLayer2 = CustomArtLayer2.class;
        customArtLayer3 = CustomArtLayer3.class;
        customArtLayer4 = CustomArtLayer4.class;
        customArtLayer5 = CustomArtLayer5.class;
        customArtLayer6 = CustomArtLayer6.class;
        // This is the last default. Any field added above needs its own assignment in this block,
        // or it stays null on every new instance.
        elementCustomClass = ElementCustom.class;
    }
}
