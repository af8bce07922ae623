// an actor that walks along a solved path and rates how close a target comes to it
public abstract class Navigator extends MapActor {

    protected final Motion motion = new Motion();
    protected int speed = 2;
    private int radius = 10;
    /**
     * Kept in step with radius by setRadius; scoreRoute only tries its path test for targets
     * closer than this.
     */
    private int radiusSq = radius * radius;
    /**
     * Rows hold x, y and step length; after a solve, column 0 is the absolute start and columns 1
     * to 3 are steps from the point before.
     */
    private final int[][] samples;
    {
        samples = new int[3][4];
    }
    private int sampleIndex = 0;
    /**
     * Zero makes the next steerTo solve a new path; changeState, arrival and blocking all clear
     * it.
     */
    int sampleCount = 0;
    private int sampleTime = 0;
    /**
     * Passed to PathSolver.solve; it grows on each blocked move and resets when a move reaches a
     * different tile.
     */
    private int failures = 0;
    private State idleState = new IdleBehavior();
    protected int stateStart = 0;
    protected State state = idleState;
    protected int lastDistSq = Integer.MAX_VALUE;
    protected int facing = 4;

    protected final void setRadius(int radius_) {
        radius = radius_;
        radiusSq = radius * radius;
    }    

    // the old state is told which state follows, then the new one is entered
    protected final void changeState(State next) {
        // exit runs while the old state is current so it can see its successor, and stateStart and
        // sampleCount are reset before enter so the new state starts from a fresh time and a new
        // path.
        state.exit(next);
        stateStart = Game.frameTime;
        sampleCount = 0;
        state = next;
        next.enter();
    }

    public Navigator(int x_, int y_) {
        x = x_;
        y = y_;
        tileIndex = -1;
    }    
    
    protected void onBlocked() {
        // do nothing
    }
    

    /**
     * Picks the dominant axis, and a zero offset keeps the current facing; near-diagonal offsets
     * go through quadrantFor, which applies the same axis test, so results are only 0, 2, 4 or 6,
     * and 5, 5 ties into the vertical branch and gives 4.
     */
    protected final int directionTo(int xoff, int yoff) {

        if (xoff == 0 && yoff == 0) {
            return facing;
        }
        if (Math.abs(xoff) > Math.abs(yoff)) {
            if (Math.abs(xoff) - Math.abs(yoff) < Math.abs(xoff) / 3) {
                return quadrantFor(xoff, yoff);
            }
            if (xoff < 0) {
                return 6; // left
            }
            return 2; // right                
        }
        if (Math.abs(yoff) - Math.abs(xoff) < Math.abs(yoff) / 3) {
            return quadrantFor(xoff, yoff);
        }
        if (yoff < 0) {
            return 0; // up
        }
        return 4; // down                        
    }

    private static int quadrantFor(int xoff, int yoff) {
        if (Math.abs(xoff) > Math.abs(yoff)) {
            if (xoff < 0) {
                return 6; // left
            }
            return 2; // right                
        }
        if (yoff < 0) {
            return 0; // up
        }
        return 4; // down         
    }
    
    // returns 0 while walking, 1 on reaching the target and 2 when no progress is possible
    protected final int steerTo(int x1, int y1) {
        // Solve again once every stored step is used; the count is capped at the four columns
        // samples holds.
        if (sampleIndex >= samples[0].length || sampleIndex >= sampleCount) { 
            sampleCount = PathSolver.solve(samples, x, y, x1, y1, failures);
            sampleCount = Math.min(sampleCount, samples[0].length);
            // turn the path into deltas with their lengths
            int x0 = samples[0][0];
            int y0 = samples[1][0];
            for (int i = 1; i < sampleCount; i++) {
                int dx = samples[0][i] - x0;
                x0 = samples[0][i];
                samples[0][i] = dx;
                int dy = samples[1][i] - y0;
                y0 = samples[1][i];
                samples[1][i] = dy;
                samples[2][i] = 1 + Draw.sqrt((dx * dx) + (dy * dy));
            }
            sampleIndex = 1;
            sampleTime = Game.frameTime;
            // With one point or none there is no step to walk, and since sampleIndex is then not
            // below sampleCount, the next call solves again.
            if (sampleCount <= 1) {
                return 2;                    
            }
            setFacing(directionTo(samples[0][sampleIndex], samples[1][sampleIndex]));
        } 
        // position along the current step after the elapsed time
        int x3, y3;
        // Progress is elapsed frameTime times speed, and a step lasts its length times 100 of it;
        // with speed 2 a step of length 51 takes 2550.
        int j = (Game.frameTime - sampleTime) * speed;
        if (j >= samples[2][sampleIndex] * 100) {
            // step done: its end becomes the new start
            x3 = samples[0][0] + samples[0][sampleIndex];
            y3 = samples[1][0] + samples[1][sampleIndex];
            sampleIndex++;
            sampleTime = Game.frameTime;
            samples[0][0] = x3;
            samples[1][0] = y3;
            if (sampleIndex < sampleCount) {
                setFacing(directionTo(samples[0][sampleIndex], samples[1][sampleIndex]));
            }
        } else {
            // Linear interpolation: at j 2550 of 5100, a step of 30 in x moves the point 15.
            x3 = samples[0][0] + samples[0][sampleIndex] * j / (samples[2][sampleIndex] * 100);
            y3 = samples[1][0] + samples[1][sampleIndex] * j / (samples[2][sampleIndex] * 100);
        }
        // only move where the map accepts the actor
        int startIndex = tileIndex;
        int endIndex = Game.levelMap.moveActor(this, x3, y3);
        if (endIndex != -1) {
            if (startIndex != endIndex) {
                failures = 0;
            }
            x = x3;
            y = y3;
            tileIndex = endIndex; 
            if (x3 == x1 && y3 == y1) {
                sampleCount = 0;
                motion.setSpeed(0);
                return 1;
            }
        } else {
            // an actor outside the map moves freely
            if (startIndex == -1) {
                x = x3;
                y = y3;    
                return 0;
            }              
            // Clearing the path forces a new solve, and the raised failure count goes to the
            // solver with it.
            sampleCount = 0;
            motion.setSpeed(0);
            onBlocked();
            failures++;
            return 2;
        } 
        return 0;
    }

