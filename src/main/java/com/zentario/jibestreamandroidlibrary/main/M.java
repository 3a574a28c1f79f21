/*
 * Loads a multi-floor venue map on Android and turns its data and styles into drawable elements
 * for each floor. It then renders those elements, resolves touches to elements, and computes
 * routes between waypoints. Most public methods post numbered messages to one update thread, whose
 * callback dispatches them so venue state changes in one queue order; a second render thread draws
 * map-space elements into one of two oversized offscreen bitmaps. A Choreographer frame callback
 * on the update thread composites the latest offscreen bitmap onto the view surface each vsync,
 * corrected for camera movement since it was drawn, then draws view-space elements on top and
 * requests the next offscreen pass. The engine state string is written only when message 201 runs,
 * so a posted state change is visible to later checks only after that message is handled. Shared
 * element arrays sit behind separate lock objects, and each element is locked during its update
 * and draw passes.
 */
package com.zentario.jibestreamandroidlibrary.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zentario.jibestreamandroidlibrary.R;
import com.zentario.jibestreamandroidlibrary.elements.Amenity;
import com.zentario.jibestreamandroidlibrary.elements.Background;
import com.zentario.jibestreamandroidlibrary.elements.Corridor;
import com.zentario.jibestreamandroidlibrary.elements.CustomArtLayer1;
import com.zentario.jibestreamandroidlibrary.elements.CustomArtLayer2;
import com.zentario.jibestreamandroidlibrary.elements.CustomArtLayer3;
import com.zentario.jibestreamandroidlibrary.elements.CustomArtLayer4;
import com.zentario.jibestreamandroidlibrary.elements.CustomArtLayer5;
import com.zentario.jibestreamandroidlibrary.elements.CustomArtLayer6;
import com.zentario.jibestreamandroidlibrary.elements.DestinationLabel;
import com.zentario.jibestreamandroidlibrary.elements.Element;
import com.zentario.jibestreamandroidlibrary.elements.ElementCustom;
import com.zentario.jibestreamandroidlibrary.elements.ElementHUD;
import com.zentario.jibestreamandroidlibrary.elements.ElementMap;
import com.zentario.jibestreamandroidlibrary.elements.Elevator;
import com.zentario.jibestreamandroidlibrary.elements.Escalator;
import com.zentario.jibestreamandroidlibrary.elements.Kiosk;
import com.zentario.jibestreamandroidlibrary.elements.MallBoundary;
import com.zentario.jibestreamandroidlibrary.elements.MapLabel;
import com.zentario.jibestreamandroidlibrary.elements.Mover;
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
import com.zentario.jibestreamandroidlibrary.intents.IntentActiveness;
import com.zentario.jibestreamandroidlibrary.intents.IntentAmenities;
import com.zentario.jibestreamandroidlibrary.intents.IntentEngine;
import com.zentario.jibestreamandroidlibrary.intents.IntentMap;
import com.zentario.jibestreamandroidlibrary.intents.IntentTouch;
import com.zentario.jibestreamandroidlibrary.intents.IntentWayfind;
import com.zentario.jibestreamandroidlibrary.intents.IntentWaypoint;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar.ASGrid;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar.ASNode;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar.ASSearch;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar.PathPerFloor;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Category;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Destination;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.DestinationProximity;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Device;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.MapFull;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.PathType;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Waypoint;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.WaypointEntityLink;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Zone;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.MakeTextDirections;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.TDInstruction;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.TextDirectionOptions;
import com.zentario.jibestreamandroidlibrary.shapes.IconShape;
import com.zentario.jibestreamandroidlibrary.shapes.JPath;
import com.zentario.jibestreamandroidlibrary.styles.CssStyles;
import com.zentario.jibestreamandroidlibrary.styles.IconStyles;
import com.zentario.jibestreamandroidlibrary.styles.RenderStyle;
import com.zentario.jibestreamandroidlibrary.styles.RenderStyleIcon;
import com.zentario.jibestreamandroidlibrary.styles.configDOs.ConfigDO;
import com.zentario.jibestreamandroidlibrary.styles.configDOs.ConfigStyleDO;
import com.zentario.jibestreamandroidlibrary.styles.configDOs.ExportStyles;
import com.zentario.jibestreamandroidlibrary.svg.SVGParser;
import com.zentario.jibestreamandroidlibrary.utils.ColorsMaterialDesign;
import com.zentario.jibestreamandroidlibrary.utils.InternalStorage;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

public class M implements Choreographer.FrameCallback {
    /**
     * Margin in pixels added to every side of both offscreen bitmaps, matched by an equal shift in
     * the offscreen matrix. With 300 and a 1080x1920 viewport each bitmap is 1680x2520, so
     * renderFrame can pan a bitmap drawn for an older camera by up to 300 px in any direction
     * before the cleared edge shows.
     */
    public volatile static int OVERFLOW_PIXELS_AMOUNT = 300;  //Screen size overflow amount for threaded rendering
    /**
     * The collision pass in updateElementStates runs when frameIndex is a nonzero multiple of this
     * value: with 3 it runs at passes 3, 6, 9 and so on, and with 0 the first test short-circuits,
     * so no modulo by zero happens.
     */
    public volatile static int COLLISION_UPDATES_INTERVAL = 0; // 0 = Never

    // Region Constants
    // ================

    public final int mID = GUID.get();

    // Region Fields
    // =============

    // General Engine Fields
    private Context appContext;
    /**
     * Holds the matrix from map coordinates to screen pixels; gestures from the receiver and
     * zoomTo calls change it, and it is built on the update thread's looper.
     */
    public final Camera camera;
    /**
     * Volatile because the update thread writes it while the render thread, the frame callback and
     * the broadcast receiver, which LocalBroadcastManager calls on the main thread, all read it.
     */
    private volatile EngineView engineView;

    /**
     * Master list of every element on every floor; the per-level arrays below are derived from it
     * by rebuildElementLists, so a change here reaches drawing only after a rebuild.
     */
    private final ArrayList<Element> elements = new ArrayList<>();
    /**
     * Guards the master list; the lookups, activeness, visibility and highlight methods all
     * iterate it under this lock.
     */
    private final Object elementsLock = new Object();
    /**
     * Snapshot array of elements whose level is the current map index or -1; it is replaced as a
     * whole, so anyone holding levelElementsLock iterates one consistent set.
     */
    private Element[] levelElements;
    private final Object levelElementsLock = new Object();
    /**
     * Map-space part of levelElements, drawn by the render thread into the offscreen bitmaps.
     */
    private Element[] nonViewSpaceElements;
    /**
     * View-space part of levelElements, drawn straight onto the surface each vsync with each
     * element's own global matrix instead of the camera matrix.
     */
    private Element[] viewSpaceElements;
    /**
     * Guards replacement of the two render arrays together, so a reader never pairs one new array
     * with one old one.
     */
    private final Object renderListsLock = new Object();

    /**
     * Holds one of the com.zentario.engine.* strings. It is written only by setEngineState
     * through message 201, so a postEngineState call has no effect here until that message runs.
     */
    private volatile String engineState;
    /**
     * Text of the raw style resource read at load; applyConfigStyles consumes it during
     * initializeVenue and stopEngine sets it back to null.
     */
    private volatile String configJson = null;

    /**
     * Used only for hit testing: processTouchEvent sets a unique color on it per element and
     * passes it to onRender; its fill style is set in the constructor.
     */
    private final Paint fillPaint = new Paint();
    /**
     * Stroke paint set up in the constructor; renderFrame passes it when drawing the offscreen
     * bitmap onto the surface.
     */
    private final Paint outlinePaint = new Paint();

    /**
     * Both worker threads run at priority -8; on Android a lower number means a higher priority
     * than the default of 0.
     */
    private final HandlerThread renderThread = new HandlerThread("RenderThread", -8);
    private final HandlerThread updateThread = new HandlerThread("UpdateThread", -8);
    /**
     * Target of every public request; its callback is updateCallback, so all venue mutation
     * happens on the update thread in queue order.
     */
    private Handler updateHandler;
    /**
     * Receives only message 8, which runs renderOffscreen on the render thread.
     */
    private Handler renderHandler;

    /**
     * Name of the loaded venue file; loadVenueFile compares it case-insensitively to choose
     * between a fresh load and a resume, and an empty string means none is loaded.
     */
    private volatile String venueFileName = "";

    // Offscreen/Thread Rendering Fields
    private Bitmap bitmapFront, bitmapBack;
    /**
     * The last finished offscreen bitmap, the one renderFrame composites; renderOffscreen swaps it
     * to the other buffer under bitmapLock once a pass is done.
     */
    private volatile Bitmap renderBitmap;
    /**
     * True only while renderOffscreen is drawing; doFrame reads it so it does not queue a pass
     * while one runs, and renderOffscreen itself returns early when it is set.
     */
    private volatile boolean renderInProgress = false;
    /**
     * Guards renderBitmap together with offscreenInverse, so renderFrame always pairs a bitmap
     * with the matrix of the pass that drew it.
     */
    private final Object bitmapLock = new Object();
    /**
     * One canvas reused for every pass and pointed at the chosen bitmap with setBitmap; only the
     * render thread touches it.
     */
    private final Canvas offscreenCanvas = new Canvas();
    /**
     * Holds the full offscreen matrix (camera followed by the overflow shift) that drew
     * renderBitmap; renderFrame inverts it to carry bitmap pixels back into map coordinates.
     */
    private Matrix offscreenInverse = new Matrix();
    private Matrix lastCameraMatrix = new Matrix();
    /**
     * Snapshot of the camera matrix taken at the start of each pass, so one pass draws with one
     * matrix even if gestures move the camera meanwhile.
     */
    private Matrix cameraMatrixCopy = new Matrix();

    // Filter Fields
    private volatile boolean hudActive = true;
    /**
     * Together with hudActive above, these flags record the last activeness applied to each
     * element type by applyTypeActiveness. They feed the isActive getters and
     * getElementsActivness, and stopEngine resets all of them to true.
     */
    private volatile boolean labelsActive = true;
    private volatile boolean amenitiesActive = true;
    private volatile boolean mapLabelsActive = true;
    private volatile boolean destinationLabelsActive = true;
    private volatile boolean wayfindKiosksActive = true;
    private volatile boolean obstaclesActive = true;
    private volatile boolean escalatorsActive = true;
    private volatile boolean elevatorsActive = true;
    private volatile boolean stairsActive = true;
    private volatile boolean unitsActive = true;
    private volatile boolean parkingLotsActive = true;
    private volatile boolean streetsMajorActive = true;
    private volatile boolean streetsMinorActive = true;
    private volatile boolean streetsSmallAlleysActive = true;
    private volatile boolean mallBoundaryActive = true;
    private volatile boolean backgroundActive = true;
    private volatile boolean restroomsActive = true;
    private volatile boolean corridorActive = true;
    private volatile boolean kioskActive = true;
    private volatile boolean customLayer1Active = true;
    private volatile boolean customLayer2Active = true;
    private volatile boolean customLayer3Active = true;
    private volatile boolean customLayer4Active = true;
    private volatile boolean customLayer5Active = true;
    private volatile boolean customLayer6Active = true;
    private volatile boolean customElementActive = true;

    // Map Fields
    private int currentMapIndex;
    /**
     * Map chosen by selectDefaultMap: the floor of the first kiosk device's waypoint when one
     * exists, otherwise the first map.
     */
    private MapFull defaultMap;
    /**
     * Kept equal to venueData.maps[currentMapIndex] by selectDefaultMap and applyMapIndex;
     * updatePathForCurrentFloor matches route segments against its mapId.
     */
    private MapFull currentMap;
    /**
     * One flag per entry of venueData.amenities, by the same index; applyAmenityVisibility needs
     * it to be non-null, and initAmenitiesVisibility fills it with true during load.
     */
    private boolean[] amenitiesVisibility;
    /**
     * SVG viewBox of each floor by map index, used as the camera content size and by cameraToMap;
     * a floor with an empty SVG keeps a null entry.
     */
    public RectF[] floorViewboxes;
    /**
     * Per-floor bounds of Unit and ParkingLot elements, grown by 100 units on each side by
     * initFramings; the camera zooms to this rectangle after load and when a view is attached.
     */
    public RectF[] defaultFramings;
    /**
     * Maximum heap the runtime allows, in KiB (bytes divided by 1024).
     */
    public final int maxMemory;

    // Navigation Fields
    private final Object pathLock = new Object();
    /**
     * Route graph and search built lazily from venueData by getOrCreateAsSearch and reused for
     * every search until stopEngine clears them.
     */
    private ASGrid asGrid;
    private ASSearch asSearch;
    /**
     * The current route ends; the setters compare by reference, so an equal but different Waypoint
     * object counts as a change.
     */
    private Waypoint fromWaypoint;
    private Waypoint toWaypoint;
    /**
     * Search result in route order, one entry per floor the route crosses;
     * getClosestWaypointOfAmenityTypeID reads the last entry's cost as the route cost.
     */
    private PathPerFloor[] pathPerFloors;
    /**
     * The entry of pathPerFloors whose mapId equals the current map, or null when the route does
     * not touch this floor.
     */
    private PathPerFloor pathForCurrentFloor;
    /**
     * Access level passed to the search: 100 by default and 50 when a caller asks for reduced
     * accessibility; recomputeWayfind runs no search when it is 0 or less.
     */
    private int accessLevel = 100;
    /**
     * Android Path through the current floor's route points, handed to the route element's shape
     * by updateMovers.
     */
    private Path routePath;

    /**
     * Markers created during load; updateMovers hides all of them and then shows and places the
     * ones the route needs on the current floor.
     */
    public YouAreHere youAreHere;
    public UserLocation userLocation;
    public Pin pin;
    public Mover moverA;
    public Mover moverB;
    public Route route;

    // Touch Input Response Fields
    private Element touchedElement;

    // Callback Fields
    private OnMapReadyCallback mapReadyCallback;
    /**
     * Listeners for taps, long presses and double taps on elements; processTouchEvent calls them
     * on the main thread through runOnMainThread.
     */
    private OnElementClickListener elementClickListener;
    private OnElementLongClickListener elementLongClickListener;
    private OnElementDoubleClickListener elementDoubleClickListener;

    // Assets Fields
    public IconShapeLib iconShapeLib;
    /**
     * Style and class registries the load steps fill: amenity and mover icon styles go into
     * iconStyles, CSS render styles into cssStyles, and classLib supplies the classes instantiated
     * for the route, kiosks, amenities and markers.
     */
    public IconStyles iconStyles;
    public CssStyles cssStyles;
    public ClassLib classLib;
    public BitmapLib bitmapLib;
    /**
     * Parsed venue JSON: maps, waypoints, paths, destinations, amenities, zones, categories and
     * devices. Nearly every lookup here reads it, so those lookups need a loaded venue.
     */
    public VenueData venueData;

