// An enemy (isActor, type 1-6) or an item (type 1-25) standing on the map, at its slot in
// GameScreen.sprites. Enemy frames: 0-3 walking, 4-6 attacking, 7-10 dying, 11 the corpse.
public final class Sprite {
    /**
     * Slot in GameScreen.sprites, written into a spriteMap or objectMap cell so that a cell leads
     * back to its sprite.
     */
    public byte index;
    /**
     * Map units; a cell is 64 units, so x >> 6 is the column and y >> 6 the row of a 32-column
     * map.
     */
    public int x;
    public int y;
    /**
     * The type, counted from 1; it picks the row in enemySpeed, enemyStats and itemValues.
     */
    public int imageIndex;
    public boolean isActor;
    public int health;
    public boolean alive = true;
    public boolean visible = false;
    public boolean inView = false;
    public int depth;
    public int screenX;
    public int screenY;
    public int width;
    public int height;
    public short angle;
    public int frame = 0;
    // 0 walking, 1 attacking; 150 dying and 152 a corpse, which shots and the player pass through.
    public int kind = 0;
    /**
     * Updates left before a new attack may start, taken from the fourth stat when an attack ends.
     */
    public int pause = 0;

    /**
     * Puts the slot in the cell it stands on, enemies in spriteMap and items in objectMap; x=200,
     * y=130 gives row 2, column 3, cell 2*32+3=67.
     */
    public Sprite(int index, int x, int y, int type, int health, boolean isActor) {
        this.index = (byte)index;
        this.x = x;
        this.y = y;
        this.imageIndex = type;
        this.health = health;
        this.isActor = isActor;
        if (isActor) {
            GameScreen.spriteMap[(y >> 6) * 32 + (x >> 6)] = this.index;
        } else {
            GameScreen.objectMap[(y >> 6) * 32 + (x >> 6)] = this.index;
        }
    }

    // enemyStats holds four values per type and difficulty: the reach in map units, the chance in
    // percent to attack on an update in reach, the points for the kill, and the updates to wait
    // between attacks.
    public static final int stats(Sprite sprite) {
        // Three difficulties per type, four values each: type 2 on difficulty 1 gives
        // ((2-1)*3+1)*4 = 16, so its reach is enemyStats[16] and its wait enemyStats[19].
        return ((sprite.imageIndex - 1) * 3 + GameScreen.difficulty) * 4;
    }

    /**
     * One tick of a sprite: an item only checks for pickup, a dying enemy steps toward its corpse
     * frame, and a living one walks at the player until in reach, then attacks, waits out its
     * pause, or rolls for a new attack.
     */
    public static final void update(Sprite sprite) {
        if (!sprite.isActor) {
            // Only types up to 21 are taken, and only when the player shares the item's cell.
            if (sprite.imageIndex <= 21 && sprite.x >> 6 == GameScreen.playerX >> 6 && sprite.y >> 6 == GameScreen.playerY >> 6) {
                Sprite.take(sprite);
            }
        } else if (sprite.kind >= 150) {
            // Dying runs frames 7 to 11, one per update, and only then does the enemy become a
            // corpse.
            if (sprite.frame < 11) {
                ++sprite.frame;
            } else {
                sprite.kind = 152;
            }
        } else {
            int base = Sprite.stats(sprite);
            int dx = GameScreen.playerX - sprite.x;
            int dy = GameScreen.playerY - sprite.y;
            // Reach is tested on the larger axis distance, a square rather than a circle: dx=100,
            // dy=-30 compares 100.
            if (Math.max(Math.abs(dx), Math.abs(dy)) > GameScreen.enemyStats[base]) {
                int speed = GameScreen.enemySpeed[sprite.imageIndex - 1];
                // Each axis moves on its own with the step clamped to the speed, so a blocked axis
                // does not stop the other; speed 8 with dx=5 steps 5, with dx=-40 steps -8.
                Sprite.moveTo(sprite, sprite.x + Math.max(-speed, Math.min(speed, dx)), sprite.y);
                Sprite.moveTo(sprite, sprite.x, sprite.y + Math.max(-speed, Math.min(speed, dy)));
                sprite.kind = 0;
                sprite.frame = (sprite.frame + 1) % 4;
            } else if (sprite.kind == 1) {
                ++sprite.frame;
                // The hit lands only on frame 5 and is skipped under protection; frame 6 ends the
                // attack.
                if (sprite.frame == 5 && !GameScreen.protectionActive) {
                    // base / 4 is (type-1)*3+difficulty, one damage value per type and difficulty.
                    GameScreen.takeDamage(0, GameScreen.enemyDamage[base / 4]);
                    GameScreen.shake();
                } else if (sprite.frame == 6) {
                    sprite.kind = 0;
                    sprite.pause = GameScreen.enemyStats[base + 3];
                }
            } else if (sprite.pause > 0) {
                --sprite.pause;
                sprite.frame = 0;
            } else if (TrigTable.nextRandom(7) % 100 < GameScreen.enemyStats[base + 1]) {
                sprite.kind = 1;
                sprite.frame = 4;
            }
        }
        // Sprites not seen this tick, and taken items, leave the visible list.
        if (!sprite.visible || !sprite.alive) {
            Sprite.leaveView(sprite);
        }
    }

