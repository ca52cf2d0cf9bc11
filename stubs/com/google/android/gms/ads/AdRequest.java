// Stand-in for the AdRequest of Google's play-services-ads, which is not served here: it carries
// nothing, since the stand-in AdView loads no ad.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
