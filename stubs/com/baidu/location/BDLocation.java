/* Stand-in for the location SDK's fix (no registry serves the SDK): position and, if asked, its address. */
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    String city;
    String district;
    String addrStr;

    BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
