/**
 * A map actor the map keeps in its markers list as well.
 */
public class Marker extends MapActor {
}
