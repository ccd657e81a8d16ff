/*
 * Checks that TextFormatter keeps the text unchanged and puts image spans over known keys only.
 */
package app.text.emoji.span;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spannable;
import android.text.style.ImageSpan;

import com.midetra.oware.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextFormatterTest {

    @Test
    public void keysStayAsTextWithAnImageOverEachKnownOne() {
        // Keys at 1 and 6 are adjacent; "#i014" at 12 has no image; in "##i050" the search finds
        // the second #, at 19; "#i70" at 25 is cut short by the end at 29.
        String text = "a#i705#i147 #i014 ##i050 #i70";
        Spannable s = TextFormatter.format(RuntimeEnvironment.getApplication(), text);
        assertEquals(text, s.toString());
        ImageSpan[] images = s.getSpans(0, s.length(), ImageSpan.class);
        assertEquals(3, images.length);
        // Each row holds the span start, its end and the drawable resource the image came from.
        int[][] expected = {{1, 6, R.drawable.ios_705}, {6, 11, R.drawable.ios_147}, {19, 24, R.drawable.ios_50}};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], s.getSpanStart(images[i]));
            assertEquals(expected[i][1], s.getSpanEnd(images[i]));
            assertEquals(expected[i][2], shadowOf(images[i].getDrawable()).getCreatedFromResId());
        }
    }
}
