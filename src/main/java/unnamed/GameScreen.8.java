package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Main game canvas.
 */
public final class GameScreen extends GameCanvas
        implements Runnable, Controllable2, Drawable, Renderable {

    private static String version = "v1.0.0";

    private static int frameCounter, elapsedTicks2, keyFire = 13, keySelect = 14, ACTION_DEATH = 15, actionLeft = 16, ACTION_RECOVER = 17, actionDown = 18,
            actionUp = 19, bottomLimit = 20, ACTION_IDLE = 0, maxHeight = 240;
    private static byte fontHeight = (byte) font.getHeight();
    private static byte[] charWidths = {3, 9, 6, charWidth};
    private static byte[] charHeights = {5, 8, 7, fontHeight};
    private static byte[] fontWidths = {5, 8, 7, fontHeight};
    private static byte[] flags;
    private static short[] fontOffsets;
    private static short[][] tileMap;
    private String[] characterNames = {"隆", "春丽", "纳什", "肯", "沙盖特", "豪鬼"};
    private static char[][] charTable;
    private static int[] counterTable;
    private static byte[] rawFlags;
    private static byte[][] frameData;
    private static short[][] spriteFrames;
    private static byte[][] frameOffsets;
    private static int[][] bankOffsets;
    private static int[] bankSizes;

    private static int[][] enemyPos;
    private static int[][] bulletPos;
    private static short[][] animFrames;
    private static short[] moveFlagsA;
    private static short[] angleTable;
  SSF2 engine;

    private Graphics graphics;
    private boolean comboActive;
    private int screenWidth;
    private long gameTime;
    private long frameDelta;
    MenuPanel[] items;
    private Fighter playerA = new Fighter(this);
    private Fighter playerB = new Fighter(this);
    private int boardLeft, boardTop;
    private long freezeTimer;
    private int gameState;
    private int bottomY, boardOffsetY, enemyCount;
    private int frameCount = 0;
    protected String statusText;
    private int[] choices;
    private int choiceDepth;
    private byte[] alignments;
    private int[][] layout;

    /**
     * An index of -1 in choices[1] means no second choice has been made yet.
     */
    private void resetTurnState() {
        choices = new int[2];
        choices[0] = 0;
        choices[1] = -1;
        choiceDepth = 0;

        alignments = new byte[2];
        alignments[0] = 0;
        alignments[1] = 0;
    }


    /**
     * This toggles between 0 and 1 every fourth frame. It blinks the second choice if one exists,
     * and otherwise the first.
     */
    private void advanceBlinkTimer() {
        if (frameCount % 4 != 0) return;
        if (choices[1] >= 0) {
            alignments[1]++;
            if (alignments[1] > 1) alignments[1] = 0;
        } else {
            alignments[0]++;
            if (alignments[0] > 1) alignments[0] = 0;
        }
    }

    private void drawHighlight(int index, int x, int y, int width, int height) {
        graphics.setColor(52991);
        // Short-circuiting on -1 avoids reading layout[-1]. Entries flagged 1 in layout[index][2]
        // are greyed unless they are the current choice.
        if (index != -1 && index != choices[0] && layout[index][2] == 1)
            graphics.setColor(12303291);
        graphics.fillRect(x + 1, y + 1, width, height);
    }

    /**
     * The corners are left unset. The border surrounds the rectangle filled at (x+1, y+1) by
     * drawHighlight.
     */
    private void drawFrameBorder(int x, int y, int width, int height) {
        graphics.setColor(16777215);
        graphics.drawLine(x + 1, y, x + width, y);
        graphics.drawLine(x + 1, y + height + 1, x + width, y + height + 1);
        graphics.drawLine(x, y + 1, x, y + height);
        graphics.drawLine(x + width + 1, y + 1, x + width + 1, y + height);
    }

    /** Positions target relative to anchor, using target's entry in enemyPos. */
    private void placeLeftAnchored(Fighter anchor, Fighter target,
                                          int offsetX, int offsetY) {
        // When the anchor's facing is nonzero, the offset is mirrored using the anchor's width in
        // bankOffsets[c][0]. Then the target's own pivot for its facing is subtracted.
        if (anchor.facing == 0)
            target.posX = anchor.posX + offsetX;
        else
            target.posX = anchor.posX + bankOffsets[anchor.charIndex][0] - offsetX;

        if (target.facing == 0)
            target.posX -= enemyPos[target.charIndex][0];
        else
            target.posX -= enemyPos[target.charIndex][1];

        // A negative offsetY keeps the target's current height. Either way, height is clamped to
        // zero or above.
        if (offsetY >= 0)
            target.progress = anchor.progress + offsetY - enemyPos[target.charIndex][2];
        target.progress = max(target.progress, 0);
    }

    /** Positions target relative to anchor, using target's entry in bulletPos. */
    private void placeRightAnchored(Fighter anchor, Fighter target,
                                           int offsetX, int offsetY) {
        if (anchor.facing == 0)
            target.posX = anchor.posX + offsetX;
        else
            target.posX = anchor.posX + bankOffsets[anchor.charIndex][0] - offsetX;

        // This matches placeLeftAnchored but reads pivots from bulletPos, so the two are not
        // interchangeable for the same character.
        if (target.facing == 0)
            target.posX -= bulletPos[target.charIndex][0];
        else
            target.posX -= bulletPos[target.charIndex][1];

        if (offsetY >= 0)
            target.progress = anchor.progress + offsetY - bulletPos[target.charIndex][2];
        target.progress = max(target.progress, 0);
    }

    /**
     * Moves 21 to 26 are both airborne and final. Any change to one list should be checked against
     * isFinalState.
     */
    private static boolean isAirborneState(Fighter actor) {
        switch (actor.moveId) {
            case 2:
            case 3:
            case 4:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                return true;
            default:
                return false;
        }
    }

    /**
     * This is a subset of isAirborneState.
     */
    private static boolean isFinalState(Fighter actor) {
        switch (actor.moveId) {
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                return true;
            default:
                return false;
        }
    }

    /**
     * Three sparks start 0, 100 and 200 time units apart at the same height, 20 above the board
     * row. Their speeds differ, which makes them scatter.
     */
    private void setupThrowEffects(Fighter actor) {
        actor.sparks[0].kind = 0;
        actor.sparks[0].startTime = gameTime;
        actor.sparks[0].x = actor.baseX + (actor.boxes[0][2] >> 1);
        actor.sparks[0].y = boardTop + boardOffsetY - 10 - 10;
        actor.sparks[0].frameId = 7281;
        actor.sparks[0].speed = 10000;

        actor.sparks[1].kind = 0;
        actor.sparks[1].startTime = gameTime + 100L;
        actor.sparks[1].x = actor.baseX + (actor.boxes[0][2] >> 1);
        if (actor.facing == 0)
            actor.sparks[1].x -= 10 + (randomByte() & 7);
        else
            actor.sparks[1].x += 10 + (randomByte() & 7);

        actor.sparks[1].y = boardTop + boardOffsetY - 10 - 10;
        actor.sparks[1].frameId = 7281;
        actor.sparks[1].speed = 13000;

        actor.sparks[2].kind = 0;
        actor.sparks[2].startTime = gameTime + 200L;
        actor.sparks[2].x = actor.baseX + (actor.boxes[0][2] >> 1);
        // The third spark jitters in the opposite direction to the second, so the two fan out on
        // both sides.
        if (actor.facing == 0)
            actor.sparks[2].x += 10 + (randomByte() & 7);
        else
            actor.sparks[2].x -= 10 + (randomByte() & 7);

        actor.sparks[2].y = boardTop + boardOffsetY - 10 - 10;
        actor.sparks[2].frameId = 7281;
        actor.sparks[2].speed = 8000;
    }

    /** Advances one fighter's move logic, movement and opponent reaction for the current frame. */
    private void updateActor(Fighter actor) {
        // While gameState is 51101, only playerA is updated.
        if (actor == this.playerB) {
            switch (this.gameState) {
                case 51101:
                    return;
            }
        }

        // While bit 512 of gameState is set, a dead fighter is frozen. State 51101 is exempt.
        if (this.gameState != 51101 && (this.gameState & 512) != 0 && !actor.alive) {
            return;
        }

        // comboActive is only ever set here, never cleared.
        if (!actor.alive) {
            this.comboActive = true;
        }

        if (actor.stunTimer > 0) {
            // The timer drops by at least 2 while above 25 and at least 1 otherwise, or by
            // frameDelta/64 if that is larger. At frameDelta 128, it drops by 2 either way.
            actor.stunTimer -= max(actor.stunTimer > 25 ? 2 : 1, (int) (this.frameDelta >> 6));
            actor.stunTimer = max(actor.stunTimer, 0);
        }

        // The stun countdown above still runs in state 3. Only the move logic and movement are
        // skipped.
        if (actor.state == 3) {
            return;
        }

        boolean playerAInput = this.playerA.inputFlag;
        if (actor.state == 4) {
            // stateTime stays at zero for as long as state 4 lasts.
            actor.stateTime = 0L;
        }

        switch (actor.charIndex) {
            case 0:
            case 3:
            case 5:
                if (actor.moveId != 33 && (actor.charIndex != 0 || actor.moveId != 40)) {
                    // Move 20 in state 4 hangs at progress 14000 or above as move 35. The held
                    // flag stops vertical integration until 35 finishes.
                    if (actor.moveId == 20 && actor.state == 4 && actor.progress >= 14000) {
                        setPlayerAction(actor, (byte) 35);
                        actor.progress = max(14000, actor.progress);
                        actor.held = true;
                        actor.canAct = false;
                        break;
                    }

                    if (actor.moveId == 35 && actor.animStep == actor.animEnd) {
                        setPlayerAction(actor, (byte) 20);
                        actor.state = 2;
                        actor.launched = true;
                        actor.progress = max(14000, actor.progress);
                        // Starting with negative gravity as the rate makes the fighter descend
                        // immediately instead of rising again.
                        actor.rate = -animFrames[actor.charIndex][5];
                        actor.canAct = true;
                        actor.held = false;
                        break;
                    }

                    if ((actor.charIndex == 3 && actor.moveId == 40 || actor.moveId == 37) && actor.velocityX != 0) {
                        if (actor.velocityX < 0) {
                            // This decays velocityX toward zero by 391 per 64 units of frameDelta
                            // and clamps so the sign never flips. From -2000 at frameDelta 64, it
                            // reaches zero on the sixth frame. While velocityX is nonzero, the
                            // break skips the rate check below, so action 38 starts only after
                            // horizontal motion has stopped.
                            actor.velocityX = (int) ((long) actor.velocityX + (391L * this.frameDelta >> 6));
                            if (actor.velocityX > 0) {
                                actor.velocityX = 0;
                            }
                            break;
                        } else if (actor.velocityX > 0) {
                            actor.velocityX = (int) ((long) actor.velocityX - (391L * this.frameDelta >> 6));
                            if (actor.velocityX < 0) {
                                actor.velocityX = 0;
                            }
                        }
                        break;
                    }

                    if ((actor.charIndex == 3 && actor.moveId == 40 || actor.moveId == 37) && actor.rate <= 0) {
                        setPlayerAction(actor, (byte) 38);
                        break;
                    }

                    // The moveId 29 guard keeps the opponent from being re-placed and re-toggled
                    // on every frame of phase 1.
                    if (actor.moveId == 45 && actor.phase == 1 && actor.opponent.moveId != 29) {
                        setPlayerAction(actor.opponent, (byte) 29);
                        toggleState(actor.opponent);
                        placeRightAnchored(actor, actor.opponent, 4608, 55328);
                        break;
                    }

                    // The state 7/8 check lets the launch apply once. Once the opponent is in
                    // either state, the branch below can end the move.
                    if (actor.moveId == 46 && actor.opponent.state != 8 && actor.opponent.state != 7) {
                        actor.animEnd = 1;
                        actor.opponent.state = 8;
                        actor.opponent.rate = 8000;
                        actor.opponent.velocityX = -3000;
                        applyKnockback(actor.opponent, actor.moveData[actor.moveId][8]);
                        // When the opponent's downMode is 0, the launch puts it in state 7 instead
                        // of 8. The same rule is repeated at every launch site.
                        if (actor.opponent.downMode == 0) {
                            actor.opponent.state = 7;
                        }

                        actor.opponent.held = false;
                        break;
                    }

                    // Move 46 can end only after the opponent is in state 7 or 8, because the
                    // branch above breaks first.
                    if (actor.moveId == 46 && actor.animStep == actor.animEnd) {
                        setPlayerAction(actor, (byte) 0);
                        actor.state = 0;
                        break;
                    }
                    break;
                }

                // Type 127 is the only value that lets an effect spawn here. Setting type 0 below
                // makes it spawn once, until type is set back to 127.
                if (actor.effect.type == 127 && actor.animStep == 0 && actor.inputFlag) {
                    if (actor.facing == 0) {
                        actor.effect.targetX = actor.posX + 13000;
                        // World x is converted to screen x by multiplying by bottomY before
                        // dividing by enemyCount, so the ratio is not truncated. enemyCount must
                        // be nonzero.
                        actor.effect.screenX = (actor.posX + bankSizes[actor.charIndex]) * bottomY / enemyCount;
                    } else {
                        actor.effect.targetX = actor.posX - 13000;

                        // When facing is nonzero, the spawn point is mirrored across the fighter
                        // using the character's width in bankOffsets[c][0].
                        actor.effect.screenX = (actor.posX + bankOffsets[actor.charIndex][0] - bankSizes[actor.charIndex]) * bottomY / enemyCount;
                    }

                    actor.effect.facing = actor.facing;
                    actor.effect.x = actor.effect.targetX * bottomY / enemyCount;
                    actor.effect.y = actor.baseY - 64;
                    // This block is entered only for move 33 or for character 0's move 40. So
                    // frame 23 is used only by character 0's move 40, and every move 33 gets frame
                    // 0.
                    if (actor.charIndex != 3 && actor.moveId != 33) {
                        actor.effect.frame = 23;
                    } else {
                        actor.effect.frame = 0;
                        if (actor.isPlayer) {
                            actor.effect.visible = true;
                        }
                    }

                    actor.effect.type = 0;
                    actor.effect.tick = 0;
                }

                if (actor.animStep == actor.animEnd) {
                    setPlayerAction(actor, (byte) 10);
                    break;
                }
                break;
            case 1:
                switch (actor.moveId) {
                    case 33:
                    case 35:
                        if (actor.animStep == actor.animEnd) {
                            // The sequences are tried in order and the first match wins. Windows
                            // of 500, 350 and 250 restart move 33 with animEnd 2, 3 and 4, so a
                            // longer chain needs a tighter input window.
                            if (matchInputSequence((byte) 9, (byte) 9, (byte) 9, (byte) 9, actor.facing, 0, 500)) {
                                actor.animStep = 0;
                                actor.animEnd = 2;
                                setPlayerAction(actor, (byte) 33);
                            } else if (matchInputSequence((byte) 10, (byte) 10, (byte) 10, (byte) 10, actor.facing, 0, 350)) {
                                actor.animStep = 0;
                                actor.animEnd = 3;
                                setPlayerAction(actor, (byte) 33);
                            } else if (matchInputSequence((byte) 11, (byte) 11, (byte) 11, (byte) 11, actor.facing, 0, 250)) {
                                actor.animStep = 0;
                                actor.animEnd = 4;
                                setPlayerAction(actor, (byte) 33);
                            } else {
                                setPlayerAction(actor, (byte) 10);
                            }
                        }
                        break;
                    case 38:
                        // Finishing move 38 zeroes all motion and returns control.
                        if (actor.animStep == actor.animEnd) {
                            setPlayerAction(actor, (byte) 39);
                            actor.velocityX = 0;
                            actor.rate = 0;
                            actor.progress = 0;
                            actor.held = false;
                            actor.canAct = true;
                            break;
                        } else if (actor.inputFlag) {
                            // Holding input keeps progress at least 1, so the landing code cannot
                            // fire. held also freezes vertical integration.
                            actor.progress = max(actor.progress, 1);
                            actor.held = true;
                            actor.canAct = false;
                            break;
                        }
                        break;
                    case 40:
                        if (actor.actionPressed) {
                            setPlayerAction(actor, (byte) 20);
                            actor.state = 2;
                            actor.rate = 10000;
                            // The jump goes forward at +2000 only if the opponent has at least 3
                            // units of room to both screen edges. Otherwise it goes backward at
                            // -2000.
                            if (actor.opponent.baseX + this.boardLeft >= 3 && this.screenWidth - this.boardLeft - actor.opponent.baseX - frameData[actor.opponent.charIndex][2] >= 3) {
                                actor.velocityX = 2000;
                            } else {
                                actor.velocityX = -2000;
                            }
                        }
                        break;
                    case 43:
                        // caught is set on every frame of move 43. Character 2's move 19 clears it
                        // at phase 2.
                        actor.caught = true;
                        if (actor.effect.type == 127 && actor.animStep == 1 && actor.phase == 0) {
                            if (actor.phase <= 0) {
                                actor.phase = 1;
                                // phaseRate is a 16.16 fraction, 1/moveData[43][6]. A value of 8
                                // gives 8192. That moveData entry must be nonzero.
                                actor.phaseRate = (actor.phase << 16) / actor.moveData[actor.moveId][6];
                            }

                            if (actor.facing == 0) {
                                actor.effect.targetX = actor.posX + 15000;
                                actor.effect.screenX = (actor.posX + bankSizes[actor.charIndex]) * this.bottomY / this.enemyCount;
                            } else {
                                actor.effect.targetX = actor.posX - 15000;
                                actor.effect.screenX = (actor.posX + bankOffsets[actor.charIndex][0] - bankSizes[actor.charIndex]) * this.bottomY / this.enemyCount;
                            }

                            actor.effect.facing = actor.facing;
                            actor.effect.x = actor.effect.targetX * this.bottomY / this.enemyCount;
                            actor.effect.y = actor.baseY - 67;
                            actor.effect.frame = 21;
                            actor.effect.type = 0;
                            actor.effect.tick = 0;
                            if (actor.isPlayer) {
                                actor.effect.visible = true;
                            }
                        }

                        if (actor.animStep == actor.animEnd) {
                            setPlayerAction(actor, (byte) 10);
                            break;
                        }
                        break;
                    case 46:
                        if (actor.animStep == actor.animEnd) {
                            setPlayerAction(actor, (byte) 10);
                        } else if (actor.inputFlag) {
                            setPlayerAction(actor.opponent, (byte) 29);
                            placeRightAnchored(actor, actor.opponent, 15360, 21840);
                        } else if (actor.phase == 1 && actor.opponent.held) {
                            setPlayerAction(actor.opponent, (byte) 44);
                            actor.opponent.state = 8;
                            actor.opponent.progress = 0;
                            actor.opponent.velocityX = 0;
                            actor.opponent.rate = 0;
                            actor.opponent.held = false;
                            actor.opponent.thrown = true;
                            actor.opponent.flipped = true;
                            // An offsetY of -1 leaves the opponent's progress untouched, so only x
                            // is re-anchored.
                            placeRightAnchored(actor, actor.opponent, 16640, -1);
                            this.setupThrowEffects(actor.opponent);
                            applyKnockback(actor.opponent, actor.moveData[actor.moveId][8]);
                            actor.opponent.shot.frame = 0;
                            actor.opponent.shot.x = actor.posX;
                            // The thrown opponent's shot starts at a different x offset depending
                            // on the thrower's facing.
                            actor.opponent.shot.x += actor.facing == 0 ? 16640 : -4096;
                            actor.opponent.shot.speed = 8000;
                            actor.opponent.shot.lifetime = 10;
                            actor.opponent.shot.hits = 4;
                            actor.opponent.shot.active = true;
                            if (actor.opponent.downMode == 0) {
                                actor.opponent.state = 7;
                            }
                        }
                }
                break;
            case 2:
                switch (actor.moveId) {
                    case 19:
                        if (actor.caught && actor.phase == 2) {
                            actor.caught = false;
                        }
                        break;
                    case 32:
                        if (actor.effect.type == 127 && actor.animStep == actor.animEnd) {
                            if (actor.facing == 0) {
                                actor.effect.targetX = actor.posX + 11520;
                                actor.effect.screenX = (actor.posX + bankSizes[actor.charIndex]) * this.bottomY / this.enemyCount;
                            } else {
                                actor.effect.targetX = actor.posX - 11520;
                                actor.effect.screenX = (actor.posX + bankOffsets[actor.charIndex][0] - bankSizes[actor.charIndex]) * this.bottomY / this.enemyCount;
                            }

                            actor.effect.facing = actor.facing;
                            actor.effect.x = actor.effect.targetX * this.bottomY / this.enemyCount;
                            actor.effect.y = actor.baseY - 63;
                            actor.effect.frame = 2;
                            actor.effect.type = 0;
                            actor.effect.tick = 0;
                            setPlayerAction(actor, (byte) 0);
                            actor.state = 0;
                        }
                        break;
                    case 33:
                        if (actor.animStep == actor.animEnd) {
                            setPlayerAction(actor, (byte) 20);
                            actor.state = 2;
                            actor.launched = true;
                        }
                        break;
                    case 45:
                        // Phase 0 re-places the held opponent every frame. The offsets differ by
                        // facing so the grab lines up on either side.
                        if (actor.phase == 0) {
                            setPlayerAction(actor.opponent, (byte) 27);
                            actor.opponent.held = true;
                            actor.opponent.thrown = false;
                            if (actor.facing == 0) {
                                System.out.println("RIGHT THROW");
                                placeLeftAnchored(actor, actor.opponent, 0, 66976);
                            } else {
                                System.out.println("LEFT THROW");
                                placeLeftAnchored(actor, actor.opponent, 10560, 66976);
                            }

                            System.out.println("TO THROW 0");
                            break;
                        } else if (actor.phase == 1) {
                            setPlayerAction(actor.opponent, (byte) 29);
                            placeRightAnchored(actor, actor.opponent, -3328, 47320);
                            System.out.println("TO THROW 1");
                        }
                        break;
                    case 46:
                        if (actor.animStep == actor.animEnd) {
                            // toggleState here undoes the toggle applied at the grab, before
                            // returning to action 0.
                            toggleState(actor);
                            setPlayerAction(actor, (byte) 0);
                            actor.state = 0;
                            System.out.println("-THROW 0");
                            break;
                        } else if (actor.inputFlag && actor.opponent.state != 8) {
                            setPlayerAction(actor.opponent, (byte) 44);
                            actor.opponent.state = 8;
                            actor.opponent.progress = 0;
                            actor.opponent.velocityX = 0;
                            actor.opponent.rate = 0;
                            if (actor.facing == 0) {
                                System.out.println("FINISH RIGHT");
                                placeRightAnchored(actor, actor.opponent, -6656, -1);
                            } else {
                                System.out.println("FINISH LEFT");
                            }

                            this.setupThrowEffects(actor.opponent);
                            actor.opponent.shot.frame = 0;
                            actor.opponent.shot.x = actor.posX;
                            actor.opponent.shot.speed = 8000;
                            actor.opponent.shot.lifetime = 10;
                            actor.opponent.shot.hits = 4;
                            actor.opponent.shot.active = true;
                            applyKnockback(actor.opponent, actor.moveData[actor.moveId][8]);
                            // freezeTimer takes the current game time at the moment of the throw
                            // finish.
                            this.freezeTimer = this.gameTime;
                            if (actor.opponent.downMode == 0) {
                                actor.opponent.state = 7;
                            }

                            actor.opponent.thrown = true;
                            actor.opponent.held = false;
                            actor.opponent.flipped = true;
                            System.out.println("-THROW 1");
                        }
                }
                break;
            case 4:
                switch(actor.moveId) {
                    case 33:
                    case 35:
                        // The spawn offsets for facing 0 and facing 1 are deliberately not mirrors
                        // of each other.
                        if (actor.effect.type == 127 && actor.animStep == 0 && actor.inputFlag) {
                            if (actor.facing == 0) {
                                actor.effect.targetX = actor.posX + 28456;
                                actor.effect.screenX = (actor.posX + bankSizes[actor.charIndex]) * this.bottomY / this.enemyCount;
                            } else {
                                actor.effect.targetX = actor.posX - 21288;
                                actor.effect.screenX = (actor.posX + bankOffsets[actor.charIndex][0] - bankSizes[actor.charIndex]) * this.bottomY / this.enemyCount;
                            }

                            actor.effect.facing = actor.facing;
                            actor.effect.x = actor.effect.targetX * this.bottomY / this.enemyCount;
                            // Move 33 spawns its effect higher than move 35.
                            if (actor.moveId == 33) {
                                actor.effect.y = actor.baseY - 79;
                            } else {
                                actor.effect.y = actor.baseY - 51;
                            }

                            actor.effect.frame = 15;
                            actor.effect.type = 0;
                            actor.effect.tick = 0;
                        }

                        if (actor.animStep == actor.animEnd) {
                            setPlayerAction(actor, (byte) 10);
                        }
                        break;
                    case 36:
                        // Move 36 ends only on an action press. Until then, velocity and rate are
                        // forced back to 2750 and 5000 on every frame.
                        if (actor.actionPressed) {
                            setPlayerAction(actor, (byte) 20);
                            actor.state = 2;
                            actor.thrown = true;
                            actor.launched = true;
                            actor.velocityX = 0;
                            actor.rate = 1000;
                        } else {
                            actor.velocityX = 2750;
                            actor.rate = 5000;
                        }
                        break;
                    case 37:
                        // Unlike move 36, move 37 also ends when its animation finishes.
                        if (actor.animStep == actor.animEnd || actor.actionPressed) {
                            setPlayerAction(actor, (byte) 20);
                            actor.state = 2;
                            actor.thrown = true;
                            actor.launched = true;
                            actor.velocityX = 0;
                            actor.rate = 1000;
                        } else {
                            actor.velocityX = 2750;
                            actor.rate = 5000;
                        }
                        break;
                    case 39:
                        if (actor.velocityX < 0) {
                            actor.velocityX = (int) ((long) actor.velocityX + (391L * this.frameDelta >> 6));
                            if (actor.velocityX > 0) {
                                actor.velocityX = 0;
                            }
                        } else if (actor.velocityX > 0) {
                            actor.velocityX = (int) ((long) actor.velocityX - (391L * this.frameDelta >> 6));
                            if (actor.velocityX < 0) {
                                actor.velocityX = 0;
                            }
                        }

                        if (actor.rate <= 0) {
                            setPlayerAction(actor, (byte) 20);
                            actor.state = 2;
                            actor.launched = true;
                        }
                        break;
                    case 45:
                        if (actor.phase == 1 && actor.opponent.moveId != 29) {
                            setPlayerAction(actor.opponent, (byte) 29);
                            toggleState(actor.opponent);
                            placeRightAnchored(actor, actor.opponent, 11264, 75712);
                            // Setting animEnd to 1 shortens the move once the opponent has been
                            // put into move 29.
                            actor.animEnd = 1;
                        }
                        break;
                    case 46:
                        if (actor.animStep == actor.animEnd) {
                            setPlayerAction(actor, (byte) 0);
                            actor.state = 0;
                        } else if (actor.inputFlag) {
                            toggleState(actor);
                            actor.opponent.state = 8;
                            actor.opponent.rate = 8000;
                            actor.opponent.velocityX = -3000;
                            placeRightAnchored(actor, actor.opponent, 15360, 75712);
                            applyKnockback(actor.opponent, actor.moveData[actor.moveId][8]);
                            if (actor.opponent.downMode == 0) {
                                actor.opponent.state = 7;
                            }

                            actor.opponent.held = false;
                        }
                }
        }

        // This bounce applies once, on the first ground contact of move 44's phase 1. A thrown
        // (flipped) fighter bounces farther and higher, and clearing flipped sends the next
        // contact into the smaller bounce path.
        if (actor.moveId == 44 && actor.phase == 1 && actor.progress == 0) {
            if (actor.flipped) {
                actor.velocityX = -1500;
                actor.rate = 8000;
                actor.bounce = false;
                actor.flipped = false;
            } else {
                actor.velocityX = -750;
                actor.rate = 6000;
                actor.bounce = true;
                actor.thrown = true;
                actor.canAct = true;
            }
        }

        if (actor.progress > 0 || actor.moveId != 29) {
            int currentMove = actor.moveId;
        }

        // Vertical integration runs while rising, while above ground, or always in move 29. A held
        // fighter is frozen in the air, because held skips this block entirely.
        if ((actor.rate > 0 || actor.progress > 0 || actor.moveId == 29) && !actor.held) {
            int previousProgress = actor.progress;
            // Vertical motion is fixed point scaled by frameDelta/64. With frameDelta 64 and rate
            // 8000, progress rises by exactly 8000. With frameDelta 32, it rises by 4000.
            actor.progress = (int) ((long) actor.progress + (actor.rate * this.frameDelta >> 6));
            byte previousState = actor.state;
            // Gravity comes from the character's animFrames[c][5]. Moves 29 and 44 use a fixed
            // 2000 per 64 units of frameDelta instead.
            if (actor.moveId != 29 && actor.moveId != 44) {
                actor.rate = (int) ((long) actor.rate - (animFrames[actor.charIndex][5] * this.frameDelta >> 6));
            } else {
                actor.rate = (int) ((long) actor.rate - (2000L * this.frameDelta >> 6));
            }

            // Landed: pick the follow-up action and clear the per-jump hit flags
            if (actor.progress <= 0) {
                actor.progress = 0;
                actor.velocityX = 0;
                if (actor.state == 6) {
                    setPlayerAction(actor, (byte) 31);
                    actor.state = 6;
                } else if (actor.moveId == 29 && (actor.state == 7 || actor.state == 8) && !actor.bounce) {
                    byte savedState = actor.state;
                    setPlayerAction(actor, (byte) 44);
                    actor.state = savedState;
                    this.setupThrowEffects(actor);
                } else if (actor.moveId == 29 && actor.state == 7 && actor.bounce) {
                    setPlayerAction(actor, (byte) 30);
                    actor.bounce = false;
                } else if (actor.moveId == 29 && actor.state == 8 && actor.bounce) {
                    setPlayerAction(actor, (byte) 31);
                    actor.state = 6;
                    actor.bounce = false;
                    // stateTime is stamped with gameTime only when it equals 1.
                    if (actor.stateTime == 1L) {
                        actor.stateTime = gameTime;
                    }
                } else if (actor.state == 5) {
                    setPlayerAction(actor, (byte) 10);
                    actor.state = 6;
                } else if (actor.charIndex != 1 || actor.moveId != 43) {
                    setPlayerAction(actor, (byte) 10);
                }

                // Per-jump hit flags are cleared on every landing, so each jump can hit again.
                actor.hitOpponent = false;
                actor.blockedHit = false;
                actor.airHit = false;
                actor.wallHit = false;
                actor.comboFlag = false;
                actor.attacked = false;
                actor.guarded = false;
                // launched survives a landing only while isKeyMapped(keyMask) holds.
                if (!isKeyMapped(actor.keyMask)) {
                    actor.launched = false;
                }
            }
        }

        // In state 5, velocityX is pushed up toward zero. Once it stops, moves 28 and 6 go to
        // state 1 with action 5, moves 27 and 7 go to state 0 with action 0, and move 0 stays as
        // it is.
        if (actor.state == 5) {
            if (actor.moveId == 29) {
                // Move 29 switches to action 20 once the rate turns negative, which is the top of
                // the arc.
                if (actor.rate < 0) {
                    setPlayerAction(actor, (byte) 20);
                }
            } else if (actor.moveId == 28 || actor.moveId == 6 || actor.moveId == 27 || actor.moveId == 7 || actor.moveId == 0) {
                actor.velocityX = (int) ((long) actor.velocityX + (391L * this.frameDelta >> 6));
                if (actor.velocityX >= 0) {
                    actor.velocityX = 0;
                    if (actor.moveId != 28 && actor.moveId != 6) {
                        if (actor.moveId == 27 || actor.moveId == 7) {
                            actor.state = 0;
                            setPlayerAction(actor, (byte) 0);
                        }
                    } else {
                        actor.state = 1;
                        setPlayerAction(actor, (byte) 5);
                    }

                    actor.airHit = false;
                }
            }
        }

        // velocityX is relative to facing. Positive means forward, so facing 1 subtracts it from
        // posX.
        if (actor.facing == 0) {
            actor.posX = (int) ((long) actor.posX + (actor.velocityX * this.frameDelta >> 6));
        } else {
            actor.posX = (int) ((long) actor.posX - (actor.velocityX * this.frameDelta >> 6));
        }

        if (actor.opponent.alive) {
            // A pending reaction is dropped when the move has no knockback value or the action was
            // pressed, but only while the effect slot holds type 127.
            if (actor.opponent.reaction != 0 && (actor.moveData[actor.moveId][8] == 0 || actor.actionPressed) && actor.effect.type == 127) {
                actor.opponent.reaction = 0;
            }

            if (actor.opponent.mode == 1 && actor.opponent.reaction == 0) {
                if (actor.actionPressed) {
                    // Pressing the action gives the opponent a 75 percent chance of reaction 2.
                    // Otherwise the percentage comes from angleTable at the current difficulty.
                    actor.opponent.reaction = randomByte() % 100 < 75 ? (byte) 2 : (byte) 3;
                } else {
                    actor.opponent.reaction = randomByte() % 100 < angleTable[getDifficultyIndex()] ? (byte) 2 : (byte) 3;
                }
            } else if (actor.opponent.mode == 0) {
                actor.opponent.reaction = 0;
            }
        }

        if (!actor.alive) {
            actor.reaction = actor.mode == 1 ? (byte) 2 : (byte) 3;
        }

        // These flags last one frame. They are cleared on every path that reaches here, and the
        // state 3 return skips this.
        actor.actionPressed = false;
        actor.inputFlag = false;
        int lastPhase = actor.phase;
    }

}
