/*
 * Wraps java.util.Random so that its whole state is one long seed. After each draw the generator
 * is reseeded from its own next long, so saving the seed and the firstRandom flag and loading them
 * back resumes the same sequence of values.
 */
package com.hg.gunsandglory.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public class Randomizer {
    private Random random;
    private long seed;
    private int      returnInt;
    private boolean firstRandom;

    public Randomizer() {
        random = new Random();
        reset();
    }

    public void reset() {
        seed = System.currentTimeMillis();
        random.setSeed(seed);
        firstRandom = true;
    }
    
    public int nextInt(int max) {
        returnInt = random.nextInt(max);
        seed = random.nextLong();
        random.setSeed(seed);
        firstRandom = false;
        return returnInt;
    }
    
    public boolean isFirstRandom() {
        return firstRandom;
    }

    public void loadSaveGameData(DataInputStream inStream) throws IOException {
        // Values are read in the order writeSaveGameData writes them: the seed, then the flag.
        seed = inStream.readLong();
        random.setSeed(seed);
        firstRandom = inStream.readBoolean();
    }

    public void writeSaveGameData(DataOutputStream outStream) throws IOException {
        outStream.writeLong(seed);
        outStream.writeBoolean(firstRandom);
    }
}
