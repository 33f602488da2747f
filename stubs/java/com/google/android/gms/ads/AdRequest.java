/*
 * Stand-in for the Google Mobile Ads request. The ad service is not rebuilt: a request carries
 * nothing and is never sent.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        /**
         * The device id is dropped, where the library's builder keeps it.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
