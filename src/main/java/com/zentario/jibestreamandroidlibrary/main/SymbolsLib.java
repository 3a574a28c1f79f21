package com.zentario.jibestreamandroidlibrary.main;

import android.util.Log;

import com.zentario.jibestreamandroidlibrary.shapes.MultiShape;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the library of custom symbols.
 * These symbols can be set by key and retrieved by key
 */
public class SymbolsLib {
    /**
     * One process-wide registry shared by all callers.
     */
    private static Map<String, MultiShape> symbols = new HashMap<>();

    public static void setSymbol(String symbolId, MultiShape symbolDefinition, boolean replace){
        if (replace){
            symbols.put(symbolId,symbolDefinition);
        } else {
            // Without replace, an existing id keeps its shape. An id mapped to null counts as
            // absent, so it gets filled.
            if (getSymbol(symbolId)==null){
                symbols.put(symbolId,symbolDefinition);
            }
        }
    }

    public static MultiShape getSymbol(String symbolId) {
        return symbols.get(symbolId);
    }

    public static void listSymbols(){
        for (String key: symbols.keySet()){
            Log.i("SymbolsLib",key);
        }
    }

}
