import com.nokia.mid.ui.DirectUtils;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * One instance per player slot plus the ball, which runs as role 5. By the index checks, slots 0–7
 * are one side and 8–15 the other. The static fields describe the single ball and its current
 * kick, so every instance reads and writes the same copy. The class also holds saving, asset
 * loading and the menu and training overlays.
 */
public class PlayerController {
  static GameRunner game;
  static Random rng;
  byte state;
  byte index;
  byte line;
  byte phase;
  byte nextPhase;
  byte kit;
  byte sprint;
  byte speed;
  byte tackling;
  byte energy;
  String title;
  String subtitle;
  byte role;
  /**
   * This flag is shared by every slot. While it is true, the role-0 player steers at the ball
   * instead of turning on keys. It clears once the ball stops being free.
   */
  static boolean steerToBall;
  boolean nearBall;
  boolean chasing;
  boolean carrying;
  boolean hasSupport;
  int pressure;
  int ballDistance;
  short posX;
  short posY;
  byte dx;
  byte dy;
  byte facing;
  long lastStepTime;
  byte animFrame;
  byte animStep;
  boolean moving;
  boolean sliding;
  // x/y step for each of the 8 facing directions
  static byte[] dirDelta;
  byte lastAction;
  byte lastAction2;
  byte holdCount;
  /**
   * stride cycles 1..3, moving on every third frame while running. It sets how far ahead the
   * carried ball sits: 2 to 4 times the dirOffset entry.
   */
  static byte stride;
  static byte maxSteps;
  static short ballDx;
  static short ballDy;
  static byte kickPhase;
  static byte kickSpeed;
  static byte kickMode;
  static byte toggle;
  // ball offset in front of the player for each facing direction
  static byte[] dirOffset;
  static byte stepCount;
  static byte kickStep;
  int frameCount;
  byte actionTick;
  byte actionTarget;
  byte animTick;
  byte slideTicks;
  byte fallTicks;
  byte idleTicks;
  static int ballStepX;
  static int ballStepY;
  /**
   * blendStart and blendEnd are the step numbers where a mode-1 kick turns (8 and 12, set when the
   * kick starts), but corner placement and updateStandings also use them as scratch. Any write to
   * them while a mode-1 kick is in flight changes its curve. ballStepX and ballStepY are the ball's
   * per-step movement, and paintMenu, corner placement and updateStandings reuse them the same way.
   */
  static int blendStart;
  static int blendEnd;
  static int scratchA;
  static int scratchB;
  static int distance;
  static int dirIndex;
  static byte mode;
  static byte dribbleCount;
  // saved record: settings, then either the group table or the knockout brackets
  static byte[] saveBuffer;
  /**
   * This is set only while slot 7 carries the ball, and the role-0 step clears it first every
   * frame, so it never outlives the carry. Several role-2 challenge checks hold back while it is
   * set.
   */
  static boolean ballLocked;
  static final byte HOME_OFFSET = 88;

  PlayerController(GameRunner g) {
    this.frameCount = 0;
    this.actionTick = 0;
    this.animTick = 0;
    this.idleTicks = 0;
    game = g;
  }

