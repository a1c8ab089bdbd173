// Stand-in for the fingerprint library com.jsyh.fingerpirnt (not served by any registry): the listener
// interfaces of its base class, written from the app's callers.
package com.jsyh.fingerpirnt.base;

public class BaseFingerprint {

    public interface FingerprintIdentifyListener {
        void onSucceed();

        void onNotMatch(int availableTimes);

        void onFailed();
    }

    public interface FingerprintIdentifyExceptionListener {
        void onCatchException(Throwable exception);
    }
}
