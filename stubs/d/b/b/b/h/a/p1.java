// Stand-in for the Mobile Ads SDK's internal settings manager under its obfuscated name (not
// rebuilt): already initialised (d_3 false, e true), so initialize hands the listener c() at once.
package d.b.b.b.h.a;

import android.content.Context;

import d.b.b.b.a.x.b_2;
import d.b.b.b.a.x.c_2;

import java.util.ArrayList;
import java.util.List;

public class p1 {
    public static final p1 instance = new p1();

    public final Object b = new Object();
    public boolean d_3 = false;
    public boolean e = true;
    public final List<c_2> a_3 = new ArrayList<c_2>();
    public x1 c;
    public n1 g;

    public static p1 a() {
        return instance;
    }

    public String b() {
        return "";
    }

    public b_2 c() {
        return new b_2();
    }

    public void d(Context context) {
    }
}