  /**
   * This is the per-frame step. State 0 places the player and clears flags, then falls through
   * into play in the same frame. State 1 is normal play. States 2 and 3 only position players for
   * run-ups and set pieces, and always return before the play logic.
   */
  final void update() {
    switch (this.state) {
      case 0:
        if (this.role < 2) {
          // basePositions holds three values per slot: x, the y used at the start and in phase 2, and
          // the y used in phase 1 and on set pieces.
          this.posX = GameRunner.basePositions[this.index * 3];
          this.posY = GameRunner.basePositions[this.index * 3 + 1];
          this.facing = 2;
        } else if (this.role == 2) {
          this.posX = GameRunner.basePositions[this.index * 3];
          this.posY = GameRunner.basePositions[this.index * 3 + 1];
          this.facing = 6;
        } else if (this.role == 5) {
          this.posX = 134;
          this.posY = 216;
        }
        this.dx = 0;
        this.dy = 0;
        this.nearBall = false;
        this.chasing = false;
        this.moving = false;
        this.animStep = 0;
        steerToBall = false;
        this.carrying = false;
        this.state = 1;
        toggle = 0;
        this.sliding = false;
        ballLocked = false;
        this.lastAction = -1;
        this.lastAction2 = -2;
        this.holdCount = 0;
        this.slideTicks = 0;
        this.fallTicks = 0;
        // Slots 7 and 15 start on frame 0. Everyone else starts on frame 2, the standing frame the
        // run cycle returns to.
        if (this.index % 8 != 7) {
          this.animFrame = 2;
          break;
        }
        this.animFrame = 0;
        break;
      case 1:
        break;
      case 2:
        switch (this.role) {
          case 0:
            if (!game.awayTurn) {
              if (game.charging && game.kickerFrame < 2) {
                game.kickerFrame++;
                return;
              }
              if (game.ballFlying && game.saveFrame == 0) {
                if (game.kickerFrame < 4) {
                  game.kickerFrame++;
                  return;
                }
                game.kickerFrame = 0;
                game.saveFrame = 1;
              }
              return;
            }
            // During the run-up, the first 4 sway ticks also lift the player 1 px. keeperDive % 3 ==
            // 1 steps 2 px left, == 0 steps 2 px right, and 2 gives no sideways step. keeperFrame
            // records pose 3, 4 or 6 to match.
            if (game.ballFlying && game.flightStep > 0) {
              if (game.keeperDive < 4) {
                this.posY--;
              }
              if (game.keeperDive % 3 == 1) {
                this.posX -= 2;
                game.keeperFrame = 3;
                return;
              }
              if (game.keeperDive % 3 == 0) {
                this.posX += 2;
                game.keeperFrame = 4;
                return;
              }
              game.keeperFrame = 6;
            }
            return;
          case 2:
            if (!game.awayTurn) {
              if (game.charging && game.keeperFrame < 2) {
                game.keeperFrame++;
                return;
              }
              if (game.ballFlying && game.flightStep > 0) {
                if (game.keeperDive < 4) {
                  this.posY--;
                }
                if (game.keeperDive % 3 == 1) {
                  this.posX -= 2;
                  game.keeperFrame = 3;
                  return;
                }
                if (game.keeperDive % 3 == 0) {
                  this.posX += 2;
                  game.keeperFrame = 4;
                  return;
                }
                game.keeperFrame = 6;
                return;
              }
            }
            return;
          case 5:
            if (game.flightStep == 4) {
              game.shotBallFrame = 1;
            }
            if (game.flightStep == 7) {
              game.shotBallFrame = 0;
            }
            // On the last flight step, when aimZone is not 5 and shotPower is at least 3, a coin
            // flip moves the ball to a fixed spot and sets keeperSaved. The spot is y 9 or 28, and x 7
            // or 67 by aimZone.
            if (game.aimZone != 5 && game.flightStep == game.flightSteps - 1 && game.shotPower >= 3
                && game.abs(rng.nextInt() % 2) == 0) {
              if (game.aimZone < 4) {
                game.ballY = 9;
              } else {
                game.ballY = 28;
              }
              if (game.aimZone % 3 == 1) {
                game.ballX = 7;
              } else if (game.aimZone % 3 == 0) {
                game.ballX = 67;
              }
              game.keeperSaved = true;
              return;
            }
            if (game.aimZone < 4) {
              // Each tick moves the ball up by 40/flightSteps (formations 0–3) or
              // 26/flightSteps, using integer division. flightSteps 8 gives 5 px (or 3 px).
              // flightSteps must be non-zero, and above 40 the step becomes 0.
              game.ballY -= 40 / game.flightSteps;
            } else {
              game.ballY -= 26 / game.flightSteps;
            }
            // aimZone % 3 picks the sideways drift: 1 left, 0 right, 2 straight. flightSteps 8
            // gives 3 px per tick.
            if (game.aimZone % 3 == 1) {
              game.ballX -= 26 / game.flightSteps;
              return;
            }
            if (game.aimZone % 3 == 0) {
              game.ballX += 26 / game.flightSteps;
            }
            return;
          default:
            return;
        }
      case 3:
        this.frameCount++;
        switch (game.eventPhase) {
          case 1:
            this.dx = 0;
            this.dy = 0;
            if (game.homeThrowIn) {
              if (game.throwSpot < 3) {
                // For homeThrowIn, the role-0 player stands 5 px below the ball. Slot 3 stands 45
                // px beside it, on the right while throwSpot < 3.
                blendStart = 45;
              } else {
                blendStart = -45;
              }
              if (this.role == 0) {
                this.posX = game.ballX;
                this.posY = (short) (game.ballY + 5);
                return;
              }
              if (this.role == 1) {
                if (this.index == 3) {
                  this.posX = (short) (game.ballX + blendStart);
                  this.posY = game.ballY;
                  return;
                }
                this.posX = GameRunner.basePositions[this.index * 3];
                // Lines shift their y by a sixth of the ball's distance from y 175. A ball at y
                // 115 gives +10 here and -10 for the role-2 line below.
                this.posY = (short) (GameRunner.basePositions[this.index * 3 + 2] + (175 - game.ballY) / 6);
                return;
              }
              if (this.role == 2) {
                this.posX = GameRunner.basePositions[this.index * 3];
                this.posY = (short) (GameRunner.basePositions[this.index * 3 + 1] + (game.ballY - 175) / 6);
              }
              return;
            }
            // For awayThrowIn, throwSpot < 3 puts slot 11 45 px right of the ball and makes slot 12
            // the taker. Otherwise slot 11 goes 45 px left and slot 10 takes it. ballStepY only holds
            // that slot number here.
            if (game.awayThrowIn) {
              if (game.throwSpot < 3) {
                blendStart = 45;
                ballStepY = 12;
              } else {
                blendStart = -45;
                ballStepY = 10;
              }
              if (this.role == 2) {
                if (this.index == 11) {
                  this.posX = (short) (game.ballX + blendStart);
                  this.posY = game.ballY;
                  return;
                }
                if (this.index == ballStepY) {
                  this.posX = game.ballX;
                  this.posY = (short) (game.ballY + 5);
                  game.eventTimer++;
                  return;
                }
                this.posX = GameRunner.basePositions[this.index * 3];
                this.posY = (short) (GameRunner.basePositions[this.index * 3 + 2] + (175 - game.ballY) / 6);
                return;
              }
              if (this.role != 1 && this.role != 0) {
                return;
              }
              this.posX = GameRunner.basePositions[this.index * 3];
              this.posY = (short) (GameRunner.basePositions[this.index * 3 + 1] + (game.ballY - 175) / 6);
            }
            return;
          case 2:
            if (game.awayGoalKick) {
              if (this.index == 15) {
                this.posX = 78;
                this.posY = 25;
                return;
              }
              this.posX = GameRunner.basePositions[this.index * 3];
              this.posY = GameRunner.basePositions[this.index * 3 + 1];
              return;
            }
            if (this.index == 7) {
              this.posX = 132;
              this.posY = 422;
              return;
            }
            this.posX = GameRunner.basePositions[this.index * 3];
            this.posY = GameRunner.basePositions[this.index * 3 + 1];
            return;
          case 3:
            // For awayCorner, slots below 8 line up 15 px above home. Slot 12 stands at y 428, at x
            // 10 for the first penalty and x 206 after.
            if (game.awayCorner) {
              if (this.index < 8) {
                this.posX = GameRunner.basePositions[this.index * 3];
                this.posY = (short) (GameRunner.basePositions[this.index * 3 + 1] - 15);
                return;
              }
              if (this.index == 12) {
                this.posY = 428;
                if (game.cornerSide == 0) {
                  this.facing = 1;
                  this.posX = 10;
                  return;
                }
                this.facing = 3;
                this.posX = 206;
                return;
              }
              this.posX = GameRunner.basePositions[this.index * 3];
              this.posY = (short) (GameRunner.basePositions[this.index * 3 + 2] + 50);
              return;
            }
            if (this.index >= 8) {
              this.posX = GameRunner.basePositions[this.index * 3];
              this.posY = (short) (GameRunner.basePositions[this.index * 3 + 1] - 15);
              return;
            }
            if (this.index == 2) {
              this.posY = 15;
              if (game.cornerSide == 0) {
                this.facing = 7;
                this.posX = 10;
                return;
              }
              this.facing = 5;
              this.posX = 206;
              return;
            }
            this.posX = GameRunner.basePositions[this.index * 3];
            this.posY = (short) (GameRunner.basePositions[this.index * 3 + 2] - 50);
            return;
          case 4:
          case 5:
            this.animFrame = 2;
            this.posX = GameRunner.basePositions[this.index * 3];
            this.posY = GameRunner.basePositions[this.index * 3 + 1];
            if (game.homeKickoff) {
              if (this.index == 0) {
                this.posX = 85;
                this.posY = 220;
                this.facing = 0;
                return;
              }
              if (this.index == 1) {
                this.posX = 125;
                this.posY = 220;
                this.facing = 4;
              }
              return;
            }
            // awayKickoff makes slot 8 the carrier, facing left.
            if (game.awayKickoff) {
              if (this.index == 8) {
                this.carrying = true;
                this.posX = 125;
                this.posY = 220;
                this.facing = 4;
                return;
              }
              if (this.index == 9) {
                this.posX = 85;
                this.posY = 220;
                this.facing = 0;
                return;
              }
            }
            return;
          default:
            return;
        }
      default:
        return;
    }

    this.frameCount++;
    switch (this.role) {
      case 0:
        if (this.phase != 7) {
          if (!steerToBall && !game.sliding && !game.volleyHigh) {
            if (!game.sprinting) {
              this.moving = false;
            } else {
              this.moving = true;
            }
            // Turning repeats at most once per 210 - tackling ms, so tackling 90 allows a
            // turn every 120 ms. turnLeft raises facing and turnRight lowers it, and the wrap below
            // keeps facing in 0..7.
            if (game.turnLeft == 1 && System.currentTimeMillis() - this.lastStepTime > 210 - this.tackling) {
              this.facing++;
              this.lastStepTime = System.currentTimeMillis();
            } else if (game.turnRight == 1 && System.currentTimeMillis() - this.lastStepTime > 210 - this.tackling) {
              this.facing--;
              this.lastStepTime = System.currentTimeMillis();
            }
            if (this.facing > 7) {
              this.facing -= 8;
            } else if (this.facing < 0) {
              this.facing += 8;
            }
            // Under role 0, slot 7 never turns or walks. It stays facing 2 (up the screen) with no
            // motion.
            if (this.index == 7) {
              this.facing = 2;
              this.dx = 0;
              this.dy = 0;
            }
          } else if (steerToBall) {
            moveTo(game.ballX, game.ballY);
            if (!game.ballMoving) {
              steerToBall = false;
            }
            if (game.targetFound && this.index == game.passTarget) {
              this.dx = 0;
              this.dy = 0;
            }
            this.posX += this.dx * this.speed;
            this.posY += this.dy * this.speed;
            if (this.dy == 1) {
              // Facing follows the step direction to match dirDelta. With dy 1 it is 5, 6, 7 for
              // dx -1, 0, 1. With dy -1 it is 3, 2, 1. With dy 0 it is 4 or 0, and 2 when
              // standing.
              this.facing = (byte) (6 + this.dx);
            } else if (this.dy == -1) {
              this.facing = (byte) (2 - this.dx);
            } else {
              this.facing = (byte) (2 * (1 - this.dx));
            }
          } else if (game.sliding) {
            this.moving = false;
            this.animFrame = 11;
            this.dx = 0;
            this.dy = 0;
            // A slide lasts 10 frames moving along facing with frame 11, then returns to frame 2,
            // counted by slideTicks. The high-volley fall below works the same way for 4 frames using
            // fallTicks.
            this.posX += dirDelta[this.facing * 2] * this.speed;
            this.posY += dirDelta[this.facing * 2 + 1] * this.speed;
            this.slideTicks++;
            if (this.slideTicks == 10) {
              this.slideTicks = 0;
              game.sliding = false;
              this.animFrame = 2;
            }
          } else if (game.volleyHigh) {
            this.moving = false;
            this.posX += dirDelta[this.facing * 2] * this.speed;
            this.posY += dirDelta[this.facing * 2 + 1] * this.speed;
            this.fallTicks++;
            if (this.fallTicks == 4) {
              this.fallTicks = 0;
              game.volleyHigh = false;
              this.animFrame = 2;
              this.dx = 0;
              this.dy = 0;
            }
          }
          if (!steerToBall && this.moving && this.index != 7) {
            if (this.frameCount % 3 == 0) {
              stride++;
            }
            if (stride > 3) {
              stride = 1;
            }
            this.dx = dirDelta[this.facing * 2];
            this.dy = dirDelta[this.facing * 2 + 1];
            // The pass receiver (passTarget) is held still while a pass or intercept flight runs.
            if ((game.targetFound || game.clearance) && this.index == game.passTarget) {
              this.dx = 0;
              this.dy = 0;
            }
            this.posX += this.dx * this.speed;
            this.posY += this.dy * this.speed;
          } else if (this.index == 7 || !this.moving) {
            this.dx = 0;
            this.dy = 0;
          }
          if (this.dx != 0 || this.dy != 0) {
            // The running cycle steps animStep 0, 1, 2, 3, which shows frames 2, 3, 2, 4.
            this.animStep++;
            if (this.animStep > 3) {
              this.animStep = 0;
            }
            if (this.animStep % 2 == 0) {
              this.animFrame = 2;
            } else if (this.animStep == 1) {
              this.animFrame = 3;
            } else {
              this.animFrame = 4;
            }
          }
          // A request is consumed only while the ball is not already free. Setting ballMoving stops
          // the same request firing again next frame. The chain sets priority: pass (passing),
          // then header, shot or chip, then held button, then volleyHigh or volleyLow.
          if (!game.ballMoving && game.passing) {
            game.ballMoving = true;
            kickSpeed = 8;
            kickMode = 0;
            this.dx = 0;
            this.dy = 0;
            stepCount = 0;
          } else if (!game.ballMoving && (game.lobbing || game.longKick || game.crossing)) {
            game.ballMoving = true;
            // kickSpeed is the ball speed: chargeLevel + 2 for a header, 9 for a chip, 13 for a
            // shot. Mode 1 then flies 20 steps: straight until step 8, blended until 12, curved
            // after. kickPhase 2 and 1 follow as rolling phases.
            kickSpeed = (byte) (game.chargeLevel + 2);
            if (game.longKick) {
              kickSpeed = 13;
            } else if (game.crossing) {
              kickSpeed = 9;
            }
            kickStep = 0;
            maxSteps = 20;
            blendStart = 8;
            blendEnd = 12;
            kickPhase = 2;
            game.chargeLevel = 0;
            kickMode = 1;
            this.dx = 0;
            this.dy = 0;
            stepCount = 0;
          } else if (!game.ballMoving && game.ballFlying && game.homePossession) {
            game.ballMoving = true;
            kickSpeed = 4;
            kickMode = 2;
            this.dx = 0;
            this.dy = 0;
            stepCount = 0;
          } else if (game.volleyHigh || game.volleyLow) {
            kickSpeed = 10;
            kickMode = 4;
            this.dx = 0;
            this.dy = 0;
            stepCount = 0;
          }
          // Frames 1, 6 and 9 last 2 ticks and frame 10 lasts 4, each then back to 2. Frames 7 and
          // 8 advance to the next frame every 3 ticks.
          if (this.animFrame != 1 && this.animFrame != 6 && this.animFrame != 9) {
            if (this.animFrame != 7 && this.animFrame != 8) {
              if (this.animFrame == 10) {
                this.animTick++;
                if (this.animTick == 4) {
                  this.animFrame = 2;
                  this.animTick = 0;
                }
              }
            } else {
              this.animTick++;
              if (this.animTick == 3) {
                this.animFrame++;
                this.animTick = 0;
              }
            }
          } else {
            this.animTick++;
            if (this.animTick == 2) {
              this.animFrame = 2;
              this.animTick = 0;
            }
          }
          ballLocked = false;
          if (game.homePossession && !game.ballMoving) {
            // The carried ball sits ahead by dirOffset × (1 + stride), plus a nudge per facing.
            // Facing 0 with stride 2 puts it at posX + 9, posY + 3.
            game.ballX = (short) (this.posX + dirOffset[this.facing * 2] * (1 + stride));
            game.ballY = (short) (this.posY + dirOffset[this.facing * 2 + 1] * (1 + stride));
            if (this.facing > 0 && this.facing < 4) {
              game.ballY--;
            } else if (this.facing == 6) {
              game.ballY += 4;
            } else if (this.facing == 0) {
              game.ballX += 3;
              game.ballY += 3;
            } else if (this.facing == 4) {
              game.ballX -= 3;
              game.ballY += 3;
            } else {
              game.ballY += 2;
            }
            toggle++;
            if (toggle == 2) {
              toggle = 0;
            }
            // Slot 7 may carry the ball for at most 35 frames. On the 35th, a shot is forced with
            // kickDir 2 (up the screen) and sound 0. dribbleCount restarts only when takeBall
            // gives slot 7 the ball.
            if (this.index == 7) {
              ballLocked = true;
              dribbleCount++;
              if (dribbleCount == 35) {
                game.longKick = true;
                game.kickDir = 2;
                game.charging = false;
                game.playSound(0);
              }
            }
            game.camX += this.dx * this.speed;
            game.camY += this.dy * this.speed;
          }
          // A pick-up needs the ball on the ground within 4 px on both axes, and either free or
          // not held by this side with alertFrame at 0. While a kick request is still pending, the
          // ball can be retaken only from its third flight step (stepCount ≥ 2). This keeps a
          // fresh kick from landing straight back with the kicker.
          if (game.ballZ == 0 && (game.ballMoving || !game.homePossession && game.alertFrame == 0)
              && game.abs(game.ballX - this.posX) < 5 && game.abs(game.ballY - this.posY) < 5) {
            if (!game.passing && !game.lobbing && !game.ballFlying && !game.longKick && !game.crossing
                && !game.homeThrowIn || stepCount >= 2) {
              // Taking the ball clears every slot's phase and carrier flag before the reset calls.
              // Sprinting turns back on for everyone but slot 7.
              for (byte p = 0; p < 16; p++) {
                game.units[p].phase = 0;
                game.units[p].carrying = false;
              }
              game.resetCounters();
              game.clearFlags();
              game.homePossession = true;
              ballDx = 0;
              ballDy = 0;
              maxSteps = 4;
              kickSpeed = 0;
              if (this.index != 7) {
                game.sprinting = true;
              }
              stride = 2;
              game.ballHeight = 0;
              stepCount = 0;
              break;
            }
            return;
          }
          break;
        }
        // Phase 7 is a 15-frame stand-still, after which phase returns to 0.
        this.dx = 0;
        this.dy = 0;
        this.animFrame = 2;
        this.idleTicks++;
        if (this.idleTicks == 15) {
          this.idleTicks = 0;
          this.phase = 0;
        }
        break;
      case 1:
      case 2:
        if (this.sliding) {
          slideTackle();
        } else {
          // Lines 0–2 run the phase machine below. Line 3, in the last case, stays on its home row and
          // moves only sideways.
          switch (this.line) {
            case 0:
            case 1:
            case 2:
              // The phases are: 0 decide; 1 and 2 for the two possession cases (homePossession picks 1
              // for role 1 and 2 for role 2, reversed when false); 3 guard near goal; 4 follow the
              // ball vertically; 5 and 6 carry; 7 stand still; 8 choose a challenge; 9 tackle; 10
              // slide; 12 wait actionTarget frames, then go to nextPhase. The counters on
              // game are shared quotas on how many slots take each job.
              switch (this.phase) {
                case 0:
                  this.dx = 0;
                  this.dy = 0;
                  if (this.role == 1) {
                    if (game.homePossession) {
                      this.phase = 1;
                    } else {
                      this.phase = 2;
                    }
                  } else if (!game.homePossession) {
                    this.phase = 1;
                  } else {
                    this.phase = 2;
                  }
                  break;
                case 1:
                  if (this.line != 2) {
                    if (this.role == 2) {
                      if (game.ballMoving && this.chasing) {
                        moveTo(game.ballX, game.ballY);
                      }
                      if (this.carrying) {
                        this.phase = 5;
                        break;
                      }
                      if (!game.ballMoving) {
                        // Slot 11 keeps its line and takes no job. The others take at most 2 guard
                        // places (awayGuards) and 2 tracking places (awayTrackers), the latter only
                        // while the ball is below their line.
                        if (this.index == 11) {
                          moveTo(GameRunner.basePositions[this.index * 3],
                              GameRunner.basePositions[this.index * 3 + 2] + (game.ballY - 175) / 6);
                        } else if (game.awayGuards < 2) {
                          this.phase = 3;
                          game.awayGuards++;
                        } else if (game.awayTrackers < 2 && game.ballY > GameRunner.basePositions[this.index * 3 + 2]) {
                          this.phase = 4;
                          game.awayTrackers++;
                        } else {
                          moveTo(GameRunner.basePositions[this.index * 3],
                              GameRunner.basePositions[this.index * 3 + 2] + (game.ballY - 175) / 6);
                        }
                      }
                      break;
                    }
                    if (this.index == 3) {
                      moveTo(GameRunner.basePositions[this.index * 3],
                          GameRunner.basePositions[this.index * 3 + 2] + (175 - game.ballY) / 6);
                      break;
                    }
                    // These are the role-1 counterparts. Slot 3 keeps its line, with at most 2
                    // guards (homeGuards) and 3 trackers (homeTrackers), the latter only while the
                    // ball is above their line.
                    if (game.homeGuards < 2) {
                      this.phase = 3;
                      game.homeGuards++;
                      break;
                    }
                    if (game.homeTrackers < 3 && game.ballY < GameRunner.basePositions[this.index * 3 + 2]) {
                      this.phase = 4;
                      game.homeTrackers++;
                      break;
                    }
                    moveTo(GameRunner.basePositions[this.index * 3],
                        GameRunner.basePositions[this.index * 3 + 2] + (175 - game.ballY) / 6);
                    break;
                  }
                  if (this.role == 2) {
                    if (game.ballMoving && this.chasing) {
                      moveTo(game.ballX, game.ballY);
                    }
                    if (this.carrying) {
                      this.phase = 5;
                      break;
                    }
                    moveTo(GameRunner.basePositions[this.index * 3],
                        GameRunner.basePositions[this.index * 3 + 2] + (game.ballY - 175) / 6);
                    break;
                  }
                  moveTo(GameRunner.basePositions[this.index * 3],
                      GameRunner.basePositions[this.index * 3 + 2] + (175 - game.ballY) / 6);
                  break;
                case 2:
                  if (this.nearBall) {
                    if (this.role == 1) {
                      if (this.line == 0 && game.homeForwardChallengers < 1) {
                        this.phase = 8;
                        game.homeForwardChallengers++;
                        break;
                      }
                      if (this.line == 1 && game.homeMidfieldChallengers < 1) {
                        this.phase = 8;
                        game.homeMidfieldChallengers++;
                        break;
                      }
                      if (this.line == 2 && game.homeDefenderChallengers < 1) {
                        this.phase = 8;
                        game.homeDefenderChallengers++;
                      }
                      break;
                    }
                    if (this.role == 2) {
                      if (game.ballMoving && this.chasing) {
                        moveTo(game.ballX, game.ballY);
                      }
                      if (!ballLocked && this.line == 0 && game.awayForwardChallengers < 1
                          || this.line == 1 && game.awayMidfieldChallengers < 1
                          || this.line == 2 && game.awayDefenderChallengers < 1) {
                        // This sets the reaction delay for a role-2 challenger. It acts at once
                        // when matchesPlayed is above 12 with roundsSurvived 0, or with
                        // roundsSurvived above 5. Otherwise phase 12 waits actionTarget frames
                        // first: matchesPlayed 11 with roundsSurvived 2 waits 4 frames, and
                        // matchesPlayed 2 waits 10.
                        if (game.matchesPlayed > 12 && game.roundsSurvived == 0 || game.roundsSurvived > 5) {
                          this.phase = 8;
                        } else {
                          this.phase = 12;
                          this.nextPhase = 8;
                          if (game.matchesPlayed > 10 && game.roundsSurvived < 6) {
                            this.actionTarget = 4;
                          } else if (game.matchesPlayed >= 3 && game.roundsSurvived >= 3) {
                            if (game.matchesPlayed >= 6 && game.roundsSurvived >= 6) {
                              this.actionTarget = 2;
                            } else {
                              this.actionTarget = 6;
                            }
                          } else {
                            this.actionTarget = 10;
                          }
                        }
                        // The line's quota is taken here. It is set back to 0 when the challenge
                        // ends in phases 8–10 or when a slide finishes.
                        if (this.line == 0) {
                          game.awayForwardChallengers++;
                        } else if (this.line == 1) {
                          game.awayMidfieldChallengers++;
                        } else if (this.line == 2) {
                          game.awayDefenderChallengers++;
                        }
                      }
                    }
                    break;
                  }
                  if (this.role == 2) {
                    moveTo(GameRunner.basePositions[this.index * 3],
                        GameRunner.basePositions[this.index * 3 + 1] + (game.ballY - 175) / 6);
                    break;
                  }
                  moveTo(GameRunner.basePositions[this.index * 3],
                      GameRunner.basePositions[this.index * 3 + 1] + (175 - game.ballY) / 6);
                  break;
                case 3:
                  if (this.role == 1) {
                    goalGuard();
                    break;
                  }
                  if (this.carrying) {
                    this.phase = 5;
                    // Leaving the guard job returns the awayGuards place.
                    game.awayGuards--;
                    return;
                  }
                  goalGuard();
                  break;
                case 4:
                  if (this.role == 1) {
                    // Role-1 trackers follow only while the ball is between y 105 and 225, and
                    // role 2 between 225 and 345. Outside the band they return to phase 0 and free
                    // their place.
                    if (game.ballY <= 225 && game.ballY >= 105) {
                      trackBall();
                      break;
                    }
                    this.phase = 0;
                    game.homeTrackers--;
                    return;
                  }
                  if (this.carrying) {
                    this.phase = 5;
                    game.awayTrackers--;
                    break;
                  }
                  if (game.ballY >= 225 && game.ballY <= 345) {
                    trackBall();
                    break;
                  }
                  this.phase = 0;
                  game.awayTrackers--;
                  break;
                case 5:
                  // The carrier on line 0 works as follows. Above pressure 22, it runs forward
                  // until past y 225, then switches to phase 6. Otherwise a coin flip chooses
                  // between running on and game.awayPass. Direction 1 is used only when hasSupport holds
                  // and a further 1-in-5 draw passes.
                  if (this.line == 0) {
                    if (this.pressure > 22) {
                      if (this.posY > 225) {
                        this.phase = 6;
                      } else {
                        moveForward();
                      }
                    } else if (this.pressure <= 26) {
                      // rng.nextInt() % n ranges from -(n-1) to n-1. Every draw here goes through
                      // game.abs before it is compared.
                      if (game.abs(rng.nextInt() % 2) == 0) {
                        if (this.hasSupport && game.abs(rng.nextInt() % 5) == 0) {
                          game.awayPass(this.index, 1);
                        } else {
                          game.awayPass(this.index, 0);
                        }
                      } else {
                        moveForward();
                      }
                    } else if (game.abs(rng.nextInt() % 10) < 9) {
                      moveForward();
                    } else {
                      this.phase = 12;
                      this.nextPhase = 5;
                      this.actionTarget = 5;
                    }
                  }
                  if (this.line == 1) {
                    if (game.abs(rng.nextInt() % 10) < 7) {
                      if (this.pressure > 30) {
                        moveForward();
                        break;
                      }
                      if (!game.ready && game.abs(rng.nextInt() % 5) < 2) {
                        if (this.hasSupport) {
                          game.awayPass(this.index, 1);
                          break;
                        }
                        game.awayPass(this.index, 0);
                        break;
                      }
                      this.phase = 6;
                      break;
                    }
                    if (!game.ready) {
                      if (this.hasSupport) {
                        game.awayPass(this.index, 1);
                        break;
                      }
                      game.awayPass(this.index, 0);
                      break;
                    }
                    if (game.abs(rng.nextInt() % 5) < 3) {
                      if (game.abs(rng.nextInt() % 10) < 4) {
                        game.awayPass(this.index, 0);
                        break;
                      }
                      if (this.hasSupport) {
                        game.awayPass(this.index, 1);
                        break;
                      }
                      this.phase = 6;
                      break;
                    }
                    this.phase = 6;
                    break;
                  }
                  if (this.line == 2) {
                    if (this.posY < 225) {
                      if (this.pressure > 22) {
                        moveForward();
                      } else if (this.pressure < 26) {
                        if (!game.ready) {
                          if (this.hasSupport) {
                            game.awayPass(this.index, 1);
                          } else {
                            game.awayPass(this.index, 0);
                          }
                        } else if (game.abs(rng.nextInt() % 10) < 3) {
                          game.awayPass(this.index, 0);
                        } else {
                          game.awayPass(this.index, 1);
                        }
                      } else if (game.abs(rng.nextInt() % 10) < 8) {
                        if (this.hasSupport) {
                          game.awayPass(this.index, 1);
                        } else {
                          game.awayPass(this.index, 0);
                        }
                      } else {
                        this.phase = 12;
                        this.nextPhase = 5;
                        this.actionTarget = 3;
                      }
                    } else if (this.hasSupport) {
                      game.awayPass(this.index, 1);
                    } else {
                      game.awayPass(this.index, 0);
                    }
                  }
                  break;
                case 6:
                  if (this.line == 0) {
                    // This is phase 6 on line 0. Inside y > 355 and x 46–164, it takes awayShot
                    // when pressure is above 17. Otherwise it takes awayShot on a draw of 6–9
                    // out of 10, and game.awayPass(…, 0) on the rest.
                    if (this.posY > 355 && this.posX > 45 && this.posX < 165) {
                      if (this.pressure > 17) {
                        game.awayShot(this.index);
                        break;
                      }
                      if (game.abs(rng.nextInt() % 10) > 5) {
                        game.awayShot(this.index);
                        break;
                      }
                      game.awayPass(this.index, 0);
                      break;
                    }
                    if (this.pressure > 25) {
                      if (game.abs(rng.nextInt() % 20) > 18) {
                        this.phase = 12;
                        this.nextPhase = 6;
                        this.actionTarget = 5;
                        break;
                      }
                      moveForward();
                      break;
                    }
                    if (game.abs(rng.nextInt() % 10) > 4) {
                      moveForward();
                      break;
                    }
                    if (this.hasSupport && game.abs(rng.nextInt() % 2) == 1) {
                      game.awayPass(this.index, 1);
                      break;
                    }
                    game.awayPass(this.index, 0);
                    break;
                  }
                  if (this.line == 1) {
                    if (this.posY > 355 && this.posX > 45 && this.posX < 165) {
                      if (this.pressure > 25) {
                        if (this.posY > 375) {
                          game.awayShot(this.index);
                        } else {
                          moveForward();
                        }
                      } else if (this.hasSupport && game.abs(rng.nextInt() % 10) > 3) {
                        game.awayPass(this.index, 1);
                      } else if (game.abs(rng.nextInt() % 10) > 7) {
                        game.awayShot(this.index);
                      } else if (game.abs(rng.nextInt() % 10) > 3) {
                        moveForward();
                      } else {
                        game.awayPass(this.index, 0);
                      }
                    } else if (this.pressure > 25) {
                      if (game.abs(rng.nextInt() % 10) < 3) {
                        if (this.hasSupport) {
                          game.awayPass(this.index, 1);
                        } else {
                          game.awayPass(this.index, 0);
                        }
                      } else {
                        moveForward();
                      }
                    } else if (game.abs(rng.nextInt() % 10) < 3) {
                      moveForward();
                    } else if (this.hasSupport) {
                      game.awayPass(this.index, 1);
                    } else {
                      game.awayPass(this.index, 0);
                    }
                  }
                  break;
                case 7:
                  this.dx = 0;
                  this.dy = 0;
                  this.animFrame = 2;
                  this.idleTicks++;
                  if (this.idleTicks == 15) {
                    this.idleTicks = 0;
                    this.phase = 0;
                  }
                  break;
                case 8:
                  if (this.line != 2) {
                    if (this.role == 2 && game.ballMoving && this.chasing) {
                      moveTo(game.ballX, game.ballY);
                    }
                    if (this.nearBall && !ballLocked) {
                      if (this.index != 3 && this.index != 11) {
                        // Outside slots 3 and 11, a challenger commits only when the ball is ahead
                        // of it for its role (greater y for role 1, smaller for role 2) or while
                        // chasing. Then 1 in 5 tackles (phase 9) and the rest slide (phase 10).
                        // Slots 3 and 11 always tackle unless chasing.
                        if (this.role == 1 && game.ballY > this.posY || this.role == 2 && game.ballY < this.posY || this.chasing) {
                          if (game.abs(rng.nextInt() % 5) == 0) {
                            this.phase = 9;
                          } else {
                            this.phase = 10;
                          }
                        }
                        break;
                      }
                      if (this.chasing) {
                        if (game.abs(rng.nextInt() % 10) < 3) {
                          this.phase = 9;
                          break;
                        }
                        this.phase = 10;
                        break;
                      }
                      this.phase = 9;
                      break;
                    }
                    // Giving up sets the whole line counter to 0 rather than decrementing it,
                    // which drops any other slot's claim too.
                    this.phase = 0;
                    if (this.role == 2) {
                      if (this.line == 0) {
                        game.awayForwardChallengers = 0;
                        break;
                      }
                      game.awayMidfieldChallengers = 0;
                      break;
                    }
                    if (this.line == 0) {
                      game.homeForwardChallengers = 0;
                      break;
                    }
                    game.homeMidfieldChallengers = 0;
                    break;
                  }
                  if (this.nearBall) {
                    if (this.role == 2) {
                      if (game.awayDefenderChallengers > 1) {
                        this.phase = 0;
                        break;
                      }
                      if (game.abs(rng.nextInt() % 10) < 6) {
                        this.phase = 9;
                        break;
                      }
                      this.phase = 10;
                      break;
                    }
                    if (game.homeDefenderChallengers > 1) {
                      this.phase = 0;
                      break;
                    }
                    if (game.abs(rng.nextInt() % 10) < 6) {
                      this.phase = 9;
                      break;
                    }
                    this.phase = 10;
                    break;
                  }
                  this.phase = 0;
                  if (this.role == 2) {
                    game.awayDefenderChallengers = 0;
                    break;
                  }
                  game.homeDefenderChallengers = 0;
                  break;
                case 9:
                  if (this.role == 2) {
                    if (game.ballMoving && this.chasing) {
                      moveTo(game.ballX, game.ballY);
                    }
                    if (this.nearBall && !ballLocked) {
                      tackle();
                      break;
                    }
                    this.phase = 0;
                    if (this.line == 0) {
                      game.awayForwardChallengers = 0;
                      break;
                    }
                    if (this.line == 1) {
                      game.awayMidfieldChallengers = 0;
                      break;
                    }
                    game.awayDefenderChallengers = 0;
                    break;
                  }
                  if (this.nearBall) {
                    tackle();
                    break;
                  }
                  this.phase = 0;
                  if (this.line == 0) {
                    game.homeForwardChallengers = 0;
                    break;
                  }
                  if (this.line == 1) {
                    game.homeMidfieldChallengers = 0;
                    break;
                  }
                  game.homeDefenderChallengers = 0;
                  break;
                case 10:
                  if (this.role == 2) {
                    if (game.ballMoving && this.chasing) {
                      moveTo(game.ballX, game.ballY);
                    }
                    if (this.nearBall && !ballLocked) {
                      slideTackle();
                      break;
                    }
                    this.phase = 0;
                    if (this.line == 0) {
                      game.awayForwardChallengers = 0;
                      break;
                    }
                    if (this.line == 1) {
                      game.awayMidfieldChallengers = 0;
                      break;
                    }
                    game.awayDefenderChallengers = 0;
                    break;
                  }
                  if (this.nearBall) {
                    slideTackle();
                    break;
                  }
                  this.phase = 0;
                  if (this.line == 0) {
                    game.homeForwardChallengers = 0;
                    break;
                  }
                  if (this.line == 1) {
                    game.homeMidfieldChallengers = 0;
                    break;
                  }
                  game.homeDefenderChallengers = 0;
                  break;
                case 12:
                  this.dx = 0;
                  this.dy = 0;
                  this.actionTick++;
                  // actionTick counts up before the compare, so actionTarget must be at least 1.
                  // With 0, the byte would only match after wrapping through 256 ticks. actionTick
                  // also serves as the release countdown of a role-2 keeper that holds the ball.
                  if (this.actionTick == this.actionTarget) {
                    this.actionTick = 0;
                    this.phase = this.nextPhase;
                  }
                  break;
                default:
                  break;
              }
              break;
            case 3:
              // posY is pinned to the home y every frame. The area watched is y < 100 for role 2
              // and y > 350 for role 1. Outside it, the slot drifts 1 px per frame back to its
              // home x.
              this.posY = GameRunner.basePositions[this.index * 3 + 1];
              if (this.role == 2 && game.ballY < 100 || this.role == 1 && game.ballY > 350) {
                // When the ball is held, x moves 1 px within 100..110. When it is free on the
                // ground, x moves 2 px within 83..127. During a shot or fall, the slot dives
                // toward goalTargetX: 4, 2 or 1 px when goalTargetX is beyond 120/115/110 or below
                // 90/95/100, and none when it lies in 100..110.
                if (!game.ballMoving) {
                  if (game.ballX > this.posX && this.posX < 110) {
                    this.posX++;
                    this.animFrame = 2;
                  } else if (game.ballX < this.posX && this.posX > 100) {
                    this.posX--;
                    this.animFrame = 1;
                  }
                } else if (!game.ballFlying && !game.volleyLow && !game.volleyHigh) {
                  if (game.ballX > this.posX && this.posX < 127) {
                    this.posX += 2;
                    this.animFrame = 1;
                  } else if (game.ballX < this.posX && this.posX > 83) {
                    this.posX -= 2;
                    this.animFrame = 2;
                  }
                } else {
                  scratchA = game.goalTargetX;
                  if (this.posX < scratchA) {
                    if (scratchA > 120) {
                      this.posX += 4;
                      this.animFrame = 9;
                    } else if (scratchA > 115) {
                      this.posX += 2;
                      this.animFrame = 9;
                    } else if (scratchA > 110) {
                      this.posX++;
                      this.animFrame = 9;
                    }
                  } else if (this.posX > scratchA) {
                    if (scratchA < 90) {
                      this.posX -= 4;
                      this.animFrame = 6;
                    } else if (scratchA < 95) {
                      this.posX -= 2;
                      this.animFrame = 6;
                    } else if (scratchA < 100) {
                      this.posX--;
                      this.animFrame = 6;
                    }
                  }
                }
                // A touch counts within 8 px in x and 7 px in y, with the ball between y 21 and
                // 424 and no shot request pending. restartType 11 is the value paintOverlay treats as the
                // end of a training attempt. A plain ball is always taken. A shot is stopped 4 in
                // 5 when shotDist exceeds shotPower, and 1 in 2 otherwise.
                if (game.abs(game.ballX - this.posX) < 9 && game.abs(game.ballY - this.posY) < 8
                    && game.ballY > 20 && game.ballY < 425 && !game.longKick) {
                  game.restartType = 11;
                  this.animFrame = (byte) (7 + 3 * mode);
                  if (!game.ballFlying && !game.volleyLow && !game.volleyHigh) {
                    takeBall();
                  } else {
                    scratchA = game.shotDist - game.shotPower;
                    if (scratchA > 0) {
                      if (game.abs(rng.nextInt() % 5) > 0) {
                        takeBall();
                      }
                    } else if (game.abs(rng.nextInt() % 2) == 0) {
                      takeBall();
                    }
                  }
                }
              } else if (this.posX < GameRunner.basePositions[this.index * 3]) {
                this.posX++;
              } else if (this.posX > GameRunner.basePositions[this.index * 3]) {
                this.posX--;
              }
              // A role-2 slot holding the ball here releases it after 8 frames (actionTick past 7)
              // as a shot with kickDir 6 (down the screen) and frame 12.
              if (this.role == 2 && this.carrying) {
                this.actionTick++;
                if (this.actionTick > 7) {
                  this.animFrame = 12;
                  game.curve = 0;
                  game.longKick = true;
                  game.kickDir = 6;
                  this.actionTick = 0;
                  this.carrying = false;
                }
              }
              break;
            default:
              break;
          }
        }
        if (this.dx == 0 && this.dy == 0) {
          this.moving = false;
        } else {
          this.moving = true;
        }
        // Slots 7 and 15 skip the run cycle. Their frames 5, 8 and 12 advance after 2 ticks, 7 and
        // 10 turn into 11 after 2 ticks, and 11 and 13 go back to 0.
        if (this.index != 7 && this.index != 15) {
          if (!this.sliding && this.moving) {
            this.animStep++;
            if (this.animStep > 3) {
              this.animStep = 0;
            }
            if (this.animStep % 2 == 0) {
              this.animFrame = 2;
            } else if (this.animStep == 1) {
              this.animFrame = 3;
            } else {
              this.animFrame = 4;
            }
          }
          if (this.animFrame < 2) {
            this.animFrame++;
          }
        } else if (this.animFrame != 5 && this.animFrame != 8 && this.animFrame != 12) {
          if (this.animFrame != 7 && this.animFrame != 10) {
            if (this.animFrame == 11 || this.animFrame == 13) {
              this.animFrame = 0;
            }
          } else {
            this.animTick++;
            if (this.animTick == 2) {
              this.animFrame = 11;
              this.animTick = 0;
            }
          }
        } else {
          this.animTick++;
          if (this.animTick == 2) {
            this.animFrame++;
            this.animTick = 0;
          }
        }
        if (!this.sliding) {
          if ((game.targetFound || game.clearance) && this.index == game.passTarget) {
            this.dx = 0;
            this.dy = 0;
          }
          this.posX += this.dx * this.speed;
          this.posY += this.dy * this.speed;
        } else {
          // While sliding, the step is one unit faster, and the pass-receiver freeze is not
          // applied.
          this.posX += this.dx * (this.speed + 1);
          this.posY += this.dy * (this.speed + 1);
        }
        if (this.role == 2) {
          if (game.ballZ == 0 && game.ballMoving && game.abs(game.ballX - this.posX) < 4
              && game.abs(game.ballY - this.posY) < 4) {
            // A role-2 slot reaching a free ground ball within 3 px behaves as follows. When
            // ballFlying holds and shotPower is over 75, it stands still for 15 frames. Otherwise
            // it takes the ball, except slot 15 or while slot 7 is selected.
            if (game.ballFlying && game.shotPower > 75 && this.index != 15) {
              this.phase = 7;
            } else if (this.index != 15 && game.squadIdx != 7) {
              takeBall();
            }
          }
          // The role-2 carrier keeps the ball in front the same way as the role-0 carry.
          if (this.index > 7 && this.carrying && !game.homePossession && !game.ballMoving) {
            game.ballX = (short) (this.posX + dirOffset[this.facing * 2] * (1 + stride));
            game.ballY = (short) (this.posY + dirOffset[this.facing * 2 + 1] * (1 + stride));
            if (this.facing > 0 && this.facing < 4) {
              game.ballY--;
            } else if (this.facing == 6) {
              game.ballY += 4;
            } else if (this.facing == 0) {
              game.ballX += 3;
              game.ballY += 3;
            } else if (this.facing == 4) {
              game.ballX -= 3;
              game.ballY += 3;
            } else {
              game.ballY += 2;
            }
            game.camX += this.dx * this.speed;
            game.camY += this.dy * this.speed;
            toggle++;
            if (toggle == 2) {
              toggle = 0;
            }
          }
        }
        if (this.dy == 1) {
          this.facing = (byte) (6 + this.dx);
        } else if (this.dy == -1) {
          this.facing = (byte) (2 - this.dx);
        } else {
          this.facing = (byte) (2 * (1 - this.dx));
        }
        if (this.dx == 0 && this.dy == 0) {
          // A standing slot faces 2 under role 1 and 6 under role 2.
          this.facing = (byte) (2 + (this.role - 1) * 4);
        }
        if (this.facing > 7) {
          this.facing -= 8;
          break;
        }
        if (this.facing < 0) {
          this.facing += 8;
        }
        break;
      case 5:
        // the ball itself: advance it according to the current kick mode
        if (kickMode == 0) {
          // Mode 0 runs for maxSteps - 1 steps. A plain kick moves along dirDelta[dirIndex] at
          // kickSpeed and slows by 2 each step, so 8 gives 8, 6, 4, 2, 0. dirIndex must be even
          // and at most 14 to stay on a pair. A pass or intercept instead moves ballDx/maxSteps
          // per step, with at least 1 toward a non-zero target when the division truncates to 0.
          // For example, ballDx 3 over 10 steps moves 1 each step.
          if (stepCount < maxSteps - 1) {
            if (!game.targetFound && !game.clearance) {
              ballStepX = dirDelta[dirIndex] * kickSpeed;
              ballStepY = dirDelta[dirIndex + 1] * kickSpeed;
              if (kickSpeed > 0) {
                kickSpeed -= 2;
              }
            } else {
              ballStepX = ballDx / maxSteps;
              ballStepY = ballDy / maxSteps;
              // This is the pass arc. For flights longer than 5 steps, ballHeight rises on steps 0–5
              // and falls after. With ballHeight starting at 0, the ball is airborne (ballHeight > 4) on
              // steps 4, 5 and 6.
              if (maxSteps > 5) {
                if (stepCount < 6) {
                  game.ballHeight++;
                } else if (stepCount > 5 && game.ballHeight > 0) {
                  game.ballHeight--;
                }
              }
              if (ballStepX == 0) {
                if (ballDx > 0) {
                  ballStepX = 1;
                } else if (ballDx < 0) {
                  ballStepX = -1;
                }
              }
              if (ballStepY == 0) {
                if (ballDy > 0) {
                  ballStepY = 1;
                } else if (ballDy < 0) {
                  ballStepY = -1;
                }
              }
            }
            stepCount++;
          } else {
            // At the end of the flight, a completed pass hands possession back (ballMoving false).
            // An intercepted one makes passTarget the carrier. A plain kick just stops.
            game.ballHeight = 0;
            stepCount = 0;
            if (game.targetFound) {
              game.ballMoving = false;
              game.targetFound = false;
              game.passing = false;
            } else if (game.clearance) {
              game.units[game.passTarget].carrying = true;
              game.ballMoving = false;
              game.clearance = false;
            } else {
              game.passing = false;
              ballStepX = 0;
              ballStepY = 0;
            }
          }
        } else if (kickMode == 1) {
          // The curve direction is kickDir turned by curve (-1..1 from keys 5 and 6), wrapped
          // into 0..7. For example, kickDir 7 with curve 1 gives 0.
          scratchA = game.kickDir + game.curve;
          if (scratchA > 7) {
            scratchA -= 8;
          } else if (scratchA < 0) {
            scratchA += 8;
          }
          if (stepCount < maxSteps) {
            // With kickSpeed 13, straight steps move 6 per unit (13 >> 1), the blend uses 13 / 3
            // = 4, and rolling after step 20 uses 13 >> 2 = 3. From an even start, ballHeight climbs
            // by 2 per straight step and stops at 10.
            if (stepCount < blendStart) {
              ballStepX = dirDelta[2 * game.kickDir] * (kickSpeed >> 1);
              ballStepY = dirDelta[2 * game.kickDir + 1] * (kickSpeed >> 1);
              if (game.ballHeight < 10) {
                game.ballHeight += 2;
              }
            } else if (stepCount <= blendEnd) {
              ballStepX = (dirDelta[2 * scratchA] + dirDelta[2 * game.kickDir]) * (kickSpeed / 3);
              ballStepY = (dirDelta[2 * scratchA + 1] + dirDelta[2 * game.kickDir + 1]) * (kickSpeed / 3);
            } else {
              ballStepX = dirDelta[2 * scratchA] * (kickSpeed >> 1);
              ballStepY = dirDelta[2 * scratchA + 1] * (kickSpeed >> 1);
              if (game.ballHeight > 0) {
                game.ballHeight--;
              }
            }
            stepCount++;
          } else {
            kickStep++;
            ballStepX = dirDelta[2 * scratchA] * (kickSpeed >> 2);
            ballStepY = dirDelta[2 * scratchA + 1] * (kickSpeed >> 2);
            // kickPhase 2 is a bounce: ballHeight goes +1 for kickStep 1–5 and -2 for 6–7, is zeroed
            // at 8, and kickPhase drops to 1. If ballHeight was 0 at the kick, it ends the flight at
            // 3, so the bounce reads 4, 5, 6, 7, 8, 6, 4, 0. That keeps the ball airborne on
            // kickStep 2–6. kickPhase 0 stops the ball and clears every shot request.
            if (kickPhase == 2) {
              if (kickStep <= 5) {
                game.ballHeight++;
              } else if (kickStep <= 7) {
                game.ballHeight -= 2;
              } else if (kickStep == 8) {
                game.ballHeight = 0;
                kickStep = 0;
                kickPhase--;
              }
            } else if (kickPhase == 1) {
              if (kickStep <= 3) {
                game.ballHeight++;
              } else if (kickStep <= 5) {
                game.ballHeight--;
              } else {
                kickStep = 0;
                kickPhase--;
              }
            } else if (kickPhase == 0) {
              game.lobbing = false;
              game.longKick = false;
              game.crossing = false;
              game.ballHeight = 0;
              ballStepX = 0;
              ballStepY = 0;
            }
          }
        } else if (kickMode == 2) {
          // Mode 2 has no end step of its own. It moves ballDx/maxSteps per step, at least 1
          // toward a non-zero target, until kickMode changes. ballHeight rises for the first 7
          // steps.
          kickSpeed = 2;
          ballStepX = ballDx / maxSteps;
          ballStepY = ballDy / maxSteps;
          if (stepCount < 7) {
            game.ballHeight++;
          } else if (game.ballHeight > 0) {
            game.ballHeight--;
          }
          if (ballStepX == 0) {
            if (ballDx > 0) {
              ballStepX = 1;
            } else if (ballDx < 0) {
              ballStepX = -1;
            }
          }
          if (ballStepY == 0) {
            if (ballDy > 0) {
              ballStepY = 1;
            } else if (ballDy < 0) {
              ballStepY = -1;
            }
          }
          stepCount++;
        } else if (kickMode == 3) {
          // Mode 3 glides ballDx/maxSteps per step for maxSteps steps while ballHeight falls, then
          // stops with ballHeight 0.
          if (stepCount < maxSteps) {
            ballStepX = ballDx / maxSteps;
            ballStepY = ballDy / maxSteps;
            if (game.ballHeight > 0) {
              game.ballHeight--;
            }
          } else {
            ballStepX = 0;
            ballStepY = 0;
            game.ballHeight = 0;
          }
          stepCount++;
        } else if (kickMode == 4) {
          // Mode 4 moves along kickDir at kickSpeed. Speed is steady on steps 0–4, and after
          // each of steps 4–8 it drops by 2. kickSpeed 10 covers 10×5 + 8 + 6 + 4 + 2 = 70 units
          // per axis unit, then stops at step 9 and clears volleyHigh and volleyLow. ballHeight is capped
          // at 4, one below the airborne threshold.
          ballStepX = dirDelta[2 * game.kickDir] * kickSpeed;
          ballStepY = dirDelta[2 * game.kickDir + 1] * kickSpeed;
          if (stepCount <= 3 && game.ballHeight < 4) {
            game.ballHeight++;
          }
          if (stepCount > 3 && stepCount < 9) {
            if (game.ballHeight > 0) {
              game.ballHeight--;
            }
            if (kickSpeed > 0) {
              kickSpeed -= 2;
            }
          } else if (stepCount >= 9) {
            kickSpeed = 0;
            game.volleyHigh = false;
            game.volleyLow = false;
          }
          stepCount++;
        } else {
          ballStepX = 0;
          ballStepY = 0;
        }
        // Charge above 4 marks the ball airborne (ballZ). Pick-ups, tackles and slides all require
        // ballZ 0.
        if (game.ballHeight > 4) {
          game.ballZ = 1;
        } else {
          game.ballZ = 0;
        }
        game.camX += ballStepX;
        game.camY += ballStepY;
        game.ballX += ballStepX;
        game.ballY += ballStepY;
        toggle++;
        if (toggle == 2) {
          toggle = 0;
        }
        break;
      default:
        break;
    }
  }