    protected final int isNear(Vehicle b) {
        int x2 = b.x - (b.width / 2);
        int y2 = b.y - (b.height / 2);
        // Targets beyond 640 across or 560 down score 0 without touching lastDistSq.
        if (Math.abs(x2 - (this.x - (width / 2))) > 640 ||
                Math.abs(y2 - (this.y - (height / 2))) > 560) { 
            return 0;
        }
        // shift the target by the player's step in its direction
        int dx = 0;
        int dy = 0;
        // Player facings 2 to 5 shift by twice the player's speed; any other facing leaves no
        // shift.
        switch(Game.player.facing) {
            case 2:
                dy = -Game.player.speed << 1;
                break;
            case 3:
                dx = -Game.player.speed << 1;
                break;
            case 4:
                dx = Game.player.speed << 1;
                break;   
            case 5:
                dy = Game.player.speed << 1;
                break;  
        }
        return scoreRoute(dx, x2, dy, y2);
    }    


    // 1: the target is close to the actor or to its shifted position,
    // 3: the target is close to the actor's path, 0: otherwise
    protected final int scoreRoute(int xt, int x2, int yt, int y2) {   
        final int x1 = x - (width / 2);
        final int y1 = y - (height / 2);
        lastDistSq = (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1);        
        if (lastDistSq < Vehicle.rangeSquared) { 
            return 1;
        }
        int dx = x1 - (x2 + xt);
        int dy = y1 - (y2 + yt);  
        // A quarter of rangeSquared means within half the range of the shifted target.
        if ((dx * dx) + (dy * dy) < Vehicle.rangeSquared / 4) {
            return 1;
        }
        if (lastDistSq < radiusSq) {
            // the current step, or one made up from the facing
            int pfx;
            int pfy;
            // Mid-path the current step is used; with a single point a step of 64 across and 56
            // down is built from facing, so facing 3 gives 64, 56; otherwise the first stored
            // step.
            if (sampleIndex != 0 && sampleIndex < sampleCount) {
                pfx = samples[0][sampleIndex];
                pfy = samples[1][sampleIndex];
            } else if (sampleCount == 1) {
                int xm = 0;
                int ym = 0;
                if (facing == 1 || facing == 2 || facing == 3) {
                    xm = 1;
                } else if (facing == 7 || facing == 6 || facing == 5) {
                    xm = -1;
                }
                if (facing == 5 || facing == 4 || facing == 3) {
                    ym = 1;
                } else if (facing == 7 || facing == 0 || facing == 1) {
                    ym = -1;
                }
                pfx = xm << 6;
                pfy = ym * 56;                    
            } else {             
                pfx = samples[0][1];
                pfy = samples[1][1];
            }
            int pathLengthFixed = (pfx * pfx) + (pfy * pfy) + 1;
            pathLengthFixed = Trig.toFixed(pathLengthFixed);
            pathLengthFixed = Trig.sqrt(pathLengthFixed); 
            // the step scaled to the target's distance, relative to the shifted target
            int interceptX = Trig.toPixels(Trig.mix(Trig.toFixed(pfx), Trig.sqrt(Trig.toFixed(lastDistSq)), pathLengthFixed)) - dx;
            int interceptY = Trig.toPixels(Trig.mix(Trig.toFixed(pfy), Trig.sqrt(Trig.toFixed(lastDistSq)), pathLengthFixed)) - dy;
            // The limit is the step's own squared length plus 1, so a longer step reaches farther
            // targets.
            if ((interceptX * interceptX) + (interceptY * interceptY) < (pfx * pfx) + (pfy * pfy) + 1) {
                return 3;
            }
        }
        return 0;
    }    

    protected final void setFacing(int direction_) {
        if (direction_ != facing) {
            facing = direction_;
            motion.setFacing(direction_);
        }
        
    }

}
