// Stand-in for the Mobile Ads SDK's remote ad manager under its obfuscated name (not rebuilt):
// c() destroy, d() pause, f() resume.
package d.b.b.b.h.a;

import android.os.RemoteException;

public interface u {
    void c() throws RemoteException;

    void d() throws RemoteException;

    void f() throws RemoteException;
}
