// Stand-in for Google's ad SDK (com.google.android.gms.ads.initialization): nothing is reported.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
