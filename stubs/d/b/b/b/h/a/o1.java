// Stand-in for a Mobile Ads SDK internal listener under its obfuscated name (not rebuilt).
package d.b.b.b.h.a;

public class o1 {
    public o1(p1 manager) {
    }
}
