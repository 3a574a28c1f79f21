package com.zentario.jibestreamandroidlibrary.svg;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;
import android.util.Xml;

import com.zentario.jibestreamandroidlibrary.elements.Element;
import com.zentario.jibestreamandroidlibrary.elements.IPreProcessedElem;
import com.zentario.jibestreamandroidlibrary.elements.Unit;
import com.zentario.jibestreamandroidlibrary.elements.UnitLabel;
import com.zentario.jibestreamandroidlibrary.elements.Use;
import com.zentario.jibestreamandroidlibrary.main.M;
import com.zentario.jibestreamandroidlibrary.main.SymbolsLib;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar.Point;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.Helpers;
import com.zentario.jibestreamandroidlibrary.math.Vec;
import com.zentario.jibestreamandroidlibrary.shapes.Circle;
import com.zentario.jibestreamandroidlibrary.shapes.IShape;
import com.zentario.jibestreamandroidlibrary.shapes.IconShape;
import com.zentario.jibestreamandroidlibrary.shapes.JPath;
import com.zentario.jibestreamandroidlibrary.shapes.Line;
import com.zentario.jibestreamandroidlibrary.shapes.MultiShape;
import com.zentario.jibestreamandroidlibrary.shapes.Oval;
import com.zentario.jibestreamandroidlibrary.shapes.Polygon;
import com.zentario.jibestreamandroidlibrary.shapes.Rectangle;
import com.zentario.jibestreamandroidlibrary.shapes.Shape;
import com.zentario.jibestreamandroidlibrary.shapes.Symbol;
import com.zentario.jibestreamandroidlibrary.styles.RenderStyle;
import com.zentario.jibestreamandroidlibrary.utils.MatrixUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class can parse & import SVG maps, icons and shapes into the engine.
 */
public class SVGParser {
    /**
     * These are scratch objects reused by every addArc call. Each call overwrites them before use,
     * and all threads that parse paths share them.
     */
    private static final RectF arcRect = new RectF();
    private static final Matrix arcMatrix = new Matrix();
    private static final Matrix arcInverse = new Matrix();

    /**
     * Use this class type to store values of a parsed SVG Map.
     */
    public static class ParsedSVG {

        /**
         * Contains the viewBox of of the map.
         */
        public RectF viewBox = new RectF();

        /**
         * Contains the mapElements.
         */
        public List<Element> elements = new ArrayList<>();

        /**
         * Contains the renderStyles.
         */
        public List<RenderStyle> renderStyles = new ArrayList<>();

        /**
         * Contains the symbols.
         */
        public List<MultiShape> symbols = new ArrayList<>();
    }

    /**
     * This tuple is used to store the result of parsing a list of numbers.
     */
    private static class ParsedNumbers {
        private ArrayList<Float> values;  //The parsed float numbers
        private int endIndex; //The index in the string where parsing ended.

        public ParsedNumbers(ArrayList<Float> values, int endIndex) {
            this.values = values;
            this.endIndex = endIndex;
        }
    }

    public static ParsedSVG parseMaps(String svg, M venueMapEngine){
        ByteArrayInputStream inputStream = new ByteArrayInputStream(svg.getBytes());
        ParsedSVG parsedSVG = new ParsedSVG();

        try {
            XmlPullParser parser = Xml.newPullParser();
            // Namespaces stay off so attribute names like "xlink:href" keep their prefix and match
            // by literal name.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);

            // Any exception or error stops the loop. parsedSVG keeps the elements and styles added
            // so far and is always returned.
            parseMapElements(parser, parsedSVG, venueMapEngine);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // Errors also end the parse, keeping the elements read so far
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return parsedSVG;
    }

    /**
     * This method will parse an SVG <icon> object into the Engine
     *
     * @param svg the icon
     * @return a parsedSVG containing the iconShape
     */
    public static ParsedSVG parseIcon(String svg) throws XmlPullParserException, IOException {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(svg.getBytes());
        return parseIcon(inputStream);
    }

    /**
     * This method will parse an SVG <icon> object into the Engine
     *
     * @param inputStream the stream for the icon
     * @return a parsedSVG containing the iconShape
     */
    public static ParsedSVG parseIcon(InputStream inputStream) throws XmlPullParserException, IOException {
        ParsedSVG parsedSVG = new ParsedSVG();

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            // Every Throwable is caught, so a failed parse does not throw; only closing the stream
            // can.
            parseIconShapes(parser, parsedSVG);
        } catch (Throwable e) {
            // A failed parse returns what was read so far
        } finally {
            // The stream is closed here even when the caller passed it in.
            inputStream.close();
        }

        return parsedSVG;
    }

    /**
     * This method will parse specified SVG Object into the Engine.
     *
     * @param svg the SVG object to parse
     * @return Returns a parsedSVG containing the svg
     */
    public static ParsedSVG parseSVG(String svg) throws XmlPullParserException, IOException {
        ParsedSVG parsedSVG = new ParsedSVG();
        XmlPullParser parser = Xml.newPullParser();
        // Unlike the other entry points, namespace processing is on and parse errors propagate to
        // the caller.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(svg));

        parseSvgShapes(parser, parsedSVG);

        return parsedSVG;
    }

    /**
     * This method will parse specified SVG Object into the Engine.
     *
     * @param parser the parser currently reading the SVG syntax.
     * @param parsedSVG the parsedSVG that is being used for storing resources.
     */
    private static void parseSvgShapes(XmlPullParser parser, ParsedSVG parsedSVG) throws XmlPullParserException, IOException {
        // Initialize Multishape
        MultiShape multiShape = new MultiShape();

        // Loop through every tag
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            int eventType = parser.getEventType();

            if (eventType == XmlPullParser.START_TAG) {
                String tag = parser.getName();

                switch (tag) {
                    default:
                        Log.w("SVGParser", "parseSVG() skipping... no case for element : " + tag);
                        break;
                    case "rect":
                    case "circle":
                    case "ellipse":
                    case "line":
                    case "polygon":
                    case "polyline":
                    case "path":
                        IShape shape = parseShape(parser);
                        // The offset uses the viewBox from the latest <svg> start tag. Before one
                        // is read, the viewBox is an empty rect and the offset is zero.
                        float offsetX = -parsedSVG.viewBox.centerX();
                        float offsetY = -parsedSVG.viewBox.centerY();

                        offsetShape(parser, shape, offsetX, offsetY);
                        // The RectF from getBBox is shifted by the same amount as the geometry.
                        shape.getBBox().offset(offsetX, offsetY);

                        multiShape.addShape(shape);
                        break;
                    case "svg":
                        parsedSVG.viewBox.set(parseViewBox(parser));
                        break;
                    // These containers are passed over without tracking. Their children are parsed
                    // as if they were top level, and all shapes land in one MultiShape.
                    case "g":
                    case "symbol":
                    case "use":
                        break;
                    case "style":
                        parseStyles(parser, parsedSVG);
                        break;
                }
            }
        }

