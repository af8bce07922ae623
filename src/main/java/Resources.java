/**
 * Puts together what the loader asks for: the common HUD once, then each level.
 */
final class Resources {

    // the gold counter and the right soft key, which pauses
    static void loadCommon() {
        // Vehicle.update calls Game.hud.addGold, so this must run before loadLevel.
        Game.hud = new GoldCounter();
        Game.addDrawable(Game.hud);
        Game.addDrawable(new HudItem());
    }

    // the level's map and vehicle, the vehicle's status icon and the level's scene
    static void loadLevel() {
        // The level's factory must build a Vehicle, or this cast fails.
        Game.player = (Vehicle) Game.level.createFactory().create();
        Game.addDrawable(Game.player.statusIcon);
        Game.addDrawable(Game.level.scene);
    }
}
