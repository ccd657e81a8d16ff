package app.oware.core;

/**
 * Attribute arrays of the custom views, as declared in res/values/attrs.xml.
 */
public final class Styleable {

    // Index order: 0 boolean, 1-4 integer colour codes, as GTextView reads them.
    public static final int[] GTextView = com.midetra.oware.R.styleable.GTextView;
}
