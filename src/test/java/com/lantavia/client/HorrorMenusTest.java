/*
 * Follows the title menus through two one-minute scare cycles, the loading screens of a new world
 * and a return to the title, asserting on sounds and drawn frames in the logged output. The
 * session is continued with GameSession.more, and each wait is sized so a scare lands on the tick
 * right after a chunk ends.
 */
package com.lantavia.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lantavia.GameSession;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HorrorMenusTest {
    /**
     * The sound line that marks the start of a scare.
     */
    private static final String CURSE = "[sound-manager] play minecraft:entity.elder_guardian.curse";
    /**
     * The face drawn on every frame while the scare lasts.
     */
    private static final String FACE = "blit lantavia:textures/entity/herobrine.png";

    @TempDir
    Path runDir;

    @Test
    void menusPlayEerieMusicOverStaticAndScareEveryMinuteUntilAWorldIsEntered() {
        // Before any world: the singleplayer menu with the menu music and the two dark fills of
        // its background.
        String menus = GameSession.play(runDir, "wait 1", "click Singleplayer", "wait 1", "render");
        assertTrue(menus.contains("[sound-manager] play lantavia:music.beta_menu"));
        assertTrue(menus.contains("[render] full-screen fills {#FF101010=1, #FF050505=1}"));
        // The session began with the title screen: the scare comes on the frame 60 s later and lasts 1.2 s (24 frames).
        assertFalse(GameSession.more("wait 1198").contains(CURSE));
        // One more tick brings the curse sound, the face and the title text together.
        String scare = GameSession.more("wait 1", "render");
        assertTrue(scare.contains(CURSE) && scare.contains(FACE) && scare.contains("text \"HEROBRINE\""));
        // 23 ticks later the face is still drawn; one tick after that it is gone, so the scare
        // shows for 24 frames.
        assertTrue(GameSession.more("wait 23", "render").contains(FACE));
        assertFalse(GameSession.more("wait 1", "render").contains(FACE));
        // 23 + 1 + 1175 = 1199 ticks since the first scare, so the next tick completes a minute
        // and brings the second.
        assertFalse(GameSession.more("wait 1175").contains(CURSE));
        assertTrue(GameSession.more("wait 1").contains(CURSE));

        // Starting a world shows the loading texts and stops the menu music.
        String loading = GameSession.more("wait 30", "play", "render", "wait 1");
        assertTrue(loading.contains("text \"Generating level\"") && loading.contains("text \"Building terrain"));
        assertTrue(loading.contains("[sound-manager] stop lantavia:music.beta_menu"));
        // In a world menus keep their own background; back at the title a fresh session waits its full minute.
        String world = GameSession.more("wait 600", "key escape", "wait 1", "render", "click Save and Quit to Title", "wait 1200");
        assertFalse(world.contains("#FF050505") || world.contains(CURSE));
        assertTrue(world.contains("[sound-manager] play lantavia:music.beta_menu"));
        assertTrue(GameSession.more("wait 1").contains(CURSE));
    }
}
