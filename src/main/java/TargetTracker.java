// keeps the highest priority slot among the actors inside the captured screen area
public final class TargetTracker {
    
    private static int target = -1;
    private static int targetPriority = -1;
    private static int cooldownEnd = 0;
    private static int left, top, right, bottom;

    // clear the target and the cooldown
    public static void reset() {
        target = -1;
        targetPriority = -1;
        cooldownEnd = 0;
    }

    // capture the current screen area to only target things actually visible
    public static void capture() {
        target = -1;
        targetPriority = -1;
        // The bounds are world coordinates of the screen edges, taken once per capture and used by
        // every later track call.
        left = Game.viewport.boundX(0);
        right = Game.viewport.boundX(Draw.screenWidth);
        top = Game.viewport.boundY(0);
        bottom = Game.viewport.boundY(Draw.screenHeight);        
    }

    // release the currently tracked target if one is set, and enter cooldown state
    public static void release() {
        if (target != -1) {
            // For 1000 time units after a release, targets of priority 6 or less are refused.
            cooldownEnd = Game.frameTime + 1000;
            Draw.releaseSlot(target);
            target = -1;
            targetPriority = -1;
        }
    }    
    
    // offer an actor with the slot's own priority
    public static void track(Actor actor, int slot) {
        trackWithPriority(actor, slot, -1);
    }

    // offer an actor; a negative priority means the slot's own priority
    public static void trackWithPriority(Actor actor, int slot, int priority) {  
        // only actors inside the captured screen area count
        if (left > actor.x ||
             actor.x - actor.width > right ||
             top > actor.y ||
             actor.y - actor.height > bottom) {
            return;
        }
        if (priority < 0) {
            priority = Draw.priorityOf(slot);
        }
        // below the threshold (127) a locked slot is skipped, and low
        // priorities wait for the cooldown to end
        if (priority < 127) {
            if (Draw.isLocked(slot)) {
                return;
            }
            // Farther than a quarter of the area's width or height from its centre loses one.
            if (Math.abs(actor.x - (right + left) / 2) > (right - left) / 4     // target not near center
                    || Math.abs(actor.y - (bottom + top) / 2) > (bottom - top) / 4) {
                priority--;
            }
            if (priority <= 6 && Game.frameTime <= cooldownEnd) {
                return;
            }
        }
        // On equal priority the first slot offered keeps the target.
        if (priority > targetPriority) {
            target = slot;
            targetPriority = priority;
        }
    }

}
