// Stand-in for the Mobile Ads SDK's internal remote client under an obfuscated name (not rebuilt).
package d.b.b.b.h.a;

import android.os.RemoteException;

public interface x1 {
    void k1(o1 listener) throws RemoteException;

    void X0(uc adapterCreator) throws RemoteException;

    void b() throws RemoteException;

    void g2(String appId, d.b.b.b.f.b_2<?> wrapper) throws RemoteException;
}
