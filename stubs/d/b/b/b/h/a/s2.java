// Stand-in for the Mobile Ads SDK's flag type under its obfuscated name (not rebuilt).
package d.b.b.b.h.a;

public class s2<T> {
}
