// Stand-in for Guava's ListenableFuture under its obfuscated name (WorkManager remnant): only
// stored and handed on.
package d.b.c.a.a;

public interface a {
}
