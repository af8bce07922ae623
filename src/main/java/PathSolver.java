/**
 * Finds a route of up to four points from an air unit's corner point to a target point, round
 * the blocked tiles (0x1000). Column 0 of samples is the start; failures, the routes that failed
 * so far, picks the route tried first.
 */
final class PathSolver {
    // the air unit's box, which every point of a route must keep clear of blocked tiles
    private static final int BOX_WIDTH = 48;
    private static final int BOX_HEIGHT = 42;

    /**
     * Returns how many points samples holds, 1 to 4, so samples needs at least four columns.
     */
    static int solve(int[][] samples, int x, int y, int x1, int y1, int failures) {
        // straight, the two L shapes, then detours two tiles to either side
        int[][] routes = new int[][]{
            {x1, y1},
            {x1, y, x1, y1},
            {x, y1, x1, y1},
            {x, y - 112, x1, y - 112, x1, y1},
            {x, y + 112, x1, y + 112, x1, y1},
            {x - 128, y, x - 128, y1, x1, y1},
            {x + 128, y, x + 128, y1, x1, y1}
        };
        // The start is written even when no route is found.
        samples[0][0] = x;
        samples[1][0] = y;
        for (int k = 0; k < routes.length; k++) {
            // Starting at failures rotates the order: after two failures the L shape through x, y1
            // is tried first.
            int[] route = routes[(failures + k) % routes.length];
            if (isClear(x, y, route)) {
                for (int i = 0; i < route.length / 2; i++) {
                    samples[0][i + 1] = route[i * 2];
                    samples[1][i + 1] = route[i * 2 + 1];
                }
                return route.length / 2 + 1;
            }
        }
        // no route: nothing to walk
        return 1;
    }

    private static boolean isClear(int x, int y, int[] route) {
        for (int i = 0; i < route.length; i += 2) {
            int dx = route[i] - x;
            int dy = route[i + 1] - y;
            // One check per 16 units or fewer along the longer axis, so a 100-unit leg takes 7
            // checks.
            int steps = Math.max(Math.abs(dx), Math.abs(dy)) / 16 + 1;
            for (int s = 1; s <= steps; s++) {
                // s starts at 1, so a leg's starting point is not checked again.
                if (isBlocked(x + dx * s / steps, y + dy * s / steps)) {
                    return false;
                }
            }
            x = route[i];
            y = route[i + 1];
        }
        return true;
    }

    // a point off the map is free
    private static boolean isBlocked(int px, int py) {
        TileMap map = Game.levelMap;
        int[] corners = new int[]{
            map.tileIndexAt(px, py), map.tileIndexAt(px - BOX_WIDTH, py),
            map.tileIndexAt(px, py - BOX_HEIGHT), map.tileIndexAt(px - BOX_WIDTH, py - BOX_HEIGHT)
        };
        for (int i = 0; i < corners.length; i++) {
            if (corners[i] != -1 && (map.tiles[corners[i]] & 0x1000) != 0) {
                return true;
            }
        }
        return false;
    }
}
