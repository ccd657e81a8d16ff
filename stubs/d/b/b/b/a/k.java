// Stand-in for the Mobile Ads SDK's FullScreenContentCallback under its obfuscated name (not rebuilt).
package d.b.b.b.a;

public class k {
}
