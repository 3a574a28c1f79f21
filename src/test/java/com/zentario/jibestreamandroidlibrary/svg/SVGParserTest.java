/*
 * Feeds small inline SVG documents to SVGParser.parseMaps and parseIcon, using an M that is built
 * but never started. It checks the elements' transforms and shape bounds and the parsed render
 * styles. map wraps the content in an svg root, and placed adds an element's translation to its
 * path's bounds.
 */
package com.zentario.jibestreamandroidlibrary.svg;

import android.app.Application;
import android.graphics.Color;
import android.graphics.RectF;

import com.zentario.jibestreamandroidlibrary.elements.Element;
import com.zentario.jibestreamandroidlibrary.main.M;
import com.zentario.jibestreamandroidlibrary.math.Transform;
import com.zentario.jibestreamandroidlibrary.shapes.JPath;
import com.zentario.jibestreamandroidlibrary.shapes.Oval;
import com.zentario.jibestreamandroidlibrary.styles.RenderStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** SVGParser on small maps and icons, as M hands them over. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SVGParserTest {
	private final M m = new M(RuntimeEnvironment.getApplication());

	private SVGParser.ParsedSVG map(String content) {
		return SVGParser.parseMaps("<svg>" + content + "</svg>", m);
	}

	/** A path element's bounds where the map places it. */
	private static RectF placed(Element e) {
		// Only the translation is added, so these bounds are right only for elements with no
		// scale, rotation or skew.
		RectF bounds = new RectF();
		((JPath) e.getShape()).getPath().computeBounds(bounds, true);
		bounds.offset(e.getTransform().getTranslationX(), e.getTransform().getTranslationY());
		return bounds;
	}

	@Test
	public void transformsPlaceTheMapShapes() {
		List<Element> shapes = map("<circle class=\"Obstacles\" r=\"5\" transform=\"translate(10,20)\"/>"
				+ "<circle class=\"Obstacles\" r=\"5\" transform=\"scale(2)\"/>"
				+ "<circle class=\"Obstacles\" r=\"5\" transform=\"rotate(90 50 0)\"/>"
				+ "<circle class=\"Obstacles\" r=\"5\" transform=\"skewX(45)\"/>"
				+ "<ellipse class=\"Obstacles\" cx=\"40\" cy=\"30\" rx=\"10\" ry=\"5\"/>").elements;

		assertEquals(20, shapes.get(0).getTransform().getTranslationY(), 0.001f);
		assertEquals(2, shapes.get(1).getTransform().getScaleY(), 0.001f);
		Transform rotated = shapes.get(2).getTransform();
		// rotate(90 50 0) turns about (50, 0): (-50, 0) rotated by 90 degrees becomes (0, -50),
		// and adding back (50, 0) leaves the translation (50, -50).
		assertEquals(50, rotated.getTranslationX(), 0.001f);
		assertEquals(-50, rotated.getTranslationY(), 0.001f);
		// skewX(45) has the matrix columns (1, 0) and (1, 1); the length of the second, the square
		// root of 2, comes out as the Y scale.
		assertEquals((float) Math.sqrt(2), shapes.get(3).getTransform().getScaleY(), 0.001f);
		// The ellipse shape is centred on the origin, 20 by 10, and its centre cx becomes the
		// translation.
		assertEquals(new RectF(-10, -5, 10, 5), ((Oval) shapes.get(4).getShape()).getRectF());
		assertEquals(40, shapes.get(4).getTransform().getTranslationX(), 0.001f);
	}

	@Test
	public void pathDataAndPolylinesDrawEveryPart() {
		List<Element> shapes = map("<path class=\"Obstacles\" d=\"M0 0 Q25 50 50 0 T100 0\"/>"
				+ "<path class=\"Obstacles\" d=\"M0 0 L10 10 .5 20\"/>"
				+ "<path class=\"Obstacles\" d=\"M10 0 L20 0 m5 5 h5 z h-20\"/>"
				+ "<polyline class=\"Obstacles\" points=\"0 0 10 0 10 20\"/>").elements;

		// bounds hold the control points: (25, 50) and its reflection (75, -50)
		assertEquals(new RectF(0, -50, 100, 50), placed(shapes.get(0)));
		// The second coordinate pair after L is an implicit line to (0.5, 20), written with a
		// leading dot.
		assertEquals(new RectF(0, 0, 10, 20), placed(shapes.get(1)));
		// the closed subpath began at (25, 5), where the last line starts
		assertEquals(new RectF(5, 0, 30, 5), placed(shapes.get(2)));
		// The polyline's three points give the same 10 by 20 box.
		assertEquals(new RectF(0, 0, 10, 20), placed(shapes.get(3)));
	}

	@Test
	public void stylesKeepEachDeclarationAndIconsEachShape() throws Exception {
		List<RenderStyle> styles = map("<style>.Units{fill:#FF0000}\n"
				+ ".Kiosks{fill:#00FF00;stroke:#0000FF;stroke-opacity:0.5}</style>").renderStyles;

		assertEquals(Color.RED, styles.get(0).paintFill.getColor());
		// No fill opacity is given, so the fill stays opaque; stroke-opacity 0.5 gives 255 x 0.5 =
		// 127.5, stored as 127.
		assertEquals(255, styles.get(1).paintFill.getAlpha());
		assertEquals(127, styles.get(1).paintStroke.getAlpha());

		// Both rects, the plain one at x 0 and the foreground one at x 20, end up in the first
		// element, whose box spans 0 to 30.
		Element icon = SVGParser.parseIcon("<svg><rect width=\"10\" height=\"10\"/>"
				+ "<rect class=\"foreground\" x=\"20\" width=\"10\" height=\"10\"/></svg>").elements.get(0);
		assertEquals(new RectF(0, 0, 30, 10), icon.getShape().getBBox());
	}
}