  private final void moveTo(int tx, int ty) {
    // A non-zero holdCount keeps the current direction, counting to 3 and then back to 0. The 3 px
    // dead zone stops the player short of the target, so a player 2 px away stands.
    if (this.holdCount == 0) {
      if (this.posX < tx - 3) {
        this.dx = 1;
      } else if (this.posX > tx + 3) {
        this.dx = -1;
      } else {
        this.dx = 0;
      }
      if (this.posY < ty - 3) {
        this.dy = 1;
      } else if (this.posY > ty + 3) {
        this.dy = -1;
      } else {
        this.dy = 0;
      }
    } else {
      this.holdCount++;
      if (this.holdCount == 3) {
        this.holdCount = 0;
      }
    }
  }

  private final void goalGuard() {
    // Slots below 8 guard around y 60–75 and the others around y 375. With the ball wide (x < 80
    // or > 130), the x target is on the far side from it.
    if (this.index < 8) {
      if (game.ballX < 80) {
        moveTo(120, 60);
      } else if (game.ballX > 130) {
        moveTo(90, 60);
      } else {
        moveTo(80, 75);
      }
    } else if (game.ballX < 80) {
      moveTo(120, 375);
    } else if (game.ballX > 130) {
      moveTo(90, 375);
    } else {
      moveTo(130, 375);
    }
  }

