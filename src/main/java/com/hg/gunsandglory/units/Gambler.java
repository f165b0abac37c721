/*
 * A stationary gambling unit: it cannot move, shoot, spawn or be upgraded, and deselecting it
 * opens one of three dialogs instead. selectCasino claims the nearest spawn location and takes it
 * out of the shared list. deselect computes the stake into requiredCash and playCards charges it,
 * so deselect must run first. playCards then draws a weighted card that either spawns a unit at
 * the casino or settles money. The weapon cooldown is the wait between rounds: while it is above
 * zero, draw shows a countdown and deselect reports not ready; otherwise an animated card stack is
 * drawn.
 */
package com.hg.gunsandglory.units;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.hg.gunsandglory.GameScreenActivity;
import com.hg.gunsandglory.R;
import com.hg.gunsandglory.datastorage.GameDesignData;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.game.Playfield;
import com.hg.gunsandglory.game.Sound;
import com.hg.gunsandglory.gamelogic.CollisionManager;
import com.hg.gunsandglory.gamelogic.GameObjectShot;
import com.hg.gunsandglory.gamelogic.GameObjectSpawnLocation;
import com.hg.gunsandglory.graphics.BitmapManager;
import com.hg.gunsandglory.levelpacks.LevelPack;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Gambler extends GameObjectUnit {

    /**
     * Card values below zero mark the two money outcomes, so they cannot clash with the positive
     * unit ids in CARD_UNITS.
     */
    private static final int CARD_WIN_MONEY = -1;
    private static final int CARD_LOSE_MONEY = -2;
    
    /**
     * Weight of each card, matched by index with CARD_UNITS; the ten weights add up to 100.
     */
    private static final int[] CARD_CHANCES = {20, 15, 13, 11, 4, 9, 5, 4, 11, 8};
    private static final int[] CARD_UNITS = {
        1, 2, 3, 4, 5, 6, 35, 36, CARD_WIN_MONEY, CARD_LOSE_MONEY};

    /**
     * Stake rise per game played, counted for at most GAMES_MAX games, so the stake stops growing
     * after the fifth round.
     */
    private static final int BLIND_RAISE = 5;
    private static final int GAMES_MAX = 5;

    /**
     * Rounds played so far; it is saved and loaded, and it sets both the stake and the ready text.
     */
    private int games;
    private int baseCash;
    /**
     * Stake for the next round, set in deselect and charged in playCards.
     */
    public int requiredCash;
    /**
     * Money paid back by the last round; zero unless the win-money card came up.
     */
    public int wonCash;
    public int resultText = R.string.T_SPECIAL_UNIT_RESULT_10;
    
    /**
     * Spawn location where won units appear; null until selectCasino finds one.
     */
    protected GameObjectSpawnLocation casino;
    
    protected boolean isShuffling;
    
    Gambler(final int x, final int y, final int px, final int py, final int dx, final int dy, CollisionManager collisionManager) {
        super(x, y, px, py, dx, dy, collisionManager);
        
        // Shifts the drawing point by a quarter of a tile (7680 fine units per tile).
        drawingOffsetY = 1920;
        
        // Zero range and no range circle, since this unit never attacks.
        maxSquareRange = 0;
        mRangeForCircle = 0;

        currentWeaponCooldown = 0;
        games = 0;
        isShuffling = false;
        
        // Base stake comes from the unit's design data; the cooldown comes from the design table
        // row of the current level.
        baseCash = getGameDesignData(0)[1];
        maxWeaponCooldown = GameDesignData.gameDesignData[LevelPack.getLevel(false) - 1][11];
    }
    
    @Override
    public void setImageForUnit() {
      animFrmX = 0;
      animImage = R.drawable.player_gambler;
      
      // The bitmap holds a single frame, so its whole size becomes the frame size.
      Bitmap image = BitmapManager.sharedInstance().getBitmap(animImage);
      setFrameSize(image.getWidth(), image.getHeight());
      mHowManyFramesInImageRow = 1;
    }

    @Override
    public void update(float elapsedTime) {
    }

    @Override
    public void move(final float x, final float y, boolean changeCellSize, boolean byClick) {
        // Clears the selected direction so a move order leaves the unit in place.
        GunsAndGloryThread.mDirSelectedObjectX = 0f;
        GunsAndGloryThread.mDirSelectedObjectY = 0f;
    }

    @Override
    public void shoot(GameObjectShot targetShot) {
    }

    @Override
    public boolean canShoot() {
        return false;
    }
    
    @Override
    public void draw(Canvas canvas, int x, int y) {
        super.draw(canvas, x, y);

        // While cooling down, the remaining time is drawn as digits above the unit; otherwise the
        // animated cards are drawn.
        if (currentWeaponCooldown > 0) {
            Bitmap image;
            // Treats the cooldown as milliseconds and rounds up, so 500 ms shows 1, and 75500 ms
            // gives 76 seconds, split into 1 minute and 16 seconds.
            int seconds = currentWeaponCooldown / 1000 + 1;
            int minutes = seconds / 60;
            seconds %= 60;
    
            image = BitmapManager.sharedInstance().getBitmap(R.drawable.hud_font_numbers);
    
            int tileSize = GunsAndGloryThread.realTilesize;
            // The font strip holds ten digit glyphs side by side, so each glyph is a tenth of the
            // width.
            float numberWidth = (float)image.getWidth() / 10;
            int numberHeight = image.getHeight();
    
            int drawX = (int)((fineX + drawingOffsetX) * tileSize / 7680 + x * tileSize / 7680 - numberWidth * GunsAndGloryThread.tileSizeFactor / 2);
            int drawY = (int)((fineY + drawingOffsetY) * tileSize / 7680 + tileSize * y / 7680 - (mCurrentFrameHeight - numberHeight) * GunsAndGloryThread.tileSizeFactor);
    
            Bitmap imageSpecials = BitmapManager.sharedInstance().getBitmap(R.drawable.hud_font_marks);
            float spacesWidth = (float)imageSpecials.getWidth() / 2;
            int spacesHeight = imageSpecials.getHeight();
    
            // The start was already moved left by half a digit for a single digit; wider texts
            // move it further left, by half a digit plus a mark width for m:ss and by half a digit
            // for two seconds digits.
            if (minutes > 0) {
                drawX = (int)(drawX - (numberWidth / 2 + spacesWidth) * GunsAndGloryThread.tileSizeFactor);
            } else if (seconds >= 10) {
                drawX = (int)(drawX - numberWidth * GunsAndGloryThread.tileSizeFactor / 2);
            }
            
            // Minute digit, then the first glyph of the marks strip (half its width) as the
            // separator.
            if (minutes > 0) {
                dst.set(drawX, drawY, Math.round(drawX + numberWidth * GunsAndGloryThread.tileSizeFactor), (int)(drawY + numberHeight * GunsAndGloryThread.tileSizeFactor));
                src.set(Math.round(numberWidth * minutes), 0, Math.round(numberWidth * (minutes + 1)), numberHeight);
                canvas.drawBitmap(image, src, dst, null);
                
                drawX = (int)(drawX + numberWidth * GunsAndGloryThread.tileSizeFactor);
                dst.set(drawX, drawY, Math.round(drawX + spacesWidth * GunsAndGloryThread.tileSizeFactor), (int)(drawY + spacesHeight * GunsAndGloryThread.tileSizeFactor));
                src.set(0, 0, Math.round(spacesWidth), spacesHeight);
                canvas.drawBitmap(imageSpecials, src, dst, null);
                
                drawX = (int)(drawX + spacesWidth * GunsAndGloryThread.tileSizeFactor);
            }
            
            // Tens of seconds are drawn when seconds reach 10 or when minutes are shown, so 1:05
            // keeps its leading zero.
            if (seconds >= 10 || minutes > 0) {
                dst.set(drawX, drawY, Math.round(drawX + numberWidth * GunsAndGloryThread.tileSizeFactor), (int)(drawY + numberHeight * GunsAndGloryThread.tileSizeFactor));
                src.set(Math.round(numberWidth * (seconds / 10)), 0, Math.round(numberWidth * (seconds / 10 + 1)), numberHeight);
                canvas.drawBitmap(image, src, dst, null);
                
                drawX = (int)(drawX + numberWidth * GunsAndGloryThread.tileSizeFactor);
            }
            // Units digit of the seconds, drawn in every case.
            dst.set(drawX, drawY, Math.round(drawX + numberWidth * GunsAndGloryThread.tileSizeFactor), (int)(drawY + numberHeight * GunsAndGloryThread.tileSizeFactor));
            src.set(Math.round(numberWidth * (seconds % 10)), 0, Math.round(numberWidth * (seconds % 10 + 1)), numberHeight);
            canvas.drawBitmap(image, src, dst, null);
        } else {
            int tileSize = GunsAndGloryThread.realTilesize;
            int drawX = (fineX + drawingOffsetX) * tileSize / 7680 + x * tileSize / 7680;
            int drawY = (fineY + drawingOffsetY) * tileSize / 7680 + y * tileSize / 7680;
            
            // Cycles through the three card frames, one step every 200 units of NOW.
            int currentFrame = (int)(GunsAndGloryThread.NOW / 200) % 3;
        
            Bitmap image = BitmapManager.sharedInstance().getBitmap(R.drawable.sfx_cards);
            float frameWidth = (float)image.getWidth() / 3;
            int frameHeight = image.getHeight();
            
            drawX = (int)(drawX - frameWidth * GunsAndGloryThread.tileSizeFactor / 2);
            // Places the cards centred on the unit, with their bottom a full tile above its
            // drawing point.
            drawY = (int)(drawY - frameHeight * GunsAndGloryThread.tileSizeFactor - tileSize);
    
            dst.set(drawX, drawY, Math.round(drawX + frameWidth * GunsAndGloryThread.tileSizeFactor), (int)(drawY + frameHeight * GunsAndGloryThread.tileSizeFactor));
            // Skips the draw when the card rectangle is off screen.
            if (Playfield.mThread.isObjectOnScreen(dst)) {            
                src.set(Math.round(frameWidth * currentFrame), 0, Math.round(frameWidth * (currentFrame + 1)), frameHeight);
                canvas.drawBitmap(image, src, dst, null);
            }
        }
    }
    
    @Override
    public int getSelectorHeightAdd() {
        return -mCurrentFrameHeight / 4;
    }


    /**
     * Pays the stake, draws a weighted random card and spawns the
     * matching unit at the casino or pays out the winnings.
     */
    public void playCards() {
        // Charges the stake from deselect without checking cash again; restarting the cooldown
        // makes deselect report not ready while it is above zero.
        GunsAndGloryThread.cash -= requiredCash;
        currentWeaponCooldown = maxWeaponCooldown;
        games++;
        wonCash = 0;
        
        int spawnUnit = -1;
        int sHappening = 0;
        
        // The first pass sums the weights of the cards in play: win money always, lose money
        // except when isFirstRandom is true, and unit cards only when unlocked. With every card
        // counted the total is 100.
        int frequency = 0;
        for (int i = 0, len = CARD_CHANCES.length; i < len; i++) {
            if (CARD_UNITS[i] == CARD_WIN_MONEY) {
                frequency += CARD_CHANCES[i];
            } else if (CARD_UNITS[i] == CARD_LOSE_MONEY) {
                if (GunsAndGloryThread.random.isFirstRandom()) {
                    continue;
                }
                frequency += CARD_CHANCES[i];
            } else if (isUnlocked(CARD_UNITS[i])){
                frequency += CARD_CHANCES[i];
            }
        }

        // Roll in [0, frequency); nextInt needs a positive bound, which the always-counted
        // win-money weight of 11 ensures.
        int counterVand = GunsAndGloryThread.random.nextInt(frequency);

        // The second pass adds a weight when isUnlocked accepts the card value, and sHappening
        // ends as one past the last index whose running total is still at most the roll. With all
        // weights counted the totals are 20, 35, 48 … 100; a roll of 25 passes only 20, so
        // sHappening is 1 and case 2 spawns unit 2.
        for (int i = 0, frequencyCount = 0, len = CARD_CHANCES.length; i < len; i++) {
            if (isUnlocked(CARD_UNITS[i])) {
                frequencyCount += CARD_CHANCES[i];
            }
            
            if (frequencyCount <= counterVand) {
                sHappening = i + 1;
            }
        }

        // Cases 1 to 8 spawn the unit listed in CARD_UNITS. Case 9 pays back twice the stake, a
        // net gain of one stake (stake 30: cash -30, then +60). Case 10 keeps the stake.
        switch (sHappening + 1) {
            case 1:
                spawnUnit = 1;
                resultText = R.string.T_SPECIAL_UNIT_RESULT_01;
                break;
                
            case 2:
                spawnUnit = 2;
                resultText = R.string.T_SPECIAL_UNIT_RESULT_02;
                break;
                
            case 3:
                spawnUnit = 3;
                resultText = R.string.T_SPECIAL_UNIT_RESULT_03;
                break;
                
            case 4:
                spawnUnit = 4;
                resultText = R.string.T_SPECIAL_UNIT_RESULT_04;
                break;
                
            case 5:
                spawnUnit = 5;
                resultText = R.string.T_SPECIAL_UNIT_RESULT_05;
                break;
                
            case 6:
                spawnUnit = 6;
                resultText = R.string.T_SPECIAL_UNIT_RESULT_06;
                break;
                
            case 7:
                spawnUnit = 35;
                resultText = R.string.T_SPECIAL_UNIT_RESULT_07;
                break;
                
            case 8:
                spawnUnit = 36;
                resultText = R.string.T_SPECIAL_UNIT_RESULT_08;
                break;
                
            case 9:
                wonCash = requiredCash * 2;
                GunsAndGloryThread.cash += wonCash;
                resultText = R.string.T_SPECIAL_UNIT_RESULT_09;
                break;
                
            case 10:
                resultText = R.string.T_SPECIAL_UNIT_RESULT_10;
                break;
        }
        
        // Refreshes the cash display and starts the card reveal in the dialog before any unit is
        // spawned.
        Playfield.setCashHud(GunsAndGloryThread.cash);
        GunsAndGloryThread.gamblerDialog.animateRevealingCards();
        
        // Money cards leave spawnUnit at -1, so nothing spawns for them.
        if (casino != null) {
            if (spawnUnit != -1) {
                casino.instantSpawn(spawnUnit);
            }
        }
    }
    
    public int getTextReadyResId() {
        // The first-use text shows before any round and after more than GAMES_MAX rounds; the
        // other text shows for rounds 1 to 5.
        if (games == 0 || games > GAMES_MAX) {
            return R.string.T_SPECIAL_UNIT_USE_01;
        } else {
            return R.string.T_SPECIAL_UNIT_USE_02;
        }
    }

    @Override
    public void deselect() {
        // Picks one of two voice sounds with equal chance.
        if (Math.random() < 0.5) {
            Sound.playSound(R.raw.sound_gambler_1);
        } else {
            Sound.playSound(R.raw.sound_gambler_2);
        }

        // Without a casino, or while cooling down, only the not-ready dialog is shown and no stake is
        // computed.
        if (casino == null || currentWeaponCooldown > 0) {
            GameScreenActivity.instance.displayDialog(GameScreenActivity.DIALOG_ID_GAMBLER_NOT_READY);
        } else {
            // Stores this gambler in the shared askedGambler field before either dialog opens.
            GunsAndGloryThread.askedGambler = this;
            
            // Example: baseCash 40 after 3 games gives 40 + 3 * 5 = 55; from the fifth game on it
            // stays at 40 + 25 = 65.
            requiredCash = baseCash + (Math.min(games, GAMES_MAX) * BLIND_RAISE);
            
            // Enough cash opens the play dialog; otherwise the not-enough-cash dialog opens.
            if (GunsAndGloryThread.cash >= requiredCash) {
                GameScreenActivity.instance.displayDialog(GameScreenActivity.DIALOG_ID_GAMBLER_READY);
            } else {
                GameScreenActivity.instance.displayDialog(GameScreenActivity.DIALOG_ID_GAMBLER_NOT_ENOUGH_CASH);
            }
        }
    }
    
    /**
     * Picks the spawn location with the smallest squared distance to this unit and removes it from
     * the list, so later calls on the same list cannot claim it. Scanning backwards with a strict
     * comparison gives a tie to the highest index, and an empty list leaves casino unchanged.
     */
    public void selectCasino(ArrayList<GameObjectSpawnLocation> spawnList) {
        int index = -1;
        long distance = Long.MAX_VALUE;
        
        int len = spawnList.size();
        
        for (int i = len; --i >= 0;) {
            long sqrDistance = getSqrDistance(spawnList.get(i));
            if (sqrDistance < distance) {
                distance = sqrDistance;
                index = i;
            }
        }
        
        if (index >= 0) {
            casino = spawnList.get(index);
            spawnList.remove(index);
        }
    }

    @Override
    protected void setImageForUnitShoot(GameObjectShot targetShot) {
    }

    @Override
    public boolean isUpgradePossible(int upgrade) {
        return false;
    }

    /**
     * Saves only the cooldown and the game count, and loadData must read them in this order; the
     * stake and the casino are not stored.
     */
    protected void writeData(DataOutputStream dos) throws IOException {
        dos.writeInt(currentWeaponCooldown);
        dos.writeInt(games);
    }

    protected void loadData(DataInputStream dis) throws IOException {
        currentWeaponCooldown = dis.readInt();
        games = dis.readInt();
    }

    @Override
    public boolean canSpawn() {
        return false;
    }
    
    @Override
    public boolean move() {
        return false;
    }

    @Override
    public boolean select() {
        return false;
    }

    @Override
    public int getImage() {
        return R.drawable.player_gambler;
    }

    @Override
    public int getPortraitResId() {
        return R.drawable.portrait_gambler;
    }

    @Override
    public boolean isCycleAble() {
        return false;
    }
}
