package com.baidu.location;

/** Stand-in for Baidu's LocationClientOption, with the settings BaiduLocation makes. */
public class LocationClientOption {
    boolean openGps;
    private LocationMode locationMode;
    private boolean ignoreCacheException;

    public enum LocationMode {
        Hight_Accuracy
    }

    public LocationMode getLocationMode() {
        return locationMode;
    }

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    /** Coordinates are handed on as the device reports them. */
    public void setCoorType(String coorType) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** No geocoder here: address fields stay null. */
    public void setIsNeedAddress(boolean need) {
    }

    /** No location service process here to outlive the app. */
    public void setIgnoreKillProcess(boolean ignore) {
    }

    public boolean isIgnoreCacheException() {
        return ignoreCacheException;
    }

    public void setIgnoreCacheException(boolean ignore) {
        ignoreCacheException = ignore;
    }
}