        // Put the multishape into an element
        Element element = new Element();
        element.setShape(multiShape);
        parsedSVG.elements.add(element);
    }

    /**
     * This method will parse specified SVG Icon into the Engine.
     *
     * @param parser the parser currently reading the SVG syntax.
     * @param parsedSVG the parsedSVG that needs to be parsed.
     */
    private static void parseIconShapes(XmlPullParser parser, ParsedSVG parsedSVG) throws XmlPullParserException, IOException {
        // Initialize Multishape
        IconShape iconShape = new IconShape();

        // Loop through every tag
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            int eventType = parser.getEventType();

            if (eventType == XmlPullParser.START_TAG) {
                String tag = parser.getName();

                switch (tag) {
                    default:
                        Log.w("SVGParser", "parseIcon() skipping... no case for element : " + tag);
                        break;
                    case "rect":
                    case "circle":
                    case "ellipse":
                    case "line":
                    case "polygon":
                    case "polyline":
                    case "path":
                        IShape shape = parseShape(parser);
                        float offsetX = -parsedSVG.viewBox.centerX();
                        float offsetY = -parsedSVG.viewBox.centerY();

                        offsetShape(parser, shape, offsetX, offsetY);

                        // Put the shapes into the multishape
                        // A shape without a class goes to the custom layer.
                        String classNameCSS = parser.getAttributeValue(null, "class");
                        classNameCSS = (classNameCSS != null) ? classNameCSS.toLowerCase() : "";
                        RenderStyle renderStyle = null;

                        // When no style name matches, renderStyle is left as the last style in the
                        // list, or null when the list is empty.
                        for (int i = 0; i < parsedSVG.renderStyles.size(); i++) {
                            renderStyle = parsedSVG.renderStyles.get(i);
                            if (classNameCSS.equalsIgnoreCase(renderStyle.name)) {
                                break;
                            }
                        }

                        // Class names were lowercased above, so "Background" also lands in the
                        // background layer. Any other name goes to "custom".
                        switch (classNameCSS) {
                            case "background":
                                iconShape.addShape(shape, "background", renderStyle);
                                break;
                            case "middleground":
                                iconShape.addShape(shape, "middleground", renderStyle);
                                break;
                            case "foreground":
                                iconShape.addShape(shape, "foreground", renderStyle);
                                break;
                            default:
                                iconShape.addShape(shape, "custom", renderStyle);
                                break;
                        }
                        break;
                    case "svg":
                        parsedSVG.viewBox.set(parseViewBox(parser));
                        break;
                    case "g":
                    case "symbol":
                    case "use":
                        break;
                    case "style":
                        parseStyles(parser, parsedSVG);
                        break;
                }
            }
        }

        // Put the multishape into an element
        Element element = new Element();
        element.setShape(iconShape);
        parsedSVG.elements.add(element);
    }

    /**
     * This method will parse specified SVG Object into the Engine.
     *
     * @param parser the parser currently reading the SVG syntax.
     * @param parsedSVG The ParsedSVG that is parsing the SVG.
     * @param venueMapEngine The map engine whose class library creates the elements.
     */
    private static void parseMapElements(XmlPullParser parser, ParsedSVG parsedSVG, M venueMapEngine) throws XmlPullParserException, IOException {
        // A value of 0 sends shapes to new map elements, and 1 collects them into the current
        // symbol. An <svg> start tag or the symbol's end tag resets it to 0.
        int isParsingTag = 0; // 1 while inside a symbol
        Symbol symbol = null;
        Use use;
        Element element = null;
        IShape shape;

        // Loop through every tag
        while (parser.next() != XmlPullParser.END_DOCUMENT) {

            int eventType = parser.getEventType();
            String tag = parser.getName();
            String classNameCSS = parser.getAttributeValue(null, "class");

            switch (eventType) {
                default:
                    break;
                case XmlPullParser.START_TAG:
                    switch (tag) {
                        default:
                            Log.w("SVGParser", "parseMaps() skipping... no case for element : " + tag);
                            break;

                        case "g":
                            break;

                        case "symbol":
                            isParsingTag = 1;

                            // Initialize svg symbol
                            symbol = new Symbol();
                            symbol.viewBox.set(parseViewBox(parser));
                            symbol.ID = parser.getAttributeValue(null, "id");
                            break;

                        case "use":
                            // Symbols are looked up during parsing, so a <use> only finds symbols
                            // whose end tag came earlier in the document. parseUse never returns
                            // null, so every <use> is added, even when its symbol was not found
                            // and it has no shape.
                            use = parseUse(parser);
                            if (use != null) {
                                use.classNameCSS = classNameCSS;
                                parsedSVG.elements.add(use);
                            }
                            break;

                        case "rect":
                        case "circle":
                        case "ellipse":
                        case "line":
                        case "polygon":
                        case "polyline":
                        case "path":
                            shape = parseShape(parser);

                            if (classNameCSS != null) {
                                // Any class containing "private", in any case, drops the shape,
                                // inside a symbol as well.
                                if (classNameCSS.toLowerCase().indexOf("private") != -1) {
                                    break;
                                }
                            }

                            switch (isParsingTag) {
                                case 0:
                                    // createElement returns null for shapes without a class or
                                    // when instantiation fails, and such shapes are dropped.
                                    element = createElement(parser, venueMapEngine);
                                    if(classNameCSS != null && classNameCSS.equalsIgnoreCase("LBox")){
                                        // A LBox rect becomes a label built from its own
                                        // attributes, and the parsed shape is not attached.
                                        parseLBox(parser, element);
                                        element.classNameCSS = classNameCSS;

                                        parsedSVG.elements.add(element);
                                    }else if (element != null) {
                                        // setShape must come before applyShapeTransform, which
                                        // reads the shape back from the element.
                                        copyAttributes(parser, element);

                                        element.setShape(shape);
                                        applyShapeTransform(parser, element);
                                        element.classNameCSS = classNameCSS;

                                        parsedSVG.elements.add(element);
                                    }
                                    break;
                                case 1:
                                    symbol.addShape(shape);
                                    break;
                            }

                            break;
                        case "svg":
                            parsedSVG.viewBox.set(parseViewBox(parser));
                            isParsingTag = 0;
                            break;
                        case "style":
                            parseStyles(parser, parsedSVG);
                            break;
                    }

                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equalsIgnoreCase("symbol")) {
                        // Registers the finished symbol under its id, which later <use> tags refer
                        // to.
                        SymbolsLib.setSymbol(symbol.ID, symbol, false);
                        isParsingTag = 0;
                    }
                    break;
            }
        }
    }

    /**
     * This method will parse a shape.
     *
     * @param parser The XMLParser that is parsing the map.
     */
    private static IShape parseShape(XmlPullParser parser) {
        Shape shape = null;
        String tag = parser.getName();

        switch (tag) {
            case "circle":
                shape = parseCircle(parser);
                break;
            case "ellipse":
                shape = parseEllipse(parser);
                break;
            case "rect":
                shape = parseRect(parser);
                break;
            case "line":
                shape = parseLine(parser);
                break;
            case "polygon":
                shape = parsePolygon(parser);
                break;
            case "polyline":
                shape = parsePolyline(parser);
                break;
            case "path":
                shape = parsePath(parser);
                break;
        }

        // Returns null for tags other than the seven listed. Callers only call it for those tags.
        return shape;
    }

    /**
     * This method will apply the transform of a shape if any.
     *
     * @param parser The XMLParser that is parsing the map.
     * @param element The element being processed.
     */
    private static void applyShapeTransform(XmlPullParser parser, Element element){
        String transform = parser.getAttributeValue(null, "transform");
        String tag = parser.getName();

        switch (tag) {
            default:
                break;
            case "rect":
                Rectangle rect = (Rectangle) element.getShape();
                // Center and size are read before the setters below change the bounds. Example: x
                // 10, y 20, width 40, height 10 becomes left -20, right 20, top -5 and bottom 5,
                // with translation (30, 25).
                float rectCenterX = rect.getBBox().centerX();
                float rectCenterY = rect.getBBox().centerY();
                float rectWidth = rect.getBBox().width();
                float rectHeight = rect.getBBox().height();

                rect.setLeft(rectWidth * -0.5f);
                rect.setRight(rectWidth * 0.5f);
                rect.setTop(rectHeight * -0.5f);
                rect.setBottom(rectHeight * 0.5f);

                if(transform != null){
                    applyTransform(element, rectCenterX, rectCenterY, transform);
                }else{
                    element.getTransform().setTranslationX(rectCenterX);
                    element.getTransform().setTranslationY(rectCenterY);
                }
                break;
            case "circle":
                Circle circle = (Circle) element.getShape();
                float circleX = circle.getX();
                float circleY = circle.getY();

                // The circle moves to the origin and its former center becomes the element's
                // translation.
                circle.setX(0f);
                circle.setY(0f);

                if(transform != null){
                    applyTransform(element, circleX, circleY, transform);
                }else{
                    element.getTransform().setTranslationX(circleX);
                    element.getTransform().setTranslationY(circleY);
                }
                break;
            case "ellipse":
                Oval oval = (Oval) element.getShape();
                float ovalX = oval.getBBox().centerX();
                float ovalY = oval.getBBox().centerY();

                // As for the circle, the oval moves to the origin and its former center becomes
                // the element's translation.
                offsetShape(parser, oval, -ovalX, -ovalY);

                if(transform != null){
                    applyTransform(element, ovalX, ovalY, transform);
                }else{
                    element.getTransform().setTranslationX(ovalX);
                    element.getTransform().setTranslationY(ovalY);
                }
                break;
            case "polygon":
                Polygon polygon = (Polygon) element.getShape();

                if(transform != null){
                    applyTransform(element, 0f, 0f, transform);
                }else{
                    // Without a transform, the path is moved so its bounds center on the origin.
                    // With one, it keeps its coordinates and only the parsed matrix positions it.
                    polygon.setPath(centerPath(element, polygon.getPath()));
                }
                break;
            case "polyline":
            case "path":
                JPath path = (JPath) element.getShape();

                if(transform != null){
                    applyTransform(element, 0f, 0f, transform);
                }else{
                    path.setPath(centerPath(element, path.getPath()));
                }
                break;
            case "line":
                Line line = (Line) element.getShape();

                if(transform != null){
                    applyTransform(element, 0f, 0f, transform);
                }else{
                    // Example: a line from (0, 0) to (10, 4) has center (5, 2), so its ends become
                    // (-5, -2) and (5, 2) with translation (5, 2).
                    Vec center = new Vec();
                    float startX = line.getStartX();
                    float stopX = line.getStopX();
                    float startY = line.getStartY();
                    float stopY = line.getStopY();

                    center.add(startX, startY);
                    center.add(stopX, stopY);
                    center.div(2f);

                    float newStartX = startX - center.getX();
                    float newStopX = stopX - center.getX();
                    float newStartY =  startY- center.getY();
                    float newStopY = stopY - center.getY();

                    line.setStartX(newStartX);
                    line.setStartY(newStartY);
                    line.setStopX(newStopX);
                    line.setStopY(newStopY);

                    element.getTransform().setTranslationX(center.getX());
                    element.getTransform().setTranslationY(center.getY());
                }
                break;
            case "use":
                MultiShape multiShape = (MultiShape) element.getShape();

                // A use gets no position here unless it has a transform attribute.
                if(transform != null){
                    applyTransform(element, 0f, 0f, transform);
                }
                break;
        }
    }

    /**
     * This method will offset a shape by the given amounts.
     *
     * @param parser the parser currently reading the SVG syntax
     * @param shape the shape that is being parsed
     * @param offsetX the x offset
     * @param offsetY the y offset
     */
    private static void offsetShape(XmlPullParser parser, IShape shape, float offsetX, float offsetY){
        float x, y;
        float left, right, top, bottom;
        float startX, startY, stopX, stopY;
        String tag = parser.getName();

        // This dispatches on the current tag, so the parser must still be on the start tag the
        // shape came from. The cast matches the type parseShape built for that tag.
        switch (tag) {
            default:
                break;
            case "rect":
                Rectangle rect = (Rectangle) shape;
                top    = rect.getTop();
                left   = rect.getLeft();
                right  = rect.getRight();
                bottom = rect.getBottom();

                rect.setLeft(left + offsetX);
                rect.setRight(right + offsetX);
                rect.setTop(top + offsetY);
                rect.setBottom(bottom + offsetY);
                break;
            case "circle":
                Circle circle = (Circle) shape;
                x = circle.getX();
                y = circle.getY();

                circle.setX(x + offsetX);
                circle.setY(y + offsetY);
                break;
            case "ellipse":
                Oval oval = (Oval) shape;

                RectF rectF = oval.getRectF();
                rectF.offset(offsetX, offsetY);
                oval.setRectF(rectF);
                break;
            case "polygon":
                Polygon polygon = (Polygon) shape;
                Path polygonPath = polygon.getPath();

                polygonPath.offset(offsetX, offsetY);
                polygon.setPath(polygonPath);
                break;
            case "polyline":
            case "path":
                JPath path = (JPath) shape;
                Path pathPath = path.getPath();

                pathPath.offset(offsetX, offsetY);
                path.setPath(pathPath);
                break;
            case "line":
                Line line = (Line) shape;
                startX = line.getStartX();
                stopX = line.getStopX();
                startY =  line.getStartY();
                stopY = line.getStopY();

                line.setStartX(startX + offsetX);
                line.setStartY(startY + offsetY);
                line.setStopX(stopX + offsetX);
                line.setStopY(stopY + offsetY);
                break;
        }
    }

    /**
     * This method will create an element based on the current class name.
     *
     * @param parser the parser currently reading the SVG syntax
     * @param venueMapEngine the venue map engine being used
     * @return The created element, or null.
     */
    private static Element createElement(XmlPullParser parser, M venueMapEngine) {
        String classNameCSS = parser.getAttributeValue(null, "class");
        Element element = null;

        if (classNameCSS != null) {
            try {
                // Class names match exactly and are case-sensitive. Both parking-lot names map to
                // the same class, and only Units and LBox read IDs. Any other name becomes a
                // custom element.
                switch (classNameCSS) {
                    case "Units":
                        // newInstance needs an accessible no-argument constructor. Instantiation
                        // failures are printed and leave element null.
                        element = (Element) venueMapEngine.classLib.unitClass.newInstance();
                        parseElementIds(parser, element);
                        break;
                    case "Elevators":
                        element = (Element) venueMapEngine.classLib.elevatorsClass.newInstance();
                        break;
                    case "Escalators":
                        element = (Element) venueMapEngine.classLib.escalatorClass.newInstance();
                        break;
                    case "Stairs":
                        element = (Element) venueMapEngine.classLib.stairClass.newInstance();
                        break;
                    case "Background":
                        element = (Element) venueMapEngine.classLib.backgroundClass.newInstance();
                        break;
                    case "Restrooms":
                        element = (Element) venueMapEngine.classLib.restroomClass.newInstance();
                        break;
                    case "Corridor-Indoor":
                        element = (Element) venueMapEngine.classLib.corridorClass.newInstance();
                        break;
                    case "Obstacles":
                        element = (Element) venueMapEngine.classLib.obstacleClass.newInstance();
                        break;
                    case "Streets-SmallAlleys":
                        element = (Element) venueMapEngine.classLib.streetSmallAlleyClass.newInstance();
                        break;
                    case "Streets-Major":
                        element = (Element) venueMapEngine.classLib.streetMajorClass.newInstance();
                        break;
                    case "Streets-Minor":
                        element = (Element) venueMapEngine.classLib.streetMinorClass.newInstance();
                        break;
                    case "Interior-ParkingLots":
                        element = (Element) venueMapEngine.classLib.parkingLotClass.newInstance();
                        break;
                    case "Parking-Lots":
                        element = (Element) venueMapEngine.classLib.parkingLotClass.newInstance();
                        break;
                    case "Mall-Boundary":
                        element = (Element) venueMapEngine.classLib.mallBoundaryClass.newInstance();
                        break;
                    case "Kiosks":
                        element = (Element) venueMapEngine.classLib.kioskClass.newInstance();
                        break;
                    case "LBox":
                        element = (Element) venueMapEngine.classLib.unitLabelClass.newInstance();
                        parseElementIds(parser, element);
                        break;
                    case "CustomArtLayer-1":
                        element = (Element) venueMapEngine.classLib.customArtLayer1.newInstance();
                        break;
                    case "CustomArtLayer-2":
                        element = (Element) venueMapEngine.classLib.customArtLayer2.newInstance();
                        break;
                    case "CustomArtLayer-3":
                        element = (Element) venueMapEngine.classLib.customArtLayer3.newInstance();
                        break;
                    case "CustomArtLayer-4":
                        element = (Element) venueMapEngine.classLib.customArtLayer4.newInstance();
                        break;
                    case "CustomArtLayer-5":
                        element = (Element) venueMapEngine.classLib.customArtLayer5.newInstance();
                        break;
                    case "CustomArtLayer-6":
                        element = (Element) venueMapEngine.classLib.customArtLayer6.newInstance();
                        break;
                    default:
                        element = (Element) venueMapEngine.classLib.elementCustomClass.newInstance();
                        Log.w(SVGParser.class.getSimpleName(), "Created custom element with name : " + classNameCSS);
                        break;
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return element;
    }

    /**
     * This method will parse element IDs (waypointID + destinationID) of an Element.
     *
     * @param parser the parser currently reading the SVG syntax
     * @param element the element at which the IDs are being parsed
     */
    private static void parseElementIds(XmlPullParser parser, Element element) {
        // Units read "data-unit" and "waypoint-unit", and every other element reads the "-lbox"
        // attributes.
        String datasetWaypoint = element instanceof Unit ? "waypoint-unit" : "waypoint-lbox";
        String datasetDestination = element instanceof Unit ? "data-unit" : "data-lbox";

        if(element instanceof IPreProcessedElem){
            IPreProcessedElem preProcessedElem = (IPreProcessedElem) element;
            String destinationIDsStr = parser.getAttributeValue(null, datasetDestination);
            if(destinationIDsStr != null){
                // Values are comma-separated integers, e.g. "12,34" gives {12, 34}. Spaces or
                // empty entries throw NumberFormatException, which reaches parseMaps and ends the
                // map parse.
                String[] destinationIDsStrList = destinationIDsStr.split(",");
                int[] destinationIDs = new int[destinationIDsStrList.length];
                for (int i = 0; i < destinationIDsStrList.length; i++) {
                    destinationIDs[i] = Integer.parseInt(destinationIDsStrList[i]);
                }
                preProcessedElem.setDestinationIDs(destinationIDs);
            }

            String waypointIDsStr = parser.getAttributeValue(null, datasetWaypoint);
            if(waypointIDsStr != null){
                String[] waypointIDsStrList = waypointIDsStr.split(",");
                int[] waypointIDs = new int[waypointIDsStrList.length];
                for (int i = 0; i < waypointIDsStrList.length; i++) {
                    waypointIDs[i] = Integer.parseInt(waypointIDsStrList[i]);
                }
                preProcessedElem.setWaypointIDs(waypointIDs);
            }
        }
    }

    /**
     * This method will parse the CSS classes of a style tag into render styles.
     *
     * @param parser the parser currently reading the SVG syntax
     * @param parsedSVG the parsedSVG that stores the render styles
     */
    private static void parseStyles(XmlPullParser parser, ParsedSVG parsedSVG)throws XmlPullParserException, IOException{
        // Must be called on the <style> start tag. It consumes events up to the next end tag.
        parser.require(XmlPullParser.START_TAG, null, "style");

        while (parser.next() != XmlPullParser.END_TAG) {
            String styles = parser.getText();
            String regex = "\\.[-[aA-zZ][0-9]]*\\{.*\\}";
            // '.' does not cross line breaks, so each match lies within one line, from a
            // '.'-prefixed name to the last '}' on that line.
            Matcher matchClass = Pattern.compile(regex).matcher(styles);
            ArrayList<String> cssBlocks = new ArrayList<>();

            while (matchClass.find()) {
                String item = matchClass.group(0);
                // Label box styles are skipped
                if(item.toLowerCase().indexOf("lbox") <= -1){
                    cssBlocks.add(item);
                }
            }

            for (int i = 0; i < cssBlocks.size(); i++) {
                String curStyle = cssBlocks.get(i);

                // Get class name
                String className = null;
                // The class name is everything between the leading '.' and the first '{'.
                regex = "\\.([^\\{]*)";
                matchClass = Pattern.compile(regex).matcher(curStyle);

                if (matchClass.find()) {
                    className= matchClass.group(1);

                    String fillStr = null;
                    String opacity = null;

                    // Parse fill properties
                    regex = "fill:" + "([^;}]*)";
                    Matcher matchFill = Pattern.compile(regex).matcher(curStyle);
                    if (matchFill.find()) {
                        fillStr = matchFill.group(1);
                    }

                    // Parse opacity properties
                    regex = "(?<!stroke-)opacity:" + "(\\d*\\.?\\d*)";
                    Matcher matchOpacity = Pattern.compile(regex).matcher(curStyle);
                    if (matchOpacity.find()) {
                        opacity = matchOpacity.group(1);
                    }

                    // Apply Fill properties
                    if (fillStr != null && fillStr.isEmpty()) {
                        fillStr = null;
                    }
                    if (opacity != null && opacity.isEmpty()) {
                        opacity = null;
                    }
                    if (fillStr == null) {
                        if (opacity != null) {
                            // Opacity without a fill falls back to black, and "none" drops both
                            // fill and opacity.
                            fillStr = "#000000";
                        }
                    } else if (fillStr.equals("none")) {
                        fillStr = null;
                        opacity = null;
                    }

                    String strokeStr = null;
                    String strokeWidth = null;
                    String strokeOpacity = null;

                    // Parse Stroke Properties
                    regex = "stroke:" + "([^;}]*)";
                    Matcher matchStroke = Pattern.compile(regex).matcher(curStyle);
                    if (matchStroke.find()) {
                        strokeStr = matchStroke.group(1);
                    }

                    regex = "stroke-width:" + "(\\d*\\.?\\d*)";
                    Matcher matchStrokeWidth = Pattern.compile(regex).matcher(curStyle);
                    if (matchStrokeWidth.find()) {
                        strokeWidth = matchStrokeWidth.group(1);
                    }

                    regex = "stroke-opacity:" + "(\\d*\\.?\\d*)";
                    Matcher matchStrokeOpacity = Pattern.compile(regex).matcher(curStyle);
                    if (matchStrokeOpacity.find()) {
                        strokeOpacity = matchStrokeOpacity.group(1);
                    }

                    // Apply Stroke Properties
                    if (strokeStr != null && strokeStr.isEmpty()) {
                        strokeStr = null;
                    }
                    if (strokeWidth != null && strokeWidth.isEmpty()) {
                        strokeWidth = null;
                    }
                    if (strokeOpacity != null && strokeOpacity.isEmpty()) {
                        strokeOpacity = null;
                    }
                    // Stroke width and opacity only count with a stroke color. Without one, or
                    // with "none", no stroke paint is made.
                    if (strokeStr == null) {
                        strokeWidth = null;
                        strokeOpacity = null;
                    } else if (strokeStr.equals("none")) {
                        strokeStr = null;
                        strokeWidth = null;
                        strokeOpacity = null;
                    }

                    RenderStyle renderStyle = new RenderStyle(className, null);

                    // Set Paint Fills & Style
                    if (fillStr != null) {
                        renderStyle.paintFill = new Paint();
                        renderStyle.paintFill.setStyle(Paint.Style.FILL);
                        renderStyle.paintFill.setAntiAlias(true);

                        try{
                            // An unparseable color is printed and the paint keeps its default
                            // color.
                            int color = Color.parseColor(fillStr);
                            renderStyle.paintFill.setColor(color);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (opacity != null) {
                            try {
                                // Opacity 0..1 maps to alpha 0..255, truncated, so 0.5 gives 127.
                                int alpha = (int) (Float.parseFloat(opacity) * 255);
                                renderStyle.paintFill.setAlpha(alpha);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Set Paint Style & Stroke
                    if (strokeStr != null) {
                        renderStyle.paintStroke = new Paint();
                        renderStyle.paintStroke.setStyle(Paint.Style.STROKE);
                        renderStyle.paintStroke.setAntiAlias(true);

                        try {
                            int color = Color.parseColor(strokeStr);
                            renderStyle.paintStroke.setColor(color);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (strokeOpacity != null) {
                            try {
                                int opacityInt = (int) (Float.parseFloat(strokeOpacity) * 255);
                                renderStyle.paintStroke.setAlpha(opacityInt);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        if (strokeWidth != null) {
                            try {
                                renderStyle.setStrokeWidth(Float.parseFloat(strokeWidth));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // A style is added for every class block, even when neither paint was created.
                    parsedSVG.renderStyles.add(renderStyle);
                }
            }
        }
    }

    /**
     * This method will parse a circle.
     *
     * @param parser the parser reading the SVG syntax.
     */
    private static Circle parseCircle(XmlPullParser parser) {
        // Setup Circle
        Circle circle = new Circle();

        //start with defaults and change if needed
        float x = 0, y = 0, r = 0;

        // Loop through attributes
        for (int j = 0; j < parser.getAttributeCount(); j++) {
            String curAttr = parser.getAttributeName(j);

            // Attribute names match exactly. Missing ones stay 0, and a malformed number throws
            // NumberFormatException.
            switch (curAttr) {
                case "cx":
                    x = Float.parseFloat(parser.getAttributeValue(null, curAttr));
                    break;
                case "cy":
                    y = Float.parseFloat(parser.getAttributeValue(null, curAttr));
                    break;
                case "r":
                    r = Float.parseFloat(parser.getAttributeValue(null, curAttr));
                    break;
            }
        }

        // Build Circle
        circle.setX(x);
        circle.setY(y);
        circle.setRadius(r);

        return circle;
    }

    /**
     * This method will parse an elipse.
     *
     * @param parser the parser reading the SVG syntax
     */
    private static Oval parseEllipse(XmlPullParser parser) {
        // Setup Oval
        Oval oval = new Oval();

        //start with defaults and change if needed
        float cx = 0, cy = 0, rx = 0, ry = 0;

        // Loop through attributes
        for (int j = 0; j < parser.getAttributeCount(); j++) {
            String curAttr = parser.getAttributeName(j);

            switch (curAttr) {
                case "cx":
                    cx = Float.parseFloat(parser.getAttributeValue(null, curAttr));
                    break;
                case "cy":
                    cy = Float.parseFloat(parser.getAttributeValue(null, curAttr));
                    break;
                case "rx":
                    rx = Float.parseFloat(parser.getAttributeValue(null, curAttr));
                    break;
                case "ry":
                    ry = Float.parseFloat(parser.getAttributeValue(null, curAttr));
                    break;
            }
        }

        // Build Oval
        oval.setRectF(new RectF(cx - rx, cy - ry, cx + rx, cy + ry));

        return oval;
    }

    /**
     * This method will parse a rectangle.
     *
     * @param parser the parser reading the SVG syntax
     */
    private static Rectangle parseRect(XmlPullParser parser) {
        // Setup rect
        Rectangle rect = new Rectangle();

        //start with defaults and change if needed
        float x = 0, y = 0, width = 0, height = 0;

        // Loop through attributes
        for (int j = 0; j < parser.getAttributeCount(); j++) {
            String curAttr = parser.getAttributeName(j);

            switch (curAttr) {
                case "x":
                    x = Float.parseFloat(parser.getAttributeValue(null, curAttr));
                    break;
                case "y":
                    y = Float.parseFloat(parser.getAttributeValue(null, curAttr));
                    break;
                case "width":
                    width = Float.parseFloat(parser.getAttributeValue(null, curAttr));
                    break;
                case "height":
                    height = Float.parseFloat(parser.getAttributeValue(null, curAttr));
                    break;
            }
        }

        // Build rectangle
        rect.setLeft(x);
        rect.setTop(y);
        rect.setRight(x + width);
        rect.setBottom(y + height);

        return rect;
    }

    /**
     * This method will parse an rectangle that repesents a label.
     *
     * @param parser the parser reading the SVG syntax
     * @param element the element at which the lBox is being parsed
     */
    private static void parseLBox(XmlPullParser parser, Element element) {
        String transform = null;

        // Dimensions
        float x = 0, y = 0, width = 0, height = 0;

        // Loop through attributes
        for (int j = 0; j < parser.getAttributeCount(); j++) {
            String curAttr = parser.getAttributeName(j);

            // Names are lowercased here, unlike in the other shape parsers.
            switch (curAttr.toLowerCase()) {
                case "x":
                    x = Float.parseFloat(parser.getAttributeValue(null, curAttr));
                    break;
                case "y":
                    y = Float.parseFloat(parser.getAttributeValue(null, curAttr));
                    break;
                case "width":
                    width = Float.parseFloat(parser.getAttributeValue(null, curAttr));
                    break;
                case "height":
                    height = Float.parseFloat(parser.getAttributeValue(null, curAttr));
                    break;
                case "transform":
                    transform = parser.getAttributeValue(null, curAttr);
                    break;
            }
        }

        Point[] tmpLBox = new Point[4];
        for (int i = 0; i < 4; i++) {
            tmpLBox[i] = new Point(0d, 0d, 0d);
        }

        // Build lBox
        tmpLBox[0].x = x;
        tmpLBox[0].y = y;
        tmpLBox[1].x = x + width;
        tmpLBox[1].y = y;
        tmpLBox[2].x = x + width;
        tmpLBox[2].y = y + height;
        tmpLBox[3].x = x;
        tmpLBox[3].y = y + height;

        if (transform != null) {
            // The raw matrix is kept on the label. applyTransform then sets the element's
            // translation, rotation and scale around the box center.
            Matrix m1 = parseTransform(transform);
            ((UnitLabel) element).lBoxMatrix = m1;

            // This must run before the corner loop, which reads the rotation it sets.
            applyTransform(element, x + (width * 0.5f), y + (height * 0.5f), transform);
            Helpers wayfindingHelpers = new Helpers();

            Point[] tmpRotLBox = new Point[4];
            for (int i = 0; i < 4; i++) {
                tmpRotLBox[i] = new Point(0d, 0d, 0d);
            }

            // Rotate the corners around the center of the box
            for (int i = 0; i < 4; i++) {
                Point rotPivot = new Point(x + (width * 0.5f), y + (height * 0.5f), 0);
                // Corners turn about the box center by the element rotation, converted from
                // degrees to radians.
                tmpRotLBox[i] = wayfindingHelpers.rotatePoint(tmpLBox[i], rotPivot, Math.toRadians(element.getTransform().getRotation()));
            }

            tmpLBox[0].x = tmpRotLBox[0].x;
            tmpLBox[0].y = tmpRotLBox[0].y;
            tmpLBox[1].x = tmpRotLBox[1].x;
            tmpLBox[1].y = tmpRotLBox[1].y;
            tmpLBox[2].x = tmpRotLBox[2].x;
            tmpLBox[2].y = tmpRotLBox[2].y;
            tmpLBox[3].x = tmpRotLBox[3].x;
            tmpLBox[3].y = tmpRotLBox[3].y;
        }else{
            element.getTransform().setTranslationX(x + (width * 0.5f));
            element.getTransform().setTranslationY(y + (height * 0.5f));
        }

        ((UnitLabel) element).lBox = tmpLBox;

        // Make the label's width its longer side, turning it upright if needed
        if (height > width) {
            float tmpWidth = width;
            width = height;
            height = tmpWidth;

            // Adding 270 and reducing by 180 turns the label a quarter turn and keeps it in [0,
            // 180) for non-negative rotations. So 0 gives 90, 90 gives 0, and 30 gives 120.
            float rotation = (element.getTransform().getRotation() + 90 + 180) % 180;
            element.getTransform().setRotation(rotation);
        }

        ((UnitLabel) element).setWidth(width);
        ((UnitLabel) element).setHeight(height);
    }

    /**
     * This method will parse a line.
     *
     * @param parser the parser reading the SVG syntax
     */
    private static Line parseLine(XmlPullParser parser) {
        // Setup Line
        Line line = new Line();

        //start with defaults and change if needed
        float x1 = 0, y1 = 0, x2 = 0, y2 = 0;

        // Loop through attributes
        for (int j = 0; j < parser.getAttributeCount(); j++) {
            String curAttr = parser.getAttributeName(j);

            switch (curAttr) {
                case "x1":
                    x1 = Float.parseFloat(parser.getAttributeValue(null, "x1"));
                    break;
                case "y1":
                    y1 = Float.parseFloat(parser.getAttributeValue(null, "y1"));
                    break;
                case "x2":
                    x2 = Float.parseFloat(parser.getAttributeValue(null, "x2"));
                    break;
                case "y2":
                    y2 = Float.parseFloat(parser.getAttributeValue(null, "y2"));
                    break;
            }
        }

        // Build Line
        line.setStartX(x1);
        line.setStartY(y1);
        line.setStopX(x2);
        line.setStopY(y2);

        return line;
    }

    /**
     * This method will parse a polygon.
     *
     * @param parser the parser reading the SVG syntax
     */
    private static Polygon parsePolygon(XmlPullParser parser) {
        // Setup Polygon
        Polygon polygon = new Polygon();

        //start with defaults and change if needed
        String points = null;

        // Loop through attributes
        for (int j = 0; j < parser.getAttributeCount(); j++) {
            String curAttr = parser.getAttributeName(j);

            switch (curAttr) {
                case "points":
                    points = parser.getAttributeValue(null, "points");
                    break;
            }
        }

        // Build Polygon
        if (points != null) {
            // Tokens are split on whitespace. An "x,y" token adds both values and a lone number
            // adds one, so "0,0 10,0 10,10" and "0 0 10 0 10 10" give the same flat list.
            String[] pointsStrings = points.split("\\s+");
            ArrayList<Float> pointsF = new ArrayList<>();
            for (int j = 0; j < pointsStrings.length; j++) {
                String pointsXY[] = pointsStrings[j].split(",");
                if (pointsXY.length > 1) {
                    pointsF.add(Float.parseFloat(pointsXY[0]));
                    pointsF.add(Float.parseFloat(pointsXY[1]));
                } else {
                    pointsF.add(Float.parseFloat(pointsXY[0]));
                }
            }
            polygon.setPathFromPoints(pointsF);
        }

        return polygon;
    }

    /**
     * This method will parse a polyline.
     *
     * @param parser the parser reading the SVG syntax
     */
    private static JPath parsePolyline(XmlPullParser parser) {
        // Setup Polyline
        JPath polyline = new JPath();

        //start with defaults and change if needed
        String points = null;

        // Loop through attributes
        for (int j = 0; j < parser.getAttributeCount(); j++) {
            String curAttr = parser.getAttributeName(j);
            switch (curAttr) {
                case "points":
                    points = parser.getAttributeValue(null, "points");
                    break;
            }
        }

        // Build Polyline
        if (points != null) {
            // Commas and whitespace both separate numbers, so "0,0 10,0" and "0 0 10 0" give the
            // same points. The first pair starts the path with moveTo.
            String[] pointsStr = points.trim().split("[\\s,]+");
            Path path = new Path();

            for (int j = 0; j + 1 < pointsStr.length; j += 2) {
                float x = Float.parseFloat(pointsStr[j]);
                float y = Float.parseFloat(pointsStr[j + 1]);

                if (j == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }

            polyline.setPath(path);
        }

        return polyline;
    }

    /**
     * This method will parse a path.
     *
     * @param parser the parser reading the SVG syntax
     */
    private static JPath parsePath(XmlPullParser parser) {
        // Read the path data
        String d = null;

        // Loop through attributes
        for (int j = 0; j < parser.getAttributeCount(); j++) {
            String curAttr = parser.getAttributeName(j);
            switch (curAttr) {
                case "d":
                    d = parser.getAttributeValue(null, "d");
                    break;
            }
        }

        // Setup Polyline
        JPath polyline = new JPath();

        // Without a d attribute, the JPath gets no path here.
        if (d != null) {
            Path path = parsePathData(d);
            polyline.setPath(path);
        }
        return polyline;
    }

    /**
     * This method will parse <use>.
     *
     * @param parser the parser reading the SVG Syntax.
     */
    private static Use parseUse(XmlPullParser parser) {
        // Dimensions
        float x = 0, y = 0, width = 0, height = 0;

        // Loop through attributes
        for (int j = 0; j < parser.getAttributeCount(); j++) {
            String curAttr = parser.getAttributeName(j);

            switch (curAttr) {
                case "x":
                    x = Float.parseFloat(parser.getAttributeValue(null, curAttr));
                    break;
                case "y":
                    y = Float.parseFloat(parser.getAttributeValue(null, curAttr));
                    break;
                case "width":
                    width = Float.parseFloat(parser.getAttributeValue(null, curAttr));
                    break;
                case "height":
                    height = Float.parseFloat(parser.getAttributeValue(null, curAttr));
                    break;
            }
        }

        // Build Use
        Use use = new Use();

        // Namespace processing is off in parseMaps, so the prefixed name matches as written. A
        // missing xlink:href throws below.
        String href = parser.getAttributeValue(null, "xlink:href");
        // The first character of href, such as '#', is dropped, so "#a" looks up "a".
        MultiShape multiShape = SymbolsLib.getSymbol(href.substring(1, href.length()));

        // Apply svgSymbol to use, if svgSymbol exists
        if (multiShape != null) {
            use.setShape(multiShape);
            use.setX(x);
            use.setY(y);
            use.setWidth(width);
            use.setHeight(height);
            // Position and size stay unset when the symbol is not found.
            applyShapeTransform(parser, use);
        }

        return use;
    }

    /**
     * This method will parse path syntax into a Path.
     *
     * @param pathData the syntax to parse
     */
    private static Path parsePathData(String pathData) {
        // Find end of command
        int n = pathData.length();
        ParserHelper ph = new ParserHelper(pathData, 0);
        ph.skipWhitespace();
        Path p = new Path();
        float lastX = 0;
        float lastY = 0;
        float lastXc = 0;
        float lastYc = 0;
        float subPathStartX = 0;
        float subPathStartY = 0;
        // prevCmd stays 0 until the first command letter, so numbers before any letter are
        // skipped.
        char prevCmd = 0;

        // Loop through commands
        while (ph.pos < n) {
            char cmd = pathData.charAt(ph.pos);

            // Check if command is implied
            switch (cmd) {
                case '-':
                case '+':
                case '.':
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    // Implied command: repeat the previous one, a moveto continues as a lineto
                    if (prevCmd == 'm' || prevCmd == 'M') {
                        // This drops to the lineto of the same case, since 'M' - 1 is 'L' and 'm'
                        // - 1 is 'l'. So "M10 10 20 20" draws a line to (20, 20).
                        cmd = (char) (prevCmd - 1);
                    } else if (prevCmd == 'c' || prevCmd == 'C'
                            || prevCmd == 'l' || prevCmd == 'L'
                            || prevCmd == 'a' || prevCmd == 'A'
                            || prevCmd == 'h' || prevCmd == 'H'
                            || prevCmd == 'v' || prevCmd == 'V'
                            || prevCmd == 's' || prevCmd == 'S'
                            || prevCmd == 'q' || prevCmd == 'Q'
                            || prevCmd == 't' || prevCmd == 'T') {
                        cmd = prevCmd;
                    } else {
                        // No repeatable command, skip the character
                        ph.advance();
                        // The digit itself becomes prevCmd, so it matches no command below.
                        // Following digits are then skipped one character at a time until a
                        // command letter appears.
                        prevCmd = cmd;
                    }
                    break;

                default:
                    // Command specified
                    // Skip the command character
                    ph.advance();
                    prevCmd = cmd;
                    break;
            }

            // Parse and execute command
            float curX = lastX;
            float curY = lastY;
            float nextX = 0;
            float nextY = 0;
            boolean isSmoothCurve = false;
            switch (cmd) {
                case 'M':
                case 'm': {
                    nextX = ph.nextFloat();
                    nextY = ph.nextFloat();
                    if (cmd == 'm') {
                        subPathStartX = lastX + nextX;
                        subPathStartY = lastY + nextY;
                        p.rMoveTo(nextX, nextY);
                        lastX += nextX;
                        lastY += nextY;
                    } else {
                        subPathStartX = nextX;
                        subPathStartY = nextY;
                        p.moveTo(nextX, nextY);
                        lastX = nextX;
                        lastY = nextY;
                    }
                    break;
                }
                case 'Z':
                case 'z': {
                    p.close();
                    // Path is now back to its start coordinates, but ending a new subpath
                    nextX = subPathStartX;
                    nextY = subPathStartY;
                    // The explicit moveTo starts the next subpath at the closed subpath's start,
                    // which is where following relative commands measure from.
                    p.moveTo(nextX, nextY);
                    lastX = nextX;
                    lastY = nextY;
                    break;
                }
                case 'L':
                case 'l': {
                    nextX = ph.nextFloat();
                    nextY = ph.nextFloat();
                    if (cmd == 'l') {
                        p.rLineTo(nextX, nextY);
                        lastX += nextX;
                        lastY += nextY;
                    } else {
                        p.lineTo(nextX, nextY);
                        lastX = nextX;
                        lastY = nextY;
                    }
                    break;
                }
                case 'H':
                case 'h': {
                    nextX = ph.nextFloat();
                    if (cmd == 'h') {
                        p.rLineTo(nextX, 0);
                        lastX += nextX;
                    } else {
                        // Absolute H keeps the current y, which curY holds from before this
                        // command.
                        p.lineTo(nextX, curY);
                        lastX = nextX;
                    }
                    break;
                }
                case 'V':
                case 'v': {
                    nextY = ph.nextFloat();
                    if (cmd == 'v') {
                        p.rLineTo(0, nextY);
                        lastY += nextY;
                    } else {
                        p.lineTo(curX, nextY);
                        lastY = nextY;
                    }
                    break;
                }
                case 'C':
                case 'c': {
                    float curveX1 = ph.nextFloat();
                    float curveY1 = ph.nextFloat();
                    float curveX2 = ph.nextFloat();
                    float curveY2 = ph.nextFloat();
                    nextX = ph.nextFloat();
                    nextY = ph.nextFloat();
                    if (cmd == 'c') {
                        curveX1 += curX;
                        curveY1 += curY;
                        curveX2 += curX;
                        curveY2 += curY;
                        nextX += curX;
                        nextY += curY;
                    }
                    p.cubicTo(curveX1, curveY1, curveX2, curveY2, nextX, nextY);
                    lastXc = curveX2;
                    lastYc = curveY2;
                    lastX = nextX;
                    lastY = nextY;
                    isSmoothCurve = true;
                    break;
                }
                case 'S':
                case 's': {
                    // Reflects the previous second control point through the current point, as S
                    // requires. Example: current point (10, 10) and last control point (6, 8) give
                    // (14, 12).
                    float precedingControlX = 2 * lastX - lastXc;
                    float precedingControlY = 2 * lastY - lastYc;
                    float curveX2 = ph.nextFloat();
                    float curveY2 = ph.nextFloat();
                    nextX = ph.nextFloat();
                    nextY = ph.nextFloat();
                    if (cmd == 's') {
                        curveX2 += curX;
                        curveY2 += curY;
                        nextX += curX;
                        nextY += curY;
                    }
                    p.cubicTo(precedingControlX, precedingControlY, curveX2, curveY2, nextX, nextY);
                    lastXc = curveX2;
                    lastYc = curveY2;
                    lastX = nextX;
                    lastY = nextY;
                    isSmoothCurve = true;
                    break;
                }
                case 'Q':
                case 'q': {
                    float controlX = ph.nextFloat();
                    float controlY = ph.nextFloat();
                    nextX = ph.nextFloat();
                    nextY = ph.nextFloat();
                    if (cmd == 'q') {
                        controlX += curX;
                        controlY += curY;
                        nextX += curX;
                        nextY += curY;
                    }
                    p.quadTo(controlX, controlY, nextX, nextY);
                    lastXc = controlX;
                    lastYc = controlY;
                    lastX = nextX;
                    lastY = nextY;
                    isSmoothCurve = true;
                    break;
                }
                case 'T':
                case 't': {
                    // Reflects the previous control point through the current point, as S does.
                    float controlX = 2 * lastX - lastXc;
                    float controlY = 2 * lastY - lastYc;
                    nextX = ph.nextFloat();
                    nextY = ph.nextFloat();
                    if (cmd == 't') {
                        nextX += curX;
                        nextY += curY;
                    }
                    p.quadTo(controlX, controlY, nextX, nextY);
                    lastXc = controlX;
                    lastYc = controlY;
                    lastX = nextX;
                    lastY = nextY;
                    isSmoothCurve = true;
                    break;
                }
                case 'A':
                case 'a': {
                    float rx = ph.nextFloat();
                    float ry = ph.nextFloat();
                    float theta = ph.nextFloat();
                    // Arc flags are read as numbers and truncated toward zero, so 0.5 counts as
                    // unset and 1.5 as set.
                    int largeArc = (int) ph.nextFloat();
                    int sweepArc = (int) ph.nextFloat();
                    nextX = ph.nextFloat();
                    nextY = ph.nextFloat();
                    if (cmd == 'a') {
                        nextX += curX;
                        nextY += curY;
                    }
                    addArc(p, lastX, lastY, nextX, nextY, rx, ry, theta, largeArc, sweepArc);
                    lastX = nextX;
                    lastY = nextY;
                    // After an arc, the reflected control point for a following S is the arc's end
                    // point.
                    lastXc = nextX;
                    lastYc = nextY;
                    break;
                }
            }
            // Any command other than C, S, Q or T resets the control point to the current point. An
            // S or T that follows then reflects onto the current point itself.
            if (!isSmoothCurve) {
                lastXc = lastX;
                lastYc = lastY;
            }
            // Finished a command
            // Look for more parameters
            ph.skipWhitespace();
        }
        return p;
    }

    /**
     * Returns the angle in degrees between the vectors given as atan2 arguments.
     *
     * @param ux first argument of the first vector
     * @param uy second argument of the first vector
     * @param vx first argument of the second vector
     * @param vy second argument of the second vector
     *
     * @return the angle in degrees, within (-360, 360)
     */
    private static float vectorAngle(float ux, float uy, float vx, float vy) {
        double ta = Math.atan2(ux, uy);
        double tb = Math.atan2(vx, vy);
        return (float) Math.toDegrees(ta - tb) % 360;
    }

    /**
     * Appends an SVG elliptical arc from (px, py) to (qx, qy) to the path.
     *
     * @param p  the path on which the arc should be added
     * @param px x-coordinate of the start point
     * @param py y-coordinate of the start point
     * @param qx x-coordinate of the end point
     * @param qy y-coordinate of the end point
     * @param rx x-axis radius of the ellipse
     * @param ry y-axis radius of the ellipse
     * @param xAxisRotation x-axis rotation in degrees
     * @param largeArc the large arc flag
     * @param sweepArc the sweep flag
     */
    private static void addArc(Path p, float px, float py, float qx, float qy, float rx, float ry, float xAxisRotation, int largeArc, int sweepArc) {

        //
        // Elliptical arc implementation based on the SVG specification notes
        //

        // Check if radius is zero, in which case, append a straight line
        if ((rx == 0f) || (ry == 0f)) {
            // A zero radius turns the arc into a straight line to the end point.
            p.lineTo(qx, qy);
            return;
        }

        // Check if the starting and end points are identical, if so then skip
        if (qx == px && qy == py) {
            // Identical endpoints add nothing to the path.
            return;
        }

        // Negative radii behave as their magnitudes.
        rx = Math.abs(rx);
        ry = Math.abs(ry);

        // Convert angle from degrees to radians
        float psi = (float) Math.PI * xAxisRotation / 180.0f;
        float sinPsi = (float) Math.sin(psi);
        float cosPsi = (float) Math.cos(psi);

        // Compute the half distance between the current and the final point
        float dx2 = (px - qx) / 2.0f;
        float dy2 = (py - qy) / 2.0f;

        // x'1, y'1
        float x1 = (cosPsi * dx2 + sinPsi * dy2);
        // Rotates the half-chord by -xAxisRotation so the ellipse axes line up with x and y. All
        // center and angle math below runs in this frame.
        float y1 = (-sinPsi * dx2 + cosPsi * dy2);
        float dx1 = x1 * x1;
        float dy1 = y1 * y1;

        float Prx = rx * rx;
        float Pry = ry * ry;

        // Ensure radii are large enough
        float d = (dx1 / Prx + dy1 / Pry) * 1.001f;
        if (d > 1.0f) {
            float scale = (float) Math.sqrt(d);
            rx *= scale;
            ry *= scale;
            Prx = rx * rx;
            Pry = ry * ry;
        }

        // Center of the ellipse, first in the rotated frame, then in path coordinates
        int dir = (largeArc != sweepArc) ? 1 : -1;
        // The sign picks one of the two ellipse centers that pass through both points. It is
        // positive when exactly one of largeArc and sweepArc is set.
        float sqrt = dir * (float) Math.sqrt((Prx * Pry - Prx * dy1 - Pry * dx1) / (Pry * dx1 + Prx * dy1));
        float cx = rx * y1 * sqrt / ry;
        float cy = -sqrt * (ry * x1 / rx);
        float cx1 = cosPsi * cx - sinPsi * cy + (px + qx) / 2.0f;
        float cy1 = sinPsi * cx + cosPsi * cy + (py + qy) / 2.0f;

        // Obtain start angle and sweep angle
        float startAngle = vectorAngle(1, 0, (x1 - cx) / rx, (y1 - cy) / ry);
        float sweepAngle = vectorAngle((x1 - cx) / rx, (y1 - cy) / ry, (-x1 - cx) / rx, (-y1 - cy) / ry);
        // Sweep flag 0 needs a negative sweep and flag 1 a positive one. The full-turn correction
        // reverses the direction while keeping both endpoints.
        if (sweepArc == 0 && sweepAngle > 0) {
            sweepAngle -= 360;
        } else if (sweepArc != 0 && sweepAngle < 0) {
            sweepAngle += 360;
        }

        // Use Android's native arc support for simple case
        if ((xAxisRotation % 360) == 0) {
            // Add to path
            arcRect.set(cx1 - rx, cy1 - ry, cx1 + rx, cy1 + ry);
            // Path.arcTo without forceMoveTo joins the current point to the arc start with a
            // straight segment, so the arc continues the existing subpath.
            p.arcTo(arcRect, startAngle, sweepAngle);
        }
        else {
            // Build the transform
            // The order here is important
            arcRect.set(-rx, -ry, rx, ry);
            // Rotation is applied before translation, so the inverse first moves the ellipse
            // center to the origin and then undoes the rotation. Swapping the two post calls would
            // build the arc around a different point.
            arcMatrix.reset();
            arcMatrix.postRotate(xAxisRotation);
            arcMatrix.postTranslate(cx1, cy1);

            // Apply the transform to path
            arcMatrix.invert(arcInverse);
            // Path.transform maps every segment already in p, not only the new arc. The whole path
            // goes into the ellipse frame, the axis-aligned arc is appended there, and the whole
            // path is mapped back.
            p.transform(arcInverse);
            p.arcTo(arcRect, startAngle, sweepAngle);
            p.transform(arcMatrix);
        }
    }

    /**
     * Parse numbers from a str and returns an array of them.
     * Stops parsing when encountering a character that is not (start of) a
     * number
     *
     * @param str String from which to parse numbers
     *
     * @return Array of parsed floating point values
     */
    private static ParsedNumbers parseNumbers(String str) {
        int strLength = str.length();
        ArrayList<Float> numbers = new ArrayList<>();
        int startPos = 0;
        int endPos;
        boolean skipChar = false;

        // (We can assume that we're past any command character)
        // Loop over number starting positions
        for (endPos = 1; endPos < strLength; endPos++) {
            if (skipChar) {
                skipChar = false;
                continue;
            }

            char c = str.charAt(endPos);
            switch (c) {
                case '\n':
                case '\t':
                case ' ':
                case ',':
                case '-': {
                    // Example: "10,20)" yields 10 at the comma, skips the '2', yields 20 at ')'
                    // and returns endPos 5. "1-2" splits at the '-' into 1 and -2, because the
                    // sign stays with the new number.
                    String numStr = str.substring(startPos, endPos);
                    if (numStr.trim().length() > 0) {
                        numbers.add(Float.parseFloat(numStr));

                        // Keep the minus sign with the new number start position
                        // Ignore the comma or whitespace
                        startPos = (c == '-') ? endPos : (endPos + 1);

                        // ignore the character following comma or whitespace
                        skipChar = c != '-';
                    } else {
                        // Move past spaces even when they're not between two numbers
                        startPos++;
                    }
                    break;
                }
                case 'M':
                case 'm':
                case 'Z':
                case 'z':
                case 'L':
                case 'l':
                case 'H':
                case 'h':
                case 'V':
                case 'v':
                case 'C':
                case 'c':
                case 'S':
                case 's':
                case 'A':
                case 'a':
                case 'Q':
                case 'q':
                case 'T':
                case 't':
                case ')': {
                    // Command chars mark end of current number
                    String numStr = str.substring(startPos, endPos);
                    if (numStr.trim().length() > 0) {
                        numbers.add(Float.parseFloat(numStr));
                    }
                    // endPos is an index into str, which is the text after the function name, not
                    // into the full transform string.
                    return new ParsedNumbers(numbers, endPos);
                }
            }
        }

        // End of string.  Add number if exists
        String numStr = str.substring(startPos);
        // For an empty str the loop never runs, so the list stays empty and endPos stays 1.
        if (numStr.length() > 0) {
            try {
                numbers.add(Float.parseFloat(numStr));
            } catch (NumberFormatException nfe) {
                // A malformed trailing number is ignored
            }
            endPos = str.length();
        }
        return new ParsedNumbers(numbers, endPos);
    }

    /**
     * This method will parse a matrix.
     *
     * @param transform the transform to be parsed
     *
     * @return the parsed matrix
     */
    private static Matrix parseTransform(String transform) {
        // Only the leading function is read, and text after its closing parenthesis is not parsed.
        // An unrecognized prefix, or an argument count that does not fit, returns null.
        if (transform.startsWith("matrix(")) {
            String matchStr = "matrix(";
            ParsedNumbers ret = parseNumbers(transform.substring(matchStr.length()));
            if (ret.values.size() == 6) {
                Matrix matrix = new Matrix();
                // SVG lists the matrix column by column as a b c d e f, while Matrix.setValues
                // takes rows, so the array is [a c e; b d f; 0 0 1]. Example: "matrix(1 0 0 1 10
                // 5)" is a pure translation by (10, 5).
                matrix.setValues(new float[]{
                        ret.values.get(0), ret.values.get(2), ret.values.get(4),
                        ret.values.get(1), ret.values.get(3), ret.values.get(5),
                        0, 0, 1
                });
                return matrix;
            }
        } else if (transform.startsWith("translate(")) {
            String matchStr = "translate(";
            ParsedNumbers ret = parseNumbers(transform.substring(matchStr.length()));
            if (ret.values.size() > 0) {
                float tx = ret.values.get(0);
                // A single argument translates along x only.
                float ty = (ret.values.size() > 1) ? ret.values.get(1) : 0;
                Matrix matrix = new Matrix();
                matrix.postTranslate(tx, ty);
                return matrix;
            }
        } else if (transform.startsWith("scale(")) {
            String matchStr = "scale(";
            ParsedNumbers ret = parseNumbers(transform.substring(matchStr.length()));
            if (ret.values.size() > 0) {
                float sx = ret.values.get(0);
                float sy = (ret.values.size() > 1) ? ret.values.get(1) : sx;
                Matrix matrix = new Matrix();
                matrix.postScale(sx, sy);
                return matrix;
            }
        } else if (transform.startsWith("skewX(")) {
            String matchStr = "skewX(";
            ParsedNumbers ret = parseNumbers(transform.substring(matchStr.length()));
            if (ret.values.size() > 0) {
                float angle = ret.values.get(0);
                Matrix matrix = new Matrix();
                matrix.postSkew((float) Math.tan(Math.toRadians(angle)), 0);
                return matrix;
            }
        } else if (transform.startsWith("skewY(")) {
            String matchStr = "skewY(";
            ParsedNumbers ret = parseNumbers(transform.substring(matchStr.length()));
            if (ret.values.size() > 0) {
                float angle = ret.values.get(0);
                Matrix matrix = new Matrix();
                matrix.postSkew(0, (float) Math.tan(Math.toRadians(angle)));
                return matrix;
            }
        } else if (transform.startsWith("rotate(")) {
            String matchStr = "rotate(";
            ParsedNumbers ret = parseNumbers(transform.substring(matchStr.length()));
            if (ret.values.size() > 0) {
                float angle = ret.values.get(0);
                float cx = 0;
                float cy = 0;
                if (ret.values.size() > 2) {
                    cx = ret.values.get(1);
                    cy = ret.values.get(2);
                }
                Matrix matrix = new Matrix();
                matrix.postTranslate(-cx, -cy);
                // The angle is in degrees, as Matrix.postRotate takes it.
                matrix.postRotate(angle);
                matrix.postTranslate(cx, cy);
                return matrix;
            }
        }

        return null;
    }

    /**
     * This method will parse a viewbox.
     *
     * @param parser the parser that is reading the SVG syntax.
     */
    private static RectF parseViewBox(XmlPullParser parser) {

        // Setup Defaults
        RectF viewBox = new RectF();
        String viewBoxStr = parser.getAttributeValue(null, "viewBox");

        // Build viewbox
        if (viewBoxStr != null) {
            // Values must be separated by single spaces, and fewer than four values throws.
            String[] viewBoxVals = viewBoxStr.split(" ");
            float x = Float.parseFloat(viewBoxVals[0]);
            float y = Float.parseFloat(viewBoxVals[1]);
            float width = Float.parseFloat(viewBoxVals[2]);
            float height = Float.parseFloat(viewBoxVals[3]);
            // RectF.set takes left, top, right and bottom, so width and height are added to the
            // origin. For "0 0 100 50", centerX is 50 and centerY is 25.
            // Without a viewBox attribute the result is an empty rect at the origin.
            viewBox.set(x, y, x + width, y + height);
        }

        return viewBox;
    }

    /**
     * This method will apply a transform of a shape if any.
     *
     * @param element the element at which the transform should be applyed
     * @param transX the x translation
     * @param transY the y translation
     * @param transform the transform that should be applyed to the element
     */
    private static Matrix applyTransform(Element element, float transX, float transY, String transform){
        Matrix transformMatrix = parseTransform(transform);

        // preTranslate applies (transX, transY) before the parsed transform. The shape, already
        // centered on the origin, is first moved back to its own center and then transformed.
        // Example: center (50, 30) with "matrix(1 0 0 1 10 5)" gives translation (60, 35).
        transformMatrix.preTranslate(transX, transY);

        element.getTransform().setTranslationX(MatrixUtils.getTransX(transformMatrix));
        element.getTransform().setTranslationY(MatrixUtils.getTransY(transformMatrix));
        element.getTransform().setRotation(MatrixUtils.getRotDgrs(transformMatrix));
        element.getTransform().setScaleX(MatrixUtils.getScaleX(transformMatrix));
        element.getTransform().setScaleY(MatrixUtils.getScaleY(transformMatrix));

        return transformMatrix;
    }

    /**
     * This method will center a path based on its bounds.
     *
     * @param element the element that receives the path's center as translation
     * @param path the path that should be centered
     */
    private static Path centerPath(Element element, Path path){
        RectF pathBBox = new RectF();
        path.computeBounds(pathBBox, true);
        // pathBBox is a separate RectF, so its center read after the offset is still the old
        // center, and that becomes the translation. Example: bounds 10..30 by 0..20 move to
        // -10..10 by -10..10 with translation (20, 10).
        path.offset(-pathBBox.centerX(), -pathBBox.centerY());

        element.getTransform().setTranslationX(pathBBox.centerX());
        element.getTransform().setTranslationY(pathBBox.centerY());

        return path;
    }

    /**
     * This method will copy all of the attributes of the current tag into an element.
     *
     * @param parser the parser that is reading the SVG syntax.
     * @param element the element that the attributes will be copied to.
     */
    private static void copyAttributes(XmlPullParser parser, Element element){
        int attrCount = parser.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            String key = parser.getAttributeName(i);
            // Names are copied as the parser reports them, prefixes included, since parseMaps
            // turns namespace processing off.
            String value = parser.getAttributeValue(i);

            element.attributes.put(key, value);
        }
    }
}
