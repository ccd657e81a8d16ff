// Stand-in for a Mobile Ads SDK internal runnable under its obfuscated name (not rebuilt).
package d.b.b.b.h.a;

import d.b.b.b.a.x.c_2;

public class m1 implements Runnable {
    public m1(p1 manager, c_2 listener) {
    }

    @Override
    public void run() {
    }
}
