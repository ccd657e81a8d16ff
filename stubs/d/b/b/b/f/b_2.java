// Stand-in for Google Play services' ObjectWrapper under its obfuscated name (not rebuilt).
package d.b.b.b.f;

public class b_2<T> {
    public b_2(T wrapped) {
    }
}
