/*
 * Draws a board pit as an image with its seeds painted on top as small colored bitmaps. The
 * constructor loads six bitmaps from assets into static fields shared by every instance. setColor
 * picks which bitmap the seeds use, and setNumSemillas sets how many seeds are drawn. fitTo must
 * run before any seed appears: it works out the scale and vertical offset from the view size and
 * sets ready. onDraw then places each seed at a fixed slot position scaled into the view.
 */
package com.midetra.oware.clases;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Clase para los 'ImageView' presentes en las casillas del tablero
 */

@SuppressWarnings("unused")
public class GCasilla extends ImageView {

    public enum CasillaColor{
        COLOR_AZUL(0),
        COLOR_VERDE(1),
        COLOR_AMARILLO(2),
        COLOR_ROJO(3),
        COLOR_ROSA(4);
        public int code;

        CasillaColor(int code){
            this.code = code;
        }
    }
    public static Bitmap bitmapAzul;
    public static Bitmap bitmapVerde;
    public static Bitmap bitmapAmarillo;
    public static Bitmap bitmapRojo;
    public static Bitmap bitmapRosa;
    public static Bitmap bitmapEstrella;

    /**
     * Slot positions are left and top in unscaled image units: nine for small pits and twenty-six
     * for large ones. Each seed fills a 64 by 62 unit box at its slot.
     */
    public static int[][] smallSlots = new int[][]{{92, 20}, {81, 97}, {20, 59}, {129,66},{47,22},{52,126},{113,122},{75,69},{17,92}};
    public static int[][] largeSlots = new int[][]{{26,67},{63,184},{100,331},{60,121},{14,248},{77,269},{127,218},{99,45},{43,42},{34,316},{126,161},{65,16},{13,197},{118,272},{60,357},{72,148},{64,78},{34,276},{81,243},{119,115},{17,105},{45,223},{76,299},{99,189},{109,88},{14,157}};

    /**
     * ready stays false until fitTo runs, and a seedCount of -1 or 0 draws no seeds.
     */
    public boolean ready = false;
    public int seedCount = -1;

    public CasillaColor color;
    public boolean isLarge = false;

    public Rect bounds = new Rect();

    public float scale = 1.0f;
    public int offsetY = 0;

    public GCasilla(Context context, AttributeSet attrs) {
        super(context, attrs);

        ready = false;
        seedCount = -1;
        color = CasillaColor.COLOR_AZUL;
        isLarge = false;

        // Each bitmap loads only while its static field is null, so the first instance loads them
        // and later ones reuse them. An IOException silently stops the remaining loads and leaves
        // those fields null until a later constructor tries again.
        AssetManager assets = context.getApplicationContext().getAssets();
        try{
            InputStream is;
            if(bitmapVerde == null){
                is = assets.open("verde.png");
                bitmapVerde = BitmapFactory.decodeStream(is);
                is.close();
            }
            if(bitmapAzul == null){
                is = assets.open("azul.png");
                bitmapAzul = BitmapFactory.decodeStream(is);
                is.close();
            }
            if(bitmapAmarillo == null){
                is = assets.open("ama.png");
                bitmapAmarillo = BitmapFactory.decodeStream(is);
                is.close();
            }
            if(bitmapRojo == null){
                is = assets.open("rojo.png");
                bitmapRojo = BitmapFactory.decodeStream(is);
                is.close();
            }
            if(bitmapRosa == null){
                is = assets.open("rosa.png");
                bitmapRosa = BitmapFactory.decodeStream(is);
                is.close();
            }
            if(bitmapEstrella == null){
                is = assets.open("estrella.png");
                bitmapEstrella = BitmapFactory.decodeStream(is);
                is.close();
            }

        }catch (IOException ignore){}
    }

    public void setColor(int colorId){
        // Ids 1 to 5 give blue, green, yellow, red and pink, and higher ids cycle, so 6 is blue
        // again. Java's remainder keeps the sign, so id 0 gives -1 and falls to the default pink.
        switch((colorId-1) % 5){
            case 0:
                color = CasillaColor.COLOR_AZUL;
                break;
            case 1:
                color = CasillaColor.COLOR_VERDE;
                break;
            case 2:
                color = CasillaColor.COLOR_AMARILLO;
                break;
            case 3:
                color = CasillaColor.COLOR_ROJO;
                break;
            case 4:
                color = CasillaColor.COLOR_ROSA;
                break;
            default:
                color = CasillaColor.COLOR_ROSA;
                break;
        }
    }
    public void fitTo(int width, int height){
        // The scale maps the reference width (198 for large pits, 200 for small) onto the view
        // width, and any extra height centers the drawing. Example: a small pit fitted to 100 by
        // 150 gets scale 0.5, a drawn height of 99 and an offsetY of 25. When the view is not
        // taller than that, offsetY keeps its earlier value.
        float targetWidth = isLarge ? 198.0f : 200.0f;
        float imageHeight = isLarge ? 434.0f : 198.0f;
        this.scale = width / targetWidth;
        float fullHeight = imageHeight * scale;
        if(height > fullHeight){
            offsetY = (int) ((height - fullHeight) / 2.0f);
        }
        ready = true;
    }
    @Override
    public void onDraw(Canvas canvas){
        super.onDraw(canvas);
        if(ready){
            int index = 0;
            while(index < seedCount){
                if(!isLarge){
                    // Seeds past the slot count wrap back to the first slots. Example: seed index
                    // 10 in a small pit uses slot 1 (81, 97). With scale 0.5 and offsetY 25, its
                    // box is left 40, top 73, right 72 and bottom 104.
                    int slot = index % 9;
                    bounds.set(
                            (int) (smallSlots[slot][0] * scale),
                            (int) (smallSlots[slot][1] * scale + offsetY),
                            (int) (smallSlots[slot][0] * scale + 64 * scale),
                            (int) (62 * scale + (smallSlots[slot][1] * scale + offsetY))
                    );
                }else{
                    int slot = index % 26;
                    bounds.set(
                            (int) (largeSlots[slot][0] * scale),
                            (int) (largeSlots[slot][1] * scale + offsetY),
                            (int) (largeSlots[slot][0] * scale + 64 * scale),
                            (int) (62 * scale + (largeSlots[slot][1] * scale + offsetY))
                    );
                }
                Bitmap pieceBitmap;
                switch(color){
                    case COLOR_AZUL:{
                        pieceBitmap = bitmapAzul;
                        break;
                    }
                    case COLOR_VERDE:{
                        pieceBitmap = bitmapVerde;
                        break;
                    }
                    case COLOR_ROJO:{
                        pieceBitmap = bitmapRojo;
                        break;
                    }
                    case COLOR_AMARILLO:{
                        pieceBitmap = bitmapAmarillo;
                        break;
                    }
                    case COLOR_ROSA:{
                        pieceBitmap = bitmapRosa;
                        break;
                    }
                    default: {
                        pieceBitmap = bitmapAzul;
                        break;
                    }
                }
                // A null source rectangle draws the whole bitmap stretched into bounds.
                canvas.drawBitmap(pieceBitmap, null, bounds, null);
                index++;
            }
        }
        // Calling invalidate after every draw schedules another one, so the view keeps repainting
        // and shows seed count or color changes without a separate refresh.
        invalidate();
    }
    public void setNumSemillas(int num){
        seedCount = num;
    }
}
