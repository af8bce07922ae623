import javax.microedition.lcdui.Graphics;

// draws the owner together with an icon picked from its state
final class StatusIcon implements Drawable {

    private final Vehicle owner;

    StatusIcon(Vehicle owner) {
        this.owner = owner; 
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public void draw(Graphics g) {
        // pick the icon from the owner's state
        int action;
        // States 1 to 4 map to icons 87 to 90; any other state, including 0, falls back to 86.
        switch (Vehicle.getSpawnType(owner)) {
            case 1:
                action = 87;
                break;
            case 2:
                action = 88;
                break;
            case 3:
                action = 89;
                break;
            case 4:
                action = 90;
                break;        
            default:
                action = 86;
                break;
        }
        Vehicle.paintTimer(owner, g, action);        
    }

    @Override
    public void update() {
    }

    @Override
    public int getKind() {
        return 6;
    }     

}
