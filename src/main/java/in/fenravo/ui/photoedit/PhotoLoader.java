/*
 * Loads photos and builds stickers for the edit canvas. decodeScaledBitmap reads a file, turns it
 * upright with getExifRotation and rotateBitmap, then scales it to fit within the display width
 * captured at construction and a caller-given height. createLabel and createSticker turn an offset
 * and a direction code into a position inside an EditCanvas and build a TextSticker or
 * PhotoSticker there, each with freshly decoded rotate and delete icons.
 */
package in.fenravo.ui.photoedit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import common.util.log.Logger;

import in.fenravo.gp.R;

import java.io.IOException;

public class PhotoLoader {
    /**
     * Used for resources in createLabel and createSticker and for the display metrics read in the
     * constructor.
     */
    private Activity activity;
    private int screenWidth;

    public PhotoLoader(Activity activity) {
        this.activity = activity;
        // The display width in pixels is the width bound for decodeScaledBitmap.
        if (screenWidth == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
        }
    }

    /**
     * Maps only the three plain EXIF rotation orientations to 90, 180 or 270 degrees; any other
     * orientation value, a missing tag or an IOException gives 0.
     */
    public int getExifRotation(String filepath) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(filepath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Logger.debug("readPictureDegree orientation:" + orientation);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }


    /**
     * On success the input bitmap is recycled and a new rotated one returned, so callers must not
     * use the input afterwards; if creating the rotated bitmap throws, the input is returned
     * unchanged and not recycled.
     */
    public Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        //rotate image
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        //create a new image
        Bitmap rotatedBitmap = null;
        try {
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            try {
                bitmap.recycle();
            } catch (Exception e) {
                Logger.error(e);
            }
        } catch (Exception e) {
            rotatedBitmap = bitmap;
            Logger.error(e);
        }
        return rotatedBitmap;
    }

    public Bitmap decodeScaledBitmap(String path, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel and no alpha, so the decoded photo takes half the
        // memory of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;

        int rotation = getExifRotation(path);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        Logger.debug("compressionFiller bitmap:" + bitmap);
        // A file that cannot be decoded yields null here and the method returns null before any
        // rotation or scaling.
        if (bitmap == null) {
            return null;
        }

        // Rotation runs before measuring, so the width and height below are those of the upright
        // image.
        if (rotation > 0) {
            bitmap = rotateBitmap(rotation, bitmap);
            Logger.debug("rotaingImageView bitmap:" + bitmap);
        }

        int bitmapHeight = bitmap.getHeight();
        int bitmapWidth = bitmap.getWidth();
        float scale;
        boolean fitSize;
        // Cross-multiplied aspect comparison: with screenWidth 1080 and maxHeight 1200, a
        // 4000x3000 image gives 4,800,000 > 3,240,000, so width binds and scale is 0.27
        // (1080x810); a 1000x2000 image gives 1,200,000 < 2,160,000, so height binds and scale is
        // 0.6 (600x1200).
        if (bitmapWidth * maxHeight > bitmapHeight * screenWidth) {
            scale = screenWidth / (bitmapWidth * 1.0f);
            fitSize = screenWidth == bitmapWidth;
        } else {
            scale = maxHeight / (bitmapHeight * 1.0f);
            fitSize = maxHeight == bitmapHeight;
        }
        Logger.debug("compressionFiller bitmapHeight:" + bitmapHeight + " bitmapWidth:" + bitmapWidth + " scale:" + scale);
        // Scale above 1 enlarges small images as well; the copy is skipped only when the bound
        // side already matches exactly, and the unscaled bitmap is recycled after the copy.
        if (scale > 0 && !fitSize) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
            bitmap.recycle();
            bitmap = resizeBitmap;
        }

        return bitmap;
    }

    /**
     * Direction 2 measures offsetX from the right edge, 3 measures offsetY from the bottom, 4 does
     * both, 5 ignores the offsets and centres the label, and any other value uses them as given;
     * e.g. a 1000-wide canvas with offsetX 100 and direction 2 gives x 900.
     */
    public TextSticker createLabel(String text, EditCanvas canvasGrid, int direction, int offsetX, int offsetY) {
        int containerWidth = canvasGrid.getWidth();
        int containerHeight = canvasGrid.getHeight();
        switch (direction) {
            case 2:
                offsetX = containerWidth - offsetX;
                break;
            case 3:
                offsetY = containerHeight - offsetY;
                break;
            case 4:
                offsetX = containerWidth - offsetX;
                offsetY = containerHeight - offsetY;
                break;
            case 5:
                offsetX = containerWidth / 2;
                offsetY = containerHeight / 2;
        }

        Bitmap rotateIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ma);
        Bitmap deleteIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.it);
        TextSticker sticker = new TextSticker(activity, text, offsetX, offsetY, containerWidth, rotateIcon, deleteIcon);
        // Labels start locked; createSticker leaves its stickers unlocked.
        sticker.setLocked(true);
        return sticker;
    }

    /**
     * Uses the same direction codes as createLabel to place the sticker's centre.
     */
    public PhotoSticker createSticker(Bitmap image, EditCanvas canvasGrid, int direction, int offsetX, int offsetY) {
        Bitmap rotateIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ma);
        Bitmap deleteIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.it);

        int containerWidth = canvasGrid.getWidth();
        int containerHeight = canvasGrid.getHeight();

        switch (direction) {
            case 2:
                offsetX = containerWidth - offsetX;
                break;
            case 3:
                offsetY = containerHeight - offsetY;
                break;
            case 4:
                offsetX = containerWidth - offsetX;
                offsetY = containerHeight - offsetY;
                break;
            case 5:
                offsetX = containerWidth / 2;
                offsetY = containerHeight / 2;
        }

        PhotoSticker sticker = new PhotoSticker(image, offsetX, offsetY, rotateIcon, deleteIcon);
        // The point is ignored; this only recomputes the corner geometry the constructor computed.
        sticker.onPositionChanged(new Point(20, 20));
        return sticker;
    }


}
