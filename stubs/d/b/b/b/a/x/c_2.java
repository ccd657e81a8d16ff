// Stand-in for the Mobile Ads SDK's OnInitializationCompleteListener under its obfuscated name
// (not rebuilt).
package d.b.b.b.a.x;

public interface c_2 {
    void a(b_2 initializationStatus);
}
