/*
 * Checks that the mod's beta-style title screen is shown wherever vanilla's TitleScreen would be,
 * that each button leads to its screen and back, and that the Quit Game button closes the game. It
 * also checks that the button under test is inactive when the client forbids multiplayer, and that
 * a subclass of TitleScreen is left as set.
 */
package com.lantavia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.lantavia.GameSession;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TitleScreenTest {
    @TempDir
    Path runDir;

    @Test
    void theTitleScreenReplacesVanillasAndEachButtonOpensItsScreenOrQuits() {
        // Multiplayer first leads to the safety notice; after "Do not show this screen again" and
        // Proceed the next press goes straight to the server list.
        String output = GameSession.play(runDir,
                "click Multiplayer", "click Back",
                "click Multiplayer", "click Do not show this screen again", "click Proceed", "click Back",
                "click Multiplayer", "click Back",
                "click Mods", "click Done", "click Options...", "click Done", "click Singleplayer", "click Cancel",
                "click Quit Game");
        // "[screen] " is 9 characters, so the first space from position 9 ends the class name, and
        // the text after the last dot before it is the simple name.
        List<String> screens = output.lines().filter(line -> line.startsWith("[screen] "))
                .map(line -> line.substring(line.lastIndexOf('.', line.indexOf(' ', 9)) + 1, line.indexOf(' ', 9))).toList();
        assertEquals(List.of("HerobrineBetaTitleScreen", "SafetyScreen", "HerobrineBetaTitleScreen",
                "SafetyScreen", "JoinMultiplayerScreen", "HerobrineBetaTitleScreen",
                "JoinMultiplayerScreen", "HerobrineBetaTitleScreen",
                "ModListScreen", "HerobrineBetaTitleScreen", "OptionsScreen", "HerobrineBetaTitleScreen",
                "SelectWorldScreen", "HerobrineBetaTitleScreen"), screens);
        // The last output line must be the game closing, after Quit Game.
        assertEquals("[host] game closed", output.lines().reduce((first, last) -> last).orElseThrow());
    }

    @Test
    void multiplayerIsInactiveWhenTheClientForbidsItAndASubclassOfTheTitleScreenIsLeftAlone() {
        // No lines: the session starts and stays at the title.
        GameSession.play(runDir);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setMultiplayerAllowed(false);
        // Setting vanilla's TitleScreen ends up showing the mod's screen instead.
        minecraft.setScreen(new TitleScreen());
        assertInstanceOf(HerobrineBetaTitleScreen.class, minecraft.screen);
        // The second widget is the button that must be inactive when multiplayer is forbidden.
        assertFalse(minecraft.screen.widgets().get(1).active);
        // An anonymous subclass is enough to count as a subclass of TitleScreen.
        TitleScreen subclass = new TitleScreen() {
        };
        minecraft.setScreen(subclass);
        // The subclass itself is shown, not replaced.
        assertSame(subclass, minecraft.screen);
    }
}
