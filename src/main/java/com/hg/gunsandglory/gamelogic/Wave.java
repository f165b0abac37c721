/*
 * Holds one wave's settings and, for each of seven spawn points, a short array of twelve slots:
 * slot 0 is the base wait between spawns, slot 1 the running countdown to the next spawn, and
 * slots 2 to 11 the remaining count of each enemy kind, as the SPAWNPOOL constants name them.
 * setContentForSpawnPoint fills a point and marks it active. modifySpawnpoolContent scales the
 * counts by a balancing factor. The manager then reads and decrements these slots as it spawns.
 */
package com.hg.gunsandglory.gamelogic;

import java.lang.reflect.Array;

public class Wave {
    public static final int SPAWNPOOL_BOSS = 10;
    public static final int SPAWNPOOL_COVERED_WAGON = 7;
    public static final int SPAWNPOOL_DELAY = 1;
    public static final int SPAWNPOOL_DOC = 11;
    public static final int SPAWNPOOL_GOLD_TRANSPORT = 9;
    public static final int SPAWNPOOL_MAX_DELAY = 0;
    public static final int SPAWNPOOL_MAX_PROPS = 12;
    public static final int SPAWNPOOL_MAX_SPAWNPOOLS = 7;
    public static final int SPAWNPOOL_POST_COACH = 8;
    public static final int SPAWNPOOL_RIDER = 6;
    public static final int SPAWNPOOL_SETTLER_X1 = 2;
    public static final int SPAWNPOOL_SETTLER_X2 = 3;
    public static final int SPAWNPOOL_SETTLER_X3 = 4;
    public static final int SPAWNPOOL_SETTLER_X4 = 5;
    int waveDelay;
    int waveHPMultiplier;
    int waveImg;
    /**
     * Indexed [spawnPoint][slot] and built as 7 by 12 in the constructor, so a spawn point above 6
     * throws.
     */
    public short[][] waveSpawnPool;
    int waveSpeedMultiplier;
    /**
     * A point stays inactive, and is skipped when spawning, until setContentForSpawnPoint writes
     * it.
     */
    public boolean[] waveSpawnActive = null;
    int waveText;

    public Wave(int waveText, int image, int delay, int hpMultiplier, int speedMultiplier) {
        this.waveText = waveText;
        this.waveImg = image;
        this.waveDelay = delay;
        this.waveHPMultiplier = hpMultiplier;
        this.waveSpeedMultiplier = speedMultiplier;
        this.waveSpawnPool = (short[][]) Array.newInstance(Short.TYPE, 7, 12);
        this.waveSpawnActive = new boolean[7];
        for (int i = 0; i < this.waveSpawnActive.length; i++) {
            this.waveSpawnActive[i] = false;
        }
    }

    public void setContentForSpawnPoint(int spawnPoint, int multiplicator, int settlerX1, int settlerX2, int settlerX3, int settlerX4, int rider, int coveredWagon, int tradeCoach, int goldTransport, int boss, int doc) {
        this.waveSpawnPool[spawnPoint][0] = (short) multiplicator;
        this.waveSpawnPool[spawnPoint][2] = (short) settlerX1;
        this.waveSpawnPool[spawnPoint][3] = (short) settlerX2;
        this.waveSpawnPool[spawnPoint][4] = (short) settlerX3;
        this.waveSpawnPool[spawnPoint][5] = (short) settlerX4;
        this.waveSpawnPool[spawnPoint][6] = (short) rider;
        this.waveSpawnPool[spawnPoint][7] = (short) coveredWagon;
        this.waveSpawnPool[spawnPoint][8] = (short) tradeCoach;
        this.waveSpawnPool[spawnPoint][9] = (short) goldTransport;
        this.waveSpawnPool[spawnPoint][10] = (short) boss;
        this.waveSpawnPool[spawnPoint][11] = (short) doc;
        this.waveSpawnActive[spawnPoint] = true;
        // Zeroing the countdown makes the point spawn on its first update instead of waiting.
        this.waveSpawnPool[spawnPoint][1] = 0;
    }

    public void modifySpawnpoolContent(int modificator) {
        for (int j = 0; j < this.waveSpawnActive.length; j++) {
            if (this.waveSpawnActive[j]) {
                // Only positive counts are scaled, so an empty slot stays empty while a nonzero
                // one never drops below 1. Example: 3 with 1500 gives 4500, remainder 500, so 5; 1
                // with 200 gives 200, remainder 200, so 0, which is raised to 1.
                for (int i = 2; i <= 11; i++) {
                    if (this.waveSpawnPool[j][i] > 0) {
                        int content = this.waveSpawnPool[j][i] * modificator;
                        int mod = content % 1000;
                        // modificator is given in thousandths; round to the nearest whole unit
                        if (mod < 500) {
                            content /= 1000;
                        } else {
                            content = content / 1000 + 1;
                        }
                        this.waveSpawnPool[j][i] = (short) Math.max(content, 1);
                    }
                }
            }
        }
    }
}
