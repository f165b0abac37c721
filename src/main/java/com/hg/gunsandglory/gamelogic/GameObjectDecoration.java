/*
 * Places and paints a static scenery object. The unit code given to the constructor selects one
 * drawable, and draw paints it bottom-centred at its fine position, scaled by the current tile
 * size. The constructor sets the fine and tile coordinates (7680 fine units per tile) and creates
 * a collision object with the given manager. addToObjectManager adds the object to the static
 * objects list.
 */
package com.hg.gunsandglory.gamelogic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.hg.gunsandglory.R;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.game.Playfield;
import com.hg.gunsandglory.graphics.BitmapManager;

public class GameObjectDecoration extends GameObject {

	public static final int DECORATION_OBJECT_CACTUS_A = 1;
	public static final int DECORATION_OBJECT_ROCK = 2;
	public static final int DECORATION_OBJECT_STONES = 3;

	public static final int DECORATION_OBJECT_TREE = 4;
	public static final int DECORATION_OBJECT_STAKE = 5;
	public static final int DECORATION_OBJECT_CACTUS_B = 6;
	public static final int DECORATION_OBJECT_WINDMILL = 7;
	public static final int DECORATION_OBJECT_WATERTOWER = 8;
	public static final int DECORATION_OBJECT_BUSH = 9;
	public static final int DECORATION_OBJECT_SKELETON = 10;

	/**
	 * The codes are not contiguous: 11 and 14 are not defined here, and the green tree and stump
	 * variants use 48, 51 and 52.
	 */
	public static final int DECORATION_OBJECT_SHACK = 12;
	public static final int DECORATION_OBJECT_TIPI_SMALL = 13;

	public static final int DECORATION_OBJECT_TREE_GREEN_A = 15;
	public static final int DECORATION_OBJECT_TREE_GREEN_B = 48;
	public static final int DECORATION_OBJECT_TREE_GREEN_C = 52;
	public static final int DECORATION_OBJECT_TREE_STUMP = 51;

	public static final int DECORATION_OBJECT_RAILWAY_HORI_BUFFERS_LEFT = 16;
	public static final int DECORATION_OBJECT_RAILWAY_HORI_BUFFERS_RIGHT = 17;
	public static final int DECORATION_OBJECT_RAILWAY_VERTI_BUFFERS_UP = 18;
	public static final int DECORATION_OBJECT_RAILWAY_VERTI_BUFFERS_DOWN = 19;

	public static final int DECORATION_OBJECT_WATER_ROCK = 20;