    // Walls, doors, items, other enemies and the player's own cell block the way.
    public static final void moveTo(Sprite sprite, int x, int y) {
        // Only a change of cell touches spriteMap; a move inside a cell just sets x and y.
        int from = (sprite.y >> 6) * 32 + (sprite.x >> 6);
        int to = (y >> 6) * 32 + (x >> 6);
        if (to != from) {
            // A blocked step leaves both coordinates as they were.
            if (GameScreen.walls[to] != 0 || GameScreen.objectMap[to] != -1 || GameScreen.spriteMap[to] != -1 || to == (GameScreen.playerY >> 6) * 32 + (GameScreen.playerX >> 6)) {
                return;
            }
            GameScreen.spriteMap[from] = -1;
            GameScreen.spriteMap[to] = sprite.index;
        }
        sprite.x = x;
        sprite.y = y;
    }

    // Takes the sprite off the visible list, keeping the list packed.
    public static final void leaveView(Sprite sprite) {
        int packed = 0;
        // Copies every other entry down over the sprite's slot; the list holds eight.
        for (int i = 0; i < 8; ++i) {
            if (GameScreen.visibleSprites[i] == sprite.index) continue;
            GameScreen.visibleSprites[packed] = GameScreen.visibleSprites[i];
            ++packed;
        }
        // If the sprite was not listed, packed reaches 8 and neither the list tail nor the count
        // changes.
        if (packed < 8) {
            GameScreen.visibleSprites[packed] = -1;
            --GameScreen.visibleCount;
        }
        sprite.inView = false;
        sprite.visible = false;
    }

    public static final void take(Sprite sprite) {
        int type = sprite.imageIndex;
        // Only types 1-20 have an itemValues entry; 21 and above count 0.
        int value = type <= 20 ? GameScreen.itemValues[type - 1] : 0;
        switch (type) {
            case 1: 
            case 8: {
                GameScreen.addEnergy(value);
                break;
            }
            case 4: 
            case 10: {
                GameScreen.addShield(value);
                break;
            }
            case 17: {
                GameScreen.addMissiles(value);
                break;
            }
            // The four weapon items pass their itemValues entry to unlockWeapon.
            case 2: 
            case 3: 
            case 15: 
            case 16: {
                GameScreen.unlockWeapon(value);
                break;
            }
            case 6: {
                GameScreen.boostActive = true;
                GameScreen.boostTimer = 0;
                break;
            }
            case 7: {
                GameScreen.protectionActive = true;
                GameScreen.protectionTimer = 0;
                break;
            }
            case 9: {
                GameScreen.poisoned = true;
                GameScreen.poisonTimer = 0;
                break;
            }
            case 18: 
            case 19: 
            case 20: {
                // Types 18, 19 and 20 set keys[1], keys[2] and keys[3]; keys[0] is not set here.
                GameScreen.keys[type - 17] = true;
                break;
            }
            case 21: {
                ++GameScreen.secretsFound;
                break;
            }
            // Types 5 and 11-14 add their value to the score; types 22-25 land here too and add 0.
            default: {
                GameScreen.score += value;
                break;
            }
        }
        GameScreen.pickupIcon = type;
        GameScreen.pickupTimer = 0;
        // Clearing the cell lets enemies walk through it again, since moveTo tests objectMap.
        sprite.alive = false;
        GameScreen.objectMap[(sprite.y >> 6) * 32 + (sprite.x >> 6)] = -1;
    }

    public static final void hit(Sprite sprite) {
        Sprite.damage(sprite, GameScreen.weaponDamage[GameScreen.weapon]);
    }

    // The charged attack does twice the weapon's damage.
    public static final void hitCharged(Sprite sprite) {
        Sprite.damage(sprite, GameScreen.weaponDamage[GameScreen.weapon] * 2);
    }

    public static final void damage(Sprite sprite, int amount) {
        // Boost doubles both kinds of hit, so a charged hit under boost does four times the weapon
        // damage.
        if (GameScreen.boostActive) {
            amount *= 2;
        }
        sprite.health -= amount;
        // Health at or under zero kills: health 3 hit for 5 leaves -2 and the enemy dies.
        if (sprite.health > 0) {
            return;
        }
        sprite.kind = 150;
        sprite.frame = 7;
        // The kill's points come from the third stat of the enemy's type and difficulty.
        GameScreen.score += GameScreen.enemyStats[Sprite.stats(sprite) + 2];
        // The boss's death opens the ending; state 5 counts that kill.
        if (GameScreen.level == 10 && sprite.imageIndex == 6) {
            GameScreen.state = 10;
            return;
        }
        ++GameScreen.enemiesKilled;
    }
}
