/*
 * Builds a level's list of waves and drives the current one, whose index lives in the static
 * GunsAndGloryThread.wave shared with the game thread. Setup calls newWave and then addToWave for
 * each spawn point, since addToWave always writes into the most recently added wave. nextWave
 * moves to the following wave and scales its enemy counts. updateWave, called each tick, first
 * counts down the wave's start delay while posting the countdown to the UI. It then picks a random
 * enemy at every active spawn point, weighted by the remaining counts, and asks the EnemyDirector
 * to place it.
 */
package com.hg.gunsandglory.gamelogic;

import com.hg.gunsandglory.GameScreenActivity;
import com.hg.gunsandglory.R;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.game.Playfield;
import com.hg.gunsandglory.game.Sound;
import com.hg.gunsandglory.util.Util;

import java.util.Vector;

public class WaveManager {
    public static final int UNIT_GROUP_BOSS = 5;
    public static final int UNIT_GROUP_COVERED_WAGON = 2;
    public static final int UNIT_GROUP_DOC = 6;
    public static final int UNIT_GROUP_GOLD_TRANSPORT = 4;
    public static final int UNIT_GROUP_HORSEMAN = 1;
    public static final int UNIT_GROUP_MAX_GROUP = 7;
    public static final int UNIT_GROUP_MAX_GROUP_1_6_1 = 6;
    public static final int UNIT_GROUP_POST_COACH = 3;
    public static final int UNIT_GROUP_SETTLER = 0;
    /**
     * Set when nextWave advances; nothing in this class clears it.
     */
    public static boolean mBrandNewWave = false;
    /**
     * Maps an enemy type number, the typ value passed to the EnemyDirector, to its UNIT_GROUP
     * index, with -1 for types 0 and 8, which have no group; types 1 and 2 both map to settlers.
     */
    public static final int[] translationTableUnitToGroup = {-1, 0, 0, 1, 2, 3, 4, 5, -1, 6};
    /**
     * Reverse of the table above: group index to the type number spawned for it, e.g. group 1
     * (horseman) to type 3, matching the rider case in updateWave.
     */
    public static final int[] translationTableGroupToUnit = {1, 3, 4, 5, 6, 7, 9};
    public EnemyDirector ed;
    public Vector<Wave> waveList;
    /**
     * Number of waves added so far; the last wave sits at index waveListCounter - 1.
     */
    public int waveListCounter = 0;
    public int waveBalancing = 0;
    /**
     * True once updateWave finds no remaining start delay and no active spawn point; updateWave
     * then does nothing until nextWave clears it.
     */
    public boolean waveEmpty = false;
    public boolean accelerateDelay = false;
    /**
     * One flag per UNIT_GROUP, set when any wave added since initNewWaves has a positive count of
     * that group.
     */
    public boolean[] enemyUnitsAvailable = null;

    /**
     * Starts with an empty wave list, so waves must be added before the accessors or updateWave
     * index into it.
     */
    public WaveManager(int waveBalancing, EnemyDirector ed) {
        this.waveBalancing = waveBalancing;
        this.ed = ed;
        initNewWaves();
    }

    public void initNewWaves() {
        this.waveList = new Vector<>();
        this.enemyUnitsAvailable = new boolean[7];
        for (int i = 0; i < 7; i++) {
            this.enemyUnitsAvailable[i] = false;
        }
        this.waveListCounter = 0;
    }

    public void newWave(int text, int image, int delay, int hpMultiplier, int speedMultiplier) {
        Wave newWave = new Wave(text, image, delay, hpMultiplier, speedMultiplier);
        this.waveList.addElement(newWave);
        this.waveListCounter++;
    }

    /**
     * The shorter overloads pass 0 for boss and doc.
     */
    public void addToWave(int spawnPoint, int startDelay, int settlerX1, int settlerX2, int settlerX3, int settlerX4, int rider, int coveredWagon, int tradeCoach, int goldTransport) {
        addToWave(spawnPoint, startDelay, settlerX1, settlerX2, settlerX3, settlerX4, rider, coveredWagon, tradeCoach, goldTransport, 0, 0);
    }

    public void addToWave(int spawnPoint, int startDelay, int settlerX1, int settlerX2, int settlerX3, int settlerX4, int rider, int coveredWagon, int tradeCoach, int goldTransport, int boss) {
        addToWave(spawnPoint, startDelay, settlerX1, settlerX2, settlerX3, settlerX4, rider, coveredWagon, tradeCoach, goldTransport, boss, 0);
    }

