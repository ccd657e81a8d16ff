// Stand-in for the Mobile Ads SDK's internal adapter creator under its obfuscated name (not rebuilt).
package d.b.b.b.h.a;

public class uc {
}
