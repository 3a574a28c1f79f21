package com.zentario.jibestreamandroidlibrary.styles.configDOs;

/**
 * Config Data Object contains Map style properties which are read from Json and bind using Gson.
 */
public class ConfigDO {
    /**
     * Gson leaves this null when the JSON has no mapStyles key.
     */
    public MapStylesDO mapStyles; // MapStylesDO object which stores map properties in Json file
}