  /**
   * This always steps down the screen (dy 1) and turns x back toward 75..135 when outside that
   * range.
   */
  private final void moveForward() {
    this.dy = 1;
    if (this.posX <= 75) {
      this.dx = 1;
    } else if (this.posX >= 135) {
      this.dx = -1;
    } else {
      this.dx = 0;
    }
  }

  private final void trackBall() {
    // Movement is vertical only, with a 4 px dead zone.
    if (game.ballY < this.posY - 4) {
      this.dy = -1;
    } else if (game.ballY > this.posY + 4) {
      this.dy = 1;
    } else {
      this.dy = 0;
    }
    this.dx = 0;
  }

  private final void tackle() {
    scratchA = game.ballX - this.posX;
    scratchB = game.ballY - this.posY;
    distance = game.isqrt(scratchA * scratchA + scratchB * scratchB);
    moveTo(game.ballX, game.ballY);
    // A tackle takes a ground ball within 5 px (distance < 6) and sets alertFrame to 1. That
    // blocks further tackles, slides and opposing pick-ups until alertFrame is back to 0.
    if (distance < 6 && game.ballZ == 0 && game.alertFrame == 0) {
      takeBall();
      game.alertFrame = 1;
    }
  }

  private final void slideTackle() {
    scratchA = game.ballX - this.posX;
    scratchB = game.ballY - this.posY;
    distance = game.isqrt(scratchA * scratchA + scratchB * scratchB);
    // A slide starts once within 13 px (distance < 14) and lasts 10 ticks. Contact within 6 px
    // during the slide takes the ball. When it ends, the role-2 quota is cleared by slot: 8–9
    // clear awayForwardChallengers, 10–12 awayMidfieldChallengers, 13–14 awayDefenderChallengers.
    if (this.slideTicks == 0) {
      moveTo(game.ballX, game.ballY);
      if (distance < 14) {
        this.sliding = true;
        this.animFrame = 11;
        this.slideTicks = 1;
      }
    } else {
      this.slideTicks++;
      if (distance < 7 && game.ballZ == 0 && game.alertFrame == 0) {
        takeBall();
        game.alertFrame = 1;
      }
      if (this.slideTicks == 10) {
        this.slideTicks = 0;
        this.sliding = false;
        this.animFrame = 2;
        this.phase = 0;
        if (this.index != 8 && this.index != 9) {
          if (this.index >= 10 && this.index <= 12) {
            game.awayMidfieldChallengers = 0;
          } else if (this.index == 13 || this.index == 14) {
            game.awayDefenderChallengers = 0;
          }
        } else {
          game.awayForwardChallengers = 0;
        }
      }
    }
  }

