import javax.microedition.lcdui.Graphics;

// a soft key icon shown in a bottom corner of the screen
public final class HudItem implements Touchable, Drawable {

    private int width = 32; 
    private int height = 32;  
    private int sprite = 262;
    private int frame = 0;
    private int anchor = 40;
    private int eventCode = 16443;
    private int screenX = 0;
    private int screenY = 0;
    private int key = 8;

    public HudItem() {
        // Both sizes are measured from the default sprite 262.
        width = Math.max(width, Draw.widthOf(sprite));
        height = Math.max(height, Draw.heightOf(sprite));
        screenX = Draw.screenWidth;
        screenY = Draw.screenHeight;            
    }    

    public HudItem(int key, int sprite, int frame, int eventCode) {
        // this.sprite is read before it is assigned below, so the size always comes from the default
        // 262 and not from the given sprite.
        width = Math.max(width, Draw.widthOf(this.sprite));
        height = Math.max(height, Draw.heightOf(this.sprite));
        this.sprite = sprite;
        this.frame = frame;
        this.key = key;
        this.eventCode = eventCode;
        // key 7 sits in the bottom left corner, key 8 in the bottom right one
        switch (key) {
            case 7:
                screenX = 0;
                screenY = Draw.screenHeight;                
                anchor = 36;
                // Returning here skips nothing, since the switch is the last statement; key 7
                // draws with anchor 36 and key 8 with anchor 40.
                return;
            case 8:
                screenX = Draw.screenWidth;
                screenY = Draw.screenHeight;                          
                anchor = 40;
                break;
        }
    }


    @Override
    public int getKind() {
        return 9;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public void draw(Graphics g) {
        // Nothing is drawn while the game is paused, but onKey still posts the event.
        if (!Game.paused) {
            Draw.drawSprite(g, screenX, screenY, sprite, frame, anchor);
        }
    }

    @Override
    public void update() {
        // Corners are recomputed every frame, so a change of screen size moves the icon with it.
        switch (key) {
            case 7:
                screenX = 0;
                screenY = Draw.screenHeight;                          
                break;
            case 8:
                screenX = Draw.screenWidth;
                screenY = Draw.screenHeight;                
                break;
        }
    }

    @Override
    public int getCode() {
        return 11;
    }

    @Override
    public int onKey(int code) {
        // Only the item's own key posts eventCode; returning 3 reports the key as handled and 0
        // lets it pass on.
        if (code == key) {
            Game.notifyEvent(eventCode);
            return 3;
        }
        return 0;
    }

    @Override
    public int checkKey(int code) {
        if (code == key) {
            return 3;
        }
        return 0;        
    }
 
}
