// Stand-in for the Mobile Ads SDK's flag reader chain under its obfuscated name (not rebuilt):
// b_2.d.c.a(flag) reads a flag; every flag is unset here.
package d.b.b.b.h.a;

public class b_2 {
    public static b_2 d = new b_2();

    public b_2 c = this;

    public <T> T a(s2<T> flag) {
        return null;
    }
}