  private final void takeBall() {
    // There are three cases. First, a slot above 7 taking the ball from the other side ends every
    // phase and stands the selected player still for 15 frames, unless the taker is slot 15 or the
    // ball was free. Second, a slot below 8 gaining the ball sends any slot above 7 that was
    // carrying into that stand-still. Third, a slot above 7 reaching the ball in the first 2 steps
    // of an intercept flight is ignored.
    if (game.homePossession && this.index > 7) {
      game.homePossession = false;
      game.receiver = this.index;
      for (byte p = 0; p < 16; p++) {
        game.units[p].carrying = false;
        game.units[p].phase = 0;
      }
      if (this.index != 15 && !game.ballMoving) {
        game.units[game.squadIdx].phase = 7;
      }
    } else if (!game.homePossession) {
      if (this.index < 8) {
        game.homePossession = true;
        if (this.index == 7) {
          dribbleCount = 0;
        }
        for (byte p = 0; p < 16; p++) {
          game.units[p].phase = 0;
          if (p > 7 && game.units[p].carrying) {
            game.units[p].phase = 7;
          }
          game.units[p].carrying = false;
        }
      } else if (game.clearance && stepCount < 2) {
        return;
      }
    }
    game.resetCounters();
    game.clearFlags();
    ballDx = 0;
    ballDy = 0;
    maxSteps = 4;
    kickSpeed = 0;
    stepCount = 0;
    // The taker becomes the carrier (phase 5). If slot 7 takes the ball, it becomes the selected,
    // key-controlled slot (role 0) and slots 0–6 go to role 1.
    this.carrying = true;
    this.phase = 5;
    if (this.index != 7 && this.index != 15) {
      this.moving = true;
    } else if (this.index == 7) {
      game.squadIdx = this.index;
      for (byte p = 0; p < 8; p++) {
        game.units[p].role = 1;
      }
      game.units[7].role = 0;
    }
    game.ballHeight = 0;
  }

  private static final void loadProgress() {
    try {
      // Record 1 is the only record used. On an empty store, the current saveBuffer (61 bytes) is
      // added to create it. getRecord copies into saveBuffer, so the buffer must stay at least as
      // long as the record. Any failure is swallowed and the game fields stay as they were.
      RecordStore rs = RecordStore.openRecordStore("MarcelRecord", true);
      if (rs.getNumRecords() > 0) {
        rs.getRecord(1, saveBuffer, 0);
        game.soundMuted = saveBuffer[0];
        game.matchesPlayed = saveBuffer[1];
        game.cupRound = saveBuffer[2];
        // timeLimit is stored divided by 6 so it fits one byte. For example, 180 s stores 30 and
        // loads back as 180. Values that are not multiples of 6 lose the remainder, and the byte
        // caps the time at 762.
        game.timeLimit = (short) (saveBuffer[3] * 6);
        game.unlockedDrills = saveBuffer[4];
        // Through round 3, bytes 5 onward hold the group table: drawOrder at 5–36 and groupTable at
        // 37–60. After that they hold the brackets at 5–20, 21–28, 29–32 and 33–34. In knockout
        // rounds, bytes 35–60 keep their earlier content.
        if (game.cupRound <= 3) {
          for (byte n = 0; n < 32; n++) {
            game.drawOrder[n] = saveBuffer[5 + n];
          }
          for (byte n = 0; n < 24; n++) {
            game.groupTable[n] = saveBuffer[37 + n];
          }
        } else {
          for (byte n = 0; n < 16; n++) {
            game.round16[n] = saveBuffer[5 + n];
          }
          for (byte n = 0; n < 8; n++) {
            game.quarterFinal[n] = saveBuffer[21 + n];
          }
          for (byte n = 0; n < 4; n++) {
            game.semiFinal[n] = saveBuffer[29 + n];
          }
          for (byte n = 0; n < 2; n++) {
            game.finalTeams[n] = saveBuffer[33 + n];
          }
        }
      } else {
        rs.addRecord(saveBuffer, 0, 61);
      }
      rs.closeRecordStore();
    } catch (Exception ex) {
    }
    System.gc();
  }