    /**
     * startDelay goes into slot 0 and serves as the base wait between every spawn at that point,
     * not a one-off wait. Throws if newWave has not been called, because it indexes
     * waveListCounter - 1.
     */
    public void addToWave(int spawnPoint, int startDelay, int settlerX1, int settlerX2, int settlerX3, int settlerX4, int rider, int coveredWagon, int tradeCoach, int goldTransport, int boss, int doc) {
        this.waveList.elementAt(this.waveListCounter - 1).setContentForSpawnPoint(spawnPoint, startDelay, settlerX1, settlerX2, settlerX3, settlerX4, rider, coveredWagon, tradeCoach, goldTransport, boss, doc);
        // The four settler group sizes all count as the single settler group 0.
        if (settlerX1 > 0 || settlerX2 > 0 || settlerX3 > 0 || settlerX4 > 0) {
            this.enemyUnitsAvailable[0] = true;
        }
        if (rider > 0) {
            this.enemyUnitsAvailable[1] = true;
        }
        if (coveredWagon > 0) {
            this.enemyUnitsAvailable[2] = true;
        }
        if (tradeCoach > 0) {
            this.enemyUnitsAvailable[3] = true;
        }
        if (goldTransport > 0) {
            this.enemyUnitsAvailable[4] = true;
        }
        if (boss > 0) {
            this.enemyUnitsAvailable[5] = true;
        }
        if (doc > 0) {
            this.enemyUnitsAvailable[6] = true;
        }
    }

    public boolean isEnemyAvailable(int unitGroup) {
        return this.enemyUnitsAvailable[unitGroup];
    }

    public boolean nextWave(int waveBalancing) {
        // Refuses to move past the last wave: with five waves, index 4 returns false and leaves
        // all state unchanged.
        if (GunsAndGloryThread.wave >= this.waveListCounter - 1) {
            return false;
        }
        mBrandNewWave = true;
        this.waveEmpty = false;
        this.accelerateDelay = false;
        GunsAndGloryThread.wave++;
        // The HUD shows a 1-based wave number.
        Playfield.setCurrentWaveHud(GunsAndGloryThread.wave + 1);
        // Counts are scaled in thousandths, so a waveBalancing of 1000 leaves them unchanged.
        this.waveList.elementAt(GunsAndGloryThread.wave).modifySpawnpoolContent(waveBalancing);
        return true;
    }

    public int getCurrentText() {
        return this.waveList.elementAt(GunsAndGloryThread.wave).waveText;
    }

    public int getCurrentImage() {
        return this.waveList.elementAt(GunsAndGloryThread.wave).waveImg;
    }

    public int getWaveCountdown() {
        int countDown = 0;
        // Converts the remaining delay to whole units of 1000 plus one, so 2500 shows 3, 1000
        // shows 2 and 1 shows 1; a zero or negative delay, or an empty wave, gives 0.
        if (!this.waveEmpty) {
            Wave currentWave = this.waveList.elementAt(GunsAndGloryThread.wave);
            if (currentWave.waveDelay > 0) {
                countDown = (currentWave.waveDelay / 1000) + 1;
            }
        }
        return countDown;
    }

    public void accelerateDelay() {
        this.accelerateDelay = true;
    }

    public int getCurrentHPMultiplier(int wave) {
        Wave currentWave = this.waveList.elementAt(wave);
        return currentWave.waveHPMultiplier;
    }

    public int getCurrentSpeedMultiplier(int wave) {
        Wave currentWave = this.waveList.elementAt(wave);
        return currentWave.waveSpeedMultiplier;
    }

