/* Stand-in for the location SDK's options (no registry serves the SDK): keeps what it is given. */
package com.baidu.location;

public class LocationClientOption {
    LocationMode locationMode;
    String coorType;
    boolean isNeedAddress;
    boolean isNeedLocationDescribe;

    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
        this.isNeedLocationDescribe = isNeedLocationDescribe;
    }
}