  static final void saveProgress() {
    try {
      // This opens without creating, so nothing is saved until loadProgress has made the store.
      // The write replaces record 1 whole.
      RecordStore rs = RecordStore.openRecordStore("MarcelRecord", false);
      if (rs.getNumRecords() > 0) {
        saveBuffer[0] = game.soundMuted;
        saveBuffer[1] = game.matchesPlayed;
        saveBuffer[2] = game.cupRound;
        saveBuffer[3] = (byte) (game.timeLimit / 6);
        saveBuffer[4] = game.unlockedDrills;
        if (game.cupRound <= 3) {
          for (byte n = 0; n < 32; n++) {
            saveBuffer[5 + n] = game.drawOrder[n];
          }
          for (byte n = 0; n < 24; n++) {
            saveBuffer[37 + n] = game.groupTable[n];
          }
        } else {
          for (byte n = 0; n < 16; n++) {
            saveBuffer[5 + n] = game.round16[n];
          }
          for (byte n = 0; n < 8; n++) {
            saveBuffer[21 + n] = game.quarterFinal[n];
          }
          for (byte n = 0; n < 4; n++) {
            saveBuffer[29 + n] = game.semiFinal[n];
          }
          for (byte n = 0; n < 2; n++) {
            saveBuffer[33 + n] = game.finalTeams[n];
          }
        }
        rs.setRecord(1, saveBuffer, 0, 61);
      }
      rs.closeRecordStore();
    } catch (Exception ex) {
    }
    System.gc();
  }

  static final void loadAsset(int idx, int group) {
    System.gc();
    if (group == 0) {
      // The group 0 indices form a loading sequence, 0 to 12, with 6 doing nothing. Step 12 reads
      // the save and writes it straight back.
      if (idx == 0) {
        loadImage(0, "/terrain1.png");
      } else if (idx == 1) {
        loadImage(1, "/terrain2.png");
      } else if (idx == 2) {
        loadImage(2, "/terrain3.png");
      } else if (idx == 3) {
        game.sprites[0] = new Sprite("/logo-fleches_passe.bin", 72, 32, true);
      } else if (idx == 4) {
        game.sprites[1] = new Sprite("/portrait_arbitre_stars.bin", 100, 64, true);
      } else if (idx == 5) {
        game.sprites[2] = new Sprite("/marcel_typo.bin", 16, 258, true);
      } else if (idx == 7) {
        game.sprites[4] = new Sprite("/ensemble1.bin", 57, 56, true);
      } else if (idx == 8) {
        game.sprites[5] = new Sprite("/ensemble2.bin", 119, 55, false);
      } else if (idx == 9) {
        game.sprites[6] = new Sprite("/ensemble3.bin", 116, 128, false);
      } else if (idx == 10) {
        game.cardData = Sprite.loadBytes("/team00.dat", 3136, 0);
        game.loadCardNames();
      } else if (idx == 11) {
        loadSounds();
      } else if (idx == 12) {
        loadProgress();
        saveProgress();
      }
    } else if (group == 1) {
      if (idx == 0) {
        // Clearing the slot first drops its reference to the old sprite, so that memory can be
        // reclaimed while the replacement loads.
        game.sprites[5] = null;
        game.sprites[5] = new Sprite("/persos.bin", 176, 210, true);
      } else if (idx == 1) {
        game.sprites[6] = null;
        game.sprites[6] = new Sprite("/goal.bin", 30, 196, true);
      } else if (idx == 2) {
        game.sprites[7] = new Sprite("/arret-jeu.bin", 112, 120, true);
      } else if (idx == 3) {
        game.sprites[8] = new Sprite("/arbitre.bin", 93, 54, false);
      }
    } else if (group == 3) {
      if (idx == 0) {
        game.sprites[5] = null;
        game.sprites[5] = new Sprite("/peno_ensemble.bin", 93, 168, true);
      } else if (idx == 1) {
        game.sprites[6] = null;
        game.sprites[6] = new Sprite("/peno_fond.bin", 96, 64, false);
      }
    }
    System.gc();
    System.gc();
    try {
      Thread.sleep(1L);
    } catch (Exception ex) {
    }
  }

  private static final void loadImage(int slot, String path) {
    game.images[slot] = null;
    try {
      game.images[slot] = Image.createImage(path);
      while (game.images[slot] == null) {
      }
    } catch (Exception ex) {
    }
  }

  /**
   * All six sounds are slices of one file. An exception stops at that slot and leaves the later
   * ones unset.
   */
  private static final void loadSounds() {
    try {
      game.soundBuffer[0] = Sprite.loadBytes("/sound.nok", 26, 2);
      game.soundBuffer[1] = Sprite.loadBytes("/sound.nok", 32, 30);
      game.soundBuffer[2] = Sprite.loadBytes("/sound.nok", 33, 64);
      game.soundBuffer[3] = Sprite.loadBytes("/sound.nok", 92, 99);
      game.soundBuffer[4] = Sprite.loadBytes("/sound.nok", 56, 193);
      game.soundBuffer[5] = Sprite.loadBytes("/sound.nok", 144, 251);
    } catch (Exception ex) {
    }
  }

  static final void updateStandings() {
    // groupTable holds six columns of four teams at index t + 4 × column: points, wins, losses, draws,
    // goals for, goals against. Slot 0 is the player's team, and in group round r (1–3) it meets
    // slot r. The indexing only fits cupRound 1 to 3.
    if (game.cupRound <= 3) {
      game.groupTable[16] += game.homeGoals;
      game.groupTable[20] += game.awayGoals;
      game.groupTable[16 + game.cupRound] += game.awayGoals;
      game.groupTable[20 + game.cupRound] += game.homeGoals;
      if (game.homeGoals > game.awayGoals) {
        game.groupTable[0] += 3;
        game.groupTable[4]++;
        game.groupTable[8 + game.cupRound]++;
      } else if (game.homeGoals < game.awayGoals) {
        game.groupTable[game.cupRound] += 3;
        game.groupTable[8]++;
        game.groupTable[4 + game.cupRound]++;
      } else {
        game.groupTable[0]++;
        game.groupTable[game.cupRound]++;
        game.groupTable[12]++;
        game.groupTable[12 + game.cupRound]++;
      }
      // simulate the other match of the group
      int first;
      int second;
      // The other match pairs the two slots not playing: 2 and 3 in round 1, 1 and 3 in round 2, 1
      // and 2 in round 3. Both scores are random draws of up to 4 goals.
      if (game.cupRound == 1) {
        first = 2;
        second = 3;
      } else if (game.cupRound == 2) {
        first = 1;
        second = 3;
      } else {
        first = 1;
        second = 2;
      }
      ballStepX = game.abs(rng.nextInt() % 5);
      ballStepY = game.abs(rng.nextInt() % 5);
      game.groupTable[16 + first] += ballStepX;
      game.groupTable[20 + first] += ballStepY;
      game.groupTable[16 + second] += ballStepY;
      game.groupTable[20 + second] += ballStepX;
      if (ballStepX == ballStepY) {
        game.groupTable[first]++;
        game.groupTable[second]++;
        game.groupTable[12 + first]++;
        game.groupTable[12 + second]++;
      } else if (ballStepX > ballStepY) {
        game.groupTable[first] += 3;
        game.groupTable[4 + first]++;
        game.groupTable[8 + second]++;
      } else {
        game.groupTable[second] += 3;
        game.groupTable[4 + second]++;
        game.groupTable[8 + first]++;
      }
    }
    if (game.cupRound == 3) {
      ballStepX = 0;
      ballStepY = 0;
      blendStart = 0;
      blendEnd = 0;
      // This finds the top two by points using strict >, so on equal points the lower slot ranks
      // higher and slot 0 wins every tie it is in. The player goes through as group winner
      // (round16 0, runner-up at 15) or as runner-up. Any other finish resets the cup.
      for (byte n = 0; n < 4; n++) {
        if (game.groupTable[n] > ballStepX) {
          ballStepY = ballStepX;
          ballStepX = game.groupTable[n];
          blendEnd = blendStart;
          blendStart = n;
        } else if (game.groupTable[n] > ballStepY) {
          blendEnd = n;
          ballStepY = game.groupTable[n];
        }
      }
      if (blendStart == 0) {
        game.round16[0] = game.drawOrder[0];
        game.round16[15] = game.drawOrder[blendEnd];
      } else {
        if (blendEnd != 0) {
          game.eliminated = true;
          resetStandings();
          return;
        }
        game.round16[0] = game.drawOrder[0];
        game.round16[15] = game.drawOrder[blendStart];
      }
      // The other 14 places come from drawOrder[4n + 5] and [4n + 6] for n 0..6, which are indices
      // 5, 6, 9, 10 … 29, 30.
      for (byte n = 0; n < 7; n++) {
        game.round16[1 + n * 2] = game.drawOrder[n * 4 + 5];
        game.round16[2 + n * 2] = game.drawOrder[n * 4 + 6];
      }
    } else if (game.cupRound > 3) {
      // A knockout loss ends the cup, and a draw counts as going through. The player's team stays
      // at index 0 of every bracket. The other winners are fixed picks: even slots of round16,
      // slots 3, 5, 7 of quarterFinal, and slot 2 of semiFinal.
      if (game.homeGoals < game.awayGoals) {
        game.eliminated = true;
        resetStandings();
        return;
      }
      if (game.cupRound == 4) {
        game.quarterFinal[0] = game.round16[0];
        for (byte n = 1; n < 8; n++) {
          game.quarterFinal[n] = game.round16[n * 2];
        }
      } else if (game.cupRound == 5) {
        game.semiFinal[0] = game.quarterFinal[0];
        for (byte n = 1; n < 4; n++) {
          game.semiFinal[n] = game.quarterFinal[n * 2 + 1];
        }
      } else if (game.cupRound == 6) {
        game.finalTeams[0] = game.semiFinal[0];
        game.finalTeams[1] = game.semiFinal[2];
      } else if (game.cupRound == 7) {
        resetStandings();
        game.champion = true;
        return;
      }
    }
    // roundsSurvived feeds the reaction delay that a role-2 challenger takes in phase 2.
    // resetStandings does not clear it.
    game.cupRound++;
    game.roundsSurvived++;
    saveProgress();
  }

  static final void resetStandings() {
    for (byte n = 0; n < 32; n++) {
      game.drawOrder[n] = 0;
    }
    for (byte n = 0; n < 24; n++) {
      game.groupTable[n] = 0;
    }
    for (byte n = 0; n < 16; n++) {
      game.round16[n] = 0;
    }
    for (byte n = 0; n < 8; n++) {
      game.quarterFinal[n] = 0;
    }
    for (byte n = 0; n < 4; n++) {
      game.semiFinal[n] = 0;
    }
    game.finalTeams[0] = 0;
    game.finalTeams[1] = 0;
    // cupRound 0 means no cup in progress, and the cup menu then offers "nueva copa".
    game.cupRound = 0;
    saveProgress();
  }

  final void judgeDrill(byte level) {
    switch (level) {
      case 0:
      case 1:
        for (byte p = 0; p < 4; p++) {
          // The poles stand at x 105 and y 340, 310, 280, 250, and must be taken in order within 4
          // px in x and 6 px in y. Even poles are passed moving right and odd poles moving left.
          // Each pole passed sets restartType to 1, the 9-frame "fantástico" flash.
          if (game.drillStage == p && game.abs(game.ballX - 105) < 5
              && game.abs(game.ballY - (340 - 30 * p)) < 7
              && (p % 2 == 0 && game.units[0].dx > 0 || p % 2 == 1 && game.units[0].dx < 0)) {
            game.drillStage = (byte) (p + 1);
            game.restartType = 1;
            break;
          }
        }
        // Level 0 is won once all four poles are done with the ball above y 235. Level 1 instead
        // moves to drillStage 5, where key 4 completes the pass drill.
        if (level == 0 && game.drillStage == 4 && game.ballY < 235 && game.restartType < 11) {
          game.restartType = 11;
          game.drillGoal = true;
          break;
        }
        if (level == 1 && game.drillStage == 4 && game.ballY < 235) {
          game.drillStage = 5;
        }
        break;
      case 2:
      case 3:
        // The two poles stand at y 165 and 135, and the direction rule is swapped: the first is
        // passed moving left, the second moving right.
        for (byte p = 0; p < 2; p++) {
          if (game.drillStage == p && game.abs(game.ballX - 105) < 5
              && game.abs(game.ballY - (165 - 30 * p)) < 7
              && (p % 2 == 1 && game.units[0].dx > 0 || p % 2 == 0 && game.units[0].dx < 0)) {
            game.drillStage = (byte) (p + 1);
            game.restartType = 1;
            break;
          }
        }
        // Checkpoint 3 enables the key-7 shot in onKey. For level 3, key 4 reaches it instead.
        if (level == 2 && game.drillStage == 2 && game.ballY < 235) {
          game.drillStage = 3;
        }
        break;
      case 4:
        game.units[0].dy = 0;
        steerToBall = false;
        // A ball reaching y < 90 wins. Once lobbing is false with the ball above y 220 but not y
        // 90, the attempt ends as failed. Level 5 also requires a non-zero curve, meaning spin
        // was added with keys 5 and 6.
        if (game.ballY < 90 && game.restartType < 11) {
          game.restartType = 11;
          game.drillGoal = true;
          break;
        }
        if (game.ballY < 220 && !game.lobbing && game.restartType < 11) {
          game.restartType = 11;
        }
        break;
      case 5:
        game.units[0].dy = 0;
        steerToBall = false;
        if (game.ballY < 90 && game.restartType < 11 && game.curve != 0) {
          game.restartType = 11;
          game.restartType = 11;
          game.drillGoal = true;
          break;
        }
        if (game.ballY < 220 && !game.lobbing && game.restartType < 11) {
          game.restartType = 11;
        }
        break;
      default:
        break;
    }
  }

