import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * An air unit. It patrols its waypoints; when its next time comes it locks a tile near it, or
 * takes the vehicle's place when the vehicle came near, and chases it: it dwells there, claims
 * the tile and patrols again. Touching the vehicle damages it. Shot down, it leaves the map.
 */
public final class AirActor extends Navigator {
    private final Vector waypoints = new Vector();
    private final State patrol = new PatrolBehavior(this);
    private final State chase = new ChaseBehavior(this);
    private final State attack = new AttackBehavior(this);
    int hitPoints = 3;
    // true while chasing
    private boolean active = false;
    // 0 approaching the target, 1 dwelling there, 2 and 3 shot down
    private int unitState = 0;
    private int stateTime = 0;
    // the centre of the chase target
    private int targetX;
    private int targetY;
    private int lockIndex = -1;
    private int waitUntil = 0;
    private int nextTime;
    private final int dwell = 4000;
    private Vehicle chaseTarget = null;

    /**
     * levelData: spawn tile x, y, then optional waypoint tiles. Without waypoints the unit patrols
     * at its spawn tile, brought inside the map.
     */
    AirActor(int[] levelData) {
        // Bottom-right corner of a 48 by 42 box centred on the spawn tile: tile (2, 1) gives 184,
        // 105, whose centre is 160, 84.
        super(levelData[0] * 64 + 56, levelData[1] * 56 + 49);
        width = 48;
        height = 42;
        speed = 5;
        // it notices a vehicle coming near its path within five tiles
        setRadius(320);
        // Waypoints are read in pairs from index 2, each at its tile centre; an odd trailing value
        // is ignored.
        for (int i = 2; i + 1 < levelData.length; i += 2) {
            waypoints.addElement(new Waypoint(levelData[i] * 64 + 32, levelData[i + 1] * 56 + 28));
        }
        if (waypoints.isEmpty()) {
            TileMap map = Game.levelMap;
            // Kept one tile inside each edge, so a spawn on column 0 patrols at column 1.
            int col = Math.min(Math.max(levelData[0], 1), map.width - 2);
            int row = Math.min(Math.max(levelData[1], 1), map.height - 2);
            waypoints.addElement(new Waypoint(col * 64 + 32, row * 56 + 28));
        }
        // The first chase can start no sooner than 4000 ms of game time after creation.
        nextTime = dwellTime(this);
    }

    public boolean isMovable() {
        return true;
    }

    public boolean isSelectable() {
        return true;
    }

    public void update() {
        if (state == chase || state == attack) {
            // the behaviour decides
        } else if (Game.frameTime > nextTime && Game.frameTime > waitUntil && pickTarget()) {
            changeState(chase);
        } else if (state != patrol) {
            changeState(patrol);
        }
        state.update();
    }

    // the vehicle when it came near, else a free tile within two tiles that it can lock
    private boolean pickTarget() {
        if (chaseTarget != null) {
            // The vehicle's centre taken at this moment; chaseTarget is cleared so one sighting
            // starts only one chase.
            targetX = chaseTarget.x - chaseTarget.width / 2;
            targetY = chaseTarget.y - chaseTarget.height / 2;
            chaseTarget = null;
            return true;
        }
        TileMap map = Game.levelMap;
        // A column within two of the unit's own, clamped to 1 through width - 1.
        int col = Math.min(Math.max((x - width / 2) / 64 + Draw.randomRange(-2, 2), 1), map.width - 1);
        int row = Math.min(Math.max((y - height / 2) / 56 + Draw.randomRange(-2, 2), 1), map.height - 1);
        int index = col + row * map.width;
        // A blocked tile, or one the map will not lock, is no target this frame.
        if ((map.tiles[index] & 0x1000) != 0 || !map.tryLock(index)) {
            return false;
        }
        // Kept so the lock can be released when the chase gives up or the unit is shot down.
        lockIndex = index;
        targetX = col * 64 + 32;
        targetY = row * 56 + 28;
        return true;
    }

    // per-frame upkeep: the motion its drawing reads, and whether the vehicle came near
    void tick() {
        // A sampleCount above 1 shows it moving; otherwise it is drawn standing, without the bob.
        motion.setSpeed(sampleCount > 1 ? speed : 0);
        int rating = isNear(Game.player);
        // Only ratings 1 and 3 mark the vehicle as the next chase target.
        if (rating == 1 || rating == 3) {
            chaseTarget = Game.player;
        }
    }

    // walks its centre by the offset; a chase that finds no way is given up
    void moveBy(int dx, int dy) {
        // The unlock must come before releaseTarget, which sets lockIndex to -1.
        if (steerTo(x + dx, y + dy) == 2 && state == chase) {
            Game.levelMap.unlock(lockIndex);
            releaseTarget(this);
        }
    }

    public void onCollide(MapActor other) {
        // Only a Vehicle may be passed here; any other MapActor throws ClassCastException.
        Vehicle vehicle = (Vehicle) other;
        vehicle.addDamage(5);
        vehicle.recoil();
    }

    public void onHitBy(int amount) {
        hitPoints -= amount;
        // The attack state is entered only once; later hits lower only hitPoints.
        if (hitPoints <= 0 && state != attack) {
            Game.levelMap.unlock(lockIndex);
            lockIndex = -1;
            changeState(attack);
        }
    }

    // the second row while chasing; it bobs while it moves
    public void drawMiddle(Graphics g, int x0, int y0) {
        // Switches between 0 and 1 every 200 ms of game time, which is every four frames.
        int bob = motion.speed > 0 ? Game.frameTime / 200 % 2 : 0;
        Draw.drawFrame(g, x0, y0 - bob, 75, Draw.frameAt(motion.facing, active ? 1 : 0));
    }

    static void setActive(AirActor a, boolean on) {
        a.active = on;
    }

    static void setState(AirActor a, int s) {
        a.unitState = s;
    }

    static int state(AirActor a) {
        return a.unitState;
    }

    static void setStateTime(AirActor a, int time) {
        a.stateTime = time;
    }

    static int centerX(AirActor a) {
        return a.targetX;
    }

    static int centerY(AirActor a) {
        return a.targetY;
    }

    // how long it dwells at a target before claiming it
    static int chaseDelay() {
        return 1500;
    }

    static int chaseMinDelay() {
        return 2000;
    }

    static int chaseMaxDelay() {
        return 6000;
    }

    static int lockIndex(AirActor a) {
        return a.lockIndex;
    }

    // the target is done with: back to patrol
    static void releaseTarget(AirActor a) {
        // A caller holding a lock must unlock it first, because the index is forgotten here.
        a.lockIndex = -1;
        a.changeState(a.patrol);
    }

    static void setWaitUntil(AirActor a, int time) {
        a.waitUntil = time;
    }

    static void setNextTime(AirActor a, int time) {
        a.nextTime = time;
    }

    static int getNextTime(AirActor a) {
        return a.nextTime;
    }

    static int dwellTime(AirActor a) {
        // An absolute game time: the current frame time plus 4000 ms.
        return Game.frameTime + a.dwell;
    }

    static Vector getWaypoints(AirActor a) {
        return a.waypoints;
    }
}
