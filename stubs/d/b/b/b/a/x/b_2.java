// Stand-in for the Mobile Ads SDK's InitializationStatus under its obfuscated name (not rebuilt).
package d.b.b.b.a.x;

public class b_2 {
}
