package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Full-screen canvas for the logo, name-entry and subscription screens. updateState2 picks the
 * screen by gameState, and drawMenu draws the subscription screens.
 */
public final class GameScreen extends GameCanvas implements Runnable, Controllable, Drawable, Renderable {

    private static String version = "v1.0.0";
    private static int frameCounter;
    private static int keyFire = 13;
    private static int keySelect = 14;
    private static int ACTION_DEATH = 15;
    private static int bottomLimit = 20;
    private static byte[] charHeights = {5, 8, 7, GameScreen.fontHeight};
    private static byte[] fontWidths = {5, 8, 7, GameScreen.fontHeight};
    private static int[] counterTable;
    private static byte[] byteTable;
    SSF2 engine;
    private Graphics graphics;
    private byte state;
    private byte fontIndex;
    private byte charSpacing;
    private byte lineHeight;
    private int screenWidth;
    private int centerX;
    private int screenHeight;
    private int centerY;
    private long gameTime;
    private int currentKey;
    private int currentInput;
    private char[] textBuffer = new char[72];
    MenuPanel[] items;
    private byte activeLane;
    private boolean needsRedraw;
    private Image[] images = new Image[20];
    private long blinkStart;
    private int comboCount2;
    private int gameState;
    private int fadeStep;
    private int viewWidth;
    private int viewHeight;
    private int bossHp;
    private int bossMaxHp;
    private char[][] highScoreNames = new char[5][4];
    private int charIndex = 0;
    private String[] strings;
    protected String statusText;
    private static String carrierDeviceId;
    private static String loadName;
    private static boolean emulated;
    private long clockTime;
    private boolean exitOnFinish;
    private Image capcomLogo2;
    private int[] damageTable;
    private int damageDealt;
    private boolean fadingIn;
    private static char[] alphabet;
    private static char[] cancelledText;
    private static byte[] aiEnabled;
    private byte defaultMode;

