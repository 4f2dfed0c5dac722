import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
extends Canvas {
    public static long frameStart = 0L;
    public Sitanel midlet;
    public MenuScreen menu;
    public static boolean textureToggle;
    public final int projection = 85 * TrigTable.cos(30) / TrigTable.sin(30);
    // Per weapon: x, y at rest, raised, firing, and of the muzzle flash.
    public static final byte[] weaponPositions = {68, 126, 68, 122, 68, 124, 80, 106, 66, 126, 66, 121, 66, 124, 78, 105,
            64, 125, 64, 120, 64, 123, 76, 104, 66, 125, 66, 120, 66, 123, 78, 104, 68, 124, 68, 119, 68, 122, 80, 102};
    public static final char[] letters = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q',
            'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '_'};
    public Image[] images;
    public static int blinkCounter = 0;
    public int[][] wallTextures;
    public static int[][] itemPixels;
    public static int[][][] actorPixels;
    public static Sprite[] sprites;
    public byte spriteCount = 0;
    public static int[] visibleSprites;
    public int[] sortedSprites;
    public static byte visibleCount = 0;
    public static byte spriteTick = 0;
    public static boolean shaking = false;
    public static byte shakeStep = 0;
    public byte shakeX = 0;
    public byte shakeY = 0;
    public static boolean mapShown = false;
    public static byte weaponFrame = 0;
    public static boolean firing = false;
    public static byte fireStep = 0;
    public static byte weaponLift = 0;
    public static int deathTimer = 0;
    public static boolean running = true;
    public static byte state = 0;
    public static byte resumeState = 1;
    public static byte level = 1;
    public static byte maxLevel = 1;
    public static boolean vibrationEnabled = true;
    public static boolean soundEnabled = true;
    public static byte difficulty = 0;
    public static int dataPos = 0;
    public static byte[][] levelStates = new byte[9][9];
    public static int[] levelScores = new int[9];
    public static int[] highScores = new int[5];
    public static char[][] highScoreNames = new char[5][6];
    public static int pickupIcon = 0;
    public static byte pickupTimer = 0;
    public static boolean poisoned = false;
    public static byte poisonTimer = 0;
    public static boolean boostActive = false;
    public static byte boostTimer = 0;
    public static boolean protectionActive = false;
    public static byte protectionTimer = 0;
    public static long levelStartTime = 0L;
    public static long levelTime = 0L;
    public static byte enemyCount = 0;
    public static byte enemiesKilled = 0;
    public static byte secretCount = 0;
    public static byte secretsFound = 0;
    public static int levelPoints = 0;
    public static boolean paused = false;
    public static char[] playerName = {'_', '_', '_', '_', '_', '_'};
    public static int nameCursor = 0;
    public static int letterIndex = indexOfLetter('_');
    public static boolean doorTransition = false;
    public static boolean turningAround = false;
    public static byte turnStep = 0;
    public static boolean autoWalk = false;
    public static int key;
    public static int lastKey;
    public static boolean keyHeld;
    public static boolean doubleTap = false;
    public static long pressTime = 0L;
    public static long releaseTime = 0L;
    public static long lastPressTime = 0L;
    public static int playerX = 96;
    public static int playerY = 96;
    public static int playerAngle = 0;
    public static short[] columnHeights = new short[60];
    public static byte[] columnTextures = new byte[60];
    public static byte[] columnOffsets = new byte[60];
    public static byte[] walls;
    public static byte[] objectMap;
    public static byte[] spriteMap;
    public static byte[] seenMap;
    public static byte[] textureTable;
    public static int textureCount = 0;
    public static int extraDelay = 0;
    public static byte turnSpeed = 0;
    public static byte progress = 0;
    public static byte doorStep = 0;
    public static int doorDirection = 0;
    public static byte panelSize = 1;
    public byte nearDoor = 0;
    public static byte[] enemyHealth;
    public static byte[] enemyStats;
    public static byte[] enemyDamage;
    public static byte[] weaponDamage;
    public static byte[] enemySpeed;
    public static byte[] itemValues;
    public static boolean hitFlash;
    public static boolean[] weapons = new boolean[5];
    public static boolean[] keys = new boolean[4];
    public static int weapon = 0;
    public static byte energy = 25;
    public static byte shield = 0;
    public static int score = 0;
    public static byte missiles = 0;

    public GameScreen(Sitanel sitanel) {
        this.midlet = sitanel;
        this.setFullScreenMode(true);
    }

    public final void init() {
        try {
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
            TrigTable.seed = new Date().getTime();
            TrigTable.seed = (TrigTable.seed ^ 0x5deece66dL) & 0xffffffffffffL;
            // Main loop: every pass updates the current state, repaints and sleeps.
            Thread thread = new Thread(){

                public final void run() {
                    while (GameScreen.running) {
                        if (GameScreen.state == 0) {
                            GameScreen.frameStart = System.currentTimeMillis();
                            if (GameScreen.key != 0) {
                                GameScreen.this.skipSplash();
                            }
                            if (GameScreen.progress == 60) {
                                GameScreen.progress = 0;
                                GameScreen.state = 1;
                                MusicPlayer.playTrack(0);
                                GameScreen.this.keyPressed(0);
                            } else {
                                ++GameScreen.progress;
                            }
                        } else if (GameScreen.state == 1) {
                            GameScreen.frameStart = System.currentTimeMillis();
                            if (GameScreen.this.isShown()) {
                                if (GameScreen.key != 0) {
                                    GameScreen.this.menu.handleFire();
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
                                GameScreen.this.menu.handleRelease();
                            }
                        } else if (GameScreen.state == 3) {
                            GameScreen.frameStart = System.currentTimeMillis();
                            if (GameScreen.key != 0) {
                                GameScreen.this.handleIntroKey();
                            }
                            ++GameScreen.blinkCounter;
                            if (GameScreen.blinkCounter >= 10) {
                                GameScreen.blinkCounter = 0;
                            }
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
                            GameScreen.levelTime = System.currentTimeMillis() - GameScreen.levelStartTime;
                            if (GameScreen.level != 10) {
                                GameScreen.this.saveLevelState();
                            } else {
                                ++GameScreen.enemiesKilled;
                            }
                            GameScreen.levelPoints = GameScreen.score - GameScreen.levelPoints;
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
                            GameScreen.this.resetLevel();
                            GameScreen.this.menu.currentMenu = GameScreen.this.menu.confirmMenu;
                            GameScreen.state = 1;
                            MusicPlayer.playTrack(0);
                        } else if (GameScreen.state == 10) {
                            GameScreen.this.menu.currentMenu = GameScreen.this.menu.endingMenu;
                            GameScreen.state = 1;
                        } else if (GameScreen.state == 11) {
                            GameScreen.frameStart = System.currentTimeMillis();
                            if (GameScreen.deathTimer >= 20) {
                                GameScreen.this.keyPressed(0);
                                GameScreen.state = 9;
                            } else {
                                ++GameScreen.deathTimer;
                            }
                        } else if (GameScreen.state == 4) {
                            GameScreen.frameStart = System.currentTimeMillis();
                            if (!GameScreen.this.isShown()) {
                                GameScreen.paused = true;
                            }
                            if (!GameScreen.paused) {
                                if (!GameScreen.doorTransition) {
                                    if (GameScreen.key != 0) {
                                        GameScreen.this.handleKey();
                                    }
                                    GameScreen.textureToggle = !GameScreen.textureToggle;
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
                                    if (GameScreen.autoWalk) {
                                        GameScreen.this.stepWeapon();
                                        GameScreen.this.movePlayer(0);
                                    }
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
                                    if (GameScreen.firing) {
                                        switch (GameScreen.weapon) {
                                            case 4: {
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
                                                            if (GameScreen.key != KEY_NUM5 && GameScreen.key != -5) break;
                                                            GameScreen.this.keyPressed(0);
                                                            break;
                                                        }
                                                        default: {
                                                            break;
                                                        }
                                                    }
                                                } else if (GameScreen.missiles != 0) {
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
                                    GameScreen.this.castRays();
                                    GameScreen.this.projectSprites();
                                    if (GameScreen.spriteTick >= 1) {
                                        GameScreen.spriteTick = 0;
                                        GameScreen.this.updateSprites();
                                    } else {
                                        ++GameScreen.spriteTick;
                                    }
                                } else if (GameScreen.doorStep == 2) {
                                    for (int i2 = 0; i2 < 8; ++i2) {
                                        if (GameScreen.visibleSprites[i2] == -1) continue;
                                        GameScreen.sprites[GameScreen.visibleSprites[i2]].visible = false;
                                        GameScreen.sprites[GameScreen.visibleSprites[i2]].inView = false;
                                        GameScreen.visibleSprites[i2] = -1;
                                    }
                                    GameScreen.this.visibleCount = 0;
                                    // Put the player two cells further, on the far side of the door.
                                    switch (GameScreen.doorDirection) {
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
                                    ++GameScreen.doorStep;
                                }
                            } else {
                                GameScreen.this.handleGameOverKey();
                            }
                        }
                        GameScreen.this.repaint();
                        GameScreen.this.serviceRepaints();
                        if (GameScreen.state == 4) {
                            GameScreen.frameStart = 100L - (System.currentTimeMillis() - GameScreen.frameStart);
                            if (GameScreen.frameStart > 0L) {
                                try {
                                    Thread.sleep(GameScreen.frameStart + (long)GameScreen.extraDelay);
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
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

    public final void extractTextures() {
        this.wallTextures = new int[14][4096];
        actorPixels = new int[6][12][792];
        itemPixels = new int[25][264];
        for (int i2 = 0; i2 < 14; ++i2) {
            this.images[0 + i2].getRGB(this.wallTextures[i2], 0, 64, 0, 0, 64, 64);
        }
        for (int i2 = 0; i2 <= 13; ++i2) {
            this.images[i2] = null;
        }
        for (int i2 = 0; i2 < 6; ++i2) {
            for (int i3 = 0; i3 < 12; ++i3) {
                this.images[14 + i2].getRGB(actorPixels[i2][i3], 0, 22, i3 * 22, 0, 22, 36);
            }
        }
        for (int i2 = 14; i2 <= 19; ++i2) {
            this.images[i2] = null;
        }
        for (int i2 = 0; i2 < 25; ++i2) {
            this.images[20].getRGB(itemPixels[i2], 0, 22, i2 * 22, 0, 22, 12);
        }
    }

    public final void loadConfig() {
        DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("s.cfg"));
        try {
            for (int i2 = 0; i2 < enemyHealth.length; ++i2) {
                enemyHealth[i2] = (byte)this.readNumber(dataInputStream);
            }
            for (int i2 = 0; i2 < enemyStats.length; ++i2) {
                enemyStats[i2] = (byte)this.readNumber(dataInputStream);
            }
            for (int i2 = 0; i2 < enemyDamage.length; ++i2) {
                enemyDamage[i2] = (byte)this.readNumber(dataInputStream);
            }
            for (int i2 = 0; i2 < weaponDamage.length; ++i2) {
                weaponDamage[i2] = (byte)this.readNumber(dataInputStream);
            }
            for (int i2 = 0; i2 < enemySpeed.length; ++i2) {
                enemySpeed[i2] = (byte)this.readNumber(dataInputStream);
            }
            for (int i2 = 0; i2 < itemValues.length; ++i2) {
                itemValues[i2] = (byte)this.readNumber(dataInputStream);
            }
            dataInputStream.close();
        }
        catch (Exception exception) {
        }
    }

    public final void loadLevel(int n2) {
        this.resetLevel();
        level = (byte)n2;
        MusicPlayer.stopAll();
        if (n2 > 1) {
            this.restoreLevelState(n2);
        } else if (n2 == 1) {
            energy = 25;
            shield = 0;
            score = 0;
            missiles = 0;
            for (int i2 = 1; i2 < 4; ++i2) {
                keys[i2] = false;
            }
            for (int i3 = 1; i3 < 5; ++i3) {
                weapons[i3] = false;
            }
            weapon = 0;
        }
        enemyCount = 0;
        enemiesKilled = 0;
        secretCount = 0;
        secretsFound = 0;
        paused = false;
        progress = 0;
        byte[] data = GameScreen.loadResource(this.midlet, "/m.all", n2 - 1);
        dataPos = 0;
        walls = new byte[1024];
        objectMap = new byte[1024];
        spriteMap = new byte[1024];
        seenMap = new byte[1024];
        visibleSprites = new int[8];
        this.sortedSprites = new int[8];
        textureTable = new byte[20];
        this.advanceLoading();
        for (int i4 = 0; i4 < 1024; ++i4) {
            walls[i4] = this.readDigit(data);
        }
        this.advanceLoading();
        for (int i5 = 0; i5 < 1024; ++i5) {
            objectMap[i5] = -1;
            spriteMap[i5] = -1;
            if (walls[i5] == 0) continue;
            objectMap[i5] = -2;
            spriteMap[i5] = -2;
        }
        this.advanceLoading();
        for (int i6 = 0; i6 < seenMap.length; ++i6) {
            seenMap[i6] = -1;
        }
        this.advanceLoading();
        for (int i7 = 0; i7 < visibleSprites.length; ++i7) {
            visibleSprites[i7] = -1;
            this.sortedSprites[i7] = -1;
        }
        this.advanceLoading();
        this.readTextureTable(data);
        this.advanceLoading();
        this.skipEntries(data);
        this.advanceLoading();
        int n3 = this.readNumber(data);
        for (int i8 = 1; i8 <= n3; ++i8) {
            this.readNumber(data);
        }
        this.advanceLoading();
        int n4 = this.readNumber(data);
        for (int i9 = 1; i9 <= n4; ++i9) {
            this.placeDoor(this.readNumber(data), this.readNumber(data), this.readNumber(data));
        }
        this.advanceLoading();
        sprites = new Sprite[this.readNumber(data)];
        this.advanceLoading();
        int n5 = this.readNumber(data);
        for (int i10 = 1; i10 <= n5; ++i10) {
            this.addItem(this.readNumber(data), this.readNumber(data), this.readNumber(data));
        }
        this.advanceLoading();
        int n6;
        enemyCount = (byte)(n6 = this.readNumber(data));
        for (int i11 = 1; i11 <= n6; ++i11) {
            this.addActor(this.readNumber(data), this.readNumber(data), this.readNumber(data));
        }
        this.advanceLoading();
        playerX = this.readNumber(data) * 64 + 32;
        playerY = this.readNumber(data) * 64 + 32;
        playerAngle = this.readNumber(data) * 15;
        this.advanceLoading();
        this.castRays();
        this.projectSprites();
    }

    public final void readTextureTable(byte[] byArray) {
        int n2 = this.readNumber(byArray);
        try {
            for (int i2 = 0; i2 < n2; ++i2) {
                int n3 = this.readNumber(byArray);
                textureTable[textureCount + 1] = (byte)n3;
                ++textureCount;
            }
        }
        catch (Exception exception) {
        }
    }

    public final void skipEntries(byte[] byArray) {
        int n2 = this.readNumber(byArray);
        try {
            for (int i2 = 1; i2 <= n2; ++i2) {
                this.readNumber(byArray);
            }
        }
        catch (Exception exception) {
        }
    }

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
        this.visibleCount = 0;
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
        for (int i2 = 1; i2 < 4; ++i2) {
            keys[i2] = false;
        }
    }

    public final void advanceLoading() {
        this.repaint();
        this.serviceRepaints();
        ++progress;
    }

    // Reads a two-digit decimal number; yields 0 when it cannot be read.
    public final int readNumber(DataInputStream dataInputStream) {
        int n2 = 0;
        String string = "";
        try {
            string += (char)dataInputStream.readByte();
            string += (char)dataInputStream.readByte();
            n2 = Integer.valueOf(string).intValue();
        }
        catch (Exception exception) {
        }
        return n2;
    }

    public final int readNumber(byte[] byArray) {
        String string = "";
        string += (char)byArray[dataPos];
        ++dataPos;
        string += (char)byArray[dataPos];
        ++dataPos;
        return Integer.valueOf(string).intValue();
    }

    public final byte readDigit(byte[] byArray) {
        byte by2 = 0;
        try {
            char c2 = (char)byArray[dataPos];
            ++dataPos;
            by2 = Byte.parseByte("" + c2);
        }
        catch (Exception exception) {
        }
        return by2;
    }

    public final void addActor(int n2, int n3, int n4) {
        Sprite sprite;
        if (difficulty == 0) {
            sprite = new Sprite(this.spriteCount, n2 * 64 + 32, n3 * 64 + 32, n4, enemyHealth[(n4 - 1) * 3], true);
        } else if (difficulty == 1) {
            sprite = new Sprite(this.spriteCount, n2 * 64 + 32, n3 * 64 + 32, n4, enemyHealth[(n4 - 1) * 3 + 1], true);
        } else {
            sprite = new Sprite(this.spriteCount, n2 * 64 + 32, n3 * 64 + 32, n4, enemyHealth[(n4 - 1) * 3 + 2], true);
        }
        sprites[this.spriteCount] = sprite;
        ++this.spriteCount;
    }

    public final void addItem(int n2, int n3, int n4) {
        if (n4 == 21) {
            ++secretCount;
        }
        Sprite sprite = new Sprite(this.spriteCount, n2 * 64 + 32, n3 * 64 + 32, n4, 0, false);
        sprites[this.spriteCount] = sprite;
        ++this.spriteCount;
    }

    public final void placeDoor(int n2, int n3, int n4) {
        objectMap[n3 * 32 + n2] = (byte)(-n4);
    }

    public final int[] buildColumn(int n2, int n3, int n4, int n5, int n6, byte by2) {
        int[] nArray;
        int n7 = textureTable[n2 + 1] - 1;
        // Animated textures alternate on every other frame.
        if (textureToggle) {
            switch (n7) {
                case 0: {
                    n7 = 2;
                    break;
                }
                case 4: {
                    n7 = 7;
                    break;
                }
                case 8: {
                    n7 = 9;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        if (by2 == 1) {
            nArray = new int[128 * n5];
            for (int i2 = 0; i2 < 128; ++i2) {
                for (int i3 = 0; i3 < n5; ++i3) {
                    int n9 = (i3 + n6) * 60 / 170;
                    short s2;
                    if ((s2 = columnHeights[n9]) < 128) {
                        s2 = 128;
                    }
                    nArray[i2 * n5 + i3] = this.wallTextures[n7][(i2 + (s2 - 128 >> 1)) * 64 / s2 * 64 + columnOffsets[n9]];
                }
            }
            return nArray;
        }
        nArray = new int[n4 * n5];
        for (int i4 = 0; i4 < n4; i4 += 2) {
            for (int i5 = 0; i5 < n5; i5 += 2) {
                int n14 = (i5 + n6) * 60 / 170;
                int n18 = this.wallTextures[n7][i4 * 64 / n4 * 64 + columnOffsets[n14]];
                nArray[i4 * n5 + i5] = n18;
                nArray[(i4 + 1) * n5 + i5] = n18;
                nArray[i4 * n5 + i5 + 1] = n18;
                nArray[(i4 + 1) * n5 + i5 + 1] = n18;
            }
        }
        return nArray;
    }

    public final int[] scaleSprite(int[] nArray, int n2, int n3, int n4, int n5, int n6) {
        int[] nArray2 = new int[n4 * n5];
        for (int i2 = 0; i2 < n5 >> 1; ++i2) {
            for (int i3 = 0; i3 < n4 >> 1; ++i3) {
                nArray2[i2 * n4 + i3] = nArray[i2 * n3 / n5 * n2 + i3 * n2 / n4];
                nArray2[i2 * n4 + (n4 - i3 - 1)] = nArray[i2 * n3 / n5 * n2 + (n4 - i3 - 1) * n2 / n4];
                if (i2 < n6) continue;
                nArray2[(n5 - i2 - 1) * n4 + i3] = nArray[(n5 - i2 - 1) * n3 / n5 * n2 + i3 * n2 / n4];
                nArray2[(n5 - i2 - 1) * n4 + (n4 - i3 - 1)] = nArray[(n5 - i2 - 1) * n3 / n5 * n2 + (n4 - i3 - 1) * n2 / n4];
            }
        }
        return nArray2;
    }

    public final void castRays() {
        int n2 = playerAngle - 30;
        for (int i2 = 0; i2 < 60; ++i2) {
            short s2;
            if ((s2 = (short)(this.castRay(n2, i2) * TrigTable.cos(n2 - playerAngle) >> 20)) != 0) {
                columnHeights[i2] = (short)Math.abs((this.projection << 6) / s2);
            } else {
                columnHeights[i2] = 128;
            }
            columnHeights[i2] = (short)(columnHeights[i2] >> 1);
            columnHeights[i2] = (short)(columnHeights[i2] << 1);
            ++n2;
        }
        if (columnHeights[28] == columnHeights[31]) {
            columnHeights[29] = columnHeights[28];
            columnHeights[30] = columnHeights[31];
        }
    }

    // Casts one ray and returns the distance to the wall; with column -1 only the distance is computed.
    public final int castRay(int n2, int n3) {
        int n4 = playerX >> 6;
        int n5 = playerY >> 6;
        int n6 = playerX - (n4 << 6) << 10;
        int n7 = playerY - (n5 << 6) << 10;
        if (n2 < 0) {
            n2 += 360;
        } else if (n2 >= 360) {
            n2 -= 360;
        }
        int n8 = TrigTable.sin(n2) >> 10;
        int n9 = TrigTable.cos(n2) >> 10;
        if (n8 == 0) {
            n8 = 1;
        }
        if (n9 == 0) {
            n9 = 1;
        }
        int n10 = n8 > 0 ? 1 : -1;
        int n11;
        int n12;
        if ((n11 = n9 > 0 ? 1 : -1) > 0) {
            n12 = n7 + (65536 - n6) * n8 / n9;
        } else {
            n12 = n7 - n6 * n8 / n9;
        }
        while (true) {
            int n13;
            if (n12 >= 65536) {
                n13 = n12 / 65536;
                n12 %= 65536;
            } else if (n12 < 0) {
                n13 = n12 / 65536 - 1;
                n12 = n12 % 65536 + 65536;
            } else {
                n13 = 0;
            }
            for (int i2 = 0; i2 <= n10 * n13; ++i2) {
                int n15 = (n5 + n10 * i2) * 32 + n4;
                seenMap[n15] = walls[n15];
                if (walls[n15] != 0) {
                    int n16 = Math.abs((n5 + n10 * i2 + (n10 > 0 ? 0 : 1)) * 65536 - (playerY << 10));
                    if (n3 == -1) {
                        return Math.abs(n16 / n8);
                    }
                    columnTextures[n3] = (byte)(walls[n15] - 1);
                    if (n10 > 0) {
                        columnOffsets[n3] = (byte)(Math.abs(63 - (n6 + n16 * n9 / n8 >> 10) % 64) % 64);
                    } else {
                        columnOffsets[n3] = (byte)(63 - Math.abs(63 - (n6 - n16 * n9 / n8 >> 10) % 64) % 64);
                    }
                    return Math.abs(n16 / n8);
                }
                this.markSprite(n15);
            }
            n5 += n13;
            n4 += n11;
            int n19 = n5 * 32 + n4;
            seenMap[n19] = walls[n19];
            if (walls[n19] != 0) {
                if (n3 == -1) {
                    return Math.abs(((n4 + (n11 > 0 ? 0 : 1)) * 65536 - (playerX << 10)) / n9);
                }
                if (n3 != -1) {
                    columnTextures[n3] = (byte)(walls[n19] - 1);
                    if (n11 > 0) {
                        columnOffsets[n3] = (byte)(Math.abs(n12 >> 10) % 64);
                    } else {
                        columnOffsets[n3] = (byte)(Math.abs(63 - (n12 >> 10)) % 64);
                    }
                    return Math.abs(((n4 + (n11 > 0 ? 0 : 1)) * 65536 - (playerX << 10)) / n9);
                }
            } else {
                this.markSprite(n19);
            }
            n12 += n11 * 65536 * n8 / n9;
        }
    }

    public final void markSprite(int n2) {
        byte by2;
        if ((by2 = objectMap[n2]) <= -1 && (by2 = spriteMap[n2]) <= -1) {
            return;
        }
        if (!sprites[by2].inView) {
            visibleSprites[this.visibleCount] = by2;
            ++this.visibleCount;
            sprites[by2].inView = true;
        }
    }

    public final void projectSprites() {
        for (int i2 = 0; i2 < 8; ++i2) {
            Sprite sprite;
            if (visibleSprites[i2] != -1 && (sprite = sprites[visibleSprites[i2]]).alive) {
                sprite.visible = true;
                int n3 = sprite.x - playerX;
                int n4 = sprite.y - playerY;
                int n5 = TrigTable.sin(-playerAngle);
                int n6 = TrigTable.cos(-playerAngle);
                int n7 = n3 * n6 - n4 * n5 >> 20;
                int n8 = n3 * n5 + n4 * n6 >> 20;
                if (n7 == 0) {
                    n7 = 1;
                }
                if (n8 == 0) {
                    n8 = 1;
                }
                int n9 = FixedMath.toInt(FixedMath.div(FixedMath.mul(FixedMath.arcTan2(n8, n7), FixedMath.toFixed(180)), FixedMath.pi));
                sprite.angle = (short)n9;
                if (Math.abs(n7) >= Math.abs(n8)) {
                    sprite.depth = n7;
                    sprite.screenY = (132 + Math.abs((this.projection << 6) / Math.abs(n7)) >> 1) + 32;
                } else {
                    sprite.depth = n8;
                    sprite.screenY = (132 + Math.abs((this.projection << 6) / Math.abs(n8)) >> 1) + 32;
                }
                if (sprite.screenY <= 204) {
                    if (sprite.isActor) {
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
                sprite.screenX = 91 + n9 * 170 / 60 - (sprite.width >> 1);
                if (sprite.screenX < -80 || sprite.screenX > 180) {
                    sprite.visible = false;
                }
                // Hide the sprite when a nearer wall covers its edges.
                int n10;
                if ((n10 = (sprite.screenX - 3) * 60 / 170) < 0) {
                    n10 = 0;
                } else if (n10 > 59) {
                    n10 = 59;
                }
                int n11 = (128 - columnHeights[n10] >> 1) + 32 + columnHeights[n10];
                if (sprite.screenY < n11) {
                    sprite.visible = false;
                }
                if (sprite.visible) {
                    int n12;
                    if ((n12 = (sprite.screenX + sprite.width - 3) * 60 / 170) < 0) {
                        n12 = 0;
                    } else if (n12 > 59) {
                        n12 = 59;
                    }
                    int n13 = (128 - columnHeights[n12] >> 1) + 32 + columnHeights[n12];
                    if (sprite.screenY < n13) {
                        sprite.visible = false;
                    }
                }
            }
        }
        this.sortSprites();
    }

    public final int depthOf(Sprite sprite) {
        int n3 = sprite.x - playerX;
        int n4 = sprite.y - playerY;
        int n5 = TrigTable.sin(-playerAngle);
        int n6 = TrigTable.cos(-playerAngle);
        int n7 = n3 * n6 - n4 * n5 >> 20;
        int n8 = n3 * n5 + n4 * n6 >> 20;
        if (Math.abs(n7) >= Math.abs(n8)) {
            return n7;
        }
        return n8;
    }

    // Packs the visible sprites to the front and sorts them far to near.
    public final void sortSprites() {
        for (int i2 = 0; i2 < 8; ++i2) {
            this.sortedSprites[i2] = -1;
        }
        int n2 = 0;
        for (int i3 = 0; i3 < 8; ++i3) {
            if (visibleSprites[i3] != -1) {
                this.sortedSprites[i3 - n2] = visibleSprites[i3];
                continue;
            }
            ++n2;
        }
        if (this.sortedSprites[1] == -1) {
            return;
        }
        boolean bl;
        do {
            bl = false;
            for (int i4 = 1; i4 < 8 - n2; ++i4) {
                if (sprites[this.sortedSprites[i4 - 1]].depth < sprites[this.sortedSprites[i4]].depth) {
                    int n3 = this.sortedSprites[i4];
                    this.sortedSprites[i4] = this.sortedSprites[i4 - 1];
                    this.sortedSprites[i4 - 1] = n3;
                    bl = true;
                }
            }
        } while (bl);
    }

    public final void updateSprites() {
        for (int i2 = 0; i2 < 8; ++i2) {
            if (visibleSprites[i2] == -1) continue;
            Sprite.update(sprites[visibleSprites[i2]]);
        }
    }

    public final void paintGame(Graphics graphics) {
        try {
            if (!mapShown) {
                graphics.setClip(0, 6, 176, 220);
                graphics.drawImage(this.images[26], 0, 6, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(3, 38, 170, 128);
                this.paintWalls(graphics);
                this.paintSprites(graphics);
                if (this.nearDoor > 0 && !keys[this.nearDoor]) {
                    graphics.setClip(77, 46, 22, 12);
                    graphics.drawImage(this.images[20], 77 - (16 + this.nearDoor) * 22, 46, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(3, 38, 170, 128);
                }
                if (doorTransition) {
                    graphics.setColor(0);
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
                if (pickupIcon != 0) {
                    graphics.drawImage(this.images[43], 75, 123, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(77, 126, 22, 12);
                    graphics.drawImage(this.images[20], 77 - (pickupIcon - 1) * 22, 126, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 6, 176, 220);
                }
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
                if (weapon == 4) {
                    for (int i4 = 0; i4 < missiles; ++i4) {
                        graphics.setColor(255, 255, 255);
                        graphics.drawLine(5 + i4 * 3, 166, 5 + i4 * 3, 151);
                    }
                }
                for (int i5 = 1; i5 < 4; ++i5) {
                    if (keys[i5]) {
                        graphics.setClip(10 + (i5 - 1) * 22, 197, 22, 12);
                        graphics.drawImage(this.images[20], -364, 197, Graphics.TOP | Graphics.LEFT);
                    }
                    graphics.setClip(0, 6, 176, 220);
                }
                String string = "";
                if (score <= 9) {
                    string += "00000";
                } else if (score <= 99) {
                    string += "0000";
                } else if (score <= 999) {
                    string += "000";
                } else if (score <= 9999) {
                    string += "00";
                } else if (score <= 99999) {
                    string += "0";
                }
                String string7 = string + Integer.toString(score);
                int n6 = 176 - BitmapFont.measureText(string7, 3, 0) - 12;
                BitmapFont.drawText(string7, n6, 197, 3, 0, graphics);
                if (paused) {
                    int n10 = BitmapFont.measureText(BitmapFont.strings[55][0], 0, 0);
                    BitmapFont.drawText(BitmapFont.strings[55][0], (176 - n10) / 2, 95, 2, 0, graphics);
                }
                if (deathTimer != 0) {
                    graphics.setClip(3, 38, 170, 128);
                    for (int i6 = 0; i6 < 64; ++i6) {
                        graphics.drawImage(this.images[50], 3, 32 + i6 * 2 + 6, Graphics.TOP | Graphics.LEFT);
                    }
                }
                if (hitFlash) {
                    graphics.setClip(0, 6, 176, 220);
                    graphics.setColor(255, 0, 0);
                    graphics.fillRect(1, 36, 2, 132);
                    graphics.fillRect(173, 36, 2, 132);
                    graphics.fillRect(3, 36, 170, 2);
                    graphics.fillRect(3, 166, 170, 2);
                    hitFlash = false;
                }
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
                int n2 = BitmapFont.measureText(BitmapFont.strings[55][0], 0, 0);
                BitmapFont.drawText(BitmapFont.strings[55][0], (176 - n2) / 2, 104, 2, 0, graphics);
                return;
            }
        }
        catch (Exception exception) {
        }
    }

    public final void paintMap(Graphics dg) {
        dg.setColor(0);
        dg.fillRect(0, 0, 176, 220);
        dg.setClip(0, 0, 176, 220);
        dg.drawImage(this.images[27], 24, 46, Graphics.TOP | Graphics.LEFT);
        for (int i2 = 0; i2 < 32; ++i2) {
            for (int i3 = 0; i3 < 32; ++i3) {
                if (seenMap[i2 * 32 + i3] == 0) {
                    dg.setColor(224, 219, 207);
                    dg.fillRect(4 * i3 + 24, 4 * i2 + 46, 4, 4);
                    continue;
                }
                if (seenMap[i2 * 32 + i3] <= 0) continue;
                dg.setColor(0, 0, 0);
                dg.fillRect(4 * i3 + 24, 4 * i2 + 46, 4, 4);
                if (objectMap[i2 * 32 + i3] > -10 || textureTable[walls[i2 * 32 + i3]] < 10) continue;
                dg.setColor(255, 152, 0);
                dg.fillRect(4 * i3 + 24, 4 * i2 + 46, 4, 4);
            }
        }
        dg.setColor(32, 63, 253);
        dg.fillRect((playerX >> 6) * 4 + 1 + 24, (playerY >> 6) * 4 + 1 + 46, 2, 2);
        // A pixel next to the player marks the view direction.
        switch (playerAngle) {
            case 0: {
                dg.fillRect((playerX >> 6) * 4 + 3 + 24, (playerY >> 6) * 4 + 1 + 46, 1, 2);
                return;
            }
            case 15: 
            case 30: {
                dg.fillRect((playerX >> 6) * 4 + 3 + 24, (playerY >> 6) * 4 + 2 + 46, 1, 1);
                return;
            }
            case 45: {
                dg.fillRect((playerX >> 6) * 4 + 3 + 24, (playerY >> 6) * 4 + 3 + 46, 1, 1);
                return;
            }
            case 60: 
            case 75: {
                dg.fillRect((playerX >> 6) * 4 + 2 + 24, (playerY >> 6) * 4 + 3 + 46, 1, 1);
                return;
            }
            case 90: {
                dg.fillRect((playerX >> 6) * 4 + 1 + 24, (playerY >> 6) * 4 + 3 + 46, 2, 1);
                return;
            }
            case 105: 
            case 120: {
                dg.fillRect((playerX >> 6) * 4 + 1 + 24, (playerY >> 6) * 4 + 3 + 46, 1, 1);
                return;
            }
            case 135: {
                dg.fillRect((playerX >> 6) * 4 + 24, (playerY >> 6) * 4 + 3 + 46, 1, 1);
                return;
            }
            case 150: 
            case 165: {
                dg.fillRect((playerX >> 6) * 4 + 24, (playerY >> 6) * 4 + 2 + 46, 1, 1);
                return;
            }
            case 180: {
                dg.fillRect((playerX >> 6) * 4 + 24, (playerY >> 6) * 4 + 1 + 46, 1, 2);
                return;
            }
            case 195: 
            case 210: {
                dg.fillRect((playerX >> 6) * 4 + 24, (playerY >> 6) * 4 + 1 + 46, 1, 1);
                return;
            }
            case 225: {
                dg.fillRect((playerX >> 6) * 4 + 24, (playerY >> 6) * 4 + 46, 1, 1);
                return;
            }
            case 240: 
            case 255: {
                dg.fillRect((playerX >> 6) * 4 + 1 + 24, (playerY >> 6) * 4 + 46, 1, 1);
                return;
            }
            case 270: {
                dg.fillRect((playerX >> 6) * 4 + 1 + 24, (playerY >> 6) * 4 + 46, 2, 1);
                return;
            }
            case 285: 
            case 300: {
                dg.fillRect((playerX >> 6) * 4 + 2 + 24, (playerY >> 6) * 4 + 46, 1, 1);
                return;
            }
            case 315: {
                dg.fillRect((playerX >> 6) * 4 + 3 + 24, (playerY >> 6) * 4 + 46, 1, 1);
                return;
            }
            case 330: 
            case 345: {
                dg.fillRect((playerX >> 6) * 4 + 3 + 24, (playerY >> 6) * 4 + 1 + 46, 1, 1);
                break;
            }
            default: {
                break;
            }
        }
    }

    // Groups neighbouring rays of similar height and texture into strips and renders them.
    public final void paintWalls(Graphics dg) {
        int[] nArray = new int[21760];
        short s2 = columnHeights[0];
        byte by3 = columnTextures[0];
        int n5 = 2;
        boolean tall = false;
        for (int i2 = 0; i2 < 170; i2 += 2) {
            int c2 = i2 * 60 / 170;
            if (s2 >= 128) {
                tall = true;
            }
            if ((Math.abs(columnHeights[c2] - s2) <= 2 && !tall || tall && columnHeights[c2] >= 128) && columnTextures[c2] == by3 && i2 != 168) {
                n5 += 2;
            } else {
                if (tall) {
                    this.blit(nArray, this.buildColumn(by3, columnOffsets[c2], s2, n5, i2 - n5 + 2, (byte)1), n5, 128, i2 - n5 + 2, 0);
                } else {
                    this.blit(nArray, this.buildColumn(by3, columnOffsets[c2], s2, n5, i2 - n5 + 2, (byte)0), n5, s2, i2 - n5 + 2, 128 - s2 >> 1);
                }
                s2 = columnHeights[c2];
                by3 = columnTextures[c2];
                n5 = 2;
                tall = false;
            }
        }
        dg.drawImage(Image.createRGBImage(nArray, 170, 128, true), 3 + this.shakeX, 38 + this.shakeY, Graphics.TOP | Graphics.LEFT);
    }

    public final void blit(int[] nArray, int[] nArray2, int n2, int n3, int n4, int n5) {
        for (int i2 = 0; i2 < n2; ++i2) {
            for (int i3 = 0; i3 < n3; ++i3) {
                nArray[n5 * 170 + n4 + i3 * 170 + i2] = nArray2[i3 * n2 + i2];
            }
        }
    }

    public final void paintSprites(Graphics dg) {
        for (int i2 = 0; i2 < 8; ++i2) {
            Sprite sprite;
            if (this.sortedSprites[i2] == -1 || !(sprite = sprites[this.sortedSprites[i2]]).visible) continue;
            int n2 = sprite.width;
            int n3 = sprite.height;
            int n4 = sprite.screenY - 166;
            if (sprite.isActor) {
                Image image = Image.createRGBImage(this.scaleSprite(actorPixels[sprite.imageIndex - 1][sprite.frame], 22, 36, n2, n3, n4), n2, n3, true);
                dg.drawImage(image, sprite.screenX + this.shakeX, sprite.screenY + this.shakeY - n3 + 6, Graphics.TOP | Graphics.LEFT);
                continue;
            }
            if (n2 < 1 || n3 < 1) continue;
            Image image = Image.createRGBImage(this.scaleSprite(itemPixels[sprite.imageIndex - 1], 22, 12, n2, n3, n4), n2, n3, true);
            dg.drawImage(image, sprite.screenX + this.shakeX, sprite.screenY + this.shakeY - n3 + 6, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static final void shake() {
        if (!shaking) {
            shaking = true;
            shakeStep = 0;
            MusicPlayer.vibrate(150);
        }
    }

    public final void handleKey() {
        switch (key) {
            case -7: {
                this.menu.currentMenu = this.menu.mainMenu;
                MenuScreen.continueItem.enabled = true;
                this.menu.mainMenu.focus(MenuScreen.continueItem);
                state = 1;
                resumeState = 4;
                MusicPlayer.playTrack(0);
                break;
            }
            case -6: {
                paused = !paused;
                this.keyPressed(0);
                break;
            }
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
        if (!keyHeld) {
            key = 0;
        }
    }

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

    public final void handleInfoKey() {
        if (panelSize != 1) {
            panelSize = 1;
        }
        this.keyPressed(0);
        if (!keyHeld) {
            key = 0;
        }
    }

    public final void handleGameOverKey() {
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

    public final void stepWeapon() {
        if (!firing) {
            ++weaponFrame;
            if (weaponFrame >= 6) {
                weaponFrame = 0;
            }
        }
    }

    public final void movePlayer(int n2) {
        int n5 = playerX >> 6;
        int n6 = playerY >> 6;
        int n7 = playerX + (TrigTable.cos(playerAngle + n2) * 20 >> 20) >> 6;
        int n8 = playerY + (TrigTable.sin(playerAngle + n2) * 20 >> 20) >> 6;
        if (walls[n8 * 32 + n7] == 0 && walls[n6 * 32 + n7] == 0 && walls[n8 * 32 + n5] == 0) {
            playerX += TrigTable.cos(playerAngle + n2) * 20 >> 20;
            playerY += TrigTable.sin(playerAngle + n2) * 20 >> 20;
        } else if (walls[n6 * 32 + n7] == 0) {
            playerX += TrigTable.cos(playerAngle + n2) * 20 >> 20;
        } else if (walls[n8 * 32 + n5] == 0) {
            playerY += TrigTable.sin(playerAngle + n2) * 20 >> 20;
        }
        // Push the player back out of nearby solid actors.
        for (int i2 = 0; i2 < 8; ++i2) {
            int n9;
            Sprite sprite;
            int n3;
            if ((n9 = visibleSprites[i2]) == -1 || !(sprite = sprites[n9]).alive || !sprite.isActor || sprite.kind == 150 || sprite.kind == 200 || sprite.kind == 210 || sprite.kind == 152 || (n3 = Math.abs(this.depthOf(sprite))) > 64) continue;
            int n10 = 64 - n3;
            playerX += TrigTable.cos(playerAngle + n2 + 180) * n10 >> 20;
            playerY += TrigTable.sin(playerAngle + n2 + 180) * n10 >> 20;
        }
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
        int n11 = playerX - 22 >> 6;
        int n12 = playerY >> 6;
        this.nearDoor = (byte)(-objectMap[n12 * 32 + n11] - 10);
        doorDirection = 0;
        if (this.nearDoor < 0) {
            int n13 = playerX + 22 >> 6;
            int n14 = playerY >> 6;
            this.nearDoor = (byte)(-objectMap[n14 * 32 + n13] - 10);
            doorDirection = 1;
            if (this.nearDoor < 0) {
                int n15 = playerX >> 6;
                int n16 = playerY - 22 >> 6;
                this.nearDoor = (byte)(-objectMap[n16 * 32 + n15] - 10);
                doorDirection = 2;
                if (this.nearDoor < 0) {
                    int n17 = playerX >> 6;
                    int n18 = playerY + 22 >> 6;
                    this.nearDoor = (byte)(-objectMap[n18 * 32 + n17] - 10);
                    doorDirection = 3;
                }
            }
        }
        // Door 89 is the level exit.
        if (this.nearDoor == 89) {
            try {
                for (int i3 = 0; i3 < 8; ++i3) {
                    visibleSprites[i3] = -1;
                }
                state = 5;
                this.keyReleased(0);
                return;
            }
            catch (Exception exception) {
                return;
            }
        }
        if (this.nearDoor >= 0 && keys[this.nearDoor]) {
            doorStep = 0;
            doorTransition = true;
        }
    }

    public final void fire(boolean bl) {
        for (int i2 = 7; i2 >= 0; --i2) {
            Sprite sprite;
            if (this.sortedSprites[i2] == -1 || !(sprite = sprites[this.sortedSprites[i2]]).isActor || sprite.kind >= 150) continue;
            int n2 = Math.abs(sprite.depth);
            int n3 = sprite.screenX + (sprite.width >> 1);
            if (weapon != 4 && n2 <= 76 && n3 >= 71 && n3 <= 105) {
                MusicPlayer.playTrack(1);
                if (!bl) {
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
            if (weapon != 4 || n2 > 304 || n3 < 79 || n3 > 97 || missiles == 0) continue;
            MusicPlayer.playTrack(1);
            Sprite.hit(sprite);
            return;
        }
        MusicPlayer.playTrack(4);
    }

    public final void keyPressed(int n2) {
        pressTime = System.currentTimeMillis();
        keyHeld = true;
        key = n2;
        turnSpeed = 0;
        if (n2 == lastKey && pressTime - lastPressTime <= 380L && pressTime - lastPressTime >= 80L) {
            doubleTap = true;
        } else {
            doubleTap = false;
        }
        lastPressTime = pressTime;
    }

    public final void keyReleased(int n2) {
        keyHeld = false;
        lastKey = key;
        if (state == 4 && (n2 == KEY_NUM5 || n2 == -5)) {
            releaseTime = System.currentTimeMillis();
            // Holding fire for a second triggers the charged attack.
            if (!firing && releaseTime - pressTime >= 1000L && weapon != 4) {
                fireStep = 4;
                firing = true;
            }
        }
    }

    public final void paint(Graphics dg) {
        dg.setColor(0);
        dg.fillRect(0, 0, 176, 220);
        if (state == 0) {
            dg.drawImage(this.images[21], (176 - this.images[21].getWidth()) / 2, 97, Graphics.TOP | Graphics.LEFT);
        } else if (state != 1 && state != 2) {
            if (state == 3) {
                this.paintLevelIntro(dg);
            } else if (state != 6 && state != 7) {
                if (state == 8) {
                    this.paintNameEntry(dg);
                } else if (state == 4 || state == 11) {
                    this.paintGame(dg);
                }
            } else {
                this.paintLevelSummary(dg);
            }
        } else {
            this.menu.paint(dg);
        }
    }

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
        for (int i2 = 0; i2 <= (panelSize >> 1) + 2; ++i2) {
            graphics.drawImage(this.images[25], 20, 101 + i2 * 2 + 12, Graphics.TOP | Graphics.LEFT);
        }
        graphics.drawImage(this.images[23], 20, 107, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.images[24], 20, 118 + panelSize, Graphics.TOP | Graphics.LEFT);
        if (panelSize == 55) {
            int n3 = BitmapFont.measureText(BitmapFont.strings[49][0] + " " + level, 0, 0);
            BitmapFont.drawText(BitmapFont.strings[49][0] + " " + level, (176 - n3) / 2, 117, 0, 0, graphics);
            int n5 = BitmapFont.measureText(BitmapFont.strings[7 + level][0], 0, 0);
            BitmapFont.drawText(BitmapFont.strings[7 + level][0], (176 - n5) / 2, 132, 0, 0, graphics);
            if (blinkCounter <= 4) {
                int n7 = BitmapFont.measureText(BitmapFont.strings[48][0], 0, 0);
                BitmapFont.drawText(BitmapFont.strings[48][0], (176 - n7) / 2, 159, 2, 0, graphics);
            }
        }
    }

    public final void paintLevelSummary(Graphics graphics) {
        graphics.setClip(0, 0, 176, 220);
        graphics.drawImage(this.images[22], 0, 12, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0);
        graphics.fillRect(0, 12, 176, 59);
        for (int i2 = 0; i2 <= panelSize + 1; ++i2) {
            graphics.drawImage(this.images[25], 20, 104 - (panelSize + 2) + i2 * 2 + 12, Graphics.TOP | Graphics.LEFT);
        }
        graphics.drawImage(this.images[23], 20, 109 - panelSize, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.images[24], 20, 118 + panelSize, Graphics.TOP | Graphics.LEFT);
        if (panelSize == 55) {
            int n3 = BitmapFont.measureText(BitmapFont.strings[49][0] + " " + level, 0, 0);
            BitmapFont.drawText(BitmapFont.strings[49][0] + " " + level, (176 - n3) / 2, 63, 2, 0, graphics);
            int n5 = BitmapFont.measureText(BitmapFont.strings[7 + level][0], 0, 0);
            BitmapFont.drawText(BitmapFont.strings[7 + level][0], (176 - n5) / 2, 78, 2, 0, graphics);
            int n7 = BitmapFont.measureText(BitmapFont.strings[50][0], 0, 0);
            BitmapFont.drawText(BitmapFont.strings[50][0], (176 - n7) / 2, 93, 2, 0, graphics);
            int n8 = (int)levelTime / 60000;
            int n9 = (int)(levelTime / 1000L - (long)(n8 * 60));
            int n11 = BitmapFont.measureText(BitmapFont.strings[51][0], 0, 0);
            BitmapFont.drawText(BitmapFont.strings[51][0], 88 - n11, 108, 0, 0, graphics);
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
            int n13 = BitmapFont.measureText(BitmapFont.strings[52][0], 0, 0);
            BitmapFont.drawText(BitmapFont.strings[52][0], 88 - n13, 120, 0, 0, graphics);
            if (n9 <= 9) {
                BitmapFont.drawText(n8 + ":0" + n9, 89, 120, 0, 0, graphics);
            } else {
                BitmapFont.drawText(n8 + ":" + n9, 89, 120, 0, 0, graphics);
            }
            int n15 = BitmapFont.measureText(BitmapFont.strings[53][0], 0, 0);
            BitmapFont.drawText(BitmapFont.strings[53][0], 88 - n15, 132, 0, 0, graphics);
            BitmapFont.drawText(enemiesKilled + "/" + enemyCount, 89, 132, 0, 0, graphics);
            int n17 = BitmapFont.measureText(BitmapFont.strings[54][0], 0, 0);
            BitmapFont.drawText(BitmapFont.strings[54][0], 88 - n17, 144, 0, 0, graphics);
            BitmapFont.drawText(secretsFound + "/" + secretCount, 89, 144, 0, 0, graphics);
            if (blinkCounter <= 4) {
                int n19 = BitmapFont.measureText(BitmapFont.strings[48][0], 0, 0);
                BitmapFont.drawText(BitmapFont.strings[48][0], (176 - n19) / 2, 160, 2, 0, graphics);
            }
        }
    }

    public final void paintNameEntry(Graphics graphics) {
        graphics.setClip(0, 0, 176, 220);
        graphics.drawImage(this.images[22], 0, 12, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0);
        graphics.fillRect(0, 12, 176, 59);
        for (int i2 = 0; i2 <= 56; ++i2) {
            graphics.drawImage(this.images[25], 20, 47 + i2 * 2 + 12, Graphics.TOP | Graphics.LEFT);
        }
        graphics.drawImage(this.images[23], 20, 54, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.images[24], 20, 173, Graphics.TOP | Graphics.LEFT);
        int n3 = BitmapFont.measureText(BitmapFont.strings[62][0], 0, 0);
        BitmapFont.drawText(BitmapFont.strings[62][0], (176 - n3) / 2, 73, 0, 0, graphics);
        int n5 = BitmapFont.measureText(BitmapFont.strings[62][1], 0, 0);
        BitmapFont.drawText(BitmapFont.strings[62][1], (176 - n5) / 2, 95, 0, 0, graphics);
        for (int i3 = 0; i3 < playerName.length; ++i3) {
            if (nameCursor == i3 && blinkCounter <= 4) {
                BitmapFont.drawText(new Character(playerName[i3]).toString(), 58 + i3 * 10, 123, 0, 0, graphics);
                continue;
            }
            if (nameCursor == i3) continue;
            BitmapFont.drawText(new Character(playerName[i3]).toString(), 58 + i3 * 10, 123, 2, 0, graphics);
        }
        int n7 = BitmapFont.measureText(BitmapFont.strings[63][0], 0, 0);
        BitmapFont.drawText(BitmapFont.strings[63][0], (176 - n7) / 2, 145, 2, 0, graphics);
        int n9 = BitmapFont.measureText(BitmapFont.strings[63][1], 0, 0);
        BitmapFont.drawText(BitmapFont.strings[63][1], (176 - n9) / 2, 158, 2, 0, graphics);
    }

    // Inserts the current score and name into the table, shifting lower entries down.
    public final void insertHighScore() {
        int n2 = score;
        char[] cArray = new char[playerName.length];
        for (int i2 = 0; i2 < playerName.length; ++i2) {
            cArray[i2] = playerName[i2];
        }
        for (int i3 = 0; i3 < 5; ++i3) {
            int n3;
            if (n2 <= highScores[i3]) continue;
            int n4 = highScores[i3];
            highScores[i3] = n2;
            n2 = n4;
            char[] cArray2 = new char[playerName.length];
            for (int i4 = 0; i4 < playerName.length; ++i4) {
                cArray2[i4] = highScoreNames[i3][i4];
            }
            for (n3 = 0; n3 < playerName.length; ++n3) {
                highScoreNames[i3][n3] = cArray[n3];
            }
            for (n3 = 0; n3 < playerName.length; ++n3) {
                cArray[n3] = cArray2[n3];
            }
        }
    }

    public final boolean isHighScore() {
        for (int i2 = 0; i2 < 5; ++i2) {
            if (score <= highScores[i2]) continue;
            return true;
        }
        return false;
    }

    public final void saveLevelState() {
        levelStates[level - 1][0] = energy;
        levelStates[level - 1][1] = shield;
        for (int i2 = 0; i2 < 4; ++i2) {
            if (!weapons[i2]) continue;
            levelStates[level - 1][i2 + 2] = 1;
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

    public final void restoreLevelState(int n2) {
        energy = levelStates[n2 - 2][0];
        shield = levelStates[n2 - 2][1];
        for (int i2 = 0; i2 < 4; ++i2) {
            if (levelStates[n2 - 2][i2 + 2] == 0) continue;
            weapons[i2] = true;
        }
        if (levelStates[n2 - 2][7] != -1) {
            weapons[4] = true;
            missiles = levelStates[n2 - 2][7];
        }
        weapon = levelStates[n2 - 2][8];
        score = levelScores[n2 - 2];
    }

    public final byte[] saveData() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeBoolean(soundEnabled);
            dataOutputStream.writeBoolean(vibrationEnabled);
            dataOutputStream.writeByte(difficulty);
            dataOutputStream.writeByte(level);
            dataOutputStream.writeByte(maxLevel);
            for (int i2 = 0; i2 < 9; ++i2) {
                for (int i3 = 0; i3 < 9; ++i3) {
                    dataOutputStream.writeByte(levelStates[i2][i3]);
                }
            }
            for (int i4 = 0; i4 < 9; ++i4) {
                dataOutputStream.writeInt(levelScores[i4]);
            }
            for (int i5 = 0; i5 < 5; ++i5) {
                dataOutputStream.writeInt(highScores[i5]);
            }
            for (int i6 = 0; i6 < highScoreNames.length; ++i6) {
                for (int i7 = 0; i7 < highScoreNames[i6].length; ++i7) {
                    dataOutputStream.writeChar(highScoreNames[i6][i7]);
                }
            }
            dataOutputStream.close();
            byteArrayOutputStream.close();
        }
        catch (Exception exception) {
        }
        return byteArrayOutputStream.toByteArray();
    }

    public final void loadData(byte[] byArray) {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byArray);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        try {
            soundEnabled = dataInputStream.readBoolean();
            vibrationEnabled = dataInputStream.readBoolean();
            difficulty = dataInputStream.readByte();
            level = dataInputStream.readByte();
            maxLevel = dataInputStream.readByte();
            for (int i2 = 0; i2 < 9; ++i2) {
                for (int i3 = 0; i3 < 9; ++i3) {
                    levelStates[i2][i3] = dataInputStream.readByte();
                }
            }
            for (int i4 = 0; i4 < 9; ++i4) {
                levelScores[i4] = dataInputStream.readInt();
            }
            for (int i5 = 0; i5 < 5; ++i5) {
                highScores[i5] = dataInputStream.readInt();
            }
            for (int i6 = 0; i6 < highScoreNames.length; ++i6) {
                for (int i7 = 0; i7 < highScoreNames[i6].length; ++i7) {
                    highScoreNames[i6][i7] = dataInputStream.readChar();
                }
            }
            dataInputStream.close();
            byteArrayInputStream.close();
        }
        catch (Exception exception) {
            return;
        }
    }

    public static final void unlockWeapon(int n2) {
        if (!weapons[n2] && !firing) {
            weapons[n2] = true;
            weapon = n2;
            return;
        }
        weapons[n2] = true;
    }

    public final void switchWeapon(boolean bl) {
        if (!firing) {
            int n2 = weapon;
            if (bl) {
                for (int i2 = 0; i2 < 5; ++i2) {
                    int n3 = (weapon + i2 + 1) % 5;
                    if (!weapons[n3]) continue;
                    n2 = n3;
                    break;
                }
            } else {
                for (int i4 = 1; i4 < 5; ++i4) {
                    int n4;
                    if ((n4 = weapon - i4) < 0) {
                        n4 += 5;
                    }
                    if (!weapons[n4]) continue;
                    n2 = n4;
                    break;
                }
            }
            if (n2 != weapon) {
                weapon = n2;
            }
        }
    }

    public static final void addEnergy(int n2) {
        int n3 = 33 - energy;
        if (n2 >= n3) {
            energy += n3;
            return;
        }
        energy += n2;
    }

    public static final void useEnergy(int n2) {
        if (energy - n2 <= 0) {
            energy = 0;
        } else {
            energy -= n2;
        }
        if (energy <= 0) {
            state = 11;
            deathTimer = 0;
        }
    }

    public static final void addShield(int n2) {
        int n3 = 33 - shield;
        if (n2 >= n3) {
            shield += n3;
            return;
        }
        shield += n2;
    }

    public static final void useShield(int n2) {
        if (shield - n2 <= 0) {
            shield = 0;
            return;
        }
        shield -= n2;
    }

    public static final void addMissiles(int n2) {
        if (missiles + n2 >= 8) {
            missiles = 8;
            return;
        }
        missiles += n2;
    }

    // The shield absorbs damage first; what it cannot take goes to the energy.
    public static final void takeDamage(int n2, int n3) {
        hitFlash = true;
        int n4 = shield - n3;
        GameScreen.useShield(n3);
        if (n4 < 0) {
            GameScreen.useEnergy(n2 - n4);
            return;
        }
        GameScreen.useEnergy(n2);
    }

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
        for (int i2 = 0; i2 < levelStates.length; ++i2) {
            for (int i3 = 0; i3 < levelStates[i2].length; ++i3) {
                levelStates[i2][i3] = 0;
            }
        }
        for (int i4 = 0; i4 < levelScores.length; ++i4) {
            levelScores[i4] = 0;
        }
        for (int i5 = 0; i5 < highScores.length; ++i5) {
            highScores[i5] = 0;
        }
        for (int i6 = 0; i6 < highScoreNames.length; ++i6) {
            for (int i7 = 0; i7 < highScoreNames[i6].length; ++i7) {
                highScoreNames[i6][i7] = '\0';
            }
        }
    }

    public static final int indexOfLetter(char c2) {
        for (int i2 = 0; i2 < letters.length; ++i2) {
            if (letters[i2] != c2) continue;
            return i2;
        }
        return -1;
    }

    // Reads length-prefixed images until the end of the resource.
    public static final int loadImages(Sitanel sitanel, String string, Image[] imageArray) {
        DataInputStream dataInputStream = new DataInputStream(sitanel.getClass().getResourceAsStream(string));
        int n4 = 0;
        try {
            while (true) {
                int n3;
                if ((n3 = dataInputStream.readInt()) > 0) {
                    byte[] byArray = new byte[n3];
                    for (int n2 = 0; n2 < n3; ++n2) {
                        byArray[n2] = dataInputStream.readByte();
                    }
                    imageArray[n4] = Image.createImage(byArray, 0, byArray.length);
                }
                ++n4;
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
            System.out.println(": Screen.loadImages() at img:" + n4);
        }
        return n4;
    }

    // Skips the given number of length-prefixed entries and returns the next one.
    public static final byte[] loadResource(Sitanel sitanel, String string, int n2) {
        DataInputStream dataInputStream = new DataInputStream(sitanel.getClass().getResourceAsStream(string));
        short s2 = 0;
        byte[] byArray = null;
        try {
            for (; s2 < n2; ++s2) {
                int n3;
                if ((n3 = dataInputStream.readInt()) > 0) {
                    for (int n4 = 0; n4 < n3; ++n4) {
                        dataInputStream.readByte();
                    }
                }
            }
            int n5;
            byArray = new byte[n5 = dataInputStream.readInt()];
            for (int n6 = 0; n6 < n5; ++n6) {
                byArray[n6] = dataInputStream.readByte();
            }
            dataInputStream.close();
            return byArray;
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
        return byArray;
    }
}
