import com.nokia.mid.ui.DirectUtils;

import java.util.Random;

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
  byte side;
  byte phase;
  byte nextPhase;
  byte hold;
  byte sprint;
  byte speed;
  byte repeatDelay;
  byte spare;
  String title;
  String subtitle;
  byte role;
  /**
   * This flag is shared by every slot. While it is true, the role-0 player steers at the ball
   * instead of turning on keys. It clears once the ball stops being free.
   */
  static boolean holdingBall;
  boolean nearBall;
  boolean chasing;
  boolean shooting;
  boolean hasSupport;
  int pressure;
  int slot;
  short posX;
  short posY;
  byte dx;
  byte dy;
  byte facing;
  long lastStepTime;
  byte animFrame;
  byte animStep;
  boolean moving;
  boolean dribbling;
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
  static byte actionType;
  static byte actionMode;
  static byte toggle;
  // ball offset in front of the player for each facing direction
  static byte[] dirOffset;
  static byte stepCount;
  static byte kickStep;
  int frameCount;
  byte actionTick;
  byte actionTarget;
  byte animTick;
  byte dribbleTicks;
  byte slideTicks;
  byte idleTicks;
  static int moveX;
  static int velY;
  /**
   * aimX and aimY are the step numbers where a mode-1 kick turns (8 and 12, set when the kick
   * starts), but corner placement and updateStandings also use them as scratch. Any write to them
   * while a mode-1 kick is in flight changes its curve. moveX and velY are the ball's per-step
   * movement, and paintMenu, corner placement and updateStandings reuse them the same way.
   */
  static int aimX;
  static int aimY;
  static int scratchA;
  static int scratchB;
  static int distance;
  static int dirIndex;
  static byte mode;
  static byte dribbleCount;
  // saved record: settings, then either the group table or the knockout brackets
  static byte[] saveBuffer;
  /**
   * This is set only while slot 7 carries the ball, and line 559 clears it first every role-0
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
          // homePos holds three values per slot: x, the y used at the start and in phase 2, and
          // the y used in phase 1 and on set pieces.
          this.posX = GameRunner.homePos[this.index * 3];
          this.posY = GameRunner.homePos[this.index * 3 + 1];
          this.facing = 2;
        } else if (this.role == 2) {
          this.posX = GameRunner.homePos[this.index * 3];
          this.posY = GameRunner.homePos[this.index * 3 + 1];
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
        holdingBall = false;
        this.shooting = false;
        this.state = 1;
        toggle = 0;
        this.dribbling = false;
        ballLocked = false;
        this.lastAction = -1;
        this.lastAction2 = -2;
        this.holdCount = 0;
        this.dribbleTicks = 0;
        this.slideTicks = 0;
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
            if (!game.cpuMode) {
              if (game.pressed && game.idleCount < 2) {
                game.idleCount++;
                return;
              }
              if (game.buttonHeld && game.holdPhase == 0) {
                if (game.idleCount < 4) {
                  game.idleCount++;
                  return;
                }
                game.idleCount = 0;
                game.holdPhase = 1;
              }
              return;
            }
            // During the run-up, the first 4 sway ticks also lift the player 1 px. swayTick % 3 ==
            // 1 steps 2 px left, == 0 steps 2 px right, and 2 gives no sideways step. swingTick
            // records pose 3, 4 or 6 to match.
            if (game.buttonHeld && game.holdTicks > 0) {
              if (game.swayTick < 4) {
                this.posY--;
              }
              if (game.swayTick % 3 == 1) {
                this.posX -= 2;
                game.swingTick = 3;
                return;
              }
              if (game.swayTick % 3 == 0) {
                this.posX += 2;
                game.swingTick = 4;
                return;
              }
              game.swingTick = 6;
            }
            return;
          case 2:
            if (!game.cpuMode) {
              if (game.pressed && game.swingTick < 2) {
                game.swingTick++;
                return;
              }
              if (game.buttonHeld && game.holdTicks > 0) {
                if (game.swayTick < 4) {
                  this.posY--;
                }
                if (game.swayTick % 3 == 1) {
                  this.posX -= 2;
                  game.swingTick = 3;
                  return;
                }
                if (game.swayTick % 3 == 0) {
                  this.posX += 2;
                  game.swingTick = 4;
                  return;
                }
                game.swingTick = 6;
                return;
              }
            }
            return;
          case 5:
            if (game.holdTicks == 4) {
              game.swayDir = 1;
            }
            if (game.holdTicks == 7) {
              game.swayDir = 0;
            }
            // On the last hold tick, when formation is not 5 and ownCount is at least 3, a coin
            // flip moves the ball to a fixed spot and sets jumped. The spot is y 9 or 28, and x 7
            // or 67 by formation.
            if (game.formation != 5 && game.holdTicks == game.formationSize - 1 && game.ownCount >= 3
                && game.abs(rng.nextInt() % 2) == 0) {
              if (game.formation < 4) {
                game.y = 9;
              } else {
                game.y = 28;
              }
              if (game.formation % 3 == 1) {
                game.x = 7;
              } else if (game.formation % 3 == 0) {
                game.x = 67;
              }
              game.jumped = true;
              return;
            }
            if (game.formation < 4) {
              // Each tick moves the ball up by 40/formationSize (formations 0–3) or
              // 26/formationSize, using integer division. formationSize 8 gives 5 px (or 3 px).
              // formationSize must be non-zero, and above 40 the step becomes 0.
              game.y -= 40 / game.formationSize;
            } else {
              game.y -= 26 / game.formationSize;
            }
            // formation % 3 picks the sideways drift: 1 left, 0 right, 2 straight. formationSize 8
            // gives 3 px per tick.
            if (game.formation % 3 == 1) {
              game.x -= 26 / game.formationSize;
              return;
            }
            if (game.formation % 3 == 0) {
              game.x += 26 / game.formationSize;
            }
            return;
          default:
            return;
        }
      case 3:
        this.frameCount++;
        switch (game.cameraMode) {
          case 1:
            this.dx = 0;
            this.dy = 0;
            if (game.cornerLeft) {
              if (game.sideTick < 3) {
                // For cornerLeft, the role-0 player stands 5 px below the ball. Slot 3 stands 45
                // px beside it, on the right while sideTick < 3.
                aimX = 45;
              } else {
                aimX = -45;
              }
              if (this.role == 0) {
                this.posX = game.x;
                this.posY = (short) (game.y + 5);
                return;
              }
              if (this.role == 1) {
                if (this.index == 3) {
                  this.posX = (short) (game.x + aimX);
                  this.posY = game.y;
                  return;
                }
                this.posX = GameRunner.homePos[this.index * 3];
                // Lines shift their y by a sixth of the ball's distance from y 175. A ball at y
                // 115 gives +10 here and -10 for the role-2 line at line 257.
                this.posY = (short) (GameRunner.homePos[this.index * 3 + 2] + (175 - game.y) / 6);
                return;
              }
              if (this.role == 2) {
                this.posX = GameRunner.homePos[this.index * 3];
                this.posY = (short) (GameRunner.homePos[this.index * 3 + 1] + (game.y - 175) / 6);
              }
              return;
            }
            // For cornerRight, sideTick < 3 puts slot 11 45 px right of the ball and makes slot 12
            // the taker. Otherwise slot 11 goes 45 px left and slot 10 takes it. velY only holds
            // that slot number here.
            if (game.cornerRight) {
              if (game.sideTick < 3) {
                aimX = 45;
                velY = 12;
              } else {
                aimX = -45;
                velY = 10;
              }
              if (this.role == 2) {
                if (this.index == 11) {
                  this.posX = (short) (game.x + aimX);
                  this.posY = game.y;
                  return;
                }
                if (this.index == velY) {
                  this.posX = game.x;
                  this.posY = (short) (game.y + 5);
                  game.cornerTakerCount++;
                  return;
                }
                this.posX = GameRunner.homePos[this.index * 3];
                this.posY = (short) (GameRunner.homePos[this.index * 3 + 2] + (175 - game.y) / 6);
                return;
              }
              if (this.role != 1 && this.role != 0) {
                return;
              }
              this.posX = GameRunner.homePos[this.index * 3];
              this.posY = (short) (GameRunner.homePos[this.index * 3 + 1] + (game.y - 175) / 6);
            }
            return;
          case 2:
            if (game.penaltyA) {
              if (this.index == 15) {
                this.posX = 78;
                this.posY = 25;
                return;
              }
              this.posX = GameRunner.homePos[this.index * 3];
              this.posY = GameRunner.homePos[this.index * 3 + 1];
              return;
            }
            if (this.index == 7) {
              this.posX = 132;
              this.posY = 422;
              return;
            }
            this.posX = GameRunner.homePos[this.index * 3];
            this.posY = GameRunner.homePos[this.index * 3 + 1];
            return;
          case 3:
            // For penaltyB, slots below 8 line up 15 px above home. Slot 12 stands at y 428, at x
            // 10 for the first penalty and x 206 after.
            if (game.penaltyB) {
              if (this.index < 8) {
                this.posX = GameRunner.homePos[this.index * 3];
                this.posY = (short) (GameRunner.homePos[this.index * 3 + 1] - 15);
                return;
              }
              if (this.index == 12) {
                this.posY = 428;
                if (game.penaltyCount == 0) {
                  this.facing = 1;
                  this.posX = 10;
                  return;
                }
                this.facing = 3;
                this.posX = 206;
                return;
              }
              this.posX = GameRunner.homePos[this.index * 3];
              this.posY = (short) (GameRunner.homePos[this.index * 3 + 2] + 50);
              return;
            }
            if (this.index > 8) {
              this.posX = GameRunner.homePos[this.index * 3];
              this.posY = (short) (GameRunner.homePos[this.index * 3 + 1] - 15);
              return;
            }
            if (this.index == 2) {
              this.posY = 15;
              if (game.penaltyCount == 0) {
                this.facing = 7;
                this.posX = 10;
                return;
              }
              this.facing = 5;
              this.posX = 206;
              return;
            }
            this.posX = GameRunner.homePos[this.index * 3];
            this.posY = (short) (GameRunner.homePos[this.index * 3 + 2] - 50);
            return;
          case 4:
          case 5:
            this.animFrame = 2;
            this.posX = GameRunner.homePos[this.index * 3];
            this.posY = GameRunner.homePos[this.index * 3 + 1];
            if (game.throwIn) {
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
            // throwOut makes slot 8 the carrier, facing left.
            if (game.throwOut) {
              if (this.index == 8) {
                this.shooting = true;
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
          if (!holdingBall && !game.sliding && !game.falling) {
            if (!game.aiming) {
              this.moving = false;
            } else {
              this.moving = true;
            }
            // Turning repeats at most once per 210 - repeatDelay ms, so repeatDelay 90 allows a
            // turn every 120 ms. keyUp raises facing and keyDown lowers it, and the wrap below
            // keeps facing in 0..7.
            if (game.keyUp == 1 && System.currentTimeMillis() - this.lastStepTime > 210 - this.repeatDelay) {
              this.facing++;
              this.lastStepTime = System.currentTimeMillis();
            } else if (game.keyDown == 1 && System.currentTimeMillis() - this.lastStepTime > 210 - this.repeatDelay) {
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
          } else if (holdingBall) {
            moveTo(game.x, game.y);
            if (!game.ballFree) {
              holdingBall = false;
            }
            if (game.passing && this.index == game.passTarget) {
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
            // counted by dribbleTicks. The fall at line 453 works the same way for 4 frames using
            // slideTicks.
            this.posX += dirDelta[this.facing * 2] * this.speed;
            this.posY += dirDelta[this.facing * 2 + 1] * this.speed;
            this.dribbleTicks++;
            if (this.dribbleTicks == 10) {
              this.dribbleTicks = 0;
              game.sliding = false;
              this.animFrame = 2;
            }
          } else if (game.falling) {
            this.moving = false;
            this.posX += dirDelta[this.facing * 2] * this.speed;
            this.posY += dirDelta[this.facing * 2 + 1] * this.speed;
            this.slideTicks++;
            if (this.slideTicks == 4) {
              this.slideTicks = 0;
              game.falling = false;
              this.animFrame = 2;
              this.dx = 0;
              this.dy = 0;
            }
          }
          if (!holdingBall && this.moving && this.index != 7) {
            if (this.frameCount % 3 == 0) {
              stride++;
            }
            if (stride > 3) {
              stride = 1;
            }
            this.dx = dirDelta[this.facing * 2];
            this.dy = dirDelta[this.facing * 2 + 1];
            // The pass receiver (passTarget) is held still while a pass or intercept flight runs.
            if ((game.passing || game.interceptFlag) && this.index == game.passTarget) {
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
          // A request is consumed only while the ball is not already free. Setting ballFree stops
          // the same request firing again next frame. The chain sets priority: pass (kickReq),
          // then header, shot or chip, then held button, then fall or keepBall.
          if (!game.ballFree && game.kickReq) {
            game.ballFree = true;
            actionType = 8;
            actionMode = 0;
            this.dx = 0;
            this.dy = 0;
            stepCount = 0;
          } else if (!game.ballFree && (game.headerReq || game.shootReq || game.chipReq)) {
            game.ballFree = true;
            // actionType is the ball speed: kickPower + 2 for a header, 9 for a chip, 13 for a
            // shot. Mode 1 then flies 20 steps: straight until step 8, blended until 12, curved
            // after. kickPhase 2 and 1 follow as rolling phases.
            actionType = (byte) (game.kickPower + 2);
            if (game.shootReq) {
              actionType = 13;
            } else if (game.chipReq) {
              actionType = 9;
            }
            kickStep = 0;
            maxSteps = 20;
            aimX = 8;
            aimY = 12;
            kickPhase = 2;
            game.kickPower = 0;
            actionMode = 1;
            this.dx = 0;
            this.dy = 0;
            stepCount = 0;
          } else if (!game.ballFree && game.buttonHeld && game.hasBall) {
            game.ballFree = true;
            actionType = 4;
            actionMode = 2;
            this.dx = 0;
            this.dy = 0;
            stepCount = 0;
          } else if (game.falling || game.keepBall) {
            actionType = 10;
            actionMode = 4;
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
          if (game.hasBall && !game.ballFree) {
            // The carried ball sits ahead by dirOffset × (1 + stride), plus a nudge per facing.
            // Facing 0 with stride 2 puts it at posX + 9, posY + 3.
            game.x = (short) (this.posX + dirOffset[this.facing * 2] * (1 + stride));
            game.y = (short) (this.posY + dirOffset[this.facing * 2 + 1] * (1 + stride));
            if (this.facing > 0 && this.facing < 4) {
              game.y--;
            } else if (this.facing == 6) {
              game.y += 4;
            } else if (this.facing == 0) {
              game.x += 3;
              game.y += 3;
            } else if (this.facing == 4) {
              game.x -= 3;
              game.y += 3;
            } else {
              game.y += 2;
            }
            toggle++;
            if (toggle == 2) {
              toggle = 0;
            }
            // Slot 7 may carry the ball for at most 35 frames. On the 35th, a shot is forced with
            // shotKind 2 (up the screen) and sound 0. dribbleCount restarts only when kickBall
            // gives slot 7 the ball.
            if (this.index == 7) {
              ballLocked = true;
              dribbleCount++;
              if (dribbleCount == 35) {
                game.shootReq = true;
                game.shotKind = 2;
                game.pressed = false;
                game.playSound(0);
              }
            }
            game.ballOffX += this.dx * this.speed;
            game.ballOffY += this.dy * this.speed;
          }
          // A pick-up needs the ball on the ground within 4 px on both axes, and either free or
          // not held by this side with tackleCool at 0. While a kick request is still pending, the
          // ball can be retaken only from its third flight step (stepCount ≥ 2). This keeps a
          // fresh kick from landing straight back with the kicker.
          if (game.airborne == 0 && (game.ballFree || !game.hasBall && game.tackleCool == 0)
              && game.abs(game.x - this.posX) < 5 && game.abs(game.y - this.posY) < 5) {
            if (!game.kickReq && !game.headerReq && !game.buttonHeld && !game.shootReq && !game.chipReq
                && !game.cornerLeft || stepCount >= 2) {
              // Taking the ball clears every slot's phase and carrier flag before the reset calls.
              // Aiming turns back on for everyone but slot 7.
              for (byte p = 0; p < 16; p++) {
                game.players[p].phase = 0;
                game.players[p].shooting = false;
              }
              game.resetPlayers();
              game.resetFlags();
              game.hasBall = true;
              ballDx = 0;
              ballDy = 0;
              maxSteps = 4;
              actionType = 0;
              if (this.index != 7) {
                game.aiming = true;
              }
              stride = 2;
              game.charge = 0;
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
        if (this.dribbling) {
          trickMove();
        } else {
          // Sides 0–2 run the phase machine below. Side 3, at line 1149, stays on its home row and
          // moves only sideways.
          switch (this.side) {
            case 0:
            case 1:
            case 2:
              // The phases are: 0 decide; 1 and 2 for the two possession cases (hasBall picks 1
              // for role 1 and 2 for role 2, reversed when false); 3 guard near goal; 4 follow the
              // ball vertically; 5 and 6 carry; 7 stand still; 8 choose a challenge; 9 tackle; 10
              // slide; 12 wait actionTarget frames, then go to nextPhase. The tick counters on
              // game are shared quotas on how many slots take each job.
              switch (this.phase) {
                case 0:
                  this.dx = 0;
                  this.dy = 0;
                  if (this.role == 1) {
                    if (game.hasBall) {
                      this.phase = 1;
                    } else {
                      this.phase = 2;
                    }
                  } else if (!game.hasBall) {
                    this.phase = 1;
                  } else {
                    this.phase = 2;
                  }
                  break;
                case 1:
                  if (this.side != 2) {
                    if (this.role == 2) {
                      if (game.ballFree && this.chasing) {
                        moveTo(game.x, game.y);
                      }
                      if (this.shooting) {
                        this.phase = 5;
                        break;
                      }
                      if (!game.ballFree) {
                        // Slot 11 keeps its line and takes no job. The others take at most 2 guard
                        // places (tickAL) and 2 tracking places (tickAR), the latter only while
                        // the ball is below their line.
                        if (this.index == 11) {
                          moveTo(GameRunner.homePos[this.index * 3],
                              GameRunner.homePos[(this.index << 2) + 2] + (game.y - 175) / 6);
                        } else if (game.tickAL < 2) {
                          this.phase = 3;
                          game.tickAL++;
                        } else if (game.tickAR < 2 && game.y > GameRunner.homePos[this.index * 3 + 2]) {
                          this.phase = 4;
                          game.tickAR++;
                        } else {
                          moveTo(GameRunner.homePos[this.index * 3],
                              GameRunner.homePos[this.index * 3 + 2] + (game.y - 175) / 6);
                        }
                      }
                      break;
                    }
                    if (this.index == 3) {
                      moveTo(GameRunner.homePos[this.index * 3],
                          GameRunner.homePos[this.index * 3 + 2] + (175 - game.y) / 6);
                      break;
                    }
                    // These are the role-1 counterparts. Slot 3 keeps its line, with at most 2
                    // guards (tickBL) and 3 trackers (tickBR), the latter only while the ball is
                    // above their line.
                    if (game.tickBL < 2) {
                      this.phase = 3;
                      game.tickBL++;
                      break;
                    }
                    if (game.tickBR < 3 && game.y < GameRunner.homePos[this.index * 3 + 2]) {
                      this.phase = 4;
                      game.tickBR++;
                      break;
                    }
                    moveTo(GameRunner.homePos[this.index * 3],
                        GameRunner.homePos[this.index * 3 + 2] + (175 - game.y) / 6);
                    break;
                  }
                  if (this.role == 2) {
                    if (game.ballFree && this.chasing) {
                      moveTo(game.x, game.y);
                    }
                    if (this.shooting) {
                      this.phase = 5;
                      break;
                    }
                    moveTo(GameRunner.homePos[this.index * 3],
                        GameRunner.homePos[this.index * 3 + 2] + (game.y - 175) / 6);
                    break;
                  }
                  moveTo(GameRunner.homePos[this.index * 3],
                      GameRunner.homePos[this.index * 3 + 2] + (175 - game.y) / 6);
                  break;
                case 2:
                  if (this.nearBall) {
                    if (this.role == 1) {
                      if (this.side == 0 && game.tickCA < 1) {
                        this.phase = 8;
                        game.tickCA++;
                        break;
                      }
                      if (this.side == 1 && game.tickCB < 1) {
                        this.phase = 8;
                        game.tickCB++;
                        break;
                      }
                      if (this.side == 2 && game.tickCC < 1) {
                        this.phase = 8;
                        game.tickCC++;
                      }
                      break;
                    }
                    if (this.role == 2) {
                      if (game.ballFree && this.chasing) {
                        moveTo(game.x, game.y);
                      }
                      if (!ballLocked && this.side == 0 && game.tickDA < 1 || this.side == 1 && game.tickDB < 1
                          || this.side == 2 && game.tickDC < 1) {
                        // This sets the reaction delay for a role-2 challenger. It acts at once
                        // when difficulty is above 12 with no wins, or after more than 5 wins.
                        // Otherwise phase 12 waits actionTarget frames first: difficulty 11 with 2
                        // wins waits 4 frames, and difficulty 2 waits 10.
                        if (game.difficulty > 12 && game.wins == 0 || game.wins > 5) {
                          this.phase = 8;
                        } else {
                          this.phase = 12;
                          this.nextPhase = 8;
                          if (game.difficulty > 10 && game.wins < 6) {
                            this.actionTarget = 4;
                          } else if (game.difficulty >= 3 && game.wins >= 3) {
                            if (game.difficulty >= 6 && game.wins >= 6) {
                              this.actionTarget = 2;
                            } else {
                              this.actionTarget = 6;
                            }
                          } else {
                            this.actionTarget = 10;
                          }
                        }
                        // The side's quota is taken here. It is set back to 0 when the challenge
                        // ends in phases 8–10 or when a slide finishes.
                        if (this.side == 0) {
                          game.tickDA++;
                        } else if (this.side == 1) {
                          game.tickDB++;
                        } else if (this.side == 2) {
                          game.tickDC++;
                        }
                      }
                    }
                    break;
                  }
                  if (this.role == 2) {
                    moveTo(GameRunner.homePos[this.index * 3],
                        GameRunner.homePos[this.index * 3 + 1] + (game.y - 175) / 6);
                    break;
                  }
                  moveTo(GameRunner.homePos[this.index * 3],
                      GameRunner.homePos[this.index * 3 + 1] + (175 - game.y) / 6);
                  break;
                case 3:
                  if (this.role == 1) {
                    goalGuard();
                    break;
                  }
                  if (this.shooting) {
                    this.phase = 5;
                    // Leaving the guard job returns the tickAL place.
                    game.tickAL--;
                    return;
                  }
                  goalGuard();
                  break;
                case 4:
                  if (this.role == 1) {
                    // Role-1 trackers follow only while the ball is between y 105 and 225, and
                    // role 2 between 225 and 345. Outside the band they return to phase 0 and free
                    // their place.
                    if (game.y <= 225 && game.y >= 105) {
                      trackBall();
                      break;
                    }
                    this.phase = 0;
                    game.tickBR--;
                    return;
                  }
                  if (this.shooting) {
                    this.phase = 5;
                    game.tickAR--;
                  }
                  if (game.y >= 225 && game.y <= 345) {
                    trackBall();
                    break;
                  }
                  this.phase = 0;
                  game.tickAR--;
                  break;
                case 5:
                  // The carrier on side 0 works as follows. Above pressure 22, it runs forward
                  // until past y 225, then switches to phase 6. Otherwise a coin flip chooses
                  // between running on and game.shoot. Kind 1 is used only when hasSupport holds
                  // and a further 1-in-5 draw passes.
                  if (this.side == 0) {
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
                          game.shoot(this.index, 1);
                        } else {
                          game.shoot(this.index, 0);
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
                  if (this.side == 1) {
                    if (game.abs(rng.nextInt() % 10) < 7) {
                      if (this.pressure > 30) {
                        moveForward();
                        break;
                      }
                      if (!game.pressing && game.abs(rng.nextInt() % 5) < 2) {
                        if (this.hasSupport) {
                          game.shoot(this.index, 1);
                          break;
                        }
                        game.shoot(this.index, 0);
                        break;
                      }
                      this.phase = 6;
                      break;
                    }
                    if (!game.pressing) {
                      if (this.hasSupport) {
                        game.shoot(this.index, 1);
                        break;
                      }
                      game.shoot(this.index, 0);
                      break;
                    }
                    if (game.abs(rng.nextInt() % 5) < 3) {
                      if (game.abs(rng.nextInt() % 10) < 4) {
                        game.shoot(this.index, 0);
                        break;
                      }
                      if (this.hasSupport) {
                        game.shoot(this.index, 1);
                        break;
                      }
                      this.phase = 6;
                      break;
                    }
                    this.phase = 6;
                    break;
                  }
                  if (this.side == 2) {
                    if (this.posY < 225) {
                      if (this.pressure > 22) {
                        moveForward();
                      } else if (this.pressure < 26) {
                        if (!game.pressing) {
                          if (this.hasSupport) {
                            game.shoot(this.index, 1);
                          } else {
                            game.shoot(this.index, 0);
                          }
                        } else if (game.abs(rng.nextInt() % 10) < 3) {
                          game.shoot(this.index, 0);
                        } else {
                          game.shoot(this.index, 1);
                        }
                      } else if (game.abs(rng.nextInt() % 10) < 8) {
                        if (this.hasSupport) {
                          game.shoot(this.index, 1);
                        } else {
                          game.shoot(this.index, 0);
                        }
                      } else {
                        this.phase = 12;
                        this.nextPhase = 5;
                        this.actionTarget = 3;
                      }
                    } else if (this.hasSupport) {
                      game.shoot(this.index, 1);
                    } else {
                      game.shoot(this.index, 0);
                    }
                  }
                  break;
                case 6:
                  if (this.side == 0) {
                    // This is phase 6 on side 0. Inside y > 355 and x 46–164, it takes shootAtGoal
                    // when pressure is above 17. Otherwise it takes shootAtGoal on a draw of 6–9
                    // out of 10, and game.shoot(…, 0) on the rest.
                    if (this.posY > 355 && this.posX > 45 && this.posX < 165) {
                      if (this.pressure > 17) {
                        game.shootAtGoal(this.index);
                        break;
                      }
                      if (game.abs(rng.nextInt() % 10) > 5) {
                        game.shootAtGoal(this.index);
                        break;
                      }
                      game.shoot(this.index, 0);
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
                      game.shoot(this.index, 1);
                      break;
                    }
                    game.shoot(this.index, 0);
                    break;
                  }
                  if (this.side == 1) {
                    if (this.posY > 355 && this.posX > 45 && this.posX < 165) {
                      if (this.pressure > 25) {
                        if (this.posY > 375) {
                          game.shootAtGoal(this.index);
                        } else {
                          moveForward();
                        }
                      } else if (this.hasSupport && game.abs(rng.nextInt() % 10) > 3) {
                        game.shoot(this.index, 1);
                      } else if (game.abs(rng.nextInt() % 10) > 7) {
                        game.shootAtGoal(this.index);
                      } else if (game.abs(rng.nextInt() % 10) > 3) {
                        moveForward();
                      } else {
                        game.shoot(this.index, 0);
                      }
                    } else if (this.pressure > 25) {
                      if (game.abs(rng.nextInt() % 10) < 3) {
                        if (this.hasSupport) {
                          game.shoot(this.index, 1);
                        } else {
                          game.shoot(this.index, 0);
                        }
                      } else {
                        moveForward();
                      }
                    } else if (game.abs(rng.nextInt() % 10) < 3) {
                      moveForward();
                    } else if (this.hasSupport) {
                      game.shoot(this.index, 1);
                    } else {
                      game.shoot(this.index, 0);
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
                  if (this.side != 2) {
                    if (this.role == 2 && game.ballFree && this.chasing) {
                      moveTo(game.x, game.y);
                    }
                    if (this.nearBall && !ballLocked) {
                      if (this.index != 3 && this.index != 11) {
                        // Outside slots 3 and 11, a challenger commits only when the ball is ahead
                        // of it for its role (greater y for role 1, smaller for role 2) or while
                        // chasing. Then 1 in 5 tackles (phase 9) and the rest slide (phase 10).
                        // Slots 3 and 11 always tackle unless chasing.
                        if (this.role == 1 && game.y > this.posY || this.role == 2 && game.y < this.posY || this.chasing) {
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
                    // Giving up sets the whole side counter to 0 rather than decrementing it,
                    // which drops any other slot's claim too.
                    this.phase = 0;
                    if (this.role == 2) {
                      if (this.side == 0) {
                        game.tickDA = 0;
                        break;
                      }
                      game.tickDB = 0;
                      break;
                    }
                    if (this.side == 0) {
                      game.tickCA = 0;
                      break;
                    }
                    game.tickCB = 0;
                    break;
                  }
                  if (this.nearBall) {
                    if (this.role == 2) {
                      if (game.tickDC > 1) {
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
                    if (game.tickCC > 1) {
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
                    game.tickDC = 0;
                    break;
                  }
                  game.tickCC = 0;
                  break;
                case 9:
                  if (this.role == 2) {
                    if (game.ballFree && this.chasing) {
                      moveTo(game.x, game.y);
                    }
                    if (this.nearBall && !ballLocked) {
                      tackle();
                      break;
                    }
                    this.phase = 0;
                    if (this.side == 0) {
                      game.tickDA = 0;
                      break;
                    }
                    if (this.side == 1) {
                      game.tickDB = 0;
                      break;
                    }
                    game.tickDC = 0;
                    break;
                  }
                  if (this.nearBall) {
                    tackle();
                    break;
                  }
                  this.phase = 0;
                  if (this.side == 0) {
                    game.tickCA = 0;
                    break;
                  }
                  if (this.side == 1) {
                    game.tickCB = 0;
                    break;
                  }
                  game.tickCC = 0;
                  break;
                case 10:
                  if (this.role == 2) {
                    if (game.ballFree && this.chasing) {
                      moveTo(game.x, game.y);
                    }
                    if (this.nearBall && !ballLocked) {
                      trickMove();
                      break;
                    }
                    this.phase = 0;
                    if (this.side == 0) {
                      game.tickDA = 0;
                      break;
                    }
                    if (this.side == 1) {
                      game.tickDB = 0;
                      break;
                    }
                    game.tickDC = 0;
                    break;
                  }
                  if (this.nearBall) {
                    trickMove();
                    break;
                  }
                  this.phase = 0;
                  if (this.side == 0) {
                    game.tickCA = 0;
                    break;
                  }
                  if (this.side == 1) {
                    game.tickCB = 0;
                    break;
                  }
                  game.tickCC = 0;
                  break;
                case 12:
                  this.dx = 0;
                  this.dy = 0;
                  this.actionTick++;
                  // actionTick counts up before the compare, so actionTarget must be at least 1.
                  // With 0, the byte would only match after wrapping through 256 ticks. actionTick
                  // also serves as the release countdown at line 1216.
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
              this.posY = GameRunner.homePos[this.index * 3 + 1];
              if (this.role == 2 && game.y < 100 || this.role == 1 && game.y > 350) {
                // When the ball is held, x moves 1 px within 100..110. When it is free on the
                // ground, x moves 2 px within 83..127. During a shot or fall, the slot dives
                // toward targetX: 4, 2 or 1 px when targetX is beyond 120/115/110 or below
                // 90/95/100, and none when it lies in 100..110.
                if (!game.ballFree) {
                  if (game.x > this.posX && this.posX < 110) {
                    this.posX++;
                    this.animFrame = 2;
                  } else if (game.x < this.posX && this.posX > 100) {
                    this.posX--;
                    this.animFrame = 1;
                  }
                } else if (!game.buttonHeld && !game.keepBall && !game.falling) {
                  if (game.x > this.posX && this.posX < 127) {
                    this.posX += 2;
                    this.animFrame = 1;
                  } else if (game.x < this.posX && this.posX > 83) {
                    this.posX -= 2;
                    this.animFrame = 2;
                  }
                } else {
                  scratchA = game.targetX;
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
                // 424 and no shot request pending. pass 11 is the value paintOverlay treats as the
                // end of a training attempt. A plain ball is always taken. A shot is stopped 4 in
                // 5 when rivalCount exceeds ownCount, and 1 in 2 otherwise.
                if (game.abs(game.x - this.posX) < 9 && game.abs(game.y - this.posY) < 8
                    && game.y > 20 && game.y < 425 && !game.shootReq) {
                  game.pass = 11;
                  this.animFrame = (byte) (7 + 3 * mode);
                  if (!game.buttonHeld && !game.keepBall && !game.falling) {
                    kickBall();
                  } else {
                    scratchA = game.rivalCount - game.ownCount;
                    if (scratchA > 0) {
                      if (game.abs(rng.nextInt() % 5) > 0) {
                        kickBall();
                      }
                    } else if (game.abs(rng.nextInt() % 2) == 0) {
                      kickBall();
                    }
                  }
                }
              } else if (this.posX < GameRunner.homePos[this.index * 3]) {
                this.posX++;
              } else if (this.posX > GameRunner.homePos[this.index * 3]) {
                this.posX--;
              }
              // A role-2 slot holding the ball here releases it after 8 frames (actionTick past 7)
              // as a shot with shotKind 6 (down the screen) and frame 12.
              if (this.role == 2 && this.shooting) {
                this.actionTick++;
                if (this.actionTick > 7) {
                  this.animFrame = 12;
                  game.kickAdj = 0;
                  game.shootReq = true;
                  game.shotKind = 6;
                  this.actionTick = 0;
                  this.shooting = false;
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
          if (!this.dribbling && this.moving) {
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
        if (!this.dribbling) {
          if ((game.passing || game.interceptFlag) && this.index == game.passTarget) {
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
          if (game.airborne == 0 && game.ballFree && game.abs(game.x - this.posX) < 4
              && game.abs(game.y - this.posY) < 4) {
            // A role-2 slot reaching a free ground ball within 3 px behaves as follows. When
            // buttonHeld holds and ownCount is over 75, it stands still for 15 frames. Otherwise
            // it takes the ball, except slot 15 or while slot 7 is selected.
            if (game.buttonHeld && game.ownCount > 75 && this.index != 15) {
              this.phase = 7;
            } else if (this.index != 15 && game.selPlayer != 7) {
              kickBall();
            }
          }
          // The role-2 carrier keeps the ball in front the same way as the role-0 carry at line
          // 561.
          if (this.index > 7 && this.shooting && !game.hasBall && !game.ballFree) {
            game.x = (short) (this.posX + dirOffset[this.facing * 2] * (1 + stride));
            game.y = (short) (this.posY + dirOffset[this.facing * 2 + 1] * (1 + stride));
            if (this.facing > 0 && this.facing < 4) {
              game.y--;
            } else if (this.facing == 6) {
              game.y += 4;
            } else if (this.facing == 0) {
              game.x += 3;
              game.y += 3;
            } else if (this.facing == 4) {
              game.x -= 3;
              game.y += 3;
            } else {
              game.y += 2;
            }
            game.ballOffX += this.dx * this.speed;
            game.ballOffY += this.dy * this.speed;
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
        if (actionMode == 0) {
          // Mode 0 runs for maxSteps - 1 steps. A plain kick moves along dirDelta[dirIndex] at
          // actionType and slows by 2 each step, so 8 gives 8, 6, 4, 2, 0. dirIndex must be even
          // and at most 14 to stay on a pair. A pass or intercept instead moves ballDx/maxSteps
          // per step, with at least 1 toward a non-zero target when the division truncates to 0.
          // For example, ballDx 3 over 10 steps moves 1 each step.
          if (stepCount < maxSteps - 1) {
            if (!game.passing && !game.interceptFlag) {
              moveX = dirDelta[dirIndex] * actionType;
              velY = dirDelta[dirIndex + 1] * actionType;
              if (actionType > 0) {
                actionType -= 2;
              }
            } else {
              moveX = ballDx / maxSteps;
              velY = ballDy / maxSteps;
              // This is the pass arc. For flights longer than 5 steps, charge rises on steps 0–5
              // and falls after. With charge starting at 0, the ball is airborne (charge > 4) on
              // steps 4, 5 and 6.
              if (maxSteps > 5) {
                if (stepCount < 6) {
                  game.charge++;
                } else if (stepCount > 5 && game.charge > 0) {
                  game.charge--;
                }
              }
              if (moveX == 0) {
                if (ballDx > 0) {
                  moveX = 1;
                } else if (ballDx < 0) {
                  moveX = -1;
                }
              }
              if (velY == 0) {
                if (ballDy > 0) {
                  velY = 1;
                } else if (ballDy < 0) {
                  velY = -1;
                }
              }
            }
            stepCount++;
          } else {
            // At the end of the flight, a completed pass hands possession back (ballFree false).
            // An intercepted one makes passTarget the carrier. A plain kick just stops.
            game.charge = 0;
            stepCount = 0;
            if (game.passing) {
              game.ballFree = false;
              game.passing = false;
              game.kickReq = false;
            } else if (game.interceptFlag) {
              game.players[game.passTarget].shooting = true;
              game.ballFree = false;
              game.interceptFlag = false;
            } else {
              game.kickReq = false;
              moveX = 0;
              velY = 0;
            }
          }
        } else if (actionMode == 1) {
          // The curve direction is shotKind turned by kickAdj (-1..1 from keys 5 and 6), wrapped
          // into 0..7. For example, shotKind 7 with kickAdj 1 gives 0.
          scratchA = game.shotKind + game.kickAdj;
          if (scratchA > 7) {
            scratchA -= 8;
          } else if (scratchA < 0) {
            scratchA += 8;
          }
          if (stepCount < maxSteps) {
            // With actionType 13, straight steps move 6 per unit (13 >> 1), the blend uses 13 / 3
            // = 4, and rolling after step 20 uses 13 >> 2 = 3. From an even start, charge climbs
            // by 2 per straight step and stops at 10.
            if (stepCount < aimX) {
              moveX = dirDelta[2 * game.shotKind] * (actionType >> 1);
              velY = dirDelta[2 * game.shotKind + 1] * (actionType >> 1);
              if (game.charge < 10) {
                game.charge += 2;
              }
            } else if (stepCount <= aimY) {
              moveX = dirDelta[2 * scratchA] + dirDelta[2 * game.shotKind] * (actionType / 3);
              velY = (dirDelta[2 * scratchA + 1] + dirDelta[2 * game.shotKind + 1]) * (actionType / 3);
            } else {
              moveX = dirDelta[2 * scratchA] * (actionType >> 1);
              velY = dirDelta[2 * scratchA + 1] * (actionType >> 1);
              if (game.charge > 0) {
                game.charge--;
              }
            }
            stepCount++;
          } else {
            kickStep++;
            moveX = dirDelta[2 * scratchA] * (actionType >> 2);
            velY = dirDelta[2 * scratchA + 1] * (actionType >> 2);
            // kickPhase 2 is a bounce: charge goes +1 for kickStep 1–5 and -2 for 6–7, is zeroed
            // at 8, and kickPhase drops to 1. If charge was 0 at the kick, it ends the flight at
            // 3, so the bounce reads 4, 5, 6, 7, 8, 6, 4, 0. That keeps the ball airborne on
            // kickStep 2–6. kickPhase 0 stops the ball and clears every shot request.
            if (kickPhase == 2) {
              if (kickStep <= 5) {
                game.charge++;
              } else if (kickStep <= 7) {
                game.charge -= 2;
              } else if (kickStep == 8) {
                game.charge = 0;
                kickStep = 0;
                kickPhase--;
              }
            } else if (kickPhase == 1) {
              if (kickStep <= 3) {
                game.charge++;
              }
              if (kickStep <= 5) {
                game.charge--;
              } else {
                kickStep = 0;
                kickPhase--;
              }
            } else if (kickPhase == 0) {
              game.headerReq = false;
              game.shootReq = false;
              game.chipReq = false;
              game.charge = 0;
              moveX = 0;
              velY = 0;
            }
          }
        } else if (actionMode == 2) {
          // Mode 2 has no end step of its own. It moves ballDx/maxSteps per step, at least 1
          // toward a non-zero target, until actionMode changes. charge rises for the first 7
          // steps.
          actionType = 2;
          moveX = ballDx / maxSteps;
          velY = ballDy / maxSteps;
          if (stepCount < 7) {
            game.charge++;
          } else if (game.charge > 0) {
            game.charge--;
          }
          if (moveX == 0) {
            if (ballDx > 0) {
              moveX = 1;
            } else if (ballDx < 0) {
              moveX = -1;
            }
          }
          if (velY == 0) {
            if (ballDy > 0) {
              velY = 1;
            } else if (ballDy < 0) {
              velY = -1;
            }
          }
          stepCount++;
        } else if (actionMode == 3) {
          // Mode 3 glides ballDx/maxSteps per step for maxSteps steps while charge falls, then
          // stops with charge 0.
          if (stepCount < maxSteps) {
            moveX = ballDx / maxSteps;
            velY = ballDy / maxSteps;
            if (game.charge > 0) {
              game.charge--;
            }
          } else {
            moveX = 0;
            velY = 0;
            game.charge = 0;
          }
          stepCount++;
        } else if (actionMode == 4) {
          // Mode 4 moves along shotKind at actionType. Speed is steady on steps 0–4, and after
          // each of steps 4–8 it drops by 2. actionType 10 covers 10×5 + 8 + 6 + 4 + 2 = 70 units
          // per axis unit, then stops at step 9 and clears falling and keepBall. charge is capped
          // at 4, one below the airborne threshold.
          moveX = dirDelta[2 * game.shotKind] * actionType;
          velY = dirDelta[2 * game.shotKind + 1] * actionType;
          if (stepCount <= 3 && game.charge < 4) {
            game.charge++;
          }
          if (stepCount > 3 && stepCount < 9) {
            if (game.charge > 0) {
              game.charge--;
            }
            if (actionType > 0) {
              actionType -= 2;
            }
          } else if (stepCount >= 9) {
            actionType = 0;
            game.falling = false;
            game.keepBall = false;
          }
          stepCount++;
        } else {
          moveX = 0;
          velY = 0;
        }
        // Charge above 4 marks the ball airborne. Pick-ups, tackles and slides all require
        // airborne 0.
        if (game.charge > 4) {
          game.airborne = 1;
        } else {
          game.airborne = 0;
        }
        game.ballOffX += moveX;
        game.ballOffY += velY;
        game.x += moveX;
        game.y += velY;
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
      if (game.x < 80) {
        moveTo(120, 60);
      } else if (game.x > 130) {
        moveTo(90, 60);
      } else {
        moveTo(80, 75);
      }
    } else if (game.x < 80) {
      moveTo(120, 375);
    } else if (game.x > 130) {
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
    if (game.y < this.posY - 4) {
      this.dy = -1;
    } else if (game.y > this.posY + 4) {
      this.dy = 1;
    } else {
      this.dy = 0;
    }
    this.dx = 0;
  }

  private final void tackle() {
    scratchA = game.x - this.posX;
    scratchB = game.y - this.posY;
    distance = game.sqrt(scratchA * scratchA + scratchB * scratchB);
    moveTo(game.x, game.y);
    // A tackle takes a ground ball within 5 px (distance < 6) and sets tackleCool to 1. That
    // blocks further tackles, slides and opposing pick-ups until tackleCool is back to 0.
    if (distance < 6 && game.airborne == 0 && game.tackleCool == 0) {
      kickBall();
      game.tackleCool = 1;
    }
  }

  private final void trickMove() {
    scratchA = game.x - this.posX;
    scratchB = game.y - this.posY;
    distance = game.sqrt(scratchA * scratchA + scratchB * scratchB);
    // A slide starts once within 13 px (distance < 14) and lasts 10 ticks. Contact within 6 px
    // during the slide takes the ball. When it ends, the role-2 quota is cleared by slot: 8–9
    // clear tickDA, 10–12 tickDB, 13–14 tickDC.
    if (this.dribbleTicks == 0) {
      moveTo(game.x, game.y);
      if (distance < 14) {
        this.dribbling = true;
        this.animFrame = 11;
        this.dribbleTicks = 1;
      }
    } else {
      this.dribbleTicks++;
      if (distance < 7 && game.airborne == 0 && game.tackleCool == 0) {
        kickBall();
        game.tackleCool = 1;
      }
      if (this.dribbleTicks == 10) {
        this.dribbleTicks = 0;
        this.dribbling = false;
        this.animFrame = 2;
        this.phase = 0;
        if (this.index != 8 && this.index != 9) {
          if (this.index >= 10 && this.index <= 12) {
            game.tickDB = 0;
          } else if (this.index == 13 || this.index == 14) {
            game.tickDC = 0;
          }
        } else {
          game.tickDA = 0;
        }
      }
    }
  }

  private final void kickBall() {
    // There are three cases. First, a slot above 7 taking the ball from the other side ends every
    // phase and stands the selected player still for 15 frames, unless the taker is slot 15 or the
    // ball was free. Second, a slot below 8 gaining the ball sends any slot above 7 that was
    // carrying into that stand-still. Third, a slot above 7 reaching the ball in the first 2 steps
    // of an intercept flight is ignored.
    if (game.hasBall && this.index > 7) {
      game.hasBall = false;
      game.ballOwner = this.index;
      for (byte p = 0; p < 16; p++) {
        game.players[p].shooting = false;
        game.players[p].phase = 0;
      }
      if (this.index != 15 && !game.ballFree) {
        game.players[game.selPlayer].phase = 7;
      }
    } else if (!game.hasBall) {
      if (this.index < 8) {
        game.hasBall = true;
        if (this.index == 7) {
          dribbleCount = 0;
        }
        for (byte p = 0; p < 16; p++) {
          game.players[p].phase = 0;
          if (p > 7 && game.players[p].shooting) {
            game.players[p].phase = 7;
          }
          game.players[p].shooting = false;
        }
      } else if (game.interceptFlag && stepCount < 2) {
        return;
      }
    }
    game.resetPlayers();
    game.resetFlags();
    ballDx = 0;
    ballDy = 0;
    maxSteps = 4;
    actionType = 0;
    stepCount = 0;
    // The taker becomes the carrier (phase 5). If slot 7 takes the ball, it becomes the selected,
    // key-controlled slot (role 0) and slots 0–6 go to role 1.
    this.shooting = true;
    this.phase = 5;
    if (this.index != 7 && this.index != 15) {
      this.moving = true;
    } else if (this.index == 7) {
      game.selPlayer = this.index;
      for (byte p = 0; p < 8; p++) {
        game.players[p].role = 1;
      }
      game.players[7].role = 0;
    }
    game.charge = 0;
  }

  private static final void loadProgress() {
    try {
      // Record 1 is the only record used. On an empty store, the current saveBuffer (61 bytes) is
      // added to create it. getRecord copies into saveBuffer, so the buffer must stay at least as
      // long as the record. Any failure is swallowed and the game fields stay as they were.
      RecordStore rs = RecordStore.openRecordStore("MarcelRecord", true);
      if (rs.getNumRecords() > 0) {
        rs.getRecord(1, saveBuffer, 0);
        game.soundOn = saveBuffer[0];
        game.difficulty = saveBuffer[1];
        game.cupRound = saveBuffer[2];
        // matchTime is stored divided by 6 so it fits one byte. For example, 180 s stores 30 and
        // loads back as 180. Values that are not multiples of 6 lose the remainder, and the byte
        // caps the time at 762.
        game.matchTime = (short) (saveBuffer[3] * 6);
        game.stars = saveBuffer[4];
        // Through round 3, bytes 5 onward hold the group table: teamOrder at 5–36 and points at
        // 37–60. After that they hold the brackets at 5–20, 21–28, 29–32 and 33–34. In knockout
        // rounds, bytes 35–60 keep their earlier content.
        if (game.cupRound <= 3) {
          for (byte n = 0; n < 32; n++) {
            game.teamOrder[n] = saveBuffer[5 + n];
          }
          for (byte n = 0; n < 24; n++) {
            game.points[n] = saveBuffer[37 + n];
          }
        } else {
          for (byte n = 0; n < 16; n++) {
            game.bracketA[n] = saveBuffer[5 + n];
          }
          for (byte n = 0; n < 8; n++) {
            game.bracketB[n] = saveBuffer[21 + n];
          }
          for (byte n = 0; n < 4; n++) {
            game.bracketC[n] = saveBuffer[29 + n];
          }
          for (byte n = 0; n < 2; n++) {
            game.bracketD[n] = saveBuffer[33 + n];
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
        saveBuffer[0] = game.soundOn;
        saveBuffer[1] = game.difficulty;
        saveBuffer[2] = game.cupRound;
        saveBuffer[3] = (byte) (game.matchTime / 6);
        saveBuffer[4] = game.stars;
        if (game.cupRound <= 3) {
          for (byte n = 0; n < 32; n++) {
            saveBuffer[5 + n] = game.teamOrder[n];
          }
          for (byte n = 0; n < 24; n++) {
            saveBuffer[37 + n] = game.points[n];
          }
        } else {
          for (byte n = 0; n < 16; n++) {
            saveBuffer[5 + n] = game.bracketA[n];
          }
          for (byte n = 0; n < 8; n++) {
            saveBuffer[21 + n] = game.bracketB[n];
          }
          for (byte n = 0; n < 4; n++) {
            saveBuffer[29 + n] = game.bracketC[n];
          }
          for (byte n = 0; n < 2; n++) {
            saveBuffer[33 + n] = game.bracketD[n];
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
        game.teamData = Sprite.loadBytes("/team00.dat", 3136, 0);
        game.refreshTeams();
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
      game.sounds[0] = Sprite.loadBytes("/sound.nok", 26, 2);
      game.sounds[1] = Sprite.loadBytes("/sound.nok", 32, 30);
      game.sounds[2] = Sprite.loadBytes("/sound.nok", 33, 64);
      game.sounds[3] = Sprite.loadBytes("/sound.nok", 92, 99);
      game.sounds[4] = Sprite.loadBytes("/sound.nok", 56, 193);
      game.sounds[5] = Sprite.loadBytes("/sound.nok", 144, 251);
    } catch (Exception ex) {
    }
  }

  static final void updateStandings() {
    // points holds six columns of four teams at index t + 4 × column: points, wins, losses, draws,
    // goals for, goals against. Slot 0 is the player's team, and in group round r (1–3) it meets
    // slot r. The indexing only fits cupRound 1 to 3.
    if (game.cupRound <= 3) {
      game.points[16] += game.goalsFor;
      game.points[20] += game.goalsAgainst;
      game.points[16 + game.cupRound] += game.goalsAgainst;
      game.points[20 + game.cupRound] += game.goalsFor;
      if (game.goalsFor > game.goalsAgainst) {
        game.points[0] += 3;
        game.points[4]++;
        game.points[8 + game.cupRound]++;
      } else if (game.goalsFor < game.goalsAgainst) {
        game.points[game.cupRound] += 3;
        game.points[8]++;
        game.points[4 + game.cupRound]++;
      } else {
        game.points[0]++;
        game.points[game.cupRound]++;
        game.points[12]++;
        game.points[12 + game.cupRound]++;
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
      moveX = game.abs(rng.nextInt() % 5);
      velY = game.abs(rng.nextInt() % 5);
      game.points[16 + first] += moveX;
      game.points[20 + first] += velY;
      game.points[16 + second] += velY;
      game.points[20 + second] += moveX;
      if (moveX == velY) {
        game.points[first]++;
        game.points[second]++;
        game.points[12 + first]++;
        game.points[12 + second]++;
      } else if (moveX > velY) {
        game.points[first] += 3;
        game.points[4 + first]++;
        game.points[8 + second]++;
      } else {
        game.points[second] += 3;
        game.points[4 + second]++;
        game.points[8 + first]++;
      }
    }
    if (game.cupRound == 3) {
      moveX = 0;
      velY = 0;
      aimX = 0;
      aimY = 0;
      // This finds the top two by points using strict >, so on equal points the lower slot ranks
      // higher and slot 0 wins every tie it is in. The player goes through as group winner
      // (bracketA 0, runner-up at 15) or as runner-up. Any other finish resets the cup.
      for (byte n = 0; n < 4; n++) {
        if (game.points[n] > moveX) {
          velY = moveX;
          moveX = game.points[n];
          aimY = aimX;
          aimX = n;
        } else if (game.points[n] > velY) {
          aimY = n;
          velY = game.points[n];
        }
      }
      if (aimX == 0) {
        game.bracketA[0] = game.teamOrder[0];
        game.bracketA[15] = game.teamOrder[aimY];
      } else {
        if (aimY != 0) {
          game.eliminated = true;
          resetStandings();
          return;
        }
        game.bracketA[0] = game.teamOrder[0];
        game.bracketA[15] = game.teamOrder[aimX];
      }
      // The other 14 places come from teamOrder[4n + 5] and [4n + 6] for n 0..6, which are indices
      // 5, 6, 9, 10 … 29, 30.
      for (byte n = 0; n < 7; n++) {
        game.bracketA[1 + n * 2] = game.teamOrder[n * 4 + 5];
        game.bracketA[2 + n * 2] = game.teamOrder[n * 4 + 6];
      }
    } else if (game.cupRound > 3) {
      // A knockout loss ends the cup, and a draw counts as going through. The player's team stays
      // at index 0 of every bracket. The other winners are fixed picks: even slots of bracketA,
      // slots 3, 5, 7 of bracketB, and slot 2 of bracketC.
      if (game.goalsFor < game.goalsAgainst) {
        game.eliminated = true;
        resetStandings();
        return;
      }
      if (game.cupRound == 4) {
        game.bracketB[0] = game.bracketA[0];
        for (byte n = 1; n < 8; n++) {
          game.bracketB[n] = game.bracketA[n * 2];
        }
      } else if (game.cupRound == 5) {
        game.bracketC[0] = game.bracketB[0];
        for (byte n = 1; n < 4; n++) {
          game.bracketC[n] = game.bracketB[n * 2 + 1];
        }
      } else if (game.cupRound == 6) {
        game.bracketD[0] = game.bracketC[0];
        game.bracketD[1] = game.bracketC[2];
      } else if (game.cupRound == 7) {
        resetStandings();
        game.finished = true;
        return;
      }
    }
    // wins counts rounds survived and feeds the reaction delay chosen at line 740. resetStandings
    // does not clear it.
    game.cupRound++;
    game.wins++;
    saveProgress();
  }

  static final void resetStandings() {
    for (byte n = 0; n < 32; n++) {
      game.teamOrder[n] = 0;
    }
    for (byte n = 0; n < 24; n++) {
      game.points[n] = 0;
    }
    for (byte n = 0; n < 16; n++) {
      game.bracketA[n] = 0;
    }
    for (byte n = 0; n < 8; n++) {
      game.bracketB[n] = 0;
    }
    for (byte n = 0; n < 4; n++) {
      game.bracketC[n] = 0;
    }
    game.bracketD[0] = 0;
    game.bracketD[1] = 0;
    // cupRound 0 means no cup in progress, and the cup menu then offers "nueva copa".
    game.cupRound = 0;
    saveProgress();
  }

  final void performAction(byte action) {
    switch (action) {
      case 0:
      case 1:
        for (byte p = 0; p < 4; p++) {
          // The poles stand at x 105 and y 340, 310, 280, 250, and must be taken in order within 4
          // px in x and 6 px in y. Even poles are passed moving right and odd poles moving left.
          // Each pole passed sets pass to 1, the 9-frame "fantástico" flash.
          if (game.checkpoint == p && game.abs(game.x - 105) < 5
              && game.abs(game.y - (340 - 30 * p)) < 7
              && (p % 2 == 0 && game.players[0].dx > 0 || p % 2 == 1 && game.players[0].dx < 0)) {
            game.checkpoint = (byte) (p + 1);
            game.pass = 1;
            break;
          }
        }
        // Action 0 is won once all four poles are done with the ball above y 235. Action 1 instead
        // moves to checkpoint 5, where key 4 completes the pass drill.
        if (action == 0 && game.checkpoint == 4 && game.y < 235 && game.pass < 11) {
          game.pass = 11;
          game.won = true;
          break;
        }
        if (action == 1 && game.checkpoint == 4 && game.y < 235) {
          game.checkpoint = 5;
        }
        break;
      case 2:
      case 3:
        // The two poles stand at y 165 and 135, and the direction rule is swapped: the first is
        // passed moving left, the second moving right.
        for (byte p = 0; p < 2; p++) {
          if (game.checkpoint == p && game.abs(game.x - 105) < 5
              && game.abs(game.y - (165 - 30 * p)) < 7
              && (p % 2 == 1 && game.players[0].dx > 0 || p % 2 == 0 && game.players[0].dx < 0)) {
            game.checkpoint = (byte) (p + 1);
            game.pass = 1;
            break;
          }
        }
        // Checkpoint 3 enables the key-7 shot in onKey. For action 3, key 4 reaches it instead.
        if (action == 2 && game.checkpoint == 2 && game.y < 235) {
          game.checkpoint = 3;
        }
        break;
      case 4:
        game.players[0].dy = 0;
        holdingBall = false;
        // A ball reaching y < 90 wins. Once headerReq is false with the ball above y 220 but not y
        // 90, the attempt ends as failed. Action 5 also requires a non-zero kickAdj, meaning spin
        // was added with keys 5 and 6.
        if (game.y < 90 && game.pass < 11) {
          game.pass = 11;
          game.won = true;
          break;
        }
        if (game.y < 220 && !game.headerReq && game.pass < 11) {
          game.pass = 11;
        }
        break;
      case 5:
        game.players[0].dy = 0;
        holdingBall = false;
        if (game.y < 90 && game.pass < 11 && game.kickAdj != 0) {
          game.pass = 11;
          game.pass = 11;
          game.won = true;
          break;
        }
        if (game.y < 220 && !game.headerReq && game.pass < 11) {
          game.pass = 11;
        }
        break;
      default:
        break;
    }
  }

  final void paintOverlay(Graphics g) {
    game.tutorialDone = false;
    // pass works as a countdown: 1–9 flash praise and then return to 0, 11–29 run the end of an
    // attempt, and 30 shows the result box, which onKey then handles.
    if (game.pass > 0 && game.pass < 11) {
      game.drawText(g, "fantástico", 5, 17, 0);
      game.pass++;
      if (game.pass == 10) {
        game.pass = 0;
      }
    } else if (game.pass > 10 && game.pass < 30) {
      game.pass++;
      game.menuCursor = 0;
      if (game.won) {
        // After a win, the default choice is "sig." (next stage, cursor 2) below stage 5,
        // otherwise the menu. stars only ever grows, to stage + 1.
        if (game.stage < 5) {
          game.menuCursor = 2;
        } else {
          game.menuCursor = 1;
        }
        if (game.stars <= game.stage) {
          game.stars = (byte) (game.stage + 1);
        }
        game.drawText(g, "perfecto", 5, 17, 0);
        if (game.stage == 2 && game.stars == 3) {
          game.tutorialDone = true;
        }
      }
    } else if (game.pass == 30) {
      game.aiming = false;
      game.players[0].dx = 0;
      g.setColor(16777215);
      g.fillRect(3, 3, 90, 48);
      g.setColor(0);
      g.drawRect(3, 3, 90, 48);
      if (game.won) {
        game.drawText(g, "felicidades", 5, 8, 0);
        if (game.stage < 5) {
          game.drawText(g, "sig.", 5, 40, 0);
        }
      } else {
        game.drawText(g, "muy mal", 5, 8, 0);
      }
      game.drawText(g, "volver a empezar", 5, 20, 0);
      game.drawText(g, "volver a menú", 5, 30, 0);
      game.sprites[5].drawPart(g, 80, 15 + 10 * game.menuCursor, 166, 29, 9, 13, 20, 0);
    }
    if (game.tutorialOn || game.tutorialDone) {
      g.setColor(16777215);
      g.fillRect(3, 3, 90, 33);
      g.setColor(0);
      g.drawRect(3, 3, 90, 33);
      if (game.tutorialOn) {
        switch (game.stage) {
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
      } else if (game.tutorialDone) {
        game.drawText(g, "muy bien. ahora", 5, 8, 0);
        game.drawText(g, "estás preparado", 5, 15, 0);
        game.drawText(g, "para jugar a fútbol.", 5, 22, 0);
      }
    }
  }

  final void onKey(int key) {
    // Keys 2 (code 50) or -1 move the result cursor up, and 8 (56) or -2 move it down. -7 or keys
    // 4–6 confirm. The cursor is clamped to 0..2 when a next stage exists, else 0..1. Progress is
    // saved before acting.
    if (game.pass == 30) {
      if (key != 50 && key != -1) {
        if (key == 56 || key == -2) {
          game.menuCursor++;
        }
      } else {
        game.menuCursor--;
      }
      if (game.menuCursor < 0) {
        game.menuCursor = 0;
      }
      if (game.won && game.stage < 5) {
        if (game.menuCursor > 2) {
          game.menuCursor = 2;
        }
      } else if (game.menuCursor > 1) {
        game.menuCursor = 1;
      }
      if (key == -7 || key >= 52 && key <= 54) {
        saveProgress();
        if (game.menuCursor == 0) {
          game.confirm();
        } else if (game.menuCursor == 1) {
          game.goMenu(2);
        } else if (game.menuCursor == 2) {
          game.stage++;
          game.confirm();
        }
        game.barLen = 94;
      }
      return;
    }
    // While the tutorial text is up, any key only dismisses it.
    if (game.tutorialOn) {
      game.tutorialOn = false;
      return;
    }
    if (!game.tutorialOn) {
      switch (key) {
        case 49:
          if (game.aiming) {
            game.aiming = false;
            game.players[game.selPlayer].animFrame = 2;
            stride = 2;
            break;
          }
          if (game.stage < 4) {
            game.aiming = true;
          }
          break;
        case 52:
          if (!game.ballFree && game.hasBall) {
            if (game.stage == 1 && game.checkpoint == 5) {
              game.kickReq = true;
              game.pass = 11;
              game.resetBall();
              game.won = true;
              game.aiming = false;
              game.players[game.selPlayer].phase = 0;
              break;
            }
            if (game.stage == 3 && game.checkpoint == 2) {
              game.kickReq = true;
              game.pass = 1;
              game.checkpoint = 3;
              game.resetBall();
              game.aiming = false;
              game.players[game.selPlayer].phase = 0;
            }
          }
          break;
        case 53:
          // With no header request pending, keys 5 and 6 turn the player. During one, they change
          // kickAdj within -1..1 once actionType exceeds 7, with the direction reversed for
          // facings 5–7.
          if (!game.headerReq) {
            game.keyUp = 1;
            game.keyDown = 0;
            break;
          }
          if (game.players[game.selPlayer].facing < 5) {
            if (game.kickAdj < 1 && actionType > 7) {
              game.kickAdj++;
            }
            break;
          }
          if (game.kickAdj > -1 && actionType > 7) {
            game.kickAdj--;
          }
          break;
        case 54:
          if (!game.headerReq) {
            game.keyDown = 1;
            game.keyUp = 0;
            break;
          }
          if (game.players[game.selPlayer].facing < 5) {
            if (game.kickAdj > -1 && actionType > 7) {
              game.kickAdj--;
            }
            break;
          }
          if (game.kickAdj < 1 && actionType > 7) {
            game.kickAdj++;
          }
          break;
        case 55:
          if (game.hasBall && !game.ballFree
              && (game.stage == 2 && game.checkpoint == 3 || game.stage == 3 && game.checkpoint == 3)) {
            game.startShot();
            game.playSound(1);
          }
          break;
        case 56:
          // The powered pass on key 8 is allowed only from stage 4 and only when facing 1–3, the
          // directions that have an upward part.
          if (game.hasBall && !game.ballFree && game.stage > 3 && game.players[0].facing > 0
              && game.players[0].facing < 4) {
            game.pressed = true;
            game.kickAdj = 0;
          }
          break;
        default:
          break;
      }
    }
  }

  static final void paintMenu(Graphics g) {
    if (game.menuScreen != 2 && game.menuScreen != 3 && game.menuScreen != 5 && game.menuScreen != 10
        && game.menuScreen != 11) {
      game.sprites[5].drawPart(g, 96 - game.barLen, 0, 0, 31, game.barLen, game.barY, 20, 0);
      g.fillRect(96 - game.barLen - 3, 0, 3, 64);
      g.fillRect(96 - game.barLen, game.barY, game.barLen, 2);
      game.sprites[0].drawPart(g, 34, 1, 0, 9, 61, 23, 20, 0);
    }
    switch (game.menuScreen) {
      case 0:
        game.sprites[5].drawPart(g, 56, 57, 58, 0, 36, 7, 20, 0);
        game.sprites[1].drawPart(g, game.portraitFrame, 0, 0, 0, 52, 64, 20, 0);
        if (game.blinkTick >= 7 && (game.blinkTick <= 16 || game.blinkTick >= 24)) {
          break;
        }
        game.drawText(g, "pulsa una", 52, 35, 0);
        game.drawText(g, "tecla", 62, 45, 0);
        break;
      case 1:
        // Lists scroll 10 px per item past the third: cursor 3 gives 10, 4 gives 20, 5 gives 30.
        if (game.menuCursor >= 3) {
          moveX = (game.menuCursor / 3 + (game.menuCursor - 3)) * 10;
        } else {
          moveX = 0;
        }
        if (game.menuCursor < 3) {
          game.drawText(g, "exhibición", 4, 32, 0);
        }
        if (game.menuCursor < 4) {
          game.drawText(g, "copa aurora", 4, 42 - moveX, 0);
        }
        if (game.menuCursor < 5) {
          game.drawText(g, "entrenamiento", 4, 52 - moveX, 0);
        }
        if (game.menuCursor > 2) {
          game.drawText(g, "opciones", 4, 62 - moveX, 0);
        }
        if (game.menuCursor > 3) {
          game.drawText(g, "controles", 4, 72 - moveX, 0);
        }
        if (game.menuCursor > 4) {
          game.drawText(g, "salir", 4, 82 - moveX, 0);
        }
        if (game.menuCursor < 5 && (game.blinkTick < 7 || game.blinkTick > 16 && game.blinkTick < 24)) {
          DirectUtils.getDirectGraphics(g).fillTriangle(25, 63, 22, 60, 28, 60, -16777216);
        }
        game.sprites[5].drawPart(g, 88, 27 + game.cursorOffset, 60 + 9 * game.menuIndex, 7, 9, 15, 20, 0);
        break;
      case 2:
        g.fillRect(0, 0, 96, 9);
        if (game.isExhibition) {
          game.drawText(g, "exhibición", 26, 2, 1);
        } else if (game.isCup) {
          game.drawText(g, "copa aurora", 26, 2, 1);
        }
        if (game.blinkTick < 15) {
          game.drawText(g, "2 para rtdos. equipo", 1, 10, 0);
        } else if (!game.cpuMode) {
          game.drawText(g, "5 para elegir equipo", 1, 10, 0);
        } else {
          game.drawText(g, "5 elige equipo en CPU", 1, 10, 0);
        }
        game.sprites[5].drawPart(g, 0, 16, 0, 0, 48, 28, 20, 0);
        DirectUtils.getDirectGraphics(g).fillTriangle(5, 52, 9, 48, 9, 56, -16777216);
        DirectUtils.getDirectGraphics(g).fillTriangle(91, 52, 87, 48, 87, 56, -16777216);
        if (!game.cpuMode) {
          game.teamPos = game.teamA;
        } else {
          game.teamPos = game.teamB;
        }
        // Teams 0–31 sit in sprite 6 as two columns of 16 flags, each 10×8, with team t at (t / 16
        // × 10, t % 16 × 8). The strip shows teamPos through teamPos + 3 and the two before it,
        // wrapping modulo 32.
        for (byte n = 0; n < 4; n++) {
          velY = (game.teamPos + n) % 32;
          game.sprites[6].drawPart(g, 37 + n * 12, 48, velY / 16 * 10, velY % 16 * 8, 10, 8, 20, 0);
        }
        for (byte n = 1; n < 3; n++) {
          velY = game.teamPos - n;
          if (velY < 0) {
            velY = 32 + velY;
          }
          game.sprites[6].drawPart(g, 37 - n * 12, 48, velY / 16 * 10, velY % 16 * 8, 10, 8, 20, 0);
        }
        if (game.blinkTick % 6 < 3) {
          if (!game.cpuMode) {
            game.sprites[4].drawPart(g, 35, 46, 19, 18, 14, 18, 20, 0);
          } else {
            game.sprites[4].drawPart(g, 35, 46, 35, 18, 14, 18, 20, 0);
          }
        }
        if (!game.cpuMode) {
          game.drawText(g, game.teamNames[game.teamA], 51, 20, 0);
        } else {
          game.drawText(g, game.teamNames[game.teamB], 51, 20, 0);
        }
        game.sprites[6].drawPart(g, 54, 27, 75, 12, 42, 19, 20, 0);
        // Stat bars are 5 + (stat − 50) / 5 px wide, so 50 gives 5 and 100 gives 15.
        g.fillRect(80, 29, 5 + (game.statA - 50) / 5, 2);
        g.fillRect(80, 35, 5 + (game.statB - 50) / 5, 2);
        g.fillRect(80, 41, 5 + (game.statC - 50) / 5, 2);
        break;
      case 3: {
        g.fillRect(0, 0, 96, 9);
        game.drawText(g, "rtdos. equipo", 20, 2, 1);
        game.drawText(g, game.teamNames[game.teamPos], 3, 12, 0);
        g.drawRect(10, 30, 20, 32);
        g.drawRect(15, 30, 10, 6);
        g.drawRect(15, 56, 10, 6);
        g.drawLine(10, 46, 30, 46);
        for (byte n = 0; n < 8; n++) {
          g.fillRect(game.markerPos[n * 2] - 1, game.markerPos[n * 2 + 1] - 1, 2, 2);
        }
        if (game.rowSel > 0) {
          DirectUtils.getDirectGraphics(g).fillTriangle(71, 30, 74, 33, 68, 33, -16777216);
        }
        if (game.rowSel < 5) {
          DirectUtils.getDirectGraphics(g).fillTriangle(71, 63, 74, 60, 68, 60, -16777216);
        }
        byte row = game.rowSel;
        // The CPU side's player rows start at slot 8.
        if (game.cpuMode) {
          row += 8;
        }
        if (game.rowSel < 6) {
          g.fillRect(39, 35, 42, 9);
          game.drawText(g, game.players[row].title, 40, 37, 1);
          game.drawText(g, game.players[row].subtitle, 84, 37, 0);
          for (byte r = 1; r < 3; r++) {
            game.drawText(g, game.players[row + r].title, 40, 37 + r * 8, 0);
            g.fillRect(83, 36 + r * 8, 12, 7);
            game.drawText(g, game.players[row + r].subtitle, 84, 37 + r * 8, 1);
          }
        } else {
          for (byte r = 0; r < 3; r++) {
            game.drawText(g, game.players[5 + (row - game.rowSel) + r].title, 40, 37 + r * 8, 0);
            g.fillRect(83, 36 + r * 8, 12, 7);
            game.drawText(g, game.players[5 + (row - game.rowSel) + r].subtitle, 84, 37 + r * 8, 1);
          }
          g.fillRect(39, 35 + (game.rowSel - 5) * 8, 42, 9);
          game.drawText(g, game.players[row].title, 40, 37 + (game.rowSel - 5) * 8, 1);
          g.setColor(16777215);
          g.fillRect(83, 36 + (game.rowSel - 5) * 8, 12, 7);
          g.setColor(0);
          game.drawText(g, game.players[row].subtitle, 84, 37 + (game.rowSel - 5) * 8, 0);
        }
        if (game.blinkTick % 6 < 3) {
          g.setColor(16777215);
          g.fillRect(game.markerPos[game.rowSel * 2] - 1, game.markerPos[game.rowSel * 2 + 1] - 1, 2, 2);
          g.setColor(0);
        }
        game.sprites[6].drawPart(g, 10, 18, 10 * (game.teamPos / 16), game.teamPos % 16 * 8, 10, 8, 20, 0);
        game.sprites[6].drawPart(g, 50, 10, 75, 12, 42, 19, 20, 0);
        g.fillRect(76, 12, 6 + (game.players[row].spare - 50) / 5, 2);
        g.fillRect(76, 18, 6 + (game.players[row].sprint - 50) / 5, 2);
        g.fillRect(76, 24, 6 + (game.players[row].repeatDelay - 50) / 5, 2);
        break;
      }
      case 4:
        game.drawText(g, "tiempo", 4, 35, 0);
        game.drawText(g, String.valueOf(String.valueOf(Integer.toString(game.matchTime / 60))).concat(" min"),
            57, 35, 0);
        game.drawText(g, "sonido", 4, 45, 0);
        // soundOn 0 means sound is on.
        if (game.soundOn == 0) {
          game.drawText(g, "si", 57, 45, 0);
        } else {
          game.drawText(g, "no", 57, 45, 0);
        }
        game.drawText(g, "atrás", 4, 55, 0);
        game.sprites[5].drawPart(g, 88, 30 + game.cursorOffset, 60 + 9 * game.menuIndex, 7, 9, 15, 20, 0);
        break;
      case 5:
        g.fillRect(0, 0, 96, 9);
        game.drawText(g, "copa aurora", 26, 2, 1);
        if (game.cupRound <= 1 && game.blinkTick < 15) {
          game.drawText(g, "1 grupo aleatorio", 1, 12, 0);
        } else {
          game.drawText(g, "5 para seleccionar", 1, 12, 0);
        }
        game.sprites[6].drawPart(g, 46, 21, 23, 0, 49, 42, 20, 0);
        for (byte t = 0; t < 4; t++) {
          game.drawText(g, Integer.toString(game.points[t]), 49, 32 + 8 * t, 1);
          game.drawText(g, game.teamNames[game.teamOrder[t]], 3, 33 + 8 * t, 0);
        }
        for (byte col = 1; col < 6; col++) {
          for (byte t = 0; t < 4; t++) {
            // Values of 10 or more show as "1." because a column holds one digit. Column 0
            // (points) skips this check.
            if (game.points[t + col * 4] < 10) {
              game.drawText(g, Integer.toString(game.points[t + col * 4]), 49 + col * 8, 32 + 8 * t, 0);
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
        game.sprites[5].drawPart(g, 88, 30 + game.cursorOffset, 60 + 9 * game.menuIndex, 7, 9, 15, 20, 0);
        break;
      case 7:
        game.drawText(g, "tutorial", 4, 35, 0);
        game.drawText(g, "entrenamiento", 4, 45, 0);
        game.drawText(g, "atrás", 4, 55, 0);
        game.sprites[5].drawPart(g, 88, 30 + game.cursorOffset, 60 + 9 * game.menuIndex, 7, 9, 15, 20, 0);
        break;
      case 8:
        game.sprites[6].drawPart(g, 0, 0, 20, 53, 96, 64, 20, 0);
        break;
      case 9:
        if (game.menuCursor >= 3 && game.menuCursor < 6) {
          moveX = (game.menuCursor / 3 + (game.menuCursor - 3)) * 10;
        } else if (game.menuCursor == 6) {
          moveX = 40;
        } else {
          moveX = 0;
        }
        if (game.menuCursor < 3) {
          game.drawText(g, "regate", 4, 32, 0);
        }
        if (game.menuCursor < 4) {
          game.drawText(g, "regate y pase", 4, 42 - moveX, 0);
        }
        if (game.menuCursor < 5) {
          game.drawText(g, "regate y disparo", 4, 52 - moveX, 0);
        }
        if (game.menuCursor > 2 && moveX < 40) {
          game.drawText(g, "regate y disparo", 4, 62 - moveX, 0);
        }
        if (game.menuCursor > 3) {
          game.drawText(g, "pase potente", 4, 72 - moveX, 0);
        }
        if (game.menuCursor > 4) {
          game.drawText(g, "efecto", 4, 82 - moveX, 0);
        }
        if (game.menuCursor > 5) {
          game.drawText(g, "atrás", 4, 92 - moveX, 0);
        }
        for (byte n = 0; n < 5; n++) {
          // A lock icon marks stages beyond the stars earned. It is drawn only when its row is
          // within 20 px of the scrolled view.
          if (game.stars < n + 1 && 10 * n - moveX > -20 && 10 * n - moveX < 20) {
            game.sprites[5].drawPart(g, 77, 40 + 10 * n - moveX, 49, 1, 8, 9, 20, 0);
          }
        }
        if (game.menuCursor < 6 && (game.blinkTick < 7 || game.blinkTick > 16 && game.blinkTick < 24)) {
          DirectUtils.getDirectGraphics(g).fillTriangle(25, 63, 22, 60, 28, 60, -16777216);
        }
        game.sprites[5].drawPart(g, 88, 27 + game.cursorOffset, 60 + 9 * game.menuIndex, 7, 9, 15, 20, 0);
        if (game.warnShown) {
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
        // teamHalf picks which half of each bracket is shown, with 8 entries per half in bracketA.
        if (game.teamHalf == 0 && game.blinkTick < 15) {
          DirectUtils.getDirectGraphics(g).fillTriangle(90, 55, 95, 59, 90, 63, -16777216);
        } else if (game.teamHalf == 1 && game.blinkTick > 15) {
          DirectUtils.getDirectGraphics(g).fillTriangle(6, 55, 1, 59, 6, 63, -16777216);
        }
        if (game.cupRound >= 4) {
          for (byte t = 0; t < 8; t++) {
            game.sprites[6].drawPart(g, 4 + t * 11, 1, 10 * (game.bracketA[t + 8 * game.teamHalf] / 16),
                game.bracketA[t + 8 * game.teamHalf] % 16 * 8, 10, 8, 20, 0);
            g.drawRect(8 + t * 11, 9, 1, 5);
          }
        }
        if (game.cupRound >= 5) {
          for (byte t = 0; t < 4; t++) {
            game.sprites[6].drawPart(g, 10 + 22 * t, 17, 10 * (game.bracketB[t + 4 * game.teamHalf] / 16),
                game.bracketB[t + 4 * game.teamHalf] % 16 * 8, 10, 8, 20, 0);
            g.drawRect(14 + 22 * t, 14, 1, 3);
            g.drawRect(9 + 22 * t, 13, 11, 1);
            g.drawRect(14 + 22 * t, 25, 1, 8);
          }
        }
        if (game.cupRound >= 6) {
          for (byte t = 0; t < 2; t++) {
            game.sprites[6].drawPart(g, 22 + 42 * t, 37, 10 * (game.bracketC[t + 2 * game.teamHalf] / 16),
                game.bracketC[t + 2 * game.teamHalf] % 16 * 8, 10, 8, 20, 0);
            g.drawRect(14 + 44 * t, 33, 23, 1);
            g.drawRect(26 + 42 * t, 34, 1, 3);
            g.drawRect(26 + 42 * t, 45, 1, 3);
          }
        }
        if (game.cupRound >= 7) {
          game.sprites[6].drawPart(g, 44, 53, 10 * (game.bracketD[game.teamHalf] / 16),
              game.bracketD[0 + game.teamHalf] % 16 * 8, 10, 8, 20, 0);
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
        game.sprites[5].drawPart(g, 88, 30 + game.cursorOffset, 60 + 9 * game.menuIndex, 7, 9, 15, 20, 0);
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
