/*
 * A plain holder for one driver's map position, identity, contact details, avatar, car details and
 * busy state, read and written only through getters and setters. Unlike the model classes, it does
 * not extend DataSupport.
 */
package model;

/**
 * A driver shown on the passenger's map. It is not stored.
 */
public class Driver {

    /**
     * Both coordinates stay 0 until they are set.
     */
    private double latitude;
    private double longitude;
    /**
     * An int, while the stored model classes use long ids.
     */
    private int driverId;
    private String fullName;
    private String phoneNumber;
    private String avatar;
    private String carNumber;
    /**
     * A long id, unlike the text carNumber beside it.
     */
    private long carNameId;
    /**
     * Kept as text, so callers compare strings rather than test a boolean.
     */
    private String isBusy;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getDriverId() {
        return driverId;
    }

    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public long getCarNameId() {
        return carNameId;
    }

    public void setCarNameId(long carNameId) {
        this.carNameId = carNameId;
    }

    public String getIsBusy() {
        return isBusy;
    }

    public void setIsBusy(String isBusy) {
        this.isBusy = isBusy;
    }
}