    /**
     * Handles one frame of the current screen. Most cases return on their own. Only 47, while
     * gameState is still 47, and 49 fall through to the drawMenu call at the end; 48 calls
     * drawMenu itself.
     */
    private void updateState2() {
        this.needsRedraw = false;
        // OK is ACTION_DEATH, keyFire or key 6, so every screen below accepts any of them.
        boolean okPressed = isCurrentKey(ACTION_DEATH) || isCurrentKey(keyFire) || isCurrentKey(6);
        boolean cancelPressed = isCurrentKey(keySelect);
        // Zero means no start time yet. The first frame records the clock, so the 3000 wait in
        // state 47 counts from here.
        if (this.blinkStart == 0) {
            this.blinkStart = this.clockTime;
        }
        switch (this.gameState) {
            case 31:
                setDrawColor(0, 0, 0, true);
                drawBox(0, 0, this.viewWidth, this.viewHeight);
                // Pulse the fade level up and down between 0 and 255
                if (this.fadingIn) {
                    // With steps of 10, the fade goes from 0 to 255 in 26 frames (260 is clamped
                    // to 255), and then back down.
                    this.damageDealt += 10;
                    if (this.damageDealt >= 255) {
                        this.damageDealt = 255;
                        this.fadingIn = false;
                    }
                } else {
                    this.damageDealt -= 10;
                    if (this.damageDealt <= 0) {
                        this.damageDealt = 0;
                        this.fadingIn = true;
                    }
                }
                this.capcomLogo2 = null;
                System.gc();
                playSound((byte) 1, 25);
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                if (this.capcomLogo2 != null) {
                    System.gc();
                    int[] pixels = this.damageTable;
                    int fadeLevel = this.damageDealt;
                    // Apply the fade level as the alpha channel of every pixel
                    for (int i = 0; i < pixels.length; i++) {
                        int alpha = 0;
                        int rgb = pixels[i] & 0xffffff;
                        if (-1 == rgb) {
                            alpha = 0;
                        } else if (-1 == rgb) {
                            alpha = 255;
                        } else if (fadeLevel > 0) {
                            alpha = fadeLevel;
                        }
                        // Alpha goes in the top byte. For example, rgb 0x123456 with alpha 128
                        // becomes 0x80123456.
                        pixels[i] = rgb + (alpha << 24);
                    }
                    this.graphics.drawImage(Image.createRGBImage(this.damageTable, this.capcomLogo2.getWidth(), this.capcomLogo2.getHeight(), true), (this.screenWidth - this.capcomLogo2.getWidth()) / 2, (this.screenHeight - this.capcomLogo2.getHeight()) / 2, 20);
                }
                // The baseline sits one and a half font heights above the bottom edge. With a
                // height of 8, that is screenHeight - 12.
                drawCharsTerm(new StringBuffer().append('v').append(version).toString().toCharArray(), this.centerX, (this.screenHeight - charHeights[this.fontIndex]) - (charHeights[this.fontIndex] >> 1), this.fontIndex, 32);
                if (cancelPressed) {
                    stop(true);
                    return;
                }
                return;
            case 32:
                this.exitOnFinish = false;
                if (okPressed || isCurrentKey(keyFire)) {
                    playSound((byte) 1, 25);
                    return;
                }
                setPieces((byte) 0, (byte) -1);
                setDrawColor(0, 0, 0, true);
                drawBox(0, 0, this.viewWidth, this.viewHeight);
                drawTrimmedStringSimple(this.strings[84], this.centerX, this.viewHeight / 4 - this.lineHeight / 2, this.fontIndex, 32);
                // The logo loads on the first frame and is drawn from the next frame on. If
                // loading fails, the error is printed and the load is tried again every frame,
                // because the field stays null.
                if (this.capcomLogo2 == null) {
                    try {
                        this.capcomLogo2 = Image.createImage("/0/capcom_logo.png");
                    } catch (Exception e) {
                        System.out.println(new StringBuffer().append("Error creating Image: ").append(e).toString());
                    }
                } else {
                    this.graphics.drawImage(this.capcomLogo2, (this.screenWidth - this.capcomLogo2.getWidth()) / 2, (this.screenHeight - this.capcomLogo2.getHeight()) / 2, 20);
                }
                drawTrimmedStringSimple(this.strings[85], this.centerX, this.viewHeight * 3 / 4, this.fontIndex, 32);
                drawTrimmedStringSimple(this.strings[86], this.centerX, (this.viewHeight * 3 / 4) + this.lineHeight + 1, this.fontIndex, 32);
                return;
            case 38:
                setPieces((byte) 0, (byte) 1);
                // fadeStep 0 to 4 picks a row of highScoreNames to edit. 5 shows only the info
                // screen with no name entry.
                if (this.fadeStep != 5) {
                    if (okPressed | isCurrentKey(6)) {
                        // The cursor covers letters 0 to 2, and 3 is the confirm mark. OK on the
                        // mark saves and leaves the screen.
                        if (this.comboCount2 == 3) {
                            resetFlags();
                            saveState();
                            playSound((byte) 1, 25);
                            return;
                        }
                        // The cursor is capped at 3, the last slot of the 4-char row. Moving onto
                        // a blank slot fills it with 'A'.
                        this.comboCount2 = min(this.comboCount2 + 1, 3);
                        if (this.highScoreNames[this.fadeStep][this.comboCount2] == ' ') {
                            this.highScoreNames[this.fadeStep][this.comboCount2] = 'A';
                        }
                    }
                    if (this.comboCount2 < 3) {
                        if (isCurrentKey(9)) {
                            // Up cycles A to Z and wraps Z back to A. Any character that is not a
                            // letter becomes 'A'.
                            if (this.highScoreNames[this.fadeStep][this.comboCount2] >= 'Z' || this.highScoreNames[this.fadeStep][this.comboCount2] < 'A') {
                                this.highScoreNames[this.fadeStep][this.comboCount2] = 'A';
                            } else {
                                this.highScoreNames[this.fadeStep][this.comboCount2]++;
                            }
                        }
                        if (isCurrentKey(3)) {
                            // Down cycles the other way, wrapping A to Z. Non-letters become 'Z'.
                            if (this.highScoreNames[this.fadeStep][this.comboCount2] <= 'A' || this.highScoreNames[this.fadeStep][this.comboCount2] > 'Z') {
                                this.highScoreNames[this.fadeStep][this.comboCount2] = 'Z';
                            } else {
                                this.highScoreNames[this.fadeStep][this.comboCount2]--;
                            }
                        }
                    }
                    if (isCurrentKey(7)) {
                        System.out.println("PROCEED");
                        this.comboCount2 = min(this.comboCount2 + 1, 3);
                        if (this.highScoreNames[this.fadeStep][this.comboCount2] == ' ') {
                            this.highScoreNames[this.fadeStep][this.comboCount2] = 'A';
                        }
                    }
                    if (isCurrentKey(5)) {
                        this.comboCount2 = max(this.comboCount2 - 1, 0);
                    }
                    if (isCurrentKey(keySelect)) {
                        // Back blanks letter 1 or 2 and moves the cursor left. Letter 0 is never
                        // blanked, so a name always has its first letter.
                        if (this.comboCount2 == 1 || this.comboCount2 == 2) {
                            this.highScoreNames[this.fadeStep][this.comboCount2] = ' ';
                        }
                        this.comboCount2 = max(this.comboCount2 - 1, 0);
                    }
                    setDrawColor(0, 0, 0, true);
                    drawBox(0, 0, this.viewWidth, this.viewHeight);
                    // The header for the chosen row comes from strings 63 to 67. Any other value
                    // leaves the buffer as it was.
                    switch (this.fadeStep) {
                        case 0:
                            copyString(this.textBuffer, this.strings[63]);
                            break;
                        case 1:
                            copyString(this.textBuffer, this.strings[64]);
                            break;
                        case 2:
                            copyString(this.textBuffer, this.strings[65]);
                            break;
                        case 3:
                            copyString(this.textBuffer, this.strings[66]);
                            break;
                        case 4:
                            copyString(this.textBuffer, this.strings[67]);
                            break;
                        default:
                            break;
                    }
                    drawCharsTerm(this.textBuffer, 10, 10, this.fontIndex, 16);
                    // The letter under the cursor blinks
                    if (this.comboCount2 != 0 || this.gameTime % 200 < 100) {
                        // The letters sit at glyph cells 4, 5 and 6 after x = 10. With charSpacing
                        // 5 they are at x = 34, 40 and 46, and ']' at 52.
                        drawGlyph(this.highScoreNames[this.fadeStep][0], 10 + ((this.charSpacing + 1) << 2), 10, this.fontIndex);
                    }
                    if (this.comboCount2 != 1 || this.gameTime % 200 < 100) {
                        drawGlyph(this.highScoreNames[this.fadeStep][1], 10 + ((this.charSpacing + 1) * 5), 10, this.fontIndex);
                    }
                    if (this.comboCount2 != 2 || this.gameTime % 200 < 100) {
                        drawGlyph(this.highScoreNames[this.fadeStep][2], 10 + ((this.charSpacing + 1) * 6), 10, this.fontIndex);
                    }
                    // The confirm mark shows only while the cursor is on it, and then it blinks.
                    if (this.comboCount2 == 3 && this.gameTime % 200 < 100) {
                        drawGlyph(']', 10 + ((this.charSpacing + 1) * 7), 10, this.fontIndex);
                    }
                } else {
                    if (okPressed || isCurrentKey(keySelect)) {
                        playSound((byte) 1, 25);
                        this.exitOnFinish = false;
                        return;
                    }
                    setDrawColor(0, 0, 0, true);
                    drawBox(0, 0, this.viewWidth, this.viewHeight);
                }
                // images[14] must be loaded here because the drawImageRegion call below reads its
                // width and height.
                if (this.images[14] == null) {
                    loadImage(14, "capcom_logo");
                }
                drawTrimmedStringSimple(this.strings[87], this.centerX, this.viewHeight / 4 - this.lineHeight / 2, this.fontIndex, 32);
                drawTrimmedStringSimple(this.strings[84], this.centerX, (this.screenHeight / 2) - this.lineHeight - 1, this.fontIndex, 32);
                drawImageRegion(14, (this.screenWidth / 2) - (this.images[14].getWidth() / 2), (this.screenHeight / 2) + 1, this.images[14].getWidth(), this.images[14].getHeight(), 0, 0, 0);
                drawStringAt(this.strings[88], this.centerX, this.viewHeight * 3 / 4, 10, 0, this.viewWidth - 10, this.screenHeight, this.fontIndex, 32);
                this.activeLane = 0;
                this.exitOnFinish = false;
                this.currentInput = 0;
                this.currentKey = 0;
                return;
            case 42:
                playSound((byte) 4, 31);
                return;
            case 47:
                // If the last check is within ServerChecker.ticks, it counts as confirmed without
                // asking again.
                if (System.currentTimeMillis() - ServerChecker.lastCheckTime <= ServerChecker.ticks) {
                    ServerChecker.active = true;
                    playSound((byte) 4, 42);
                    return;
                }
                if (isCurrentKey(bottomLimit) || isCurrentKey(keySelect)) {
                    stop(true);
                }
                this.bossHp = 0;
                this.bossMaxHp = 0;
                if (ServerChecker.active) {
                    // Once confirmed, the screen moves on after 3000 clock units or on OK.
                    if (this.clockTime - this.blinkStart > 3000 || okPressed) {
                        setDrawColor(0, 0, 0, true);
                        drawBox(0, 0, this.screenWidth, this.screenHeight);
                        playSound((byte) 4, 42);
                        return;
                    }
                } else {
                    // Starts a check, passing this screen for both callback roles.
                    ServerChecker.checkServer(this, this, loadName, carrierDeviceId, false);
                }
                // checkServer can change gameState. The menu is drawn only if the state is still
                // 47.
                if (this.gameState != 47) {
                    return;
                }
                break;
            case 48:
                // State 48 only blanks the screen and moves on until ServerChecker.stopped is set.
                if (!ServerChecker.stopped) {
                    setDrawColor(0, 0, 0, true);
                    drawBox(0, 0, this.screenWidth, this.screenHeight);
                    playSound((byte) 1, 25);
                    return;
                }
                if (okPressed || isCurrentKey(bottomLimit) || isCurrentKey(keySelect)) {
                    stop(true);
                }
                if (isCurrentKey(9)) {
                    // Each press scrolls by 4. The cap is text height minus visible height, and
                    // never below 0. For example, screenHeight 208 and lineHeight 8 give 159
                    // visible; 300 of text then caps the scroll at 141.
                    this.bossHp = min(this.bossHp + 4, max(this.bossMaxHp - ((this.screenHeight - (this.lineHeight << 2)) - 17), 0));
                } else if (isCurrentKey(3)) {
                    this.bossHp = max(this.bossHp - 4, 0);
                }
                drawMenu();
                return;
            case 49:
                if (okPressed || isCurrentKey(bottomLimit) || isCurrentKey(keySelect)) {
                    stop(true);
                }
                if (isCurrentKey(9)) {
                    this.bossHp = min(this.bossHp + 4, max(this.bossMaxHp - ((this.screenHeight - (this.lineHeight << 2)) - 17), 0));
                } else if (isCurrentKey(3)) {
                    this.bossHp = max(this.bossHp - 4, 0);
                }
                break;
            default:
                return;
        }
        drawMenu();
    }

