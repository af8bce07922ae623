import javax.microedition.lcdui.Graphics;

// draws the owner's projectiles and, for a moment after each shot, the muzzle flash beside it
final class DirectionArrow implements Drawable {

    private final Vehicle owner;

    DirectionArrow(Vehicle owner) {
        this.owner = owner; 
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public void draw(Graphics g) {
        // The view is fetched once, so the projectiles and the flash are placed through the same
        // one.
        GameScreen screen = Game.viewport;
        Vehicle.paintSlots(owner, g, screen);
        // The flash shows only while frameTime is below the owner's flash end time, so a time
        // already passed draws just the projectiles.
        if (Game.frameTime < Vehicle.getFlashEndTime(owner)) {
            // where to draw the flash depends on the direction the owner faces
            int flashX = owner.x + Math.min(0, -Vehicle.getDirectionVectors()[Vehicle.getDirection(owner)][0]) * owner.width -  
                    Math.abs(Vehicle.getFlashOffset(owner) * Vehicle.getDirectionVectors()[Vehicle.getDirection(owner)][1]);
            // Math.min(0, -d) is -1 only for a positive direction component, which moves the flash
            // back by one full width or height.
            int flashY = owner.y + Math.min(0, -Vehicle.getDirectionVectors()[Vehicle.getDirection(owner)][1]) * owner.height -  
                    Math.abs(Vehicle.getFlashOffset(owner) * Vehicle.getDirectionVectors()[Vehicle.getDirection(owner)][0]);
            Draw.drawSprite(g, screen.toScreenX(flashX), screen.toScreenY(flashY), 123);                
        }
    }

    @Override
    public void update() {
    }

    @Override
    public int getKind() {
        return 0;
    }     
}
