/*
 * Turns emoticon keys in chat text into images: it wraps the text in a SpannableString, scans for
 * each "#i" and, where EmojiMap knows the five-character key, lays an ImageSpan over it.
 */
package app.text.emoji.span;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import app.emoji.EmojiMap;

/**
 * Shows every EmojiMap key ("#iNNN") of a text as its image. The text itself is left unchanged,
 * so the keys are still what getText().toString() returns, sends and stores.
 */
public class TextFormatter {

	public static Spannable format(Context context, String text) {
		Spannable spannable = new SpannableString(text);
		EmojiMap emoticonos = EmojiMap.getInstance();
		// Every key is 5 characters long, "#i" and three digits.
		for (int i = text.indexOf("#i"); i != -1 && i + 5 <= text.length(); i = text.indexOf("#i", i + 1)) {
			// The loop stops at the first "#i" with fewer than five characters after it, as any
			// later one lies further right; "a#i70" ends at once since 1 + 5 > 5.
			int[] emoticono = emoticonos.get(text.substring(i, i + 5));
			if (emoticono != null) {
				// The first entry of the EmojiMap value is the drawable resource shown; an unknown
				// key gets no span and the search moves one character on.
				spannable.setSpan(new ImageSpan(context, emoticono[0]), i, i + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// With the loop's i + 1 the search resumes just past the key, so spans never
				// overlap.
				i += 4;
			}
		}
		return spannable;
	}
}
