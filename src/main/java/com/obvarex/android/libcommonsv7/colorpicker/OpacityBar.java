/*
 * A bar view that lets the user pick the alpha of a color by dragging a pointer along it. Its
 * gradient runs from fully transparent to fully opaque in the current hue, which is kept in hsv.
 * The pointer's pixel position, offset by the halo radius, maps linearly to an alpha of 0–255
 * across trackLength. onMeasure and onSizeChanged fix trackLength and rebuild the gradient.
 * setColor changes the hue, while setOpacity and touch moves change the alpha. Each resulting
 * color is pushed to an optional ColorPicker, and opacity changes go to an optional listener.
 */
package com.obvarex.android.libcommonsv7.colorpicker;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.res.Styleables;

import com.privilia.android.myglocations.R;

/**
 * OpacityBar is a {@link android.view.View} to select a color's alpha value by touch. It is
 * designed to be used with {@link ColorPicker}. Its size is determined by the layout
 * and color scale is adjusted to the bar size.
 */
public class OpacityBar extends View {

	/**
	 * An optional picker whose center color is updated after each alpha change made here.
	 */
	public ColorPicker colorPicker = null;
    public boolean horizontal;
    public int barThickness;
    public int barLength;
    public int pointerRadius;
    public int pointerHaloRadius;
    /**
     * The pointer center along the bar axis in view pixels, normally from pointerHaloRadius up to
     * pointerHaloRadius + trackLength.
     */
    public int pointerPosition;
    /**
     * The usable bar length without the halo padding at each end. It is first set from barLength
     * and later replaced by the measured size.
     */
    public int trackLength;
    public int color;
    public Paint gradientPaint;
    public Paint pointerPaint;
    public Paint haloPaint;
    public RectF bounds = new RectF();
    /**
     * Hue, saturation and value of the base color. Alpha is kept apart and comes from the pointer
     * position.
     */
    public float[] hsv = new float[3];
    public LinearGradient gradient;
    public OnOpacityChangedListener onOpacityChangedListener;
    /**
     * These two factors convert between pixels and alpha. They are reciprocal and must be
     * recomputed whenever trackLength changes.
     */
    public float opacityPerPixel;
    public float pixelsPerOpacity;
    public boolean isTouching;
    /**
     * The last opacity reported to the listener, so that repeated move events with the same value
     * send no callback.
     */
    public int lastOpacity;

    public OpacityBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The styled attributes are read by index: 0 is length, 1 is orientation, 2 is halo
        // radius, 3 is pointer radius and 4 is thickness. Each falls back to a dimension resource,
        // and orientation defaults to horizontal.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, Styleables.OPACITY_BAR, 0, 0);

        Resources resources = getContext().getResources();
        barThickness = typedArray.getDimensionPixelSize(
                4,
                resources.getDimensionPixelSize(R.dimen.bar_thickness));

        barLength = typedArray.getDimensionPixelSize(
                0,
                resources.getDimensionPixelSize(R.dimen.bar_length));
        trackLength = barLength;

        pointerRadius = typedArray.getDimensionPixelSize(
                3,
                resources.getDimensionPixelSize(R.dimen.bar_pointer_radius));

        pointerHaloRadius = typedArray.getDimensionPixelSize(2,
                resources.getDimensionPixelSize(R.dimen.bar_pointer_halo_radius));

        horizontal = typedArray.getBoolean(
                1,
                true
        );
        typedArray.recycle();

        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The gradient field is still null here, so the bar has no shader until onSizeChanged or
        // setColor builds one.
        gradientPaint.setShader(gradient);

        // The pointer starts at the far end of the bar, which means full opacity.
        pointerPosition = barLength + pointerHaloRadius;

        haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        haloPaint.setColor(0xff000000);
        haloPaint.setAlpha(0x50);

        pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointerPaint.setColor(0xff81ff00);

