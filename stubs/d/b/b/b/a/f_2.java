// Stand-in for the Mobile Ads SDK's AdRequest under its obfuscated name (not rebuilt);
// f_2.a is AdRequest.Builder.
package d.b.b.b.a;

public class f_2 {
    public f_2(a builder) {
    }

    public static class a {
    }
}
