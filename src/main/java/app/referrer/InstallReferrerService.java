/*
 * Defines a Binder interface with one call that sends a Bundle and returns a Bundle, plus the stub
 * and proxy pair needed to call it across processes. asInterface turns an IBinder from a service
 * connection into an InstallReferrerService, and the proxy carries each call in Parcels tagged
 * with DESCRIPTOR.
 */
package app.referrer;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.a.a;
import com.google.android.a.b;
import com.google.android.a.c;

public interface InstallReferrerService extends IInterface {
    Bundle getInstallReferrer(Bundle bundle) throws RemoteException;

    public abstract class InstallReferrerStub extends b implements InstallReferrerService {
        /**
         * Must match the interface token the remote service checks, or the transaction is refused.
         */
        private static final String DESCRIPTOR = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";

        public InstallReferrerStub() {
            super(DESCRIPTOR);
        }

        public static InstallReferrerService asInterface(IBinder binder) {
            if (binder != null) {
                IInterface queryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
                // A local object of the right type is returned directly; otherwise a new proxy
                // wraps the binder, and a null binder gives null.
                return (queryLocalInterface == null || !(queryLocalInterface instanceof InstallReferrerService)) ? new InstallReferrerProxy(binder) : (InstallReferrerService) queryLocalInterface;
            } else {
                return null;
            }
        }

        public static class InstallReferrerProxy extends a implements InstallReferrerService {
            InstallReferrerProxy(IBinder iBinder) {
                super(iBinder, InstallReferrerStub.DESCRIPTOR);
            }

            @Override
            public final Bundle getInstallReferrer(Bundle bundle) throws RemoteException {
                Parcel data = a();
                c.a(data, bundle);
                Parcel reply = a(data);
                Bundle bundle2 = c.a(reply, Bundle.CREATOR);
                // Recycled only after the Bundle has been read out of it, since a recycled Parcel
                // can't be read.
                reply.recycle();
                return bundle2;
            }
        }
    }

}
