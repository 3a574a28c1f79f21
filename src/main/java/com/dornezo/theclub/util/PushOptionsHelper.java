/*
 * Stores a per-venue list of Boolean push options in app-private storage using Java object
 * serialization, and reads that list back. The file name is a fixed prefix joined with the venue
 * id, so each venue gets its own file. When the file is missing, unreadable or holds null, reading
 * returns four false values instead. Toggling flips one entry only in memory, so the caller must
 * write the list back to keep the change.
 */
package com.dornezo.theclub.util;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class PushOptionsHelper
{   
    /**
     * Prefix of the private file name, with the venue id appended: venueId "42" gives this prefix
     * followed by "42".
     */
    public static final String PUSH_OPTIONS_FILE="com.dornezo.theclub.TheClubPushOptionsFile_";
    
    
    public static void writePushOptions(Context context,
                                        ArrayList<Boolean> pushOptions,
                                        String venueId)
    {
        FileOutputStream fos;
        
        try
        {
            // MODE_PRIVATE replaces any existing file for the venue, so each write stores the
            // whole list afresh.
            fos = context.openFileOutput(PUSH_OPTIONS_FILE+venueId, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            
            oos.writeObject(pushOptions);
            oos.close();
        }
        
        catch (Exception e)
        {
            // Failures are only logged, so the caller gets no signal that nothing was written.
            e.printStackTrace();
            Log.e("Exception in Push Options Helper", e.toString());
        }   
    }
    
    
    public static ArrayList<Boolean> readPushOptions(Context context, String venueId)
    {
        FileInputStream fis = null;
        ArrayList<Boolean> pushOptions;
        
        try
        {
            fis = context.openFileInput(PUSH_OPTIONS_FILE+venueId);
            
            ObjectInputStream ois= new ObjectInputStream(fis);
            // The cast is unchecked, so a file holding some other type throws ClassCastException,
            // which the catch below turns into the defaults.
            pushOptions= (ArrayList<Boolean>) ois.readObject();
            ois.close();

            if (pushOptions != null)
            {                
                return pushOptions;
            }    
        }
        
        catch (Exception e)
        {
            // After a failure the input stream may still be open, so it is closed here and any
            // error from closing is ignored.
            if (fis != null) try { fis.close(); } catch (Exception ignored) { }
            e.printStackTrace();
            Log.e("Exception in Push Options Helper", e.toString());
            
            
            // return default push options (all off)
            pushOptions = new ArrayList<Boolean>();
            pushOptions.add(false);
            pushOptions.add(false);
            pushOptions.add(false);
            pushOptions.add(false);
            
            return pushOptions;
        }
        
        
        // if nothing was stored, return default push options (all off)
        pushOptions = new ArrayList<Boolean>();
        pushOptions.add(false);
        pushOptions.add(false);
        pushOptions.add(false);
        pushOptions.add(false);
        return pushOptions;
    }
    
    
    public static void togglePushOption(ArrayList<Boolean> pushOptions, int index)
    {
        // Throws IndexOutOfBoundsException for an index outside the list, and a null element
        // throws when it is unboxed.
        boolean isionOff = !(pushOptions.get(index));
        pushOptions.set(index, isionOff);
    }
}
