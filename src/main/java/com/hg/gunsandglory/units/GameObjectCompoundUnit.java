/*
 * Base for compound units, each drawn as one whole bitmap rather than a frame of a strip. draw
 * converts fine coordinates to screen pixels, anchors the image bottom-centre at the unit's point
 * and skips it when off screen. It then adds the weapon and the lokSfx overlay on top. Compound
 * units cannot spawn and report themselves as compound.
 */
package com.hg.gunsandglory.units;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.game.Playfield;
import com.hg.gunsandglory.gamelogic.CollisionManager;
import com.hg.gunsandglory.graphics.BitmapManager;

/*
 * This class is the base class of compound units.
 */
public class GameObjectCompoundUnit extends GameObjectUnit {

    // fine (world) units per tile, the same as Config.FIELD_SIZE_X
    protected static final int TILESIZE = 7680;

    GameObjectCompoundUnit(final int x, final int y, final int px, final int py, final int dx, final int dy, CollisionManager collisionManager) {
        super(x, y, px, py, dx, dy, collisionManager);
    }

    @Override
    public void draw(Canvas canvas, int x, int y) {
        // Without a thread the on-screen test below cannot run, so nothing is drawn.
        if (Playfield.mThread == null) {
            return;
        }
        int tileSize = GunsAndGloryThread.realTilesize;

        // Fine coordinates are scaled to pixels: one tile of 7680 fine units becomes realTilesize
        // pixels.
        int posX = (fineX + drawingOffsetX) * tileSize / 7680 + x * tileSize / 7680;
        int posY = (fineY + drawingOffsetY) * tileSize / 7680 + tileSize * y / 7680;

        Bitmap image = BitmapManager.sharedInstance().getBitmap(getImage());
        
        int width = image.getWidth();
        int height = image.getHeight();

        int drawX = (int)(posX - width * GunsAndGloryThread.tileSizeFactor / 2);
        int drawY = (int)(posY - height * GunsAndGloryThread.tileSizeFactor);
        int drawRight = (int)(drawX + width * GunsAndGloryThread.tileSizeFactor);

        // Zero frame sizes get one original tile as a default.
        if (mCurrentFrameWidth == 0) {
            mCurrentFrameWidth = GunsAndGloryThread.originalTilesize;
        }
        if (mCurrentFrameHeight == 0) {
            mCurrentFrameHeight = GunsAndGloryThread.originalTilesize;
        }

        src.set(0, 0, width, height);
        // The whole image is the source; the bottom edge sits on posY and the width is centred on
        // posX.
        dst.set(drawX, drawY, drawRight, posY);

        if (Playfield.mThread.isObjectOnScreen(drawX, drawY, drawRight, posY)) {
            canvas.drawBitmap(image, src, dst, null);
        }
        
        // The weapon is drawn only when activityStatus is above 4 and the unit has a weapon slot;
        // lokSfx is drawn last, so it lies on top.
        if (activityStatus > 4 && hasWeaponSlot()) {
            drawWeapon(canvas, fineX + drawingOffsetX, fineY + drawingOffsetY, x, y);
        }

        if (lokSfx != null) {
            lokSfx.draw(canvas, x, y);
        }
    }

    @Override
    public boolean canSpawn() {
        return false;
    }

    @Override
    public boolean isCompoundUnit() {
        return true;
    }

}