    /**
     * Returns false if platformRequest throws, unless emulated, which always reports success.
     */
    private boolean openUrl(String url) {
        boolean opened = true;
        try {
            this.engine.platformRequest(url);
        } catch (Exception e) {
            opened = false;
        }
        if (emulated) {
            opened = true;
        }
        return opened;
    }

    private void start2() {
        // The platform request runs on its own thread.
        new PlatformRequestThread(this).start();
    }

    /**
     * Copies text and zero-fills the rest of target, so old characters never show after a shorter
     * string. Text longer than target throws an IndexOutOfBoundsException.
     */
    private static void copyString(char[] target, String text) {
        System.arraycopy(text.toCharArray(), 0, target, 0, text.length());
        for (int i = text.length(); i < target.length; i++) {
            target[i] = 0;
        }
    }

    final void drawMenu() {
        setDrawColor(0, 0, 0, true);
        drawBox(0, 0, this.screenWidth, this.screenHeight);
        drawTrimmedStringSimple("SUBSCRIPTION", this.centerX, 4, this.fontIndex, 32);
        int listY = 4 + (this.lineHeight + 1);
        drawTrimmedStringSimple("STATUS", this.centerX, listY, this.fontIndex, 32);
        listY += this.lineHeight + 4;
        if (isCurrentKey(bottomLimit) || isCurrentKey(keySelect)) {
            stop(true);
        }
        int boxX;
        int boxY;
        switch (this.gameState) {
            case 47:
                // The box fits 13 glyphs, the length of "CONFIRMING...", plus 10 pixels of
                // padding.
                int boxW = ((this.charSpacing + 1) * 13) + 10;
                int boxH = this.lineHeight + 10;
                boxX = this.centerX - (boxW / 2);
                boxY = this.centerY - (boxH / 2);
                drawPanel(boxX, boxY, boxW, boxH, true, 0);
                if (ServerChecker.active) {
                    drawTrimmedStringSimple("CONFIRMED!", this.centerX, this.centerY - (this.lineHeight / 2), this.fontIndex, 32);
                } else {
                    drawTrimmedStringSimple("CONFIRMING...", this.centerX, this.centerY - (this.lineHeight / 2), this.fontIndex, 32);
                }
                drawPieces();
                flushGraphics();
                break;
            case 48:
            case 49:
                setPieces((byte) 0, (byte) 1);
                if (this.gameState == 48) {
                    // The returned text height goes into bossMaxHp, which is the scroll limit used
                    // in updateState2. The start y is moved up by the scroll offset bossHp.
                    this.bossMaxHp = drawWrappedChars(alphabet, 0, 3, listY - this.bossHp, listY, this.screenWidth - 14, this.screenHeight - (this.lineHeight + 8), this.fontIndex, 16);
                } else {
                    this.bossMaxHp = drawWrappedChars(cancelledText, 0, 3, listY - this.bossHp, listY, this.screenWidth - 14, this.screenHeight - (this.lineHeight + 8), this.fontIndex, 16);
                }
                // This visible height must match the formula in the scroll caps in updateState2.
                int scrollTrackH = this.screenHeight - (((this.lineHeight << 2) + 17));
                // Scroll bar only when the text is taller than the visible area
                if (this.bossMaxHp > scrollTrackH) {
                    boxX = this.screenWidth - 6;
                    boxY = listY;
                    drawPanel(boxX, boxY, 1, scrollTrackH, true, 0);
                    // The thumb is 12 high, so it moves over track - 12. At full scroll (141 of
                    // 141, track 159), it sits at listY + 147. The divisor is positive because
                    // this runs only when bossMaxHp exceeds the track.
                    drawImageRegion(4, (this.screenWidth - 6) - 5, listY + ((this.bossHp * (scrollTrackH - 12)) / (this.bossMaxHp - scrollTrackH)), 11, 12, 0, 20, 0);
                }
                listY = this.screenHeight - this.lineHeight - 4;
                drawGlyph('{', (this.centerX - ((this.charSpacing + 1) << 2)) - 2, listY, this.fontIndex);
                drawTrimmedStringSimple("DONE", this.centerX - ((this.charSpacing + 1) * 3), listY, this.fontIndex, 16);
                break;
            default:
                break;
        }
    }

    /**
     * Indexes 0 and 1 have fixed names. Other indexes show as "PLACEHOLDER n" with n starting at
     * 1. An aiEnabled value of 0 shows OFF and any other value shows ON. The index must be within
     * aiEnabled.
     */
    private static String getOptionLabel(byte index) {
        String name;
        switch (index) {
            case 0:
                name = new StringBuffer().append("ENEMY AI ").append(aiEnabled[index] == 0 ? "OFF" : "ON").toString();
                break;
            case 1:
                name = new StringBuffer().append("ROUND TIMER ").append(aiEnabled[index] == 0 ? "OFF" : "ON").toString();
                break;
            default:
                name = new StringBuffer().append("PLACEHOLDER ").append(index + 1).append(" ").append(aiEnabled[index] == 0 ? "OFF" : "ON").toString();
                break;
        }
        return name;
    }

    /**
     * All four reset methods do the same thing: they restore state to defaultMode.
     */
    public final void resetModeOne() {
        this.state = this.defaultMode;
    }

    public final void resetModeTwo() {
        this.state = this.defaultMode;
    }

    public final void resetModeThree() {
        this.state = this.defaultMode;
    }

    public final void resetModeFour() {
        this.state = this.defaultMode;
    }
}
