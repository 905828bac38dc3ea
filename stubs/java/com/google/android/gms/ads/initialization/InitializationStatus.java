// Stand-in for the Google Mobile Ads SDK (not served by any registry here): no ad service is rebuilt;
// the status type alone.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
