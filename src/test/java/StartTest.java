import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsTheLevelAndRunsTheLoop() throws Exception {
        Play.start();
        assertEquals(21, Game.levelMap.width);
        assertEquals(20, Game.levelMap.height);
        Play.frames(3);
        assertEquals(150, Game.frameTime);
    }
}