  final void paintOverlay(Graphics g) {
    game.showReadyMessage = false;
    // restartType works as a countdown: 1–9 flash praise and then return to 0, 11–29 run the end of an
    // attempt, and 30 shows the result box, which onKey then handles.
    if (game.restartType > 0 && game.restartType < 11) {
      game.drawText(g, "fantástico", 5, 17, 0);
      game.restartType++;
      if (game.restartType == 10) {
        game.restartType = 0;
      }
    } else if (game.restartType > 10 && game.restartType < 30) {
      game.restartType++;
      game.menuCursor = 0;
      if (game.drillGoal) {
        // After a win, the default choice is "sig." (next stage, cursor 2) below drillLevel 5,
        // otherwise the menu. unlockedDrills only ever grows, to drillLevel + 1.
        if (game.drillLevel < 5) {
          game.menuCursor = 2;
        } else {
          game.menuCursor = 1;
        }
        if (game.unlockedDrills <= game.drillLevel) {
          game.unlockedDrills = (byte) (game.drillLevel + 1);
        }
        game.drawText(g, "perfecto", 5, 17, 0);
        if (game.drillLevel == 2 && game.unlockedDrills == 3) {
          game.showReadyMessage = true;
        }
      }
    } else if (game.restartType == 30) {
      game.sprinting = false;
      game.units[0].dx = 0;
      g.setColor(16777215);
      g.fillRect(3, 3, 90, 48);
      g.setColor(0);
      g.drawRect(3, 3, 90, 48);
      if (game.drillGoal) {
        game.drawText(g, "felicidades", 5, 8, 0);
        if (game.drillLevel < 5) {
          game.drawText(g, "sig.", 5, 40, 0);
        }
      } else {
        game.drawText(g, "muy mal", 5, 8, 0);
      }
      game.drawText(g, "volver a empezar", 5, 20, 0);
      game.drawText(g, "volver a menú", 5, 30, 0);
      game.sprites[5].drawPart(g, 80, 15 + 10 * game.menuCursor, 166, 29, 9, 13, 20, 0);
    }
    if (game.showInstructions || game.showReadyMessage) {
      g.setColor(16777215);
      g.fillRect(3, 3, 90, 33);
      g.setColor(0);
      g.drawRect(3, 3, 90, 33);
      if (game.showInstructions) {
        switch (game.drillLevel) {
          case 0:
            game.drawText(g, "regate entre los", 5, 8, 0);
            game.drawText(g, "postes 5 y 6. correr", 5, 15, 0);
            game.drawText(g, "y parar con 1.", 5, 22, 0);
            break;
          case 1:
            game.drawText(g, "regate y pase del", 5, 8, 0);
            game.drawText(g, "balón a tu", 5, 15, 0);
            game.drawText(g, "compañero con 4.", 5, 22, 0);
            break;
          case 2:
            game.drawText(g, "regate y disparo", 5, 8, 0);
            game.drawText(g, "a portería con 7.", 5, 15, 0);
            break;
          case 3:
            game.drawText(g, "regate, pase y", 5, 8, 0);
            game.drawText(g, "disparo a portería.", 5, 15, 0);
            break;
          case 4:
            g.setColor(16777215);
            g.fillRect(3, 3, 90, 53);
            g.setColor(0);
            g.drawRect(3, 3, 90, 53);
            game.drawText(g, "haz un potente pase", 5, 8, 0);
            game.drawText(g, "con 8 en el área", 5, 15, 0);
            game.drawText(g, "de penalty.", 5, 22, 0);
            game.drawText(g, "cuanto más pulses", 5, 29, 0);
            game.drawText(g, "8, más potente", 5, 36, 0);
            game.drawText(g, "será el pase.", 5, 43, 0);
            break;
          case 5:
            game.drawText(g, "dale efecto al balón", 5, 8, 0);
            game.drawText(g, "pulsando 6 después", 5, 15, 0);
            game.drawText(g, "de 8.", 5, 22, 0);
            break;
          default:
            break;
        }
      } else if (game.showReadyMessage) {
        game.drawText(g, "muy bien. ahora", 5, 8, 0);
        game.drawText(g, "estás preparado", 5, 15, 0);
        game.drawText(g, "para jugar a fútbol.", 5, 22, 0);
      }
    }
  }

  final void onKey(int key) {
    // Keys 2 or -1 move the result cursor up, and 8 or -2 move it down. -7 or keys 4–6 confirm.
    // The cursor is clamped to 0..2 when a next stage exists, else 0..1. Progress is saved before
    // acting.
    if (game.restartType == 30) {
      if (key != Canvas.KEY_NUM2 && key != -1) {
        if (key == Canvas.KEY_NUM8 || key == -2) {
          game.menuCursor++;
        }
      } else {
        game.menuCursor--;
      }
      if (game.menuCursor < 0) {
        game.menuCursor = 0;
      }
      if (game.drillGoal && game.drillLevel < 5) {
        if (game.menuCursor > 2) {
          game.menuCursor = 2;
        }
      } else if (game.menuCursor > 1) {
        game.menuCursor = 1;
      }
      if (key == -7 || key >= Canvas.KEY_NUM4 && key <= Canvas.KEY_NUM6) {
        saveProgress();
        if (game.menuCursor == 0) {
          game.setupDrill();
        } else if (game.menuCursor == 1) {
          game.goToScreen(2);
        } else if (game.menuCursor == 2) {
          game.drillLevel++;
          game.setupDrill();
        }
        game.panelWidth = 94;
      }
      return;
    }
    // While the tutorial text is up, any key only dismisses it.
    if (game.showInstructions) {
      game.showInstructions = false;
      return;
    }
    if (!game.showInstructions) {
      switch (key) {
        case Canvas.KEY_NUM1:
          if (game.sprinting) {
            game.sprinting = false;
            game.units[game.squadIdx].animFrame = 2;
            stride = 2;
            break;
          }
          if (game.drillLevel < 4) {
            game.sprinting = true;
          }
          break;
        case Canvas.KEY_NUM4:
          if (!game.ballMoving && game.homePossession) {
            if (game.drillLevel == 1 && game.drillStage == 5) {
              game.passing = true;
              game.restartType = 11;
              game.launchPass();
              game.drillGoal = true;
              game.sprinting = false;
              game.units[game.squadIdx].phase = 0;
              break;
            }
            if (game.drillLevel == 3 && game.drillStage == 2) {
              game.passing = true;
              game.restartType = 1;
              game.drillStage = 3;
              game.launchPass();
              game.sprinting = false;
              game.units[game.squadIdx].phase = 0;
            }
          }
          break;
        case Canvas.KEY_NUM5:
          // With no header request pending, keys 5 and 6 turn the player. During one, they change
          // curve within -1..1 once kickSpeed exceeds 7, with the direction reversed for
          // facings 5–7.
          if (!game.lobbing) {
            game.turnLeft = 1;
            game.turnRight = 0;
            break;
          }
          if (game.units[game.squadIdx].facing < 5) {
            if (game.curve < 1 && kickSpeed > 7) {
              game.curve++;
            }
            break;
          }
          if (game.curve > -1 && kickSpeed > 7) {
            game.curve--;
          }
          break;
        case Canvas.KEY_NUM6:
          if (!game.lobbing) {
            game.turnRight = 1;
            game.turnLeft = 0;
            break;
          }
          if (game.units[game.squadIdx].facing < 5) {
            if (game.curve > -1 && kickSpeed > 7) {
              game.curve--;
            }
            break;
          }
          if (game.curve < 1 && kickSpeed > 7) {
            game.curve++;
          }
          break;
        case Canvas.KEY_NUM7:
          if (game.homePossession && !game.ballMoving
              && (game.drillLevel == 2 && game.drillStage == 3 || game.drillLevel == 3 && game.drillStage == 3)) {
            game.aimAtGoal();
            game.playSound(1);
          }
          break;
        case Canvas.KEY_NUM8:
          // The powered pass on key 8 is allowed only from stage 4 and only when facing 1–3, the
          // directions that have an upward part.
          if (game.homePossession && !game.ballMoving && game.drillLevel > 3 && game.units[0].facing > 0
              && game.units[0].facing < 4) {
            game.charging = true;
            game.curve = 0;
          }
          break;
        default:
          break;
      }
    }
  }

