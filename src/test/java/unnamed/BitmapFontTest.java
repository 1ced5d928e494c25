package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BitmapFontTest {
    @Test
    void aFontLoadsFromTheNameGameScreenGives() {
        MicroEmu.init();
        BitmapFont font = new BitmapFont(2);
        // GameScreen's own arguments for slot 0: glyphs 6 px wide, 1 px apart.
        font.loadFont(0, "/0/fsfr", (byte) 1, (byte) 4, (byte) 12, (short) 0, (byte) 1);
        assertEquals(6 + 1 + 6, font.measureWidth("AB", 0));
    }
}
