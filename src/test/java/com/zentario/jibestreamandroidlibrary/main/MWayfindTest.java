/*
 * Wayfinding on the sample venue, whose waypoints are numbered 1xx on Level 1 and 2xx on Level 2.
 * Each test starts M through SampleVenue and asks for a route between two waypoint IDs. It then
 * checks each floor leg's nodes, the floors, the mover taken, the cost, or the text directions
 * built from that route.
 */
package com.zentario.jibestreamandroidlibrary.main;

import android.app.Application;

import com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar.ASNode;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.astar.PathPerFloor;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.Path;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.dataObjects.PathType;
import com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections.TDInstruction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/**
 * The engine as a caller uses it, on the sample two-floor venue of the stand-in CMS (location 7:
 * Level 1 and Level 2, joined by centre stairs 106-206 and an east elevator 109-209), downloaded
 * by VenueDataService, M started on it, then wayfinding.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MWayfindTest {
    private M m;

    @Before
    public void startVenue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        m = SampleVenue.start(app, new EngineView(app));
    }

    /**
     * The lambda can only capture final locals, so it stores the legs in a one-slot array; the
     * slot is read as soon as wayfind returns, so this gives null unless the callback has run by
     * then.
     */
    private PathPerFloor[] route(int from, int to, boolean accessible) {
        final PathPerFloor[][] result = new PathPerFloor[1][];
        m.wayfind(m.getWaypointWithID(from), m.getWaypointWithID(to), accessible, p -> result[0] = p);
        return result[0];
    }

    /**
     * Node IDs of one leg in walking order, from its first point to its last.
     */
    private static List<Integer> ids(PathPerFloor floor) {
        List<Integer> ids = new ArrayList<>();
        for (ASNode n : floor.points) {
            ids.add(n.id);
        }
        return ids;
    }

    @Test
    public void routeAcrossFloorsTakesTheMover() {
        // Cafe Aroma (102, Level 1) to Sushi Bar (202, Level 2)
        PathPerFloor[] route = route(102, 202, false);

        assertEquals(2, route.length);
        // The Level 1 leg ends at the stairs node 106, and the Level 2 leg starts at its twin 206.
        assertEquals(Arrays.asList(102, 104, 103, 105, 106), ids(route[0]));
        assertEquals(Arrays.asList(206, 205, 202), ids(route[1]));
        // mapId is the floor's map ID, 101 and 102, while seq is its floor sequence, 1 and 2.
        assertEquals(101, route[0].mapId);
        assertEquals(1, route[0].seq);
        assertEquals(102, route[1].mapId);
        assertEquals(2, route[1].seq);
        // The first leg's pathType names the mover that leaves its floor.
        assertEquals("Stairs", route[0].pathType.description);
        // The second leg's first node links back across the floors to 106, over a stair edge.
        assertEquals(106, route[1].points[0].parent.id);
        assertEquals(PathType.PATH_TYPE_STAIR_CASE, route[1].points[0].usedEdgeTypeId);
        assertTrue(route[1].cost > route[0].cost);
    }

    @Test
    public void accessibleRouteAvoidsStairs() {
        PathPerFloor[] route = route(102, 202, true);

        assertEquals(2, route.length);
        // With stairs excluded the route walks on past 105 through 107 and 108 to the elevator 109
        // and comes out at 209.
        assertEquals(Arrays.asList(102, 104, 103, 105, 107, 108, 109), ids(route[0]));
        assertEquals(Arrays.asList(209, 208, 207, 205, 202), ids(route[1]));
        assertEquals("Elevator", route[0].pathType.description);
    }

    @Test
    public void noRouteBetweenUnconnectedWaypoints() {
        // close the stairs and the elevator: the floors are no longer joined
        for (Path p : m.venueData.paths) {
            // Every non-normal path, here the stairs and the elevator, gets status 0 while normal
            // paths keep theirs; the test relies on wayfind reading these statuses when called,
            // after M has started.
            p.status = p.type == PathType.PATH_TYPE_NORMAL_PATH ? p.status : 0;
        }

        PathPerFloor[] route = route(102, 202, false);

        // An unreachable target may come back as null or as no legs.
        assertTrue(route == null || route.length == 0);
        assertNull(m.getTextDirectionInstruction(false, 0, 0));
    }

    @Test
    public void textDirectionsForARoute() {
        // The route is discarded; the call matters because the text directions below are built
        // from the last route found.
        route(102, 202, true);

        ArrayList<ArrayList<TDInstruction>> directions = m.getTextDirectionInstruction(false, 0, 0);

        // One instruction list per floor leg.
        assertEquals(2, directions.size());
        ArrayList<TDInstruction> first = directions.get(0);
        ArrayList<TDInstruction> second = directions.get(1);
        assertEquals("With Cafe Aroma behind you, go Forward", first.get(0).output);
        assertEquals("Take Elevator Up, to Level 2", first.get(first.size() - 1).output);
        assertEquals("Arrive at Sushi Bar", second.get(second.size() - 1).output);
    }
}
