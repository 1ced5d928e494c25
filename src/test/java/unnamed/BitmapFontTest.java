package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BitmapFontTest {
    @Test
    void theSelectScreenFontLoadsFromTheNameGameScreenGives() {
        MicroEmu.init();
        BitmapFont font = new BitmapFont(2);
        // GameScreen's own arguments for slot 1; the select title is four 11 px glyphs, 2 px apart.
        font.loadFont(1, "/0/SFA_font", (byte) 2, (byte) 11, (byte) 11, (short) 220, (byte) 0);
        assertEquals(4 * 11 + 3 * 2, font.measureWidth("选择角色", 1));
    }
}
