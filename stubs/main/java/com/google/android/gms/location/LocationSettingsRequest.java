// Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsRequest (not
// served by any registry).
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * The Builder collects location requests and an always-show flag; build passes its own list,
 * uncopied, into the request.
 */
public final class LocationSettingsRequest {

    private final List<LocationRequest> mLocationRequests;
    private final boolean mAlwaysShow;

    private LocationSettingsRequest(List<LocationRequest> locationRequests, boolean alwaysShow) {
        mLocationRequests = locationRequests;
        mAlwaysShow = alwaysShow;
    }

    public static final class Builder {

        private final List<LocationRequest> mLocationRequests = new ArrayList<LocationRequest>();
        private boolean mAlwaysShow;

        public Builder addLocationRequest(LocationRequest request) {
            mLocationRequests.add(request);
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            mAlwaysShow = show;
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(mLocationRequests, mAlwaysShow);
        }
    }
}
