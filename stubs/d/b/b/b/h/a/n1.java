// Stand-in for a Mobile Ads SDK internal status holder under its obfuscated name (not rebuilt).
package d.b.b.b.h.a;

public class n1 {
    public n1(p1 manager) {
    }
}
