package com.amap.api.services.geocoder;

/**
 * Stand-in for the AMap search SDK's forward-geocode result (served versions answer through an
 * unreachable web service). The app only receives it in a callback it leaves empty, and this
 * stand-in does no forward geocoding, so it carries nothing.
 */
public class GeocodeResult {
}
