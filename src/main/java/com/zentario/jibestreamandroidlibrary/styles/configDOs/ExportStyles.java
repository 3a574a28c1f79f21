/*
 * Holds per-layer visibility values read from JSON by Gson and applies them to the M engine. Each
 * field is filled from the JSON key named in its annotation. setVisibility switches off each layer
 * whose value is hide.
 */
package com.zentario.jibestreamandroidlibrary.styles.configDOs;

import com.google.gson.annotations.SerializedName;
import com.zentario.jibestreamandroidlibrary.main.M;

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

        // If the exportStyles block is missing, every layer is left unchanged.
        if (exportStyles != null) {

            // The literal is the receiver, so a missing key leaves a null field that compares
            // false, and that layer is not touched. The match ignores case, so HIDE also works.
            // Values here only ever switch layers off, never on.
            if ("hide".equalsIgnoreCase(exportStyles.BackgroundLayer))
                mapEngine.setActiveBackground(false);
            if ("hide".equalsIgnoreCase(exportStyles.ParkingLots))
                mapEngine.setActiveParkingLots(false);
            if ("hide".equalsIgnoreCase(exportStyles.MallBoundary))
                mapEngine.setActiveMallBoundary(false);
            if ("hide".equalsIgnoreCase(exportStyles.StreetsSmallAlleys))
                mapEngine.setActiveStreetsSmallAlleys(false);
            if ("hide".equalsIgnoreCase(exportStyles.StreetsMinor))
                mapEngine.setActiveStreetsMinor(false);
            if ("hide".equalsIgnoreCase(exportStyles.StreetsMajor))
                mapEngine.setActiveStreetsMajor(false);
            if ("hide".equalsIgnoreCase(exportStyles.Obstacles))
                mapEngine.setActiveObstacles(false);
            if ("hide".equalsIgnoreCase(exportStyles.Units))
                mapEngine.setActiveUnits(false);
            if ("hide".equalsIgnoreCase(exportStyles.Elevators))
                mapEngine.setActiveElevators(false);
            if ("hide".equalsIgnoreCase(exportStyles.Escalators))
                mapEngine.setActiveEscalators(false);
        }
    }
}
