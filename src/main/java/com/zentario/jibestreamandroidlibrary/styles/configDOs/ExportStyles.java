package com.zentario.jibestreamandroidlibrary.styles.configDOs;

import com.google.gson.annotations.SerializedName;
import com.zentario.jibestreamandroidlibrary.main.M;

/**
 * Maps each layer's JSON key to a visibility string. Only "hide", in any case, turns a layer off;
 * any other value leaves the layer as it is.
 */
public class ExportStyles {

    @SerializedName("Background")
    public String BackgroundLayer;

    @SerializedName("Parking-Lots")
    public String ParkingLots;

    @SerializedName("Streets-SmallAlleys")
    public String StreetsSmallAlleys;

    @SerializedName("Streets-Minor")
    public String StreetsMinor;

    @SerializedName("Streets-Major")
    public String StreetsMajor;

    @SerializedName("Mall-Boundary")
    public String MallBoundary;

    @SerializedName("Obstacles")
    public String Obstacles;

    @SerializedName("Units")
    public String Units;

    @SerializedName("Elevators")
    public String Elevators;

    @SerializedName("Escalators")
    public String Escalators;

    /**
     * Sets the correct visibility to Styles.
     *
     * @param exportStyles layer visibility values read from the config file
     * @param mapEngine    {@link M} instance to determine visibility of each of the Styles
     */
    public static void setVisibility(ExportStyles exportStyles, M mapEngine) {

        // A null object changes nothing. This method switches layers off but never turns any back
        // on.
        if (exportStyles != null) {

            // The layer order has no effect, since each check sets only its own layer.
            if (exportStyles.BackgroundLayer.equalsIgnoreCase("hide"))
                mapEngine.setActiveBackground(false);
            if (exportStyles.ParkingLots.equalsIgnoreCase("hide"))
                mapEngine.setActiveParkingLots(false);
            if (exportStyles.MallBoundary.equalsIgnoreCase("hide"))
                mapEngine.setActiveMallBoundary(false);
            if (exportStyles.StreetsSmallAlleys.equalsIgnoreCase("hide"))
                mapEngine.setActiveStreetsSmallAlleys(false);
            if (exportStyles.StreetsMinor.equalsIgnoreCase("hide"))
                mapEngine.setActiveStreetsMinor(false);
            if (exportStyles.StreetsMajor.equalsIgnoreCase("hide"))
                mapEngine.setActiveStreetsMajor(false);
            if (exportStyles.Obstacles.equalsIgnoreCase("hide"))
                mapEngine.setActiveObstacles(false);
            if (exportStyles.Units.equalsIgnoreCase("hide"))
                mapEngine.setActiveUnits(false);
            if (exportStyles.Elevators.equalsIgnoreCase("hide"))
                mapEngine.setActiveElevators(false);
            if (exportStyles.Escalators.equalsIgnoreCase("hide"))
                mapEngine.setActiveEscalators(false);
        }
    }
}