        // These are provisional factors based on barLength until the real track length is known,
        // e.g. a barLength of 255 gives 1.0 for both.
        opacityPerPixel = 255f / barLength;
        pixelsPerOpacity = barLength / 255f;
    }

    /**
     * Converts a coordinate along the bar into this.color. The halo offset is removed and the
     * result clamped to 0..trackLength. Alpha is round(opacityPerPixel * y), e.g. halo 10, track
     * 200 and y 110 give 100 px and an alpha of 127.5, rounded to 128.
     */
    private void selectColorAt(int y) {
        if (y < pointerHaloRadius) {
            y = 0;
        } else if (y > trackLength + pointerHaloRadius) {
            y = trackLength;
        } else {
            y -= pointerHaloRadius;
        }
		
        int newColor = Color.HSVToColor(Math.round(opacityPerPixel * y), hsv);
		// Values near the ends snap: alpha above 250 becomes the fully opaque base color, and
		// alpha below 5 becomes 0, a transparent black.
		if (Color.alpha(newColor) > 250) {
			newColor = Color.HSVToColor(hsv);
		} else if (Color.alpha(newColor) < 5) {
			newColor = 0;
		}

        color = newColor;
    }

    /**
     * Returns the selected color
     *
     * @return
     * 		The selected color.
     */
	public int getColor() {
		return color;
	}

    /**
     * Returns the {@link OpacityBar.OnOpacityChangedListener}.
     *
     * @return
     * 		The {@link OpacityBar.OnOpacityChangedListener}.
     */
    public OnOpacityChangedListener getOnOpacityChangedListener() {
        return onOpacityChangedListener;
    }

    /**
     * Returns the selected opacity value, between 0 and 255
     *
     * @return
     * 		The selected value.
     */
    public int getOpacity() {
        // Opacity is derived from the pointer position rather than from color, with the same
        // snapping at 5 and 250. A pointer at pointerHaloRadius + trackLength gives 255.
        int opacity = Math.round(opacityPerPixel * (pointerPosition - pointerHaloRadius));
        if (opacity < 5) {
            return 0;
        } else if (opacity > 250) {
            return 255;
        } else {
            return opacity;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The gradient bar is drawn first, then the translucent halo, then the pointer, so the
        // pointer appears on top. Across the bar the circles sit at pointerHaloRadius, the middle
        // of the view's thickness.
        canvas.drawRect(bounds, gradientPaint);
        if (horizontal) {
            canvas.drawCircle(
                    pointerPosition,
                    pointerHaloRadius,
                    pointerHaloRadius,
                    haloPaint);

            canvas.drawCircle(
                    pointerPosition,
                    pointerHaloRadius,
                    pointerRadius,
                    pointerPaint
            );
        } else {
            canvas.drawCircle(
                    pointerHaloRadius,
                    pointerPosition,
                    pointerHaloRadius,
                    haloPaint
            );

            canvas.drawCircle(
                    pointerHaloRadius,
                    pointerPosition,
                    pointerRadius,
                    pointerPaint
            );
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred length is the bar plus one halo radius at each end. The cross dimension is
        // always twice the halo radius, whatever its measure spec says.
        int desiredLength = barLength + (pointerHaloRadius * 2);
        int measureSpec;
        int measuredDimension;
        if (horizontal) {
            measureSpec = widthMeasureSpec;
        } else {
            measureSpec = heightMeasureSpec;
        }

        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int padding = pointerHaloRadius * 2;

        if (mode == MeasureSpec.EXACTLY) {
            measuredDimension = size;
        } else if (mode == MeasureSpec.AT_MOST) {
            // For example, barLength 240 with halo 12 wants 264 px. Under AT_MOST 200 it gets 200,
            // leaving a trackLength of 176.
            measuredDimension = Math.min(desiredLength, size);
        } else {
            measuredDimension = desiredLength;
        }

        trackLength = measuredDimension - padding;

        if (!horizontal) {
            setMeasuredDimension(padding, measuredDimension);
        } else {
            setMeasuredDimension(measuredDimension, padding);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // This expects the Bundle built by onSaveInstanceState. setColor must run first because
        // setOpacity computes the color from the hsv it sets.
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("parent"));
        setColor(Color.HSVToColor(bundle.getFloatArray("color")));
        setOpacity(bundle.getInt("opacity"));
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        Bundle state = new Bundle();
        state.putParcelable("parent", parcelable);
        // Hue and alpha are saved separately because hsv holds no alpha. The superclass state is
        // nested under "parent".
        state.putFloatArray("color", hsv);
        state.putInt("opacity", getOpacity());
        return state;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // gradient end point, taken from the track length before the resize
        int gradientEndX;
        int gradientEndY;
        int barLeft;
        int barTop;
        int barRight;
        int barBottom;

        if (horizontal) {
            gradientEndX = trackLength + pointerHaloRadius;
            gradientEndY = barThickness;

            // From here on, the track length comes from the actual view size minus both halo
            // paddings.
            trackLength = w - (pointerHaloRadius * 2);

            barLeft = pointerHaloRadius;
            // The bar rectangle is centered across the view at the halo radius, spreading half its
            // thickness to each side.
            barTop = pointerHaloRadius - (barThickness / 2);
            barRight = trackLength + pointerHaloRadius;
            barBottom = pointerHaloRadius + (barThickness / 2);
        } else {
            gradientEndX = barThickness;
            gradientEndY = trackLength + pointerHaloRadius;

            trackLength = h - (pointerHaloRadius * 2);

            barLeft = pointerHaloRadius - (barThickness / 2);
            barTop = pointerHaloRadius;
            barRight = pointerHaloRadius + (barThickness / 2);
            barBottom = trackLength + pointerHaloRadius;
        }

        bounds.set(barLeft, barTop, barRight, barBottom);

        // In the layout editor a fixed green gradient is used and the pointer is put at full
        // opacity. In normal use the gradient follows the current hsv.
        if (!isInEditMode()) {
            gradient = new LinearGradient(pointerHaloRadius, 0, gradientEndX, gradientEndY,
                    new int[] {
                            Color.HSVToColor(0x00, hsv),
                            Color.HSVToColor(0xff, hsv),
                    },
                    null,
                    Shader.TileMode.CLAMP);
        } else {
            gradient = new LinearGradient(pointerHaloRadius, 0, gradientEndX, gradientEndY,
                    new int[] {
                            0x0081ff00,
                            0xff81ff00,
                    },
                    null,
                    Shader.TileMode.CLAMP);
            Color.colorToHSV(0xff81ff00, hsv);
        }
        gradientPaint.setShader(gradient);

        // The conversion factors are refreshed for the new trackLength, so later touches and
        // setOpacity map onto the resized bar.
        opacityPerPixel = 255f / trackLength;
        pixelsPerOpacity = trackLength / 255f;

        float[] tempHsv = new float[3];
        Color.colorToHSV(color, tempHsv);
        int alpha = 0;
        if (!isInEditMode())
            alpha = Color.alpha(color);
        // The pointer is repositioned from the current color's alpha, e.g. alpha 128, track 200
        // and halo 10 give 100.39 + 10, rounded to 110.
        pointerPosition = Math.round(pixelsPerOpacity * alpha + pointerHaloRadius);

		if (isInEditMode()) {
			pointerPosition = pointerHaloRadius + trackLength;
		}
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This stops parents such as scrolling containers from taking over the gesture while the
        // bar is dragged.
        getParent().requestDisallowInterceptTouchEvent(true);
        int action = event.getAction();
        float position;
        if (horizontal) {
            position = event.getX();
        } else {
            position = event.getY();
        }

        switch (action) {
            // A press moves the pointer only when it lands on the track. Unlike a move, it does
            // not update the color picker.
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                if (position >= pointerHaloRadius && position <= (trackLength + pointerHaloRadius)) {
                    pointerPosition = Math.round(position);
                    selectColorAt(Math.round(position));
                    pointerPaint.setColor(color);
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (isTouching) {
                    if (position >= pointerHaloRadius && position <= (trackLength + pointerHaloRadius)) {
                        pointerPosition = Math.round(position);
                        selectColorAt(Math.round(position));
                        pointerPaint.setColor(color);
                        if (colorPicker != null) 
							colorPicker.setNewCenterColor(color);
                        invalidate();
                    } else if (position < pointerHaloRadius) {
						color = 0;
                        pointerPosition = pointerHaloRadius;
                        pointerPaint.setColor(color);
                        if (colorPicker != null) 
							colorPicker.setNewCenterColor(color);
                        invalidate();
                    } else if (position > pointerHaloRadius + trackLength) {
						color = Color.HSVToColor(hsv);
                        pointerPosition = pointerHaloRadius + trackLength;
                        pointerPaint.setColor(color);
                        if (colorPicker != null)
							colorPicker.setNewCenterColor(color);
                        invalidate();
                    }
                }
                // This runs on every move event, but the listener is called only when the derived
                // opacity differs from the last reported value.
                if (onOpacityChangedListener != null && lastOpacity != getOpacity()) {
                    onOpacityChangedListener.onOpacityChanged(getOpacity());
                    lastOpacity = getOpacity();
                }
                break;

            case MotionEvent.ACTION_UP:
                // Once the flag is cleared, moves are ignored until the next press.
                isTouching = false;
                break;
        }
        // Every event is consumed so that the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Set the color that should be used in the {@link OpacityBar}.
     *
     * @param color
     * 		The color, as r, g, b.
     */
	public void setColor(int color) {
        // The gradient end uses the current trackLength, so calls made before layout use the
        // barLength-based length.
        int gradientEndX;
        int gradientEndY;
        if (horizontal) {
            gradientEndX = trackLength + pointerHaloRadius;
            gradientEndY = barThickness;
        } else {
            gradientEndX = barThickness;
            gradientEndY = trackLength + pointerHaloRadius;
        }
		
		// colorToHSV drops the argument's alpha, so only hue, saturation and value replace hsv.
		Color.colorToHSV(color, hsv);
		
		gradient = new LinearGradient(
                pointerHaloRadius,
                0,
                gradientEndX,
                gradientEndY,
                new int[] {
                        Color.HSVToColor(0x00, hsv),
                        color
                },
                null,
                Shader.TileMode.CLAMP);
        gradientPaint.setShader(gradient);

        // The pointer stays where it is and the color is recomputed there, keeping the selected
        // alpha while the hue changes. this.color is used because the parameter shadows the field.
        selectColorAt(pointerPosition);
        pointerPaint.setColor(this.color);
        if (colorPicker != null)
			colorPicker.setNewCenterColor(this.color);
        invalidate();
	}

	/**
     * Set the {@link ColorPicker} in order to notify the selected color change.
     *
     * @param picker
     * 		The {@link ColorPicker}.
     */
	public void setColorPicker(ColorPicker picker) {
		this.colorPicker = picker;
	}

    /**
     * Set a {@link OpacityBar.OnOpacityChangedListener} to get notified when the selected
     * opacity changes.
     *
     * @param listener
     *      The {@link OpacityBar.OnOpacityChangedListener}.
     */
    public void setOnOpacityChangedListener(OnOpacityChangedListener listener) {
        onOpacityChangedListener = listener;
    }

    /**
     * Set the selected opacity for this {@link OpacityBar}, between 0 and 255
     *
     * @param opacity
     *      The selected opacity.
     */
    public void setOpacity(int opacity) {
        // This is the inverse of getOpacity's mapping, e.g. opacity 128, track 200 and halo 10
        // give round(100.39) + 10 = 110. The color is then recomputed from that position.
        pointerPosition = Math.round(pixelsPerOpacity * opacity) + pointerHaloRadius;
        selectColorAt(pointerPosition);
        pointerPaint.setColor(color);
        if (colorPicker != null)
			colorPicker.setNewCenterColor(color);
        invalidate();
    }

    /**
     * Interface definition for a callback to be invoked when an {@link OpacityBar}'s
     * opacity has changed.
     */
    public interface OnOpacityChangedListener {

        /**
         * Called when the opacity has changed.
         *
         * @param opacity The new selected opacity.
         */
        public void onOpacityChanged(int opacity);
    }
}
