package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen
  extends GameCanvas
  implements Runnable, Controllable2, Drawable, Renderable
{
  private static String version = "v1.0.0";
  private static int frameCounter;
  private static int keyFire = 13;
  private static int keySelect = 14;
  private static int ACTION_DEATH = 15;
  private static int ACTION_RECOVER = 17;
  private static int ACTION_IDLE = 0;
  private static int maxHeight = 240;
  private static byte[] fontWidths = { 5, 8, 7, GameScreen.extraFontWidth };
  private static byte[][] frameData;
  private static byte[][] frameOffsets;
  private static int[][] animTiming;
  private static short[][][] frameData2;
  private static short[] bufferSizes;
  private static short[] angleTable;
  SSF2 engine;
  private Graphics graphics;
  private int[] comboCounts = new int[6];
  private int effectCount;
  private long gameTime;
  EntryTable[] items;
  private long freezeTimer;
  private int gameState;
  private byte[] aiChoices = new byte[30];
  protected String statusText;
  private boolean bonusActive;
  private int bonusTimer;
  private static byte[] aiEnabled;
  
  
  /**
   * Skips when bit 0x200 of gameState is set, when the attacker's frame is 127, in state 1154, or
   * when the two are more than 32768 apart.
   */
  private void attackTarget(GameState2 attacker, GameState2 target)
  {
    if ((this.gameState & 0x200) != 0) {
      return;
    }
    if (attacker.metrics.frame == 127) {
      return;
    }
    if (this.gameState == 1154) {
      return;
    }
    if (absInt(attacker.metrics.targetX - target.pauseTicks) > 32768) {
      return;
    }
    if ((target.lastInput == 6) || (target.lastInput == 7) || (target.lastInput == 8)) {
      return;
    }
    if ((target.lives == 29) || (target.lives == 30) || (target.lives == 31) || (target.lives == 44)) {
      return;
    }
    if ((target.lastInput == 5) && (target.roundCounter > 0)) {
      return;
    }
    // Column 2 of the action's timing row is the attack power; zero means the action cannot hit.
    int attackPower = animTiming[attacker.metrics.action][2];
    if (attackPower == 0) {
      return;
    }
    if (target.misses == 2)
    {
      if (target.lastInput == 0) {
        setPlayerAction(target, (byte)7);
        target.timeLeft = 0;
      } else if ((target.lastInput == 5) && (target.lives == 27))
      {
        setPlayerAction(target, (byte)7);
        target.timeLeft = 0;
      }
      else if ((target.lastInput == 1) || ((target.lastInput == 5) && (target.lives == 28)))
      {
        setPlayerAction(target, (byte)6);
        target.timeLeft = 0;
      }
      
      resetPlayerState(attacker);
    }
    int hitResult = 0;
    int hitX = attacker.metrics.xPos + frameData2[attacker.metrics.action][attacker.metrics.frame][5];
    short attackHeight = frameData2[attacker.metrics.action][attacker.metrics.frame][3];
    int hitY; int hitHeight;
    if (attacker.metrics.action != 7) {
      hitY = attacker.metrics.yPos + ((attacker.metrics.facing == 0) ? frameData2[attacker.metrics.action][attacker.metrics.frame][4] : frameData2[attacker.metrics.action][attacker.metrics.frame][6]) + frameData2[attacker.metrics.action][attacker.metrics.frame][2] / 2;
      
      // the box spans from the attack's centre to the attacker's centre
      hitHeight = absInt(attacker.metrics.centerX - hitY);
      hitY = minInt(attacker.metrics.centerX, hitY);
    }
    else {
      hitY = attacker.metrics.yPos + ((attacker.metrics.facing == 0) ? frameData2[attacker.metrics.action][attacker.metrics.frame][4] : frameData2[attacker.metrics.action][attacker.metrics.frame][6]);
      
      hitHeight = frameData2[attacker.metrics.action][attacker.metrics.frame][2];
    }
    short moveId = target.tileMapA[target.lives][target.levelCount];
    
    short boxId2;
    // Column 4 of the tileMapB row holds the count of box ids stored in the columns before it.
    for (int loopIndex = 0; loopIndex < target.tileMapB[moveId][4]; loopIndex++)
    { boxId2 = target.tileMapB[moveId][loopIndex];
      // Box types 3, 4 and 5 never take hits.
      if ((target.tileMapC[boxId2][6] != 3) && (target.tileMapC[boxId2][6] != 4) && (target.tileMapC[boxId2][6] != 5)) {
        short hitWidth = target.tileMapC[boxId2][2];
        short hitHeight2 = target.tileMapC[boxId2][3];
        int hitY2; int hitX2;
        if (target.phase == 0) {
          hitX2 = target.speed + target.tileMapC[boxId2][4];
          hitY2 = target.maxSpeed - target.tileMapC[boxId2][3] + target.tileMapC[boxId2][5];
        } else {
          // mirrored box when facing the other way
          hitX2 = target.speed - target.tileMapC[boxId2][4] + frameData[target.direction][2] - target.tileMapC[boxId2][2];
          hitY2 = target.maxSpeed - target.tileMapC[boxId2][3] + target.tileMapC[boxId2][5];
        }
        if (hitBoxOverlap(hitY, hitX, hitHeight, attackHeight, hitX2, hitY2, hitWidth, hitHeight2)) {
          // A type 2 or 10 box sets -2, and -2 is kept even if a later box would give 1.
          if ((target.tileMapC[boxId2][6] == 2) || (target.tileMapC[boxId2][6] == 10)) {
            hitResult = -2;
          } else if (hitResult != -2) {
            hitResult = 1;
          }
          if ((attacker.metrics.action == 4) || (attacker.metrics.action == 7)) {
            target.gridOn = true;
          }
          if (attacker.metrics.action == 23) {
            target.isPlaying = true;
          }
        }
      } }
    if (hitResult == 0) {
      return;
    }
    if ((target.lives == 7) || (target.lives == 6)) {
      hitResult = -2;
    }
    // Power above 300 or 100 is reduced by that base, so 350 gives 50 and 180 gives 80; 100 or
    // less leaves the result at 1.
    if (hitResult == 1) {
      if (attackPower > 300)
        hitResult = attackPower - 300;
      else if (attackPower > 100)
        hitResult = attackPower - 100;
    }
    // A forced attack replaces both values with scoreDelta times 20, so level 3 from
    // applyKnockback deals 60.
    if (attacker.metrics.forced) {
      attackPower = hitResult = attacker.scoreDelta * 20;
      resetPlayerState(attacker);
    }
    applyHit(target, hitResult, attackPower, -1, -1);
    if (hitResult > 0) {
      // Only damaging hits restart the freeze timer, not -2 results.
      this.freezeTimer = this.gameTime;
    }
    target.replay = true;
    attacker.vibrateOn = true;
    // Action 7 keeps running after a hit; every other action restarts at frame 0 of the next
    // action id.
    if (attacker.metrics.action == 7) {
      if (hitResult == -2) {
        attacker.paddleX = (attacker.paddleY - 1);
      }
      return;
    }
    
    attacker.metrics.frame = 0;
    attacker.metrics.frameTime = 0;
    attacker.metrics.frameIndex = 0;
    attacker.metrics.action += 1;
  }
  
  private void chooseAction(GameState2 player)
  {
    // AI is off while the first aiEnabled entry is 0.
    if (aiEnabled[0] == 0) {
      return;
    }
    player.lastTick = this.gameTime;
    int runningTotal;
    if (((this.gameState & 0x200) != 0) || (this.gameState == 51101)) {
      player.lastTick = 0L;
      if (this.gameState == 34715) {
        player.kind = 127;
        return;
      }
      // State 51101 uses a wider band (25000 to 35000) than the other states (10000 to 15000)
      // before walking.
      if (this.gameState == 51101) {
        if ((player.pauseTicks > 35000) && (player.roundCounter == 0)) {
          player.kind = 30;
          return;
        }
        if ((player.pauseTicks < 25000) && (player.roundCounter == 0)) {
          player.kind = 31;
          return;
        }
      } else {
        if ((player.pauseTicks > 15000) && (player.roundCounter == 0)) {
          player.kind = 30;
          return;
        }
        if ((player.pauseTicks < 10000) && (player.roundCounter == 0)) {
          player.kind = 31;
          return;
        }
      }
    }
    if (this.gameState == 1154) {
      player.kind = 127;
      return;
    }
    if (player.parent.metrics.frame != 127) {
      if (player.parent.metrics.facing == 0) {
        runningTotal = player.pauseTicks - player.parent.metrics.targetX;
        if ((runningTotal > 15000) && (runningTotal < 40000)) {
          player.kind = 32;
          return;
        }
      } else if (player.parent.metrics.facing == 1) {
        runningTotal = player.parent.metrics.targetX - player.pauseTicks;
        if ((runningTotal > 15000) && (runningTotal < 40000)) {
          player.kind = 33;
          return;
        }
      }
    }
    // collect the moves in range and sum their weights
    runningTotal = 0;
    int validCount = 0;
    int deltaX = absInt(player.pauseTicks - player.parent.pauseTicks);
    for (int idx = 0; idx < 30; idx++) {
      // Column 0 is the move's reach in units of 1000, compared with the horizontal distance.
      if (player.rawMap[idx][0] * 1000 >= deltaX) {
        // While lastInput is 2, only moves whose column 1 is 2 qualify.
        if ((player.lastInput != 2) || (player.rawMap[idx][1] == 2))
        {
          // A move weighs triple when the opponent's lastInput matches its column 3.
          if (player.parent.lastInput == player.rawMap[idx][3]) {
            runningTotal += player.rawMap[idx][2] * 3;
          } else {
            runningTotal += player.rawMap[idx][2];
          }
          // aiChoices has 30 slots, one per scanned entry, so validCount never overflows it.
          this.aiChoices[validCount] = ((byte)idx);
          validCount++; }
      }
    }
    int tmpInt = randomByte();
    // A closer opponent gives a higher threshold, so attacks are picked more often up close.
    int thresholdByte; if (deltaX > 40000) {
      thresholdByte = 10;
    } else if (deltaX > 15000) {
      thresholdByte = 64;
    } else {
      thresholdByte = 192;
    }
    if ((runningTotal > 0) && (tmpInt < thresholdByte)) { 
      int randVal = absInt(randomByte() << 24 | randomByte() << 16 | 
        randomByte() << 8 | 
        randomByte()) % runningTotal;
      deltaX = 0;
      // This pass must weight moves exactly as the first pass did, or the running sum may never
      // pass randVal.
      for (int i = 0; i < validCount; i++) {
        if (player.parent.lastInput == player.rawMap[this.aiChoices[i]][3]) {
          deltaX += player.rawMap[this.aiChoices[i]][2] * 3;
        } else {
          deltaX += player.rawMap[this.aiChoices[i]][2];
        }
        if (randVal < deltaX) {
          player.kind = this.aiChoices[i];
          break;
        } 
      } 
    } else {
      // no attack chosen: move towards or away from the opponent
      int firstWeight;
      // Rows 30 and 32 hold the walking weights, so rawMap needs at least 33 rows; both use row
      // 30's column 3 for the match.
      if (player.parent.lastInput == player.rawMap[30][3]) {
        firstWeight = player.rawMap[30][2] * 3;
      } else {
        firstWeight = player.rawMap[30][2];
      }
      int totalWeight;
      if (player.parent.lastInput == player.rawMap[30][3]) {
        totalWeight = firstWeight + player.rawMap[32][2] * 3;
      } else {
        totalWeight = firstWeight + player.rawMap[32][2];
      }
      // totalWeight must be nonzero, or the modulo throws ArithmeticException.
      int randVal = randomByte() % totalWeight; 
      if (randVal < firstWeight) {
        if (player.pauseTicks > player.parent.pauseTicks) {
          player.kind = 30;
        } else {
          player.kind = 31;
        }
      } else if (player.pauseTicks > player.parent.pauseTicks) {
        player.kind = 32;
      } else {
        player.kind = 33;
      }
      int altThreshold;
      // deltaX still holds the distance here, since only the attack branch reuses it.
      if (deltaX > 40000) {
        altThreshold = 0;
      } else if (deltaX > 15000) {
        altThreshold = 64;
      } else {
        altThreshold = 192;
      }
      // Reverses the walking direction, never when farther than 40000.
      if (randomByte() < altThreshold) {
        if (player.kind == 30) {
          player.kind = 31;
        } else if (player.kind == 31) {
          player.kind = 30;
        } else if (player.kind == 32) {
          player.kind = 33;
        } else if (player.kind == 33) {
          player.kind = 32;
        }
      }
    }
    if ((this.gameState == 51101) && 
      ((this.gameState & 0x200) != 0)) {
      if ((player.kind == 30) || (player.kind == 31)) {
        player.kind = 127;
      }
    }
    if ((player.lives == 0) && (player.lastInput == 5)) {
      player.lastInput = 0;
    }
    if ((player.lives == 5) && (player.lastInput == 5)) {
      player.lastInput = 1;
    }
  }
  
  /**
   * Levels 1 to 3 cost 33, 66 or 100 ticks; any other level costs none but is still stored in
   * scoreDelta.
   */
  private void applyKnockback(GameState2 player, int level)
  {
    this.bonusActive = true;
    this.bonusTimer = 50;
    player.isRunning = true;
    player.scoreDelta = level;
    int penalty = 0;
    switch (level) {
    case 1: 
      penalty = 33;
      break;
    case 2: 
      penalty = 66;
      break;
    case 3: 
      penalty = 100;
      break;
    default:
      break;
    }
    player.tickCount -= penalty;
  }
}