	public GameObjectDecoration(int x, int y, int z, int unit, CollisionManager cm) {

		// Width in tiles; only the shack sets it to 2, which shifts fineX below.
		int classUnitMultiplikator = 1;

		rectPaint.setStyle(Paint.Style.STROKE);
		rectPaint.setColor(Color.GREEN);

		this.unit = unit;
		this.cm = cm;

		switch (unit) {
		case DECORATION_OBJECT_CACTUS_A:
			image = R.drawable.e_1x1_cactus_a;
			break;
		case DECORATION_OBJECT_CACTUS_B:
			image = R.drawable.e_1x1_cactus_b;
			break;
		case DECORATION_OBJECT_ROCK:
			image = R.drawable.e_1x1_rocks_a;
			break;
		case DECORATION_OBJECT_STONES:
			image = R.drawable.e_1x1_rocks_b;
			break;
		case DECORATION_OBJECT_TREE:
			image = R.drawable.e_1x1_tree;
			break;
		case DECORATION_OBJECT_STAKE:
			image = R.drawable.b_1x1_stake;
			break;
		case DECORATION_OBJECT_WINDMILL:
			image = R.drawable.b_1x1_windmill;
			break;
		case DECORATION_OBJECT_WATERTOWER:
			image = R.drawable.b_1x1_watertower;
			break;
		case DECORATION_OBJECT_BUSH:
			image = R.drawable.e_1x1_bush;
			break;
		case DECORATION_OBJECT_SKELETON:
			image = R.drawable.e_1x2_bones;
			break;
		case DECORATION_OBJECT_TIPI_SMALL:
			image = R.drawable.b_1x1_tipi_small;
			break;
		case DECORATION_OBJECT_SHACK:
			image = R.drawable.b_2x1_shack;
			classUnitMultiplikator = 2;
			break;

		case DECORATION_OBJECT_TREE_GREEN_A:
			image = R.drawable.e_1x1_tree_green_a;
			break;
		case DECORATION_OBJECT_TREE_GREEN_B:
			image = R.drawable.e_1x1_tree_green_b;
			break;

		case DECORATION_OBJECT_TREE_GREEN_C:
			image = R.drawable.e_1x1_tree_green_c;
			break;

		case DECORATION_OBJECT_TREE_STUMP:
			image = R.drawable.e_1x1_tree_stump;
			break;

		case DECORATION_OBJECT_RAILWAY_HORI_BUFFERS_LEFT:
			image = R.drawable.tiles_railway_buffers_hori_left;
			break;
		case DECORATION_OBJECT_RAILWAY_HORI_BUFFERS_RIGHT:
			image = R.drawable.tiles_railway_buffers_hori_right;
			break;
		case DECORATION_OBJECT_RAILWAY_VERTI_BUFFERS_UP:
			image = R.drawable.tiles_railway_buffers_verti_up;
			break;
		case DECORATION_OBJECT_RAILWAY_VERTI_BUFFERS_DOWN:
			image = R.drawable.tiles_railway_buffers_verti_down;
			break;

		case DECORATION_OBJECT_WATER_ROCK:
			image = R.drawable.e_1x1_rocks_water;
			break;

		}

		// An unknown unit leaves image at 0, and then neither rectangle is created. The source
		// rect covers the whole bitmap because a decoration has a single frame.
		if (image != 0) {
			mBackgroundSrc = new Rect(0, 0, BitmapManager.sharedInstance()
					.getBitmap(image).getWidth(), BitmapManager.sharedInstance()
					.getBitmap(image).getHeight());
			mBackgroundDst = new Rect();
		}

		// Example: the shack has multiplier 2, so fineX = x - 3840, half a tile left; every other
		// decoration gets offset 0.
		int offsetValue = (classUnitMultiplikator - 1) * 3840;
		fineX = x - offsetValue;
		// Moves the anchor half a tile (3840 of 7680) down; draw puts the image's bottom edge at
		// this anchor.
		fineY = y + 3840;
		fineZ = z;

		fullX = x / 7680;
		// Subtracting 1 puts a y that lies exactly on a tile boundary into the tile above: y =
		// 7680 gives fullY 0, and y = 7681 gives 1. fullX has no such shift.
		fullY = (y - 1) / 7680;
		fullZ = fineZ / 7680;

		co = cm.createCollisionObject(this);

	}

	private Paint rectPaint = new Paint();

	int image;

	private Rect mBackgroundSrc;

	private Rect mBackgroundDst;

	/**
	 * Pixel bounds of the image, recomputed on each draw call.
	 */
	private int top, left, bottom, right;

	public CollisionObject co;

	public CollisionManager cm;

	@Override
	public void draw(Canvas c, int ox, int oy) {

		float scale = GunsAndGloryThread.tileSizeFactor;
		Bitmap object = BitmapManager.sharedInstance().getBitmap(image);

		if (object == null)
			return;

		// fineX and ox are each converted to pixels with integer division before the float
		// half-width is subtracted, and the result is truncated to int.
		left = (int) ((fineX * GunsAndGloryThread.realTilesize / 7680)
				+ (ox * GunsAndGloryThread.realTilesize / 7680) 
				-object.getWidth()*scale/2);
		

		top = (int) ((fineY * GunsAndGloryThread.realTilesize / 7680)
				+ (oy * GunsAndGloryThread.realTilesize / 7680) 
				-object.getHeight()*scale);
		

		// right and bottom are built from the truncated left and top, so the drawn size is the
		// scaled bitmap size rounded down.
		right = (int) (left + object.getWidth()*scale);
		bottom = (int) (top+object.getHeight()*scale);

		// Decorations that are off screen are skipped before mBackgroundDst is touched.
		if (Playfield.mThread.isObjectOnScreen(left,top,right,bottom)) {
			// For the left horizontal buffer only, the destination extends one pixel further
			// right; this happens after the on-screen check.
			if(image ==  R.drawable.tiles_railway_buffers_hori_left)right++;
			mBackgroundDst.set(left,
					top,
					right,
					bottom);
			c.drawBitmap(object, mBackgroundSrc, mBackgroundDst, null);
		}
	}

	public void addToObjectManager(GameObjectManager gom) {
		super.addToObjectManager(gom);
		// After the base registration, decorations are also kept in gameObjectsStatic.
		gom.gameObjectsStatic.add(this);

	}

}
