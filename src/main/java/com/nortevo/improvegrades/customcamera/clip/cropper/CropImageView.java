package com.nortevo.improvegrades.customcamera.clip.cropper;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.customcamera.clip.cropper.window.edge.Edge;
import com.nortevo.improvegrades.customcamera.clip.cropper.window.handle.Handle;
import com.nortevo.improvegrades.customcamera.clip.cropper.util.CropMath;
import com.nortevo.improvegrades.customcamera.clip.cropper.util.HandleFinder;
import com.nortevo.improvegrades.customcamera.clip.cropper.util.PaintFactory;

/**
 * Custom view that provides cropping capabilities to an image.
 */
public class CropImageView extends ImageView {
    
    /**
     * Guideline modes. OFF never draws the thirds lines, AUTO draws them only while a handle is
     * being dragged, and ON always draws them. setGuidelines stores any int unchecked, and a value
     * outside these three behaves like OFF.
     */
    public static final int GUIDELINES_OFF  = 0;
    public static final int GUIDELINES_AUTO = 1;
    public static final int GUIDELINES_ON   = 2;
    
    private static final String TAG = CropImageView.class.getName();
    
    // Sets the default image guidelines to show when resizing
    private static final int    DEFAULT_GUIDELINES = 1;
    /**
     * Defaults to a 1:1 ratio when the layout XML gives none.
     */
    private static final int    DEFAULT_ASPECT_RATIO_X = 1;
    private static final int    DEFAULT_ASPECT_RATIO_Y = 1;

    // Member Variables ////////////////////////////////////////////////////////////////////////////

    private RectF               imageBounds  = new RectF();
    /**
     * Distance from the finger to the grabbed handle. It is set on touch down and added to every
     * move point, so the window does not jump under the finger.
     */
    private PointF              touchOffset  = new PointF();
    // Instance variables
    private Paint               cornerPaint;
    private float               cornerThickness;
    private float               cornerLength;
    private Paint               guidePaint;
    private Paint               overlayPaint;
    private Paint               cropFillPaint;
    private float               borderThickness;
    private float               targetRadius;        // the radius that the target handles will shows
    private float               snapRadius;          // the radius which defines how close the touch  
                                                     // needs to be in order to have a touch event  
                                                     // acknowledged



    private boolean             fixedAspectRatio; 
    /**
     * setAspectRatio keeps both values above 0. Values read from XML in initAttributes are taken
     * as they are.
     */
    private int                 aspectNumerator     = 1;
    private int                 aspectDenominator   = 1;
    private int                 guidelinesMode      = GUIDELINES_AUTO;
    private Handle           activeHandle;
    
    // Construction ////////////////////////////////////////////////////////////////////////////////
    
    public CropImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    // Lifecycle Methods ///////////////////////////////////////////////////////////////////////////

    private void initAttributes(Context context, AttributeSet attrs) {

        // Get the attributes.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CropImageView, 0, 0);
        guidelinesMode    = typedArray.getInteger(R.styleable.CropImageView_guidelines,
                CropImageView.DEFAULT_GUIDELINES);
        fixedAspectRatio  = typedArray.getBoolean(R.styleable.CropImageView_fixAspectRatio, false);
        aspectNumerator   = typedArray.getInteger(R.styleable.CropImageView_aspectRatioX, 
                CropImageView.DEFAULT_ASPECT_RATIO_X);
        aspectDenominator = typedArray.getInteger(R.styleable.CropImageView_aspectRatioY, 
                CropImageView.DEFAULT_ASPECT_RATIO_Y);
        // Every value is read before recycle, because the TypedArray must not be used after it.
        typedArray.recycle();

        // Pre-fetch resources
        Resources resources = context.getResources();
        cropFillPaint = PaintFactory.createCropFillPaint(resources);
        guidePaint    = PaintFactory.createGuidePaint(resources);
        overlayPaint  = PaintFactory.createOverlayPaint(resources);
        cornerPaint      = PaintFactory.createCornerPaint(resources);
        targetRadius = resources.getDimension(R.dimen.target_radius);
        snapRadius   = resources.getDimension(R.dimen.snap_radius);
        borderThickness  = resources.getDimension(R.dimen.border_thickness);
        cornerThickness   = resources.getDimension(R.dimen.corner_thickness);
        cornerLength  = resources.getDimension(R.dimen.corner_length);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // imageBounds holds the on-screen image area, not the crop window; the window itself lives in
        // the Edge values. Every layout pass recomputes this area and resets the window, so a
        // requestLayout drops the user's current crop.
        imageBounds = calculateImageBounds();
        resetCropRect(imageBounds);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing order matters: image first, then the dimmed outside area, guidelines, window
        // fill, and the corner marks on top.
        super.onDraw(canvas);
        drawOverlay(canvas);
        drawGuidelines(canvas);
        drawCropFill(canvas);
        drawCornerHandles(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        // If we aren't enabled, do nothing.
        boolean handled = false;
        if (isEnabled()) {
            
            switch (event.getAction()) {
            
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event.getX(), event.getY());
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release or cancel, the parent may intercept touches again.
                getParent().requestDisallowInterceptTouchEvent(false);
                onTouchUp();
                handled = true;
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event.getX(), event.getY());
                // Stops a scrolling parent from taking over the drag. It is requested on every
                // move, even when no handle is held.
                getParent().requestDisallowInterceptTouchEvent(true);
                handled = true;
                break;
            // Other actions are left unconsumed.
            default:
                break;
                
            }
            
        }
        
