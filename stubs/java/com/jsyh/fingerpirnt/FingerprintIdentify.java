// Stand-in for the fingerprint library com.jsyh.fingerpirnt (not served by any registry): hands on to the
// platform's FingerprintManager (API 23+), counting the tries left itself.
package com.jsyh.fingerpirnt;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.jsyh.fingerpirnt.base.BaseFingerprint;

public class FingerprintIdentify {
    private final BaseFingerprint.FingerprintIdentifyExceptionListener exceptionListener;
    private FingerprintManager manager;
    private CancellationSignal signal;

    public FingerprintIdentify(Context context) {
        this(context, null);
    }

    public FingerprintIdentify(Context context, BaseFingerprint.FingerprintIdentifyExceptionListener exceptionListener) {
        this.exceptionListener = exceptionListener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            } catch (Throwable e) {
                onException(e);
            }
        }
    }

    /** 有指纹硬件 */
    public boolean isHardwareEnable() {
        try {
            return manager != null && manager.isHardwareDetected();
        } catch (Throwable e) {
            onException(e);
            return false;
        }
    }

    /** 有硬件且已录入指纹 */
    public boolean isFingerprintEnable() {
        try {
            return isHardwareEnable() && manager.hasEnrolledFingerprints();
        } catch (Throwable e) {
            onException(e);
            return false;
        }
    }

    /** 识别指纹，不匹配时告知剩余次数，maxTimes 次都不匹配或出错时 onFailed */
    public void startIdentify(final int maxTimes, final BaseFingerprint.FingerprintIdentifyListener listener) {
        cancelIdentify();
        if (!isFingerprintEnable()) {
            listener.onFailed();
            return;
        }
        final CancellationSignal current = new CancellationSignal();
        signal = current;
        try {
            manager.authenticate(null, current, 0, new FingerprintManager.AuthenticationCallback() {
                private int availableTimes = maxTimes;

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    if (!current.isCanceled()) {
                        signal = null;
                        listener.onSucceed();
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    if (current.isCanceled()) {
                        return;
                    }
                    if (--availableTimes > 0) {
                        listener.onNotMatch(availableTimes);
                    } else {
                        current.cancel();
                        listener.onFailed();
                    }
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    if (!current.isCanceled()) {//取消时的错误不算失败
                        current.cancel();
                        listener.onFailed();
                    }
                }
            }, null);
        } catch (Throwable e) {
            signal = null;
            if (exceptionListener != null) {
                exceptionListener.onCatchException(e);
            } else {
                listener.onFailed();
            }
        }
    }

    public void cancelIdentify() {
        if (signal != null) {
            signal.cancel();
            signal = null;
        }
    }

    private void onException(Throwable e) {
        if (exceptionListener != null) {
            exceptionListener.onCatchException(e);
        }
    }
}
