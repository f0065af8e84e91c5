/*
 * Runs a whole small-screen football game on one canvas: run() is a frame loop that branches on
 * screen (menus, loading, match, set-piece banners, pause, penalty shootout, drills and practice)
 * and paces itself with sleeps, while keyPressed, keyReleased and keyRepeated change the same
 * fields between frames and paint draws whatever screen currently holds. Sixteen PlayerController
 * units (0–7 home, 8–15 away) and a ball controller share this state, along with static
 * PlayerController fields such as ballDx, ballDy, maxSteps and kickMode, which the pass and shot
 * helpers here fill before the ball moves. initGame has to run before the loop, because every
 * branch dereferences the arrays it allocates. The loop ends when screen becomes 4; progress is
 * then saved and the midlet destroyed.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameRunner extends FullCanvas implements Runnable {

    Display display = null;
    cMIDlet midlet = null;
    Font smallFont = null;
    Random random = null;
    /**
     * Indices 0–7 are the home side and 8–15 the away side. loadCards fills each block of eight in
     * card order, so index 7 and index 15 get the "gk" label, and paint draws those two from
     * sprites[6] instead of sprites[5].
     */
    PlayerController units[] = null;
    /**
     * A PlayerController used for the ball itself. resetLevel gives it role 5, and the set-piece
     * steps switch its state to 1 together with the units when play resumes.
     */
    PlayerController ball = null;
    Sprite sprites[] = null;
    Image images[] = null;
    /**
     * Time at the start of the current frame. Each screen sleeps only for whatever is left of its
     * 40 or 50 ms budget.
     */
    long frameStart = 0L;
    /**
     * Selects the loading sequence that run walks through on screen 5: 0 is the 13-step start-up
     * load, 1 the 4-step match load, and 3 the 2-step shootout load, which sets it back to 1 when
     * done.
     */
    byte loadGroup = 0;
    /**
     * Set while paint runs, so a paint call that arrives before the previous one finishes draws
     * nothing instead of interleaving with it.
     */
    boolean paintBusy;
    /**
     * Set to 1 by keys 5 and 6 during play and cleared by any key release, so turning lasts only
     * while the key is held.
     */
    byte turnLeft;
    byte turnRight;
    long chargeStart;
    boolean charging;
    int frameCount;
    byte loadStep = 0;
    /**
     * Zero means idle. Once it is nonzero, run advances it every match frame and wraps it to 0 at
     * 12, and paint uses alertFrame % 6 to animate the icon over units in phase 7.
     */
    byte alertFrame = 0;
    byte soundMuted;
    Sound sound = null;
    /**
     * Six encoded sound slots, indexed by the soundId passed to playSound; ids 0–5 are used here.
     */
    byte[][] soundBuffer;
    /**
     * Holds -1 until the first playSound call creates the Sound object. After that, the same
     * object is reused.
     */
    int soundIdx = -1;
    byte screen;
    byte subScreen;
    /**
     * Penalty state: 0 waits for the kick to be aimed, 1 covers aiming, charging and the flight, 2
     * is a goal and 3 a save or miss. States 2 and 3 hold for two seconds before nextTurn.
     */
    byte shootoutPhase;
    /**
     * Set-piece step on screen 2: 5 is the sliding banner that chooses the next step, 0 the goal
     * restart, 1 a throw-in, 2 a goal kick, 3 a corner, 4 a kickoff, 6 half time, 7 the full-time
     * result and 8 the start of extra time.
     */
    byte eventPhase;
    /**
     * Screen restored when "resume" is chosen in the pause menu.
     */
    byte returnScreen;
    /**
     * Number of units that run updates and paint draws: 16 in a match, 8 in practice, and 1 or 2
     * in drills.
     */
    byte playerCount;
    boolean cupMode;
    boolean exhibitionMode;
    boolean unique;
    boolean eliminated;
    boolean champion;
    boolean finished;
    byte[] drawOrder;
    byte[] groupTable;
    /**
     * 0 means no cup has started. Rounds 1–3 take opponents from drawOrder through the draw
     * screen. Rounds 4–7 take pairs from round16, quarterFinal, semiFinal and finalTeams, and only
     * these rounds allow extra time.
     */
    byte cupRound;
    byte roundsSurvived;
    byte[] round16;
    byte[] quarterFinal;
    byte[] semiFinal;
    byte[] finalTeams;
    boolean drillMode;
    boolean practiceMode;
    boolean drillGoal;
    boolean showInstructions;
    boolean skipKey;
    boolean showReadyMessage;
    /**
     * Starts at 5. The main menu sends exhibition and cup to the drill list unless this is above
     * 2, and the drill list opens only levels up to this value.
     */
    byte unlockedDrills;
    byte drillLevel;
    byte drillStage;
    byte matchesPlayed;
    byte restartType;
    /**
     * Eased toward 10 × menuCursor by 5 per frame and capped at 20.
     */
    byte menuScroll;
    byte menuCursor;
    byte menuSelect;
    byte panelWidth;
    byte panelHeight;
    byte homeCard;
    byte awayCard;
    byte viewCard;
    byte viewPlayer;
    short menuTick;
    byte avgSprint;
    byte avgTackling;
    byte avgEnergy;
    /**
     * Match length in real seconds. The options menu cycles it 180 → 300 → 600.
     */
    short timeLimit = 180;
    short extraTime;
    /**
     * Top-left corner of the 96×64 view in pitch coordinates. run clamps it to 0–114 horizontally
     * and 5–390 vertically.
     */
    short camX;
    short camY;
    /**
     * Home unit under the player's control. run rewrites every home role each frame, so this index
     * alone decides which unit gets role 0.
     */
    byte squadIdx;
    /**
     * Away unit that last received an away pass. It is credited with away goals, and it counts as
     * the ball holder for drawing order and for the name caption.
     */
    byte receiver;
    /**
     * Ball position in pitch coordinates. The goal mouth spans x 81–130; y below 21 is past the
     * top line, y above 426 is past the bottom line, and x outside 15–195 gives a throw-in.
     */
    short ballX;
    short ballY;
    short ballZ;
    boolean ballMoving;
    boolean passing;
    boolean clearance;
    boolean lobbing;
    boolean longKick;
    boolean crossing;
    boolean volleyHigh;
    boolean volleyLow;
    boolean sliding;
    /**
     * Real seconds of the current period. It restarts from 0 when extra time begins.
     */
    int matchSeconds;
    int displayTime;
    /**
     * Only the first ten goals are recorded here, while goalCount keeps counting past ten.
     */
    int[] goalTimes;
    byte homeGoals;
    byte awayGoals;
    boolean homeThrowIn;
    boolean awayThrowIn;
    boolean homeGoalKick;
    boolean awayGoalKick;
    boolean homeScored;
    boolean awayScored;
    boolean homeCorner;
    boolean awayCorner;
    boolean homeKickoff;
    boolean awayKickoff;
    boolean halfTime;
    boolean fullTime;
    boolean inExtraTime;
    boolean halfTimePending;
    boolean sprinting;
    String[] scorers;
    byte goalCount;
    boolean homePossession;
    boolean ready;
    byte homeForwardChallengers;
    byte homeMidfieldChallengers;
    byte homeDefenderChallengers;
    byte homeGuards;
    byte homeTrackers;
    byte rivalNearest;
    byte rivalDeepest;
    byte awayForwardChallengers;
    byte awayMidfieldChallengers;
    byte awayDefenderChallengers;
    byte awayGuards;
    byte awayTrackers;
    /**
     * 0–2 on the left touchline and 3–5 on the right, chosen as ballY / 150. A ball leaving at y
     * 320 on the left gives 2.
     */
    byte throwSpot;
    /**
     * Frames counted by a set-piece step before play restarts. For home restarts, keys jump it
     * straight past the threshold.
     */
    byte eventTimer;
    /**
     * 0 when the ball went out left of x 81, 1 otherwise. It picks which corner is used.
     */
    byte cornerSide;
    boolean targetFound;
    byte passTarget;
    byte kickDir;
    byte arrowDir;
    short bestDist;
    /**
     * Takes -1, 0 or 1. It is set for corners and wing lobs, and keys 5 and 6 change it during a
     * lob.
     */
    byte curve;
    /**
     * Ranges 0–10. paint raises it by one per drawn frame while charging, and corners and lobs
     * start it at 8.
     */
    byte chargeLevel;
    short alignment;
    short passDx;
    short passDy;
    byte kickerFrame;
    byte keeperFrame;
    byte saveFrame;
    byte animTick;
    byte flightStep;
    byte shotBallFrame;
    byte keeperDive;
    /**
     * 0–5 in the shootout. In open play it holds the shooter's energy stat instead.
     */
    byte shotPower;
    boolean started;
    boolean ballFlying;
    boolean awayTurn;
    boolean keeperSaved;
    byte[] results;
    byte[] tally;
    /**
     * Frames left before the computer takes its penalty. nextTurn resets it to 30.
     */
    byte shotCountdown;
    /**
     * Frames a penalty flies: 13 when power is below 3, otherwise 8.
     */
    byte flightSteps;
    /**
     * Penalty zone 1–6 in a three-column grid. The column is (zone − 1) % 3 and the row is zone >>
     * 2, so zones 1–3 are the top row and 4–6 the bottom.
     */
    short aimZone;
    /**
     * Aim point on the top goal line. It sweeps 72 → 136 → 72 in steps of 4 while no shot is
     * flying, and aimAtGoal and awayShot read it.
     */
    short goalTargetX;
    int shotDist;
    byte[] lineCounts = {2, 3, 2, 2, 3, 2, 3, 3, 2, 3};
    int textX;
    int textY;
    short dx;
    short dy;
    short ballScreenX;
    short ballScreenY;
    short offsetX;
    short offsetY;
    short facing;
    short targetStep;
    short ballHeight;
    short chimeTime;
    int distance;
    int nearest;
    int hudX;
    int bannerX;
    int keyBlink;
    int blinkTicks;
    /**
     * Eight (x, y) unit steps indexed by facing × 2. Facing 0 is (1, 0), 2 is (0, -1) toward the
     * top goal, 4 is (-1, 0) and 6 is (0, 1); odd facings are the diagonals in between.
     */
    byte[] directions = {1, 0, 1, -1, 0, -1, -1, -1, -1, 0, -1, 1, 0, 1, 1, 1};
    long lastTick;
    byte[] markerOffsets = {17, 43, 24, 43, 15, 49, 20, 51, 25, 49, 17, 56, 24, 56, 20, 60};
    /**
     * Ranges 0–19. paint shows the control marker only while frameCount % 20 is at least this
     * value, so larger values hide it longer.
     */
    byte markerBlink;
    byte bracketPage;
    /**
     * Full-time pages: 0 shows the score, 1 shows scorers 0–4, and 2 shows scorers 5–9.
     */
    byte statPage;
    byte scanPad;
    long seed;
    /**
     * Card data. Each of 32 cards takes 88 bytes: eight players of 11 bytes each (sprint,
     * tackling, energy, then eight name characters). The 32 team names follow at offset 2816, nine
     * bytes each.
     */
    byte[] cardData;
    String[] cardNames;
    int scanCount;

    static short[] basePositions = {75, 265, 120, 135, 265, 120, 45, 325, 190, 105, 340, 220, 165, 325, 190, 85, 380, 330, 125, 380, 330, 105, 414, 414, 135, 185, 330, 75, 185, 330, 165, 125, 260,
        105, 110, 230, 45, 125, 260, 125, 70, 120, 85, 70, 120, 105, 21, 21};
    // four values per player: x min, x max, y max, y min
    static short[] zones = {15, 110, 310, 25, 100, 195, 310, 25, 15, 80, 360, 100, 65, 145, 375, 120, 130, 195, 360, 100, 15, 120, 425, 330, 90, 195, 425, 330, 45, 165, 425, 375, 100, 195, 425,
        140, 15, 110, 425, 140, 130, 195, 350, 90, 65, 145, 335, 70, 15, 80, 350, 90, 90, 195, 120, 25, 15, 120, 120, 25, 45, 165, 75, 25};

    /**
     * Only stores the midlet and its Display. initGame does all the allocation later.
     */
    GameRunner(cMIDlet midlet) {
        this.midlet = midlet;
        display = Display.getDisplay(this.midlet);
    }

    /**
     * Builds the 16 units, the ball and all fixed-size tables, then enters loading (screen 5,
     * loadGroup 0).
     */
    final void initGame() {
        try {
            // Collects garbage before the allocations below.
            System.gc();

            smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

            // Only the arrays are created here. paint reads sprites[0]–[8] and images[0]–[2], so
            // those slots must be assigned before any screen that draws from them.
            sprites = new Sprite[9];
            images = new Image[3];
            soundBuffer = new byte[6][];
            random = new Random();
            units = new PlayerController[16];
            for(byte m = 0; m < 16; m++) {
                units[m] = new PlayerController(this);
                units[m].index = m;

                // Lines follow the home role labels: 0–1 "cf", 2–4 midfield, 5–6 "dh", 7
                // "gk"; away units 8–15 mirror the same groups.
                if(m < 2 || (m >= 8 && m < 10))
                    units[m].line = 0;
                else if(m < 5 || (m >= 10 && m < 13))
                    units[m].line = 1;
                else if(m < 7 || (m >= 13 && m < 15))
                    units[m].line = 2;
                else
                    units[m].line = 3;
            }

            ball = new PlayerController(this);

            // results and tally back the shootout, drawOrder and the four round arrays back the
            // cup, and scorers, goalTimes and cardNames hold 10, 10 and 32 entries.
            results = new byte[10];
            tally = new byte[3];
            drawOrder = new byte[32];
            groupTable = new byte[24];
            round16 = new byte[16];
            quarterFinal = new byte[8];
            semiFinal = new byte[4];
            finalTeams = new byte[2];
            scorers = new String[10];
            goalTimes = new int[10];
            cardNames = new String[32];

            // Screen 5 with loadGroup still at 0 makes the first frames of run perform the
            // start-up load. unlockedDrills starts at 5, which opens every menu entry.
            screen = 5;
            unlockedDrills = 5;
            display.setCurrent(this);
        }catch(Exception e) {}
    }

    /**
     * scope 0 only repositions for a restart; 1 also clears the score, cards and clock; 2 also
     * clears every mode flag.
     */
    private final void resetLevel(int scope) {
        ball.role = 5;
        ball.state = 0;

        // Kickoff layout: the ball sits on the home kickoff spot (95, 224), and the camera at (57,
        // 193) puts it 38 px from the left and 31 px from the top of the 96×64 screen.
        ballX = 95;
        ballY = 224;
        ballZ = 0;

        squadIdx = 0;
        units[squadIdx].role = 0;
        units[squadIdx].state = 0;
        units[squadIdx].phase = 0;

        for(byte n = 1; n < 8; n++) {
            units[n].role = 1;
            units[n].state = 0;
            units[n].phase = 0;
        }

        for(byte p = 8; p < 16; p++) {
            units[p].role = 2;
            units[p].state = 0;
            units[p].phase = 0;
            // Away units restart without the ball.
            units[p].carrying = false;
            // kit shifts the away units' source x by 11 px in paint.
            units[p].kit = 1;
        }

        turnLeft = 0;
        turnRight = 0;
        camX = 57;
        camY = 193;
        // clearFlags runs before possession is set, so no pass, lob, kick or charge flag survives
        // a restart.
        clearFlags();

        homePossession = true;
        sprinting = false;
        homeScored = false;
        awayScored = false;
        homeGoalKick = false;
        awayGoalKick = false;
        homeThrowIn = false;
        awayThrowIn = false;
        resetCounters();

        passTarget = 1;
        alignment = 0;
        curve = 0;
        menuCursor = 0;
        menuSelect = 0;
        kickerFrame = 0;
        keeperFrame = 0;
        animTick = 0;
        shotPower = 0;
        flightStep = 0;
        started = true;
        awayTurn = false;
        shotBallFrame = 2;
        keeperSaved = false;
        keeperDive = 0;
        shotCountdown = 30;
        // The sweep starts at its left end, 72, moving right. It reverses only on exactly 72 and
        // 136, so goalTargetX must stay on the 72 + 4k grid.
        goalTargetX = 72;
        targetStep = 1;
        offsetX = 0;
        panelWidth = 54;
        panelHeight = 24;
        chimeTime = 0;
        lastTick = System.currentTimeMillis();
        ballHeight = 0;
        frameCount = 0;
        statPage = 0;
        eventTimer = 0;

        // Scopes 1 and 2 also re-arm halfTimePending, so the half-time break can trigger once in
        // the new match.
        if(scope > 0) {
            homeCard = 0;
            awayCard = 0;
            displayTime = 0;
            matchSeconds = 0;
            homeGoals = 0;
            awayGoals = 0;
            halfTime = false;
            fullTime = false;
            inExtraTime = false;
            halfTimePending = true;
        }

        // Only scope 2 leaves the cup, exhibition, drill and practice modes. goToScreen uses scope
        // 1 between cup matches so that cupMode survives.
        if(scope == 2) {
            cupMode = false;
            exhibitionMode = false;
            eliminated = false;
            champion = false;
            drillMode = false;
            practiceMode = false;
            finished = false;
        }
        System.gc();
    }

    @Override
    public final void run() {

        // Each pass runs one frame of the current screen. Screens 0, 2 and 3 aim for 40 ms frames
        // and 1, 6, 7 and 8 for 50 ms by sleeping the remainder. The loading screen does not
        // sleep, and play frames that hit a line use continue to skip the sleep.
        while(screen != 4) {
            frameStart = System.currentTimeMillis();
            DeviceControl.stopVibra();
            switch(screen) {
                case 0:
                    // menuTick counts 0–29 and wraps, giving the menus a 30-frame cycle.
                    menuTick ++;
                    if(menuTick == 30) {
                        menuTick = 0;
                    }
                    switch(subScreen) {

                        case 0:

                            // Title slide. After a key sets menuSelect, offsetX falls by 4 per
                            // frame and reaches -52 after 13 frames, when the main menu opens.
                            // panelWidth grows from 54 by 4 until 94, which takes 10 frames, so
                            // the panel is full before the slide ends.
                            if(menuSelect == 1) {
                                offsetX -= 4;
                                if(panelWidth < 94) {
                                    panelWidth += 4;
                                }

                                if(offsetX == -52) {
                                    menuSelect = 0;
                                    menuCursor = 0;
                                    offsetX = 0;
                                    menuScroll = 0;
                                    subScreen = 1;
                                }
                            }

                            break;

                        case 1:

                            // Main menu by menuCursor: 0 exhibition, 1 cup, 2 training (7), 3
                            // options (4), 4 subScreen 8, and anything else quits by setting
                            // screen 4. Exhibition and cup need unlockedDrills above 2; otherwise
                            // the drill list opens with skipKey set, so its next key press is
                            // ignored.
                            if(menuSelect == 1) {
                                if(menuCursor == 0) {
                                    if(unlockedDrills > 2) {
                                        exhibitionMode = true;
                                        roundsSurvived = 0;
                                        subScreen = 6;
                                    } else {
                                        subScreen = 9;
                                        skipKey = true;
                                    }
                                } else if(menuCursor == 1) {
                                    if(unlockedDrills > 2) {
                                        subScreen = 12;
                                    } else {
                                        subScreen = 9;
                                        skipKey = true;
                                    }
                                } else if(menuCursor == 2) {
                                    subScreen = 7;
                                } else if(menuCursor == 3) {
                                    subScreen = 4;
                                } else if(menuCursor == 4) {
                                    subScreen = 8;
                                } else {
                                    screen = 4;
                                }
                                menuCursor = 0;
                                menuScroll = 0;
                                menuSelect = 0;
                                offsetX = 0;
                            }
                            break;

                        case 2:

                            // Averages sprint, tackling and energy over the eight players of the
                            // card being chosen, using the first three of each player's 11 bytes.
                            // distance, nearest and hudX serve as scratch sums, and >> 3 divides
                            // by eight: sums of 560, 480 and 600 give 70, 60 and 75.
                            distance = 0;
                            nearest = 0;
                            hudX = 0;

                            if(!awayTurn) {
                                for(byte i = 0; i < 8; i ++) {
                                    distance += cardData[homeCard * 88 + i * 11];
                                    nearest += cardData[homeCard * 88 + i * 11 + 1];
                                    hudX += cardData[homeCard * 88 + i * 11 + 2];
                                }
                            } else {
                                for(byte i = 0; i < 8; i++) {
                                    distance += cardData[awayCard * 88 + i * 11];
                                    nearest += cardData[awayCard * 88 + i * 11 + 1];
                                    hudX += cardData[awayCard * 88 + i * 11 + 2];
                                }
                            }

                            avgSprint = (byte)(distance >> 3);
                            avgTackling = (byte)(nearest >> 3);
                            avgEnergy = (byte)(hudX >> 3);

                            if(menuSelect == 1) {
                                menuCursor = 0;
                                menuScroll = 0;
                                menuSelect = 0;
                                offsetX = 0;
                                // Exhibition goes straight to the match load on screen 5. The cup
                                // shuffles the opponent order only once, while cupRound is still
                                // 0, and then shows the draw screen.
                                if(exhibitionMode) {
                                    screen = 5;
                                    lastTick = System.currentTimeMillis();
                                } else {
                                    if(cupRound == 0) {
                                        cupRound = 1;
                                        shuffleOrder();
                                    }
                                    subScreen = 5;
                                }
                            }
                            break;

                        case 4:

                            if(menuSelect == 1) {
                                menuSelect = 0;
                                if(menuCursor == 0) {
                                    if(timeLimit == 180) {
                                        timeLimit = 300;
                                    } else if(timeLimit == 300) {
                                        timeLimit = 600;
                                    } else {
                                        timeLimit = 180;
                                    }
                                } else if(menuCursor == 1) {
                                    // soundMuted flips between 0 and 1, and playSound plays only
                                    // at 0. Leaving options saves progress.
                                    soundMuted = (byte)(1 - soundMuted);
                                } else {
                                    subScreen = 1;
                                    menuCursor = 0;
                                    menuScroll = 0;
                                    offsetX = 0;
                                    PlayerController.saveProgress();
                                }
                            }
                            break;

                        case 6:

                            // Exhibition submenu: 0 opens the team picker, 1 starts a shootout
                            // through the loading screen, and anything else returns to the main
                            // menu.
                            if(menuSelect == 1) {
                                if(menuCursor == 0) {
                                    subScreen = 2;
                                } else if(menuCursor == 1) {
                                    // loadGroup 3 makes the loading screen open the shootout.
                                    loadGroup = 3;
                                    screen = 5;
                                } else {
                                    subScreen = 1;
                                }

                                menuCursor = 0;
                                menuScroll = 0;
                                menuSelect = 0;
                                offsetX = 0;
                            }
                            break;

                        case 7:

                            // Training submenu: 0 is the drill list, 1 the practice load and 2
                            // back. Every choice, back included, loads cards 3 and 4 into the home
                            // and away blocks, so drills and practice use those two squads.
                            if(menuSelect == 1) {
                                if(menuCursor == 0) {
                                    subScreen = 9;
                                } else if(menuCursor == 1) {
                                    practiceMode = true;
                                    screen = 5;
                                } else {
                                    subScreen = 1;
                                }

                                homeCard = 3;
                                awayCard = 4;
                                loadCards(homeCard, 0);
                                loadCards(awayCard, 1);
                                menuSelect = 0;
                                offsetX = 0;
                                menuCursor = 0;
                                menuScroll = 0;
                            }
                            break;

                        case 8:

                            if(menuSelect == 1) {
                                subScreen = 1;
                                menuCursor = 0;
                                menuScroll = 0;
                                menuSelect = 0;
                                offsetX = 0;
                            }
                            break;

                        case 12:

                            // Cup submenu: cursor 2 goes back. Cursor 1 first resets the
                            // standings, then both 0 and 1 enter cup mode and resume from
                            // cupRound: team choice at 0, the draw screen for rounds 1–3 and the
                            // bracket from round 4.
                            if(menuSelect == 1) {
                                if(menuCursor == 2) {
                                    subScreen = 1;
                                } else {
                                    if(menuCursor == 1) {
                                        PlayerController.resetStandings();
                                    }
                                    cupMode = true;
                                    roundsSurvived = cupRound;
                                    if(cupRound == 0) {
                                        subScreen = 2;
                                    } else if(cupRound <= 3) {
                                        subScreen = 5;
                                    } else if(cupRound >= 4) {
                                        subScreen = 10;
                                    }
                                }
                                menuCursor = 0;
                                menuScroll = 0;
                                menuSelect = 0;
                                offsetX = 0;
                            }
                            break;
                    }

                    // menuScroll moves 5 per frame toward ten pixels per cursor step, so going
                    // from cursor 0 to 2 gives 0, 5, 10, 15, 20. The cap at 20 keeps the later
                    // items at that scroll.
                    if(menuScroll < 10 * menuCursor)
                        menuScroll += 5;
                    else if(menuScroll > 10 * menuCursor)
                        menuScroll -= 5;

                    if(menuScroll > 20)
                        menuScroll = 20;

                    repaint();

                    // keyBlink lasts two frames after a menu cursor move.
                    if(keyBlink == 1) {
                        blinkTicks ++;
                        if(blinkTicks == 2) {
                            keyBlink = 0;
                            blinkTicks = 0;
                        }
                    }

                    if(System.currentTimeMillis() - frameStart < 40) {
                        try {
                            Thread.sleep(40 - (System.currentTimeMillis() - frameStart));
                        }
                        catch(Exception it) {
                        }
                    }

                    break;

                case 1:
                case 7:
                case 8:
                    // ballDistance is the straight-line distance from the controlled player to the
                    // ball, computed with isqrt on the squared offsets.
                    dx = (short)(units[squadIdx].posX - ballX);
                    dy = (short)(units[squadIdx].posY - ballY);
                    units[squadIdx].ballDistance = isqrt(dx * dx + dy * dy);
                    // While the home side holds a still ball, a target is searched first in the
                    // narrow facing cone (mode 0) and, if none is found, in the wider one (mode
                    // 1). Paint's arrow and a key 4 pass use the result.
                    if(homePossession && !passing && !ballFlying && !lobbing && !longKick) {
                        pickPassTarget(0);
                        if(!targetFound && !passing)
                            pickPassTarget(1);
                    }
                    // Away loop, with nearest and bannerX as scratch values. When the away side
                    // holds a still ball, each away unit's pressure becomes its distance to the
                    // nearest home unit with a larger y, that is, between it and the bottom goal,
                    // and the away unit with the largest y becomes rivalDeepest. Otherwise, the
                    // away unit closest to the ball becomes rivalNearest.
                    nearest = 1000;
                    bannerX = 0;
                    for(byte i = 8; i < 16; i++) {
                        if(!homePossession && !ballMoving) {
                            units[i].hasSupport = true;
                            units[i].pressure = 1000;
                            for(byte j = 0; j < 8; j++) {
                                if(units[i].posY < units[j].posY) {
                                    hudX = isqrt((units[i].posX - units[j].posX) * (units[i].posX - units[j].posX) + (units[i].posY - units[j].posY) * (units[i].posY - units[j].posY));

                                    if(hudX < units[i].pressure)
                                        units[i].pressure = hudX;
                                }
                            }

                            if(units[i].posY > bannerX) {
                                bannerX = units[i].posY;
                                rivalDeepest = i;
                            }
                        } else {
                            units[i].chasing = false;
                            dx = (short)(units[i].posX - ballX);
                            dy = (short)(units[i].posY - ballY);
                            distance = isqrt(dx * dx + dy * dy);
                            if(distance < nearest) {
                                nearest = distance;
                                rivalNearest = i;
                            }
                        }
                    }

                    // One away unit chases and one loses hasSupport. Each frame runs only one of
                    // the two searches, so the other index is whatever an earlier frame left.
                    units[rivalNearest].chasing = true;
                    units[rivalDeepest].hasSupport = false;

                    // When the away side has the ball and the controlled player is more than 25 px
                    // above it, farther from the home goal, control moves to another teammate.
                    // With ballY 210, a player at y 180 is switched.
                    if(!homePossession && units[squadIdx].posY < ballY - 25) {
                        switchToNearest();
                    }

                    // blink the marker faster the further the controlled player is off screen
                    if(!sliding && (units[squadIdx].posX <= camX + 10 || units[squadIdx].posX >= camX + 85 || units[squadIdx].posY <= camY + 10 || units[squadIdx].posY >= camY + 55)
                            && !units[15].carrying) {
                        // At 100 px from the ball this gives 10, so the marker shows only on
                        // frames whose frameCount % 20 is 10–19; from 190 px on it is capped at
                        // 19. The off-screen test uses a 10 px margin inside the 96×64 view.
                        markerBlink = (byte)(units[squadIdx].ballDistance / 10);
                        if(markerBlink > 19)
                            markerBlink = 19;
                        PlayerController.steerToBall = true;
                    } else {
                        markerBlink = 0;
                    }

                    // Each active unit gets nearBall from its four-value zone row and its role
                    // from squadIdx before its update runs. For unit 0 the row is x 15–110, y
                    // 25–310, so a ball at (60, 200) sets nearBall.
                    for(byte i = 0; i < playerCount; i++) {
                        if(ballX >= zones[i * 4] && ballX <= zones[i * 4 + 1] && ballY <= zones[i * 4 + 2] && ballY >= zones[i * 4 + 3])
                            units[i].nearBall = true;
                        else
                            units[i].nearBall = false;

                        // role: 0 is the controlled player, 1 a home teammate, 2 an away
                        // unit. Any new squadIdx gets 0 here on the next frame.
                        if(i == squadIdx)
                            units[i].role = 0;
                        else if(i <= 7)
                            units[i].role = 1;
                        else
                            units[i].role = 2;

                        units[i].update();
                    }

                    if(ballMoving) {
                        // While a pass is on and PlayerController.stepCount is 0, control passes
                        // to passTarget and homeGuards is cleared. An outfield receiver starts
                        // sprinting; the keeper does not.
                        if(passing && PlayerController.stepCount == 0) {
                            for(byte i = 0; i < 8; i++)
                                units[i].role = 1;

                            squadIdx = passTarget;
                            if(homeGuards > 0) {
                                homeGuards = 0;
                            }
                            if(squadIdx != 7) {
                                sprinting = true;
                            }
                            units[squadIdx].role = 0;
                        }

                        // In every other moving-ball case, the home outfield player (0–6) nearest
                        // the ball takes control, recomputed each frame. The keeper is never
                        // chosen here.
                        if((homePossession && !passing) || !homePossession) {
                            nearest = 1000;
                            for(byte i = 0; i < 7; i++) {
                                dx = (short)(units[i].posX - ballX);
                                dy = (short)(units[i].posY - ballY);
                                distance = isqrt(dx * dx + dy * dy);
                                if(distance < nearest) {
                                    nearest = distance;
                                    squadIdx = i;
                                }
                            }
                            for(byte i = 0; i < 8; i++)
                                units[i].role = 1;
                            units[squadIdx].role = 0;
                        }
                        ball.update();
                    } else {
                        PlayerController.kickMode = 15;
                    }

                    // The ball has crossed the top line. Inside x 81–130 it is a home goal,
                    // credited to the controlled player at the current match second. Wide of the
                    // posts, it is an away goal kick if the home side had the ball, otherwise a
                    // home corner, with x 81 splitting the two corners.
                    if(ballY < 21) {
                        restartType = 11;
                        ballHeight = 0;
                        ballMoving = false;
                        if(ballX >= 81 && ballX <= 130) {
                            // Drill levels 2 and 3 set drillGoal only for a goal at stage 3.
                            if(drillLevel == 2 && drillStage == 3 || drillLevel == 3 && drillStage == 3) {
                                drillGoal = true;
                            }
                            homeGoals ++;
                            homeScored = true;
                            playSound(4);

                            if(goalCount < 10) {
                                scorers[goalCount] = units[squadIdx].title;
                                goalTimes[goalCount] = matchSeconds;
                            }

                            goalCount ++;
                        } else {
                            if(homePossession) {
                                awayGoalKick = true;
                                homePossession = false;
                            } else {
                                homeCorner = true;
                                homePossession = true;
                            }
                            if(ballX < 81) {
                                cornerSide = 0;
                            } else {
                                cornerSide = 1;
                            }
                        }

                        eventTimer = 0;
                        // case 1 uses hudX and bannerX as scratch for distances. They must be set to
                        // the banner start values right before switching to screen 2.
                        hudX = -30;
                        bannerX = 112;

                        // Only a real match shows the banner. In drills and practice, a goal or a
                        // ball over the line calls resetLevel(2), which also clears drillMode and
                        // practiceMode. continue skips this frame's camera update, paint and
                        // sleep.
                        if(screen == 1) {
                            screen = 2;
                            eventPhase = 5;
                            continue;
                        }
                        resetLevel(2);
                        continue;
                    }

                    // Mirror of the top-line check for the bottom goal. An away goal is credited
                    // to receiver, and ballY is held at 430 at most. Wide of the posts, it is a
                    // home goal kick if the away side had the ball, otherwise an away corner.
                    if(ballY > 426) {
                        ballHeight = 0;
                        ballMoving = false;
                        if(ballX >= 81 && ballX <= 130) {
                            awayGoals ++;
                            awayScored = true;
                            playSound(4);
                            if(ballY > 430) {
                                ballY = 430;
                            }

                            if(goalCount < 10) {
                                scorers[goalCount] = units[receiver].title;
                                goalTimes[goalCount] = matchSeconds;
                            }
                            goalCount ++;
                        } else {
                            if(!homePossession) {
                                homeGoalKick = true;
                                homePossession = true;
                            } else {
                                awayCorner = true;
                                homePossession = false;
                            }
                            if(ballX < 81) {
                                cornerSide = 0;
                            } else {
                                cornerSide = 1;
                            }
                        }
                        eventTimer = 0;
                        hudX = -30;
                        bannerX = 112;
                        if(screen == 1) {
                            screen = 2;
                            eventPhase = 5;
                            continue;
                        }
                        resetLevel(2);
                        continue;
                    }

                    // Inside the touchlines the camera follows with a dead zone. Horizontally it
                    // moves 2 px per frame until the ball sits 43–53 px from the view's left edge;
                    // vertically, until the ball is 27–37 px from the top. It follows only while
                    // the ball is at x 49–161 and y 33–417. Example: ballX 120 keeps camX within
                    // 67–77.
                    if(ballX >= 15 && ballX <= 195) {
                        if(ballX > 48 && ballX < 162) {
                            if(camX < ballX - 53)
                                camX += 2;
                            else if(camX > ballX - 43)
                                camX -= 2;
                        }
                        if(ballY > 32 && ballY < 418) {
                            if(camY < ballY - 37)
                                camY += 2;
                            else if(camY > ballY - 27)
                                camY -= 2;
                        }
                        if(camX < 0)
                            camX = 0;
                        else if(camX > 114)
                            camX = 114;
                        if(camY < 5)
                            camY = 5;
                        else if(camY > 390)
                            camY = 390;
                        // The aim sweeps from 72 to 136 in 16 frames and back while no shot is
                        // flying, so the frame on which a shot starts decides where along the goal
                        // it goes.
                        if(!ballFlying) {
                            goalTargetX += 4 * targetStep;
                            if(goalTargetX == 136 && targetStep == 1) {
                                targetStep = -1;
                            } else if(goalTargetX == 72 && targetStep == -1) {
                                targetStep = 1;
                            }
                        }
                        if(screen == 7) {
                            ball.judgeDrill(drillLevel);
                        }

                        repaint();
                        frameCount ++;
                        if(alertFrame > 0) {
                            alertFrame ++;
                            if(alertFrame == 12) {
                                alertFrame = 0;
                            }
                        }
                        // The clock ticks on screen 1 only, once at least 1000 ms have passed
                        // since lastTick. In normal time, half and full time wait until the ball
                        // is between y 91 and 359, away from both boxes. With timeLimit 180, half
                        // time comes once matchSeconds passes 90 and full time once it passes 180.
                        if(System.currentTimeMillis() - lastTick > 999 && screen == 1) {
                            matchSeconds ++;
                            lastTick = System.currentTimeMillis();
                            if(!inExtraTime) {
                                if(ballY > 90 && ballY < 360) {
                                    if(matchSeconds > timeLimit) {
                                        // A level cup knockout match (cupRound above 3) goes to
                                        // extra time, lasting a third of the limit: 180 s gives 60
                                        // s, split in halves by the same halfTimePending rule.
                                        if(homeGoals == awayGoals && !exhibitionMode && cupRound > 3) {
                                            inExtraTime = true;
                                            halfTime = false;
                                            halfTimePending = true;
                                            matchSeconds = 0;
                                            extraTime = (short)(timeLimit / 3);
                                        } else {
                                            // matchesPlayed counts finished matches, up to 15.
                                            fullTime = true;
                                            if(matchesPlayed < 15) {
                                                matchesPlayed ++;
                                            }
                                        }

                                        hudX = -30;
                                        bannerX = 112;
                                        screen = 2;
                                        eventPhase = 5;
                                    } else if(matchSeconds > (timeLimit >> 1) && halfTimePending) {
                                        halfTime = true;
                                        hudX = -30;
                                        bannerX = 112;
                                        screen = 2;
                                        eventPhase = 5;
                                    }
                                }
                            } else if(matchSeconds > extraTime) {
                                fullTime = true;
                                inExtraTime = false;
                                if(matchesPlayed < 15) {
                                    matchesPlayed ++;
                                }
                                hudX = -30;
                                bannerX = 112;
                                screen = 2;
                                eventPhase = 5;
                            } else if(matchSeconds > (extraTime >> 1) && halfTimePending) {
                                hudX = -30;
                                bannerX = 112;
                                halfTime = true;
                                screen = 2;
                                eventPhase = 5;
                            }
                        }
                        if(System.currentTimeMillis() - frameStart < 50) {
                            try {
                                Thread.sleep(50 - (System.currentTimeMillis() - frameStart));
                            }
                            catch(Exception it) {
                            }
                        }
                        continue;
                    }

                    // The ball left over a touchline. The side that did not have it gets the
                    // throw-in, the ball is snapped to x 10 or 200, and control goes to unit 2 on
                    // the left or unit 4 on the right.
                    ballMoving = false;
                    restartType = 15;
                    if(homePossession) {
                        awayThrowIn = true;
                        homePossession = false;
                    } else {
                        homeThrowIn = true;
                        homePossession = true;
                    }
                    if(ballX < 15)
                        ballX = 10;
                    else
                        ballX = 200;
                    if(ballX < 105)
                        throwSpot = (byte)(ballY / 150);
                    else
                        throwSpot = (byte)(3 + ballY / 150);

                    eventTimer = 0;
                    hudX = -30;
                    bannerX = 112;
                    for(byte i = 0; i < 8; i++) {
                        units[i].role = 1;
                    }

                    // ballX is now 10 or 200, so ballX / 200 is 0 or 1, picking unit 2 or unit 4.
                    // These are the "lm" and "rm" slots in loadCards.
                    squadIdx = (byte)(2 + (ballX / 200) * 2);
                    units[squadIdx].role = 0;
                    if(screen == 1) {
                        screen = 2;
                        eventPhase = 5;
                        continue;
                    }
                    resetLevel(2);
                    continue;

                case 2:
                    // Set-piece frames put every unit in state 3 but still call update, so each
                    // unit's own logic keeps running during the stoppage.
                    markerBlink = 0;
                    for(byte n = 0; n < 16; n++) {
                        units[n].state = 3;
                        units[n].sliding = false;
                        units[n].update();
                    }

                    if(camX < 0)
                        camX = 0;
                    else if(camX > 114)
                        camX = 114;
                    if(camY < 5)
                        camY = 5;
                    else if(camY > 390)
                        camY = 390;

                    switch(eventPhase) {
                        // After a goal, the conceding side kicks off. The camera scrolls 6 px per
                        // frame back toward y 193, then resetLevel(0) repositions everyone and
                        // moves on to the kickoff step.
                        case 0:

                            for(byte b = 0; b < 8; b++) {
                                units[b].role = 1;
                            }

                            camX = 57;

                            if(homeScored) {
                                awayKickoff = true;
                                homePossession = false;

                                if(camY < 193) {
                                    camY += 6;
                                } else {
                                    resetLevel(0);
                                    eventPhase = 4;
                                }
                            } else {
                                homeKickoff = true;
                                homePossession = true;

                                if(camY > 193) {
                                    camY -= 6;
                                } else {
                                    resetLevel(0);
                                    eventPhase = 4;
                                }
                            }
                            break;

                        case 1:

                            if(throwSpot < 3) {
                                camX = 0;
                                ballX = 10;
                            } else {
                                ballX = 200;
                                camX = 114;
                            }
                            // Home throws wait for key 4 (keyPressed sets eventTimer to 10). Away
                            // throws go from PlayerController.ballStepY to unit 11.
                            if(eventTimer >= 10) {
                                // A home throw goes to unit 3, which takes control. Afterwards
                                // every unit returns to state 1, away units get role 2 back, the
                                // ball is raised to height 5 and play resumes on screen 1.
                                if(homeThrowIn) {
                                    passTarget = 3;
                                    passBall(squadIdx, passTarget);
                                    for(byte b = 0; b < 8; b++) {
                                        units[b].role = 1;
                                    }
                                    squadIdx = passTarget;
                                    units[squadIdx].role = 0;
                                } else {
                                    passBall(PlayerController.ballStepY, 11);
                                }
                                for(byte b = 0; b < 16; b++) {
                                    units[b].state = 1;
                                    units[b].phase = 0;
                                    units[b].carrying = false;
                                }
                                for(byte b = 8; b < 16; b++) {
                                    units[b].role = 2;
                                }
                                ball.state = 1;
                                lobbing = false;
                                homeThrowIn = false;
                                awayThrowIn = false;
                                sprinting = false;
                                ballHeight = 5;
                                ballZ = 0;
                                screen = 1;
                            }
                            break;

                        case 2:

                            // Goal kicks. The away keeper at the top takes its own after 16
                            // frames, toward facing 6 (down). The home keeper at the bottom waits
                            // for key 7 or 4, which sets eventTimer to 16, and kicks toward facing
                            // 2 (up).
                            if(awayGoalKick) {
                                camX = 30;
                                camY = 10;
                                ballX = 78;
                                ballY = 40;
                                units[15].animFrame = 12;
                                eventTimer ++;
                            } else {
                                camX = 84;
                                camY = 373;
                                ballX = 132;
                                ballY = 407;
                                units[7].animFrame = 12;
                            }

                            if(eventTimer > 15) {
                                longKick = true;
                                PlayerController.stepCount = 0;
                                curve = 0;
                                if(awayGoalKick) {
                                    kickDir = 6;
                                } else {
                                    kickDir = 2;
                                }
                                screen = 1;
                                ball.state = 1;

                                for(byte n = 0; n < 16; n++) {
                                    units[n].state = 1;
                                    units[n].phase = 0;
                                }

                                homeGoalKick = false;
                                awayGoalKick = false;
                            }
                            break;

                        case 3:

                            // Corners. Away corners are taken from the bottom toward facing 1 or 3
                            // (up and inward) and start by themselves after 11 frames. Home
                            // corners are taken from the top toward facing 7 or 5 (down and
                            // inward) and wait for a key that sets eventTimer to 16. curve takes
                            // the opposite sign on each side.
                            if(awayCorner) {
                                camY = 375;
                                ballY = 425;
                                if(cornerSide == 0) {
                                    camX = 0;
                                    ballX = 16;
                                    kickDir = 1;
                                    curve = -1;
                                } else {
                                    camX = 114;
                                    ballX = 200;
                                    kickDir = 3;
                                    curve = 1;
                                }
                                eventTimer ++;
                            } else {
                                camY = 10;
                                ballY = 22;
                                if(cornerSide == 0) {
                                    camX = 0;
                                    ballX = 16;
                                    kickDir = 7;
                                    curve = 1;
                                } else {
                                    camX = 114;
                                    ballX = 200;
                                    kickDir = 5;
                                    curve = -1;
                                }
                            }

                            if(eventTimer > 10) {
                                screen = 1;
                                lobbing = true;
                                chargeLevel = 8;
                                ball.state = 1;

                                for(byte o = 0; o < 16; o++) {
                                    units[o].state = 1;
                                    units[o].phase = 0;
                                }
                                homeCorner = false;
                                awayCorner = false;
                            }
                            break;

                        case 4:

                            camX = 57;
                            camY = 193;

                            // Kickoff. An away kickoff waits 10 frames at (115, 224); a home
                            // kickoff at (95, 224) waits for key 4, which sets eventTimer to 11.
                            // An away kickoff gives the ball to unit 8, which passes to its
                            // nearest teammate whose y is no greater than its own.
                            if(awayKickoff) {
                                eventTimer ++;
                                ballX = 115;
                                ballY = 224;
                            } else {
                                ballX = 95;
                                ballY = 224;
                            }

                            if(eventTimer >= 10) {
                                for(byte q = 0; q < 16; q++) {
                                    units[q].state = 1;
                                    units[q].phase = 0;
                                }

                                ball.state = 1;
                                for(byte i = 0; i < 8; i++) {
                                    units[i].role = 1;
                                }
                                units[squadIdx].role = 0;
                                if(awayKickoff) {
                                    units[8].carrying = true;
                                    homePossession = false;
                                    awayPass(8, 0);
                                } else {
                                    // launchPass reads targetFound and passDx/passDy, so the
                                    // target must be picked before it.
                                    passing = true;
                                    pickPassTarget(0);
                                    launchPass();
                                }

                                homeKickoff = false;
                                awayKickoff = false;

                                screen = 1;
                            }
                            break;

                        case 5:

                            // Banner step. bannerX slides from 112 to 78 by 4 per frame, taking
                            // nine frames with the last clamped from 76, while hudX moves from -30
                            // to 24; chimeTime stays 0 until the banner arrives. On the first
                            // frame after that, sound 2 plays for ordinary stoppages and sound 3
                            // at full time. Goals play nothing here because sound 4 already
                            // played.
                            if(bannerX > 78) {
                                bannerX -= 4;
                                if(bannerX < 78) {
                                    bannerX = 78;
                                }

                                hudX += 6;
                                chimeTime = 0;
                            } else {
                                chimeTime ++;
                            }

                            if(chimeTime == 1) {
                                if(!fullTime && !homeScored && !awayScored) {
                                    playSound(2);
                                } else if(fullTime) {
                                    playSound(3);
                                }
                            } else if(chimeTime > 12) {
                                if(!homeScored && !awayScored) {
                                    if(!homeGoalKick && !awayGoalKick) {
                                        if(!homeThrowIn && !awayThrowIn) {
                                            if(!homeCorner && !awayCorner) {
                                                if(!homeKickoff && !awayKickoff) {
                                                    if(halfTime) {
                                                        eventPhase = 6;
                                                    } else if(fullTime) {
                                                        eventPhase = 7;
                                                    } else if(inExtraTime) {
                                                        eventPhase = 8;
                                                    }
                                                } else {
                                                    eventPhase = 4;
                                                }
                                            } else {
                                                eventPhase = 3;
                                            }
                                        } else {
                                            eventPhase = 1;
                                        }
                                    } else {
                                        eventPhase = 2;
                                    }
                                } else {
                                    if(!inExtraTime) {
                                        eventPhase = 0;
                                    } else {
                                        eventPhase = 7;
                                    }
                                }

                                squadIdx = 0;
                                units[squadIdx].role = 0;
                                units[squadIdx].phase = 0;
                                for(byte s = 1; s < 8; s++) {
                                    units[s].role = 1;
                                    units[s].phase = 0;
                                }

                                for(byte u = 8; u < 16; u++) {
                                    units[u].role = 2;
                                    units[u].phase = 0;
                                    units[u].carrying = false;
                                }

                                resetCounters();
                                clearFlags();
                            }
                            break;
                    }

                    repaint();
                    if(System.currentTimeMillis() - frameStart < 40) {
                        try {
                            Thread.sleep(40 - (System.currentTimeMillis() - frameStart));
                        }
                        catch(Exception it) {
                        }
                    }

                    break;

                case 3:
                    // The pause screen only repaints; its input is handled in keyPressed.
                    repaint();
                    if(System.currentTimeMillis() - frameStart < 40) {
                        try {
                            Thread.sleep(40 - (System.currentTimeMillis() - frameStart));
                        }
                        catch(Exception it) {
                        }
                    }
                    break;

                case 5:

                    // One asset step per frame, followed by a repaint so the progress bar shows
                    // it.
                    PlayerController.loadAsset(loadStep, loadGroup);
                    repaint();
                    loadStep ++;
                    // Start-up load: 13 steps, with the bar growing 2 px per step to fill its 26
                    // px box. Then the title menu opens, loadGroup moves to 1 for later match
                    // loads, everything is reset and sound 5 plays.
                    if(loadGroup == 0) {
                        if(loadStep == 13) {
                            screen = 0;
                            subScreen = 0;
                            offsetX = 0;
                            loadGroup ++;
                            loadStep = 0;
                            resetLevel(2);
                            playSound(5);
                        }
                    } else if(loadGroup == 1) {
                        // Match load: 4 steps of 5 px, filling the 20 px box. Drills go to screen
                        // 7, practice to screen 8 with eight units, and a match to the banner with
                        // a home kickoff and all 16 units. scorers is filled with "0", which the
                        // full-time page treats as an empty slot.
                        if(loadStep == 4) {
                            if(drillMode) {
                                screen = 7;
                            } else if(practiceMode) {
                                screen = 8;
                                playerCount = 8;
                            } else {
                                screen = 2;
                                eventPhase = 5;
                                homeKickoff = true;
                                hudX = -30;
                                bannerX = 112;
                                playerCount = 16;
                            }
                            offsetX = 0;
                            homePossession = true;
                            loadStep = 0;
                            for(byte c = 0; c < 10; c++)
                                scorers[c] = "0";

                            goalCount = 0;
                            lastTick = System.currentTimeMillis();
                        }
                    } else if(loadGroup == 3) {
                        // Shootout load: after two steps, results and tallies are cleared and the
                        // ball is placed at (37, 53). The controlled unit, unit 8 and the ball
                        // enter state 2, and the scoreboard starts at x 101 to slide in to 71.
                        // loadGroup returns to 1, so the next load is a match.
                        if(loadStep == 2) {
                            screen = 6;
                            for(byte c = 0; c < 10; c++) {
                                results[c] = 0;
                                if(c < 3)
                                    tally[c] = 0;
                            }
                            ballX = 37;
                            ballY = 53;
                            flightSteps = 10;
                            shootoutPhase = 0;

                            units[squadIdx].state = 2;
                            units[8].state = 2;
                            ball.state = 2;

                            offsetX = 101;
                            loadGroup = 1;
                            loadStep = 0;
                        }
                    }
                    break;

                case 6:
                    // Aiming and flight. While no ball is in the air, the defending figure is
                    // reset to (37, 22): unit 8 on home kicks, the controlled unit on away kicks.
                    if(shootoutPhase < 2) {
                        shotCountdown --;
                        units[squadIdx].update();
                        units[8].update();

                        if(!ballFlying) {
                            if(!awayTurn) {
                                units[8].posX = 37;
                                units[8].posY = 22;
                            } else {
                                units[squadIdx].posX = 37;
                                units[squadIdx].posY = 22;
                            }
                        }
                        // The computer kicks when the 30-frame countdown reaches 0. abs(nextInt()
                        // % 6) gives 0–5, so the zone is 1–6 and the power 0–5, and power below 3
                        // makes a slow 13-frame shot.
                        if(awayTurn && shotCountdown == 0) {
                            aimZone = (byte)(abs(random.nextInt() % 6) + 1);
                            playSound(1);
                            ballFlying = true;
                            flightStep = 0;

                            shotPower = (byte)abs(random.nextInt() % 6);
                            if(shotPower < 3)
                                flightSteps = 13;
                            else
                                flightSteps = 8;
                        }

                        if(ballFlying && flightStep < flightSteps) {
                            ball.update();
                            flightStep ++;
                        } else if(flightStep == flightSteps) {
                            lastTick = System.currentTimeMillis();
                            if(!keeperSaved && (keeperDive != aimZone || flightSteps != 13) && (keeperDive != 5 || aimZone != 5) && (keeperDive != 5 || aimZone != 5)) {
                                playSound(4);
                                if(!awayTurn) {
                                    units[8].posY = 22;
                                    results[tally[0]] = 1;
                                    tally[1] ++;
                                } else {
                                    units[squadIdx].posY = 22;
                                    results[tally[0]] = 1;
                                    tally[2] ++;
                                }
                                shootoutPhase = 2;
                            } else {
                                playSound(0);
                                if(!awayTurn) {
                                    units[8].posY = 22;
                                    results[tally[0]] = 2;
                                } else {
                                    units[squadIdx].posY = 22;
                                    results[tally[0]] = 2;
                                }
                                shootoutPhase = 3;
                            }
                            keeperFrame = 0;
                            ballFlying = false;
                        }
                        // The scoreboard slides left 5 px per frame until it passes 71.
                        if(offsetX > 71) {
                            offsetX -= 5;
                        }

                        // Holding the aim key raises shotPower by one per frame, to at most 5. The
                        // release, handled in keyReleased, fires the shot.
                        if(charging && shotPower < 5)
                            shotPower ++;
                    }
                    if(shootoutPhase >= 2) {
                        // After a save, the ball drifts 6 px per frame: up for the top-row zones
                        // 1–3, left for zones 1 and 4, and right for zones 3 and 6. After a goal
                        // it rests at y 29, in the net.
                        if(keeperSaved) {
                            if(aimZone < 4)
                                ballY -= 6;
                            if(aimZone % 3 == 1)
                                ballX -= 6;
                            else if(aimZone % 3 == 0)
                                ballX += 6;
                        } else {
                            ballY = 29;
                        }

                        // The goal and miss animations switch frames every four ticks of the
                        // 16-tick animTick cycle.
                        if(shootoutPhase == 2) {
                            if(kickerFrame == 0 && animTick % 4 == 0)
                                kickerFrame = 5;
                            else if(animTick % 4 == 0)
                                kickerFrame = 0;
                        } else if(shootoutPhase == 3) {
                            if(animTick % 4 < 2)
                                kickerFrame = 6;
                            else
                                kickerFrame = 7;
                            if(keeperFrame == 0 && animTick % 4 == 0)
                                keeperFrame = 5;
                            else if(animTick % 4 == 0)
                                keeperFrame = 0;
                        }

                        // Two seconds after the result, the next kick starts. At ten kicks the
                        // shootout ends if the totals differ. On a tie, tally[0] drops to 8, so
                        // each sudden-death pair overwrites slots 8 and 9 and is checked again.
                        // The check runs only when the count is exactly 10.
                        if(System.currentTimeMillis() > lastTick + 2000) {
                            nextTurn();

                            if(tally[0] == 10) {
                                if(tally[1] != tally[2]) {
                                    goToScreen(0);
                                } else {
                                    tally[0] = 8;
                                }
                            }
                        }
                    }

                    animTick ++;
                    if(animTick == 16) {
                        animTick = 0;
                    }
                    repaint();
                    if(System.currentTimeMillis() - frameStart < 50) {
                        try {
                            Thread.sleep(50 - (System.currentTimeMillis() - frameStart));
                        }
                        catch(Exception it) {
                        }
                    }
                    break;
            }
        }

        // Leaving the loop (screen 4) saves progress before the midlet is destroyed.
        PlayerController.saveProgress();
        this.midlet.destroyApp(false);
    }

    @Override
    protected final void paint(Graphics g) {
        if(!paintBusy) {
            paintBusy = true;
            // Every frame clears the 96×64 screen to white (16777215) and draws in black by
            // default.
            g.setClip(0, 0, 96, 64);
            g.setColor(16777215);
            g.fillRect(0, 0, 96, 64);
            g.setColor(0);
            switch(screen) {
                case 5:
                    g.setFont(smallFont);
                    // Loading screens. The bar widths match the step counts in run: 2 px per step
                    // for 13 steps and 5 px per step for 4. The start-up load draws the title art
                    // only after loadStep passes 4, so sprites[0] and sprites[1] must be assigned
                    // by then.
                    if(loadGroup == 0) {
                        if(loadStep > 4) {
                            sprites[0].drawPart(g, 34, 1, 0, 9, 61, 23, 20, 0);
                            sprites[1].drawPart(g, 0, 0, 0, 0, 52, 64, 20, 0);
                        }
                        g.drawString("cargando", 55, 44, 20);
                        g.drawRect(60, 57, 26, 5);
                        g.fillRect(60, 57, 2 * loadStep, 5);
                    } else if(loadGroup == 1) {
                        sprites[0].drawPart(g, 34, 1, 0, 9, 61, 23, 20, 0);
                        sprites[1].drawPart(g, 0, 0, 0, 0, 52, 64, 20, 0);
                        g.drawRect(58, 57, 20, 5);
                        g.fillRect(58, 57, 5 * loadStep, 5);
                        // Match loads show both team names; drills and practice show only the
                        // loading text.
                        if(!drillMode && !practiceMode) {
                            g.drawString(cardNames[homeCard], 73, 25, 17);
                            g.drawString("VS", 73, 35, 17);
                            g.drawString(cardNames[awayCard], 73, 45, 17);
                        } else {
                            g.drawString("cargando", 55, 44, 20);
                        }
                    } else {
                        sprites[0].drawPart(g, 34, 1, 0, 9, 61, 23, 20, 0);
                        sprites[1].drawPart(g, 0, 0, 0, 0, 52, 64, 20, 0);
                        g.drawString("cargando", 55, 44, 20);
                    }

                    break;

                case 0:

                    PlayerController.paintMenu(g);

                    break;

                case 6:

                    // Shootout drawing order: background, resting ball, keeper, flying ball (its
                    // frame alternating each tick via animTick % 2), kicker (source column 0 for
                    // home, 17 for away), then the scoreboard at offsetX.
                    sprites[6].drawAt(g, 0, 0, 20, 0);
                    if(!ballFlying)
                        sprites[5].drawPart(g, ballX, ballY, 81, 108 + 18 * shotBallFrame, 9, 9, 17, 0);

                    if(!awayTurn)
                        sprites[5].drawPart(g, units[8].posX, units[8].posY, 34, 22 + 16 * keeperFrame, 33, 16, 17, 0);
                    else
                        sprites[5].drawPart(g, units[squadIdx].posX, units[squadIdx].posY, 34, 22 + 16 * keeperFrame, 33, 16, 17, 0);

                    if(ballFlying)
                        sprites[5].drawPart(g, ballX, ballY, 81, 108 + 18 * shotBallFrame + (animTick % 2) * 9, 9, 9, 17, 0);
                    if(!awayTurn)
                        sprites[5].drawPart(g, 16, 43, 0, 21 * kickerFrame, 17, 21, 20, 0);
                    else
                        sprites[5].drawPart(g, 16, 43, 17, 21 * kickerFrame, 17, 21, 20, 0);

                    sprites[5].drawPart(g, offsetX, 9, 67, 22, 25, 55, 20, 0);
                    // Results are drawn in two columns, home kicks (even r) at x 76 and away kicks
                    // (odd r) at x 85. Each pair shares a row 8 px below the last, so kicks 2 and
                    // 3 sit at y 31. The mark's source x is 40 for a goal and 47 for a miss.
                    for(byte r = 0; r < tally[0]; r ++) {
                        if(r % 2 == 0)
                            sprites[5].drawPart(g, 76, 23 + (r * 4), 40 + 7 * (results[r] - 1), 138, 7, 7, 20, 0);
                        else
                            sprites[5].drawPart(g, 85, 23 + ((r - 1) * 4), 40 + 7 * (results[r] - 1), 138, 7, 7, 20, 0);
                    }
                    // The prompt blinks for half of the 16-tick cycle. In phase 1 of a home kick,
                    // the aim cursor sits on the chosen zone and rises one pixel per power point:
                    // zone 5 with power 2 is column 1, row 1, giving x 38 and y 25.
                    if(shootoutPhase == 0) {
                        if(animTick < 8)
                            sprites[5].drawPart(g, 8, 13, 34, 0, 57, 22, 20, 0);
                    } else if(shootoutPhase == 1) {
                        if(!ballFlying && !awayTurn)
                            sprites[5].drawPart(g, 14 + (24 * ((aimZone - 1) % 3)), 14 - shotPower + (13 * (aimZone >> 2)), 67, 153 - 15 * shotPower, 15, 15, 17, 0);
                        else if(awayTurn && keeperDive == 5 && animTick < 8) {
                            sprites[5].drawPart(g, 8, 13, 34, 0, 57, 22, 20, 0);
                        }
                    }

                    // The power bar fills 3 px per point, so its 15 px box holds the maximum power
                    // of 5.
                    if(!awayTurn && shootoutPhase < 2) {
                        g.drawRect(50, 57, 15, 5);
                        g.fillRect(50, 57, 3 * shotPower, 5);
                    }

                    break;

                case 1:
                case 2:
                case 7:
                case 8:
                    // The pitch background is three stacked images placed at pitch y 0, 150 and
                    // 300. The top and bottom pieces are drawn only in the camera ranges given by
                    // the checks.
                    g.drawImage(images[1], -camX, 150 - camY, 20);
                    if(camY < 170) {
                        g.drawImage(images[0], -camX, -camY, 20);
                    } else if(camY > 240) {
                        g.drawImage(images[2], -camX, 300 - camY, 20);
                    }

                    // The goal art at pitch x 108 is drawn at the top (y 7) before the players,
                    // but at the bottom (y 415) after them, so the bottom goal frame covers
                    // players passing in front of it.
                    if(camY < 25) {
                        sprites[4].drawPart(g, 108 - camX, 7 - camY, 0, 36, 57, 20, 17, 0);
                    }

                    if(screen == 7) {
                        // Drill markers. Levels 0 and 1 place four stage markers at pitch y 335,
                        // 305, 275 and 245, using row 8 once drillStage exceeds the marker's index
                        // and row 9 before that. Levels 2 and 3 place two. Both add a column of
                        // sprites[7] markers spaced 30 px apart.
                        if(drillLevel < 2) {
                            for(byte r = 0; r < 4; r ++) {
                                if(drillStage > r) {
                                    sprites[5].drawPart(g, 105 - camX, 335 - camY - 30 * r, 15 * (r % 2), 8 * 21, 15, 21, 17, 0);
                                } else {
                                    sprites[5].drawPart(g, 105 - camX, 335 - camY - 30 * r, 15 * (r % 2), 9 * 21, 15, 21, 17, 0);
                                }
                            }
                            for(byte r = 0; r < 5; r ++) {
                                sprites[7].drawPart(g, 105 - camX, 235 - camY + 30 * r, 93, 15, 11, 12, 17, 0);
                            }
                        } else if(drillLevel < 4) {
                            for(byte r = 0; r < 2; r ++) {
                                if(drillStage > r) {
                                    sprites[5].drawPart(g, 105 - camX, 160 - camY - 30 * r, 15 * (1 - (r % 2)), 8 * 21, 15, 21, 17, 0);
                                } else {
                                    sprites[5].drawPart(g, 105 - camX, 160 - camY - 30 * r, 15 * (1 - (r % 2)), 9 * 21, 15, 21, 17, 0);
                                }
                            }
                            for(byte r = 0; r < 3; r ++) {
                                sprites[7].drawPart(g, 105 - camX, 120 - camY + 30 * r, 93, 15, 11, 12, 17, 0);
                            }
                        }
                    }
                    // the ball is drawn behind or in front of the players depending on the ball holder
                    if((homePossession && units[squadIdx].posY > ballY) || (!homePossession && units[receiver].posY > ballY)) {
                        drawBall(g);
                    }
                    for(byte m = 0; m < playerCount; m++) {
                        offsetX = (short)(units[m].posX - camX);
                        offsetY = (short)(units[m].posY - camY);

                        // Units are culled to the 96×64 view plus a 10 px margin, so partly
                        // visible sprites still draw.
                        if((offsetX > -10) && (offsetX < 106) && (offsetY > -10) && (offsetY < 74)) {
                            if(m != 7 && m != 15) {
                                // Source x is 22 px per facing direction plus 11 px per
                                // kit; the rows are 14 px per animFrame.
                                sprites[5].drawPart(g, offsetX, offsetY, 22 * units[m].facing + 11 * units[m].kit, units[m].animFrame * 14, 11, 14, 17, 0);
                                // Units in phase 7 get an icon 5 px above them, animated by
                                // alertFrame % 6.
                                if(units[m].phase == 7) {
                                    sprites[1].drawPart(g, offsetX, offsetY - 5, 86, 9 * (alertFrame % 6), 14, 9, 17, 0);
                                }
                            } else {
                                sprites[6].drawPart(g, offsetX, offsetY, 15 * units[m].kit, units[m].animFrame * 14, 15, 14, 17, 0);
                            }
                        }
                    }
                    if((homePossession && units[squadIdx].posY <= ballY) || (!homePossession && units[receiver].posY <= ballY)) {
                        drawBall(g);
                    }
                    if(camY > 240) {
                        sprites[4].drawPart(g, 108 - camX, 415 - camY, 0, 0, 57, 17, 17, 0);
                    }

                    // The charge meter is 21 px tall and fills 2 px per level from its bottom at y
                    // 52. chargeLevel is raised here in paint, so it climbs once per repaint, one
                    // per frame in run.
                    if(charging) {
                        g.drawRect(1, 31, 4, 21);

                        g.fillRect(1, 52 - 2 * chargeLevel, 4, 2 * chargeLevel);
                        if(chargeLevel < 10)
                            chargeLevel++;
                    }
                    // The control marker stays on screen: x is clamped to 3–88, and a y off the
                    // top (below -5) or bottom (above 68) is replaced by 7 or 67.
                    offsetX = (short)(units[squadIdx].posX - camX);
                    offsetY = (short)(units[squadIdx].posY - camY);
                    if(offsetX < 3)
                        offsetX = 3;
                    else if(offsetX > 88)
                        offsetX = 88;
                    if(offsetY < -5)
                        offsetY = 7;
                    else if(offsetY > 68)
                        offsetY = 67;
                    if(frameCount % 20 >= markerBlink) {
                        sprites[4].drawPart(g, offsetX, offsetY - 7, 8, 23, 8, 5, 17, 0);
                    }

                    // The pass-target arrow points at an off-screen teammate. x is pinned to 5 or
                    // 88, and arrowDir picks one of eight 9 px frames: a target above and left of
                    // the view gives 1, straight above gives 0, and one inside the view gives 4.
                    if(homePossession && targetFound && playerCount > 1) {
                        offsetX = (short)(units[passTarget].posX - camX);
                        offsetY = (short)(units[passTarget].posY - camY);

                        if(offsetX < 3) {
                            offsetX = 5;
                            arrowDir = 2;
                            if(offsetY < -5) {
                                arrowDir = 1;
                            } else if(offsetY > 64) {
                                arrowDir = 3;
                            }

                        } else if(offsetX > 88) {
                            offsetX = 88;
                            arrowDir = 6;
                            if(offsetY < -5) {
                                arrowDir = 7;
                            } else if(offsetY > 64) {
                                arrowDir = 5;
                            }
                        } else {
                            arrowDir = 4;
                            if(offsetY < -5) {
                                arrowDir = 0;
                            }
                        }
                        if(offsetY < -5)
                            offsetY = 9;
                        else if(offsetY > 64)
                            offsetY = 64;
                        sprites[0].drawPart(g, offsetX, offsetY - 9, 9 * arrowDir, 0, 9, 9, 17, 0);
                    }
                    // While the home side has the ball near the top, the shot aim is a small
                    // triangle on the top goal line at goalTargetX. Once that line scrolls off,
                    // the triangle is pinned to the top of the screen. 0xFF000000 is opaque black
                    // in DirectGraphics' ARGB colour.
                    if(homePossession && camY < 67) {

                        offsetX = (short)(goalTargetX - camX);
                        if(camY < 30) {
                            DirectUtils.getDirectGraphics(g).fillTriangle(offsetX, 35 - camY, offsetX + 1, 37 - camY, offsetX - 1, 37 - camY, 0xFF000000);
                        } else {
                            DirectUtils.getDirectGraphics(g).fillTriangle(offsetX, 3, offsetX + 1, 5, offsetX - 1, 5, 0xFF000000);
                        }
                    }

                    // The ball holder's name is written at the bottom left.
                    if(screen == 1) {
                        if(homePossession) {
                            drawText(g, units[squadIdx].title, 2, 57, 0);
                        } else {
                            drawText(g, units[receiver].title, 2, 57, 0);
                        }
                    } else if(screen == 7) {
                        if(drillLevel == 2 || drillLevel == 3) {
                            sprites[6].drawPart(g, 105 - camX, 21 - camY, 15, 42, 15, 14, 17, 0);
                        }
                        ball.paintOverlay(g);
                    } else if(screen == 2) {
                        // Banner box. A panel slides in with bannerX, and for its first eight
                        // resting frames one of three 29×54 pictures from sprites[8] is shown: the
                        // right one for away events, the middle one for home goals, throw-ins and
                        // goal kicks, and the left one otherwise.
                        if(eventPhase == 5) {
                            sprites[1].drawPart(g, bannerX, 4, 52, 0, 34, 60, 17, 0);
                            if(bannerX == 78 && chimeTime < 8) {
                                g.setColor(16777215);
                                g.fillRect(63, 6, 30, 56);

                                if(!awayScored && !awayThrowIn && !awayGoalKick) {
                                    if(!homeScored && !homeThrowIn && !homeGoalKick) {
                                        sprites[8].drawPart(g, 63, 7, 1, 0, 29, 54, 20, 0);
                                    } else {
                                        sprites[8].drawPart(g, 63, 7, 32, 0, 29, 54, 20, 0);
                                    }
                                } else {
                                    sprites[8].drawPart(g, 63, 7, 63, 0, 29, 54, 20, 0);
                                }
                            }
                            // Captions from sprites[7] follow the flags in this order: throw-in,
                            // goal kick, corner, half time, then goal or extra time.
                            if(homeThrowIn || awayThrowIn) {
                                sprites[7].drawPart(g, 29, 20, 0, 29, 50, 15, 17, 0);
                                sprites[7].drawPart(g, 30, 35, 53, 29, 52, 15, 17, 0);
                            } else if(homeGoalKick || awayGoalKick) {
                                sprites[7].drawPart(g, 29, 13, 0, 29, 50, 15, 17, 0);
                                sprites[7].drawPart(g, 29, 29, 0, 44, 17, 13, 17, 0);
                                sprites[7].drawPart(g, 29, 43, 46, 59, 56, 14, 17, 0);
                            } else if(homeCorner || awayCorner) {
                                sprites[7].drawPart(g, 30, 20, 0, 74, 59, 15, 17, 0);
                                sprites[7].drawPart(g, 30, 36, 0, 90, 61, 16, 17, 0);
                            } else if(halfTime) {
                                sprites[7].drawPart(g, 30, 16, 51, 0, 41, 14, 17, 0);
                                sprites[7].drawPart(g, 30, 30, 0, 0, 51, 14, 17, 0);
                            } else if(!homeScored && !awayScored) {
                                if(inExtraTime) {
                                    sprites[7].drawPart(g, 25, 17, 0, 0, 51, 14, 17, 0);
                                    sprites[7].drawPart(g, 25, 30, 0, 59, 44, 14, 17, 0);
                                }
                            } else if(inExtraTime) {
                                sprites[7].drawPart(g, 30, 20, 58, 14, 31, 15, 17, 0);
                                sprites[7].drawPart(g, 30, 37, 0, 44, 52, 15, 17, 0);
                            } else {
                                sprites[7].drawPart(g, 29, 20, 58, 14, 31, 15, 17, 0);
                            }
                            // match clock scaled to a 90 minute game
                            displayTime = (short)(matchSeconds * (5400 / timeLimit));
                            sprites[5].drawPart(g, hudX, 0, 67, 169, 25, 13, 20, 0);
                            // Example: with timeLimit 180 the factor is 30, so second 95 shows
                            // 2850 s, or 47:30; limits of 300 and 600 give factors 18 and 9.
                            // Single-digit minutes are shifted 4 px right.
                            if((displayTime / 60) < 10) {
                                drawText(g, Integer.toString(displayTime / 60), hudX + 8, 4, 0);
                            } else {
                                drawText(g, Integer.toString(displayTime / 60), hudX + 4, 4, 0);
                            }

                            if((displayTime / 60) < 100) {
                                if((displayTime % 60) < 10) {
                                    // A leading "0" shows 5 seconds as "05".
                                    drawText(g, "0" + Integer.toString(displayTime % 60), hudX + 14, 4, 0);
                                } else {
                                    drawText(g, Integer.toString(displayTime % 60), hudX + 14, 4, 0);
                                }
                            }

                            sprites[5].drawPart(g, hudX + 35, 0, 67, 182, 25, 13, 20, 0);
                            if(homeGoals < 10) {
                                drawText(g, Integer.toString(homeGoals), hudX + 41, 4, 0);
                            } else {
                                drawText(g, "1.", hudX + 40, 4, 0);
                            }

                            drawText(g, Integer.toString(awayGoals), hudX + 51, 4, 0);
                        } else if(eventPhase == 6) {
                            sprites[7].drawPart(g, 48, 16, 51, 0, 41, 14, 17, 0);
                            sprites[7].drawPart(g, 48, 30, 0, 0, 51, 14, 17, 0);
                        } else if(eventPhase == 8) {
                            sprites[7].drawPart(g, 25, 17, 0, 0, 51, 14, 17, 0);
                            sprites[7].drawPart(g, 25, 30, 0, 59, 44, 14, 17, 0);
                        } else if(eventPhase == 4) {
                            sprites[7].drawPart(g, 48, 4, 0, 74, 59, 15, 17, 0);
                        } else if(eventPhase == 7) {
                            // Full-time card. Page 0 shows the names and the score; later pages
                            // show five scorers each, with the minute scaled as above. Row y is 20
                            // + 8 × (r − 5 × (statPage − 1)), so goal 6 on page 2 is drawn at y
                            // 28.
                            g.setColor(16777215);
                            g.fillRect(15, 5, 66, 55);
                            g.setColor(0);

                            g.drawRect(15, 5, 66, 55);

                            if(statPage == 0) {
                                drawText(g, cardNames[homeCard], 35, 15, 0);
                                drawText(g, Integer.toString(homeGoals), 46, 24, 0);
                                drawText(g, Integer.toString(awayGoals), 46, 35, 0);
                                drawText(g, cardNames[awayCard], 35, 45, 0);
                            } else {
                                drawText(g, "marcadores", 25, 10, 0);

                                for(int r = (statPage - 1) * 5; r < 5 + (statPage - 1) * 5; r++) {
                                    if(scorers[r] != "0") {
                                        displayTime = (short)(goalTimes[r] * (5400 / timeLimit));
                                        drawText(g, Integer.toString(displayTime / 60), 20, 20 + r * 8 - (statPage - 1) * 40, 0);
                                        drawText(g, scorers[r], 32, 20 + r * 8 - (statPage - 1) * 40, 0);
                                    }
                                }
                            }
                        }
                    }

                    break;

                case 3:

                    g.setColor(16777215);
                    g.fillRect(5, 15, 86, 45);
                    g.setColor(0);
                    g.drawRect(5, 15, 86, 45);
                    drawText(g, "resume", 10, 25, 0);
                    drawText(g, "volver a men\u00fa", 10, 35, 0);
                    drawText(g, "salir", 10, 45, 0);
                    // The pause pointer steps 10 px per item over the pitch screens and 11 px,
                    // with a different icon, over the shootout.
                    if(returnScreen != 6) {
                        sprites[5].drawPart(g, 75, 20 + 10 * menuCursor, 166, 29, 9, 13, 20, 0);
                    } else {
                        sprites[5].drawPart(g, 75, 21 + 11 * menuCursor, 81, 144, 9, 9, 20, 0);
                    }

                    break;
            }
            paintBusy = false;
        }
    }

    /**
     * Draws the ball at its pitch position minus the camera. When the ball is airborne, a shadow
     * is offset ballHeight pixels left and down, so height 5 puts it 5 px left and 5 px below. The
     * ball's own frame alternates with PlayerController.toggle.
     */
    private final void drawBall(Graphics g) {
        ballScreenX = (short)(ballX - camX);
        ballScreenY = (short)(ballY - camY);

        if(ballHeight != 0) {
            sprites[4].drawPart(g, ballScreenX - ballHeight, ballScreenY + ballHeight, 8, 18, 9, 5, 17, 0);
        }

        sprites[4].drawPart(g, ballScreenX, ballScreenY, 0, 18 + PlayerController.toggle * 7, 7, 7, 17, 0);
    }

    /**
     * drawOrder becomes a permutation of all 32 cards with homeCard first. drawOrder[cupRound] then
     * picks the opponent.
     */
    private final void shuffleOrder() {
        // Rejection sampling: each slot draws 0–31 and redraws while the value already appears in
        // an earlier slot. Slot 31 has only one free value left, so it needs 32 draws on average.
        drawOrder[0] = homeCard;

        for(byte d = 1; d < 32; d++) {
            unique = false;

            while(!unique) {
                unique = true;

                drawOrder[d] = (byte)(abs(random.nextInt() % 32));

                for(byte f = 0; f < d; f++) {
                    if(drawOrder[f] == drawOrder[d])
                        unique = false;
                }

            }

        }
    }

    /**
     * Drill setup. Units 0 and 1 enter phase 13, and unit 0 faces up with control. The level
     * chooses the scene: levels 0 and 1 start near the bottom with unit 0 at (85, 372), levels 2
     * and 3 start mid-pitch, and levels 4 and 5 use a single unit at (105, 242). Levels 0 and 2
     * run one unit, 1 and 3 run two.
     */
    final void setupDrill() {
        drillStage = 0;
        restartType = 0;
        sprinting = false;
        ballMoving = false;
        turnRight = 0;
        turnLeft = 0;
        homePossession = true;
        showInstructions = true;
        drillGoal = false;

        for(byte i = 0; i < 2; i ++) {
            units[i].state = 1;
            units[i].phase = 13;
        }

        units[0].facing = 2;
        units[0].role = 0;

        units[1].role = 1;
        units[15].state = 1;

        squadIdx = 0;

        switch(drillLevel) {
            case 0:
            case 1:
                playerCount = (byte)(drillLevel + 1);
                camX = 57;
                camY = 345;
                units[0].posX = 85;
                units[0].posY = 372;
                units[1].posX = 110;
                units[1].posY = 150;
                break;

            case 2:
            case 3:
                playerCount = (byte)(drillLevel - 1);
                camX = 67;
                camY = 195;
                units[0].posX = 135;
                units[0].posY = 227;
                units[1].posX = 85;
                units[1].posY = 90;
                break;

            case 4:
            case 5:
                playerCount = 1;
                camX = 57;
                camY = 210;
                units[0].posX = 105;
                units[0].posY = 242;
                break;
        }

    }

    /**
     * Copies one card's 88 bytes into a team block (team 0 → units 0–7, team 1 → units 8–15). Each
     * player gets sprint, tackling and energy from its first three bytes, a position label from
     * its order on the card, and an eight-character name from the next eight bytes, one char per
     * byte.
     */
    private final void loadCards(int cardIdx, int team) {
        int c = 0;
        for(int d = team * 8; d < (team + 1) * 8; d++) {
            units[d].sprint = cardData[cardIdx * 88 + c * 11];
            units[d].tackling = cardData[cardIdx * 88 + c * 11 + 1];
            units[d].energy = cardData[cardIdx * 88 + c * 11 + 2];
            if(c < 2) {
                units[d].subtitle = "cf";
            } else if(c == 2) {
                units[d].subtitle = "lm";
            } else if(c == 3) {
                units[d].subtitle = "cm";
            } else if(c == 4) {
                units[d].subtitle = "rm";
            } else if(c <= 6) {
                units[d].subtitle = "dh";
            } else {
                units[d].subtitle = "gk";
            }
            // sprint comes from a signed byte: 0–79 gives speed 2 and 80–127 gives 3.
            units[d].speed = (byte)(2 + units[d].sprint / 80);
            char[] chars = new char[8];
            for(int e = 0; e < 8; e++)
                chars[e] = (char)(cardData[cardIdx * 88 + c * 11 + 3 + e]);
            units[d].title = "" + chars[0] + chars[1] + chars[2] + chars[3] + chars[4] + chars[5] + chars[6] + chars[7];
            c++;
        }
    }

    /**
     * Team names start after the 32 card blocks (32 × 88 = 2816) and take nine bytes each.
     * Negative bytes are shifted by 256, so those characters land in 128–255, the range drawChar's
     * extra glyph codes use.
     */
    final void loadCardNames() {
        seed = 1234;
        for(byte c = 0; c < 32; c++) {
            char[] chars = new char[9];
            for(byte f = 0; f < 9; f++) {
                if(cardData[32 * 88 + c * 9 + f] < 0)
                    chars[f] = (char)(256 + cardData[32 * 88 + c * 9 + f]);
                else
                    chars[f] = (char)(cardData[32 * 88 + c * 9 + f]);
            }
            cardNames[c] = "" + chars[0] + chars[1] + chars[2] + chars[3] + chars[4] + chars[5] + chars[6] + chars[7] + chars[8];
        }
    }

    /**
     * Chooses passTarget and passDx/passDy for the controlled player from its facing. If no one
     * qualifies, passDx/passDy stay the plain facing vector used by launchPass.
     */
    private final void pickPassTarget(int mode) {
        targetFound = false;
        bestDist = 1000;
        facing = units[squadIdx].facing;
        passDx = directions[facing * 2];
        passDy = directions[facing * 2 + 1];

        // In a match only the eight home units are candidates; elsewhere the first playerCount
        // units are. The keeper (7) and the passer itself are skipped.
        if(screen == 1)
            scanCount = 8;
        else
            scanCount = playerCount;

        for(byte b = 0; b < scanCount; b++) {
            if(b != squadIdx && b != 7) {
                dx = (short)(units[b].posX - units[squadIdx].posX);
                dy = (short)(units[b].posY - units[squadIdx].posY);
                nearest = isqrt(dx * dx + dy * dy);

                // distance is |facing| × |offset|, with |facing| taken by isqrt, which gives 1 for
                // straight and diagonal facings alike. The percentage can therefore exceed 100 on
                // diagonals: facing 1 with dx 30, dy −30 gives 100 × 60 / 42 = 142.
                distance = isqrt(directions[facing * 2] * directions[facing * 2] + directions[facing * 2 + 1] * directions[facing * 2 + 1]) * nearest;

                // cosine between facing and the teammate, in percent
                if(distance != 0) {
                    alignment = (short)(100 * (directions[facing * 2] * dx + directions[facing * 2 + 1] * dy) / distance);
                }

                // Mode 0 takes the closest teammate above 80, about 37° either side of the facing;
                // mode 1 takes the closest between 11 and 80. Example: facing 2 with dx 10, dy −40
                // gives nearest 41 and alignment 97, a mode 0 candidate.
                if(mode == 0 && alignment > 80) {
                    if(nearest < bestDist) {
                        targetFound = true;
                        bestDist = (short)nearest;
                        passDx = dx;
                        passDy = dy;
                        passTarget = b;
                    }
                } else if(mode == 1 && alignment <= 80 && alignment > 10 && nearest < bestDist) {
                    targetFound = true;
                    bestDist = (short)nearest;
                    passDx = dx;
                    passDy = dy;
                    passTarget = b;
                }
            }
        }
    }

    /**
     * Starts a home pass from the picked vector. The passer shows kick frame 1 (the keeper frame
     * 12), and the ball heads along passDx/passDy. With a found target the flight lasts distance /
     * 8 steps, so a 41 px pass takes 5; without one, the ball goes 7 steps along the facing.
     */
    final void launchPass() {
        if(squadIdx != 7) {
            units[squadIdx].animFrame = 1;
        } else {
            units[squadIdx].animFrame = 12;
        }

        PlayerController.ballDx = passDx;
        PlayerController.ballDy = passDy;
        PlayerController.dirIndex = 2 * units[squadIdx].facing;

        if(targetFound) {
            nearest = isqrt(PlayerController.ballDx * PlayerController.ballDx + PlayerController.ballDy * PlayerController.ballDy);
            PlayerController.maxSteps = (byte)(nearest >> 3);
        } else {
            PlayerController.maxSteps = 7;
        }
        playSound(0);
    }

    /**
     * Away pass from passerIdx to the nearest away teammate: direction 0 looks for teammates with
     * y at or below the passer's, 1 for those at or above.
     */
    final void awayPass(int passerIdx, int direction) {

        clearance = true;
        PlayerController.kickMode = 0;
        PlayerController.stepCount = 0;
        PlayerController.kickSpeed = 8;
        ballMoving = true;
        bestDist = 1000;
        units[passerIdx].animFrame = 1;

        // Among the other away units on the allowed side, the nearest becomes passTarget, and the
        // ball is aimed 10 px beyond it in that unit's own dy direction. If no teammate qualifies,
        // passTarget and the static ball vector keep their earlier values.
        for(byte b = 8; b < 16; b++) {
            if(b != passerIdx) {
                dx = (short)(units[b].posX - units[passerIdx].posX);
                dy = (short)(units[b].posY - units[passerIdx].posY);

                nearest = isqrt(dx * dx + dy * dy);
                if((direction == 0 && units[b].posY <= units[passerIdx].posY || direction == 1 && units[b].posY >= units[passerIdx].posY) && nearest < bestDist) {
                    bestDist = (short)nearest;
                    PlayerController.ballDx = dx;
                    if(units[b].dy == 1) {
                        PlayerController.ballDy = (short)(dy + 10);
                    } else if(units[b].dy == -1) {
                        PlayerController.ballDy = (short)(dy - 10);
                    } else {
                        PlayerController.ballDy = dy;
                    }
                    passTarget = b;
                }
            }
        }
        receiver = passTarget;
        // The flight takes distance / 6 steps, more than the distance / 8 of home passes: a 60 px
        // pass takes 10 steps.
        nearest = isqrt(PlayerController.ballDx * PlayerController.ballDx + PlayerController.ballDy * PlayerController.ballDy);
        PlayerController.maxSteps = (byte)(nearest / 6);

        units[passerIdx].carrying = false;
        units[passerIdx].phase = 0;
        playSound(0);
    }

    /**
     * Home shot at (goalTargetX, 20) on the top line. maxSteps is distance / 8, plus 1–3 extra
     * steps for energy below 75. Example: ball at (100, 100) with target 104 gives dx 4, dy −80
     * and distance 80, so 10 steps, and energy 60 adds 2 for 12.
     */
    final void aimAtGoal() {
        ballFlying = true;
        PlayerController.kickMode = 2;
        sprinting = false;

        if(squadIdx != 7)
            units[squadIdx].animFrame = 6;
        else
            units[squadIdx].animFrame = 12;

        units[squadIdx].phase = 0;
        shotPower = units[squadIdx].energy;

        PlayerController.ballDx = (short)(goalTargetX - ballX);
        PlayerController.ballDy = (short)(20 - ballY);
        shotDist = isqrt(PlayerController.ballDx * PlayerController.ballDx + PlayerController.ballDy * PlayerController.ballDy);
        PlayerController.maxSteps = (byte)(shotDist >> 3);

        // weaker shooters need more steps to reach the goal
        if(shotPower < 55) {
            PlayerController.maxSteps += 3;
        } else if(shotPower < 65) {
            PlayerController.maxSteps += 2;
        } else if(shotPower < 75) {
            PlayerController.maxSteps ++;
        }
    }

    /**
     * Away shot toward (goalTargetX, 430), below the bottom line, using the same step formula and
     * energy table as aimAtGoal. The shooter gives up the ball and sound 1 plays.
     */
    final void awayShot(int shooterIdx) {
        units[shooterIdx].animFrame = 5;
        ballFlying = true;
        PlayerController.kickMode = 2;
        ballMoving = true;

        shotPower = units[shooterIdx].energy;

        PlayerController.ballDx = (short)(goalTargetX - ballX);
        PlayerController.ballDy = (short)(430 - ballY);

        shotDist = isqrt(PlayerController.ballDx * PlayerController.ballDx + PlayerController.ballDy * PlayerController.ballDy);
        PlayerController.maxSteps = (byte)(shotDist >> 3);

        if(shotPower < 55) {
            PlayerController.maxSteps += 3;
        } else if(shotPower < 65) {
            PlayerController.maxSteps += 2;
        } else if(shotPower < 75) {
            PlayerController.maxSteps ++;
        }

        units[shooterIdx].carrying = false;
        units[shooterIdx].phase = 0;

        playSound(1);
    }

    /**
     * Straight pass from unit1 to unit2 with kickMode 3, used for throw-ins. The flight lasts
     * distance / 8 steps, so an 80 px throw takes 10.
     */
    private final void passBall(int unit1, int unit2) {
        PlayerController.kickMode = 3;
        PlayerController.stepCount = 0;
        ballMoving = true;

        PlayerController.ballDx = (short)(units[unit2].posX - units[unit1].posX);
        PlayerController.ballDy = (short)(units[unit2].posY - units[unit1].posY);

        nearest = isqrt(PlayerController.ballDx * PlayerController.ballDx + PlayerController.ballDy * PlayerController.ballDy);
        PlayerController.maxSteps = (byte)(nearest >> 3);
    }

    /**
     * Picks a new home outfield player (0–6) for control, searching in up to three passes with the
     * gap starting at 127.
     */
    private final void switchToNearest() {
        sliding = false;
        int gap = 127;
        byte pick = squadIdx;
        for(byte i = 0; i < 8; i ++) {
            units[i].role = 1;

            // Pass 1 looks at outfield teammates level with or below the ball (y > ballY − 5) and
            // within 25 px sideways, taking the smallest y gap. Pass 2 drops the sideways limit,
            // and pass 3 takes any of units 0–6 by the smallest |y| gap. Each later pass runs only
            // if the earlier ones kept the current player, who is never re-picked. Example: with
            // the ball at (100, 200), a unit at (110, 240) wins over one at (60, 210), which is 40
            // px sideways.
            if(i != pick && i < 7 && units[i].posY > ballY - 5 && abs(units[i].posX - ballX) < 25 && units[i].posY - ballY < gap) {
                pick = i;
                gap = units[i].posY - ballY;
            }
        }

        if(pick == squadIdx) {
            for(byte i = 0; i < 8; i ++) {
                if(i != pick && i < 7 && units[i].posY > ballY - 5 && units[i].posY - ballY < gap) {
                    pick = i;
                    gap = abs(units[i].posY - ballY);
                }
            }
        }

        if(pick == squadIdx) {
            for(byte i = 0; i < 8; i ++) {
                if(i != pick && i < 7 && abs(units[i].posY - ballY) < gap) {
                    pick = i;
                    gap = abs(units[i].posY - ballY);
                }
            }
        }

        // Every role is set to 1 here. run marks the new controlled player with 0 on its next
        // frame.
        squadIdx = pick;
        for(byte o = 0; o < 8; o++)
            units[o].role = 1;
    }

    /**
     * Zeroes the ten per-side counters. resetLevel and the end of the banner step call it, so each
     * restart begins from zero.
     */
    final void resetCounters() {
        homeGuards = 0;
        homeTrackers = 0;
        homeForwardChallengers = 0;
        homeMidfieldChallengers = 0;
        homeDefenderChallengers = 0;
        awayGuards = 0;
        awayTrackers = 0;
        awayForwardChallengers = 0;
        awayMidfieldChallengers = 0;
        awayDefenderChallengers = 0;
    }

    /**
     * Clears every pass, lob, kick, volley and charge flag, plus chargeLevel. resetLevel and the
     * end of the banner step call it.
     */
    final void clearFlags() {
        passing = false;
        ballMoving = false;
        lobbing = false;
        longKick = false;
        clearance = false;
        chargeLevel = 0;
        ballFlying = false;
        crossing = false;
        volleyHigh = false;
        volleyLow = false;
        targetFound = false;
        charging = false;
    }

    /**
     * Alternates the kicker. After a home kick, the away kick begins in phase 1, where the player
     * only chooses a dive; after an away kick, the home kick begins in phase 0, waiting for an aim
     * key. The ball, the keeper dive (back to 5), power and countdown are reset, and tally[0]
     * counts the kick.
     */
    private final void nextTurn() {
        if(awayTurn) {
            awayTurn = false;
            shootoutPhase = 0;
        } else {
            awayTurn = true;
            shootoutPhase = 1;
        }

        flightStep = 0;
        keeperSaved = false;
        ballX = 37;
        ballY = 53;
        shotBallFrame = 2;
        aimZone = 0;
        keeperDive = 5;
        shotPower = 0;
        saveFrame = 0;
        keeperFrame = 0;
        shotCountdown = 30;
        kickerFrame = 0;
        tally[0] ++;
    }

    // integer square root
    final int isqrt(int n) {
        // Digit-by-digit method over base-4 digits, starting at 4^8 = 0x10000. It is exact for 0 ≤
        // n < 4^9 = 262144, which covers a dx of 210 together with a dy of 430 (about 229000).
        // isqrt(1700) is 41, since 41² = 1681; a negative n returns 0.
        int k = 0;
        for(int s = 0x10000; s != 0; s >>= 2) {
            int r = k + s;
            k >>= 1;
            if(r <= n) {
                n -= r;
                k += s;
            }
        }
        return k;
    }

    final int abs(int x) {
        return x >= 0 ? x : -x;
    }

    /**
     * Draws s glyph by glyph from the font in sprites[2], starting at (x, y). textX advances by
     * drawChar's per-glyph widths, and status picks the 5 px column of the glyph sheet.
     */
    final void drawText(Graphics g, String s, int x, int y, int status) {

        byte t = 0;
        textX = x;
        textY = y;
        while(t < s.length()) {

            drawChar(g, s.charAt(t), status);
            t ++;

            g.setClip(0, 0, 96, 64);
        }
    }

    private final void drawChar(Graphics g, int c, int status) {
        int code = c & 0xff;
        if(code >= 'A' && code <= 'Z')
            code += 32;

        if(code == ' ') {
            textX += 3;
            return;
        }
        if(code == 'c' || code == 'f' || code == 'e' || code == 'l') {
            sprites[2].drawPart(g, textX, textY, 5 * status, 6 + 5 * (code - 'a'), 5, 5, 20, 0);
            textX += 4;
            return;
        }
        if(code == 'i') {
            sprites[2].drawPart(g, textX, textY - 1, 1 + 5 * status, 0, 4, 6, 20, 0);
            textX += 3;
            return;
        }
        if(code == 'm' || code == 'w' || code == 'n' || code == 'q') {
            sprites[2].drawPart(g, textX, textY, 5 * status, 6 + 5 * (code - 'a'), 5, 5, 20, 0);
            textX += 6;
            return;
        }
        if(code >= '0' && code <= '9') {
            sprites[2].drawPart(g, textX, textY, 1 + 5 * status, 141 + 5 * (code - '0'), 4, 5, 20, 0);
            textX += 4;
            return;
        }
        if(code == '.') {
            sprites[2].drawPart(g, textX, textY, 2 + 5 * status, 136, 3, 5, 20, 0);
            textX += 3;
            return;
        }
        if(code == '*') {
            sprites[2].drawPart(g, textX, textY, 5 * status, 191, 5, 5, 20, 0);
            textX += 6;
            return;
        }
        if(code == 225) {
            sprites[2].drawPart(g, textX, textY - 1, 5 * status, 221, 5, 6, 20, 0);
            textX += 5;
            return;
        }
        if(code == 233) {
            sprites[2].drawPart(g, textX, textY - 2, 5 * status, 227, 5, 7, 20, 0);
            textX += 5;
            return;
        }
        if(code == 243) {
            sprites[2].drawPart(g, textX, textY - 1, 5 * status, 234, 5, 6, 20, 0);
            textX += 5;
            return;
        }
        if(code == 241) {
            sprites[2].drawPart(g, textX, textY - 1, 5 * status, 240, 5, 6, 20, 0);
            textX += 6;
            return;
        }
        if(code == 250) {
            sprites[2].drawPart(g, textX, textY - 1, 5 * status, 246, 5, 6, 20, 0);
            textX += 5;
            return;
        }
        if(code == 237) {
            sprites[2].drawPart(g, textX, textY - 1, 5 * status, 252, 5, 6, 20, 0);
            textX += 4;
            return;
        }
        if(code == 161) {
            sprites[2].drawPart(g, textX, textY, 5 * status, 216, 5, 5, 20, 0);
            textX += 5;
            return;
        }
        if(code == ',') {
            sprites[2].drawPart(g, textX, textY, 5 * status, 211, 5, 5, 20, 0);
            textX += 5;
            return;
        }
        sprites[2].drawPart(g, textX, textY, 5 * status, 6 + 5 * (code - 'a'), 5, 5, 20, 0);
        textX += 5;
    }

    /**
     * Only keys 5 and 6 auto-repeat, as fresh presses, so holding either one keeps turning the
     * player.
     */
    @Override
    protected final void keyRepeated(int keyCode) {
        switch(keyCode) {
            case Canvas.KEY_NUM5:
                keyPressed(keyCode);
                break;

            case Canvas.KEY_NUM6:
                keyPressed(keyCode);
                break;

        }
    }

    /**
     * On play screens, any release stops turning, and releasing 8 after a charge starts a lob
     * along the player's facing. In the shootout, releasing the aim key on a home kick fires the
     * shot: power below 3 gives the slow 13-frame flight, and the keeper picks a random dive of
     * 1–6 at that moment.
     */
    @Override
    protected final void keyReleased(int keyCode) {
        if(screen == 1 || screen == 7 || screen == 8) {
            turnLeft = 0;
            turnRight = 0;
            if(keyCode == Canvas.KEY_NUM8 && charging) {
                charging = false;
                lobbing = true;
                sprinting = false;
                kickDir = units[squadIdx].facing;
                units[squadIdx].phase = 0;
                playSound(0);
            }
        } else {
            if(!awayTurn && !ballFlying && screen == 6 && shootoutPhase < 2 && keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM6) {
                charging = false;
                ballFlying = true;
                playSound(1);
                units[squadIdx].phase = 0;
                flightStep = 0;

                if(shotPower < 3)
                    flightSteps = 13;
                else
                    flightSteps = 8;

                keeperDive = (byte)(abs(random.nextInt() % 6) + 1);
            }
        }
    }

    /**
     * Routes keys by screen. -7 opens the pause menu from drills, play and the shootout, storing
     * returnScreen. In menus, -1 and -2 work alongside keys 2/4 and 8/6 as up and down.
     */
    @Override
    protected final void keyPressed(int keyCode) {
        switch(screen) {
            case 7:
                // In drills, -7 pauses and every other key goes to the ball controller's onKey.
                if(keyCode == -7) {
                    menuCursor = 0;
                    menuScroll = 0;
                    menuSelect = 0;
                    returnScreen = 7;
                    screen = 3;
                } else {
                    ball.onKey(keyCode);
                }

                break;

            case 2:

                // Set-piece keys only push eventTimer past the threshold that run checks, so the
                // restart itself happens in run on the next frame. A home throw needs key 4 while
                // the controlled player stands still (10), home goal kicks and corners take 16,
                // and a kickoff takes 11. Any key on the goal step skips the camera scroll.
                switch(eventPhase) {
                    case 0:
                        if(homeScored) {
                            awayKickoff = true;
                            homePossession = false;
                        } else {
                            homeKickoff = true;
                            homePossession = true;
                        }

                        resetLevel(0);
                        eventPhase = 4;

                        break;

                    case 1:

                        if(homeThrowIn && units[squadIdx].dx == 0 && units[squadIdx].dy == 0 && keyCode == Canvas.KEY_NUM4) {
                            eventTimer = 10;
                        }
                        break;

                    case 2:

                        if(homeGoalKick && (keyCode == Canvas.KEY_NUM7 || keyCode == Canvas.KEY_NUM4))
                            eventTimer = 16;
                        break;

                    case 3:

                        if(homeCorner && (keyCode == Canvas.KEY_NUM7 || keyCode == Canvas.KEY_NUM4 || keyCode == 46)) {
                            eventTimer = 16;
                        }
                        break;

                    case 4:

                        if(keyCode == Canvas.KEY_NUM4)
                            eventTimer = 11;

                        break;

                    case 6:

                        // Leaving half time clears halfTimePending, so the second half cannot
                        // trigger another break, and the away side kicks off.
                        halfTime = false;
                        halfTimePending = false;
                        awayKickoff = true;
                        eventTimer = 0;
                        eventPhase = 4;
                        break;

                    case 7:

                        // Full-time paging. The scorer page appears only if someone scored, and
                        // the second page only with more than five goals. After that, the key
                        // leaves for the title menu in exhibition or continues the cup.
                        if(statPage == 0 && (homeGoals != 0 || awayGoals != 0)) {
                            statPage = 1;
                        } else if(statPage == 1 && goalCount > 5) {
                            statPage = 2;
                        } else if(exhibitionMode) {
                            goToScreen(0);
                        } else if(cupMode) {
                            goToScreen(1);
                        }

                        break;

                    case 8:

                        // Start of extra time: the break is re-armed for the extra-time half, and
                        // the home side kicks off.
                        halfTimePending = true;
                        homeKickoff = true;
                        eventTimer = 0;
                        eventPhase = 4;

                        break;
                }
                break;

            case 3:

                // Pause menu, cursor 0–2: 0 resumes returnScreen, 1 returns to the menu through
                // goToScreen, and 2 sets screen 4, which ends run's loop.
                if((keyCode == -1 || keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM4) && menuCursor > 0) {
                    menuCursor --;
                } else if((keyCode == -2 || keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.KEY_NUM6) && menuCursor < 2) {
                    menuCursor ++;
                } else if(keyCode == -7 || keyCode == Canvas.KEY_NUM5) {
                    if(menuCursor == 0) {
                        screen = returnScreen;
                    } else if(menuCursor == 1) {
                        goToScreen(0);
                        return;
                    } else if(menuCursor == 2) {
                        screen = 4;
                    }

                    menuCursor = 0;
                    menuScroll = 0;
                }
                break;

            case 1:
            case 8:

                switch(keyCode) {

                    case -7:

                        menuCursor = 0;
                        menuScroll = 0;
                        menuSelect = 0;
                        returnScreen = screen;
                        screen = 3;

                        break;

                    case Canvas.KEY_NUM1:

                        // Key 1 toggles sprinting for outfield players. Turning it off restores
                        // walking frame 2 and stride 2.
                        if(squadIdx != 7) {
                            if(sprinting) {
                                sprinting = false;
                                units[squadIdx].animFrame = 2;
                                PlayerController.stride = 2;
                            } else {
                                sprinting = true;
                            }
                        }

                        break;

                    case Canvas.KEY_NUM4:

                        // Key 4 with a still ball at home feet. In the attacking wide areas (y
                        // below 85, x under 45 or over 165) it crosses along facing 0 from the
                        // left or facing 4 from the right; elsewhere it passes to the picked
                        // target unless sliding. Without the ball, or while it moves, key 4 starts
                        // a slide tackle. The break inside the first branch keeps a pass from also
                        // starting a slide.
                        if(!ballMoving && homePossession) {
                            if(units[squadIdx].posY < 85 && (units[squadIdx].posX < 45 || units[squadIdx].posX > 165)) {
                                if(units[squadIdx].posX < 45) {
                                    charging = false;
                                    crossing = true;
                                    sprinting = false;
                                    kickDir = 0;
                                    curve = 0;
                                    playSound(0);
                                } else if(units[squadIdx].posX > 165) {
                                    charging = false;
                                    crossing = true;
                                    sprinting = false;
                                    kickDir = 4;
                                    curve = 0;
                                    playSound(0);
                                }
                            } else if(!sliding) {
                                passing = true;
                                launchPass();
                            }
                            sprinting = false;
                            units[squadIdx].phase = 0;
                            break;
                        }

                        sliding = true;
                        if(squadIdx != 7)
                            units[squadIdx].animFrame = 11;
                        units[squadIdx].slideTicks = 1;

                        break;

                    case Canvas.KEY_NUM5:

                        // Without a lob in progress, key 5 turns left; during a lob it bends curve
                        // instead.
                        if(!sliding) {
                            if(!lobbing) {
                                turnLeft = 1;
                                turnRight = 0;
                            } else if(units[squadIdx].facing < 5) {
                                // Curve stays within -1..1 and can only change while
                                // PlayerController.kickSpeed is above 7. Which key raises it depends
                                // on whether the facing is below 5.
                                if(curve < 1 && PlayerController.kickSpeed > 7)
                                    curve ++;
                            } else if(curve > -1 && PlayerController.kickSpeed > 7) {
                                curve --;
                            }
                        }

                        break;

                    case Canvas.KEY_NUM6:

                        if(!sliding) {
                            if(!lobbing) {
                                turnRight = 1;
                                turnLeft = 0;
                            } else if(units[squadIdx].facing < 5) {
                                if(curve > -1 && PlayerController.kickSpeed > 7)
                                    curve --;
                            } else if(curve < 1 && PlayerController.kickSpeed > 7) {
                                curve ++;
                            }
                        }

                        break;

                    case Canvas.KEY_NUM7:

                        // Key 7 with a still ball at home feet: a long kick upfield from the own
                        // half (y > 225), a shot above y 110, and between the two a lob toward
                        // facing 2, with curve −1 on the left wing and 1 on the right. With the
                        // ball moving and within 6 px on both axes, it volleys: height 3–5 gives
                        // the low volley, 6 or more the high one. Without possession, it switches
                        // control through switchToNearest.
                        if(homePossession) {
                            if(!ballMoving) {
                                if(units[squadIdx].posY > 225) {
                                    longKick = true;
                                    curve = 0;
                                    sprinting = false;
                                    kickDir = 2;
                                    playSound(0);
                                    break;
                                }
                                if(units[squadIdx].posY < 110) {
                                    aimAtGoal();
                                    playSound(1);
                                    break;
                                }
                                lobbing = true;
                                sprinting = false;
                                kickDir = 2;
                                chargeLevel = 8;
                                if(ballX < 45)
                                    curve = -1;
                                else if(ballX > 165)
                                    curve = 1;
                                units[squadIdx].phase = 0;
                                playSound(0);
                                break;
                            }
                            if(abs(ballY - units[squadIdx].posY) < 6 && abs(ballX - units[squadIdx].posX) < 6 && !volleyHigh && !volleyLow) {
                                sprinting = false;
                                if(ballHeight >= 3 && ballHeight <= 5) {
                                    volleyLow = true;
                                    kickDir = 2;
                                    units[squadIdx].animFrame = 7;
                                    playSound(1);
                                } else if(ballHeight >= 6) {
                                    volleyHigh = true;
                                    kickDir = 2;
                                    units[squadIdx].animFrame = 10;
                                    playSound(1);
                                }
                            }
                            break;
                        }
                        switchToNearest();

                        break;

                    case Canvas.KEY_NUM8:

                        // Key 8 starts charging only when the home side has a still ball. The
                        // release in keyReleased starts the lob.
                        if(homePossession && !ballMoving) {
                            charging = true;
                            curve = 0;
                        }

                        break;
                }

                break;

            case 6:

                // -6 abandons the shootout for the menu. In phase 0, keys 1–6 choose the home zone
                // and start the power charge. In phase 1 of an away kick, the first key pressed
                // sets the dive as keyCode − KEY_NUM0 while it is still 5, so keys 1–6 give dives
                // 1–6 and later keys are ignored.
                if(keyCode == -6) {
                    goToScreen(0);
                    return;
                }
                if(keyCode == -7) {
                    menuCursor = 0;
                    menuScroll = 0;
                    menuSelect = 0;
                    returnScreen = screen;
                    screen = 3;
                    return;
                }

                if(shootoutPhase == 0) {
                    if(keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM6) {
                        if(!awayTurn) {
                            // Keys 1–6 give zones 1–6.
                            aimZone = (byte)(keyCode - Canvas.KEY_NUM0);
                            charging = true;
                            chargeStart = System.currentTimeMillis();
                        }
                        shootoutPhase = 1;
                    }
                } else if(shootoutPhase == 1 && awayTurn && keeperDive == 5) {
                    keeperDive = (byte)(keyCode - Canvas.KEY_NUM0);
                }
                break;

            case 0:

                // Up and down move menuCursor before the subScreen handler clamps it to that
                // list's range: 0–5 on the main menu, 0–2 in submenus, 0–6 in the drill list. -6
                // jumps back to the main menu, resets everything and sets panelWidth to its full
                // 94.
                if(keyCode == -1 || keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM4) {
                    menuCursor --;
                    keyBlink = 1;
                } else if(keyCode == -2 || keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.KEY_NUM6) {
                    menuCursor ++;
                    keyBlink = 1;
                } else if(keyCode == -6) {
                    subScreen = 1;
                    drillMode = false;
                    practiceMode = false;
                    menuScroll = 0;
                    menuCursor = 0;
                    menuSelect = 0;
                    exhibitionMode = false;
                    cupMode = false;
                    resetLevel(2);
                    panelWidth = 94;
                    return;
                }
                switch(subScreen) {
                    case 0:

                        if(menuSelect == 0) {
                            menuSelect = 1;
                        }
                        break;

                    case 1:

                        if(menuCursor < 0)
                            menuCursor = 0;
                        else if(menuCursor > 5)
                            menuCursor = 5;

                        if(menuSelect == 0 && (keyCode == -7 || keyCode == Canvas.KEY_NUM5)) {
                            menuSelect = 1;
                        }
                        break;

                    case 2:

                        // Team picker. Confirming the home pick loads its card and preselects the
                        // next card as the opponent; exhibition then switches to the away pick,
                        // while the cup confirms at once. The away pick confirms only a card
                        // different from the home one. Keys 4/6 (or -1/-2) step through cards,
                        // wrapping within 0–31, and key 2 opens the squad view of the current
                        // card.
                        if(menuSelect == 0 && (keyCode == -7 || keyCode == Canvas.KEY_NUM5)) {
                            if(!awayTurn) {
                                if(exhibitionMode) {
                                    awayTurn = true;
                                } else if(cupMode) {
                                    menuSelect = 1;
                                }
                                loadCards(homeCard, 0);
                                awayCard = (byte)((homeCard + 1) % 32);
                            } else if(awayCard != homeCard) {
                                menuSelect = 1;
                                loadCards(awayCard, 1);
                            }
                        } else if(keyCode == Canvas.KEY_NUM4 || keyCode == -1) {
                            if(!awayTurn) {
                                homeCard --;
                                if(homeCard < 0) {
                                    homeCard = 31;
                                }
                            } else {
                                awayCard --;
                                if(awayCard < 0)
                                    awayCard = 31;
                            }
                        } else if(keyCode == Canvas.KEY_NUM6 || keyCode == -2) {
                            if(!awayTurn) {
                                homeCard ++;
                                if(homeCard > 31) {
                                    homeCard = 0;
                                }
                            } else {
                                awayCard ++;
                                if(awayCard > 31)
                                    awayCard = 0;
                            }
                        } else if(keyCode == Canvas.KEY_NUM2) {
                            if(!awayTurn) {
                                viewCard = homeCard;
                                loadCards(viewCard, 0);
                            } else {
                                viewCard = awayCard;
                                loadCards(viewCard, 1);
                            }
                            viewPlayer = 0;
                            subScreen = 3;
                        }
                        break;

                    case 3:
                        // viewPlayer moves through the eight players of the viewed card, and
                        // select returns to the picker.
                        if(keyCode == -1 || keyCode == Canvas.KEY_NUM2) {
                            if(viewPlayer > 0) {
                                viewPlayer --;
                            }
                        } else if(keyCode == -2 || keyCode == Canvas.KEY_NUM8) {
                            if(viewPlayer < 7) {
                                viewPlayer ++;
                            }
                        } else if(keyCode == -7 || keyCode == Canvas.KEY_NUM5) {
                            subScreen = 2;
                        }
                        break;

                    case 4:
                    case 6:
                    case 7:
                    case 12:

                        if(menuCursor < 0)
                            menuCursor = 0;
                        else if(menuCursor > 2)
                            menuCursor = 2;

                        if(menuSelect == 0 && (keyCode == -7 || keyCode == Canvas.KEY_NUM5)) {
                            menuSelect = 1;
                        }
                        break;

                    case 5:

                        // While cupRound is 1, key 1 redraws the whole order.
                        if(keyCode == Canvas.KEY_NUM1 && cupRound == 1) {
                            shuffleOrder();
                        } else if(keyCode == -7 || keyCode == Canvas.KEY_NUM5) {
                            homeCard = drawOrder[0];
                            // The opponent for round cupRound is drawOrder[cupRound]. Round 4 goes to
                            // the bracket screen instead of loading.
                            awayCard = drawOrder[cupRound];
                            loadCards(homeCard, 0);
                            loadCards(awayCard, 1);
                            menuCursor = 0;
                            System.gc();
                            if(cupRound != 4) {
                                screen = 5;
                            } else {
                                bracketPage = 0;
                                screen = 10;
                            }
                            lastTick = System.currentTimeMillis();
                        }

                        break;

                    case 8:

                        menuSelect = 1;
                        break;

                    case 9:
                        // The first key after arriving here from a locked main-menu entry is
                        // swallowed.
                        if(skipKey) {
                            skipKey = false;
                            return;
                        }
                        if(menuCursor < 0)
                            menuCursor = 0;
                        else if(menuCursor > 6)
                            menuCursor = 6;
                        if(menuSelect == 0 && (keyCode == -7 || keyCode == Canvas.KEY_NUM5)) {
                            // Items 0–5 are drill levels, open only when unlockedDrills is at
                            // least the index; item 6 goes back. Drills use cards 3 and 4 and
                            // reach their screen through the match load on screen 5.
                            if(menuCursor < 6) {
                                if(unlockedDrills >= menuCursor) {
                                    drillLevel = menuCursor;
                                    setupDrill();
                                    drillMode = true;
                                    screen = 5;
                                    homeCard = 3;
                                    awayCard = 4;
                                    loadCards(homeCard, 0);
                                    loadCards(awayCard, 1);
                                }
                            } else {
                                subScreen = 1;
                                drillMode = false;
                            }
                            menuCursor = 0;
                            menuScroll = 0;
                        }
                        break;

                    case 10:

                        if(keyCode == -7 || keyCode == Canvas.KEY_NUM5) {
                            menuCursor = 0;
                            // cupRound 4–7 picks the first pairing of that round's array.
                            if(cupRound == 4) {
                                homeCard = round16[0];
                                awayCard = round16[1];
                            } else if(cupRound == 5) {
                                homeCard = quarterFinal[0];
                                awayCard = quarterFinal[1];
                            } else if(cupRound == 6) {
                                homeCard = semiFinal[0];
                                awayCard = semiFinal[1];
                            } else if(cupRound == 7) {
                                homeCard = finalTeams[0];
                                awayCard = finalTeams[1];
                            }
                            loadCards(homeCard, 0);
                            loadCards(awayCard, 1);
                            screen = 5;
                        } else if(keyCode == -1 || keyCode == -2 || keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM6) {
                            bracketPage = (byte)(1 - bracketPage);
                        }
                        break;

                    case 11:
                        // The champion screen resets the standings on any key and returns to the
                        // title menu.
                        PlayerController.resetStandings();
                        goToScreen(0);
                        break;
                }
                break;
        }
    }

    /**
     * Plays one sound unless muted. The first call creates the Sound for that buffer. Later calls
     * stop the current sound when getState() reports 0, then re-initialise the same object with
     * the new buffer, so only one sound plays at a time.
     */
    final void playSound(int soundId) {
        if(soundMuted == 0) {
            if(soundIdx == -1) {
                sound = new Sound(soundBuffer[soundId], 1);
                sound.play(1);
                soundIdx = soundId;
            } else {
                if(sound.getState() == 0) {
                    sound.stop();
                }
                sound.init(soundBuffer[soundId], 1);
                sound.play(1);
            }
            DeviceControl.stopVibra();
        }
    }

    /**
     * Returns to the menus after a match or shootout. It drops sprite slots 5–6 (from the
     * shootout) or 5–8, collects garbage and reloads slots 5 and 6, leaving 7 and 8 empty. target
     * 0 goes to the title with a full reset. target 1 continues the cup after
     * PlayerController.updateStandings: the draw screen up to round 3, the bracket after, the
     * title if eliminated and subScreen 11 if champion. target 2 returns to the drill list and
     * keeps the modes.
     */
    final void goToScreen(int target) {
        if(screen == 6) {
            for(byte j = 5; j < 7; j ++)
                sprites[j] = null;
        } else {
            for(byte j = 5; j < 9; j ++)
                sprites[j] = null;
        }
        System.gc();
        sprites[5] = new Sprite("/ensemble2.bin", 119, 55, false);
        sprites[6] = new Sprite("/ensemble3.bin", 116, 128, false);
        System.gc();
        screen = 0;
        if(target == 0) {
            subScreen = 0;
            resetLevel(2);
        } else if(target == 1) {
            PlayerController.updateStandings();
            if(!eliminated && !champion) {
                if(cupRound <= 3) {
                    subScreen = 5;
                    resetLevel(1);
                } else {
                    bracketPage = 0;
                    subScreen = 10;
                    resetLevel(1);
                }
            } else if(eliminated) {
                subScreen = 0;
                resetLevel(2);
            } else if(champion) {
                subScreen = 11;
                resetLevel(2);
            }
        } else if(target == 2) {
            subScreen = 9;
            resetLevel(0);
        }
    }
}