        return handled;
    }

    // Public Methods //////////////////////////////////////////////////////////////////////////////

    /**
     * Sets whether the aspect ratio is fixed or not; true fixes the aspect ratio, while false allows it to be changed.
     *
     * @param fixed Boolean that signals whether the aspect ratio should be fixed or not.
     */
    public void setFixedAspectRatio(boolean fixed) {
    	fixedAspectRatio = fixed;
        // The new layout pass rebuilds the window in onLayout under the new setting.
        requestLayout();
    }

    /**
     * Sets the guidelines for this view to be either on,
     * off, or to show only when resizing.
     *
     * @param guidelines Integer that signals whether the guidelines should be on, off, or only showing when resizing.
     */
    public void setGuidelines(int guidelines) {
    	guidelinesMode = guidelines;
        invalidate();
    }

    /**
     * Sets the both the X and Y values of the aspectRatio.
     *
     * @param numerator int that specifies the new X value of the aspect ratio
     * @param denominator int that specifies the new Y value of the aspect ratio
     */
    public void setAspectRatio(int numerator, int denominator) {
        if (numerator <= 0 || denominator <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        
        aspectNumerator = numerator;
        aspectDenominator = denominator;
        // With a free ratio the new values are only stored. They take effect once fixed mode
        // triggers a layout.
        if (fixedAspectRatio)
            requestLayout();
    }

    /**
     * Gets the cropped image based on the current crop window.
     *
     * @return a new Bitmap representing the cropped image
     */
    public Bitmap getCroppedImage() {

        // Stays null when there is no drawable or it is not a BitmapDrawable.
        Bitmap bitmap = null;

        Drawable drawable = getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            
            // Get the scale and offset of the current drawn bitmap within the ImageView
            float[] matrixValues = new float[9];
            getImageMatrix().getValues(matrixValues);
            float scaleX = matrixValues[Matrix.MSCALE_X];
            float scaleY = matrixValues[Matrix.MSCALE_Y];
            // The translation counts with either sign (positive for a letterboxed image). Example:
            // with scale 2, translation -100 and Edge.LEFT at 50, the origin is
            // (100 + 50) / 2 = 75 bitmap pixels.
            float transX = -matrixValues[Matrix.MTRANS_X];
            float transY = -matrixValues[Matrix.MTRANS_Y];
            
            Bitmap orignalBitmap = ((BitmapDrawable)drawable).getBitmap();
            
            float left   = (transX + Edge.LEFT.getValue())/scaleX;
            float top    = (transY + Edge.TOP.getValue())/scaleY;
            // Clamped so origin plus size stays inside the bitmap, since Bitmap.createBitmap
            // throws when the region exceeds the source. Example: width 1000 and left 900.4 allow
            // at most 99.6, which truncates to 99.
            int cropWidth = (int)Math.min(Edge.getWidth() / scaleX, orignalBitmap.getWidth() - left);
            int cropHeight= (int)Math.min(Edge.getHeight() / scaleY, orignalBitmap.getHeight() - top);
            
            bitmap = Bitmap.createBitmap(
                    orignalBitmap,
                    (int) left,
                    (int) top,
                    cropWidth,
                    cropHeight);
                    
        }

        return bitmap;
    }

    // Private Methods /////////////////////////////////////////////////////////////////////////////
    
    private RectF calculateImageBounds() {
        // Returns the part of the displayed image that falls inside the view, in view coordinates,
        // or an empty rect when there is no drawable. Example: a 400x300 image at scale 2 with
        // translation (-100, 50) in a 600x700 view gives (0, 50, 600, 650).
        RectF imageRect;
        Drawable drawable = getDrawable();
        if (drawable == null) {
            imageRect = new RectF();
        } else {
            // Get image matrix values and place them in an  array
            float[] matrixValues = new float[9];
            getImageMatrix().getValues(matrixValues);
            // Extract the scale and translation values from the matrix
            float scaleX = matrixValues[Matrix.MSCALE_X];
            float scaleY = matrixValues[Matrix.MSCALE_Y];
            float transX = matrixValues[Matrix.MTRANS_X];
            float transY = matrixValues[Matrix.MTRANS_Y];
            // Get the width and height of the original bitmap 
            int originalWidth  = drawable.getIntrinsicWidth();
            int originalHeight = drawable.getIntrinsicHeight();
            // Calculate the dimensions as seen on screen
            int actualImageWidth   = Math.round(originalWidth  * scaleX);
            int actualImageHeight  = Math.round(originalHeight * scaleY);
            // Get the x,y position of the image within the ImageView
            float imageViewX = Math.max(transX, 0);
            float imageViewY = Math.max(transY, 0);
            float imageViewWidth  = Math.min(imageViewX + actualImageWidth, getWidth());
            float imageViewHeight = Math.min(imageViewY + actualImageHeight, getHeight());
            // Create the bounding image rectangle
            imageRect = new RectF(imageViewX, imageViewY, imageViewWidth, imageViewHeight);
        }
        return imageRect;
    }

    private void resetCropRect(RectF bounds) {
        if (fixedAspectRatio) {
            fitCropRectToAspect(bounds);
        } else {
            /* Initialize crop window to have 10% padding w/ respect to its own
             * aspect ratio. This is to prevent the initial crop window from going
             * over the image bounds.
             */
            float horizontalPadding = 0.1f * bounds.width();
            // Example: bounds 600 wide give 60 px per side, leaving a window 480 wide.
            float verticalPadding = 0.1f * bounds.height();
            Edge.LEFT.setValue(bounds.left + horizontalPadding);
            Edge.TOP.setValue(bounds.top + verticalPadding);
            Edge.RIGHT.setValue(bounds.right - horizontalPadding);
            Edge.BOTTOM.setValue(bounds.bottom - verticalPadding);
        }
    }

    private void fitCropRectToAspect(RectF bounds) {
        // If the bounds are wider than the target ratio, the window takes the full height and a
        // width derived from it, centred horizontally. Otherwise it takes the full width with a
        // derived height, centred vertically.
        if (CropMath.calculateAspect(bounds) > getAspectRatio()) {
        	float width = CropMath.widthFromHeight(bounds.height(), getAspectRatio());
        	Edge.LEFT.setValue(bounds.centerX() - width / 2f);
        	Edge.TOP.setValue(bounds.top);
        	Edge.RIGHT.setValue(bounds.centerX() + width / 2f);
        	Edge.BOTTOM.setValue(bounds.bottom);
        } else {
        	float height = CropMath.heightFromWidth(bounds.width(), getAspectRatio());
        	Edge.LEFT.setValue(bounds.left);
        	Edge.TOP.setValue(bounds.centerY() - height / 2f);
        	Edge.RIGHT.setValue(bounds.right);
        	Edge.BOTTOM.setValue(bounds.centerY() + height / 2f);
        }
    }

    private void drawOverlay(Canvas canvas) {
    	
    	RectF bounds = imageBounds;
        float left = Edge.LEFT.getValue();
        float top = Edge.TOP.getValue();
        float right = Edge.RIGHT.getValue();
        float bottom = Edge.BOTTOM.getValue();
    	
        // Draw "top", "bottom", "left", then "right" quadrants.
        canvas.drawRect(bounds.left, bounds.top, bounds.right, top, overlayPaint);
        canvas.drawRect(bounds.left, bottom, bounds.right, bounds.bottom, overlayPaint);
        canvas.drawRect(bounds.left, top, left, bottom, overlayPaint);
        canvas.drawRect(right, top, bounds.right, bottom, overlayPaint);
        
    }

    private void drawGuidelines(Canvas canvas) {
    	
        if (shouldDrawGuidelines()) {
            
            float left = Edge.LEFT.getValue();
            float top = Edge.TOP.getValue();
            float right = Edge.RIGHT.getValue();
            float bottom = Edge.BOTTOM.getValue();
        	
            // Draw vertical guidelines.
            final float oneThirdCropWidth = Edge.getWidth() / 3;

            final float x1 = left + oneThirdCropWidth;
            canvas.drawLine(x1, top, x1, bottom, this.guidePaint);
            final float x2 = right - oneThirdCropWidth;
            canvas.drawLine(x2, top, x2, bottom, this.guidePaint);

            // Draw horizontal guidelines.
            final float oneThirdCropHeight = Edge.getHeight() / 3;

            final float y1 = top + oneThirdCropHeight;
            canvas.drawLine(left, y1, right, y1, this.guidePaint);
            final float y2 = bottom - oneThirdCropHeight;
            canvas.drawLine(left, y2, right, y2, this.guidePaint);
        }
        
    }

    private void drawCropFill(Canvas canvas) {
    	
        float left = Edge.LEFT.getValue();
        float top = Edge.TOP.getValue();
        float right = Edge.RIGHT.getValue();
        float bottom = Edge.BOTTOM.getValue();
        
    	canvas.drawRect(left, top, right, bottom, this.cropFillPaint);
    	
    }
    
    private void drawCornerHandles(Canvas canvas) {
    	
        float left = Edge.LEFT.getValue();
        float top = Edge.TOP.getValue();
        float right = Edge.RIGHT.getValue();
        float bottom = Edge.BOTTOM.getValue();
        
    	// Draw the corner edges
        final float lateralOffset = (cornerThickness - borderThickness) / 2f;
        final float startOffset   = cornerThickness - (borderThickness / 2f);
        canvas.drawLine(left - lateralOffset, top - startOffset, left - lateralOffset, top + cornerLength, cornerPaint);
        canvas.drawLine(left - startOffset, top - lateralOffset, left + cornerLength, top - lateralOffset, cornerPaint);
        canvas.drawLine(right + lateralOffset, top - startOffset, right + lateralOffset, top + cornerLength, cornerPaint);
        canvas.drawLine(right + startOffset, top - lateralOffset, right - cornerLength, top - lateralOffset, cornerPaint);
        canvas.drawLine(left - lateralOffset, bottom + startOffset, left - lateralOffset, bottom - cornerLength, cornerPaint);
        canvas.drawLine(left - startOffset, bottom + lateralOffset, left + cornerLength, bottom + lateralOffset, cornerPaint);
        canvas.drawLine(right + lateralOffset, bottom + startOffset, right + lateralOffset, bottom - cornerLength, cornerPaint);
        canvas.drawLine(right + startOffset, bottom + lateralOffset, right - cornerLength, bottom + lateralOffset, cornerPaint);

    }
    
    private boolean shouldDrawGuidelines() {
        return guidelinesMode == GUIDELINES_ON ||
              (guidelinesMode == GUIDELINES_AUTO && activeHandle != null);
    }

    private float getAspectRatio() {
        return aspectNumerator / (float) aspectDenominator;
    }
    
    /**
     * Handles a {@link MotionEvent#ACTION_DOWN} event.
     *
     * @param x the x-coordinate of the down action
     * @param y the y-coordinate of the down action
     */
    private void onTouchDown(float x, float y) {
        
        // Find the handle under the touch point, if any
    	float left = Edge.LEFT.getValue();
    	float top = Edge.TOP.getValue();
    	float right = Edge.RIGHT.getValue();
    	float bottom = Edge.BOTTOM.getValue();
    	
    	// The handle is null when no handle lies within targetRadius. Later moves are then
    	// ignored, though the touch is still consumed.
    	activeHandle = HandleFinder.findHandle(x, y, 
    			left, top, right, bottom, 
    			targetRadius);
        
        if (activeHandle != null) {
            
        	// Fills touchOffset in place with the finger-to-handle distance used by onTouchMove.
        	HandleFinder.calculateTouchOffset(activeHandle, x, y,
        			left, top, right, bottom, touchOffset );
            
            invalidate();
            
        }
    }
    
    /**
     * Handles a {@link MotionEvent#ACTION_UP} or 
     * {@link MotionEvent#ACTION_CANCEL} event.
     */
    private void onTouchUp() {
        if (activeHandle != null) {
            // invalidate lets AUTO guidelines disappear once the drag ends.
            activeHandle = null;
            invalidate();
        }
    }
    
    /**
     * Handles a {@link MotionEvent#ACTION_MOVE} event.
     *
     * @param x the x-coordinate of the move event
     * @param y the y-coordinate of the move event
     */
    private void onTouchMove(float x, float y) {
        
        if (activeHandle != null) {
            
            // Adjust the coordinates for the finger position's offset (i.e. the
            // distance from the initial touch to the precise handle location).
            // We want to maintain the initial touch's distance to the pressed
            // handle so that the crop window size does not "jump".
            float pX = x + touchOffset.x;
            float pY = y + touchOffset.y;
            
            // AspectRatio Fixed: snap if either of the crop lines align with 
            // the image guidelines while keeping the opposite crop lines fixed 
            // distance from each other (e.g. a vertical movement of the left
            // line should snap it to the left image border, while moving the 
            // right line to the right to maintain the aspect ratio).
            
            // AspectRatio Free: move the line independently and snap to the
            // image guidelines.
            
            if (fixedAspectRatio) {
            	// imageBounds is the image area the window is confined to. snapRadius sets how close
            	// an edge must come to that area before it snaps onto it.
            	activeHandle.updateCrop(pX, pY, getAspectRatio(), imageBounds, snapRadius);
            } else {
            	activeHandle.updateCrop(pX, pY, imageBounds, snapRadius);
            }
            
            invalidate();
            
        }
    }
}