  static final void paintMenu(Graphics g) {
    if (game.subScreen != 2 && game.subScreen != 3 && game.subScreen != 5 && game.subScreen != 10
        && game.subScreen != 11) {
      game.sprites[5].drawPart(g, 96 - game.panelWidth, 0, 0, 31, game.panelWidth, game.panelHeight, 20, 0);
      g.fillRect(96 - game.panelWidth - 3, 0, 3, 64);
      g.fillRect(96 - game.panelWidth, game.panelHeight, game.panelWidth, 2);
      game.sprites[0].drawPart(g, 34, 1, 0, 9, 61, 23, 20, 0);
    }
    switch (game.subScreen) {
      case 0:
        game.sprites[5].drawPart(g, 56, 57, 58, 0, 36, 7, 20, 0);
        game.sprites[1].drawPart(g, game.offsetX, 0, 0, 0, 52, 64, 20, 0);
        if (game.menuTick >= 7 && (game.menuTick <= 16 || game.menuTick >= 24)) {
          break;
        }
        game.drawText(g, "pulsa una", 52, 35, 0);
        game.drawText(g, "tecla", 62, 45, 0);
        break;
      case 1:
        // Lists scroll 10 px per item past the third: cursor 3 gives 10, 4 gives 20, 5 gives 30.
        if (game.menuCursor >= 3) {
          ballStepX = (game.menuCursor / 3 + (game.menuCursor - 3)) * 10;
        } else {
          ballStepX = 0;
        }
        if (game.menuCursor < 3) {
          game.drawText(g, "exhibición", 4, 32, 0);
        }
        if (game.menuCursor < 4) {
          game.drawText(g, "copa aurora", 4, 42 - ballStepX, 0);
        }
        if (game.menuCursor < 5) {
          game.drawText(g, "entrenamiento", 4, 52 - ballStepX, 0);
        }
        if (game.menuCursor > 2) {
          game.drawText(g, "opciones", 4, 62 - ballStepX, 0);
        }
        if (game.menuCursor > 3) {
          game.drawText(g, "controles", 4, 72 - ballStepX, 0);
        }
        if (game.menuCursor > 4) {
          game.drawText(g, "salir", 4, 82 - ballStepX, 0);
        }
        if (game.menuCursor < 5 && (game.menuTick < 7 || game.menuTick > 16 && game.menuTick < 24)) {
          DirectUtils.getDirectGraphics(g).fillTriangle(25, 63, 22, 60, 28, 60, -16777216);
        }
        game.sprites[5].drawPart(g, 88, 27 + game.menuScroll, 60 + 9 * game.keyBlink, 7, 9, 15, 20, 0);
        break;
      case 2:
        g.fillRect(0, 0, 96, 9);
        if (game.exhibitionMode) {
          game.drawText(g, "exhibición", 26, 2, 1);
        } else if (game.cupMode) {
          game.drawText(g, "copa aurora", 26, 2, 1);
        }
        if (game.menuTick < 15) {
          game.drawText(g, "2 para rtdos. equipo", 1, 10, 0);
        } else if (!game.awayTurn) {
          game.drawText(g, "5 para elegir equipo", 1, 10, 0);
        } else {
          game.drawText(g, "5 elige equipo en CPU", 1, 10, 0);
        }
        game.sprites[5].drawPart(g, 0, 16, 0, 0, 48, 28, 20, 0);
        DirectUtils.getDirectGraphics(g).fillTriangle(5, 52, 9, 48, 9, 56, -16777216);
        DirectUtils.getDirectGraphics(g).fillTriangle(91, 52, 87, 48, 87, 56, -16777216);
        if (!game.awayTurn) {
          game.viewCard = game.homeCard;
        } else {
          game.viewCard = game.awayCard;
        }
        // Teams 0–31 sit in sprite 6 as two columns of 16 flags, each 10×8, with team t at (t / 16
        // × 10, t % 16 × 8). The strip shows viewCard through viewCard + 3 and the two before it,
        // wrapping modulo 32.
        for (byte n = 0; n < 4; n++) {
          ballStepY = (game.viewCard + n) % 32;
          game.sprites[6].drawPart(g, 37 + n * 12, 48, ballStepY / 16 * 10, ballStepY % 16 * 8, 10, 8, 20, 0);
        }
        for (byte n = 1; n < 3; n++) {
          ballStepY = game.viewCard - n;
          if (ballStepY < 0) {
            ballStepY = 32 + ballStepY;
          }
          game.sprites[6].drawPart(g, 37 - n * 12, 48, ballStepY / 16 * 10, ballStepY % 16 * 8, 10, 8, 20, 0);
        }
        if (game.menuTick % 6 < 3) {
          if (!game.awayTurn) {
            game.sprites[4].drawPart(g, 35, 46, 19, 18, 14, 18, 20, 0);
          } else {
            game.sprites[4].drawPart(g, 35, 46, 35, 18, 14, 18, 20, 0);
          }
        }
        if (!game.awayTurn) {
          game.drawText(g, game.cardNames[game.homeCard], 51, 20, 0);
        } else {
          game.drawText(g, game.cardNames[game.awayCard], 51, 20, 0);
        }
        game.sprites[6].drawPart(g, 54, 27, 75, 12, 42, 19, 20, 0);
        // Stat bars are 5 + (stat − 50) / 5 px wide, so 50 gives 5 and 100 gives 15.
        g.fillRect(80, 29, 5 + (game.avgSprint - 50) / 5, 2);
        g.fillRect(80, 35, 5 + (game.avgTackling - 50) / 5, 2);
        g.fillRect(80, 41, 5 + (game.avgEnergy - 50) / 5, 2);
        break;
      case 3: {
        g.fillRect(0, 0, 96, 9);
        game.drawText(g, "rtdos. equipo", 20, 2, 1);
        game.drawText(g, game.cardNames[game.viewCard], 3, 12, 0);
        g.drawRect(10, 30, 20, 32);
        g.drawRect(15, 30, 10, 6);
        g.drawRect(15, 56, 10, 6);
        g.drawLine(10, 46, 30, 46);
        for (byte n = 0; n < 8; n++) {
          g.fillRect(game.markerOffsets[n * 2] - 1, game.markerOffsets[n * 2 + 1] - 1, 2, 2);
        }
        if (game.viewPlayer > 0) {
          DirectUtils.getDirectGraphics(g).fillTriangle(71, 30, 74, 33, 68, 33, -16777216);
        }
        if (game.viewPlayer < 5) {
          DirectUtils.getDirectGraphics(g).fillTriangle(71, 63, 74, 60, 68, 60, -16777216);
        }
        byte row = game.viewPlayer;
        // The CPU side's player rows start at slot 8.
        if (game.awayTurn) {
          row += 8;
        }
        if (game.viewPlayer < 6) {
          g.fillRect(39, 35, 42, 9);
          game.drawText(g, game.units[row].title, 40, 37, 1);
          game.drawText(g, game.units[row].subtitle, 84, 37, 0);
          for (byte r = 1; r < 3; r++) {
            game.drawText(g, game.units[row + r].title, 40, 37 + r * 8, 0);
            g.fillRect(83, 36 + r * 8, 12, 7);
            game.drawText(g, game.units[row + r].subtitle, 84, 37 + r * 8, 1);
          }
        } else {
          for (byte r = 0; r < 3; r++) {
            game.drawText(g, game.units[5 + (row - game.viewPlayer) + r].title, 40, 37 + r * 8, 0);
            g.fillRect(83, 36 + r * 8, 12, 7);
            game.drawText(g, game.units[5 + (row - game.viewPlayer) + r].subtitle, 84, 37 + r * 8, 1);
          }
          g.fillRect(39, 35 + (game.viewPlayer - 5) * 8, 42, 9);
          game.drawText(g, game.units[row].title, 40, 37 + (game.viewPlayer - 5) * 8, 1);
          g.setColor(16777215);
          g.fillRect(83, 36 + (game.viewPlayer - 5) * 8, 12, 7);
          g.setColor(0);
          game.drawText(g, game.units[row].subtitle, 84, 37 + (game.viewPlayer - 5) * 8, 0);
        }
        if (game.menuTick % 6 < 3) {
          g.setColor(16777215);
          g.fillRect(game.markerOffsets[game.viewPlayer * 2] - 1, game.markerOffsets[game.viewPlayer * 2 + 1] - 1, 2, 2);
          g.setColor(0);
        }
        game.sprites[6].drawPart(g, 10, 18, 10 * (game.viewCard / 16), game.viewCard % 16 * 8, 10, 8, 20, 0);
        game.sprites[6].drawPart(g, 50, 10, 75, 12, 42, 19, 20, 0);
        g.fillRect(76, 12, 6 + (game.units[row].energy - 50) / 5, 2);
        g.fillRect(76, 18, 6 + (game.units[row].sprint - 50) / 5, 2);
        g.fillRect(76, 24, 6 + (game.units[row].tackling - 50) / 5, 2);
        break;
      }
      case 4:
        game.drawText(g, "tiempo", 4, 35, 0);
        game.drawText(g, Integer.toString(game.timeLimit / 60).concat(" min"), 57, 35, 0);
        game.drawText(g, "sonido", 4, 45, 0);
        // soundMuted 0 means sound is on.
        if (game.soundMuted == 0) {
          game.drawText(g, "si", 57, 45, 0);
        } else {
          game.drawText(g, "no", 57, 45, 0);
        }
        game.drawText(g, "atrás", 4, 55, 0);
        game.sprites[5].drawPart(g, 88, 30 + game.menuScroll, 60 + 9 * game.keyBlink, 7, 9, 15, 20, 0);
        break;
      case 5:
        g.fillRect(0, 0, 96, 9);
        game.drawText(g, "copa aurora", 26, 2, 1);
        if (game.cupRound <= 1 && game.menuTick < 15) {
          game.drawText(g, "1 grupo aleatorio", 1, 12, 0);
        } else {
          game.drawText(g, "5 para seleccionar", 1, 12, 0);
        }
        game.sprites[6].drawPart(g, 46, 21, 23, 0, 49, 42, 20, 0);
        for (byte t = 0; t < 4; t++) {
          game.drawText(g, Integer.toString(game.groupTable[t]), 49, 32 + 8 * t, 1);
          game.drawText(g, game.cardNames[game.drawOrder[t]], 3, 33 + 8 * t, 0);
        }
        for (byte col = 1; col < 6; col++) {
          for (byte t = 0; t < 4; t++) {
            // Values of 10 or more show as "1." because a column holds one digit. Column 0
            // (points) skips this check.
            if (game.groupTable[t + col * 4] < 10) {
              game.drawText(g, Integer.toString(game.groupTable[t + col * 4]), 49 + col * 8, 32 + 8 * t, 0);
            } else {
              game.drawText(g, "1.", 48 + col * 8, 32 + 8 * t, 0);
            }
          }
        }
        break;
      case 6:
        game.drawText(g, "partido", 4, 35, 0);
        game.drawText(g, "penalty", 4, 45, 0);
        game.drawText(g, "atrás", 4, 55, 0);
        game.sprites[5].drawPart(g, 88, 30 + game.menuScroll, 60 + 9 * game.keyBlink, 7, 9, 15, 20, 0);
        break;
      case 7:
        game.drawText(g, "tutorial", 4, 35, 0);
        game.drawText(g, "entrenamiento", 4, 45, 0);
        game.drawText(g, "atrás", 4, 55, 0);
        game.sprites[5].drawPart(g, 88, 30 + game.menuScroll, 60 + 9 * game.keyBlink, 7, 9, 15, 20, 0);
        break;
      case 8:
        game.sprites[6].drawPart(g, 0, 0, 20, 53, 96, 64, 20, 0);
        break;
      case 9:
        if (game.menuCursor >= 3 && game.menuCursor < 6) {
          ballStepX = (game.menuCursor / 3 + (game.menuCursor - 3)) * 10;
        } else if (game.menuCursor == 6) {
          ballStepX = 40;
        } else {
          ballStepX = 0;
        }
        if (game.menuCursor < 3) {
          game.drawText(g, "regate", 4, 32, 0);
        }
        if (game.menuCursor < 4) {
          game.drawText(g, "regate y pase", 4, 42 - ballStepX, 0);
        }
        if (game.menuCursor < 5) {
          game.drawText(g, "regate y disparo", 4, 52 - ballStepX, 0);
        }
        if (game.menuCursor > 2 && ballStepX < 40) {
          game.drawText(g, "regate y disparo", 4, 62 - ballStepX, 0);
        }
        if (game.menuCursor > 3) {
          game.drawText(g, "pase potente", 4, 72 - ballStepX, 0);
        }
        if (game.menuCursor > 4) {
          game.drawText(g, "efecto", 4, 82 - ballStepX, 0);
        }
        if (game.menuCursor > 5) {
          game.drawText(g, "atrás", 4, 92 - ballStepX, 0);
        }
        for (byte n = 0; n < 5; n++) {
          // A lock icon marks stages beyond unlockedDrills. It is drawn only when its row is
          // within 20 px of the scrolled view.
          if (game.unlockedDrills < n + 1 && 10 * n - ballStepX > -20 && 10 * n - ballStepX < 20) {
            game.sprites[5].drawPart(g, 77, 40 + 10 * n - ballStepX, 49, 1, 8, 9, 20, 0);
          }
        }
        if (game.menuCursor < 6 && (game.menuTick < 7 || game.menuTick > 16 && game.menuTick < 24)) {
          DirectUtils.getDirectGraphics(g).fillTriangle(25, 63, 22, 60, 28, 60, -16777216);
        }
        game.sprites[5].drawPart(g, 88, 27 + game.menuScroll, 60 + 9 * game.keyBlink, 7, 9, 15, 20, 0);
        if (game.skipKey) {
          g.setColor(16777215);
          g.fillRect(3, 23, 90, 33);
          g.setColor(0);
          g.drawRect(3, 23, 90, 33);
          game.drawText(g, "debes mostrar mas", 5, 28, 0);
          game.drawText(g, "seguridad antes", 5, 35, 0);
          game.drawText(g, "de representar", 5, 42, 0);
          game.drawText(g, "a tu país.", 5, 49, 0);
        }
        break;
      case 10:
        // bracketPage picks which half of each bracket is shown, with 8 entries per half in round16.
        if (game.bracketPage == 0 && game.menuTick < 15) {
          DirectUtils.getDirectGraphics(g).fillTriangle(90, 55, 95, 59, 90, 63, -16777216);
        } else if (game.bracketPage == 1 && game.menuTick > 15) {
          DirectUtils.getDirectGraphics(g).fillTriangle(6, 55, 1, 59, 6, 63, -16777216);
        }
        if (game.cupRound >= 4) {
          for (byte t = 0; t < 8; t++) {
            game.sprites[6].drawPart(g, 4 + t * 11, 1, 10 * (game.round16[t + 8 * game.bracketPage] / 16),
                game.round16[t + 8 * game.bracketPage] % 16 * 8, 10, 8, 20, 0);
            g.drawRect(8 + t * 11, 9, 1, 5);
          }
        }
        if (game.cupRound >= 5) {
          for (byte t = 0; t < 4; t++) {
            game.sprites[6].drawPart(g, 10 + 22 * t, 17, 10 * (game.quarterFinal[t + 4 * game.bracketPage] / 16),
                game.quarterFinal[t + 4 * game.bracketPage] % 16 * 8, 10, 8, 20, 0);
            g.drawRect(14 + 22 * t, 14, 1, 3);
            g.drawRect(9 + 22 * t, 13, 11, 1);
            g.drawRect(14 + 22 * t, 25, 1, 8);
          }
        }
        if (game.cupRound >= 6) {
          for (byte t = 0; t < 2; t++) {
            game.sprites[6].drawPart(g, 22 + 42 * t, 37, 10 * (game.semiFinal[t + 2 * game.bracketPage] / 16),
                game.semiFinal[t + 2 * game.bracketPage] % 16 * 8, 10, 8, 20, 0);
            g.drawRect(14 + 44 * t, 33, 23, 1);
            g.drawRect(26 + 42 * t, 34, 1, 3);
            g.drawRect(26 + 42 * t, 45, 1, 3);
          }
        }
        if (game.cupRound >= 7) {
          game.sprites[6].drawPart(g, 44, 53, 10 * (game.finalTeams[game.bracketPage] / 16),
              game.finalTeams[game.bracketPage] % 16 * 8, 10, 8, 20, 0);
          g.drawRect(26, 48, 43, 1);
          g.drawRect(48, 49, 1, 4);
        }
        break;
      case 11:
        game.sprites[5].drawPart(g, 1, 8, 96, 0, 23, 55, 20, 0);
        game.drawText(g, "¡felicidades!", 22, 2, 0);
        game.drawText(g, "¡has ganado la", 40, 15, 0);
        game.drawText(g, "copa aurora!", 37, 22, 0);
        break;
      case 12:
        if (game.cupRound == 0) {
          game.drawText(g, "nueva copa", 4, 35, 0);
        } else {
          game.drawText(g, "continue", 4, 35, 0);
        }
        game.drawText(g, "reiniciar copa", 4, 45, 0);
        game.drawText(g, "atrás", 4, 55, 0);
        game.sprites[5].drawPart(g, 88, 30 + game.menuScroll, 60 + 9 * game.keyBlink, 7, 9, 15, 20, 0);
        break;
      default:
        break;
    }
  }

  static {
    rng = new Random();

    // These are the pairs for facings 0–7: right, up-right, up, up-left, left, down-left, down,
    // down-right, with y growing downward as in Graphics. x is at facing × 2 and y at facing × 2 +
    // 1.
    dirDelta = new byte[] { 1, 0, 1, -1, 0, -1, -1, -1, -1, 0, -1, 1, 0, 1, 1, 1 };

    stride = 2;

    // dirOffset uses the same order. Straight directions use 2, upward diagonals 1 and downward
    // diagonals 2, all multiplied by 1 + stride.
    dirOffset = new byte[] { 2, 0, 1, -1, 0, -2, -1, -1, -2, 0, -2, 2, 0, 2, 2, 2 };

    stepCount = 0;
    kickStep = 0;

    saveBuffer = new byte[61];
  }
}
