import javax.microedition.lcdui.Graphics;

// draws the icon of the owner's weapon, with its reload bar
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
        // pick the icon from the owner's weapon type
        int icon;
        // Types 1 to 4 map to icons 87 to 90; any other type, including 0, falls back to 86.
        switch (Vehicle.getWeaponType(owner)) {
            case 1:
                icon = 87;
                break;
            case 2:
                icon = 88;
                break;
            case 3:
                icon = 89;
                break;
            case 4:
                icon = 90;
                break;        
            default:
                icon = 86;
                break;
        }
        Vehicle.paintTimer(owner, g, icon);        
    }

    @Override
    public void update() {
    }

    @Override
    public int getKind() {
        return 6;
    }     

}
