// Stand-in for the Mobile Ads SDK's ad view controller under its obfuscated name (not rebuilt):
// i, the remote ad manager, stays null because no ad loads.
package d.b.b.b.h.a;

public class l1 {
    public u i;
}
