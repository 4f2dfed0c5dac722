/*
 * Runs a ray-cast first-person game on a 176 by 220 canvas: init loads assets and starts a thread
 * that loops over a numeric state (splash, menus, level intro and loading, play, summary, name
 * entry, dying), handles one state per pass, repaints synchronously and sleeps to pace frames.
 * During play, castRays walks a 32 by 32 grid of 64-unit cells once per ray, filling per-ray
 * heights, texture numbers and offsets and gathering the sprites in the cells it crosses.
 * projectSprites and sortSprites then place and order those sprites, and paint draws walls,
 * sprites and the HUD from the same shared fields. keyPressed and keyReleased only record the key
 * and timing; the loop thread acts on them. Levels, images and tuning values come from bundled
 * resources, and saveData/loadData write and read progress and high scores in one fixed order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that is both the game view and its controller; the constructor only switches to full
 * screen, and nothing is loaded or started until init runs.
 */
public final class GameScreen
extends Canvas {
    /**
     * Set to the time at the top of each loop pass; after the repaint the same field is reused to
     * hold the milliseconds left in the frame budget, so its meaning changes within one pass.
     */
    public static long frameStart = 0L;
    public Sitanel midlet;
    public MenuScreen menu;
    /**
     * Flipped once per play frame; while it is true buildColumn swaps some texture numbers, so
     * those walls alternate between two textures every frame.
     */
    public static boolean textureToggle;
    /**
     * Distance from the eye to the projection plane in pixels: 85 is half the 170-pixel view width
     * and cos/sin of 30 degrees is the cotangent of half the 60-degree field, so projection is
     * about 147. A wall 64 units tall at perpendicular distance d is drawn projection * 64 / d
     * pixels high. Taking a ratio of two table values removes the table's scale.
     */
    public final int projection = 85 * TrigTable.cos(30) / TrigTable.sin(30);
    // Per weapon: x, y at rest, raised, firing, and of the muzzle flash.
    public static final byte[] weaponPositions = {68, 126, 68, 122, 68, 124, 80, 106, 66, 126, 66, 121, 66, 124, 78, 105,
            64, 125, 64, 120, 64, 123, 76, 104, 66, 125, 66, 120, 66, 123, 78, 104, 68, 124, 68, 119, 68, 122, 80, 102};
    /**
     * Characters offered during name entry, in cycling order; '_' is the last of the 27 and also
     * fills unset positions of playerName.
     */
    public static final char[] letters = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q',
            'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '_'};
    /**
     * Slots filled in file order from /image.all; extractTextures turns slots 0 to 19 into pixel
     * arrays and nulls them, while the later slots stay images for the HUD, panels, weapons and
     * overlays.
     */
    public Image[] images;
    public static int blinkCounter = 0;
    /**
     * Fourteen 64x64 ARGB textures, each row-major, so buildColumn reads texel (row, column) at
     * row * 64 + column.
     */
    public int[][] wallTextures;
    /**
     * Twenty-five 22x12 item icons cut from the strip in slot 20; that strip image is also kept
     * and drawn through clip windows for HUD icons.
     */
    public static int[][] itemPixels;
    /**
     * Six actor sheets of twelve 22x36 frames each, indexed [imageIndex - 1][frame] when sprites
     * are painted.
     */
    public static int[][][] actorPixels;
    /**
     * All items and actors of the current level in creation order; the index of a sprite here is
     * what objectMap, spriteMap, visibleSprites and sortedSprites store.
     */
    public static Sprite[] sprites;
    public byte spriteCount = 0;
    /**
     * Eight slots of sprite indices gathered by markSprite while rays cross cells, -1 meaning
     * empty; visibleCount is the next slot to fill and Sprite.inView keeps a sprite from entering
     * twice.
     */
    public static int[] visibleSprites;
    /**
     * The same indices packed to the front and ordered far to near by sortSprites, so paintSprites
     * draws nearer sprites over farther ones and fire, walking it from the end, tests the nearest
     * first.
     */
    public int[] sortedSprites;
    public static byte visibleCount = 0;
    public static byte spriteTick = 0;
    /**
     * A shake runs over five play frames, shakeStep 0 to 4, moving walls and sprites by shakeX and
     * shakeY; shake() only starts one when none is active.
     */
    public static boolean shaking = false;
    public static byte shakeStep = 0;
    public byte shakeX = 0;
    public byte shakeY = 0;
    public static boolean mapShown = false;
    /**
     * Bob phase 0 to 5 advanced by stepWeapon on each walking step; paintGame gives phases 1 and
     * 5, and 2 and 4, the same offsets, so the weapon sways back symmetrically.
     */
    public static byte weaponFrame = 0;
    /**
     * firing, fireStep and weaponLift drive the attack animation one step per play frame; a normal
     * attack starts at step 0, a charged one at step 4, and weaponLift is the launcher's extra
     * vertical offset in pixels.
     */
    public static boolean firing = false;
    public static byte fireStep = 0;
    public static byte weaponLift = 0;
    /**
     * Counts loop passes in state 11; paintGame draws the death overlay whenever it is non-zero,
     * and the loop moves to state 9 once it reaches 20.
     */
    public static int deathTimer = 0;
    public static boolean running = true;
    /**
     * Current screen, read by both the loop thread and paint: 0 splash, 1 menu, 2 entered when the
     * menu canvas is found hidden, 3 level intro and loading, 4 play, 5 level completed, 6
     * summary, 7 closing the summary before the next level, 8 high-score name entry, 9 after
     * death, 10 switch to the ending menu, 11 dying.
     */
    public static byte state = 0;
    /**
     * Records which game state (3, 4, 6 or 8) was left when a handler opened the main menu with
     * the continue item enabled and focused.
     */
    public static byte resumeState = 1;
    /**
     * maxLevel is the highest unlocked level; state 5 raises it to level + 1 and enables the
     * matching start item of the menu.
     */
    public static byte level = 1;
    public static byte maxLevel = 1;
    public static boolean vibrationEnabled = true;
    public static boolean soundEnabled = true;
    public static byte difficulty = 0;
    /**
     * Read cursor into the current level's bytes, shared by readNumber(byte[]) and readDigit;
     * loadLevel resets it to 0, and the reads must follow the file's section order exactly.
     */
    public static int dataPos = 0;
    /**
     * One row per completed level 1 to 9, written on completion and read when the next level
     * starts: 0 energy, 1 shield, 2 to 5 flags for weapons 0 to 3, 7 the missile count or -1
     * without weapon 4, 8 the selected weapon.
     */
    public static byte[][] levelStates = new byte[9][9];
    /**
     * Score at the end of each completed level; restoreLevelState starts level n with entry n - 2.
     */
    public static int[] levelScores = new int[9];
    /**
     * Five best scores in descending order with six-character names; insertHighScore keeps that
     * order and saveData stores both tables.
     */
    public static int[] highScores = new int[5];
    public static char[][] highScoreNames = new char[5][6];
    /**
     * 1-based icon number shown after a pickup (0 for none) and the frame count that clears it
     * after 12 play frames.
     */
    public static int pickupIcon = 0;
    public static byte pickupTimer = 0;
    /**
     * Poison, boost and protection each last 100 play frames counted by their timers; poison also
     * costs 2 energy at frames 20, 40, 60 and 80.
     */
    public static boolean poisoned = false;
    public static byte poisonTimer = 0;
    public static boolean boostActive = false;
    public static byte boostTimer = 0;
    public static boolean protectionActive = false;
    public static byte protectionTimer = 0;
    /**
     * handleIntroKey stamps the start when play begins; state 5 stores the elapsed milliseconds in
     * levelTime for the summary.
     */
    public static long levelStartTime = 0L;
    public static long levelTime = 0L;
    public static byte enemyCount = 0;
    public static byte enemiesKilled = 0;
    public static byte secretCount = 0;
    public static byte secretsFound = 0;
    /**
     * Holds the score when play starts; state 5 replaces it with the points gained in the level.
     */
    public static int levelPoints = 0;
    public static boolean paused = false;
    public static char[] playerName = {'_', '_', '_', '_', '_', '_'};
    public static int nameCursor = 0;
    /**
     * indexOfLetter('_') gives 26, matching the '_' that fills a fresh name.
     */
    public static int letterIndex = indexOfLetter('_');
    /**
     * While true, play skips input and movement and the loop runs doorStep 0 to 4: the view is
     * black for steps 1 to 3 and the player is moved through the door at step 2.
     */
    public static boolean doorTransition = false;
    public static boolean turningAround = false;
    public static byte turnStep = 0;
    public static boolean autoWalk = false;
    /**
     * key is the code the loop thread will act on, 0 for none; keyHeld stays true from press to
     * release so handlers keep key across frames, and lastKey with lastPressTime feeds double-tap
     * detection.
     */
    public static int key;
    public static int lastKey;
    public static boolean keyHeld;
    public static boolean doubleTap = false;
    public static long pressTime = 0L;
    public static long releaseTime = 0L;
    public static long lastPressTime = 0L;
    /**
     * Position in world units with 64 per map cell, so playerX >> 6 is the cell column;
     * playerAngle is in degrees, 0 toward increasing x and 90 toward increasing y.
     */
    public static int playerX = 96;
    public static int playerY = 96;
    public static int playerAngle = 0;
    /**
     * Per ray (60 across the 170-pixel view): projected wall height in pixels, kept even and 128
     * for a zero distance; the wall value minus one; and the 0 to 63 texture column.
     */
    public static short[] columnHeights = new short[60];
    public static byte[] columnTextures = new byte[60];
    public static byte[] columnOffsets = new byte[60];
    /**
     * 32x32 grid indexed y * 32 + x, one digit per cell: 0 is open floor, any other value is a
     * wall whose textureTable entry picks its texture.
     */
    public static byte[] walls;
    /**
     * Loaded as -1 on floor and -2 on walls, then -code at door cells; markSprite treats a
     * non-negative value as a sprite index.
     */
    public static byte[] objectMap;
    /**
     * Starts with the same -1 and -2 markers as objectMap and is consulted by markSprite when
     * objectMap holds no index.
     */
    public static byte[] spriteMap;
    /**
     * Automap memory: -1 for cells no ray has crossed, otherwise a copy of the wall value, so 0
     * means seen floor.
     */
    public static byte[] seenMap;
    /**
     * Maps wall value w to a 1-based texture number at index w; readTextureTable fills it from
     * index 1.
     */
    public static byte[] textureTable;
    public static int textureCount = 0;
    /**
     * Milliseconds added to every play frame's sleep; resetLevel sets it back to 0.
     */
    public static int extraDelay = 0;
    /**
     * Counts frames a turn key has been held; keyPressed resets it so every new press starts at
     * the slowest rate.
     */
    public static byte turnSpeed = 0;
    /**
     * Shared counter: splash passes in state 0 (it leaves at 60), then loading steps in state 3
     * (13 after loadLevel, 14 once the intro panel may open).
     */
    public static byte progress = 0;
    public static byte doorStep = 0;
    public static int doorDirection = 0;
    /**
     * Half-height of the intro and summary panels in pixels, moved by 2 per pass between 1 and 55;
     * their text is drawn only at 55.
     */
    public static byte panelSize = 1;
    /**
     * Key index of an adjacent door found by movePlayer (door code minus 10), 89 for the exit
     * door, negative when there is none.
     */
    public byte nearDoor = 0;
    /**
     * Tuning tables filled from s.cfg by loadConfig in this order; enemyHealth holds three values
     * per actor type, one per difficulty.
     */
    public static byte[] enemyHealth;
    public static byte[] enemyStats;
    public static byte[] enemyDamage;
    public static byte[] weaponDamage;
    public static byte[] enemySpeed;
    public static byte[] itemValues;
    /**
     * Set by takeDamage and cleared by paintGame after it draws one red border.
     */
    public static boolean hitFlash;
    /**
     * Owned weapons 0 to 4 and keys 0 to 3; init grants weapon 0 and key 0, and the resets here
     * start their loops at index 1, so both stay owned.
     */
    public static boolean[] weapons = new boolean[5];
    public static boolean[] keys = new boolean[4];
    public static int weapon = 0;
    /**
     * energy and shield are capped at 33, the pixel width of their HUD bars; missiles is capped at
     * 8.
     */
    public static byte energy = 25;
    public static byte shield = 0;
    public static int score = 0;
    public static byte missiles = 0;

    public GameScreen(Sitanel sitanel) {
        this.midlet = sitanel;
        this.setFullScreenMode(true);
    }

    /**
     * Loads images and tuning data, builds the menu, seeds the random generator and starts the
     * loop thread; an exception during setup is swallowed, and the thread is then not started.
     */
    public final void init() {
        try {
            // Fifty-one slots must cover every entry of /image.all, since loadImages stores entry
            // n in slot n.
            this.images = new Image[51];
            GameScreen.loadImages(this.midlet, "/image.all", this.images);
            this.extractTextures();
            this.menu = new MenuScreen(this);
            keys[0] = true;
            weapons[0] = true;
            enemyHealth = new byte[18];
            enemyStats = new byte[72];
            enemyDamage = new byte[18];
            weaponDamage = new byte[5];
            enemySpeed = new byte[6];
            itemValues = new byte[20];
            this.loadConfig();
            // The clock value is scrambled with the multiplier and 48-bit mask that
            // java.util.Random applies when it sets a seed.
            TrigTable.seed = new Date().getTime();
            TrigTable.seed = (TrigTable.seed ^ 0x5deece66dL) & 0xffffffffffffL;
            // Main loop: every pass updates the current state, repaints and sleeps.
            Thread thread = new Thread(){

                public final void run() {
                    // Each pass acts on one state, repaints synchronously, then sleeps: a play
                    // frame is padded to about 100 ms plus extraDelay and other screens to about
                    // 10 ms, and every pass then sleeps 10 ms more.
                    while (GameScreen.running) {
                        // A key press sets progress to 60 through skipSplash, so the splash ends
                        // on that pass; otherwise it lasts 61 passes.
                        if (GameScreen.state == 0) {
                            GameScreen.frameStart = System.currentTimeMillis();
                            if (GameScreen.key != 0) {
                                GameScreen.this.skipSplash();
                            }
                            if (GameScreen.progress == 60) {
                                GameScreen.progress = 0;
                                GameScreen.state = 1;
                                MusicPlayer.playTrack(0);
                                // keyPressed(0) consumes the key so the press that ended the
                                // splash is not handled again by the menu.
                                GameScreen.this.keyPressed(0);
                            } else {
                                ++GameScreen.progress;
                            }
                        } else if (GameScreen.state == 1) {
                            GameScreen.frameStart = System.currentTimeMillis();
                            // When the canvas is no longer shown the music stops and the loop
                            // moves to state 2.
                            if (GameScreen.this.isShown()) {
                                if (GameScreen.key != 0) {
                                    GameScreen.this.menu.handleKey();
                                }
                            } else {
                                MusicPlayer.stopAll();
                                GameScreen.state = 2;
                                GameScreen.this.keyPressed(0);
                            }
                        } else if (GameScreen.state == 2) {
                            MusicPlayer.stopAll();
                            GameScreen.frameStart = System.currentTimeMillis();
                            if (GameScreen.key != 0) {
                                GameScreen.this.menu.handleResumeKey();
                            }
                        } else if (GameScreen.state == 3) {
                            GameScreen.frameStart = System.currentTimeMillis();
                            if (GameScreen.key != 0) {
                                GameScreen.this.handleIntroKey();
                            }
                            // blinkCounter cycles 0 to 9; prompts are drawn while it is 0 to 4, so
                            // they blink at half duty.
                            ++GameScreen.blinkCounter;
                            if (GameScreen.blinkCounter >= 10) {
                                GameScreen.blinkCounter = 0;
                            }
                            // loadLevel leaves progress at 13, and this pass adds the 14th step;
                            // afterwards panelSize grows by 2 from 1 to 55, which takes 27 passes.
                            if (GameScreen.progress == 13) {
                                GameScreen.this.advanceLoading();
                            } else if (GameScreen.panelSize <= 54) {
                                GameScreen.panelSize += 2;
                            }
                        } else if (GameScreen.state == 6) {
                            GameScreen.frameStart = System.currentTimeMillis();
                            if (GameScreen.key != 0) {
                                GameScreen.this.handleLevelKey();
                            }
                            ++GameScreen.blinkCounter;
                            if (GameScreen.blinkCounter >= 10) {
                                GameScreen.blinkCounter = 0;
                            }
                            if (GameScreen.panelSize <= 54) {
                                GameScreen.panelSize += 2;
                            }
                        } else if (GameScreen.state == 8) {
                            GameScreen.frameStart = System.currentTimeMillis();
                            if (GameScreen.key != 0) {
                                GameScreen.this.handleNameKey();
                            }
                            ++GameScreen.blinkCounter;
                            if (GameScreen.blinkCounter >= 10) {
                                GameScreen.blinkCounter = 0;
                            }
                        } else if (GameScreen.state == 7) {
                            // The summary panel shrinks 2 pixels per pass; once it is down to 1
                            // the next level is loaded on this thread, and loadLevel repaints the
                            // loading bar after each of its steps.
                            GameScreen.frameStart = System.currentTimeMillis();
                            if (GameScreen.key != 0) {
                                GameScreen.this.handleInfoKey();
                            }
                            if (GameScreen.panelSize >= 3) {
                                GameScreen.panelSize -= 2;
                            } else {
                                GameScreen.state = 3;
                                ++GameScreen.level;
                                GameScreen.this.loadLevel(GameScreen.level);
                            }
                        } else if (GameScreen.state == 5) {
                            GameScreen.frameStart = System.currentTimeMillis();
                            // Runs for one pass only: the state becomes 6 at the end of this
                            // branch.
                            GameScreen.levelTime = System.currentTimeMillis() - GameScreen.levelStartTime;
                            // levelStates has nine rows, so level 10 is not saved; enemiesKilled
                            // is incremented instead.
                            if (GameScreen.level != 10) {
                                GameScreen.this.saveLevelState();
                            } else {
                                ++GameScreen.enemiesKilled;
                            }
                            // levelPoints held the score at the start of play, so the difference
                            // is the points gained in this level.
                            GameScreen.levelPoints = GameScreen.score - GameScreen.levelPoints;
                            // Only a first completion raises maxLevel; each value from 2 to 10
                            // enables the menu's matching start item.
                            if (GameScreen.level + 1 > GameScreen.maxLevel) {
                                GameScreen.maxLevel = (byte)(GameScreen.level + 1);
                                if (GameScreen.maxLevel == 2) {
                                    MenuScreen.startLevel2.enabled = true;
                                }
                                if (GameScreen.maxLevel == 3) {
                                    MenuScreen.startLevel3.enabled = true;
                                }
                                if (GameScreen.maxLevel == 4) {
                                    MenuScreen.startLevel4.enabled = true;
                                }
                                if (GameScreen.maxLevel == 5) {
                                    MenuScreen.startLevel5.enabled = true;
                                }
                                if (GameScreen.maxLevel == 6) {
                                    MenuScreen.startLevel6.enabled = true;
                                }
                                if (GameScreen.maxLevel == 7) {
                                    MenuScreen.startLevel7.enabled = true;
                                }
                                if (GameScreen.maxLevel == 8) {
                                    MenuScreen.startLevel8.enabled = true;
                                }
                                if (GameScreen.maxLevel == 9) {
                                    MenuScreen.startLevel9.enabled = true;
                                }
                                if (GameScreen.maxLevel == 10) {
                                    MenuScreen.startLevel10.enabled = true;
                                }
                            }
                            MusicPlayer.playTrack(3);
                            GameScreen.state = 6;
                        } else if (GameScreen.state == 9) {
                            // After dying the level data is dropped and the menu opens on its
                            // confirmMenu.
                            GameScreen.this.resetLevel();
                            GameScreen.this.menu.currentMenu = GameScreen.this.menu.confirmMenu;
                            GameScreen.state = 1;
                            MusicPlayer.playTrack(0);
                        } else if (GameScreen.state == 10) {
                            GameScreen.this.menu.currentMenu = GameScreen.this.menu.endingMenu;
                            GameScreen.state = 1;
                        } else if (GameScreen.state == 11) {
                            GameScreen.frameStart = System.currentTimeMillis();
                            // deathTimer counts up to 20 passes of about 20 ms each while
                            // paintGame shows the overlay, then state 9 follows.
                            if (GameScreen.deathTimer >= 20) {
                                GameScreen.this.keyPressed(0);
                                GameScreen.state = 9;
                            } else {
                                ++GameScreen.deathTimer;
                            }
                        } else if (GameScreen.state == 4) {
                            GameScreen.frameStart = System.currentTimeMillis();
                            // Hiding the canvas pauses play; it resumes through handlePauseKey.
                            if (!GameScreen.this.isShown()) {
                                GameScreen.paused = true;
                            }
                            if (!GameScreen.paused) {
                                if (!GameScreen.doorTransition) {
                                    if (GameScreen.key != 0) {
                                        GameScreen.this.handleKey();
                                    }
                                    GameScreen.textureToggle = !GameScreen.textureToggle;
                                    // Shake offsets per frame, as (shakeX, shakeY): (-1, 0), (1,
                                    // -1), (-1, -1), (1, 1), then (0, 0) and the shake ends.
                                    if (GameScreen.shaking) {
                                        if (GameScreen.shakeStep == 0) {
                                            GameScreen.this.shakeX = -1;
                                            ++GameScreen.shakeStep;
                                        } else if (GameScreen.shakeStep == 1) {
                                            GameScreen.this.shakeX = 1;
                                            GameScreen.this.shakeY = -1;
                                            ++GameScreen.shakeStep;
                                        } else if (GameScreen.shakeStep == 2) {
                                            GameScreen.this.shakeX = -1;
                                            ++GameScreen.shakeStep;
                                        } else if (GameScreen.shakeStep == 3) {
                                            GameScreen.this.shakeX = 1;
                                            GameScreen.this.shakeY = 1;
                                            ++GameScreen.shakeStep;
                                        } else if (GameScreen.shakeStep == 4) {
                                            GameScreen.this.shakeY = 0;
                                            GameScreen.this.shakeX = 0;
                                            GameScreen.shaking = false;
                                        }
                                    }
                                    // Auto-walk, started by a double tap forward, steps forward
                                    // every frame until a move, strafe or fire key or resetLevel
                                    // clears it.
                                    if (GameScreen.autoWalk) {
                                        GameScreen.this.stepWeapon();
                                        GameScreen.this.movePlayer(0);
                                    }
                                    // Adds 30 degrees per frame for six frames, a 180-degree turn
                                    // started by a double tap back.
                                    if (GameScreen.turningAround) {
                                        GameScreen.playerAngle += 30;
                                        ++GameScreen.turnStep;
                                        if (GameScreen.turnStep == 6) {
                                            GameScreen.turningAround = false;
                                            GameScreen.turnStep = 0;
                                        }
                                    }
                                    if (GameScreen.pickupIcon != 0) {
                                        ++GameScreen.pickupTimer;
                                        if (GameScreen.pickupTimer == 12) {
                                            GameScreen.pickupIcon = 0;
                                            GameScreen.pickupTimer = 0;
                                        }
                                    }
                                    if (GameScreen.poisoned) {
                                        ++GameScreen.poisonTimer;
                                        // Each of the four ticks goes through useEnergy, which can
                                        // start the dying state.
                                        switch (GameScreen.poisonTimer) {
                                            case 20: 
                                            case 40: 
                                            case 60: 
                                            case 80: {
                                                GameScreen.useEnergy(2);
                                                break;
                                            }
                                            case 100: {
                                                GameScreen.poisoned = false;
                                                GameScreen.poisonTimer = 0;
                                                break;
                                            }
                                            default: {
                                                break;
                                            }
                                        }
                                    }
                                    if (GameScreen.boostActive) {
                                        ++GameScreen.boostTimer;
                                        if (GameScreen.boostTimer == 100) {
                                            GameScreen.boostActive = false;
                                            GameScreen.boostTimer = 0;
                                        }
                                    }
                                    if (GameScreen.protectionActive) {
                                        ++GameScreen.protectionTimer;
                                        if (GameScreen.protectionTimer == 100) {
                                            GameScreen.protectionActive = false;
                                            GameScreen.protectionTimer = 0;
                                        }
                                    }
                                    // One attack step per play frame. The launcher (weapon 4)
                                    // follows a sequence chosen by its missile count; every other
                                    // weapon shares the default table.
                                    if (GameScreen.firing) {
                                        switch (GameScreen.weapon) {
                                            case 4: {
                                                // With exactly one missile: launch at step 0, the
                                                // count drops at step 2 and the attack ends at step
                                                // 3, so the lift-and-return animation is skipped.
                                                if (GameScreen.missiles == 1) {
                                                    switch (GameScreen.fireStep) {
                                                        case 0: {
                                                            GameScreen.weaponFrame = 3;
                                                            ++GameScreen.fireStep;
                                                            GameScreen.this.fire(false);
                                                            break;
                                                        }
                                                        case 1: {
                                                            ++GameScreen.fireStep;
                                                            break;
                                                        }
                                                        case 2: {
                                                            ++GameScreen.fireStep;
                                                            --GameScreen.missiles;
                                                            break;
                                                        }
                                                        case 3: {
                                                            GameScreen.weaponLift = 0;
                                                            GameScreen.fireStep = 0;
                                                            GameScreen.firing = false;
                                                            // If the fire key is still held, keyPressed(0)
                                                            // consumes it, so holding fire does not start
                                                            // another attack; it also restamps pressTime, from
                                                            // which keyReleased measures a charged hold.
                                                            if (GameScreen.key != KEY_NUM5 && GameScreen.key != -5) break;
                                                            GameScreen.this.keyPressed(0);
                                                            break;
                                                        }
                                                        default: {
                                                            break;
                                                        }
                                                    }
                                                } else if (GameScreen.missiles != 0) {
                                                    // With two or more missiles: launch at step 0, move
                                                    // 4 pixels a frame for steps 3 to 8 (24 pixels),
                                                    // hold for 9 to 12, return over 13 to 18, and at 19
                                                    // reset and spend the missile, 20 frames in all.
                                                    switch (GameScreen.fireStep) {
                                                        case 0: {
                                                            GameScreen.weaponFrame = 3;
                                                            ++GameScreen.fireStep;
                                                            GameScreen.this.fire(false);
                                                            break;
                                                        }
                                                        case 1: 
                                                        case 2: {
                                                            ++GameScreen.fireStep;
                                                            break;
                                                        }
                                                        case 3: 
                                                        case 4: 
                                                        case 5: 
                                                        case 6: 
                                                        case 7: 
                                                        case 8: {
                                                            ++GameScreen.fireStep;
                                                            GameScreen.weaponLift += 4;
                                                            break;
                                                        }
                                                        case 9: 
                                                        case 10: 
                                                        case 11: 
                                                        case 12: {
                                                            ++GameScreen.fireStep;
                                                            break;
                                                        }
                                                        case 13: 
                                                        case 14: 
                                                        case 15: 
                                                        case 16: 
                                                        case 17: 
                                                        case 18: {
                                                            ++GameScreen.fireStep;
                                                            GameScreen.weaponLift -= 4;
                                                            break;
                                                        }
                                                        case 19: {
                                                            GameScreen.weaponLift = 0;
                                                            GameScreen.fireStep = 0;
                                                            GameScreen.firing = false;
                                                            --GameScreen.missiles;
                                                            if (GameScreen.key != KEY_NUM5 && GameScreen.key != -5) break;
                                                            GameScreen.this.keyPressed(0);
                                                            break;
                                                        }
                                                        default: {
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    // With no missiles the attack is cancelled at once.
                                                    GameScreen.weaponLift = 0;
                                                    GameScreen.fireStep = 0;
                                                    GameScreen.firing = false;
                                                    if (GameScreen.key == KEY_NUM5 || GameScreen.key == -5) {
                                                        GameScreen.this.keyPressed(0);
                                                    }
                                                }
                                                break;
                                            }
                                            default: {
                                                // Normal attack: steps 0 to 3, hitting on step 1. A
                                                // charged attack enters at step 4, set by
                                                // keyReleased, hits with fire(true) on step 6 and
                                                // ends at 9.
                                                switch (GameScreen.fireStep) {
                                                    case 0: {
                                                        GameScreen.weaponFrame = 3;
                                                        ++GameScreen.fireStep;
                                                        break;
                                                    }
                                                    case 1: {
                                                        ++GameScreen.fireStep;
                                                        GameScreen.this.fire(false);
                                                        break;
                                                    }
                                                    case 2: {
                                                        ++GameScreen.fireStep;
                                                        break;
                                                    }
                                                    case 3: {
                                                        GameScreen.fireStep = 0;
                                                        GameScreen.firing = false;
                                                        if (GameScreen.key != KEY_NUM5 && GameScreen.key != -5) break;
                                                        GameScreen.this.keyPressed(0);
                                                        break;
                                                    }
                                                    case 4: 
                                                    case 5: {
                                                        ++GameScreen.fireStep;
                                                        break;
                                                    }
                                                    case 6: {
                                                        ++GameScreen.fireStep;
                                                        GameScreen.this.fire(true);
                                                        break;
                                                    }
                                                    case 7: 
                                                    case 8: {
                                                        ++GameScreen.fireStep;
                                                        break;
                                                    }
                                                    case 9: {
                                                        GameScreen.fireStep = 0;
                                                        GameScreen.firing = false;
                                                        break;
                                                    }
                                                    default: {
                                                        break;
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    // Recast and reproject after movement and turning so the frame
                                    // shows the new position; sprite logic runs on every second
                                    // play frame only.
                                    GameScreen.this.castRays();
                                    GameScreen.this.projectSprites();
                                    if (GameScreen.spriteTick >= 1) {
                                        GameScreen.spriteTick = 0;
                                        GameScreen.this.updateSprites();
                                    } else {
                                        ++GameScreen.spriteTick;
                                    }
                                } else if (GameScreen.doorStep == 2) {
                                    // At the midpoint of the black-out the sprites gathered on
                                    // this side are dropped and their flags cleared, so markSprite
                                    // can gather those beyond the door.
                                    for (int i = 0; i < 8; ++i) {
                                        if (GameScreen.visibleSprites[i] == -1) continue;
                                        GameScreen.sprites[GameScreen.visibleSprites[i]].visible = false;
                                        GameScreen.sprites[GameScreen.visibleSprites[i]].inView = false;
                                        GameScreen.visibleSprites[i] = -1;
                                    }
                                    GameScreen.visibleCount = 0;
                                    // Put the player two cells further, on the far side of the door.
                                    switch (GameScreen.doorDirection) {
                                        // Example: a door found west while standing in cell column
                                        // 10 puts the player in column 8 at x 8 * 64 + 24 = 536,
                                        // with y centred in its cell.
                                        case 0: {
                                            GameScreen.playerX = ((GameScreen.playerX >> 6) - 2) * 64 + 24;
                                            GameScreen.playerY = (GameScreen.playerY >> 6) * 64 + 32;
                                            break;
                                        }
                                        case 1: {
                                            GameScreen.playerX = ((GameScreen.playerX >> 6) + 2) * 64 + 24;
                                            GameScreen.playerY = (GameScreen.playerY >> 6) * 64 + 32;
                                            break;
                                        }
                                        case 2: {
                                            GameScreen.playerX = (GameScreen.playerX >> 6) * 64 + 32;
                                            GameScreen.playerY = ((GameScreen.playerY >> 6) - 2) * 64 + 24;
                                            break;
                                        }
                                        case 3: {
                                            GameScreen.playerX = (GameScreen.playerX >> 6) * 64 + 32;
                                            GameScreen.playerY = ((GameScreen.playerY >> 6) + 2) * 64 + 24;
                                            break;
                                        }
                                        default: {
                                            break;
                                        }
                                    }
                                    GameScreen.this.castRays();
                                    GameScreen.this.projectSprites();
                                    ++GameScreen.doorStep;
                                } else if (GameScreen.doorStep == 4) {
                                    GameScreen.doorTransition = false;
                                    GameScreen.doorStep = 0;
                                } else {
                                    // Steps 0, 1 and 3 only advance, so the whole transition takes
                                    // five play frames.
                                    ++GameScreen.doorStep;
                                }
                            } else {
                                GameScreen.this.handlePauseKey();
                            }
                        }
                        GameScreen.this.repaint();
                        GameScreen.this.serviceRepaints();
                        if (GameScreen.state == 4) {
                            // Example: if the pass took 30 ms, frameStart becomes 70 and the
                            // thread sleeps 70 + extraDelay ms, then 10 ms more, about 110 ms per
                            // play frame; a pass over 100 ms skips this sleep.
                            GameScreen.frameStart = 100L - (System.currentTimeMillis() - GameScreen.frameStart);
                            if (GameScreen.frameStart > 0L) {
                                try {
                                    Thread.sleep(GameScreen.frameStart + GameScreen.extraDelay);
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // Outside play the budget is 10 ms, so a quick pass sleeps close to 10
                            // ms here and another 10 ms below.
                            GameScreen.frameStart = 10L - (System.currentTimeMillis() - GameScreen.frameStart);
                            if (GameScreen.frameStart > 0L) {
                                try {
                                    Thread.sleep(GameScreen.frameStart);
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        try {
                            Thread.sleep(10L);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            thread.start();
        }
        catch (Exception exception) {
        }
    }

    /**
     * Copies the pixels the renderer samples every frame out of the images into int arrays and
     * releases slots 0 to 19; slot 20 is read but kept because the HUD draws icons straight from
     * it.
     */
    public final void extractTextures() {
        this.wallTextures = new int[14][4096];
        actorPixels = new int[6][12][792];
        itemPixels = new int[25][264];
        for (int i = 0; i < 14; ++i) {
            // Offset 0 and scan length 64 store each texture as contiguous 64-pixel rows.
            this.images[i].getRGB(this.wallTextures[i], 0, 64, 0, 0, 64, 64);
        }
        for (int i = 0; i <= 13; ++i) {
            this.images[i] = null;
        }
        for (int i = 0; i < 6; ++i) {
            for (int j = 0; j < 12; ++j) {
                // Frame j of sheet i starts 22 * j pixels across the sheet and is copied as 22
                // wide by 36 tall.
                this.images[14 + i].getRGB(actorPixels[i][j], 0, 22, j * 22, 0, 22, 36);
            }
        }
        for (int i = 14; i <= 19; ++i) {
            this.images[i] = null;
        }
        for (int i = 0; i < 25; ++i) {
            // Icon i starts 22 * i pixels across the strip.
            this.images[20].getRGB(itemPixels[i], 0, 22, i * 22, 0, 22, 12);
        }
    }

    /**
     * Reads 139 two-character decimal numbers from s.cfg into the tuning tables in fixed order: 18
     * health, 72 stats, 18 damage, 5 weapon damage, 6 speed and 20 item values. readNumber returns
     * 0 for any value it cannot read, so a short or missing resource leaves zeros.
     */
    public final void loadConfig() {
        DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("s.cfg"));
        try {
            for (int i = 0; i < enemyHealth.length; ++i) {
                enemyHealth[i] = (byte)this.readNumber(dataInputStream);
            }
            for (int i = 0; i < enemyStats.length; ++i) {
                enemyStats[i] = (byte)this.readNumber(dataInputStream);
            }
            for (int i = 0; i < enemyDamage.length; ++i) {
                enemyDamage[i] = (byte)this.readNumber(dataInputStream);
            }
            for (int i = 0; i < weaponDamage.length; ++i) {
                weaponDamage[i] = (byte)this.readNumber(dataInputStream);
            }
            for (int i = 0; i < enemySpeed.length; ++i) {
                enemySpeed[i] = (byte)this.readNumber(dataInputStream);
            }
            for (int i = 0; i < itemValues.length; ++i) {
                itemValues[i] = (byte)this.readNumber(dataInputStream);
            }
            dataInputStream.close();
        }
        catch (Exception exception) {
        }
    }

    /**
     * Builds a level from entry levelNumber - 1 of /m.all. Apart from the wall grid of 1024 single
     * digits, the entry is two-digit decimal numbers read in order: texture table, two skipped
     * lists, doors, sprite count, items, enemies and player start. advanceLoading runs 13 times,
     * so the intro screen redraws its bar between steps while state is 3.
     */
    public final void loadLevel(int levelNumber) {
        this.resetLevel();
        level = (byte)levelNumber;
        MusicPlayer.stopAll();
        // Later levels continue with what was saved on completing the previous one; level 1 starts
        // from fixed values. resetLevel has already cleared keys 1 to 3.
        if (levelNumber > 1) {
            this.restoreLevelState(levelNumber);
        } else if (levelNumber == 1) {
            energy = 25;
            shield = 0;
            score = 0;
            missiles = 0;
            for (int i = 1; i < 4; ++i) {
                keys[i] = false;
            }
            for (int i = 1; i < 5; ++i) {
                weapons[i] = false;
            }
            weapon = 0;
        }
        enemyCount = 0;
        enemiesKilled = 0;
        secretCount = 0;
        secretsFound = 0;
        paused = false;
        progress = 0;
        byte[] data = GameScreen.loadResource(this.midlet, "/m.all", levelNumber - 1);
        dataPos = 0;
        walls = new byte[1024];
        objectMap = new byte[1024];
        spriteMap = new byte[1024];
        seenMap = new byte[1024];
        visibleSprites = new int[8];
        this.sortedSprites = new int[8];
        textureTable = new byte[20];
        this.advanceLoading();
        // readDigit yields 0 for any non-digit, so such a cell becomes open floor.
        for (int i = 0; i < 1024; ++i) {
            walls[i] = this.readDigit(data);
        }
        this.advanceLoading();
        // Every cell starts as -1 in both maps and walls become -2; doors are written afterwards
        // by placeDoor and overwrite these markers.
        for (int i = 0; i < 1024; ++i) {
            objectMap[i] = -1;
            spriteMap[i] = -1;
            if (walls[i] == 0) continue;
            objectMap[i] = -2;
            spriteMap[i] = -2;
        }
        this.advanceLoading();
        for (int i = 0; i < seenMap.length; ++i) {
            seenMap[i] = -1;
        }
        this.advanceLoading();
        for (int i = 0; i < visibleSprites.length; ++i) {
            visibleSprites[i] = -1;
            this.sortedSprites[i] = -1;
        }
        this.advanceLoading();
        this.readTextureTable(data);
        this.advanceLoading();
        this.skipEntries(data);
        this.advanceLoading();
        // A counted list of numbers that the level reader consumes without using.
        int skipped = this.readNumber(data);
        for (int i = 1; i <= skipped; ++i) {
            this.readNumber(data);
        }
        this.advanceLoading();
        // Doors come as (x, y, code) triples.
        int doors = this.readNumber(data);
        for (int i = 1; i <= doors; ++i) {
            this.placeDoor(this.readNumber(data), this.readNumber(data), this.readNumber(data));
        }
        this.advanceLoading();
        // The sprite array is sized by this count, which must cover all items and enemies read
        // next, because addItem and addActor store at spriteCount.
        sprites = new Sprite[this.readNumber(data)];
        this.advanceLoading();
        int items = this.readNumber(data);
        for (int i = 1; i <= items; ++i) {
            this.addItem(this.readNumber(data), this.readNumber(data), this.readNumber(data));
        }
        this.advanceLoading();
        int enemies;
        // enemyCount is the denominator of the kills line on the summary.
        enemyCount = (byte)(enemies = this.readNumber(data));
        for (int i = 1; i <= enemies; ++i) {
            this.addActor(this.readNumber(data), this.readNumber(data), this.readNumber(data));
        }
        this.advanceLoading();
        // The start cell is centred with cell * 64 + 32, and the angle is stored in 15-degree
        // units, so 06 gives 90.
        playerX = this.readNumber(data) * 64 + 32;
        playerY = this.readNumber(data) * 64 + 32;
        playerAngle = this.readNumber(data) * 15;
        this.advanceLoading();
        // Casting once here gives the first play frame its columns and gathered sprites.
        this.castRays();
        this.projectSprites();
    }

    /**
     * Stores the listed texture numbers from index 1 upward, so the k-th texture listed applies to
     * wall value k; textureCount ends as the number stored.
     */
    public final void readTextureTable(byte[] data) {
        int count = this.readNumber(data);
        try {
            for (int i = 0; i < count; ++i) {
                int texture = this.readNumber(data);
                textureTable[textureCount + 1] = (byte)texture;
                ++textureCount;
            }
        }
        catch (Exception exception) {
        }
    }

    /**
     * Consumes a counted list of two-digit numbers without using them, keeping dataPos aligned
     * with the sections that follow.
     */
    public final void skipEntries(byte[] data) {
        int count = this.readNumber(data);
        try {
            for (int i = 1; i <= count; ++i) {
                this.readNumber(data);
            }
        }
        catch (Exception exception) {
        }
    }

    /**
     * Drops every per-level array and clears transient effects, movement modes, door state and
     * keys 1 to 3; weapons, energy, shield and score are kept, so a fresh start must set those
     * itself, as loadLevel does for level 1.
     */
    public final void resetLevel() {
        walls = null;
        objectMap = null;
        spriteMap = null;
        seenMap = null;
        textureTable = null;
        textureCount = 0;
        sprites = null;
        this.spriteCount = 0;
        visibleSprites = null;
        this.sortedSprites = null;
        visibleCount = 0;
        spriteTick = 0;
        shaking = false;
        shakeStep = 0;
        this.shakeX = 0;
        this.shakeY = 0;
        doorTransition = false;
        this.nearDoor = 0;
        firing = false;
        turnSpeed = 0;
        turningAround = false;
        autoWalk = false;
        pickupIcon = 0;
        poisoned = false;
        poisonTimer = 0;
        boostActive = false;
        boostTimer = 0;
        protectionActive = false;
        protectionTimer = 0;
        mapShown = false;
        progress = 0;
        extraDelay = 0;
        deathTimer = 0;
        hitFlash = false;
        for (int i = 1; i < 4; ++i) {
            keys[i] = false;
        }
    }

    /**
     * Forces a synchronous paint before counting the step, so the loading bar is redrawn even
     * though loading runs on the loop thread and blocks its normal repaint.
     */
    public final void advanceLoading() {
        this.repaint();
        this.serviceRepaints();
        ++progress;
    }

    // Reads a two-digit decimal number; yields 0 when it cannot be read.
    public final int readNumber(DataInputStream dataInputStream) {
        int number = 0;
        String digits = "";
        try {
            // Each byte is taken as one character, so "07" gives 7; a non-digit makes
            // Integer.valueOf throw and 0 is returned, with any bytes read so far staying
            // consumed.
            digits += (char)dataInputStream.readByte();
            digits += (char)dataInputStream.readByte();
            number = Integer.valueOf(digits).intValue();
        }
        catch (Exception exception) {
        }
        return number;
    }

    /**
     * Same two-character decimal format read at dataPos, which advances by 2, but with no catch: a
     * non-digit throws NumberFormatException and reading past the end throws
     * ArrayIndexOutOfBoundsException out of loadLevel.
     */
    public final int readNumber(byte[] data) {
        String digits = "";
        digits += (char)data[dataPos];
        ++dataPos;
        digits += (char)data[dataPos];
        ++dataPos;
        return Integer.valueOf(digits).intValue();
    }

    /**
     * Reads one character as a digit 0 to 9; dataPos advances even when the character is not a
     * digit, which then yields 0.
     */
    public final byte readDigit(byte[] data) {
        byte digit = 0;
        try {
            char c = (char)data[dataPos];
            ++dataPos;
            digit = Byte.parseByte("" + c);
        }
        catch (Exception exception) {
        }
        return digit;
    }

    /**
     * Creates an enemy at the centre of map cell (x, y) with health enemyHealth[(type - 1) * 3 +
     * d], d being 0 or 1 for those difficulties and 2 for any other; type 2 on difficulty 1 reads
     * index 4. Its index in sprites is spriteCount at creation.
     */
    public final void addActor(int x, int y, int type) {
        Sprite sprite;
        if (difficulty == 0) {
            sprite = new Sprite(this.spriteCount, x * 64 + 32, y * 64 + 32, type, enemyHealth[(type - 1) * 3], true);
        } else if (difficulty == 1) {
            sprite = new Sprite(this.spriteCount, x * 64 + 32, y * 64 + 32, type, enemyHealth[(type - 1) * 3 + 1], true);
        } else {
            sprite = new Sprite(this.spriteCount, x * 64 + 32, y * 64 + 32, type, enemyHealth[(type - 1) * 3 + 2], true);
        }
        sprites[this.spriteCount] = sprite;
        ++this.spriteCount;
    }

    public final void addItem(int x, int y, int type) {
        // Item type 21 counts toward the secrets shown on the summary.
        if (type == 21) {
            ++secretCount;
        }
        // Items start with 0 health and pass false as the last Sprite argument, where actors pass
        // true.
        Sprite sprite = new Sprite(this.spriteCount, x * 64 + 32, y * 64 + 32, type, 0, false);
        sprites[this.spriteCount] = sprite;
        ++this.spriteCount;
    }

    /**
     * Door codes are stored negated; movePlayer turns -objectMap - 10 back into a key index, so
     * code 10 needs key 0, codes 11 to 13 need keys 1 to 3 and code 99 gives 89, the exit.
     */
    public final void placeDoor(int x, int y, int code) {
        objectMap[y * 32 + x] = (byte)(-code);
    }

    /**
     * Returns a width-wide block of ARGB pixels for a run of wall starting at view x left, using
     * texture textureTable[wall + 1] - 1, that is, the table entry of wall value wall + 1. Each
     * output x finds its own ray with (x + left) * 60 / 170 and so its own texture column.
     */
    public final int[] buildColumn(int wall, int offset, int height, int width, int left, byte tall) {
        int[] pixels;
        int texture = textureTable[wall + 1] - 1;
        // Animated textures alternate on every other frame.
        if (textureToggle) {
            switch (texture) {
                case 0: {
                    texture = 2;
                    break;
                }
                case 4: {
                    texture = 7;
                    break;
                }
                case 8: {
                    texture = 9;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // A wall at least 128 pixels tall fills the view, so only the middle 128 rows of its
        // projection are built. With height 256 the first row samples texture row (0 + 64) * 64 /
        // 256 = 16 and the last 191 * 64 / 256 = 47, the middle half of the texture.
        if (tall == 1) {
            pixels = new int[128 * width];
            for (int row = 0; row < 128; ++row) {
                for (int x = 0; x < width; ++x) {
                    int column = (x + left) * 60 / 170;
                    short columnHeight;
                    // A shorter ray inside a tall run is treated as 128, which keeps the crop
                    // offset (height - 128) / 2 from going negative.
                    if ((columnHeight = columnHeights[column]) < 128) {
                        columnHeight = 128;
                    }
                    pixels[row * width + x] = this.wallTextures[texture][(row + (columnHeight - 128 >> 1)) * 64 / columnHeight * 64 + columnOffsets[column]];
                }
            }
            return pixels;
        }
        // Shorter walls are built at half resolution, one texel per 2x2 block; this relies on even
        // heights and widths, which castRays and the 2-pixel run steps give.
        pixels = new int[height * width];
        for (int row = 0; row < height; row += 2) {
            for (int x = 0; x < width; x += 2) {
                int column = (x + left) * 60 / 170;
                int pixel = this.wallTextures[texture][row * 64 / height * 64 + columnOffsets[column]];
                pixels[row * width + x] = pixel;
                pixels[(row + 1) * width + x] = pixel;
                pixels[row * width + x + 1] = pixel;
                pixels[(row + 1) * width + x + 1] = pixel;
            }
        }
        return pixels;
    }

    /**
     * Nearest-neighbour scale of a sourceWidth x sourceHeight ARGB image to width x height; each
     * pass writes the four mirrored positions, so the loops cover a quarter of the output and even
     * sizes, as projectSprites gives, leave no pixel unwritten.
     */
    public final int[] scaleSprite(int[] source, int sourceWidth, int sourceHeight, int width, int height, int clipped) {
        int[] scaled = new int[width * height];
        for (int row = 0; row < height >> 1; ++row) {
            for (int x = 0; x < width >> 1; ++x) {
                scaled[row * width + x] = source[row * sourceHeight / height * sourceWidth + x * sourceWidth / width];
                scaled[row * width + (width - x - 1)] = source[row * sourceHeight / height * sourceWidth + (width - x - 1) * sourceWidth / width];
                // The bottom clipped rows (clipped = screenY - 166 in paintSprites) fall below the
                // view and stay transparent; a value of 0 or less keeps every row.
                if (row < clipped) continue;
                scaled[(height - row - 1) * width + x] = source[(height - row - 1) * sourceHeight / height * sourceWidth + x * sourceWidth / width];
                scaled[(height - row - 1) * width + (width - x - 1)] = source[(height - row - 1) * sourceHeight / height * sourceWidth + (width - x - 1) * sourceWidth / width];
            }
        }
        return scaled;
    }

    /**
     * Casts 60 rays one degree apart, from playerAngle - 30 to playerAngle + 29, and turns each
     * distance into a column height. Multiplying by cos of the ray's offset from the view
     * direction (table scale removed by >> 20) gives the perpendicular distance, which keeps flat
     * walls straight instead of bulging at the sides.
     */
    public final void castRays() {
        int angle = playerAngle - 30;
        for (int column = 0; column < 60; ++column) {
            short distance;
            if ((distance = (short)(this.castRay(angle, column) * TrigTable.cos(angle - playerAngle) >> 20)) != 0) {
                // Example: a perpendicular distance of 64 gives projection * 64 / 64, a wall about
                // 147 pixels tall; a distance of 0 means the wall is touching and gets the full
                // 128.
                columnHeights[column] = (short)Math.abs((this.projection << 6) / distance);
            } else {
                columnHeights[column] = 128;
            }
            // The shift pair clears the low bit, keeping heights even for the 2x2 sampling and
            // centring in buildColumn and paintWalls.
            columnHeights[column] = (short)(columnHeights[column] >> 1);
            columnHeights[column] = (short)(columnHeights[column] << 1);
            ++angle;
        }
        // When rays 28 and 31 agree, the two centre rays take their heights, so the middle of the
        // view shows no step between them.
        if (columnHeights[28] == columnHeights[31]) {
            columnHeights[29] = columnHeights[28];
            columnHeights[30] = columnHeights[31];
        }
    }

    // Casts one ray and returns the distance to the wall; with column -1 only the distance is computed.
    public final int castRay(int angle, int column) {
        // Positions inside a cell are kept in 1/1024 units, so one cell spans 65536 and fracX,
        // fracY run 0 to 65535.
        int mapX = playerX >> 6;
        int mapY = playerY >> 6;
        int fracX = playerX - (mapX << 6) << 10;
        int fracY = playerY - (mapY << 6) << 10;
        // A single wrap brings an angle in -360..719 into 0..359.
        if (angle < 0) {
            angle += 360;
        } else if (angle >= 360) {
            angle -= 360;
        }
        // The shift leaves the table values at a scale of 1024, and a zero component is replaced
        // by 1 so the divisions below never divide by zero; a nearly axis-aligned ray then gets a
        // very large slope.
        int sin = TrigTable.sin(angle) >> 10;
        int cos = TrigTable.cos(angle) >> 10;
        if (sin == 0) {
            sin = 1;
        }
        if (cos == 0) {
            cos = 1;
        }
        // The walk advances one vertical grid line, one cell in x, per loop pass. crossY is where
        // the ray meets the next such line, as a y offset from the top of the current row in
        // 65536-per-cell units, and it moves in the direction of stepY.
        int stepY = sin > 0 ? 1 : -1;
        int stepX;
        int crossY;
        if ((stepX = cos > 0 ? 1 : -1) > 0) {
            crossY = fracY + (65536 - fracX) * sin / cos;
        } else {
            crossY = fracY - fracX * sin / cos;
        }
        while (true) {
            int rows;
            // rows is how many horizontal grid lines the ray crosses before that vertical line:
            // crossY 150000 gives rows 2 and leaves 18928. Negative values round down instead, so
            // -10000 gives rows -1 and crossY 55536.
            if (crossY >= 65536) {
                rows = crossY / 65536;
                crossY %= 65536;
            } else if (crossY < 0) {
                rows = crossY / 65536 - 1;
                crossY = crossY % 65536 + 65536;
            } else {
                rows = 0;
            }
            // Every cell in the current column between the two crossings is tested, starting with
            // the current one; a wall found here was entered through its top or bottom face, so
            // the distance is measured in y to that face, its top edge when moving down and its
            // bottom edge when moving up.
            for (int i = 0; i <= stepY * rows; ++i) {
                int cell = (mapY + stepY * i) * 32 + mapX;
                // Recording each crossed cell builds the automap as a side effect of rendering and
                // of movePlayer's probes.
                seenMap[cell] = walls[cell];
                if (walls[cell] != 0) {
                    int distance = Math.abs((mapY + stepY * i + (stepY > 0 ? 0 : 1)) * 65536 - (playerY << 10));
                    if (column == -1) {
                        return Math.abs(distance / sin);
                    }
                    columnTextures[column] = (byte)(walls[cell] - 1);
                    if (stepY > 0) {
                        // The hit x is fracX plus the horizontal run over that y distance; after
                        // wrapping to 0..63, moving down uses 63 minus that column and moving up
                        // the column itself.
                        columnOffsets[column] = (byte)(Math.abs(63 - (fracX + distance * cos / sin >> 10) % 64) % 64);
                    } else {
                        columnOffsets[column] = (byte)(63 - Math.abs(63 - (fracX - distance * cos / sin >> 10) % 64) % 64);
                    }
                    // Dividing the y distance by the sine gives the length along the ray in world
                    // units.
                    return Math.abs(distance / sin);
                }
                this.markSprite(cell);
            }
            // Move down the rows just crossed and across to the next column, whose cell the ray
            // enters through its side face.
            mapY += rows;
            mapX += stepX;
            int cell = mapY * 32 + mapX;
            seenMap[cell] = walls[cell];
            if (walls[cell] != 0) {
                if (column == -1) {
                    // For a side face the x distance to the face, left edge when moving right and
                    // right edge when moving left, divided by the cosine gives the ray length.
                    return Math.abs(((mapX + (stepX > 0 ? 0 : 1)) * 65536 - (playerX << 10)) / cos);
                }
                if (column != -1) {
                    columnTextures[column] = (byte)(walls[cell] - 1);
                    if (stepX > 0) {
                        // The texture column is crossY in whole units, mirrored as 63 minus it
                        // when moving left.
                        columnOffsets[column] = (byte)(Math.abs(crossY >> 10) % 64);
                    } else {
                        columnOffsets[column] = (byte)(Math.abs(63 - (crossY >> 10)) % 64);
                    }
                    return Math.abs(((mapX + (stepX > 0 ? 0 : 1)) * 65536 - (playerX << 10)) / cos);
                }
            } else {
                this.markSprite(cell);
            }
            // One cell further in x moves the crossing by 65536 * sin / cos in y, signed to follow
            // stepY; at 45 degrees that is one row per column.
            crossY += stepX * 65536 * sin / cos;
        }
    }

    /**
     * Adds the sprite found in a crossed cell to visibleSprites, preferring an index in objectMap
     * over spriteMap; negative markers (floor, wall, door) are skipped, and inView keeps a sprite
     * to one slot when several rays cross its cell.
     */
    public final void markSprite(int cell) {
        byte index;
        if ((index = objectMap[cell]) <= -1 && (index = spriteMap[cell]) <= -1) {
            return;
        }
        if (!sprites[index].inView) {
            visibleSprites[visibleCount] = index;
            ++visibleCount;
            sprites[index].inView = true;
        }
    }

    /**
     * Places each gathered live sprite on screen: its offset from the player is rotated by
     * -playerAngle into forward and side parts, the bearing from atan2 gives screen x, and the
     * larger part gives depth and the floor line screenY. Sprites too close (screenY above 204),
     * far outside the view, or behind a nearer wall at either edge are marked invisible, and the
     * list is then sorted.
     */
    public final void projectSprites() {
        for (int i = 0; i < 8; ++i) {
            Sprite sprite;
            if (visibleSprites[i] != -1 && (sprite = sprites[visibleSprites[i]]).alive) {
                sprite.visible = true;
                int dx = sprite.x - playerX;
                int dy = sprite.y - playerY;
                int sin = TrigTable.sin(-playerAngle);
                int cos = TrigTable.cos(-playerAngle);
                int forward = dx * cos - dy * sin >> 20;
                int side = dx * sin + dy * cos >> 20;
                // Zero parts become 1 to keep the division and the atan2 input away from zero.
                if (forward == 0) {
                    forward = 1;
                }
                if (side == 0) {
                    side = 1;
                }
                // FixedMath's atan2 result is scaled by 180 / pi into whole degrees; positive
                // bearings land right of the view centre, as rays do.
                int angle = FixedMath.toInt(FixedMath.div(FixedMath.mul(FixedMath.arcTan2(side, forward), FixedMath.toFixed(180)), FixedMath.pi));
                sprite.angle = (short)angle;
                if (Math.abs(forward) >= Math.abs(side)) {
                    sprite.depth = forward;
                    // A wall of height h ends at row 96 + h / 2 while a sprite at the same
                    // distance gets screenY 98 + h / 2, so a sprite level with a wall passes the
                    // wall test below. With projection 147 and depth 64, (132 + 147) >> 1 = 139,
                    // plus 32 gives 171.
                    sprite.screenY = (132 + Math.abs((this.projection << 6) / Math.abs(forward)) >> 1) + 32;
                } else {
                    sprite.depth = side;
                    sprite.screenY = (132 + Math.abs((this.projection << 6) / Math.abs(side)) >> 1) + 32;
                }
                if (sprite.screenY <= 204) {
                    if (sprite.isActor) {
                        // Actors are 4/3 of screenY - 95 tall and half as wide; items are 2/5 as
                        // tall and 1.75 times as wide. Depth 64 with screenY 171 gives an actor
                        // 101 tall, rounded to 100 by 50 wide.
                        sprite.height = (sprite.screenY - 95) * 4 / 3;
                        sprite.width = sprite.height >> 1;
                    } else {
                        sprite.height = (sprite.screenY - 95) * 2 / 5;
                        sprite.width = sprite.height * 175 / 100;
                    }
                    sprite.height >>= 1;
                    sprite.height <<= 1;
                    sprite.width >>= 1;
                    sprite.width <<= 1;
                } else {
                    sprite.visible = false;
                }
                // Each degree of bearing is 170 / 60 pixels from x 91, and the sprite is shifted
                // left by half its width; a bearing of 15 puts its centre at 91 + 42 = 133.
                sprite.screenX = 91 + angle * 170 / 60 - (sprite.width >> 1);
                if (sprite.screenX < -80 || sprite.screenX > 180) {
                    sprite.visible = false;
                }
                // Hide the sprite when a nearer wall covers its edges.
                int leftColumn;
                if ((leftColumn = (sprite.screenX - 3) * 60 / 170) < 0) {
                    leftColumn = 0;
                } else if (leftColumn > 59) {
                    leftColumn = 59;
                }
                // The edge rays use the same pixel-to-ray mapping as the wall renderer, clamped to
                // 0..59; a wall there ends at (128 - h) / 2 + 32 + h, and a sprite whose floor
                // line is above that lies behind the wall.
                int leftWallBottom = (128 - columnHeights[leftColumn] >> 1) + 32 + columnHeights[leftColumn];
                if (sprite.screenY < leftWallBottom) {
                    sprite.visible = false;
                }
                if (sprite.visible) {
                    int rightColumn;
                    if ((rightColumn = (sprite.screenX + sprite.width - 3) * 60 / 170) < 0) {
                        rightColumn = 0;
                    } else if (rightColumn > 59) {
                        rightColumn = 59;
                    }
                    int rightWallBottom = (128 - columnHeights[rightColumn] >> 1) + 32 + columnHeights[rightColumn];
                    if (sprite.screenY < rightWallBottom) {
                        sprite.visible = false;
                    }
                }
            }
        }
        this.sortSprites();
    }

    public final int depthOf(Sprite sprite) {
        int dx = sprite.x - playerX;
        int dy = sprite.y - playerY;
        int sin = TrigTable.sin(-playerAngle);
        int cos = TrigTable.cos(-playerAngle);
        int forward = dx * cos - dy * sin >> 20;
        int side = dx * sin + dy * cos >> 20;
        if (Math.abs(forward) >= Math.abs(side)) {
            return forward;
        }
        return side;
    }

    // Packs the visible sprites to the front and sorts them far to near.
    public final void sortSprites() {
        for (int i = 0; i < 8; ++i) {
            this.sortedSprites[i] = -1;
        }
        // empty counts the gaps seen so far, so each entry moves left by that many slots and keeps
        // its order; afterwards 8 - empty is the number of entries.
        int empty = 0;
        for (int i = 0; i < 8; ++i) {
            if (visibleSprites[i] != -1) {
                this.sortedSprites[i - empty] = visibleSprites[i];
                continue;
            }
            ++empty;
        }
        // With fewer than two entries there is nothing to order.
        if (this.sortedSprites[1] == -1) {
            return;
        }
        boolean swapped;
        // Passes repeat until one makes no swap, leaving depth in descending order, farthest
        // first.
        do {
            swapped = false;
            for (int i = 1; i < 8 - empty; ++i) {
                if (sprites[this.sortedSprites[i - 1]].depth < sprites[this.sortedSprites[i]].depth) {
                    int swap = this.sortedSprites[i];
                    this.sortedSprites[i] = this.sortedSprites[i - 1];
                    this.sortedSprites[i - 1] = swap;
                    swapped = true;
                }
            }
        } while (swapped);
    }

    /**
     * Updates the gathered sprites only, so a sprite no ray has crossed is not updated here.
     */
    public final void updateSprites() {
        for (int i = 0; i < 8; ++i) {
            if (visibleSprites[i] == -1) continue;
            Sprite.update(sprites[visibleSprites[i]]);
        }
    }

    /**
     * Draws a play frame in layers: HUD background, walls and sprites inside the 170x128 view
     * clip, the door hint and black-out, the weapon for the attack step or bob phase, status
     * icons, missiles, keys, score, pause text, death overlay, hit border and the two bars. With
     * the map shown only the map and pause text are drawn. Any exception is swallowed and ends
     * that frame's drawing.
     */
    public final void paintGame(Graphics graphics) {
        try {
            if (!mapShown) {
                graphics.setClip(0, 6, 176, 220);
                graphics.drawImage(this.images[26], 0, 6, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(3, 38, 170, 128);
                this.paintWalls(graphics);
                this.paintSprites(graphics);
                // A locked door next to the player shows the icon of the key it needs, strip frame
                // 16 + nearDoor, so frames 17 to 19 for keys 1 to 3.
                if (this.nearDoor > 0 && !keys[this.nearDoor]) {
                    graphics.setClip(77, 46, 22, 12);
                    // Drawing the strip at x = 77 - frame * 22 under a 22x12 clip at x 77 shows
                    // just that frame; the HUD icons below use the same trick.
                    graphics.drawImage(this.images[20], 77 - (16 + this.nearDoor) * 22, 46, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(3, 38, 170, 128);
                }
                if (doorTransition) {
                    graphics.setColor(0);
                    // Steps 1 to 3 of a door transition black out the view while the player is
                    // moved.
                    switch (doorStep) {
                        case 1: 
                        case 2: 
                        case 3: {
                            graphics.fillRect(3, 38, 170, 128);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                if (firing) {
                    switch (weapon) {
                        case 4: {
                            // Launcher frames: steps 1 to 3 show image 31 + weapon * 2 at the
                            // raised position, 4 to 9 that image offset by weaponLift, 14 to 19
                            // image 30 + weapon * 2 offset the same way; steps 0 and 10 to 13 draw
                            // no weapon.
                            switch (fireStep) {
                                case 1: 
                                case 2: 
                                case 3: {
                                    graphics.drawImage(this.images[31 + weapon * 2], weaponPositions[weapon * 8 + 2], weaponPositions[weapon * 8 + 3] + 6, Graphics.TOP | Graphics.LEFT);
                                    break;
                                }
                                case 4: 
                                case 5: 
                                case 6: 
                                case 7: 
                                case 8: 
                                case 9: {
                                    graphics.drawImage(this.images[31 + weapon * 2], weaponPositions[weapon * 8], weaponPositions[weapon * 8 + 1] + weaponLift + 6, Graphics.TOP | Graphics.LEFT);
                                    break;
                                }
                                case 14: 
                                case 15: 
                                case 16: 
                                case 17: 
                                case 18: 
                                case 19: {
                                    graphics.drawImage(this.images[30 + weapon * 2], weaponPositions[weapon * 8], weaponPositions[weapon * 8 + 1] + weaponLift + 6, Graphics.TOP | Graphics.LEFT);
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            break;
                        }
                        default: {
                            // Step 1 shows image 31 + weapon * 2 with flash image 42; steps 2 and
                            // 3 go back through the raised and rest positions. Charged steps 4 to
                            // 9 slide the weapon right by 5, 10, 10, then 5 pixels while images 40
                            // and 41 are drawn at fixed spots.
                            switch (fireStep) {
                                case 1: {
                                    graphics.drawImage(this.images[31 + weapon * 2], weaponPositions[weapon * 8 + 4], weaponPositions[weapon * 8 + 5] + 6, Graphics.TOP | Graphics.LEFT);
                                    graphics.drawImage(this.images[42], weaponPositions[weapon * 8 + 6], weaponPositions[weapon * 8 + 7] + 6, Graphics.TOP | Graphics.LEFT);
                                    break;
                                }
                                case 2: {
                                    graphics.drawImage(this.images[30 + weapon * 2], weaponPositions[weapon * 8 + 2], weaponPositions[weapon * 8 + 3] + 6, Graphics.TOP | Graphics.LEFT);
                                    break;
                                }
                                case 3: {
                                    graphics.drawImage(this.images[30 + weapon * 2], weaponPositions[weapon * 8], weaponPositions[weapon * 8 + 1] + 6, Graphics.TOP | Graphics.LEFT);
                                    break;
                                }
                                case 4: 
                                case 5: {
                                    graphics.drawImage(this.images[30 + weapon * 2], weaponPositions[weapon * 8] + 5, weaponPositions[weapon * 8 + 1] + 6, Graphics.TOP | Graphics.LEFT);
                                    graphics.drawImage(this.images[40], 26, 108, Graphics.TOP | Graphics.LEFT);
                                    break;
                                }
                                case 6: 
                                case 7: {
                                    graphics.drawImage(this.images[30 + weapon * 2], weaponPositions[weapon * 8] + 10, weaponPositions[weapon * 8 + 1] + 6, Graphics.TOP | Graphics.LEFT);
                                    graphics.drawImage(this.images[41], 26, 88, Graphics.TOP | Graphics.LEFT);
                                    break;
                                }
                                case 8: {
                                    graphics.drawImage(this.images[30 + weapon * 2], weaponPositions[weapon * 8] + 10, weaponPositions[weapon * 8 + 1] + 6, Graphics.TOP | Graphics.LEFT);
                                    graphics.drawImage(this.images[40], 22, 109, Graphics.TOP | Graphics.LEFT);
                                    break;
                                }
                                case 9: {
                                    graphics.drawImage(this.images[30 + weapon * 2], weaponPositions[weapon * 8] + 5, weaponPositions[weapon * 8 + 1] + 6, Graphics.TOP | Graphics.LEFT);
                                    graphics.drawImage(this.images[40], 18, 121, Graphics.TOP | Graphics.LEFT);
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            break;
                        }
                    }
                } else {
                    // Phases 0 to 5 give x offsets 2, 2, 0, 0, 0, 2 and y offsets 0, 2, 2, 0, 2, 2
                    // from the rest position; an empty launcher uses image 31 + weapon * 2 with x
                    // taken from the raised position.
                    switch (weaponFrame) {
                        case 0: {
                            if (weapon == 4 && missiles == 0) {
                                graphics.drawImage(this.images[31 + weapon * 2], weaponPositions[weapon * 8 + 2] + 2, weaponPositions[weapon * 8 + 1] + 6, Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                            graphics.drawImage(this.images[30 + weapon * 2], weaponPositions[weapon * 8] + 2, weaponPositions[weapon * 8 + 1] + 6, Graphics.TOP | Graphics.LEFT);
                            break;
                        }
                        case 1: 
                        case 5: {
                            if (weapon == 4 && missiles == 0) {
                                graphics.drawImage(this.images[31 + weapon * 2], weaponPositions[weapon * 8 + 2] + 2, weaponPositions[weapon * 8 + 1] + 2 + 6, Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                            graphics.drawImage(this.images[30 + weapon * 2], weaponPositions[weapon * 8] + 2, weaponPositions[weapon * 8 + 1] + 2 + 6, Graphics.TOP | Graphics.LEFT);
                            break;
                        }
                        case 2: 
                        case 4: {
                            if (weapon == 4 && missiles == 0) {
                                graphics.drawImage(this.images[31 + weapon * 2], weaponPositions[weapon * 8 + 2], weaponPositions[weapon * 8 + 1] + 2 + 6, Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                            graphics.drawImage(this.images[30 + weapon * 2], weaponPositions[weapon * 8], weaponPositions[weapon * 8 + 1] + 2 + 6, Graphics.TOP | Graphics.LEFT);
                            break;
                        }
                        case 3: {
                            if (weapon == 4 && missiles == 0) {
                                graphics.drawImage(this.images[31 + weapon * 2], weaponPositions[weapon * 8 + 2], weaponPositions[weapon * 8 + 1] + 6, Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                            graphics.drawImage(this.images[30 + weapon * 2], weaponPositions[weapon * 8], weaponPositions[weapon * 8 + 1] + 6, Graphics.TOP | Graphics.LEFT);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                // pickupIcon is 1-based, so icon n is strip frame n - 1, framed by image 43.
                if (pickupIcon != 0) {
                    graphics.drawImage(this.images[43], 75, 123, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(77, 126, 22, 12);
                    graphics.drawImage(this.images[20], 77 - (pickupIcon - 1) * 22, 126, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 6, 176, 220);
                }
                // Status icons blink by drawing only on even timer values; their fixed offsets
                // select strip frames (5 + 171) / 22 = 8, (5 + 105) / 22 = 5 and (5 + 127) / 22 =
                // 6.
                if (poisoned && poisonTimer % 2 == 0) {
                    graphics.setClip(5, 43, 22, 12);
                    graphics.drawImage(this.images[20], -171, 43, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 6, 176, 220);
                }
                if (boostActive && boostTimer % 2 == 0) {
                    graphics.setClip(5, 58, 22, 12);
                    graphics.drawImage(this.images[20], -105, 58, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 6, 176, 220);
                }
                if (protectionActive && protectionTimer % 2 == 0) {
                    graphics.setClip(5, 73, 22, 12);
                    graphics.drawImage(this.images[20], -127, 73, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 6, 176, 220);
                }
                // One 16-pixel white line per missile, 3 pixels apart, drawn only with the
                // launcher selected.
                if (weapon == 4) {
                    for (int i = 0; i < missiles; ++i) {
                        graphics.setColor(255, 255, 255);
                        graphics.drawLine(5 + i * 3, 166, 5 + i * 3, 151);
                    }
                }
                // The strip stays at x = -364 while the 22-pixel clip moves right per key, so keys
                // 1, 2 and 3 show frames (10 + 364) / 22 = 17, 18 and 19, the icons the lock hint
                // uses.
                for (int i = 1; i < 4; ++i) {
                    if (keys[i]) {
                        graphics.setClip(10 + (i - 1) * 22, 197, 22, 12);
                        graphics.drawImage(this.images[20], -364, 197, Graphics.TOP | Graphics.LEFT);
                    }
                    graphics.setClip(0, 6, 176, 220);
                }
                // Pads the score to six digits, so 345 shows as 000345; scores of 100000 or more
                // get no padding.
                String zeros = "";
                if (score <= 9) {
                    zeros += "00000";
                } else if (score <= 99) {
                    zeros += "0000";
                } else if (score <= 999) {
                    zeros += "000";
                } else if (score <= 9999) {
                    zeros += "00";
                } else if (score <= 99999) {
                    zeros += "0";
                }
                String scoreText = zeros + Integer.toString(score);
                int x = 176 - BitmapFont.measureText(scoreText, 3, 0) - 12;
                BitmapFont.drawText(scoreText, x, 197, 3, 0, graphics);
                if (paused) {
                    int width = BitmapFont.measureText(BitmapFont.strings[55][0], 0, 0);
                    BitmapFont.drawText(BitmapFont.strings[55][0], (176 - width) / 2, 95, 2, 0, graphics);
                }
                if (deathTimer != 0) {
                    graphics.setClip(3, 38, 170, 128);
                    // Sixty-four copies of image 50, 2 pixels apart, cover the view while dying.
                    for (int i = 0; i < 64; ++i) {
                        graphics.drawImage(this.images[50], 3, 32 + i * 2 + 6, Graphics.TOP | Graphics.LEFT);
                    }
                }
                // The border is drawn and the flag cleared in the same paint, so each hit flashes
                // for one frame.
                if (hitFlash) {
                    graphics.setClip(0, 6, 176, 220);
                    graphics.setColor(255, 0, 0);
                    graphics.fillRect(1, 36, 2, 132);
                    graphics.fillRect(173, 36, 2, 132);
                    graphics.fillRect(3, 36, 170, 2);
                    graphics.fillRect(3, 166, 170, 2);
                    hitFlash = false;
                }
                // Clipping image 28 to energy pixels makes a bar that shortens from the right; the
                // shield bar is clipped to the last shield pixels before x 151, so it stays
                // anchored at its right end.
                graphics.setClip(25, 176, energy, 5);
                graphics.drawImage(this.images[28], 25, 176, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(151 - shield, 176, shield, 5);
                graphics.drawImage(this.images[29], 118, 176, Graphics.TOP | Graphics.LEFT);
                return;
            }
            this.paintMap(graphics);
            if (paused) {
                graphics.setClip(0, 6, 170, 128);
                graphics.setColor(255, 255, 255);
                int width = BitmapFont.measureText(BitmapFont.strings[55][0], 0, 0);
                BitmapFont.drawText(BitmapFont.strings[55][0], (176 - width) / 2, 104, 2, 0, graphics);
                return;
            }
        }
        catch (Exception exception) {
        }
    }

    /**
     * Draws the automap from seenMap at 4 pixels per cell: unseen cells show the background image,
     * seen floor light, seen walls black, and door cells (objectMap -10 or lower) whose texture
     * number is at least 10 orange. The player is a 2x2 dot with one pixel beside it pointing
     * along playerAngle.
     */
    public final void paintMap(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
        graphics.setClip(0, 0, 176, 220);
        graphics.drawImage(this.images[27], 24, 46, Graphics.TOP | Graphics.LEFT);
        for (int row = 0; row < 32; ++row) {
            for (int column = 0; column < 32; ++column) {
                if (seenMap[row * 32 + column] == 0) {
                    graphics.setColor(224, 219, 207);
                    graphics.fillRect(4 * column + 24, 4 * row + 46, 4, 4);
                    continue;
                }
                if (seenMap[row * 32 + column] <= 0) continue;
                graphics.setColor(0, 0, 0);
                graphics.fillRect(4 * column + 24, 4 * row + 46, 4, 4);
                if (objectMap[row * 32 + column] > -10 || textureTable[walls[row * 32 + column]] < 10) continue;
                graphics.setColor(255, 152, 0);
                graphics.fillRect(4 * column + 24, 4 * row + 46, 4, 4);
            }
        }
        graphics.setColor(32, 63, 253);
        graphics.fillRect((playerX >> 6) * 4 + 1 + 24, (playerY >> 6) * 4 + 1 + 46, 2, 2);
        // A pixel next to the player marks the view direction.
        switch (playerAngle) {
            // Angles are matched exactly, so only multiples of 15 draw the pointer: 0 points
            // right, 90 down, 180 left and 270 up.
            case 0: {
                graphics.fillRect((playerX >> 6) * 4 + 3 + 24, (playerY >> 6) * 4 + 1 + 46, 1, 2);
                return;
            }
            case 15: 
            case 30: {
                graphics.fillRect((playerX >> 6) * 4 + 3 + 24, (playerY >> 6) * 4 + 2 + 46, 1, 1);
                return;
            }
            case 45: {
                graphics.fillRect((playerX >> 6) * 4 + 3 + 24, (playerY >> 6) * 4 + 3 + 46, 1, 1);
                return;
            }
            case 60: 
            case 75: {
                graphics.fillRect((playerX >> 6) * 4 + 2 + 24, (playerY >> 6) * 4 + 3 + 46, 1, 1);
                return;
            }
            case 90: {
                graphics.fillRect((playerX >> 6) * 4 + 1 + 24, (playerY >> 6) * 4 + 3 + 46, 2, 1);
                return;
            }
            case 105: 
            case 120: {
                graphics.fillRect((playerX >> 6) * 4 + 1 + 24, (playerY >> 6) * 4 + 3 + 46, 1, 1);
                return;
            }
            case 135: {
                graphics.fillRect((playerX >> 6) * 4 + 24, (playerY >> 6) * 4 + 3 + 46, 1, 1);
                return;
            }
            case 150: 
            case 165: {
                graphics.fillRect((playerX >> 6) * 4 + 24, (playerY >> 6) * 4 + 2 + 46, 1, 1);
                return;
            }
            case 180: {
                graphics.fillRect((playerX >> 6) * 4 + 24, (playerY >> 6) * 4 + 1 + 46, 1, 2);
                return;
            }
            case 195: 
            case 210: {
                graphics.fillRect((playerX >> 6) * 4 + 24, (playerY >> 6) * 4 + 1 + 46, 1, 1);
                return;
            }
            case 225: {
                graphics.fillRect((playerX >> 6) * 4 + 24, (playerY >> 6) * 4 + 46, 1, 1);
                return;
            }
            case 240: 
            case 255: {
                graphics.fillRect((playerX >> 6) * 4 + 1 + 24, (playerY >> 6) * 4 + 46, 1, 1);
                return;
            }
            case 270: {
                graphics.fillRect((playerX >> 6) * 4 + 1 + 24, (playerY >> 6) * 4 + 46, 2, 1);
                return;
            }
            case 285: 
            case 300: {
                graphics.fillRect((playerX >> 6) * 4 + 2 + 24, (playerY >> 6) * 4 + 46, 1, 1);
                return;
            }
            case 315: {
                graphics.fillRect((playerX >> 6) * 4 + 3 + 24, (playerY >> 6) * 4 + 46, 1, 1);
                return;
            }
            case 330: 
            case 345: {
                graphics.fillRect((playerX >> 6) * 4 + 3 + 24, (playerY >> 6) * 4 + 1 + 46, 1, 1);
                break;
            }
            default: {
                break;
            }
        }
    }

    // Groups neighbouring rays of similar height and texture into strips and renders them.
    public final void paintWalls(Graphics graphics) {
        // One 170x128 ARGB buffer, transparent at first, so the background image drawn earlier
        // shows above and below the walls.
        int[] pixels = new int[21760];
        short height = columnHeights[0];
        byte wall = columnTextures[0];
        int width = 2;
        boolean tall = false;
        // Pixel x steps by 2 and maps to ray x * 60 / 170. A run grows while the ray has the same
        // wall value and either both are tall (128 or more) or the heights differ by at most 2;
        // the run is then built at the height of its first ray.
        for (int x = 0; x < 170; x += 2) {
            int column = x * 60 / 170;
            if (height >= 128) {
                tall = true;
            }
            // x == 168 is the last step and forces a flush, so the right-most run is drawn.
            if ((Math.abs(columnHeights[column] - height) <= 2 && !tall || tall && columnHeights[column] >= 128) && columnTextures[column] == wall && x != 168) {
                width += 2;
            } else {
                if (tall) {
                    // A tall run covers all 128 rows from y 0; a shorter run is centred at (128 -
                    // height) / 2.
                    this.blit(pixels, this.buildColumn(wall, columnOffsets[column], height, width, x - width + 2, (byte)1), width, 128, x - width + 2, 0);
                } else {
                    this.blit(pixels, this.buildColumn(wall, columnOffsets[column], height, width, x - width + 2, (byte)0), width, height, x - width + 2, 128 - height >> 1);
                }
                height = columnHeights[column];
                wall = columnTextures[column];
                width = 2;
                tall = false;
            }
        }
        // Shake offsets move the whole wall image.
        graphics.drawImage(Image.createRGBImage(pixels, 170, 128, true), 3 + this.shakeX, 38 + this.shakeY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Copies a width x height block into the 170-pixel-wide buffer with its top-left at (x, y);
     * the block must lie inside the 170x128 area.
     */
    public final void blit(int[] target, int[] source, int width, int height, int x, int y) {
        for (int i = 0; i < width; ++i) {
            for (int j = 0; j < height; ++j) {
                target[y * 170 + x + j * 170 + i] = source[j * width + i];
            }
        }
    }

    /**
     * Draws the sorted visible sprites far to near, each scaled from its source frame and placed
     * with its bottom at screenY + 6; actors use frame sprite.frame of their sheet, items their
     * single icon, and items with no size are skipped.
     */
    public final void paintSprites(Graphics graphics) {
        for (int i = 0; i < 8; ++i) {
            Sprite sprite;
            if (this.sortedSprites[i] == -1 || !(sprite = sprites[this.sortedSprites[i]]).visible) continue;
            int width = sprite.width;
            int height = sprite.height;
            int clipped = sprite.screenY - 166;
            if (sprite.isActor) {
                Image image = Image.createRGBImage(this.scaleSprite(actorPixels[sprite.imageIndex - 1][sprite.frame], 22, 36, width, height, clipped), width, height, true);
                graphics.drawImage(image, sprite.screenX + this.shakeX, sprite.screenY + this.shakeY - height + 6, Graphics.TOP | Graphics.LEFT);
                continue;
            }
            if (width < 1 || height < 1) continue;
            Image image = Image.createRGBImage(this.scaleSprite(itemPixels[sprite.imageIndex - 1], 22, 12, width, height, clipped), width, height, true);
            graphics.drawImage(image, sprite.screenX + this.shakeX, sprite.screenY + this.shakeY - height + 6, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Starts the five-frame shake and a 150 ms vibration unless a shake is already running.
     */
    public static final void shake() {
        if (!shaking) {
            shaking = true;
            shakeStep = 0;
            MusicPlayer.vibrate(150);
        }
    }

    /**
     * Acts on the current key once per play frame. A held key keeps key set, so turning and
     * walking repeat every frame; map toggling and weapon switching call keyReleased(0), so one
     * press acts once, and key is cleared at the end unless still held.
     */
    public final void handleKey() {
        switch (key) {
            // Opens the main menu with continue focused and resumeState 4, so play can be resumed.
            case -7: {
                this.menu.currentMenu = this.menu.mainMenu;
                MenuScreen.continueItem.enabled = true;
                this.menu.mainMenu.focus(MenuScreen.continueItem);
                state = 1;
                resumeState = 4;
                MusicPlayer.playTrack(0);
                break;
            }
            // Toggles pause and consumes the key; while paused the loop passes keys to
            // handlePauseKey.
            case -6: {
                paused = !paused;
                this.keyPressed(0);
                break;
            }
            // Fire stops auto-walk and starts an attack unless one is running.
            case -5: 
            case KEY_NUM5: {
                autoWalk = false;
                if (!firing) {
                    firing = true;
                }
                break;
            }
            case -4: 
            case KEY_NUM6: {
                // Turning speeds up while the key stays pressed.
                switch (turnSpeed) {
                    // Holding for eight frames turns 5 + 5 + 5 + 10 + 10 + 15 + 15 + 20 = 85
                    // degrees; because keyPressed resets turnSpeed, each new press starts slow.
                    case 0: 
                    case 1: 
                    case 2: {
                        playerAngle += 5;
                        ++turnSpeed;
                        break;
                    }
                    case 3: 
                    case 4: {
                        playerAngle += 10;
                        ++turnSpeed;
                        break;
                    }
                    case 5: 
                    case 6: {
                        playerAngle += 15;
                        ++turnSpeed;
                        break;
                    }
                    default: {
                        playerAngle += 20;
                        break;
                    }
                }
                if (playerAngle >= 360) {
                    playerAngle -= 360;
                }
                break;
            }
            case -3: 
            case KEY_NUM4: {
                switch (turnSpeed) {
                    case 0: 
                    case 1: 
                    case 2: {
                        playerAngle -= 5;
                        ++turnSpeed;
                        break;
                    }
                    case 3: 
                    case 4: {
                        playerAngle -= 10;
                        ++turnSpeed;
                        break;
                    }
                    case 5: 
                    case 6: {
                        playerAngle -= 15;
                        ++turnSpeed;
                        break;
                    }
                    default: {
                        playerAngle -= 20;
                        break;
                    }
                }
                if (playerAngle < 0) {
                    playerAngle += 360;
                }
                break;
            }
            // A double tap back starts the 180-degree turn; a single press steps backward.
            case -2: 
            case KEY_NUM8: {
                this.stepWeapon();
                if (doubleTap) {
                    if (!turningAround) {
                        turningAround = true;
                    }
                    break;
                }
                autoWalk = false;
                this.movePlayer(-180);
                break;
            }
            // A double tap forward starts auto-walk; a single press steps forward.
            case -1: 
            case KEY_NUM2: {
                this.stepWeapon();
                if (doubleTap) {
                    autoWalk = true;
                    break;
                }
                autoWalk = false;
                this.movePlayer(0);
                break;
            }
            // Toggles the automap, which replaces the 3D view in paintGame.
            case KEY_POUND: {
                if (mapShown) {
                    mapShown = false;
                } else {
                    mapShown = true;
                }
                this.keyReleased(0);
                break;
            }
            case KEY_STAR: 
            case KEY_NUM9: {
                this.switchWeapon(true);
                this.keyReleased(0);
                break;
            }
            // Strafes by moving at 90 degrees to either side of the view direction.
            case KEY_NUM1: {
                autoWalk = false;
                this.movePlayer(-90);
                break;
            }
            case KEY_NUM3: {
                autoWalk = false;
                this.movePlayer(90);
                break;
            }
            case KEY_NUM7: {
                this.switchWeapon(false);
                this.keyReleased(0);
                break;
            }
            default: {
                break;
            }
        }
        // Keys that were released are dropped here; a held key stays for the next frame.
        if (!keyHeld) {
            key = 0;
        }
    }

    /**
     * Keys are ignored while loading; once progress is 14 a key opens the panel at once, and at
     * full size fire or -6 starts play, resetting progress and panelSize and recording levelPoints
     * and levelStartTime, while -7 opens the menu. The key is then consumed with keyPressed(0).
     */
    public final void handleIntroKey() {
        if (panelSize == 55) {
            if (key == KEY_NUM5 || key == -5 || key == -6) {
                state = 4;
                progress = 0;
                panelSize = 1;
                levelPoints = score;
                levelStartTime = System.currentTimeMillis();
            } else if (key == -7) {
                this.menu.currentMenu = this.menu.mainMenu;
                MenuScreen.continueItem.enabled = true;
                this.menu.mainMenu.focus(MenuScreen.continueItem);
                state = 1;
                resumeState = 3;
                MusicPlayer.playTrack(0);
            }
        } else if (progress == 14) {
            panelSize = 55;
        }
        this.keyPressed(0);
        if (!keyHeld) {
            key = 0;
        }
    }

    /**
     * The first key completes the panel animation; then fire or -6 goes to the menu after level
     * 10, to name entry when the score ranks, or to state 7 otherwise, and -7 opens the menu with
     * continue.
     */
    public final void handleLevelKey() {
        if (panelSize != 55) {
            panelSize = 55;
        } else if (key == KEY_NUM5 || key == -5 || key == -6) {
            if (level == 10) {
                this.menu.currentMenu = this.menu.mainMenu;
                this.menu.mainMenu.focus(MenuScreen.continueItem);
                state = 1;
            } else if (this.isHighScore()) {
                state = 8;
            } else {
                state = 7;
            }
        } else if (key == -7) {
            this.menu.currentMenu = this.menu.mainMenu;
            MenuScreen.continueItem.enabled = true;
            this.menu.mainMenu.focus(MenuScreen.continueItem);
            state = 1;
            resumeState = 6;
            MusicPlayer.playTrack(0);
        }
        this.keyPressed(0);
        if (!keyHeld) {
            key = 0;
        }
    }

    /**
     * letterIndex wraps over the 27 letters, so up from '_' gives 'A'; moving the cursor reloads
     * letterIndex from the character now under it.
     */
    public final void handleNameKey() {
        if (key == KEY_NUM2 || key == -1) {
            ++letterIndex;
            if (letterIndex >= letters.length) {
                letterIndex = 0;
            }
            playerName[nameCursor] = letters[letterIndex];
        } else if (key == KEY_NUM8 || key == -2) {
            --letterIndex;
            if (letterIndex < 0) {
                letterIndex = letters.length - 1;
            }
            playerName[nameCursor] = letters[letterIndex];
        } else if (key == KEY_NUM6 || key == -4) {
            ++nameCursor;
            if (nameCursor >= playerName.length) {
                nameCursor = 0;
            }
            letterIndex = GameScreen.indexOfLetter(playerName[nameCursor]);
        } else if (key == KEY_NUM4 || key == -3) {
            --nameCursor;
            if (nameCursor < 0) {
                nameCursor = playerName.length - 1;
            }
            letterIndex = GameScreen.indexOfLetter(playerName[nameCursor]);
        } else if (key == KEY_NUM5 || key == -5 || key == -6) {
            // Saves the entry and starts closing the panel in state 7.
            this.insertHighScore();
            state = 7;
            panelSize -= 2;
        } else if (key == -7) {
            this.menu.currentMenu = this.menu.mainMenu;
            MenuScreen.continueItem.enabled = true;
            this.menu.mainMenu.focus(MenuScreen.continueItem);
            state = 1;
            resumeState = 8;
            MusicPlayer.playTrack(0);
        }
        this.keyPressed(0);
        if (!keyHeld) {
            key = 0;
        }
    }

    /**
     * Any key skips the closing animation by setting panelSize to 1, so the next pass loads the
     * next level.
     */
    public final void handleInfoKey() {
        if (panelSize != 1) {
            panelSize = 1;
        }
        this.keyPressed(0);
        if (!keyHeld) {
            key = 0;
        }
    }

    /**
     * Fire or -6 resumes play; -7 opens the menu with continue returning to state 4.
     */
    public final void handlePauseKey() {
        if (key == KEY_NUM5 || key == -5 || key == -6) {
            paused = false;
        } else if (key == -7) {
            this.menu.currentMenu = this.menu.mainMenu;
            MenuScreen.continueItem.enabled = true;
            this.menu.mainMenu.focus(MenuScreen.continueItem);
            state = 1;
            resumeState = 4;
            MusicPlayer.playTrack(0);
        }
        this.keyPressed(0);
        if (!keyHeld) {
            key = 0;
        }
    }

    public final void skipSplash() {
        progress = 60;
        this.keyPressed(0);
    }

    /**
     * Advances the bob phase 0 to 5 while walking and holds it still during an attack.
     */
    public final void stepWeapon() {
        if (!firing) {
            ++weaponFrame;
            if (weaponFrame >= 6) {
                weaponFrame = 0;
            }
        }
    }

    /**
     * Moves 20 units along playerAngle + direction (0 forward, -180 back, -90 and 90 sideways),
     * sliding along walls, is then pushed out of solid actors and kept 20 units from walls in the
     * four axis directions, and finally looks for a door within 22 units along the axes. A door
     * the player has the key for starts the transition; the exit door ends the level.
     */
    public final void movePlayer(int direction) {
        int cellX = playerX >> 6;
        int cellY = playerY >> 6;
        int nextX = playerX + (TrigTable.cos(playerAngle + direction) * 20 >> 20) >> 6;
        int nextY = playerY + (TrigTable.sin(playerAngle + direction) * 20 >> 20) >> 6;
        // The full step needs the target cell and both cells sharing an edge with the current one
        // on the way to be open; otherwise only the x part or only the y part is applied, which
        // slides the player along the wall.
        if (walls[nextY * 32 + nextX] == 0 && walls[cellY * 32 + nextX] == 0 && walls[nextY * 32 + cellX] == 0) {
            playerX += TrigTable.cos(playerAngle + direction) * 20 >> 20;
            playerY += TrigTable.sin(playerAngle + direction) * 20 >> 20;
        } else if (walls[cellY * 32 + nextX] == 0) {
            playerX += TrigTable.cos(playerAngle + direction) * 20 >> 20;
        } else if (walls[nextY * 32 + cellX] == 0) {
            playerY += TrigTable.sin(playerAngle + direction) * 20 >> 20;
        }
        // Push the player back out of nearby solid actors.
        for (int i = 0; i < 8; ++i) {
            int index;
            Sprite sprite;
            int distance;
            if ((index = visibleSprites[i]) == -1 || !(sprite = sprites[index]).alive || !sprite.isActor || sprite.kind == 150 || sprite.kind == 200 || sprite.kind == 210 || sprite.kind == 152 || (distance = Math.abs(this.depthOf(sprite))) > 64) continue;
            // Example: a blocking actor at depth 50 pushes the player 14 units back against the
            // direction of movement; the listed kinds are not pushed against.
            int push = 64 - distance;
            playerX += TrigTable.cos(playerAngle + direction + 180) * push >> 20;
            playerY += TrigTable.sin(playerAngle + direction + 180) * push >> 20;
        }
        // Example: at x 50 within its cell with a wall in the next cell east, castRay(0, -1)
        // returns 14, so playerX becomes cell * 64 + 44, 20 units from the wall. These probes also
        // mark seenMap and may gather sprites, as any ray does.
        if (this.castRay(0, -1) <= 20) {
            playerX = (playerX >> 6) * 64 + 44;
        } else if (this.castRay(180, -1) <= 20) {
            playerX = (playerX >> 6) * 64 + 20;
        }
        if (this.castRay(90, -1) <= 20) {
            playerY = (playerY >> 6) * 64 + 44;
        } else if (this.castRay(270, -1) <= 20) {
            playerY = (playerY >> 6) * 64 + 20;
        }
        // Probes go west, east, north, then south and the first door found wins, with
        // doorDirection recording which for the move in the loop; floor (-1) gives -9 and wall
        // (-2) gives -8, both negative.
        int westX = playerX - 22 >> 6;
        int westY = playerY >> 6;
        this.nearDoor = (byte)(-objectMap[westY * 32 + westX] - 10);
        doorDirection = 0;
        if (this.nearDoor < 0) {
            int eastX = playerX + 22 >> 6;
            int eastY = playerY >> 6;
            this.nearDoor = (byte)(-objectMap[eastY * 32 + eastX] - 10);
            doorDirection = 1;
            if (this.nearDoor < 0) {
                int northX = playerX >> 6;
                int northY = playerY - 22 >> 6;
                this.nearDoor = (byte)(-objectMap[northY * 32 + northX] - 10);
                doorDirection = 2;
                if (this.nearDoor < 0) {
                    int southX = playerX >> 6;
                    int southY = playerY + 22 >> 6;
                    this.nearDoor = (byte)(-objectMap[southY * 32 + southX] - 10);
                    doorDirection = 3;
                }
            }
        }
        // Door 89 is the level exit.
        if (this.nearDoor == 89) {
            try {
                // Clearing visibleSprites and switching to state 5 ends play; keyReleased(0) drops
                // the held key.
                for (int i = 0; i < 8; ++i) {
                    visibleSprites[i] = -1;
                }
                state = 5;
                this.keyReleased(0);
                return;
            }
            catch (Exception exception) {
                return;
            }
        }
        // A door opens only with its key; entering it starts the five-frame transition.
        if (this.nearDoor >= 0 && keys[this.nearDoor]) {
            doorStep = 0;
            doorTransition = true;
        }
    }

    /**
     * Tests the sorted sprites nearest first and hits the first actor of kind below 150 that is in
     * range near the view centre: other weapons reach depth 76 with the actor's centre x in
     * 71..105, the launcher depth 304 within 79..97 and needs a missile. A normal shot lands when
     * TrigTable.nextRandom(2) yields 0 to 2, a charged one through Sprite.hitCharged; track 1
     * plays for a target in range and track 4 when there is none.
     */
    public final void fire(boolean charged) {
        for (int i = 7; i >= 0; --i) {
            Sprite sprite;
            if (this.sortedSprites[i] == -1 || !(sprite = sprites[this.sortedSprites[i]]).isActor || sprite.kind >= 150) continue;
            int distance = Math.abs(sprite.depth);
            int centreX = sprite.screenX + (sprite.width >> 1);
            if (weapon != 4 && distance <= 76 && centreX >= 71 && centreX <= 105) {
                MusicPlayer.playTrack(1);
                if (!charged) {
                    switch (TrigTable.nextRandom(2)) {
                        case 0: 
                        case 1: 
                        case 2: {
                            Sprite.hit(sprite);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    return;
                }
                Sprite.hitCharged(sprite);
                return;
            }
            if (weapon != 4 || distance > 304 || centreX < 79 || centreX > 97 || missiles == 0) continue;
            MusicPlayer.playTrack(1);
            Sprite.hit(sprite);
            return;
        }
        MusicPlayer.playTrack(4);
    }

    /**
     * Called by the platform for real key presses and with 0 throughout this class to consume the
     * current key. A press of the same key as lastKey 80 to 380 ms after the previous press counts
     * as a double tap, and turnSpeed restarts on every press.
     */
    public final void keyPressed(int keyCode) {
        pressTime = System.currentTimeMillis();
        keyHeld = true;
        key = keyCode;
        turnSpeed = 0;
        if (keyCode == lastKey && pressTime - lastPressTime <= 380L && pressTime - lastPressTime >= 80L) {
            doubleTap = true;
        } else {
            doubleTap = false;
        }
        lastPressTime = pressTime;
    }

    /**
     * lastKey takes the current key for the next double-tap check. Releasing fire in play after
     * holding at least 1000 ms since pressTime starts a charged attack at step 4, unless an attack
     * is running or the launcher is selected; since a finished quick shot restamps pressTime, the
     * second is counted from then.
     */
    public final void keyReleased(int keyCode) {
        keyHeld = false;
        lastKey = key;
        if (state == 4 && (keyCode == KEY_NUM5 || keyCode == -5)) {
            releaseTime = System.currentTimeMillis();
            // Holding fire for a second triggers the charged attack.
            if (!firing && releaseTime - pressTime >= 1000L && weapon != 4) {
                fireStep = 4;
                firing = true;
            }
        }
    }

    /**
     * Clears to black and draws the screen for the current state; states 5, 9 and 10 draw nothing
     * more, and the loop leaves them before it repaints.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
        if (state == 0) {
            graphics.drawImage(this.images[21], (176 - this.images[21].getWidth()) / 2, 97, Graphics.TOP | Graphics.LEFT);
        } else if (state != 1 && state != 2) {
            if (state == 3) {
                this.paintLevelIntro(graphics);
            } else if (state != 6 && state != 7) {
                if (state == 8) {
                    this.paintNameEntry(graphics);
                } else if (state == 4 || state == 11) {
                    this.paintGame(graphics);
                }
            } else {
                this.paintLevelSummary(graphics);
            }
        } else {
            this.menu.paint(graphics);
        }
    }

    /**
     * While loading, the bar grows outward from x 88 by progress * 68 / 13 to the left and
     * progress * 67 / 13 to the right, spanning 20 to 155 at step 13. Afterwards the panel opens
     * downward and at full size shows the level title, the level's name string 7 + level and a
     * blinking prompt.
     */
    public final void paintLevelIntro(Graphics graphics) {
        graphics.setClip(0, 0, 176, 220);
        graphics.drawImage(this.images[22], 0, 12, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0);
        graphics.fillRect(0, 12, 176, 59);
        if (progress <= 13) {
            graphics.drawImage(this.images[23], 20, 107, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.images[24], 20, 118, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(88, 81, 72);
            graphics.fillRect(20, 113, 136, 5);
            graphics.setColor(255, 255, 255);
            graphics.drawLine(88, 115, 88 - progress * 68 / 13, 115);
            graphics.drawLine(88, 115, 88 + progress * 67 / 13, 115);
            graphics.setColor(0, 246, 255);
            graphics.fillRect(88 - progress * 68 / 13, 113, progress * 69 / 13, 2);
            graphics.fillRect(88 - progress * 68 / 13, 116, progress * 69 / 13, 2);
            graphics.fillRect(88, 113, progress * 68 / 13, 2);
            graphics.fillRect(88, 116, progress * 68 / 13, 2);
            return;
        }
        // The panel body is a stack of image 25 copies 2 pixels apart, about half as many as
        // panelSize.
        for (int i = 0; i <= (panelSize >> 1) + 2; ++i) {
            graphics.drawImage(this.images[25], 20, 101 + i * 2 + 12, Graphics.TOP | Graphics.LEFT);
        }
        graphics.drawImage(this.images[23], 20, 107, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.images[24], 20, 118 + panelSize, Graphics.TOP | Graphics.LEFT);
        if (panelSize == 55) {
            int titleWidth = BitmapFont.measureText(BitmapFont.strings[49][0] + " " + level, 0, 0);
            BitmapFont.drawText(BitmapFont.strings[49][0] + " " + level, (176 - titleWidth) / 2, 117, 0, 0, graphics);
            int nameWidth = BitmapFont.measureText(BitmapFont.strings[7 + level][0], 0, 0);
            BitmapFont.drawText(BitmapFont.strings[7 + level][0], (176 - nameWidth) / 2, 132, 0, 0, graphics);
            if (blinkCounter <= 4) {
                int promptWidth = BitmapFont.measureText(BitmapFont.strings[48][0], 0, 0);
                BitmapFont.drawText(BitmapFont.strings[48][0], (176 - promptWidth) / 2, 159, 2, 0, graphics);
            }
        }
    }

    /**
     * The summary panel opens both up and down around its centre, and at full size lists level
     * title and name, the completed text, points, time, kills and secrets, and a blinking prompt.
     */
    public final void paintLevelSummary(Graphics graphics) {
        graphics.setClip(0, 0, 176, 220);
        graphics.drawImage(this.images[22], 0, 12, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0);
        graphics.fillRect(0, 12, 176, 59);
        for (int i = 0; i <= panelSize + 1; ++i) {
            graphics.drawImage(this.images[25], 20, 104 - (panelSize + 2) + i * 2 + 12, Graphics.TOP | Graphics.LEFT);
        }
        graphics.drawImage(this.images[23], 20, 109 - panelSize, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.images[24], 20, 118 + panelSize, Graphics.TOP | Graphics.LEFT);
        if (panelSize == 55) {
            int titleWidth = BitmapFont.measureText(BitmapFont.strings[49][0] + " " + level, 0, 0);
            BitmapFont.drawText(BitmapFont.strings[49][0] + " " + level, (176 - titleWidth) / 2, 63, 2, 0, graphics);
            int nameWidth = BitmapFont.measureText(BitmapFont.strings[7 + level][0], 0, 0);
            BitmapFont.drawText(BitmapFont.strings[7 + level][0], (176 - nameWidth) / 2, 78, 2, 0, graphics);
            int completeWidth = BitmapFont.measureText(BitmapFont.strings[50][0], 0, 0);
            BitmapFont.drawText(BitmapFont.strings[50][0], (176 - completeWidth) / 2, 93, 2, 0, graphics);
            // levelTime 125000 ms gives minutes 2 and seconds 125 - 120 = 5, printed as 2:05.
            int minutes = (int)levelTime / 60000;
            int seconds = (int)(levelTime / 1000L - minutes * 60);
            int scoreWidth = BitmapFont.measureText(BitmapFont.strings[51][0], 0, 0);
            BitmapFont.drawText(BitmapFont.strings[51][0], 88 - scoreWidth, 108, 0, 0, graphics);
            // Points are padded to six digits like the HUD score.
            if (levelPoints <= 9) {
                BitmapFont.drawText("00000" + levelPoints, 89, 108, 0, 0, graphics);
            } else if (levelPoints <= 99) {
                BitmapFont.drawText("0000" + levelPoints, 89, 108, 0, 0, graphics);
            } else if (levelPoints <= 999) {
                BitmapFont.drawText("000" + levelPoints, 89, 108, 0, 0, graphics);
            } else if (levelPoints <= 9999) {
                BitmapFont.drawText("00" + levelPoints, 89, 108, 0, 0, graphics);
            } else if (levelPoints <= 99999) {
                BitmapFont.drawText("0" + levelPoints, 89, 108, 0, 0, graphics);
            } else {
                BitmapFont.drawText("" + levelPoints, 89, 108, 0, 0, graphics);
            }
            int timeWidth = BitmapFont.measureText(BitmapFont.strings[52][0], 0, 0);
            BitmapFont.drawText(BitmapFont.strings[52][0], 88 - timeWidth, 120, 0, 0, graphics);
            if (seconds <= 9) {
                BitmapFont.drawText(minutes + ":0" + seconds, 89, 120, 0, 0, graphics);
            } else {
                BitmapFont.drawText(minutes + ":" + seconds, 89, 120, 0, 0, graphics);
            }
            int killsWidth = BitmapFont.measureText(BitmapFont.strings[53][0], 0, 0);
            BitmapFont.drawText(BitmapFont.strings[53][0], 88 - killsWidth, 132, 0, 0, graphics);
            BitmapFont.drawText(enemiesKilled + "/" + enemyCount, 89, 132, 0, 0, graphics);
            int secretsWidth = BitmapFont.measureText(BitmapFont.strings[54][0], 0, 0);
            BitmapFont.drawText(BitmapFont.strings[54][0], 88 - secretsWidth, 144, 0, 0, graphics);
            BitmapFont.drawText(secretsFound + "/" + secretCount, 89, 144, 0, 0, graphics);
            if (blinkCounter <= 4) {
                int promptWidth = BitmapFont.measureText(BitmapFont.strings[48][0], 0, 0);
                BitmapFont.drawText(BitmapFont.strings[48][0], (176 - promptWidth) / 2, 160, 2, 0, graphics);
            }
        }
    }

    /**
     * Fixed-size panel with two prompt lines, the six name characters 10 pixels apart from x 58
     * and two help lines; the character under the cursor is drawn in style 0 only while
     * blinkCounter is 0 to 4, the others in style 2.
     */
    public final void paintNameEntry(Graphics graphics) {
        graphics.setClip(0, 0, 176, 220);
        graphics.drawImage(this.images[22], 0, 12, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0);
        graphics.fillRect(0, 12, 176, 59);
        for (int i = 0; i <= 56; ++i) {
            graphics.drawImage(this.images[25], 20, 47 + i * 2 + 12, Graphics.TOP | Graphics.LEFT);
        }
        graphics.drawImage(this.images[23], 20, 54, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.images[24], 20, 173, Graphics.TOP | Graphics.LEFT);
        int lineOneWidth = BitmapFont.measureText(BitmapFont.strings[62][0], 0, 0);
        BitmapFont.drawText(BitmapFont.strings[62][0], (176 - lineOneWidth) / 2, 73, 0, 0, graphics);
        int lineTwoWidth = BitmapFont.measureText(BitmapFont.strings[62][1], 0, 0);
        BitmapFont.drawText(BitmapFont.strings[62][1], (176 - lineTwoWidth) / 2, 95, 0, 0, graphics);
        for (int i = 0; i < playerName.length; ++i) {
            if (nameCursor == i && blinkCounter <= 4) {
                BitmapFont.drawText(String.valueOf(playerName[i]), 58 + i * 10, 123, 0, 0, graphics);
                continue;
            }
            if (nameCursor == i) continue;
            BitmapFont.drawText(String.valueOf(playerName[i]), 58 + i * 10, 123, 2, 0, graphics);
        }
        int helpOneWidth = BitmapFont.measureText(BitmapFont.strings[63][0], 0, 0);
        BitmapFont.drawText(BitmapFont.strings[63][0], (176 - helpOneWidth) / 2, 145, 2, 0, graphics);
        int helpTwoWidth = BitmapFont.measureText(BitmapFont.strings[63][1], 0, 0);
        BitmapFont.drawText(BitmapFont.strings[63][1], (176 - helpTwoWidth) / 2, 158, 2, 0, graphics);
    }

    // Inserts the current score and name into the table, shifting lower entries down.
    public final void insertHighScore() {
        // Example: table 50, 40, 30, 20, 10 and score 35: ranks 0 and 1 stay, rank 2 takes 35 and
        // carries 30, rank 3 takes 30 and carries 20, rank 4 takes 20, and 10 drops out. An equal
        // score does not displace an entry.
        int carriedScore = score;
        char[] carriedName = new char[playerName.length];
        for (int i = 0; i < playerName.length; ++i) {
            carriedName[i] = playerName[i];
        }
        for (int rank = 0; rank < 5; ++rank) {
            int k;
            if (carriedScore <= highScores[rank]) continue;
            int lowerScore = highScores[rank];
            highScores[rank] = carriedScore;
            carriedScore = lowerScore;
            char[] lowerName = new char[playerName.length];
            for (int j = 0; j < playerName.length; ++j) {
                lowerName[j] = highScoreNames[rank][j];
            }
            for (k = 0; k < playerName.length; ++k) {
                highScoreNames[rank][k] = carriedName[k];
            }
            for (k = 0; k < playerName.length; ++k) {
                carriedName[k] = lowerName[k];
            }
        }
    }

    /**
     * True when the score beats any entry; with the table in descending order that means beating
     * the last one, and a tie is not enough.
     */
    public final boolean isHighScore() {
        for (int i = 0; i < 5; ++i) {
            if (score <= highScores[i]) continue;
            return true;
        }
        return false;
    }

    /**
     * Writes what the next level starts with into row level - 1 and the score into levelScores,
     * then calls Sitanel.saveGame.
     */
    public final void saveLevelState() {
        levelStates[level - 1][0] = energy;
        levelStates[level - 1][1] = shield;
        for (int i = 0; i < 4; ++i) {
            if (!weapons[i]) continue;
            levelStates[level - 1][i + 2] = 1;
        }
        if (weapons[4]) {
            levelStates[level - 1][7] = missiles;
        } else {
            levelStates[level - 1][7] = -1;
        }
        levelStates[level - 1][8] = (byte)weapon;
        levelScores[level - 1] = score;
        Sitanel.saveGame(this);
    }

    /**
     * Row levelNumber - 2 is the one saveLevelState wrote on completing the previous level, so
     * starting level 3 reads the row written after level 2; a missile entry of -1 means no
     * launcher.
     */
    public final void restoreLevelState(int levelNumber) {
        energy = levelStates[levelNumber - 2][0];
        shield = levelStates[levelNumber - 2][1];
        for (int i = 0; i < 4; ++i) {
            if (levelStates[levelNumber - 2][i + 2] == 0) continue;
            weapons[i] = true;
        }
        if (levelStates[levelNumber - 2][7] != -1) {
            weapons[4] = true;
            missiles = levelStates[levelNumber - 2][7];
        }
        weapon = levelStates[levelNumber - 2][8];
        score = levelScores[levelNumber - 2];
    }

    /**
     * Serializes settings, progress and high scores in an order loadData must mirror: two
     * booleans, difficulty, level, maxLevel, 81 level-state bytes, nine level scores, five high
     * scores and 30 name characters, 202 bytes in all. A write failure is ignored and whatever was
     * written is returned.
     */
    public final byte[] saveData() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeBoolean(soundEnabled);
            dataOutputStream.writeBoolean(vibrationEnabled);
            dataOutputStream.writeByte(difficulty);
            dataOutputStream.writeByte(level);
            dataOutputStream.writeByte(maxLevel);
            for (int i = 0; i < 9; ++i) {
                for (int j = 0; j < 9; ++j) {
                    dataOutputStream.writeByte(levelStates[i][j]);
                }
            }
            for (int i = 0; i < 9; ++i) {
                dataOutputStream.writeInt(levelScores[i]);
            }
            for (int i = 0; i < 5; ++i) {
                dataOutputStream.writeInt(highScores[i]);
            }
            for (int i = 0; i < highScoreNames.length; ++i) {
                for (int j = 0; j < highScoreNames[i].length; ++j) {
                    dataOutputStream.writeChar(highScoreNames[i][j]);
                }
            }
            dataOutputStream.close();
            byteArrayOutputStream.close();
        }
        catch (Exception exception) {
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Reads the layout saveData writes, in the same order; if the data ends early, the fields read
     * so far keep their new values and the rest their old ones.
     */
    public final void loadData(byte[] data) {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        try {
            soundEnabled = dataInputStream.readBoolean();
            vibrationEnabled = dataInputStream.readBoolean();
            difficulty = dataInputStream.readByte();
            level = dataInputStream.readByte();
            maxLevel = dataInputStream.readByte();
            for (int i = 0; i < 9; ++i) {
                for (int j = 0; j < 9; ++j) {
                    levelStates[i][j] = dataInputStream.readByte();
                }
            }
            for (int i = 0; i < 9; ++i) {
                levelScores[i] = dataInputStream.readInt();
            }
            for (int i = 0; i < 5; ++i) {
                highScores[i] = dataInputStream.readInt();
            }
            for (int i = 0; i < highScoreNames.length; ++i) {
                for (int j = 0; j < highScoreNames[i].length; ++j) {
                    highScoreNames[i][j] = dataInputStream.readChar();
                }
            }
            dataInputStream.close();
            byteArrayInputStream.close();
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Grants a weapon and selects it if it is new and no attack is running; otherwise only the
     * flag is set.
     */
    public static final void unlockWeapon(int index) {
        if (!weapons[index] && !firing) {
            weapons[index] = true;
            weapon = index;
            return;
        }
        weapons[index] = true;
    }

    /**
     * Picks the next owned weapon in the given direction, wrapping over 5; with weapons 0 and 2
     * owned and 0 selected, forward finds 2 and backward tries 4, 3, then 2. Nothing changes
     * during an attack.
     */
    public final void switchWeapon(boolean forward) {
        if (!firing) {
            int next = weapon;
            if (forward) {
                for (int i = 0; i < 5; ++i) {
                    int candidate = (weapon + i + 1) % 5;
                    if (!weapons[candidate]) continue;
                    next = candidate;
                    break;
                }
            } else {
                for (int i = 1; i < 5; ++i) {
                    int candidate;
                    if ((candidate = weapon - i) < 0) {
                        candidate += 5;
                    }
                    if (!weapons[candidate]) continue;
                    next = candidate;
                    break;
                }
            }
            if (next != weapon) {
                weapon = next;
            }
        }
    }

    /**
     * Caps energy at 33: with 30 and amount 10, room is 3 and energy ends at 33.
     */
    public static final void addEnergy(int amount) {
        int room = 33 - energy;
        if (amount >= room) {
            energy += room;
            return;
        }
        energy += amount;
    }

    /**
     * Clamps at 0, and reaching 0 starts dying state 11 with deathTimer reset.
     */
    public static final void useEnergy(int amount) {
        if (energy - amount <= 0) {
            energy = 0;
        } else {
            energy -= amount;
        }
        if (energy <= 0) {
            state = 11;
            deathTimer = 0;
        }
    }

    /**
     * Caps the shield at 33 the same way as addEnergy.
     */
    public static final void addShield(int amount) {
        int room = 33 - shield;
        if (amount >= room) {
            shield += room;
            return;
        }
        shield += amount;
    }

    /**
     * Clamps the shield at 0.
     */
    public static final void useShield(int amount) {
        if (shield - amount <= 0) {
            shield = 0;
            return;
        }
        shield -= amount;
    }

    /**
     * Caps the count at 8.
     */
    public static final void addMissiles(int amount) {
        if (missiles + amount >= 8) {
            missiles = 8;
            return;
        }
        missiles += amount;
    }

    // The shield absorbs damage first; what it cannot take goes to the energy.
    public static final void takeDamage(int damage, int shieldDamage) {
        // Example: shield 5, shieldDamage 8, damage 3: remaining is -3, the shield drops to 0 and
        // energy loses 3 + 3 = 6; with enough shield, energy still loses damage.
        hitFlash = true;
        int remaining = shield - shieldDamage;
        GameScreen.useShield(shieldDamage);
        if (remaining < 0) {
            GameScreen.useEnergy(damage - remaining);
            return;
        }
        GameScreen.useEnergy(damage);
    }

    /**
     * Wipes unlocked levels, saved level states and scores, and the high-score table, whose names
     * become '\0'; sound, vibration and difficulty are kept.
     */
    public final void resetProgress() {
        MenuScreen.startLevel2.enabled = false;
        MenuScreen.startLevel3.enabled = false;
        MenuScreen.startLevel4.enabled = false;
        MenuScreen.startLevel5.enabled = false;
        MenuScreen.startLevel6.enabled = false;
        MenuScreen.startLevel7.enabled = false;
        MenuScreen.startLevel8.enabled = false;
        MenuScreen.startLevel9.enabled = false;
        MenuScreen.startLevel10.enabled = false;
        level = 1;
        maxLevel = 1;
        for (int i = 0; i < levelStates.length; ++i) {
            for (int j = 0; j < levelStates[i].length; ++j) {
                levelStates[i][j] = 0;
            }
        }
        for (int i = 0; i < levelScores.length; ++i) {
            levelScores[i] = 0;
        }
        for (int i = 0; i < highScores.length; ++i) {
            highScores[i] = 0;
        }
        for (int i = 0; i < highScoreNames.length; ++i) {
            for (int j = 0; j < highScoreNames[i].length; ++j) {
                highScoreNames[i][j] = '\0';
            }
        }
    }

    /**
     * Returns -1 when the character is not in letters.
     */
    public static final int indexOfLetter(char letter) {
        for (int i = 0; i < letters.length; ++i) {
            if (letters[i] != letter) continue;
            return i;
        }
        return -1;
    }

    // Reads length-prefixed images until the end of the resource.
    public static final int loadImages(Sitanel sitanel, String name, Image[] images) {
        DataInputStream dataInputStream = new DataInputStream(sitanel.getClass().getResourceAsStream(name));
        // count advances for every entry, including those with a length of 0 or less, which leave
        // their slot null, so slot numbers match entry positions. End of stream is the normal
        // exit; any other failure prints the entry number and stops.
        int count = 0;
        try {
            while (true) {
                int length;
                if ((length = dataInputStream.readInt()) > 0) {
                    byte[] bytes = new byte[length];
                    for (int i = 0; i < length; ++i) {
                        bytes[i] = dataInputStream.readByte();
                    }
                    images[count] = Image.createImage(bytes, 0, bytes.length);
                }
                ++count;
            }
        }
        catch (EOFException eOFException) {
            try {
                dataInputStream.close();
            }
            catch (Exception exception) {
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
            System.out.println(": GameScreen.loadImages() at img:" + count);
        }
        return count;
    }

    // Skips the given number of length-prefixed entries and returns the next one.
    public static final byte[] loadResource(Sitanel sitanel, String name, int index) {
        DataInputStream dataInputStream = new DataInputStream(sitanel.getClass().getResourceAsStream(name));
        // Returns null if the stream ends before the wanted entry's length is read, and a partly
        // filled array if it ends inside that entry.
        short entry = 0;
        byte[] data = null;
        try {
            for (; entry < index; ++entry) {
                int length;
                if ((length = dataInputStream.readInt()) > 0) {
                    for (int i = 0; i < length; ++i) {
                        dataInputStream.readByte();
                    }
                }
            }
            int length;
            data = new byte[length = dataInputStream.readInt()];
            for (int i = 0; i < length; ++i) {
                data[i] = dataInputStream.readByte();
            }
            dataInputStream.close();
            return data;
        }
        catch (EOFException eOFException) {
            try {
                dataInputStream.close();
            }
            catch (Exception exception) {
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return data;
    }
}
