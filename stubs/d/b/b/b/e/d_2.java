// Stand-in for Google Play services' GoogleApiAvailabilityLight under its obfuscated name (not
// rebuilt): a_3 is GOOGLE_PLAY_SERVICES_VERSION_CODE.
package d.b.b.b.e;

public class d_2 {
    public static int a_3 = 0;
}
