/*
 * Draws a label as outlined text. Each frame paints the text once with a stroke paint and then
 * again with the fill paint on top, in black or white chosen from XML attributes, and the view
 * centers the text vertically itself. Touch handling keeps a pressed flag that drives the pressed
 * colors. That flag is copied to the parent view on every draw, so a surrounding layout can show
 * its own pressed state.
 */
package com.midetra.oware.clases;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.midetra.oware.R;

/**
 * TextView personalizado dibujado con un contorno ('stroke') que
 * propaga su estado de pulsación a la vista padre
 */

@SuppressWarnings({"unused", "BooleanMethodIsAlwaysInverted"})
public class GTextView extends TextView  {
    public enum TextColor{
        COLOR_WHITE(0),
        COLOR_BLACK(1);
        public int code;
        TextColor(int code){
            this.code = code;
        }
        /**
         * Any code other than 0 or 1 falls back to black.
         */
        public static TextColor fromCode(int code) {
            switch(code) {
                case 0: return COLOR_WHITE;
                case 1: return COLOR_BLACK;
                default: return COLOR_BLACK;
            }
        }
        /**
         * Only two opaque ARGB values come out: white for COLOR_WHITE and black otherwise.
         */
        public int toArgb() {
            switch(TextColor.fromCode(code))  {
                case COLOR_WHITE: return 0xFFFFFFFF;
                case COLOR_BLACK: return 0xFF000000;
                default: return 0xFF000000;
            }
        }
    }
    public Typeface typeface;
    public final Paint strokePaint = new Paint();
    public final Rect textBounds = new Rect();
    public final Rect paintBounds = new Rect();
    public boolean enabled = false;

    public boolean hasPressedColors = false;
    public TextColor fillColor = TextColor.COLOR_WHITE;
    public TextColor pressedFillColor = TextColor.COLOR_BLACK;
    public TextColor strokeColor = TextColor.COLOR_BLACK;
    public TextColor pressedStrokeColor = TextColor.COLOR_WHITE;

    public boolean pressed = false;

    public GTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the pressed-colors flag and the four color attributes declared for GTextView; the
        // TypedArray is recycled in finally even if a read fails.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.GTextView,
                0, 0
        );
        try {
            // The defaults are a white fill with a black stroke, reversed when pressed.
            hasPressedColors = a.getBoolean(R.styleable.GTextView_hasPressedColors, false);
            fillColor = TextColor.fromCode(a.getInteger(R.styleable.GTextView_fillColor, 0));
            pressedFillColor = TextColor.fromCode(a.getInteger(R.styleable.GTextView_pressedFillColor, 1));
            strokeColor  = TextColor.fromCode(a.getInteger(R.styleable.GTextView_strokeColor, 1));
            pressedStrokeColor  = TextColor.fromCode(a.getInteger(R.styleable.GTextView_pressedStrokeColor, 0));
        }finally {
            a.recycle();
        }

        setClickable(true);
        // The font is loaded from assets for every instance. onDraw later passes it to the stroke
        // paint through getTypeface.
        typeface = Typeface.createFromAsset(context.getAssets(), "Wide Latin.ttf");
        setTypeface(typeface);

        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDraw(Canvas canvas){
        // super.onDraw is never called, so only the two drawText calls below render the text.
        float textSize = super.getTextSize();
        String text = super.getText().toString();

        if(pressed && getParent() instanceof View){
            ((View) getParent()).setPressed(true);
        }else{
            ((View) getParent()).setPressed(false);
        }
        if(pressed && getParent() instanceof View){
            ((View) getParent()).setPressed(true);
        }else{
            ((View) getParent()).setPressed(false);
        }

        // The outline paint takes strokeColor and the text paint takes fillColor. The pressed
        // colors replace both only when hasPressedColors is set.
        strokePaint.setColor(strokeColor.toArgb());
        getPaint().setColor(fillColor.toArgb());
        if(hasPressedColors && pressed){
            strokePaint.setColor(pressedStrokeColor.toArgb());
            getPaint().setColor(pressedFillColor.toArgb());
        }
        // The stroke width is a tenth of the text size, so 40 px text gets a 4 px outline, half of
        // it outside the glyph edges.
        strokePaint.setStrokeWidth(textSize * 0.1f);
        strokePaint.setTextSize(textSize);
        strokePaint.setFlags(super.getPaintFlags());
        strokePaint.setTypeface(super.getTypeface());
        // Only a gravity exactly equal to Gravity.CENTER centers the text across the padded width.
        // Any other value, including combined flags, draws from the left padding.
        if(super.getGravity() == Gravity.CENTER){
            strokePaint.setTextAlign(Paint.Align.CENTER);
        }else{
            strokePaint.setTextAlign(Paint.Align.LEFT);
        }
        getPaint().setTextAlign(strokePaint.getTextAlign());

        strokePaint.getTextBounds(text, 0, text.length(), textBounds);
        super.getPaint().getTextBounds(text, 0, text.length(), paintBounds);

        // The baseline sits at half of the view height plus the text bounds height. Example: a
        // height of 100 and bounds 30 tall give a baseline of 65. Stroke and fill each measure
        // their own bounds, so their baselines can differ slightly.
        if(strokePaint.getTextAlign() == Paint.Align.CENTER){
            canvas.drawText(text,
                    getPaddingLeft() + (super.getWidth() - getPaddingLeft() - getPaddingRight()) * 0.5f,
                    (super.getHeight() + textBounds.height()) * 0.5f,
                    strokePaint);
            // The fill is drawn after the stroke so it covers the inner half of the outline.
            canvas.drawText(text,
                    getPaddingLeft() + (super.getWidth() - getPaddingLeft() - getPaddingRight()) * 0.5f,
                    (super.getHeight() + paintBounds.height()) * 0.5f,
                    getPaint());
        }else if(strokePaint.getTextAlign() == Paint.Align.LEFT){
            canvas.drawText(text,
                    getPaddingLeft() + 0,
                    (super.getHeight() + textBounds.height()) * 0.5f,
                    strokePaint);
            canvas.drawText(text,
                    getPaddingLeft() + 0,
                    (super.getHeight() + paintBounds.height()) * 0.5f,
                    getPaint());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // pressed is set on down and cleared on up, on cancel, or on a move that leaves the view's
        // own bounds. A move back inside does not set it again.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            pressed = true;
            invalidate();
        } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            pressed = false;
            invalidate();
        } else if(event.getAction() == MotionEvent.ACTION_MOVE){
            float x = event.getX();
            float y = event.getY();
            boolean isOutside = (x > getWidth() || y > getHeight() || x < 0 || y < 0);
            if(isOutside){
                pressed = false;
                invalidate();
            }
        }
        // The event still goes to TextView, so the click handling enabled by setClickable keeps
        // working.
        return super.onTouchEvent(event);
    }
}