    public void updateWave() {
        if (this.waveEmpty) {
            return;
        }
        // Assumes the wave is finished and clears the flag below only if a delay remains or any
        // spawn point is still active.
        this.waveEmpty = true;
        Wave currentWave = this.waveList.elementAt(GunsAndGloryThread.wave);
        if (currentWave.waveDelay > 0) {
            currentWave.waveDelay = (int) (currentWave.waveDelay - GunsAndGloryThread.dt);
            if (this.accelerateDelay) {
                // When accelerated the delay also loses nine more dt and a tenth of what is left:
                // with 5000 and dt 20, the normal step gives 4980, then 4980 - (180 + 498) = 4302.
                currentWave.waveDelay = (int) (currentWave.waveDelay - ((GunsAndGloryThread.dt * 9.0f) + (currentWave.waveDelay / 10)));
            }
            this.waveEmpty = false;
            // Final so the Runnables can capture it; they post through runOnUiThread because
            // Android views must be changed on the UI thread.
            final int countDown = getWaveCountdown();
            // A countdown of 0 here means the delay has run out.
            if (countDown <= 0) {
                GameScreenActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Playfield.instance.setWaveCountDown(countDown);
                    }
                });
                // Pinning the delay at -1000 keeps it non-positive, so the next call skips this
                // block and starts spawning.
                currentWave.waveDelay = -1000;
            } else {
                GameScreenActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Playfield.instance.setWaveCountDown(countDown);
                    }
                });
            }
            // Spawning waits for the following call; this one only announces the wave.
            if (currentWave.waveDelay <= 0) {
                Sound.playSound(R.raw.sound_new_wave);
                return;
            }
            return;
        }
        // Seven matches the spawn point count built into Wave.
        for (int spawnPoint = 0; spawnPoint < 7; spawnPoint++) {
            if (!currentWave.waveSpawnActive[spawnPoint]) {
                continue;
            }
            this.waveEmpty = false;
            // Slot 1 counts down the wait before this point's next spawn.
            if (currentWave.waveSpawnPool[spawnPoint][1] > 0) {
                short[] sArr = currentWave.waveSpawnPool[spawnPoint];
                sArr[1] = (short) (int) (sArr[1] - GunsAndGloryThread.dt);
            } else {
                int maxProps = 0;
                for (int i = 2; i <= 11; i++) {
                    maxProps += currentWave.waveSpawnPool[spawnPoint][i];
                }
                // A point with every count at zero is switched off; once all points are off,
                // waveEmpty stays true.
                if (maxProps <= 0) {
                    currentWave.waveSpawnActive[spawnPoint] = false;
                } else {
                    int index = Util.random(maxProps);
                    short delay = currentWave.waveSpawnPool[spawnPoint][0];
                    // factor applied to the delay until the next spawn
                    int multiplier = 1;
                    int summ = 0;
                    // The running sum picks the first slot whose cumulative count exceeds index,
                    // so each kind's chance follows its remaining count. Example: 3 single
                    // settlers and 2 riders give maxProps 5; an index of 2 picks a settler, an
                    // index of 3 a rider.
                    for (int i2 = 2; i2 <= 11; i2++) {
                        summ += currentWave.waveSpawnPool[spawnPoint][i2];
                        if (summ > index) {
                            int typ;
                            int amount;
                            // Settler slots spawn type 1 in groups of 1 to 4; covered wagons, post
                            // coaches and gold transports use multiplier 2 to double the following
                            // wait.
                            switch (i2) {
                                case 2:
                                    multiplier = 1;
                                    typ = 1;
                                    amount = 1;
                                    break;
                                case 3:
                                    multiplier = 1;
                                    typ = 1;
                                    amount = 2;
                                    break;
                                case 4:
                                    multiplier = 1;
                                    typ = 1;
                                    amount = 3;
                                    break;
                                case 5:
                                    multiplier = 1;
                                    typ = 1;
                                    amount = 4;
                                    break;
                                case 6:
                                    multiplier = 1;
                                    typ = 3;
                                    amount = 1;
                                    break;
                                case 7:
                                    multiplier = 2;
                                    typ = 4;
                                    amount = 1;
                                    break;
                                case 8:
                                    multiplier = 2;
                                    typ = 5;
                                    amount = 1;
                                    break;
                                case 9:
                                    multiplier = 2;
                                    typ = 6;
                                    amount = 1;
                                    break;
                                case 10:
                                    multiplier = 1;
                                    typ = 7;
                                    amount = 1;
                                    break;
                                case 11:
                                    multiplier = 1;
                                    typ = 9;
                                    amount = 1;
                                    break;
                                default:
                                    typ = 0;
                                    amount = 1;
                                    break;
                            }
                            // Only a successful placement uses up one unit; if it is refused, the
                            // count stays and the wait is halved so the point retries sooner.
                            if (this.ed.addEnemyAtSpawnPoint(spawnPoint, typ, amount, currentWave.waveHPMultiplier)) {
                                currentWave.waveSpawnPool[spawnPoint][i2] = (short) (currentWave.waveSpawnPool[spawnPoint][i2] - 1);
                            } else {
                                delay = (short) (delay / 2);
                            }
                            break;
                        }
                    }
                    // E.g. a base of 1000 after a placed covered wagon gives 2000; after a refused
                    // one, 500 * 2 = 1000.
                    currentWave.waveSpawnPool[spawnPoint][1] = (short) (delay * multiplier);
                }
            }
        }
    }
}
