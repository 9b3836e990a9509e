/*
 * Two tests on the started MIDlet. The first scans the main sources for loadImages calls with
 * literal frame ranges and loads each one through the MIDlet's own loader, expecting every frame.
 * The second checks the sine and cosine tables from loadIntTable, then reaches the menu and checks
 * the sineTable that the title fills.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The lumps and tables the code names, read through the program's own loaders. */
public class ResourcesTest {
    @Test
    public void everyLumpTheCodeNamesDecodesTheFramesItAsksFor() throws Exception {
        MainMid midlet = Phone.start();
        // Captures the lump name and the first and last frame numbers from calls whose second
        // argument is a literal number; calls built from computed values do not match.
        Pattern call = Pattern.compile("loadImages\\([^,]+,\\s*\\d+,\\s*\"(\\w+)\",\\s*(\\d+),\\s*(\\d+)\\)");
        int calls = 0;
        for (File source : new File("src/main/java").listFiles()) {
            Matcher m = call.matcher(new String(Files.readAllBytes(source.toPath()), "UTF-8"));
            while (m.find()) {
                int from = Integer.parseInt(m.group(2));
                // The range is inclusive, so frames 2 to 5 need 4 slots.
                Image[] images = new Image[Integer.parseInt(m.group(3)) - from + 1];
                midlet.loadImages(images, 0, m.group(1), from, Integer.parseInt(m.group(3)));
                for (int i = 0; i < images.length; i++) {
                    assertNotNull(m.group(1) + " frame " + (from + i), images[i]);
                }
                calls++;
            }
        }
        // More than 100 matches shows the pattern still finds the calls rather than passing on
        // none.
        assertTrue(calls > 100);
    }

    @Test
    public void tablesHoldTheSinesAndCosines() {
        MainMid midlet = Phone.start();
        int[] sin = midlet.loadIntTable("sin");
        int[] cos = midlet.loadIntTable("cos");
        // Both tables have 46 entries scaled by 100000, and the tested values fit two degrees per
        // index: index 15 is 30 degrees, giving 50000, and index 45 is 90 degrees, giving 100000.
        assertEquals(46, sin.length);
        assertEquals(46, cos.length);
        assertEquals(0, sin[0]);
        assertEquals(50000, sin[15]);
        assertEquals(100000, sin[45]);
        assertEquals(100000, cos[0]);
        assertEquals(50000, cos[30]);
        // Loaded by the title into sineTable: 65536 * sin(2 * pi * i / 256).
        Phone.press(-7);
        Phone.pressUntil("the rings to start", -5, () -> midlet.zoomStep > 0);
        Phone.waitFor("the main menu", () -> midlet.getCurrentScene() instanceof GameScreen);
        assertEquals(0, midlet.sineTable[0]);
        assertEquals(65536, midlet.sineTable[64]);
        // Index 32 is an eighth of a turn, and 65536 times sin 45 degrees rounds to 46341; index
        // 192, three quarters of a turn, gives -65536.
        assertEquals(46341, midlet.sineTable[32]);
        assertEquals(-65536, midlet.sineTable[192]);
    }
}
