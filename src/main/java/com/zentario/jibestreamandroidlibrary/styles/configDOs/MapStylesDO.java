/*
 * Gson-bound pair of per-layer style entries and layer visibility values.
 */
package com.zentario.jibestreamandroidlibrary.styles.configDOs;

public class MapStylesDO {
    public ConfigStyleDO[] mapLayers;
    public ExportStyles exportStyles;
}