    // Receives surface and gesture events of the attached engine view
    public BroadcastReceiver broadcastRecieverEngineView = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The volatile view is read once into a local; an intent whose id does not match the
            // attached view, or one that arrives with no view attached, is ignored.
            EngineView view = engineView;
            if (view != null && view.id == intent.getIntExtra("id", -1)) {
                switch (action) {
                    // A new surface size resets the camera viewport and recreates both offscreen
                    // bitmaps at the new size plus the margins.
                    case "com.zentario.engineview.surface_changed": {
                        int width = intent.getIntExtra("width", 0);
                        int height = intent.getIntExtra("height", 0);
                        Log.i("M", "w: " + width + " h: " + height);
                        camera.setViewport(width, height);
                        createRenderBitmaps(width, height);
                        break;
                    }
                    case "com.zentario.engineview.on_touch_event": {
                        // Tells the camera whether a finger is down, taken from the intent's
                        // extra; false when the extra is missing.
                        boolean isUserInteracting = intent.getBooleanExtra("IsUserInteracting", false);
                        camera.setIsUserInteracting(isUserInteracting);
                        break;
                    }
                    case "com.zentario.engineview.on_rotation": {
                        float rotation = intent.getFloatExtra("rotation", 0.0F);
                        float x = intent.getFloatExtra("x", 0.0F);
                        float y = intent.getFloatExtra("y", 0.0F);
                        // The gesture angle is passed to addRoll with its sign flipped, pivoting
                        // at the gesture focus (x, y).
                        camera.addRoll(-rotation, x, y);
                        break;
                    }
                    case "com.zentario.engineview.on_scale": {
                        float scale = intent.getFloatExtra("scale", 0.0F);
                        float focusX = intent.getFloatExtra("focusX", 0.0F);
                        float focusY = intent.getFloatExtra("focusY", 0.0F);
                        camera.addS(scale, focusX, focusY);
                        break;
                    }
                    case "com.zentario.engineview.on_scroll": {
                        float distanceX = intent.getFloatExtra("distanceX", 0.0F);
                        float distanceY = intent.getFloatExtra("distanceY", 0.0F);
                        float scale = camera.getScale();
                        // Scroll distances are multiplied by the current camera scale before the
                        // global translate; for example a 10 px scroll at scale 2 moves the camera
                        // by 20.
                        camera.addTranslateGlbl(distanceX * scale, distanceY * scale);
                        break;
                    }
                    case "com.zentario.engineview.on_fling": {
                        float velocityX = intent.getFloatExtra("velocityX", 0.0F);
                        float velocityY = intent.getFloatExtra("velocityY", 0.0F);
                        // Hands the gesture velocity to the camera, which continues the motion
                        // after the finger lifts.
                        camera.fling(velocityX, velocityY);
                        break;
                    }
                    case "com.zentario.engineview.on_down":
                        // A new touch stops any fling still running.
                        camera.forceFinish();
                        break;
                    // Only tap-style gestures go on to hit testing, as message 7 on the update
                    // thread; surface_created and surface_destroyed are registered in resumeEngine
                    // but reach the default branch and do nothing.
                    case "com.zentario.engineview.on_single_tap_up":
                    case "com.zentario.engineview.on_single_tap_confirmed":
                    case "com.zentario.engineview.on_double_tap":
                    case "com.zentario.engineview.on_longpress":
                        sendTouchEvent(action, (MotionEvent) intent.getParcelableExtra("motionEvent"));
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Decodes the built-in marker bitmaps, starts both worker threads and builds their handlers
     * before the Camera, which needs the update thread's looper. No venue is loaded until start is
     * called.
     */
    public M(Context context) {
        appContext = context;
        engineState = "com.zentario.engine.NONE";
        cssStyles = new CssStyles();
        iconStyles = new IconStyles();
        iconShapeLib = new IconShapeLib();
        classLib = new ClassLib();
        bitmapLib = new BitmapLib();

        // Load images assets
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inScaled false the marker bitmaps keep the pixel size of their resources instead of
        // being scaled for screen density.
        options.inScaled = false;
        // Each marker bitmap is decoded through the instrumented decodeResource wrapper from the
        // application's resources with the same options.
        bitmapLib.zentario = BitmapFactoryInstrumentation.decodeResource(context.getApplicationContext().getResources(),
                R.drawable.js, options);
        bitmapLib.youAreHere = BitmapFactoryInstrumentation.decodeResource(context.getApplicationContext().getResources(),
                R.drawable.you_are_here, options);
        bitmapLib.userLocationIcon = BitmapFactoryInstrumentation.decodeResource(context.getApplicationContext().getResources(),
                R.drawable.userlocation, options);
        bitmapLib.pin = BitmapFactoryInstrumentation.decodeResource(context.getApplicationContext().getResources(),
                R.drawable.destination, options);

        // Hit-test colors must fill shapes, so this paint uses the fill style.
        fillPaint.setStyle(Paint.Style.FILL);

        // setup update thread with message queue
        updateThread.start();

        // setup render thread with message queue
        renderThread.start();

        // getLooper waits until the started thread has prepared its looper, which is why both
        // threads are started above first.
        updateHandler = new Handler(updateThread.getLooper(), updateCallback);

        renderHandler = new Handler(renderThread.getLooper(), renderCallback);

        // The camera is built after the update looper exists and is given it, so its work is
        // queued on the same thread as the engine's messages.
        camera = new Camera(context, updateThread.getLooper());

        // Runtime.maxMemory returns bytes; dividing by 1024 stores KiB.
        maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(ColorsMaterialDesign.AMBER5);
        outlinePaint.setStrokeWidth(3);
        outlinePaint.setAntiAlias(true);
    }

    // Region External Interface
    // =========================

    //=== Callbacks ===
    public interface OnMapReadyCallback {
        void onMapReady();

        void onMapStop();

        void onMapPause();

        void onMapDestroy();

        void onMapResume();
    }

    /**
     * The callback's methods are always invoked on the main thread through runOnMainThread,
     * whichever thread triggers them.
     */
    public void setOnMapReadyCallback(OnMapReadyCallback listener) {
        mapReadyCallback = listener;
    }

    public interface OnElementClickListener {
        void onElementClick(Element element);
    }

    public interface OnElementLongClickListener {
        void onElementLongClick(Element element);
    }

    public interface OnElementDoubleClickListener {
        void onElementDoubleClick(Element element);
    }

    public void setOnElementClickListener(OnElementClickListener listener) {
        elementClickListener = listener;
    }

    public void setOnElementLongClickListener(OnElementLongClickListener listener) {
        elementLongClickListener = listener;
    }

    public void setOnElementDoubleClickListener(OnElementDoubleClickListener listener) {
        elementDoubleClickListener = listener;
    }

    // Region Engine Control
    // =====================

    //=== Engine Management ===
    public void start(String fileName, int assetsRaw) { // Starts the engine. The minimum required info is where the venue data configuration is located.
        // The raw resource id travels as arg1 and the file name as obj of message 1, so loading
        // runs on the update thread in order with other requests.
        Message msg = updateHandler.obtainMessage(1, assetsRaw, 0, fileName);
        updateHandler.sendMessage(msg);
    }

    /**
     * Runs on the update thread. A different name loads a fresh venue, stopping the current one
     * first if it is paused, complete or resumed; the same name only resumes. An IOException is
     * logged and leaves the venue unapplied.
     */
    private void loadVenueFile(String fileName, int assetsRaw) {
        InputStream configInputStream = null;

        // The comparison ignores case, so "Mall.json" and "mall.json" count as the same venue and
        // only resume.
        if (!venueFileName.equalsIgnoreCase(fileName)) {                        // if a new venue
            if (engineState.equalsIgnoreCase("com.zentario.engine.RESUME")) { // paused first, so gestures stop
                pauseEngine();
            }
            // engineState still reads RESUME here even after pauseEngine ran, because PAUSE is
            // applied only when its message 201 is handled later; listing RESUME keeps the stop
            // from being skipped.
            if (engineState.equalsIgnoreCase("com.zentario.engine.PAUSE") || engineState.equalsIgnoreCase("com.zentario.engine.COMPLETE") || engineState.equalsIgnoreCase("com.zentario.engine.RESUME")) { // Clear previous venue data
                stopEngine();
            }

            // Different data handle for new venue
            venueFileName = fileName;                       // Set the venueData file name.
            // Posted after stopEngine has cleared the queue, so this state message is not dropped.
            postEngineState("com.zentario.engine.START");

            // Zero or a negative id means there is no style resource; the venue still loads, with
            // null styles.
            if (assetsRaw > 0) {
                configInputStream = appContext.getResources().openRawResource(assetsRaw);
            }

            try {
                // Reads the venue JSON from app storage by name and parses it into VenueData
                // before styles and elements are built.
                String jsonString = InternalStorage.readFile(appContext, fileName);
                venueData = VenueData.BuildFromJson(jsonString);

                loadVenueConfigStream(venueData, configInputStream);

            } catch (IOException e) {
                e.printStackTrace();
                // Resetting the name means a later start with the same file retries the full load
                // instead of resuming a venue that never loaded.
                venueFileName = "";
            } finally {
                if (configInputStream != null) {
                    try {
                        configInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else { // start instead of resume
            resumeEngine();
        }
    }

    /**
     * Reads the style stream as text with a '\n' after every line, then applies the venue. A read
     * error is logged and the venue is still applied, with null styles.
     */
    private void loadVenueConfigStream(VenueData venueData, InputStream is) {
        String styles = null;
        if (is != null) {
            StringBuilder sb = new StringBuilder();
            String line;

            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(is));

                while ((line = br.readLine()) != null) {
                    sb.append(line);
                    sb.append('\n');
                }

                br.close();
                styles = sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Runs even when no style stream was given, so every successful JSON read leads to
        // initializeVenue.
        applyVenueData(venueData, styles);
    }

    private void applyVenueData(VenueData venueData, String configJson) {
        this.venueData = venueData;
        // Set before initializeVenue because applyConfigStyles, one of its steps, reads this
        // field.
        this.configJson = configJson;

        // initFramings calls this runnable synchronously, so onVenueLoaded runs inside
        // initializeVenue, before the camera content size is set and before the final update call.
        initializeVenue(new Runnable() {
            @Override
            public void run() {
                onVenueLoaded();
            }
        });
    }

    private void onVenueLoaded() {
        // Without an attached view there is no viewport to frame; attachEngineView does the
        // framing later once the state reads COMPLETE.
        if (engineView != null) {
            camera.zoomTo(defaultFramings[currentMapIndex]);
        }
        // Queued as message 201 behind the START already posted, so the states are applied in that
        // order.
        postEngineState("com.zentario.engine.COMPLETE");

        // notify callback of start
        if (mapReadyCallback != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mapReadyCallback.onMapReady();
                }
            });
        }
    }

    public void onResume() {
        // send message to setup activity
        Message msg = updateHandler.obtainMessage(2);
        updateHandler.sendMessage(msg);
    }

    /**
     * Registers for the view's events, updates elements and reports RESUME, unless the applied
     * state is already RESUME. The frame callback is scheduled in both cases.
     */
    private void resumeEngine() {
        if (!engineState.equalsIgnoreCase("com.zentario.engine.RESUME")) {
            // Update elements
            updateElementStates();

            // Register touch event handler
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(appContext);
            // LocalBroadcastManager delivers these intents to the receiver on the main thread, not
            // on the update thread.
            lbm.registerReceiver(broadcastRecieverEngineView, new IntentFilter("com.zentario.engineview.surface_created"));
            lbm.registerReceiver(broadcastRecieverEngineView, new IntentFilter("com.zentario.engineview.surface_destroyed"));
            lbm.registerReceiver(broadcastRecieverEngineView, new IntentFilter("com.zentario.engineview.surface_changed"));
            lbm.registerReceiver(broadcastRecieverEngineView, new IntentFilter("com.zentario.engineview.on_touch_event"));
            lbm.registerReceiver(broadcastRecieverEngineView, new IntentFilter("com.zentario.engineview.on_rotation"));
            lbm.registerReceiver(broadcastRecieverEngineView, new IntentFilter("com.zentario.engineview.on_scale"));
            lbm.registerReceiver(broadcastRecieverEngineView, new IntentFilter("com.zentario.engineview.on_down"));
            lbm.registerReceiver(broadcastRecieverEngineView, new IntentFilter("com.zentario.engineview.on_single_tap_up"));
            lbm.registerReceiver(broadcastRecieverEngineView, new IntentFilter("com.zentario.engineview.on_single_tap_confirmed"));
            lbm.registerReceiver(broadcastRecieverEngineView, new IntentFilter("com.zentario.engineview.on_double_tap"));
            lbm.registerReceiver(broadcastRecieverEngineView, new IntentFilter("com.zentario.engineview.on_scroll"));
            lbm.registerReceiver(broadcastRecieverEngineView, new IntentFilter("com.zentario.engineview.on_longpress"));
            lbm.registerReceiver(broadcastRecieverEngineView, new IntentFilter("com.zentario.engineview.on_fling"));

            // Applied later by message 201; until then repeated resume requests still see the
            // older state.
            postEngineState("com.zentario.engine.RESUME");

            // notify callback of resume
            if (mapReadyCallback != null) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mapReadyCallback.onMapResume();
                    }
                });
            }
        }
        // Choreographer.getInstance is per thread; this runs on the update thread, so doFrame is
        // called back there and keeps rescheduling itself.
        scheduleFrameCallback();
    }

    public void onPause() {
        Message msg = updateHandler.obtainMessage(3);
        updateHandler.sendMessage(msg);
    }

    /**
     * Stops frames and gesture input but keeps elements, data and bitmaps, so resumeEngine can
     * continue from the same venue.
     */
    private void pauseEngine() {
        unscheduleFrameCallback();

        // Unregister touch event handler
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(broadcastRecieverEngineView);

        postEngineState("com.zentario.engine.PAUSE");

        // notify callback
        if (mapReadyCallback != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mapReadyCallback.onMapPause();
                }
            });
        }
    }

    public void onStop() {
        Message msg = updateHandler.obtainMessage(4);
        updateHandler.sendMessage(msg);
    }

    /**
     * Tears down the loaded venue while both threads stay alive, so start can load again. Every
     * venue field, filter flag and timing counter goes back to its initial value.
     */
    private void stopEngine() {
        unscheduleFrameCallback();

        // notify callback
        if (mapReadyCallback != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mapReadyCallback.onMapStop();
                }
            });
        }

        // Each element gets onDestroy before the lists are emptied below.
        destroyElements();  // destroy elements, bitmaps, etc.
        // Clears everything queued on both threads, including a PAUSE state pauseEngine may have
        // just posted and any pending caller requests; STOP is posted after this, so it survives.
        updateHandler.removeCallbacksAndMessages(null);
        renderHandler.removeCallbacksAndMessages(null);
        postEngineState("com.zentario.engine.STOP");

        synchronized (elementsLock) {
            elements.clear();
        }

        synchronized (levelElementsLock) {
            levelElements = null;
        }

        synchronized (renderListsLock) {
            nonViewSpaceElements = null;
            viewSpaceElements = null;
        }

        // The style JSON and the route search are dropped, so the next venue parses its own styles
        // and builds a new graph.
        configJson = null;

        asGrid = null;
        asSearch = null;
        fromWaypoint = null;
        toWaypoint = null;
        // Back to the default of 100, the same value resetWayfind passes.
        accessLevel = 100;

        synchronized (pathLock) {
            pathPerFloors = null;
            pathForCurrentFloor = null;
            routePath = null;
        }

        // Map selection is cleared; selectDefaultMap sets it again during the next load.
        currentMapIndex = 0;
        defaultMap = null;
        currentMap = null;
        amenitiesVisibility = null;

        // Every type filter returns to active, matching the initial field values.
        hudActive = true;
        labelsActive = true;
        amenitiesActive = true;
        mapLabelsActive = true;
        destinationLabelsActive = true;
        wayfindKiosksActive = true;
        obstaclesActive = true;
        escalatorsActive = true;
        elevatorsActive = true;
        stairsActive = true;
        unitsActive = true;
        parkingLotsActive = true;
        streetsMajorActive = true;
        streetsMinorActive = true;
        streetsSmallAlleysActive = true;
        mallBoundaryActive = true;
        backgroundActive = true;
        restroomsActive = true;
        corridorActive = true;
        kioskActive = true;
        customLayer1Active = true;
        customLayer2Active = true;
        customLayer3Active = true;
        customLayer4Active = true;
        customLayer5Active = true;
        customLayer6Active = true;
        customElementActive = true;

        venueData = null;
        // An empty name means the next start with any file name does a full load.
        venueFileName = "";

        // The view is detached; setEngineView must be called again before doFrame renders.
        engineView = null;
        camera.init();

        // Timing counters restart, so the next venue's first pass again has frameIndex 0 and a
        // delta measured from 0.
        framesPerSecond = 0;
        elapsedMillis = 0;
        lastFrameMillis = 0;
        frameIndex = 0;
        fpsWindowMillis = 0;
        framesInWindow = 0;
    }

    public void onDestroy() {
        Message msg = updateHandler.obtainMessage(5);
        updateHandler.sendMessage(msg);
    }

    /**
     * Stops frames, destroys elements, clears both queues and ends both threads; the engine cannot
     * be started again after this.
     */
    private void destroyEngine() {
        unscheduleFrameCallback();

        // notify callback
        if (mapReadyCallback != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mapReadyCallback.onMapDestroy();
                }
            });
        }

        // Elements release their resources first, then pending work on both threads is discarded.
        destroyElements();  // destroy elements, bitmaps, etc.
        updateHandler.removeCallbacksAndMessages(null);
        renderHandler.removeCallbacksAndMessages(null);

        // Queued after the clear above, so these messages are processed.
        postEngineState("com.zentario.engine.DESTROY");
        // NONE follows DESTROY so the final reported state matches a never-started engine.
        postEngineState("com.zentario.engine.NONE");

        // The render thread quits at once, while the update thread quits through a posted runnable
        // so the two state messages queued before it are still handled.
        renderThread.quit();
        updateHandler.post(new Runnable() {
            @Override
            public void run() {
                updateThread.quit();
            }
        });
    }

    public void setEngineView(EngineView engineView) {
        // The view travels as obj of message 200 and is attached on the update thread.
        Message msg = updateHandler.obtainMessage(200, engineView);
        updateHandler.sendMessage(msg);
    }

    private void attachEngineView(EngineView engineView) {
        // The view is stored before its size is checked, so doFrame and the receiver can see it
        // even while the size is still zero.
        this.engineView = engineView;

        int w = engineView.width();
        int h = engineView.height();

        if (w != 0 && h != 0) {//make sure the values for width and height exist at the point surfaceChanged would typically be called next time
            //camera init
            camera.setViewport(w, h);

            // create offscreen bitmaps
            createRenderBitmaps(w, h);

            // Only when a venue is already loaded: framing the current level here covers a view
            // attached after onVenueLoaded skipped its zoom.
            if (engineState.equalsIgnoreCase("com.zentario.engine.COMPLETE") || engineState.equalsIgnoreCase("com.zentario.engine.RESUME")) {
                camera.zoomTo(defaultFramings[currentMapIndex]);
            }
        } else { // retry until the view has a size
            // Reposts message 200 with the same view, so the check repeats on each pass through
            // the update queue until the view reports a nonzero size.
            setEngineView(engineView);
        }
    }

    // Region Frame Scheduling
    // =======================

    // === runtime ===
    private void scheduleFrameCallback() {
        Choreographer.getInstance().postFrameCallback(this);
    }

    private void unscheduleFrameCallback() {
        // Removes only this engine's callback from the calling thread's Choreographer; pause, stop
        // and destroy all run on the update thread where it was posted.
        Choreographer.getInstance().removeFrameCallback(this);
    }

    //Callback from android that happens 1 instance every vsync/refesh cycle
    @Override
    public void doFrame(long frameTimeNanos) {
        // Frames render only in COMPLETE or RESUME; every branch below reschedules, so the
        // callback keeps running until it is removed.
        if (engineState.equalsIgnoreCase("com.zentario.engine.COMPLETE") || engineState.equalsIgnoreCase("com.zentario.engine.RESUME")) {
            // A surface still being created cannot be locked, so the frame is skipped and retried
            // at the next vsync.
            if (engineView != null && !engineView.getHolder().isCreating()) {

                if (camera.getViewport().isEmpty()) {//make sure there is a viewport ready before proceeding.
                    scheduleFrameCallback();
                } else if ((System.nanoTime() - frameTimeNanos) > 2000000) {//skip frames that were requested more than 2 ms ago
                    scheduleFrameCallback();
                } else {
                    // Counts vsyncs that reached rendering; nothing else in this code reads it.
                    frameCounter++;

                    // Always paint the front buffer to eliminate flickering
                    renderFrame();

                    // We only should request additional paints to eliminate flickering
                    if (!renderInProgress) {
                        renderHandler.removeMessages(8);
                        // Requests a new offscreen pass after compositing the previous one, so the
                        // render thread draws while the next vsync approaches.
                        requestOffscreenRender();
                    }

                    scheduleFrameCallback();
                }
            } else {
                scheduleFrameCallback();
            }
        } else {
            scheduleFrameCallback();
        }
    }

    /**
     * Start time, in milliseconds of System.nanoTime, of the previous offscreen pass; it is 0
     * before the first pass, so the first delta equals the whole clock value.
     */
    private long lastFrameMillis;
    /**
     * Number of finished offscreen passes; passed to willUpdate and used for the collision
     * interval.
     */
    private long frameIndex;
    private long frameStartMillis;
    /**
     * Running sum of pass deltas, handed to element callbacks as elapsed time.
     */
    private long elapsedMillis;

    private int frameCounter;


    /**
     * Milliseconds collected in the current FPS window and frames counted in it; framesPerSecond
     * is recomputed whenever the window passes 1000 ms.
     */
    private long fpsWindowMillis;
    private int framesInWindow;
    private int framesPerSecond;
    /**
     * Flipped at the start of each pass to choose the buffer to draw into; volatile because it is
     * only touched by the render thread but declared shared.
     */
    private volatile boolean useFrontBitmap = true;
    /**
     * Milliseconds between the starts of the last two offscreen passes, passed to element update,
     * collision and create callbacks.
     */
    private long frameDeltaMillis;

    /**
     * Runs on the update thread from doFrame: locks the surface, paints the background color,
     * draws the latest offscreen bitmap under the current camera, then draws view-space elements
     * on top.
     */
    private void renderFrame() {
        Canvas canvas = null;

        if (engineView != null) {
            SurfaceHolder surfaceHolder = engineView.getHolder();

            // renderBitmap is null until a surface size has created the bitmaps, and an invalid
            // surface would fail to lock.
            if (surfaceHolder != null && !surfaceHolder.isCreating() && surfaceHolder.getSurface().isValid() && renderBitmap != null) {
                try {
                    canvas = surfaceHolder.lockCanvas();

                    if (canvas != null) {
                        // Fills with the CSS background color so any area the shifted bitmap does
                        // not cover matches the map background.
                        canvas.drawColor(cssStyles.getBackground().paintFill.getColor());

                        // Paint in the background
                        synchronized (bitmapLock) {
                            // Transform background to camera space
                            Matrix t0 = new Matrix();
                            t0.postTranslate(-M.OVERFLOW_PIXELS_AMOUNT, -M.OVERFLOW_PIXELS_AMOUNT);
                            // t0 receives the inverse of the matrix that drew renderBitmap,
                            // mapping bitmap pixels back to map coordinates. If the camera has not
                            // moved since that pass the combined transform is a plain translate by
                            // (-300, -300); if it has moved, the old bitmap follows the new
                            // camera.
                            offscreenInverse.invert(t0);
                            // Appending the current camera matrix carries the map coordinates on
                            // to screen pixels.
                            t0.postConcat(camera.getMatrix()); // add the rest of the camera transformation

                            canvas.concat(t0);
                            canvas.drawBitmap(renderBitmap, 0, 0, outlinePaint);
                        }

                        // View-space elements are redrawn every vsync with their own global
                        // matrix, which replaces the camera transform set above; their dirty flags
                        // are cleared once drawn.
                        for (Element e : viewSpaceElements) {
                            synchronized (e) {
                                if (e.isActive() && e.isVisible()) {
                                    canvas.setMatrix(e.getTransform().getGlobalMatrix());
                                    e.onRender(canvas, null);

                                    e.setDirtyShape(false);
                                    e.setDirtyStyle(false);
                                    e.setDirtyTransform(false);
                                }
                            }
                        }
                    }
                } finally {
                    if (canvas != null) {
                        // The canvas is posted only when lockCanvas returned one.
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
    }

    // Region Updating And Rendering
    // ============================

    public void update() {
        // Posts message 6 so updateElementStates runs on the update thread.
        Message msg = updateHandler.obtainMessage(6);
        updateHandler.sendMessage(msg);
    }

    /**
     * Before the venue is COMPLETE or RESUME this only reposts message 6, so the call keeps
     * cycling through the queue until the state message lands. Otherwise it rebuilds level lists
     * after a level change, may run collisions, and updates each level element and marks it to
     * render or not. Both the update and render threads call it, and the locks serialize them.
     */
    private void updateElementStates() {// push update message from the updating thread into its queue.
        if (!engineState.equalsIgnoreCase("com.zentario.engine.COMPLETE") && !engineState.equalsIgnoreCase("com.zentario.engine.RESUME")) {
            update();
        } else {
            // update layout
            if (Element.flag_LevelChange.get()) {
                // The flag is cleared before the rebuild, so a level change raised while
                // rebuilding is seen by the next call.
                Element.flag_LevelChange.set(false);
                rebuildElementLists();
            }

            // handle collision interactions
            boolean runCollisionDetection = COLLISION_UPDATES_INTERVAL != 0 && frameIndex != 0 && frameIndex % COLLISION_UPDATES_INTERVAL == 0;

            // Pairwise bounding-box test over all level elements. A pair that overlaps is found
            // from both sides, so if A and B intersect, A gets onCollision with [B] and B gets it
            // with [A] in its own turn.
            if (runCollisionDetection) {
                synchronized (levelElementsLock) {
                    int len = levelElements.length;

                    for (int i = 0; i < len; i++) {
                        Element a = levelElements[i];
                        synchronized (a) {
                            if (a.isCollidable()) {
                                RectF bbox_a = a.getBBox();
                                if (bbox_a != null) {
                                    ArrayList<Element> collisionList = null;

                                    for (int k = 0; k < len; k++) {
                                        if (i != k) {
                                            Element b = levelElements[k];
                                            if (b.isCollidable()) {
                                                RectF b_bbox = b.getBBox();

                                                if (b_bbox != null && RectF.intersects(bbox_a, b_bbox)) {
                                                    if (collisionList == null) {
                                                        collisionList = new ArrayList<>();
                                                    }
                                                    collisionList.add(b);
                                                }
                                            }
                                        }
                                    }

                                    // process collisions
                                    if (collisionList != null && collisionList.size() > 0) {
                                        // An element receives one call per pass with every element
                                        // its box overlaps, plus the current timing values.
                                        a.onCollision(this, collisionList, frameDeltaMillis, elapsedMillis, framesPerSecond, camera);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // update layout elements
            synchronized (levelElementsLock) {
                int len = levelElements.length;

                for (int i = 0; i < len; i++) {
                    Element e = levelElements[i];

                    synchronized (e) {
                        boolean isActive = e.isActive();
                        boolean isVisible = e.isVisible();

                        // willUpdate lets an element skip updates on some passes; elements that
                        // skip still get their render flag from their current active and visible
                        // state below.
                        if (e.willUpdate(frameIndex)) {
                            e.onUpdate(this, frameDeltaMillis, elapsedMillis, framesPerSecond, camera);
                            e.onPreRender(this, frameDeltaMillis, elapsedMillis, framesPerSecond, camera);

                            // early exit prevents matrix organisation if element is not visible
                            if (!(isActive && isVisible)) {
                                e.setWillNotRender();
                                continue;
                            }
                        }

                        // The render thread draws only elements marked here, so this mark decides
                        // what appears in the next offscreen bitmap.
                        if (isActive && isVisible) {
                            e.setWillRender();
                        } else {
                            e.setWillNotRender();
                        }
                    }
                }
            }
        }
    }

    private void requestOffscreenRender() {
        // Message 8 is picked up by renderCallback and runs renderOffscreen on the render thread.
        Message msg = renderHandler.obtainMessage(8);
        renderHandler.sendMessage(msg);
    }

    /**
     * Runs on the render thread. It advances timing, updates elements, then draws the willRender
     * map-space elements into the buffer not shown, and publishes that buffer with its matrix
     * under bitmapLock.
     */
    private void renderOffscreen(Message msg) {
        if (engineView != null && !renderInProgress) {
            // Flipping first means the bitmap drawn now is never the one renderFrame is
            // compositing: the first pass after createRenderBitmaps draws into the back buffer,
            // since the front one is shown.
            useFrontBitmap = !useFrontBitmap;
            Bitmap b = useFrontBitmap ? bitmapFront : bitmapBack;

            if (b != null) {
                renderInProgress = true;

                // Update timing
                frameStartMillis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime()); // convert nano to milli
                // Delta is measured between pass starts, so time the render thread spends idle
                // counts toward the next pass.
                frameDeltaMillis = (frameStartMillis - lastFrameMillis);
                elapsedMillis += frameDeltaMillis;

                // calculate fps in 1 second windows
                fpsWindowMillis += frameDeltaMillis;
                if (fpsWindowMillis > 1000) {
                    // Scales the frame count by the window length: 60 frames over a 1016 ms window
                    // gives 60 * 1016 / 1000 = 60 after integer truncation.
                    framesPerSecond = (int) ((framesInWindow * fpsWindowMillis) / 1000);
                    fpsWindowMillis = 0;
                    framesInWindow = 0;
                }

                // update layout elements
                updateElementStates();

                offscreenCanvas.setBitmap(b);

                // offscreenMatrix
                cameraMatrixCopy.set(camera.getMatrix());

                Matrix offscreenMatrix = new Matrix(); // use to avoid cutting off of object at the edges of the screen
                offscreenMatrix.postConcat(cameraMatrixCopy); // camera changes

                // store matrix for comparison of changes for next pass
                lastCameraMatrix.set(cameraMatrixCopy);

                // Offset screen space to give threads time to render
                offscreenMatrix.postTranslate(M.OVERFLOW_PIXELS_AMOUNT, M.OVERFLOW_PIXELS_AMOUNT);
                // The overflow shift places map content 300 px in from the bitmap's top-left
                // corner, filling the margin that renderFrame later pans into.
                offscreenCanvas.setMatrix(offscreenMatrix);

                // The whole buffer, margins included, is cleared so nothing from the pass two
                // frames earlier remains.
                offscreenCanvas.drawColor(Color.BLACK);

                // paint layout elements
                synchronized (renderListsLock) {
                    int len = nonViewSpaceElements.length;

                    for (int i = 0; i < len; i++) {
                        Element e = nonViewSpaceElements[i];

                        synchronized (e) {
                            if (e.willRender()) {
                                offscreenCanvas.save();
                                // Each element's own transformation is applied on top of the
                                // camera and restored afterward, so one element's transform never
                                // leaks into the next.
                                offscreenCanvas.concat(e.getTransformation());
                                e.onRender(offscreenCanvas, null);
                                offscreenCanvas.restore();
                                e.setDirtyShape(false);
                                e.setDirtyStyle(false);
                                e.setDirtyTransform(false);
                            }
                        }
                    }
                }

                synchronized (bitmapLock) {
                    // Transform background to camera space
                    cameraMatrixCopy.postTranslate(-M.OVERFLOW_PIXELS_AMOUNT, -M.OVERFLOW_PIXELS_AMOUNT);
                    // The matrix and the bitmap are published together under the lock that
                    // renderFrame holds while compositing.
                    offscreenInverse.set(offscreenMatrix);
                    renderBitmap = b;
                }

                // Open up camera for changes
                camera.setIsTransformationDirty(false);

                // Update timing
                lastFrameMillis = frameStartMillis;
                // Bookkeeping after the pass: the next delta is measured from this pass's start.
                frameIndex++;
                framesInWindow++;

                // Cleared last, so doFrame queues the next pass only after this one has published.
                renderInProgress = false;
            }
        }
    }

    /**
     * Each bitmap is the viewport plus the margin on both sides. RGB_565 uses 2 bytes per pixel,
     * so at 1680x2520 each buffer takes 8,467,200 bytes, and two are allocated.
     */
    private void createRenderBitmaps(int width, int height) {
        width += M.OVERFLOW_PIXELS_AMOUNT * 2;
        height += M.OVERFLOW_PIXELS_AMOUNT * 2;

        synchronized (bitmapLock) {
            bitmapFront = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmapBack = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // Pointing renderBitmap at the new, still blank front buffer lets renderFrame draw at
            // once at the new size instead of waiting for a pass.
            renderBitmap = bitmapFront;
        }
    }

    /**
     * Calls onDestroy on every element under the list lock; the list itself is emptied afterward
     * by stopEngine.
     */
    private void destroyElements() {
        synchronized (elementsLock) {
            int len = elements.size();

            for (int i = 0; i < len; i++) {
                Element e = elements.get(i);
                synchronized (e) {
                    e.onDestroy(appContext);
                }
            }
        }
    }

    public interface RenderCallback {
        void onRender();
    }

    /**
     * The drawing happens later on the update thread as message 9; the caller should not use the
     * canvas until the callback runs, which happens on the main thread.
     */
    public void renderToCanvas(@NonNull Canvas canvas, RenderCallback callback) {
        Object[] args = new Object[]{canvas, callback};
        Message msg = updateHandler.obtainMessage(9, args);
        updateHandler.sendMessage(msg); // send message to setup activity
    }

    /**
     * Draws the current level's active, visible map-space elements into the caller's canvas under
     * the camera matrix; view-space elements are left out.
     */
    private void renderToCanvasMessage(Message msg) {
        Object[] args = (Object[]) msg.obj;
        Canvas canvas = (Canvas) args[0];
        final RenderCallback callback = (RenderCallback) args[1];

        // update layout elements
        updateElementStates();

        synchronized (levelElementsLock) {
            int len = levelElements.length;
            canvas.save();
            canvas.drawColor(Color.BLACK);
            // setMatrix replaces the canvas's own matrix with the camera's, so whatever transform
            // the caller set is ignored until the restore below.
            canvas.setMatrix(camera.getMatrix());

            // paint layout elements
            for (int i = 0; i < len; i++) {
                Element e = levelElements[i];

                synchronized (e) {
                    if (!e.isInViewSpace()) {
                        if (e.isActive() && e.isVisible()) {
                            canvas.save();
                            canvas.concat(e.getTransformation());
                            e.onRender(canvas, null);
                            canvas.restore();
                        }
                    }
                }
            }
            canvas.restore();
        }

        // The callback is optional; when given it runs on the main thread once drawing is done.
        if (callback != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onRender();
                }
            });
        }
    }

    // Region Touch Input Handlers
    // ===========================

    private void sendTouchEvent(String eventName, MotionEvent motionEvent) {
        // push messages from the main thread into a queue ready for handling in update thread
        Message msg = updateHandler.obtainMessage(7);

        // store data in message
        Bundle data = new Bundle();
        // Action name and event travel in a Bundle, and processTouchEvent switches on the same
        // action strings the receiver used.
        data.putString("touchEventType", eventName);
        data.putParcelable("motionEvent", motionEvent);
        msg.setData(data);

        // send the message to be handled in updateHandler
        updateHandler.sendMessage(msg);
    }

    private void handleTouchMessage(Message msg) {
        Bundle data = msg.getData();
        MotionEvent motionEvent = data.getParcelable("motionEvent");
        // The MotionEvent and action string come back out of the Bundle under the keys
        // sendTouchEvent used.
        processTouchEvent((String) data.get("touchEventType"), motionEvent);
    }

    /**
     * Picks the touched element by color: each level element gets a distinct opaque color and is
     * drawn with it into an off-screen bitmap, and the color under the finger is mapped back to
     * the element. A hit then broadcasts an IntentTouch, calls the matching listener on the main
     * thread and notifies the element.
     */
    private void processTouchEvent(String intentAction, MotionEvent motionEvent) {
        // Without a viewport there is no bitmap size, so the touch is ignored.
        if (motionEvent != null && !camera.getViewport().isEmpty()) {
            // use hitBitmap textures to show selection map
            Bitmap hitBitmap = Bitmap.createBitmap(camera.getViewport().width(), camera.getViewport().height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(hitBitmap);
            // Cleared first, so a miss leaves it null and no event is sent.
            touchedElement = null;

            // Fill selectableElements with elements that can be selected by touch input
            synchronized (levelElementsLock) {
                // generate colour list (the color strategy might not be good enough)
                int len = levelElements.length;
                // Spreads len colors over the 24-bit RGB range. For len = 4 the step is 3,355,443
                // (0x333333). Subtracting 2^24 sets the alpha byte to 0xFF, so i = 1 gives
                // 0xFF333333. Colors must be distinct for the indexOf lookup below to name one
                // element.
                float increments = 16777216 / (len + 1);
                ArrayList<Integer> colors = new ArrayList<>();

                // Starting at 1 keeps every color above Color.BLACK (i = 0 would give exactly
                // 0xFF000000), so black always means that nothing was hit.
                for (int i = 1; i <= len; i++) {
                    colors.add((int) (i * increments) - 16777216);    ///int is signed, so subtract 2^24
                }
                // After shuffling, colors.get(i) is still the color given to element i, and the
                // indexOf lookup below uses the same list, so the mapping back to an index holds.
                Collections.shuffle(colors);

                // render elements to the bitmap
                canvas.save();              //push matrix
                canvas.concat(camera.getMatrix());//load current map matrix
                // drawColor fills the whole bitmap regardless of the matrix, making black the
                // background that means "no element".
                canvas.drawColor(Color.BLACK);

                for (int i = 0; i < len; i++) {
                    Element e = levelElements[i];

                    synchronized (e) {
                        if (!e.isInViewSpace()) {
                            // Only selectable, active and visible elements are painted, so the
                            // rest can never be picked.
                            if (e.isSelectable() && (e.isActive() && e.isVisible())) {
                                int color = colors.get(i);

                                fillPaint.setColor(color);

                                canvas.save();
                                canvas.concat(e.getTransformation());
                                e.onRender(canvas, fillPaint);
                                canvas.restore();
                            }
                        }
                    }
                }

                // View-space elements are painted after the camera matrix is popped, using only
                // their own transformation and covering any map element beneath them.
                canvas.restore();
                //pop matrix

                // Safely render elements that are in view space
                for (int i = 0; i < len; i++) {
                    Element e = levelElements[i];

                    synchronized (e) {
                        if (e.isInViewSpace()) {
                            if (e.isSelectable() && (e.isActive() && e.isVisible())) {
                                int color = colors.get(i);

                                fillPaint.setColor(color); // the selection bitmap color changes the paint sets
                                // use the translate matrix exclusively in view space
                                canvas.save();
                                canvas.concat(e.getTransformation());
                                e.onRender(canvas, fillPaint);
                                canvas.restore();
                            }
                        }
                    }
                }
                // Get the selected element color in the canvas bitmap
                int x = Math.round(motionEvent.getX());
                // Touch coordinates are rounded to the nearest pixel; for example 12.6 reads
                // column 13.
                int y = Math.round(motionEvent.getY());

                try {
                    // getPixel throws IllegalArgumentException for a point outside the bitmap,
                    // which the catch below logs, leaving touchedElement null.
                    int selectionColor = hitBitmap.getPixel(x, y);

                    // Sample nearby pixels when no element is found in the current position
                    if (selectionColor == Color.BLACK) {// Check to see if a nearby area near the touch point has an unit
                        // A near miss gets up to three more pixels of tolerance from
                        // findNearbyPixelColor.
                        selectionColor = findNearbyPixelColor(hitBitmap, x, y);

                        if (selectionColor == Color.BLACK) {
                            return;
                        }
                    }

                    // Send views selected event
                    int ix = colors.indexOf(selectionColor);

                    // A color missing from the list gives -1 and selects nothing.
                    if (ix > -1) {
                        touchedElement = levelElements[ix];
                    }
                } catch (IllegalArgumentException ex) {
                    Log.i("M", ex.getMessage() != null ? ex.getMessage() : "Illegal Argument Exception");
                }
            }

            if (touchedElement != null) {
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(appContext);
                IntentTouch ie = null;
                final Element element = touchedElement;

                switch (intentAction) {
                    case "com.zentario.engineview.on_single_tap_up":
                        ie = new IntentTouch(mID, "com.zentario.touch.up", touchedElement.id, touchedElement);
                        break;

                    case "com.zentario.engineview.on_down":
                        ie = new IntentTouch(mID, "com.zentario.touch.down", touchedElement.id, touchedElement);
                        break;

                    // Only confirmed single taps, double taps and long presses call listeners;
                    // single_tap_up and on_down only broadcast and notify the element.
                    case "com.zentario.engineview.on_single_tap_confirmed":
                        ie = new IntentTouch(mID, "com.zentario.touch.single", touchedElement.id, touchedElement);

                        // Process the click event for callback
                        if (elementClickListener != null) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    elementClickListener.onElementClick(element);
                                }
                            });
                        }
                        break;

                    case "com.zentario.engineview.on_double_tap":
                        ie = new IntentTouch(mID, "com.zentario.touch.double", touchedElement.id, touchedElement);

                        // Process the double click event for callback
                        if (elementDoubleClickListener != null) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    elementDoubleClickListener.onElementDoubleClick(element);
                                }
                            });
                        }
                        break;

                    case "com.zentario.engineview.on_longpress":
                        ie = new IntentTouch(mID, "com.zentario.touch.longPress", touchedElement.id, touchedElement);

                        // Process the long click event for callback
                        if (elementLongClickListener != null) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    elementLongClickListener.onElementLongClick(element);
                                }
                            });
                        }
                        break;
                }

                // An action with no case leaves ie null, so nothing is sent.
                if (ie != null) {
                    // Send Global intent
                    lbm.sendBroadcast(ie);

                    // Notify the element of the event
                    touchedElement.onTouchEvent(ie);
                }
            }
        }
    }

    /**
     * Searches outward from the touch at distances 1, 2 and 3, in the order up, right, down, left
     * at each distance, and returns the first non-black color. For a touch at (5, 5) the probes
     * are (5,4), (6,5), (5,6), (4,5), then (5,3), and so on. The first probe that falls outside
     * the bitmap ends the whole search with black.
     */
    private int findNearbyPixelColor(Bitmap texture, int x, int y) {
        int co = Color.BLACK;
        int directionX = 0;
        int directionY = 0;

        nearSearchLoop:
        // range limit the pixel search to 3 pixels in any direction starting off the closet pixels
        for (int i = 1; i < 4; i++) {
            // loop through the four cardinal directions around the touched pixels
            for (int j = 0; j < 4; j++) {
                switch (j) { // cardinal direction can be read as quad of clock position
                    case 0:
                        directionX = 0;
                        directionY = -1;
                        break;
                    case 1:
                        directionX = 1;
                        directionY = 0;
                        break;
                    case 2:
                        directionX = 0;
                        directionY = 1;
                        break;
                    case 3:
                        directionX = -1;
                        directionY = 0;
                        break;
                }

                // Offsets scale with the distance i; for i = 2 and direction right from (5, 5) the
                // probe is (7, 5).
                directionX = directionX * i + x;
                directionY = directionY * i + y;

                // make sure the pixel is within the texture rather than crossing over it
                if (directionX < 0 ||
                        directionY < 0 ||
                        directionX > texture.getWidth() - 1 ||
                        directionY > texture.getHeight() - 1) {
                    // Leaving the bitmap stops the search, even if later probes in other
                    // directions would still be inside.
                    co = Color.BLACK;
                    break nearSearchLoop;
                }

                // search in the current cardinal direction for a color
                co = texture.getPixel(directionX, directionY);

                // if found a color other than the background color quit
                if (co != Color.BLACK) {
                    break nearSearchLoop;
                }
            }
        }

        return co;
    }

    // Region Utilities
    // ================

    private void runOnMainThread(Runnable run) {       // runs the command on the main thread
        // On the main thread the runnable runs immediately; from any other thread it is posted to
        // the main looper and runs later.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(run);
        } else {
            run.run();
        }
    }

    // Region Element Management
    // =========================

    //=== Add/Remove Elements ===
    public void addToMap(Element e) {
        // The remove request is queued before the add, so adding an element already on the map
        // replaces it; both messages run in order on the update thread.
        removeFromMap(e);

        // send message to setup activity
        Message msg = updateHandler.obtainMessage(202, e);
        updateHandler.sendMessage(msg);
    }

    /**
     * Adds the element and, recursively, its children, calling onCreate on any element not yet
     * initialized, then rebuilds the level lists; each recursive call rebuilds too.
     */
    private void addElementInternal(Element e) {
        synchronized (elementsLock) {
            // indexOf uses equals, so an element already present is removed, children included,
            // and then appended again at the end.
            if (elements.indexOf(e) != -1) {
                removeElementInternal(e);
            }
            elements.add(e);
        }

        // create element
        if (!e.isInitialized()) {
            // onCreate runs outside elementsLock, with the engine's current timing values.
            e.onCreate(appContext, this, frameDeltaMillis, elapsedMillis, camera);
        }

        // add children
        ArrayList<Element> children = e.getChildren();
        int ln = children.size();

        for (int k = 0; k < ln; k++) {
            addElementInternal(children.get(k));
        }

        // The element is visible to drawing only after this rebuild puts it into the level arrays.
        rebuildElementLists();
    }

    public void removeFromMap(Element e) {
        // send message to setup activity
        Message msg = updateHandler.obtainMessage(203, e);
        // Sent as message 203; removal happens on the update thread.
        updateHandler.sendMessage(msg);
    }

    /**
     * Removes the element and its children recursively and rebuilds the level lists; onDestroy is
     * not called here, so a removed element can be added again.
     */
    private void removeElementInternal(Element e) {
        synchronized (elementsLock) {
            if (elements.indexOf(e) == -1) {
                return;
            }

            elements.remove(e);
        }

        // remove children
        ArrayList<Element> children = e.getChildren();
        int ln = children.size();

        for (int k = 0; k < ln; k++) {
            removeElementInternal(children.get(k));
        }

        rebuildElementLists();
    }

    // Region Engine State
    // ===================

    //=== Engine State ===
    public String getEngineState() {
        // Returns the last applied state; one that was posted but not yet handled is not shown.
        return engineState;
    }

    private void postEngineState(String state) {
        postEngineStateWithFlag(state, false);
    }

    private void postEngineStateWithFlag(String state, boolean flag) {
        // The force flag rides in both arg1 and arg2; setEngineState reads arg1.
        Message message = updateHandler.obtainMessage(201, flag ? 1 : 0, flag ? 1 : 0, state);
        updateHandler.sendMessage(message);
    }

    /**
     * Runs on the update thread as message 201. A repeated state without the force flag is
     * ignored, with no log and no broadcast; a changed state is stored, logged and broadcast as an
     * IntentEngine.
     */
    private void setEngineState(String state, int flag) {
        if (flag != 0 || !engineState.equalsIgnoreCase(state)) {
            engineState = state;
            Log.d("M", "Engine State: " + state);
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(appContext);
            lbm.sendBroadcast(new IntentEngine(mID, state));
        }
    }

    // Region Layout Lists
    // ===================

    private void rebuildElementLists() {
        // Calculate level wise elements
        ArrayList<Element> elementListLevel = new ArrayList<>();
        ArrayList<Element> nonViewList = new ArrayList<>();
        ArrayList<Element> viewList = new ArrayList<>();

        synchronized (elementsLock) {
            // Add elements at current level
            int ln = elements.size();
            for (int i = 0; i < ln; i++) {
                Element e = elements.get(i);
                // Level -1 puts an element on every floor, alongside those whose level equals the
                // current map index.
                if (e.getLevel() == currentMapIndex || e.getLevel() == -1) {
                    elementListLevel.add(e);
                    if (e.isInViewSpace()) {
                        viewList.add(e);
                    } else {
                        nonViewList.add(e);
                    }
                }
            }
        }

        // Each array is swapped under its own lock, so for a moment a reader can see the new
        // levelElements with the old render arrays.
        synchronized (levelElementsLock) {
            levelElements = elementListLevel.toArray(new Element[elementListLevel.size()]);
        }
        synchronized (renderListsLock) {
            nonViewSpaceElements = nonViewList.toArray(new Element[nonViewList.size()]);
            viewSpaceElements = viewList.toArray(new Element[viewList.size()]);
        }
    }

    // Region Engine Data Access
    // =========================

    public Element[] getElementsOfCurrentLevel() {
        synchronized (levelElementsLock) {
            // The clone gives the caller its own array, but it holds the same element objects.
            return levelElements.clone();
        }
    }

    public Element[] getElementList() {
        synchronized (elementsLock) {
            // A snapshot taken under the lock; later additions or removals do not change it.
            Element[] elementList = new Element[elements.size()];
            elements.toArray(elementList);
            return elementList;
        }
    }

    // Region SDK Version
    // ==================

    public String getSdkVersion() {
        return "3.3.0";
    }

    // Region Wayfinding Control/Data
    // ==============================

    /**
     * Call this method when you want to reset wayfind result
     */
    public void resetWayfind() {
        // Null ends and access 100 clear the route, hide the route markers and broadcast an empty
        // wayfind result.
        wayfind(null, null, 100);
    }

    //=== Wayfinding ===
    public PathPerFloor[] getPathPerFloors() {
        synchronized (pathLock) {
            // Returns the stored array itself, not a copy.
            return pathPerFloors;
        }
    }

    public PathPerFloor getPathForCurrentFloor() {
        synchronized (pathLock) {
            return pathForCurrentFloor;
        }
    }

    public int getAccessLevel() {
        return accessLevel;
    }

    /**
     * A change is broadcast as an IntentWaypoint but does not recompute; the wayfind overload
     * recomputes after setting all three values.
     */
    public void setAccessLevel(int accessLevel) {
        if (this.accessLevel != accessLevel) {
            this.accessLevel = accessLevel;
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(appContext);
            lbm.sendBroadcast(new IntentWaypoint(mID, fromWaypoint, toWaypoint, accessLevel));
        }
    }

    public Waypoint getFromWaypoint() {
        return fromWaypoint;
    }

    public void setFromWaypoint(Waypoint fromWaypoint) {
        // Compared by reference; a changed waypoint is broadcast and recomputes the route at once,
        // with the other end as it currently stands.
        if (this.fromWaypoint != fromWaypoint) {
            this.fromWaypoint = fromWaypoint;
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(appContext);
            lbm.sendBroadcast(new IntentWaypoint(mID, fromWaypoint, toWaypoint, accessLevel));
            recomputeWayfind();
        }
    }

    public Waypoint getToWaypoint() {
        return toWaypoint;
    }

    public void setToWaypoint(Waypoint toWaypoint) {
        if (this.toWaypoint != toWaypoint) {
            this.toWaypoint = toWaypoint;
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(appContext);
            lbm.sendBroadcast(new IntentWaypoint(mID, fromWaypoint, toWaypoint, accessLevel));
            recomputeWayfind();
        }
    }

    private ASSearch getOrCreateAsSearch() {
        // Built on first use from the loaded venue and reused until stopEngine clears both fields.
        if (asGrid == null || asSearch == null) {
            asGrid = new ASGrid(venueData.waypoints, venueData.paths, venueData.pathTypes, venueData.maps);
            asSearch = new ASSearch(asGrid);
        }

        return asSearch;
    }

    public PathPerFloor[] wayfind(Waypoint fromWaypoint, Waypoint toWaypoint, boolean reduceAccessibility) {
        // true maps to access level 50 and false to 100.
        return wayfind(fromWaypoint, toWaypoint, reduceAccessibility ? 50 : 100);
    }

    public PathPerFloor[] wayfind(Waypoint fromWaypoint, Waypoint toWaypoint, int accessLevel) {
        PathPerFloor[] pathPerFloors;

        // An identical request returns the stored result without searching or broadcasting.
        if (this.fromWaypoint == fromWaypoint && this.toWaypoint == toWaypoint && this.accessLevel == accessLevel) {
            synchronized (pathLock) {
                pathPerFloors = this.pathPerFloors;
            }
        } else {
            setFromWaypoint(fromWaypoint);
            setToWaypoint(toWaypoint);
            setAccessLevel(accessLevel);
            pathPerFloors = recomputeWayfind();
        }

        return pathPerFloors;
    }

    public PathPerFloor[] wayfind(Waypoint startWaypoint, Waypoint endWaypoint) {
        return wayfind(startWaypoint, endWaypoint, false);
    }

    public interface CallbackPathPerFloors {
        void callback(PathPerFloor[] pathPerFloors);
    }

    public void wayfind(Waypoint fromWaypoint, Waypoint toWaypoint, boolean reduceAccessibility, CallbackPathPerFloors callback) {
        // The callback runs synchronously on the calling thread, before this method returns.
        callback.callback(wayfind(fromWaypoint, toWaypoint, reduceAccessibility));
    }

    public void wayfind(Waypoint fromWaypoint, Waypoint toWaypoint, int accessLevel, CallbackPathPerFloors callback) {
        callback.callback(wayfind(fromWaypoint, toWaypoint, accessLevel));
    }

    private PathPerFloor[] recomputeWayfind() {
        PathPerFloor[] pathPerFloors;

        // A search runs only for two different, non-null waypoints and an access level above 0;
        // any other combination clears the route, so choosing the same waypoint for both ends
        // yields no path.
        if (toWaypoint != fromWaypoint && fromWaypoint != null && toWaypoint != null && accessLevel > 0) {
            synchronized (pathLock) {
                // The search takes waypoint ids; the current floor's segment is then picked out
                // under the same lock, which is reentrant for this thread.
                this.pathPerFloors = getOrCreateAsSearch().search(fromWaypoint.id, toWaypoint.id, accessLevel);
                updatePathForCurrentFloor();
            }
        } else {
            synchronized (pathLock) {
                this.pathPerFloors = null;
                pathForCurrentFloor = null;
            }
        }

        // Markers are refreshed whether the route was found or cleared.
        updateMovers();

        synchronized (pathLock) {
            pathPerFloors = this.pathPerFloors;
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(appContext);
            // The result is broadcast even when null, so listeners also hear about cleared routes.
            lbm.sendBroadcast(new IntentWayfind(mID, this.pathPerFloors));
        }

        return pathPerFloors;
    }

    public ArrayList<ArrayList<TDInstruction>> getTextDirectionInstruction(boolean filter, int uTurnMeters, int joinInstructionsWithin) {
        synchronized (pathLock) {
            // No route means there is nothing to turn into text.
            if (pathPerFloors == null) {
                return null;
            }

            TextDirectionOptions options = new TextDirectionOptions();
            options.filter = filter;
            options.uTurnMeters = uTurnMeters;
            options.joinForwardInstructionWithinMeters = joinInstructionsWithin;
            options.pointArray = pathPerFloors;

            return getTextDirectionInstruction(options);
        }
    }

    public ArrayList<ArrayList<TDInstruction>> getTextDirectionInstruction(TextDirectionOptions options) {
        // Only the first map's scales are checked; both must be positive, or no directions are
        // produced.
        if (!(venueData.maps[0].map.xScale > 0.0 && venueData.maps[0].map.yScale > 0.0)) {
            return null;
        }

        MakeTextDirections m = new MakeTextDirections(this);
        return m.makeProcessedTextDirections(options);
    }

    /**
     * Finds the route segment for the current map and rebuilds routePath through its points. When
     * pathPerFloors is null it returns before clearing pathForCurrentFloor, leaving the field as
     * it was.
     */
    private void updatePathForCurrentFloor() {
        synchronized (pathLock) {
            if (pathPerFloors == null) return;

            pathForCurrentFloor = null;
            int pl = pathPerFloors.length;
            if (pl == 0) return;

            PathPerFloor currentFloorPas = null;

            for (int i = 0; i < pl; i++) {
                PathPerFloor t = pathPerFloors[i];
                // currentMap must be set, which selectDefaultMap ensures after a load.
                if (t.mapId == this.currentMap.map.mapId) {
                    currentFloorPas = t;
                    break;
                }
            }

            if (currentFloorPas != null) {
                pathForCurrentFloor = currentFloorPas;
                Path mapPath = new Path();
                ASNode[] points = currentFloorPas.points;
                int len = points.length;

                for (int j = 0; j < len; j++) {
                    ASNode p = points[j];
                    if (j == 0) {
                        // The first point starts the path and each later point adds a straight
                        // segment, giving a polyline through the route nodes.
                        mapPath.moveTo((float) p.x, (float) p.y);
                    } else {
                        mapPath.lineTo((float) p.x, (float) p.y);
                    }

                    routePath = mapPath;
                }
            }
        }
    }

    /**
     * Hides all route markers, then shows those the current floor needs. For a route over three
     * floors viewed on the middle one, neither YouAreHere nor Pin shows, both movers show, and
     * moverA takes the icon of floor 0's path type while moverB takes floor 1's. The route line
     * shows only when the segment's floor is the current one.
     */
    private void updateMovers() {
        synchronized (pathLock) {
            youAreHere.setVisible(false);
            pin.setVisible(false);
            moverA.setVisible(false);
            moverB.setVisible(false);
            route.setVisible(false);

            // A segment with one point or fewer has no start and end to mark, so everything stays
            // hidden.
            if (pathPerFloors == null || pathPerFloors.length == 0 || pathForCurrentFloor == null || pathForCurrentFloor.points.length <= 1) {
                return;
            }

            int currentFloorIndex = Arrays.asList(pathPerFloors).indexOf(pathForCurrentFloor);
            int floorsCount = pathPerFloors.length;
            // The map index of the segment's floor is compared with currentMapIndex before the
            // route line is shown.
            int pathFloorLevel = getLevelsIndexWithMapID(pathForCurrentFloor.mapId);

            // place the YouAreHere pin at the begining of the path only
            if (currentFloorIndex == 0) {
                PathPerFloor pathByFloor = pathPerFloors[0];
                // YouAreHere sits at the first point of the whole route, shown only on the route's
                // first floor.
                youAreHere.getTransform().setTranslationX((float) (pathByFloor.points[0].x));
                youAreHere.getTransform().setTranslationY((float) (pathByFloor.points[0].y));
                youAreHere.setVisible(true);
            }

            // place the Pin pin at the end of the path only
            if (currentFloorIndex == floorsCount - 1) {
                PathPerFloor pathByFloor = pathPerFloors[pathPerFloors.length - 1];
                int lastPathPoint = pathByFloor.points.length - 1;
                // Pin sits at the last point of the whole route, shown only on the route's last
                // floor.
                pin.getTransform().setTranslationX((float) (pathByFloor.points[lastPathPoint].x));
                pin.getTransform().setTranslationY((float) (pathByFloor.points[lastPathPoint].y));
                pin.setVisible(true);
            }

            // reveal the map's route on the correct map floor layer
            if (pathFloorLevel == currentMapIndex) {
                ((JPath) route.getShape()).setPath(routePath);
                route.setVisible(true);
            }

            // Place Movers start, end and intermediates
            if (floorsCount > 1) {
                if (currentFloorIndex == 0) { // When on first Floor place Mover Tail
                    // Icons come from iconShapeLib under the path type's description, the same key
                    // parseMovers registered them with.
                    String idPathType = pathForCurrentFloor.pathType.description;
                    IconShape shape = iconShapeLib.getIcon(idPathType);
                    moverB.setShape(shape);
                    moverB.setVisible(true);
                } else if (currentFloorIndex == floorsCount - 1) { // When on last Floor place Mover Head
                    String idPathType = pathPerFloors[currentFloorIndex - 1].pathType.description;
                    IconShape shape = iconShapeLib.getIcon(idPathType);
                    moverA.setShape(shape);
                    moverA.setVisible(true);
                } else if (currentFloorIndex > 0 && currentFloorIndex < floorsCount) { // When is intermediate place head and tail
                    moverA.setVisible(true);
                    moverB.setVisible(true);
                    String idPathType = pathPerFloors[currentFloorIndex - 1].pathType.description; // previous floor path type
                    IconShape shape = iconShapeLib.getIcon(idPathType);
                    moverA.setShape(shape);
                    idPathType = pathForCurrentFloor.pathType.description; // this floor path type
                    shape = iconShapeLib.getIcon(idPathType);
                    moverB.setShape(shape);
                }
            }

            // Place the Movers on the Start and End nodes of the path
            moverA.getTransform().setTranslationX((float) (pathForCurrentFloor.points[0].x));
            moverA.getTransform().setTranslationY((float) (pathForCurrentFloor.points[0].y));
            int lastPathPoint = pathForCurrentFloor.points.length - 1;
            moverB.getTransform().setTranslationX((float) (pathForCurrentFloor.points[lastPathPoint].x));
            moverB.getTransform().setTranslationY((float) (pathForCurrentFloor.points[lastPathPoint].y));
        }
    }

    // Region Layout Data & Manipulation (Maps)
    // ========================================

    // === Maps ===
    public MapFull getMapWithID(int id) {
        // Linear search by mapId; returns null when no map matches.
        MapFull map = null;
        MapFull[] maps = venueData.maps;

        for (MapFull m : maps) {
            if (id == m.map.mapId) {
                map = m;
                break;
            }
        }

        return map;
    }

    public void getMapWithID(int id, CallbackMapFull callback) {
        callback.callback(getMapWithID(id));
    }

    public interface CallbackMapFull {
        void callback(MapFull callbackMapFull);
    }

    public MapFull getCurrentMap() {
        return currentMap;
    }

    public int getCurrentMapIndex() {
        return currentMapIndex;
    }

    public void setCurrentMap(MapFull map) {
        // send to thread to ensure order of operation
        Message msg = updateHandler.obtainMessage(205, map);
        updateHandler.sendMessage(msg);
    }

    private void applyCurrentMap(MapFull map) {
        // Compared by reference; a map not in venueData.maps gives index -1, which applyMapIndex
        // ignores.
        if (currentMap != map) {
            int mapIndex = Arrays.asList(venueData.maps).indexOf(map);
            applyMapIndex(mapIndex);
        }
    }

    public void setCurrentMapIndex(int value) {
        // send to thread to ensure order of operation
        Message msg = updateHandler.obtainMessage(206, value, value);
        updateHandler.sendMessage(msg);
    }

    /**
     * Switches floors. currentMap is updated first because updatePathForCurrentFloor matches on
     * its mapId; then the route markers, level lists and camera content size follow, and an
     * IntentMap carries both the new and the old index.
     */
    private void applyMapIndex(int index) {
        if (index >= 0 && currentMapIndex != index) {
            int previousLevelIndex = currentMapIndex;

            currentMapIndex = index;
            currentMap = venueData.maps[index];

            // Update elements drawn on current level
            updatePathForCurrentFloor();
            updateMovers();

            // Rebuild layer
            rebuildElementLists();

            // Rebuild Camera view reference
            camera.setContentSize(floorViewboxes[currentMapIndex]);

            // Broadcast global map change
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(appContext);
            lbm.sendBroadcast(new IntentMap(mID, index, previousLevelIndex));
        }
    }

    public synchronized MapFull getDefaultMap() {
        return defaultMap;
    }

    public MapFull getMapFullById(Integer mapId) {
        MapFull curDatafull = null;
        MapFull[] maps = venueData.maps;
        for (MapFull dataFull : maps) {
            // Linear search comparing the unboxed id; returns null when absent.
            if (dataFull.map.mapId == mapId.intValue()) {
                curDatafull = dataFull;
                break;
            }
        }
        return curDatafull;
    }

    /**
     * Returns the first map with a waypoint that has any association whose entityId equals the
     * given id; the association type is not checked.
     */
    public MapFull getMapFullByDestinationId(int destination_id) {
        for (MapFull maps : venueData.maps) {
            if (maps.waypoints == null) continue;
            for (Waypoint wp : maps.waypoints) {
                if (wp.associations == null) continue;
                for (WaypointEntityLink assoc : wp.associations) {
                    if (assoc.entityId == destination_id) {
                        return maps;
                    }
                }
            }
        }
        return null;
    }

    public MapFull getMapFullDataBySequence(Integer floorSequence) {
        MapFull mapToSet = null;
        MapFull[] allMaps = venueData.maps;
        for (MapFull mapFull : allMaps) {
            // Matches on floorSequence rather than on map id or array position.
            if (mapFull.map.floorSequence == floorSequence.intValue()) {
                mapToSet = mapFull;
                break;
            }
        }
        return mapToSet;
    }

    /**
     * Steps one floor back; for example with three maps at index 0, loop true goes to 2 and loop
     * false stays at 0.
     */
    public void prevLevel(boolean loop) {
        int l = currentMapIndex - 1;

        if (l < 0) {
            if (loop) {
                l = venueData.maps.length - 1;
            } else {
                l = 0;
            }
        }

        setCurrentMap(venueData.maps[l]);
    }

    public void prevLevel() {
        prevLevel(false);
    }

    /**
     * Steps one floor up; for example with three maps at index 2, loop true wraps to 0 and loop
     * false stays at 2.
     */
    public void nextLevel(boolean loop) {
        int l = venueData.maps.length - 1;
        int cl = currentMapIndex + 1;

        if (cl > l) {
            if (loop) {
                cl = 0;
            } else {
                cl = l;
            }
        }

        setCurrentMap(venueData.maps[cl]);
    }

    public void nextLevel() {
        nextLevel(false);
    }

    public void setLevel(@NonNull MapFull mapFull) {
        // A null map is ignored here even though the parameter is annotated @NonNull.
        if (mapFull != null) // prevents calling setCurrentMap with a null param
            setCurrentMap(mapFull);
    }

    public boolean setLevelByDestinationID(int destinationID) {
        boolean foundDestination = false;
        Waypoint[] wps = getWaypointsOfDestination(getDestinationByID(destinationID));

        // Only the first waypoint of the destination chooses the floor.
        if (wps != null && wps.length > 0) { //Only take the first space association of the destination
            setLevel(getMapWithID(wps[0].mapId));
            foundDestination = true;
        }

        return foundDestination;
    }

    public int getLevelIndexOfWaypointWithID(int wpID) {
        Waypoint destWP = getWaypointWithID(wpID);
        // Uses the waypoint's mapId to find the level; the waypoint must exist.
        return getLevelsIndexWithMapID(destWP.mapId);
    }

    public int getLevelsIndexWithMapID(int mapId) {
        MapFull map = getMapWithID(mapId);
        // Gives -1 when no map has that id.
        return Arrays.asList(venueData.maps).indexOf(map);
    }

    // === Activeness===

    public void setActivnessOnType(Class<?> type, boolean activness) {
        // Send activness
        Message msg = updateHandler.obtainMessage(207, activness ? 1 : 0, 0, type);
        // Activeness rides as 1 or 0 in arg1 and the type as obj of message 207.
        updateHandler.sendMessage(msg);
    }

    private void handleActivenessMessage(Message msg) {
        Class<?> type = (Class<?>) msg.obj;
        boolean activness = (msg.arg1 > 0);
        applyTypeActiveness(type, activness);
    }

    /**
     * Sets the active flag on every element that is an instance of the type, then updates the
     * matching filter flag and broadcasts an IntentActiveness named for that type.
     */
    private void applyTypeActiveness(Class<?> type, boolean activness) {
        // Set the elements to active
        synchronized (elementsLock) {
            int len = elements.size();
            for (int i = 0; i < len; i++) {
                Element e = elements.get(i);
                // isInstance includes subclasses, so passing Element.class would change every
                // element.
                if (e != null && type.isInstance(e)) {
                    e.setActive(activness);
                }
            }
        }

        // Dispatch to update listeners
        String intentName = null;

        // The filter flag and broadcast need the exact class; a subclass or any other type still
        // changes its elements but sets no flag and sends no intent.
        if (type == ElementHUD.class) {
            hudActive = activness;
            intentName = "com.jibestrem.heads_up_display_change";
        } else if (type == UnitLabel.class) {
            labelsActive = activness;
            intentName = "com.zentario.unit_labels_activeness_change";
        } else if (type == MapLabel.class) {
            mapLabelsActive = activness;
            intentName = "com.zentario.maplabels_activeness_change";
        } else if (type == Amenity.class) {
            amenitiesActive = activness;
            intentName = "com.zentario.amenities_activeness_change";
        } else if (type == DestinationLabel.class) {
            destinationLabelsActive = activness;
            intentName = "com.zentario.destinationlabels_activeness_change";
        } else if (type == WayfindKiosk.class) {
            wayfindKiosksActive = activness;
            intentName = "com.zentario.wayfindKiosks_activeness_change";
        } else if (type == Obstacle.class) {
            obstaclesActive = activness;
            intentName = "com.zentario.Obstacles_activeness_change";
        } else if (type == Escalator.class) {
            escalatorsActive = activness;
            intentName = "com.zentario.Escalators_activeness_change";
        } else if (type == Elevator.class) {
            elevatorsActive = activness;
            intentName = "com.zentario.Elevators_activeness_change";
        } else if (type == Stair.class) {
            stairsActive = activness;
            intentName = "com.zentario.Stairs_activeness_change";
        } else if (type == Unit.class) {
            unitsActive = activness;
            intentName = "com.zentario.Units_activeness_change";
        } else if (type == ParkingLot.class) {
            parkingLotsActive = activness;
            intentName = "com.zentario.Parking_Lots_activeness_change";
        } else if (type == StreetMajor.class) {
            streetsMajorActive = activness;
            intentName = "com.zentario.Streets_Major_activeness_change";
        } else if (type == StreetMinor.class) {
            streetsMinorActive = activness;
            intentName = "com.zentario.Streets_Minor_activeness_change";
        } else if (type == StreetSmallAlley.class) {
            streetsSmallAlleysActive = activness;
            intentName = "com.zentario.Streets_SmallAlleys_activeness_change";
        } else if (type == MallBoundary.class) {
            mallBoundaryActive = activness;
            intentName = "com.zentario.Mall_Boundary_activeness_change";
        } else if (type == Background.class) {
            backgroundActive = activness;
            intentName = "com.zentario.Background_activeness_change";
        } else if (type == Restroom.class) {
            restroomsActive = activness;
            intentName = "com.zentario.Restrooms_activeness_change";
        } else if (type == Corridor.class) {
            corridorActive = activness;
            intentName = "com.zentario.Corridors_activeness_change";
        } else if (type == Kiosk.class) {
            kioskActive = activness;
            intentName = "com.zentario.kiosks_activeness_change";
        } else if (type == CustomArtLayer1.class) {
            customLayer1Active = activness;
            intentName = "com.jibestrem.custom_layer_1_change";
        } else if (type == CustomArtLayer2.class) {
            customLayer2Active = activness;
            intentName = "com.jibestrem.custom_layer_2_change";
        } else if (type == CustomArtLayer3.class) {
            customLayer3Active = activness;
            intentName = "com.jibestrem.custom_layer_3_change";
        } else if (type == CustomArtLayer4.class) {
            customLayer4Active = activness;
            intentName = "com.jibestrem.custom_layer_4_change";
        } else if (type == CustomArtLayer5.class) {
            customLayer5Active = activness;
            intentName = "com.jibestrem.custom_layer_5_change";
        } else if (type == CustomArtLayer6.class) {
            customLayer6Active = activness;
            intentName = "com.jibestrem.custom_layer_6_change";
        } else if (type == ElementCustom.class) {
            customElementActive = activness;
            intentName = "com.jibestrem.element.custom";
        }

        if (intentName != null) {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(appContext);
            lbm.sendBroadcast(new IntentActiveness(mID, intentName));
        }
    }

    // === Specific Tags Activeness ===
    public boolean isActiveHUD() {
        return hudActive;
    }

    public void setActiveHUDs(boolean v) {
        // The flag read here changes only when message 207 is handled, so a second call made
        // before the first is processed compares against the old value.
        if (hudActive != v) {
            setActivnessOnType(ElementHUD.class, v);
        }
    }

    public boolean isActiveLabels() {
        return labelsActive;
    }

    public void setActiveLabels(boolean v) {
        if (labelsActive != v) {
            setActivnessOnType(UnitLabel.class, v);
        }
    }

    public boolean isActiveMapLabels() {
        return mapLabelsActive;
    }

    public void setActiveMapLabels(boolean v) {
        if (mapLabelsActive != v) {
            setActivnessOnType(MapLabel.class, v);
        }
    }

    public boolean isActiveAmenities() {
        return amenitiesActive;
    }

    public void setActiveAmenities(boolean v) {
        if (amenitiesActive != v) {
            setActivnessOnType(Amenity.class, v);
        }
    }

    public boolean isActiveDestinationLabels() {
        return destinationLabelsActive;
    }

    public void setActiveDestinationLabels(boolean v) {
        if (destinationLabelsActive != v) {
            setActivnessOnType(DestinationLabel.class, v);
        }
    }

    public boolean isActiveWayfindKiosks() {
        return wayfindKiosksActive;
    }

    public void setActiveWayfindKiosks(boolean v) {
        if (wayfindKiosksActive != v) {
            setActivnessOnType(WayfindKiosk.class, v);
        }
    }

    public boolean isActiveObstacles() {
        return obstaclesActive;
    }

    public void setActiveObstacles(boolean v) {
        if (obstaclesActive != v) {
            setActivnessOnType(Obstacle.class, v);
        }
    }

    public boolean isActiveEscalators() {
        return escalatorsActive;
    }

    public void setActiveEscalators(boolean v) {
        if (escalatorsActive != v) {
            setActivnessOnType(Escalator.class, v);
        }
    }

    public boolean isActiveElevators() {
        return elevatorsActive;
    }

    public void setActiveElevators(boolean v) {
        if (elevatorsActive != v) {
            setActivnessOnType(Elevator.class, v);
        }
    }

    public boolean isActiveStairs() {
        return stairsActive;
    }

    public void setActiveStairs(boolean v) {
        if (stairsActive != v) {
            setActivnessOnType(Stair.class, v);
        }
    }

    public boolean isActiveUnits() {
        return unitsActive;
    }

    public void setActiveUnits(boolean v) {
        if (unitsActive != v) {
            setActivnessOnType(Unit.class, v);
        }
    }

    public boolean isActiveParkingLots() {
        return parkingLotsActive;
    }

    public void setActiveParkingLots(boolean v) {
        if (parkingLotsActive != v) {
            setActivnessOnType(ParkingLot.class, v);
        }
    }

    public boolean isActiveStreetsMajor() {
        return streetsMajorActive;
    }

    public void setActiveStreetsMajor(boolean v) {
        if (streetsMajorActive != v) {
            setActivnessOnType(StreetMajor.class, v);
        }
    }

    public boolean isActiveStreetsMinor() {
        return streetsMinorActive;
    }

    public void setActiveStreetsMinor(boolean v) {
        if (streetsMinorActive != v) {
            setActivnessOnType(StreetMinor.class, v);
        }
    }

    public boolean isActiveStreetsSmallAlleys() {
        return streetsSmallAlleysActive;
    }

    public void setActiveStreetsSmallAlleys(boolean v) {
        if (streetsSmallAlleysActive != v) {
            setActivnessOnType(StreetSmallAlley.class, v);
        }
    }

    public boolean isActiveMallBoundary() {
        return mallBoundaryActive;
    }

    public void setActiveMallBoundary(boolean v) {
        if (mallBoundaryActive != v) {
            setActivnessOnType(MallBoundary.class, v);
        }
    }

    public boolean isActiveBackground() {
        return backgroundActive;
    }

    public void setActiveBackground(boolean v) {
        if (backgroundActive != v) {
            setActivnessOnType(Background.class, v);
        }
    }

    public boolean isActiveRestrooms() {
        return restroomsActive;
    }

    public void setActiveRestrooms(boolean v) {
        if (restroomsActive != v) {
            setActivnessOnType(Restroom.class, v);
        }
    }

    public boolean isActiveCorridor() {
        return corridorActive;
    }

    public void setActiveCorridor(boolean v) {
        if (corridorActive != v) {
            setActivnessOnType(Corridor.class, v);
        }
    }

    public boolean isActiveKiosk() {
        return kioskActive;
    }

    public void setActiveKiosk(boolean v) {
        if (kioskActive != v) {
            setActivnessOnType(Kiosk.class, v);
        }
    }

    /**
     * Unlike the other setters, this writes the flag immediately and posts without a change check;
     * a number outside 1 to 6 does nothing.
     */
    public void setActiveCustomLayer(boolean active, int layer_number) {
        switch (layer_number) {
            case 1:
                customLayer1Active = active;
                setActivnessOnType(CustomArtLayer1.class, customLayer1Active);
                break;
            case 2:
                customLayer2Active = active;
                setActivnessOnType(CustomArtLayer2.class, customLayer2Active);
                break;
            case 3:
                customLayer3Active = active;
                setActivnessOnType(CustomArtLayer3.class, customLayer3Active);
                break;
            case 4:
                customLayer4Active = active;
                setActivnessOnType(CustomArtLayer4.class, customLayer4Active);
                break;
            case 5:
                customLayer5Active = active;
                setActivnessOnType(CustomArtLayer5.class, customLayer5Active);
                break;
            case 6:
                customLayer6Active = active;
                setActivnessOnType(CustomArtLayer6.class, customLayer6Active);
                break;
            default:
                break;
        }
    }

    public boolean isActiveCustomLayer(int layer_number) {
        // Layer numbers outside 1 to 6 report false.
        boolean active = false;

        switch (layer_number) {
            case 1:
                active = customLayer1Active;
                break;
            case 2:
                active = customLayer2Active;
                break;
            case 3:
                active = customLayer3Active;
                break;
            case 4:
                active = customLayer4Active;
                break;
            case 5:
                active = customLayer5Active;
                break;
            case 6:
                active = customLayer6Active;
                break;
            default:
                break;
        }

        return active;
    }

    public boolean isActiveCustomElement() {
        return customElementActive;
    }

    public void setActiveCustomElement(boolean v) {
        if (customElementActive != v) {
            setActivnessOnType(ElementCustom.class, v);
        }
    }

    // === Exposed Tags Selectablity ===

    public void setSelectableCustomElement(boolean selectable) {
        // Runs directly on the calling thread, not through the update queue.
        Element[] customElements = getElementsByType(ElementCustom.class);

        for (int a = 0; a < customElements.length; a++) {
            Element e = customElements[a];
            e.setSelectable(selectable);
        }
    }

    // Region Layout Activeness Data
    // =============================

    // -- Current Layer Activeness --
    public final boolean[] getElementsActivness() {
        // Order of the 27 entries: labels, amenities, map labels, destination labels, wayfind
        // kiosks, obstacles, escalators, elevators, stairs, units, parking lots, major, minor and
        // small streets, mall boundary, background, restrooms, corridor, kiosk, HUD, custom layers
        // 1 to 6, then custom element. setElementsActivness reads the same positions.
        return new boolean[]{labelsActive, amenitiesActive, mapLabelsActive, destinationLabelsActive, wayfindKiosksActive, obstaclesActive, escalatorsActive, elevatorsActive, stairsActive, unitsActive, parkingLotsActive, streetsMajorActive, streetsMinorActive, streetsSmallAlleysActive, mallBoundaryActive, backgroundActive, restroomsActive, corridorActive, kioskActive, hudActive, customLayer1Active, customLayer2Active, customLayer3Active, customLayer4Active, customLayer5Active, customLayer6Active, customElementActive};
    }

    /**
     * Expects at least 27 entries in getElementsActivness order; each setter posts only when its
     * value differs from the current flag.
     */
    public void setElementsActivness(boolean[] currentActiveness) {
        setActiveLabels(currentActiveness[0]);
        setActiveAmenities(currentActiveness[1]);
        setActiveMapLabels(currentActiveness[2]);
        setActiveDestinationLabels(currentActiveness[3]);
        setActiveWayfindKiosks(currentActiveness[4]);
        setActiveObstacles(currentActiveness[5]);
        setActiveEscalators(currentActiveness[6]);
        setActiveElevators(currentActiveness[7]);
        setActiveStairs(currentActiveness[8]);
        setActiveUnits(currentActiveness[9]);
        setActiveParkingLots(currentActiveness[10]);
        setActiveStreetsMajor(currentActiveness[11]);
        setActiveStreetsMinor(currentActiveness[12]);
        setActiveStreetsSmallAlleys(currentActiveness[13]);
        setActiveMallBoundary(currentActiveness[14]);
        setActiveBackground(currentActiveness[15]);
        setActiveRestrooms(currentActiveness[16]);
        setActiveCorridor(currentActiveness[17]);
        setActiveKiosk(currentActiveness[18]);
        setActiveHUDs(currentActiveness[19]);
        setActiveCustomLayer(currentActiveness[20], 1);
        setActiveCustomLayer(currentActiveness[21], 2);
        setActiveCustomLayer(currentActiveness[22], 3);
        setActiveCustomLayer(currentActiveness[23], 4);
        setActiveCustomLayer(currentActiveness[24], 5);
        setActiveCustomLayer(currentActiveness[25], 6);
        setActiveCustomElement(currentActiveness[26]);
    }

    /**
     * Runs directly on the calling thread under the list lock; no flag is stored and nothing is
     * broadcast.
     */
    public void setVisibilityOnType(Class<?> type, boolean visibility) {
        synchronized (elementsLock) {
            // Set the elements visibility
            int len = elements.size();
            for (int i = 0; i < len; i++) {
                Element e = elements.get(i);
                if (e != null && type.isInstance(e)) {
                    e.setVisible(visibility);
                }
            }
        }
    }

    //amenity custom visibility

    //sets amenity default visibility mechanism (showing all amenities or hiding all amenities)
    public void setAmenitiesVisibility(boolean value[]) {
        // The first call stores the caller's array itself as the visibility state; each index is
        // then queued as its own message 208.
        if (amenitiesVisibility == null) {
            amenitiesVisibility = value;
        }
        for (int i = 0; i < value.length; i++) {
            setAmenityVisibility(i, value[i]);
        }
    }

    public boolean[] getAmenitiesVisibility() {
        // A copy is returned, so changing it does not affect the stored flags.
        return amenitiesVisibility != null ? amenitiesVisibility.clone() : null;
    }

    /**
     * An amenity whose data object is not in venueData.amenities gives index -1, which
     * applyAmenityVisibility ignores.
     */
    public void setAmenityVisibility(Amenity amenity, boolean value) {
        // Looks the amenity up by its data object in venueData.amenities; indexOf compares with
        // equals.
        int index = Arrays.asList(venueData.amenities).indexOf(amenity.amenityComponent);
        setAmenityVisibility(index, value);
    }

    public void setAmenityVisibility(int index, boolean value) {
        // Send with message to ensure order
        Message msg = updateHandler.obtainMessage(208, index, value ? 1 : 0);
        updateHandler.sendMessage(msg);
    }

    private void applyAmenityVisibility(int index, boolean value) {
        // Out-of-range indexes, including -1, are ignored.
        if (index >= 0 && index < amenitiesVisibility.length) {
            boolean state = amenitiesVisibility[index];

            if (value != state) {
                amenitiesVisibility[index] = value;

                // Update elements
                synchronized (elementsLock) {
                    int len = elements.size();
                    for (int i = 0; i < len; i++) {
                        Element e = elements.get(i);
                        if (e instanceof Amenity) {
                            // Matched by reference against the data object at the same index, so
                            // every element of that amenity changes together.
                            if (((Amenity) e).amenityComponent == venueData.amenities[index]) {
                                e.setVisible(value);
                            }
                        }
                    }
                }

                // Fire change event
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(appContext);
                // The intent carries the amenity, its index, the old state and the new value.
                lbm.sendBroadcast(new IntentAmenities(mID, venueData.amenities[index], index, state, value));
            }
        }
    }

    // Region Camera Zoom to Path/Unit/Map
    // ===================================
    public void cameraToMap() {
        // Frames the whole floor viewBox, which can be larger than the default framing built from
        // units and parking lots.
        RectF framingLevel = floorViewboxes[currentMapIndex];
        camera.zoomTo(framingLevel);
    }

    /**
     * Zooms to a square around the route's bounding box. A 200x80 box centered at (500, 300) gives
     * d = 100 and the square (400, 200)-(600, 400), passed to zoomTo with d. Returns false when
     * there is no segment on the current floor or no box.
     */
    public boolean cameraToPath() {
        synchronized (pathLock) {
            if (pathForCurrentFloor == null) {
                return false;
            }

            if (pathForCurrentFloor.mapId != currentMap.map.mapId) {
                return false;
            }
        }

        RectF bbox = route.getBBox();

        if (bbox != null) {
            int d = (int) (Math.max(bbox.width(), bbox.height()) / 2);
            RectF padded = new RectF();
            padded.left = bbox.centerX() - d;
            padded.top = bbox.centerY() - d;
            padded.right = bbox.centerX() + d;
            padded.bottom = bbox.centerY() + d;
            camera.zoomTo(padded, d);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Zooms to the first unit whose destinations include the id, using the same centered square as
     * cameraToPath; a zero-width or zero-height box, or no matching unit, returns false.
     */
    public boolean cameraToUnit(int destinationID) {
        synchronized (elementsLock) {
            int len = elements.size();

            for (int i = 0; i < len; i++) {
                Element e = elements.get(i);

                if (e instanceof Unit) {
                    Unit unit = (Unit) e;
                    Destination[] destinations = unit.getDestinations();

                    if (destinations != null && destinations.length > 0) {
                        for (int ii = 0; ii < destinations.length; ii++) {
                            Destination d = destinations[ii];

                            if (d != null) {
                                if (d.id == destinationID) {
                                    RectF bbox = unit.getBBox();

                                    if (bbox == null) {
                                        return false;
                                    }

                                    if (bbox.width() != 0 && bbox.height() != 0) {
                                        // Half of the larger side; a 60x20 unit gives 30 and a
                                        // 60x60 square around its center.
                                        int extents = (int) (Math.max(bbox.width(), bbox.height()) / 2);
                                        RectF padded = new RectF();

                                        padded.left = bbox.centerX() - extents;
                                        padded.top = bbox.centerY() - extents;
                                        padded.right = bbox.centerX() + extents;
                                        padded.bottom = bbox.centerY() + extents;
                                        camera.zoomTo(padded, extents);

                                        return true;
                                    } else {
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    // Region Waypoint Data/Handlers
    // =============================

    // === Waypoint ===
    public Waypoint getWaypointWithID(int id) {
        // Linear search over all venue waypoints; returns null when none has the id.
        Waypoint wayPoint = null;
        Waypoint[] waypoints = venueData.waypoints;
        for (Waypoint candidate : waypoints) {
            if (id == candidate.id) {
                wayPoint = candidate;
                break;
            }
        }
        return wayPoint;
    }

    public void getWaypointWithID(int id, CallbackWaypoint callback) {
        // The id rides in arg1 and the callback in obj of message 300; the callback runs on the
        // update thread.
        Message msg = updateHandler.obtainMessage(300, id, -1, callback);
        updateHandler.sendMessage(msg);
    }

    private void handleWaypointWithID(Message msg) {
        int id = msg.arg1;
        CallbackWaypoint callback = (CallbackWaypoint) msg.obj;
        callback.callback(getWaypointWithID(id));
    }

    public interface CallbackWaypoint {
        void callback(Waypoint waypoint);
    }

    /**
     * A null destination gives null instead of an empty array.
     */
    public Waypoint[] getWaypointsOfDestination(Destination destination) {
        return destination == null ? null : getWaypointsOfDestination(destination.id);        //Safe call
    }


    public Waypoint[] getWaypointsOfDestination(int destinationID) {
        Waypoint[] waypoints;

        // A negative id gives null, and a valid id with no matches gives an empty array.
        if (destinationID >= 0) {

            ArrayList<Waypoint> waypointCollector = new ArrayList<>();

            for (Waypoint wp : venueData.waypoints) {
                if (wp.associations != null) {
                    for (WaypointEntityLink assoc : wp.associations) {
                        // Only destination-type associations count, one waypoint entry per
                        // matching association.
                        if (assoc.entityTypeId == WaypointEntityLink.EntityTypeID_Destination) { // destination association
                            if (assoc.entityId == destinationID) {
                                waypointCollector.add(wp);
                            }
                        }
                    }
                }
            }

            // Reduce the list
            waypoints = waypointCollector.toArray(new Waypoint[waypointCollector.size()]);

        } else {
            waypoints = null;
        }

        return waypoints;
    }

    public void getWaypointsOfDestination(int destinationID, CallbackWaypoints callback) {
        Message msg = updateHandler.obtainMessage(301, destinationID, -1, callback);
        updateHandler.sendMessage(msg);
    }

    private void handleWaypointsOfDestination(Message msg) {
        int destinationID = msg.arg1;
        CallbackWaypoints callback = (CallbackWaypoints) msg.obj;
        callback.callback(getWaypointsOfDestination(destinationID));
    }

    public interface CallbackWaypoints {
        void callback(Waypoint[] waypoints);
    }

    public Waypoint[] getWaypointsOfAmenity(com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Amenity amenity) {
        // Uses the amenity bean's componentId as the id, the same id getAmenityByID matches.
        return getWaypointsOfAmenity(amenity.bean.componentId.intValue());
    }

    public Waypoint[] getWaypointsOfAmenity(int amenityComponentBeanID) {
        Waypoint[] waypoints;

        // Same rules as for destinations: a negative id gives null, no match gives an empty array.
        if (amenityComponentBeanID >= 0) {
            ArrayList<Waypoint> waypointCollector = new ArrayList<>();
            for (Waypoint wp : venueData.waypoints) {
                if (wp.associations != null) {
                    for (WaypointEntityLink assoc : wp.associations) {
                        if (assoc.entityTypeId == WaypointEntityLink.EntityTypeID_Amenity) { // amenity association
                            if (assoc.entityId == amenityComponentBeanID) {
                                waypointCollector.add(wp);
                            }
                        }
                    }
                }
            }
            waypoints = waypointCollector.toArray(new Waypoint[waypointCollector.size()]);
        } else {
            waypoints = null;
        }

        return waypoints;
    }

    public void getWaypointsOfAmenity(com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Amenity amenity, CallbackWaypoints callback) {
        getWaypointsOfAmenity(amenity.bean.componentId.intValue(), callback);
    }

    public void getWaypointsOfAmenity(int amenityComponentBeanID, CallbackWaypoints callback) {
        Message msg = updateHandler.obtainMessage(302, amenityComponentBeanID, -1, callback);
        updateHandler.sendMessage(msg);
    }

    private void handleWaypointsOfAmenity(Message msg) {
        int amenityBeanComponentID = msg.arg1;
        CallbackWaypoints callback = (CallbackWaypoints) msg.obj;
        callback.callback(getWaypointsOfAmenity(amenityBeanComponentID));
    }

    /**
     * Straight-line nearest waypoint on one map; a null map means the current map, and a map with
     * no waypoints gives null.
     */
    public Waypoint findClosestWaypoint(float x, float y, MapFull map) {
        if (map == null) {
            map = getCurrentMap();
        }

        float minDist = Float.MAX_VALUE;
        Waypoint closestWaypoint = null;

        for (Waypoint wp : map.waypoints) {
            float tx = (float) (wp.x - x);
            float ty = (float) (wp.y - y);
            float dist = (float) Math.sqrt(tx * tx + ty * ty);

            if (dist < minDist) {
                minDist = dist;
                closestWaypoint = wp;
            }
        }

        return closestWaypoint == null ? null : closestWaypoint;
    }

    public void findClosestWaypoint(float x, float y, MapFull map, CallbackWaypoint callback) {
        Message msg = updateHandler.obtainMessage(303);
        Bundle bundle = new Bundle();
        bundle.putFloat("x", x);
        bundle.putFloat("y", y);
        // The map and coordinates travel in the message Bundle, and the callback runs on the
        // update thread.
        bundle.putParcelable("mapFull", map);
        msg.setData(bundle);
        msg.obj = callback;
        updateHandler.sendMessage(msg);
    }

    private void handleClosestWaypoint(Message msg) {
        Bundle bundle = msg.getData();

        float x = bundle.getFloat("x");
        float y = bundle.getFloat("y");
        MapFull m = bundle.getParcelable("mapFull");

        CallbackWaypoint c = (CallbackWaypoint) msg.obj;
        c.callback(findClosestWaypoint(x, y, m));
    }

    public void getClosestWaypointOfAmenityTypeID(Waypoint from, int amenityTypeId, CallbackWaypoint c) {
        Message msg = updateHandler.obtainMessage(304);
        Bundle bundle = new Bundle();
        bundle.putParcelable("from", from);
        msg.setData(bundle);
        msg.arg1 = amenityTypeId;
        msg.obj = c;
        updateHandler.sendMessage(msg);
    }

    private void handleClosestWaypointOfAmenity(Message msg) {
        Bundle bundle = msg.getData();
        Waypoint from = bundle.getParcelable("from");
        CallbackWaypoint c = (CallbackWaypoint) msg.obj;
        c.callback(getClosestWaypointOfAmenityTypeID(from, msg.arg1));
    }

    /**
     * Runs a full route search to every waypoint of the amenity and keeps the one with the lowest
     * cost of its last segment. Each search goes through wayfind, which replaces the engine's from
     * and to waypoints and stored route, so afterward the stored route is the last candidate
     * tried.
     */
    public Waypoint getClosestWaypointOfAmenityTypeID(Waypoint from, int amenityTypeId) {
        // Get all the amenities of type
        if (from != null) {
            // amenityTypeId is matched against amenity bean componentIds by getAmenityByID, and
            // that amenity's waypoints are the candidates.
            Waypoint[] typeWaypoints = getWaypointsOfAmenity(getAmenityByID(amenityTypeId));
            Waypoint closest = null;
            float distance = Float.MAX_VALUE;

            int len = typeWaypoints.length;
            synchronized (pathLock) {
                for (int i = 0; i < len; i++) {
                    Waypoint to = typeWaypoints[i];

                    PathPerFloor[] pathPerFloors = wayfind(from, to);

                    if (pathPerFloors != null && pathPerFloors.length != 0) {
                        // The cost of the route's last floor segment is taken as the route cost.
                        float cost = pathPerFloors[pathPerFloors.length - 1].cost;
                        if (cost < distance) {
                            distance = cost;
                            closest = to;
                        }
                    }
                }
            }
            return closest;
        }
        return null;
    }

    public void wayfindToClosestAmenity(int amenityId, CallbackWaypoint callback) {
        Message msg = updateHandler.obtainMessage(305, amenityId, -1, callback);
        updateHandler.sendMessage(msg);
    }

    private void handleWayfindToClosestAmenity(Message msg) {
        CallbackWaypoint c = (CallbackWaypoint) msg.obj;
        c.callback(wayfindToClosestAmenityTypeID(msg.arg1));
    }

    /**
     * Starts from the current from-waypoint; when a closest amenity waypoint is found it becomes
     * the to-waypoint, which recomputes and broadcasts the route if it differs from the last
     * candidate searched.
     */
    private Waypoint wayfindToClosestAmenityTypeID(int amenityTypeId) {
        Waypoint from = fromWaypoint;
        Waypoint closest = getClosestWaypointOfAmenityTypeID(from, amenityTypeId);

        if (closest != null) {
            setToWaypoint(closest);
        }
        return closest;
    }

    // === Zone ===
    public void getWaypointsWithZone(Zone zone, CallbackWaypoints callback) {
        // The zone travels in the Bundle and the callback in obj of message 306.
        Message msg = updateHandler.obtainMessage(306);
        Bundle bundle = new Bundle();
        bundle.putParcelable("zone", zone);
        msg.setData(bundle);
        msg.obj = callback;
        updateHandler.sendMessage(msg);
    }

    private void handleWaypointsWithZone(Message msg) {
        Bundle bundle = msg.getData();
        Zone zone = bundle.getParcelable("zone");

        CallbackWaypoints c = (CallbackWaypoints) msg.obj;

        ArrayList<Waypoint> waypoints = getWaypointsWithZone(zone);
        Waypoint[] wpArray = new Waypoint[waypoints.size()];
        waypoints.toArray(wpArray);
        c.callback(wpArray);
    }

    public ArrayList<Waypoint> getWaypointsWithZone(Zone zone) {
        return getWaypointsWithZone(zone.zoneId);
    }

    /**
     * Compares each waypoint's zoneId and skips null entries; an empty list means no match.
     */
    public ArrayList<Waypoint> getWaypointsWithZone(int zoneId) {
        ArrayList<Waypoint> result = new ArrayList<>();
        Waypoint[] waypoints = venueData.waypoints;

        for (Waypoint wp : waypoints) {
            if (wp != null && wp.zoneId == zoneId) {
                result.add(wp);
            }
        }

        return result;
    }

    // Region Destination Data/Handlers
    // ================================

    // === Destination ===
    public Destination getDestinationByID(int id) {
        // Linear search that skips null entries; returns null when absent.
        Destination destination = null;
        Destination[] destinations = venueData.destinations;

        for (Destination d : destinations) {
            if (d != null && id == d.id) {
                destination = d;
                break;
            }
        }

        return destination;
    }

    public void getDestinationByID(int id, CallbackDestination callback) {
        Message msg = updateHandler.obtainMessage(400, id, -1, callback);
        updateHandler.sendMessage(msg);
    }

    private void handleDestinationByID(Message msg) {
        int id = msg.arg1;
        CallbackDestination callback = (CallbackDestination) msg.obj;
        callback.callback(getDestinationByID(id));
    }

    public interface CallbackDestination {
        void callback(Destination destination);
    }

    public interface CallbackDestinations {
        void callback(Destination[] destinations);
    }

    /**
     * Resolves a destination's proximity records into destinations. Records with a null
     * clientDestinationId are skipped, and those whose destinationId is unknown are dropped; a
     * destination with no records gives null.
     */
    public Destination[] getDestinationsOfProximities(Destination destination) {
        Destination[] result = null;

        if (destination != null) {
            DestinationProximity[] proximities = destination.destinationProximities;

            if (proximities != null && proximities.length != 0) {
                ArrayList<Destination> nearby = new ArrayList<>();

                for (DestinationProximity proximity : proximities) {
                    if (proximity.clientDestinationId != null) {
                        // The lookup uses destinationId, while the null check above is on
                        // clientDestinationId.
                        Destination d = getDestinationByID(proximity.destinationId);
                        if (d != null) {
                            nearby.add(d);
                        }
                    }
                }

                result = nearby.toArray(new Destination[nearby.size()]);
            }
        }

        return result;
    }

    public void getDestinationsOfProximities(Destination destination, CallbackDestinations callback) {
        Message msg = updateHandler.obtainMessage(401);
        Bundle bundle = new Bundle();
        msg.setData(bundle);
        bundle.putParcelable("destination", destination);
        msg.obj = callback;
        updateHandler.sendMessage(msg);
    }

    private void handleDestinationsOfProximities(Message msg) {
        Destination destination = msg.getData().getParcelable("destination");
        CallbackDestinations callback = (CallbackDestinations) msg.obj;
        callback.callback(getDestinationsOfProximities(destination));
    }

    /**
     * Case-insensitive search that ranks destinations in four tiers: name starts with the whole
     * query, any keyword starts with a query term, name contains the query, keyword contains a
     * term. For "SHO", "Shoe Hub" comes first, a destination with keyword "shoes" next, then "Big
     * Shop".
     */
    public ArrayList<Destination> getDestinationsByQuery(String query, int maxResults) {
        // Zero or a negative limit means no limit.
        if (maxResults <= 0) {
            maxResults = Integer.MAX_VALUE;
        }

        // Terms split on single spaces; the name test below uses the whole query while keywords
        // are tested per term.
        String[] terms = query.split(" ");
        ArrayList<Pattern> termPatterns = new ArrayList<>();
        HashMap<Integer, ArrayList<Destination>> keywordPrefixMatchesByCount = new HashMap<>();
        ArrayList<Destination> namePrefixMatches = new ArrayList<>();
        ArrayList<Destination> keywordPrefixMatches = new ArrayList<>();
        ArrayList<Destination> nameMatches = new ArrayList<>();
        ArrayList<Destination> keywordMatches = new ArrayList<>();
        // Pattern.quote makes the query literal, so characters such as '.' or '*' match
        // themselves; case is ignored by uppercasing both sides.
        Pattern queryPattern = Pattern.compile(Pattern.quote(query.toUpperCase()));

        for (int i = 0; i < terms.length; i++) {
            termPatterns.add(Pattern.compile(Pattern.quote(terms[i].toUpperCase())));
        }

        for (int i = 0; i < venueData.destinations.length; i++) {
            Destination destination = venueData.destinations[i];
            Matcher nameMatcher = queryPattern.matcher(destination.name.toUpperCase());
            int nameStart;
            if (nameMatcher.find()) {
                nameStart = nameMatcher.start();
            } else {
                nameStart = -1;
            }

            // lowest keyword match position, 5000 when no keyword matches
            int keywordStart = 5000;
            // Keywords split on commas and are not trimmed, so in "food, shoes" the second keyword
            // starts with a space and "SHO" matches it at position 1, not 0.
            String[] keywords = destination.keywords.split(",");
            int keywordPrefixCount = 0;
            // Counts prefix hits over every term and keyword pair; the query "red shoe" against
            // keywords "shoes,red" gives a count of 2.
            for (int t = 0; t < termPatterns.size(); t++) {
                for (int k = 0; k < keywords.length; k++) {
                    Matcher keywordMatcher = termPatterns.get(t).matcher(keywords[k].toUpperCase());
                    int start;
                    if (keywordMatcher.find()) {
                        start = keywordMatcher.start();
                    } else {
                        start = -1;
                    }
                    if (start > -1) {
                        if (keywordStart > start) {
                            keywordStart = start;
                        }
                        if (start == 0) {
                            keywordPrefixCount++;
                        }
                    }
                }
            }

            // Each destination falls into only the first tier it meets, in this order.
            if (nameStart == 0) {
                namePrefixMatches.add(destination);
            } else if (keywordStart == 0) {
                if (keywordPrefixMatchesByCount.get(keywordPrefixCount) == null) {
                    keywordPrefixMatchesByCount.put(keywordPrefixCount, new ArrayList<Destination>());
                }
                keywordPrefixMatchesByCount.get(keywordPrefixCount).add(destination);
                keywordPrefixMatches.add(destination);
            } else if (nameStart >= 0) {
                nameMatches.add(destination);
            } else if (keywordStart != 5000) {
                keywordMatches.add(destination);
            }
        }

        // TreeSet walks counts in ascending order, so keyword-prefix groups with fewer prefix hits
        // come before groups with more.
        Iterator<Integer> iterator = new TreeSet<>(keywordPrefixMatchesByCount.keySet()).iterator();
        while (iterator.hasNext()) {
            ArrayList<Destination> group = keywordPrefixMatchesByCount.get(iterator.next());
            // A whole group is added whenever the list is still under the limit, so it can
            // overshoot; the subList below trims it.
            if (namePrefixMatches.size() < maxResults) {
                namePrefixMatches.addAll(group);
            }
        }

        ArrayList<Destination> results = new ArrayList<>(namePrefixMatches.subList(0, Math.min(namePrefixMatches.size(), maxResults)));
        // Lower tiers are appended and trimmed only while room remains.
        if (results.size() < maxResults) {
            results.addAll(nameMatches);
            results = new ArrayList<>(results.subList(0, Math.min(results.size(), maxResults)));
            if (results.size() < maxResults) {
                results.addAll(keywordMatches);
                results = new ArrayList<>(results.subList(0, Math.min(results.size(), maxResults)));
            }
        }

        return results;
    }

    public void getDestinationsByQuery(String query, int maxResults, CallbackDestinations callback) {
        Message msg = updateHandler.obtainMessage(402);
        msg.obj = callback;
        Bundle bundle = new Bundle();
        bundle.putString("query", query);
        bundle.putInt("maxResults", maxResults);
        msg.setData(bundle);
        updateHandler.sendMessage(msg);
    }

    private void handleDestinationsByQuery(Message msg) {
        Bundle bundle = msg.getData();
        String query = bundle.getString("query");
        int maxResults = bundle.getInt("maxResults");
        CallbackDestinations callback = (CallbackDestinations) msg.obj;
        ArrayList<Destination> destinations = getDestinationsByQuery(query, maxResults);
        callback.callback(destinations.toArray(new Destination[destinations.size()]));
    }

    public Destination[] getDestinationsByWpId(Integer wpId) {
        return getDestinationsOfWaypoint(getWaypointWithID(wpId.intValue()));
    }

    public void getDestinationsByWpId(Integer wpId, CallbackDestinations callback) {
        getDestinationsOfWaypoint(getWaypointWithID(wpId.intValue()), callback);
    }

    /**
     * Collects destinations linked to the waypoint by destination associations that also name this
     * waypoint's id. An unknown destination id adds a null entry, and a waypoint without
     * associations gives null.
     */
    public Destination[] getDestinationsOfWaypoint(Waypoint waypoint) {
        Destination[] destinations = null;

        if (waypoint != null) {
            ArrayList<Destination> collector = new ArrayList<>();

            if (waypoint.associations != null) {
                for (WaypointEntityLink assoc : waypoint.associations) {
                    if (assoc.entityTypeId == WaypointEntityLink.EntityTypeID_Destination && assoc.waypointId == waypoint.id) {
                        collector.add(getDestinationByID(assoc.entityId));
                    }
                }
                destinations = collector.toArray(new Destination[collector.size()]);
            }
        }

        return destinations;
    }

    public void getDestinationsOfWaypoint(Waypoint waypoint, CallbackDestinations callback) {
        Message msg = updateHandler.obtainMessage(403);
        msg.obj = callback;
        Bundle bundle = new Bundle();
        bundle.putParcelable("waypoint", waypoint);
        msg.setData(bundle);
        updateHandler.sendMessage(msg);
    }

    private void handleDestinationsOfWaypoint(Message msg) {
        Waypoint waypoint = msg.getData().getParcelable("waypoint");
        CallbackDestinations callback = (CallbackDestinations) msg.obj;
        callback.callback(getDestinationsOfWaypoint(waypoint));
    }

    public Destination[] getDestinationsByClientId(String clientId) {
        ArrayList<Destination> collector = new ArrayList<>();
        Destination[] destinations = venueData.destinations;

        for (int i = 0; i < destinations.length; i++) {
            Destination d = destinations[i];
            // Case-insensitive clientId match; null destinations are skipped.
            if (d != null && destinations[i].clientId.equalsIgnoreCase(clientId)) {
                collector.add(d);
            }
        }

        Destination[] rs = new Destination[collector.size()];
        collector.toArray(rs);
        return rs;
    }

    public void getDestinationsByClientId(String clientId, CallbackDestinations callback) {
        Message msg = updateHandler.obtainMessage(404);
        Bundle bundle = new Bundle();
        bundle.putString("clientId", clientId);
        msg.setData(bundle);
        msg.obj = callback;
        updateHandler.sendMessage(msg);
    }

    private void handleDestinationsByClientId(Message msg) {
        Bundle bundle = msg.getData();
        CallbackDestinations callback = (CallbackDestinations) msg.obj;
        callback.callback(getDestinationsByClientId(bundle.getString("clientId")));
    }

    public Destination[] getDestinationsByCategoryId(Integer catId) {
        ArrayList<Destination> collector = new ArrayList<>();

        for (Destination d : venueData.destinations) {
            // A destination is added once for each of its category ids that matches, so a repeated
            // id in its list repeats it here.
            for (int categoryId : d.categoryId) {
                if (Integer.valueOf(categoryId).equals(catId)) {
                    collector.add(d);
                }
            }
        }

        Destination[] rs = new Destination[collector.size()];
        collector.toArray(rs);
        return rs;
    }

    public void getDestinationsByCategoryId(Integer catId, CallbackDestinations callback) {
        Message msg = updateHandler.obtainMessage(405);
        msg.obj = callback;
        // The boxed id is unboxed into arg1, so a null id throws here.
        msg.arg1 = catId;
        updateHandler.sendMessage(msg);
    }

    /**
     * Public handler for message 405; the callback runs on the update thread.
     */
    public void getDestinationsByCategoryId(Message msg) {
        CallbackDestinations callback = (CallbackDestinations) msg.obj;
        callback.callback(getDestinationsByCategoryId(Integer.valueOf(msg.arg1)));
    }

    /**
     * Gathers the destinations of every waypoint in the zone; waypoints without associations are
     * skipped, and a destination linked from several waypoints appears once per link.
     */
    public Destination[] getDestinationsByZone(Zone zone) {
        ArrayList<Destination> collector = new ArrayList<>();
        ArrayList<Waypoint> waypoints = getWaypointsWithZone(zone);

        for (int i = 0; i < waypoints.size(); i++) {
            Destination[] destinations = getDestinationsOfWaypoint(waypoints.get(i));
            if (destinations == null) {
                continue;
            }
            for (Destination d : destinations) {
                collector.add(d);
            }
        }

        Destination[] rs = new Destination[collector.size()];
        collector.toArray(rs);
        return rs;
    }

    public void getDestinationsByZone(Zone zone, CallbackDestinations callback) {
        Message msg = updateHandler.obtainMessage(406);
        Bundle bundle = new Bundle();
        bundle.putParcelable("zone", zone);
        msg.setData(bundle);
        msg.obj = callback;
        updateHandler.sendMessage(msg);
    }

    private void handleDestinationsByZone(Message msg) {
        Zone zone = msg.getData().getParcelable("zone");
        CallbackDestinations callback = (CallbackDestinations) msg.obj;
        callback.callback(getDestinationsByZone(zone));
    }

    // Region Amenity Data/Handlers
    // ============================

    // === Amenity ===
    public com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Amenity getAmenityByID(int id) {
        com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Amenity amenity = null;
        com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Amenity[] amenities = venueData.amenities;

        for (com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Amenity a : amenities) {
            // Amenities without a bean are skipped; ids are compared with the bean's componentId.
            if (a.bean != null && id == a.bean.componentId.intValue()) {
                amenity = a;
                break;
            }
        }

        return amenity;
    }

    public void getAmenityByID(int id, CallbackAmenity callback) {
        Message msg = updateHandler.obtainMessage(500, id, -1, callback);
        updateHandler.sendMessage(msg);
    }

    public void getAmenityByID(Message msg) {
        int id = msg.arg1;
        CallbackAmenity callback = (CallbackAmenity) msg.obj;
        callback.callback(getAmenityByID(id));
    }

    public interface CallbackAmenity {
        void callback(com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Amenity amenity);
    }

    public interface CallbackAmenities {
        void callback(com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Amenity[] amenities);
    }

    public com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Amenity[] getAmenitiesOfWaypoint(Waypoint waypoint) {
        com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Amenity[] amenities = null;

        if (waypoint != null) {
            ArrayList<com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Amenity> collector = new ArrayList<>();

            if (waypoint.associations != null) {
                for (WaypointEntityLink assoc : waypoint.associations) {
                    // Same rules as getDestinationsOfWaypoint, for amenity associations; an
                    // unknown id adds a null entry.
                    if (assoc.entityTypeId == WaypointEntityLink.EntityTypeID_Amenity && assoc.waypointId == waypoint.id) {
                        collector.add(getAmenityByID(assoc.entityId));
                    }
                }
                amenities = collector.toArray(new com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Amenity[collector.size()]);
            }
        }

        return amenities;
    }

    public void getAmenitiesOfWaypoint(Waypoint waypoint, CallbackAmenities callback) {
        Message msg = updateHandler.obtainMessage(501);
        msg.obj = callback;
        Bundle bundle = new Bundle();
        bundle.putParcelable("waypoint", waypoint);
        msg.setData(bundle);
        updateHandler.sendMessage(msg);
    }

    private void handleAmenitiesOfWaypoint(Message msg) {
        Waypoint waypoint = msg.getData().getParcelable("waypoint");
        CallbackAmenities callback = (CallbackAmenities) msg.obj;
        callback.callback(getAmenitiesOfWaypoint(waypoint));
    }

    // === Zone ===
    public interface CallbackZone {
        void callback(Zone zone);
    }

    /**
     * Linear search by zoneId; returns null when absent.
     */
    public Zone getZoneByID(int id) {
        Zone zone = null;
        Zone[] zones = venueData.zones;

        for (Zone z : zones) {
            if (id == z.zoneId) {
                zone = z;
                break;
            }
        }

        return zone;
    }

    public void getZoneByID(int zoneId, CallbackZone callback) {
        Message msg = updateHandler.obtainMessage(600, zoneId, -1, callback);
        updateHandler.sendMessage(msg);
    }

    public void getZoneByID(Message msg) {
        CallbackZone callback = (CallbackZone) msg.obj;
        int zoneId = msg.arg1;
        callback.callback(getZoneByID(zoneId));
    }

    // Region Elements Data
    // ====================

    // === Elements ===
    public Element getElementByID(int elementID) {
        // The current level is searched first, then the master list, so elements on other floors
        // are still found.
        synchronized (levelElementsLock) {
            int len = levelElements.length;
            for (int i = 0; i < len; i++) {
                Element e = levelElements[i];
                if (e.id == elementID) {
                    return e;
                }
            }
        }

        synchronized (elementsLock) {
            int len = elements.size();
            for (int i = 0; i < len; i++) {
                Element e = elements.get(i);
                if (e.id == elementID) {
                    return e;
                }
            }
        }

        return null;
    }

    public void getElementByID(int elementID, CallbackElement callBack) {
        Message msg = updateHandler.obtainMessage(700);
        msg.obj = callBack;
        msg.arg1 = elementID;
        updateHandler.sendMessage(msg);
    }

    private void handleElementById(Message msg) {
        int id = msg.arg1;
        CallbackElement c = (CallbackElement) msg.obj;
        c.callback(getElementByID(id));
    }

    public interface CallbackElement {
        void callback(Element element);
    }

    // === Element Selection ===

    public Element[] setSelectionStateByType(Class type, boolean value) {
        // Sets the selection state on instances of the type that are selectable and returns
        // exactly those; non-selectable ones are left untouched.
        ArrayList<Element> selectedElements = new ArrayList<>();

        synchronized (elementsLock) {
            int len = elements.size();

            for (int i = 0; i < len; i++) {
                Element e = elements.get(i);

                if (type.isInstance(e)) {
                    if (e.isSelectable()) {
                        selectedElements.add(e);
                        e.setSelectState(value);
                    }
                }
            }
            Element[] rs = new Element[selectedElements.size()];
            selectedElements.toArray(rs);
            return rs;
        }
    }

    public void setSelectionStateByType(Class type, boolean value, CallbackElements callback) {
        Message msg = updateHandler.obtainMessage(701);
        // The boolean is boxed into the Object array and unboxed by the handler.
        msg.obj = new Object[]{type, value, callback};
        updateHandler.sendMessage(msg);
    }

    private void handleSelectionStateByType(Message msg) {
        Object[] args = (Object[]) msg.obj;
        Class type = (Class) args[0];
        boolean state = (boolean) (args[1]);
        CallbackElements callback = (CallbackElements) args[2];
        Element[] elements = setSelectionStateByType(type, state);
        if (callback != null) {
            callback.callback(elements);
        }
    }

    public interface CallbackElements {
        void callback(Element[] elements);
    }

    public Element[] getElementsByType(Class type) {
        // Includes subclasses of the type and skips null entries.
        ArrayList<Element> elementPackage = new ArrayList<>();

        synchronized (elementsLock) {
            int len = elements.size();

            for (int i = 0; i < len; i++) {
                Element e = elements.get(i);
                if (e != null && type.isInstance(e)) {
                    elementPackage.add(e);
                }
            }
        }

        Element[] rs = new Element[elementPackage.size()];
        elementPackage.toArray(rs);
        return rs;
    }

    public void getElementsByType(Class type, CallbackElements callback) {
        Message msg = updateHandler.obtainMessage(702);
        msg.obj = new Object[]{type, callback};
        updateHandler.sendMessage(msg);
    }

    private void handleElementsByType(Message msg) {
        Object[] a = (Object[]) msg.obj;
        Class type = (Class) a[0];
        CallbackElements callback = (CallbackElements) a[1];
        Element[] elements = getElementsByType(type);
        callback.callback(elements);
    }

    public Element[] getElementsOfDestination(int destinationID) {
        // Finds units whose destinations include the id, and amenities whose waypoint's
        // destinations include it; a unit listing the id twice appears twice.
        ArrayList<Element> temp = new ArrayList<>();

        synchronized (elementsLock) {
            int elementsSize = elements.size();

            for (int i = 0; i < elementsSize; i++) {
                Element e = elements.get(i);

                // Find destinations on units
                if (e instanceof Unit) {
                    Destination[] destinations = ((Unit) e).getDestinations();
                    if (destinations != null && destinations.length > 0) {
                        int dnLength = destinations.length;
                        for (int d = 0; d < dnLength; d++) {
                            Destination destination = destinations[d];
                            if (destination != null && destination.id == destinationID) {
                                temp.add(e);
                            }
                        }
                    }
                }
                // Find destinations on amenities
                else if (e instanceof Amenity) {
                    Amenity unit = (Amenity) e;
                    // An amenity is matched through the destinations of its own waypoint; one
                    // without destination links is skipped.
                    Destination[] destinations = getDestinationsOfWaypoint(unit.waypoint);
                    if (destinations == null) {
                        continue;
                    }
                    int dnLength = destinations.length;
                    for (int d = 0; d < dnLength; d++) {
                        Destination destination = destinations[d];
                        if (destination != null && destination.id == destinationID) {
                            temp.add(e);
                        }
                    }
                }
            }
        }
        Element[] rs = new Element[temp.size()];
        temp.toArray(rs);
        return rs;
    }

    public void getElementsOfDestination(int destinationID, CallbackElements c) {
        Message msg = updateHandler.obtainMessage(703);
        msg.arg1 = destinationID;
        msg.obj = c;
        updateHandler.sendMessage(msg);
    }

    private void handleElementsOfDestination(Message msg) {
        int id = msg.arg1;
        Element[] elements = getElementsOfDestination(id);
        CallbackElements c = (CallbackElements) msg.obj;
        c.callback(elements);
    }

    // Find elements by key value pair
    public Element[] getElementsByKeyValue(String key, @Nullable String value) {
        // Elements having the key; a null value matches any value, otherwise values are compared
        // ignoring case.
        ArrayList<Element> temp = new ArrayList<>();

        synchronized (elementsLock) {
            int len = elements.size();

            for (int i = 0; i < len; i++) {
                Element e = elements.get(i);

                if (e.attributes.containsKey(key)) {
                    if (value == null) {
                        temp.add(e);
                    } else {
                        // equalsIgnoreCase is called on the stored value, so a key mapped to null
                        // throws here.
                        if (e.attributes.get(key).equalsIgnoreCase(value)) {
                            temp.add(e);
                        }
                    }
                }
            }
        }

        Element[] rs = new Element[temp.size()];
        temp.toArray(rs);
        return rs;
    }

    public void getElementsByKeyValue(String key, String value, @Nullable CallbackElements callback) {
        Message msg = updateHandler.obtainMessage(704);
        msg.obj = new KeyValueQuery(key, value, callback);
        updateHandler.sendMessage(msg);
    }

    private void handleElementsByKeyValue(Message msg) {
        KeyValueQuery q = (KeyValueQuery) msg.obj;
        Element[] elements = getElementsByKeyValue(q.key, q.value);
        CallbackElements c = q.callback;
        if (c != null) {
            c.callback(elements);
        }
    }

    /**
     * Carries the key, value and optional callback of a key-value query as obj of message 704.
     */
    private static class KeyValueQuery {
        public String key;
        public String value;
        public CallbackElements callback;

        public KeyValueQuery(String key, String value, CallbackElements callback) {
            this.key = key;
            this.value = value;
            this.callback = callback;
        }
    }

    // Region Unit Data/Handlers
    // =========================

    // === Unit ===

    public interface CallbackUnits {
        void callback(Unit[] units);
    }

    public interface CallbackUnit {
        void callback(Unit unit);
    }

    /**
     * Units with at least one waypoint in the zone; a unit is added once per matching waypoint, so
     * it can appear more than once.
     */
    public Unit[] getUnitsWithZone(Zone zone) {
        ArrayList<Unit> units = new ArrayList<>();

        synchronized (elementsLock) {
            int len = elements.size();

            for (int i = 0; i < len; i++) {
                Element e = elements.get(i);

                if (e instanceof Unit) {
                    Unit unit = (Unit) e;
                    Waypoint[] waypoints = unit.getWaypoints();

                    if (waypoints == null || waypoints.length == 0) {
                        continue;
                    }

                    for (Waypoint wp : waypoints) {
                        if (wp != null && wp.zoneId == zone.zoneId) {
                            units.add(unit);
                        }
                    }
                }
            }
        }

        Unit[] packaged = new Unit[units.size()];
        units.toArray(packaged);

        return packaged;
    }

    /**
     * Sets the highlight state on highlightable units that list the destination and returns them;
     * a unit listing it twice is returned twice.
     */
    public Unit[] setHighlightOnUnitsByDestinationID(int destinationID, boolean value) {
        ArrayList<Unit> units = new ArrayList<>();

        synchronized (elementsLock) {
            int len = elements.size();
            for (int i = 0; i < len; i++) {
                Element e = elements.get(i);
                if (!e.isHighlightable()) {
                    continue;
                }

                if (e instanceof Unit) {
                    Unit unit = (Unit) e;
                    Destination[] destinations = unit.getDestinations();

                    if (destinations == null) {
                        continue;
                    }

                    for (Destination d : destinations) {
                        if (d != null) {
                            if (d.id == destinationID) {
                                units.add(unit);
                                unit.setHighlightState(value);
                            }
                        }
                    }
                }
            }
        }
        Unit[] packaged = new Unit[units.size()];
        units.toArray(packaged);
        return packaged;
    }

    /**
     * Highlights every highlightable unit with a destination in the category; a unit is added once
     * per matching category entry.
     */
    public Unit[] highlightUnitsByCategory(Category categoryToHighlight) {
        ArrayList<Unit> units = new ArrayList<>();

        synchronized (elementsLock) {
            int len = elements.size();
            for (int i = 0; i < len; i++) {
                Element e = elements.get(i);

                if (e instanceof Unit) {//Check if its an instance of a unit
                    Unit unit = (Unit) e;
                    if (unit.getDestinations() == null || unit.getDestinations().length == 0) {
                        continue;
                    }

                    if (unit.isHighlightable()) {
                        for (Destination d : unit.getDestinations()) {
                            if (d != null && d.categoryId != null) {
                                for (int categoryId : d.categoryId) {
                                    if (categoryId == categoryToHighlight.id.intValue()) {
                                        units.add(unit);
                                        unit.setHighlightState(true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        Unit[] packaged = new Unit[units.size()];
        units.toArray(packaged);
        return packaged;
    }

    /**
     * Highlights every unit getUnitsWithZone returns, duplicates included, and returns that array.
     */
    public Unit[] highlightUnitsByZone(Zone zone) {
        Unit[] units = getUnitsWithZone(zone);

        for (Unit u : units) {
            u.setHighlightState(true);
        }

        return units;
    }

    /**
     * Units listing the destination's id; a null entry in a unit's destination array would throw
     * at the id comparison.
     */
    public Unit[] getUnitsByDestination(Destination destination) {
        ArrayList<Unit> car = new ArrayList<>();

        synchronized (elementsLock) {
            int len = elements.size();
            for (int i = 0; i < len; i++) {
                Element e = elements.get(i);

                if (e == null || !(e instanceof Unit)) {
                    continue;
                }

                Unit unit = (Unit) e;
                Destination[] destinations = unit.getDestinations();

                if (destinations == null || destinations.length == 0) {
                    continue;
                }

                for (Destination d : destinations) {
                    if (d.id == destination.id) {
                        car.add(unit);
                    }
                }
            }

            Unit[] packaged = new Unit[car.size()];
            car.toArray(packaged);

            return packaged;
        }
    }

    /**
     * Label records of the map with that id, or null when no map matches.
     */
    public com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.DestinationLabel[] getDestinationLabelsByFloor(Integer floorId) {
        com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.DestinationLabel[] destinationLabels = null;
        MapFull[] maps = venueData.maps;
        for (MapFull dataFull : maps) {
            if (dataFull.map.mapId == floorId.intValue()) {
                destinationLabels = dataFull.destinationLabels;
                break;
            }
        }
        return destinationLabels;
    }

    public ArrayList<Category> getCategoriesById(String clientCategoryId) {
        ArrayList<Category> catSearch = new ArrayList<>();
        Category[] categories = venueData.categories;
        for (Category category : categories) {
            // Matches clientCategoryId ignoring case and collects every match.
            if (category.clientCategoryId.equalsIgnoreCase(clientCategoryId)) {
                catSearch.add(category);
            }
        }
        return catSearch;
    }

    public com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.MapLabel[] getMapLabelsByFloorId(Integer floorId) {
        com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.MapLabel[] mapLabels = null;
        MapFull[] maps = venueData.maps;
        for (MapFull dataFull : maps) {
            if (dataFull.map.mapId == floorId.intValue()) {
                mapLabels = dataFull.mapLabels;
                break;
            }
        }
        return mapLabels;
    }

    public interface CallbackRectF {
        void callback(RectF b);
    }

    public interface CallbackRenderToBitmap {
        void callback(Bitmap bitmap);
    }

    /**
     * Unions the bounding boxes of elements on one level that are instances of any given class,
     * then hands the result to the optional callback synchronously before returning it.
     */
    private RectF collectBounds(CallbackRectF callback, Class[] classes, int levelIndex) {
        RectF bounds = new RectF();

        synchronized (elementsLock) {
            for (Element b : elements) {
                if (b != null) {
                    if (b.getLevel() == levelIndex) {
                        // The bounding box is copied, so the union never changes the element's own
                        // box.
                        RectF bb = new RectF(b.getBBox());

                        if (bb != null) {
                            for (int a = 0; a < classes.length; a++) {
                                Class cls = classes[a];
                                if (cls.isInstance(b)) {
                                    // RectF.union adopts the other rectangle while the accumulator
                                    // is still empty, so the first match sets the bounds and later
                                    // ones widen them. An element matching two of the classes is
                                    // unioned twice, which changes nothing.
                                    bounds.union(bb);
                                }
                            }
                        }
                    }
                }
            }
        }

        if (callback != null) {
            callback.callback(bounds);
        }

        return bounds;
    }

    /**
     * Same as collectBounds but with an exact class comparison, so subclasses are left out.
     */
    public RectF getRectOfClassesInstances(Class[] classes, int levelIndex) {
        RectF bounds = new RectF();

        synchronized (elementsLock) {
            for (Element b : elements) {
                if (b != null) {
                    if (b.getLevel() == levelIndex) {
                        RectF bb = new RectF(b.getBBox());

                        if (bb != null) {
                            for (int a = 0; a < classes.length; a++) {
                                Class cls = classes[a];
                                if (b.getClass() == cls) {
                                    bounds.union(bb);
                                }
                            }
                        }
                    }
                }
            }
        }

        return bounds;
    }

    public void setHighlightStateByType(Class type, boolean state) {
        synchronized (elementsLock) {
            int len = elements.size();

            for (int i = 0; i < len; i++) {
                Element e = elements.get(i);
                if (type.isInstance(e)) {
                    e.setHighlightState(state);
                }
            }
        }
    }

    public void deselectUnits() {
        setSelectionStateByType(Unit.class, false);
    }

    public void unHighlightUnits() {
        setHighlightStateByType(Unit.class, false);
    }

    public void deselectAmenities() {
        setSelectionStateByType(Amenity.class, false);
    }

    /**
     * Element.class matches every element, so every selectable element is deselected.
     */
    public void deslectAll() {
        setSelectionStateByType(Element.class, false);
    }

    // Region Graphics Utilities
    // =========================

    public Matrix fromMapSpaceToWindowSpace(@NonNull Matrix matrix) {
        // The null check remains even though the parameter is annotated @NonNull.
        if (matrix == null) {
            return null;
        }

        // The given map-space matrix is applied first, then the camera, then a scale by one over
        // the view's scale factor; with factor 2 the result is halved.
        Matrix m = new Matrix(camera.getMatrix());
        m.preConcat(matrix);
        float s = 1f / engineView.getScaleFactor();
        m.postScale(s, s);
        return m;
    }

    // Region Initializers/Builders
    // ============================

    private void initializeVenue(Runnable completed) {
        // Initiate and parse maps
        initAmenitiesVisibility();
        // Load steps in an order they depend on: SVG elements and viewBoxes first, then label and
        // unit links, label icons before labels, mover and amenity icons before the elements using
        // them, styles, the default map, zones, element creation, and finally the level lists
        // built for the chosen map.
        parseMapSvgs();
        linkUnitLabelDestinations();
        linkUnitDestinationsAndWaypoints();
        parseDestinationLabelIcons();
        createDestinationLabels();
        createMapLabels();
        parseMovers();
        parseAmenities();
        createRoute();
        createWayfindKiosks();
        createAmenities();
        createNavigationElements();
        applyConfigStyles();
        // Sets the floor used by rebuildElementLists below and by the framing zoom in
        // onVenueLoaded.
        selectDefaultMap();
        linkWaypointZones();
        // Every element gets onCreate, onUpdate and onPreRender with zero timing before the first
        // render.
        initializeElements();

        // Recreate the draw and interaction element capture lists
        rebuildElementLists();
        // The completion callback runs inside this call and posts COMPLETE. The update call after
        // it then finds the old state, posts message 6 behind that state message, and so the real
        // update runs once COMPLETE is applied.
        initFramings(completed);
        camera.setContentSize(floorViewboxes[currentMapIndex]); // Setting up the size of the current view

        // Update all elements before rendering
        updateElementStates();
    }

    private void initAmenitiesVisibility() {
        // One true per amenity, so every amenity starts visible.
        boolean value[] = new boolean[venueData.amenities.length];
        Arrays.fill(value, true);
        setAmenitiesVisibility(value);
    }

    /**
     * Parses each floor's SVG into elements tagged with that floor's index, records its viewBox
     * and CSS styles, and gives map elements the idle style named by their CSS class. Floors with
     * a null or empty SVG are skipped.
     */
    private void parseMapSvgs() {
        int numMaps = venueData.maps.length;
        floorViewboxes = new RectF[numMaps];

        for (int i = 0; i < numMaps; i++) {
            String svg = venueData.maps[i].svg;

            if (svg != null && !svg.isEmpty()) {
                // Every escaped "_x002D_" in the SVG text is replaced with a hyphen before
                // parsing.
                svg = svg.replaceAll("_x002D_", "-");
                SVGParser.ParsedSVG svgInfo = SVGParser.parseMaps(svg, this);

                for (int a = 0; a < svgInfo.elements.size(); a++) {
                    Element e = svgInfo.elements.get(a);
                    e.setLevel(i);
                    elements.add(e);
                }

                floorViewboxes[i] = svgInfo.viewBox;

                // Styles are registered before the lookup below, so a class defined in the same
                // SVG is found.
                for (RenderStyle config : svgInfo.renderStyles) {
                    cssStyles.setRenderStyle(config.name, config, true);
                }

                for (Element e : svgInfo.elements) {
                    String className = e.classNameCSS;

                    if (className != null) {
                        RenderStyle addOn = cssStyles.getRenderStyle(className);

                        // Only ElementMap elements take the idle style; other element kinds with a
                        // class name are left alone.
                        if (addOn != null && (e instanceof ElementMap)) {
                            ((ElementMap) e).setStyleIdle(addOn);
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves each unit label's destination ids, orders them by sponsored rating and shows the
     * top one's name; a label with no ids or no resolvable destination gets a null shape.
     */
    private void linkUnitLabelDestinations() {
        synchronized (elementsLock) {
            int len = elements.size();

            for (int i = 0; i < len; i++) {
                Element e = elements.get(i);

                if (e != null && (e instanceof UnitLabel)) {
                    UnitLabel unitLabel = (UnitLabel) e;
                    int[] unitDestinationIDs = unitLabel.getDestinationIDs();

                    if (unitDestinationIDs == null || unitDestinationIDs.length == 0) {
                        e.setShape(null);
                        continue;
                    }

                    ArrayList<Destination> destinations = new ArrayList<>();

                    // get the unit label's destinations
                    for (int id : unitDestinationIDs) {
                        for (Destination d : venueData.destinations) {
                            if (d.id == id) {
                                destinations.add(d);
                                break;
                            }
                        }
                    }

                    // Prepare the destinations according to their sponsored rating
                    int resultLen = destinations.size();

                    if (resultLen == 0) {
                        e.setShape(null);
                    } else {
                        // Sort by sponsored rating
                        Collections.sort(destinations, new Comparator<Destination>() {
                            @Override
                            public int compare(Destination o1, Destination o2) {
                                if (o1.sponsoredRating == o2.sponsoredRating) {
                                    return 0;
                                } else {
                                    return o2.sponsoredRating - o1.sponsoredRating;
                                }
                            }
                        });

                        // Apply the destinations
                        Destination[] packageDestinations = new Destination[resultLen];
                        destinations.toArray(packageDestinations);
                        unitLabel.setDestinations(packageDestinations);
                        unitLabel.setText(destinations.get(0).name);
                    }
                }
            }
        }
    }

    /**
     * Resolves destination and waypoint ids into objects, only for selectable units; unknown ids
     * leave null entries in the arrays.
     */
    private void linkUnitDestinationsAndWaypoints() { // Processes Destinations and Waypoints
        synchronized (elementsLock) {
            for (Element e : elements) {
                if (e.isSelectable()) {
                    if (e instanceof Unit) {
                        Unit unit = (Unit) e;
                        if (unit.getDestinationIDs() != null) {
                            int numDestinationIDs = unit.getDestinationIDs().length;
                            if (numDestinationIDs != 0) {
                                Destination[] destinations = new Destination[numDestinationIDs];
                                int t = 0;
                                for (int destinationID : unit.getDestinationIDs()) {
                                    destinations[t] = getDestinationByID(destinationID);
                                    t++;
                                }
                                unit.setDestinations(destinations);
                            }
                        }
                        if (unit.getWaypointIDs() != null) {
                            int numWaypointIDs = unit.getWaypointIDs().length;
                            if (numWaypointIDs != 0) {
                                Waypoint[] waypointArray = new Waypoint[numWaypointIDs];
                                int t = 0;
                                for (int waypointID : unit.getWaypointIDs()) {
                                    waypointArray[t] = getWaypointWithID(waypointID);
                                    ++t;
                                }
                                unit.setWaypoints(waypointArray);
                            }
                        }
                    }
                }
            }
        }
    }

    private void parseDestinationLabelIcons() {
        // Parse Destination Labels icons into the library
        for (MapFull full : venueData.maps) {
            if (full.destinationLabels != null) {
                for (com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.DestinationLabel l : full.destinationLabels) {
                    String svg = l.iconSVGDOM;

                    if (svg != null) {
                        try {
                            // Each destination label's icon SVG is parsed once, and its first
                            // element's shape, sized to the SVG viewBox, goes into iconShapeLib.
                            SVGParser.ParsedSVG parsed = SVGParser.parseIcon(svg);

                            List<Element> elements = parsed.elements;
                            if (elements != null && elements.size() != 0) {
                                Element e = elements.get(0);
                                IconShape shape = (IconShape) e.getShape();
                                shape.width = parsed.viewBox.width();
                                shape.height = parsed.viewBox.height();

                                // A fresh GUID string is used as the key and stored on the label
                                // record, where createDestinationLabels reads it back.
                                String name = Integer.toString(GUID.get());
                                iconShapeLib.setIcon(name, shape);
                                l.iconShapeLibKey = name;
                            }
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates one DestinationLabel element per label record, placed, rotated and tagged with its
     * floor's index.
     */
    private void createDestinationLabels() {
        int levelIndex = 0;

        for (MapFull full : venueData.maps) {
            if (full.destinationLabels != null) {
                for (com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.DestinationLabel l : full.destinationLabels) {
                    DestinationLabel dl = new DestinationLabel();

                    dl.setLabelName(l.localizedText);
                    dl.setIconShape(iconShapeLib.getIcon(l.iconShapeLibKey));
                    dl.setVisible(true);
                    dl.setLevel(levelIndex);
                    dl.getTransform().setTranslationX(l.locationX);
                    dl.getTransform().setTranslationY(l.locationY);
                    dl.getTransform().setRotation(l.rotation);

                    elements.add(dl);
                }
            }
            // The level counts every map, including those without labels, so indexes stay aligned
            // with venueData.maps.
            levelIndex++;
        }
    }

    /**
     * Creates one MapLabel element per label record on each floor, placed and rotated like
     * destination labels.
     */
    private void createMapLabels() {
        for (int levelIndex = 0; levelIndex < venueData.maps.length; levelIndex++) {
            if (venueData.maps[levelIndex].mapLabels == null) {
                continue;
            }
            for (com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.MapLabel l : venueData.maps[levelIndex].mapLabels) {
                MapLabel dl = new MapLabel();
                dl.setLabelName(l.localizedText);
                dl.setVisible(true);
                dl.setLevel(levelIndex);
                dl.getTransform().setTranslationX(l.locationX);
                dl.getTransform().setTranslationY(l.locationY);
                dl.getTransform().setRotation(l.rotation);
                elements.add(dl);
            }
        }
    }

    /**
     * Parses each path type's icon SVG into a sized shape plus an idle icon style, registered
     * under the path type's description, which updateMovers later uses as the icon key.
     */
    private void parseMovers() {
        PathType[] types = venueData.pathTypes;

        if (types == null) {
            Log.e("M", "parseMovers: Cant parse Movers...");
        } else {
            int ln0 = types.length;
            for (int i = 0; i < ln0; i++) {
                PathType t = types[i];
                String svgString = t.svgDOM;

                if (svgString != null) {
                    try {
                        SVGParser.ParsedSVG parsed = SVGParser.parseIcon(svgString);

                        List<Element> elements = parsed.elements;

                        if (elements != null && elements.size() != 0) {
                            Element e = elements.get(0);
                            IconShape shape = (IconShape) e.getShape();
                            shape.width = parsed.viewBox.width();
                            shape.height = parsed.viewBox.height();

                            // An empty description is replaced by generated text, so every
                            // registered icon has a non-empty key.
                            if (t.description.isEmpty()) {
                                t.description = "No description available... PathTypeID:" + t.pathTypeId + " TypeName:" + t.typeName;
                            }

                            iconShapeLib.setIcon(t.description, shape);

                            RenderStyleIcon styleIcon = buildIconStyle(parsed);
                            styleIcon.name = t.description;
                            shape.idleRenderStyleIcon = styleIcon;
                            iconStyles.setMoversIdle(styleIcon, true);
                        }
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Parses each amenity's icon from the string in its bean's filePathSVG and registers shape and
     * idle style under the bean's description, which createAmenities reads back.
     */
    private void parseAmenities() {
        com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Amenity[] amenities = venueData.amenities;

        if (amenities == null) {
            Log.e("M", "parseAmenities: Cant parse Amenities...");
        } else {
            int ln0 = amenities.length;

            for (int i = 0; i < ln0; i++) {
                com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Amenity a = amenities[i];
                String path = a.bean.filePathSVG;

                if (path == null) {
                    Log.e("M", "parseAmenities: No filePathSVG field defined skipping " + a.bean.description);
                } else {
                    try {
                        SVGParser.ParsedSVG content = SVGParser.parseIcon(path);

                        if (content.elements != null && content.elements.size() != 0) {
                            IconShape shape = (IconShape) content.elements.get(0).getShape();
                            // Keyed by description, so two amenities with the same description
                            // share the last icon parsed.
                            iconShapeLib.setIcon(a.bean.description, shape);
                            RenderStyleIcon styleIcon = buildIconStyle(content);
                            styleIcon.name = a.bean.description;
                            shape.idleRenderStyleIcon = styleIcon;
                            iconStyles.setAmenitysIdle(styleIcon, true);
                        }
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void createRoute() {
        try {
            // Built reflectively through the no-argument constructor of the class held in
            // classLib.routeClass.
            route = (Route) classLib.routeClass.newInstance();
            elements.add(route);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one WayfindKiosk element per device association on a waypoint, placed at the waypoint
     * on its floor.
     */
    private void createWayfindKiosks() {
        Waypoint[] waypoints = venueData.waypoints;

        for (Waypoint wp : waypoints) {
            if (wp.associations != null) {
                for (int f = 0; f < wp.associations.length; f++) {
                    WaypointEntityLink assoc = wp.associations[f];
                    if (assoc.entityTypeId == WaypointEntityLink.EntityTypeID_Device) { // wayfind kiosk association
                        int levelIndex = getLevelIndexOfWaypointWithID(wp.id);
                        try {
                            WayfindKiosk k = (WayfindKiosk) classLib.wayfindKioskClass.newInstance();
                            k.setLevel(levelIndex);
                            k.getTransform().setTranslationX((float) wp.x);
                            k.getTransform().setTranslationY((float) wp.y);
                            elements.add(k);
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates one Amenity element for each of an amenity's waypoints, on the floor whose map id
     * matches the waypoint; an amenity whose icon was not registered gets no elements.
     */
    private void createAmenities() {
        com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Amenity[] amenities = venueData.amenities;

        if (amenities == null) {
            return;
        }

        for (com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Amenity a : amenities) {
            IconShape iconShape = iconShapeLib.getIcon(a.bean.description);
            // The level index counts position in venueData.maps, advanced once per map.
            int levelIndex = 0;

            for (MapFull full : venueData.maps) {
                for (Waypoint w : a.waypoints) {
                    if (w.mapId == full.map.mapId) {
                        if (iconShape != null) {
                            try {
                                Amenity a1 = (Amenity) classLib.amenityClass.newInstance();
                                a1.setShape(iconShape);
                                a1.amenityComponent = a;
                                a1.waypoint = w;
                                a1.setLevel(levelIndex);
                                a1.getTransform().setTranslationX((float) w.x);
                                a1.getTransform().setTranslationY((float) w.y);
                                a1.setStyleIdle(iconShape.idleRenderStyleIcon);
                                elements.add(a1);
                            } catch (InstantiationException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                levelIndex++;
            }
        }
    }

    private void createNavigationElements() {
        //User Location Indicator
        try {
            // Hidden at creation; nothing in this code shows it again.
            userLocation = (UserLocation) classLib.userLocationClass.newInstance();
            userLocation.setVisible(false);
            elements.add(userLocation);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        //YouAreHere
        try {
            youAreHere = (YouAreHere) classLib.youAreHereClass.newInstance();
            elements.add(youAreHere);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        //Header and Tail
        RenderStyleIcon moversStyle = iconStyles.getMoversIdle();
        try {
            moverA = (Mover) classLib.moverHeadClass.newInstance();
            // Both movers share the idle mover style registered by parseMovers; updateMovers
            // changes their shapes per route.
            moverA.setStyleIdle(moversStyle);
            elements.add(moverA);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        try {
            moverB = (Mover) classLib.moverTailClass.newInstance();
            moverB.setStyleIdle(moversStyle);
            elements.add(moverB);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        //Pin
        try {
            pin = (Pin) classLib.pinClass.newInstance();
            elements.add(pin);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps parsed style layers named background, middleground and foreground, ignoring case, into
     * the icon style's BG, MG and FG slots and renames them Bg, Mg and Fg; other names are
     * ignored.
     */
    private RenderStyleIcon buildIconStyle(SVGParser.ParsedSVG content) {
        RenderStyleIcon iconRS = new RenderStyleIcon();

        if (content.renderStyles != null) {
            int renderStylesLength = content.renderStyles.size();

            for (int i = 0; i < renderStylesLength; i++) {
                RenderStyle s = content.renderStyles.get(i);

                if (s != null) {
                    switch (s.name.toLowerCase()) {
                        case "background":
                            s.name = "Bg";
                            iconRS.renderStyleBG = s;
                            break;
                        case "middleground":
                            s.name = "Mg";
                            iconRS.renderStyleMG = s;
                            break;
                        case "foreground":
                            s.name = "Fg";
                            iconRS.renderStyleFG = s;
                            break;
                    }
                }
            }
        }

        return iconRS;
    }

    /**
     * Parses the style JSON into a ConfigDO, applies its export visibility settings and registers
     * each map layer's render style under its name; invalid JSON is logged and no styles are
     * applied.
     */
    private void applyConfigStyles() {
        if (configJson != null && !configJson.isEmpty()) {
            // Every "-Layer" in the JSON text is removed before parsing, so layer names in the
            // config become the bare names.
            configJson = configJson.replaceAll("-Layer", "");
            Gson gson = new Gson();
            ConfigDO c;
            try {
                c = GsonInstrumentation.fromJson(gson, configJson, ConfigDO.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                return;
            }
            //export styles of map
            ExportStyles.setVisibility(c.mapStyles.exportStyles, this);
            for (ConfigStyleDO configStyle : c.mapStyles.mapLayers) {
                if (configStyle != null) {

                    // ConfigStyleDO builds the render style; a null result is skipped.
                    RenderStyle conf = ConfigStyleDO.getRenderStyle(configStyle, this);

                    if (conf != null) {
                        cssStyles.setRenderStyle(configStyle.name, conf, true);
                    }
                }
            }

        }
    }

    /**
     * Chooses the start floor from the first kiosk device that has a waypoint association; without
     * one it keeps an existing default map or falls back to the first map.
     */
    private void selectDefaultMap() {
        Device[] devices = venueData.devices;

        if (devices != null) {
            for (Device d : devices) {
                if (d.deviceTypeId == 4) { // kiosk device
                    int deviceId = d.id;

                    for (Waypoint wp : venueData.waypoints) {
                        if (wp.associations != null) {
                            for (WaypointEntityLink a : wp.associations) {
                                if (a.entityTypeId == WaypointEntityLink.EntityTypeID_Device && deviceId == a.entityId) { // wayfind kiosk association
                                    int mapIndex = getLevelsIndexWithMapID(wp.mapId);

                                    // The kiosk's waypoint map becomes both the default and the
                                    // current map, and the search stops at the first hit.
                                    defaultMap = venueData.maps[mapIndex];
                                    currentMap = defaultMap;
                                    currentMapIndex = mapIndex;
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }

        // If no starting map found, go with the default IF not null or go with the first map
        MapFull startMap = getDefaultMap();

        // After stopEngine the default map is null, so a new venue falls back to its first map.
        if (startMap == null) {
            startMap = venueData.maps[0];
        }

        defaultMap = startMap;
        currentMap = startMap;
        // The index is set to 0 even when an earlier default map is kept.
        currentMapIndex = 0;
    }

    private void linkWaypointZones() {
        Zone[] zones = venueData.zones;

        // Each waypoint gets the zone object whose id matches its zoneId; with no zones defined
        // nothing changes.
        if (zones != null && zones.length != 0) { // If no zones defined then do nothing
            for (Waypoint wp : venueData.waypoints) {
                for (Zone z : venueData.zones) {
                    if (z.zoneId == wp.zoneId) {
                        wp.zone = z;
                    }
                }
            }
        }
    }

    private void initializeElements() {
        synchronized (elementsLock) {
            int len = elements.size();

            for (int i = 0; i < len; i++) {
                Element e = elements.get(i);
                // onCreate runs here for every element created during load, before any rendering.
                e.onCreate(appContext, this, 0, 0, camera);
                e.onUpdate(this, 0, 0, 0, camera);
                e.onPreRender(this, 0, 0, 0, camera);
            }
        }
    }

    /**
     * Builds the default framing of each floor from unit and parking lot bounds. The counter runs
     * the completion callback after the last floor's bounds arrive, which with the synchronous
     * collectBounds is before this method returns.
     */
    private void initFramings(final Runnable completed) {
        int mapLen = venueData.maps.length;
        defaultFramings = new RectF[mapLen]; // Build all default framings for the levels
        final int[] collector = {0};

        for (int i = 0; i < mapLen; i++) {
            final int mapIndex = i;

            collectBounds(new CallbackRectF() {
                @Override
                public void callback(RectF b) {
                    collector[0]++;
                    final int p = -100;
                    // A negative inset grows the rectangle: (0, 0, 1000, 800) becomes (-100, -100,
                    // 1100, 900).
                    b.inset(p, p);
                    defaultFramings[mapIndex] = b;

                    if (collector[0] == venueData.maps.length) {
                        completed.run();
                    }
                }
            }, new Class[]{Unit.class, ParkingLot.class}, i);
        }
    }

    // Region Handling Threading
    // =========================

    // Region Update Handler
    // =====================

    private Handler.Callback updateCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Dispatches every update-thread request by code: 1 to 9 are engine control, update,
            // touch and canvas rendering; 200 to 208 are view, state, element, map, activeness and
            // amenity changes; 300 to 306 waypoint queries; 400 to 406 destination queries; 500
            // and 501 amenity queries; 600 zone; 700 to 704 element queries.
            switch (msg.what) {
                case 1:
                    loadVenueFile((String) msg.obj, msg.arg1);
                    return true;

                case 2:
                    resumeEngine();
                    return true;

                case 3:
                    pauseEngine();
                    return true;

                case 4:
                    stopEngine();
                    return true;

                case 5:
                    destroyEngine();
                    return true;

                case 6:
                    updateElementStates();
                    return true;

                case 7:
                    handleTouchMessage(msg);
                    return true;

                // Code 8 belongs to the render thread; if it arrives here it is consumed with no
                // work.
                case 8:
                    return true;

                case 9:
                    renderToCanvasMessage(msg);
                    return true;

                case 200: {
                    attachEngineView((EngineView) msg.obj);
                }
                return true;

                case 201: {
                    setEngineState((String) msg.obj, msg.arg1);
                }
                return true;

                case 202: {
                    addElementInternal((Element) msg.obj);
                }
                return true;

                case 203: {
                    removeElementInternal((Element) msg.obj);
                }
                return true;

                case 205: {
                    MapFull map = (MapFull) msg.obj;
                    applyCurrentMap(map);
                }
                return true;

                case 206: {
                    applyMapIndex(msg.arg1);
                }
                return true;

                case 207: {
                    handleActivenessMessage(msg);
                    return true;
                }

                case 208: {
                    applyAmenityVisibility(msg.arg1, msg.arg2 > 0);
                    return true;
                }

                case 300: {
                    handleWaypointWithID(msg);
                    return true;
                }

                case 301:
                    handleWaypointsOfDestination(msg);
                    return true;

                case 302:
                    handleWaypointsOfAmenity(msg);
                    return true;

                case 303:
                    handleClosestWaypoint(msg);
                    return true;

                case 304:
                    handleClosestWaypointOfAmenity(msg);
                    return true;

                case 305:
                    handleWayfindToClosestAmenity(msg);
                    return true;

                case 306:
                    handleWaypointsWithZone(msg);
                    return true;

                case 400:
                    handleDestinationByID(msg);
                    return true;

                case 401:
                    handleDestinationsOfProximities(msg);
                    return true;

                case 402:
                    handleDestinationsByQuery(msg);
                    return true;

                case 403:
                    handleDestinationsOfWaypoint(msg);
                    return true;

                case 404:
                    handleDestinationsByClientId(msg);
                    return true;

                case 405:
                    getDestinationsByCategoryId(msg);
                    return true;

                case 406:
                    handleDestinationsByZone(msg);
                    return true;

                case 500:
                    getAmenityByID(msg);
                    return true;

                case 501:
                    handleAmenitiesOfWaypoint(msg);
                    return true;

                case 600:
                    getZoneByID(msg);
                    return true;

                case 700:
                    handleElementById(msg);
                    return true;

                case 701:
                    handleSelectionStateByType(msg);
                    return true;

                case 702:
                    handleElementsByType(msg);
                    return true;

                case 703:
                    handleElementsOfDestination(msg);
                    return true;

                case 704:
                    handleElementsByKeyValue(msg);
                    return true;

                default:
                    return false;
            }
        }
    };

    // Region Render Handler
    // =====================

    private Handler.Callback renderCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only code 8 is handled here, running renderOffscreen; returning false lets the
            // Handler also run its own empty handleMessage.
            switch (msg.what) {
                case 8: {
                    renderOffscreen(msg);
                    return false;
                }

                default:
                    return false;
            }
        }
    };
}
