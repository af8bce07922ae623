import javax.microedition.lcdui.Graphics;

// draws the owner and, while its timer runs, an icon beside it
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
        // The screen buffer is fetched once so the owner and the icon are placed through the same
        // view.
        GameScreen canvas = Game.viewport;
        Vehicle.paintSlots(owner, g, canvas);
        // The icon shows only while frameTime is below the owner's delay, so a delay already
        // passed draws just the owner.
        if (Game.frameTime < Vehicle.getNextJitterTime(owner)) {
            // where to draw the icon depends on the direction the owner faces
            int icon_x = owner.x + Math.min(0, -Vehicle.getDirectionVectors()[Vehicle.getDirection(owner)][0]) * owner.width -  
                    Math.abs(Vehicle.getJitterX(owner) * Vehicle.getDirectionVectors()[Vehicle.getDirection(owner)][1]);
            // Math.min(0, -d) is -1 only for a positive direction component, which moves the icon
            // back by one full width or height.
            int icon_y = owner.y + Math.min(0, -Vehicle.getDirectionVectors()[Vehicle.getDirection(owner)][1]) * owner.height -  
                    Math.abs(Vehicle.getJitterX(owner) * Vehicle.getDirectionVectors()[Vehicle.getDirection(owner)][0]);
            Draw.drawSprite(g, canvas.toScreenX(icon_x), canvas.toScreenY(icon_y), 123);                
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
