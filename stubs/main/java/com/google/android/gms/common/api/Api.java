// Stand-in for Google Play services' com.google.android.gms.common.api.Api (not served by any
// registry): the handle of a service API, as passed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {
}
