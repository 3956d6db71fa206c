/*
 * Holds one station row of the STATION table: a String key, address and contact text, a coordinate
 * pair, an integer type, a validity period and four descriptive string fields. It has three
 * constructors (empty, key-only and full) and plain getters and setters with no checks.
 */
package com.syvilia.mobileappkit;

/**
 * Entity mapped to table STATION.
 */
public class Station {

    /**
     * The key is a String, not a generated number, so the caller must set it; nothing here assigns
     * or checks it.
     */
    private String stationId;
    private String name;
    private String street;
    /**
     * Kept as text, so leading zeros are not lost.
     */
    private String zipCode;
    private String city;
    private String country;
    private String phone;
    private String fax;
    /**
     * Boxed so that a missing coordinate stays null instead of becoming 0.0.
     */
    private Double latitude;
    private Double longitude;
    private Integer type;
    /**
     * validFrom and validTill are stored as given; nothing here keeps validFrom before validTill,
     * and either may be null.
     */
    private java.util.Date validFrom;
    private java.util.Date validTill;
    /**
     * brands, fuels, services and fuelStationType are plain strings that are not parsed here;
     * their format is whatever the writer used.
     */
    private String brands;
    private String fuels;
    private String services;
    private String fuelStationType;

    public Station() {
    }

    /**
     * Key-only constructor: every other field stays null until it is set.
     */
    public Station(String stationId) {
        this.stationId = stationId;
    }

    /**
     * Arguments follow the field order from stationId to fuelStationType. Swapping two String
     * arguments still compiles, so the order must be kept by hand.
     */
    public Station(String stationId, String name, String street, String zipCode, String city, String country, String phone, String fax, Double latitude, Double longitude, Integer type, java.util.Date validFrom, java.util.Date validTill, String brands, String fuels, String services, String fuelStationType) {
        this.stationId = stationId;
        this.name = name;
        this.street = street;
        this.zipCode = zipCode;
        this.city = city;
        this.country = country;
        this.phone = phone;
        this.fax = fax;
        this.latitude = latitude;
        this.longitude = longitude;
        this.type = type;
        this.validFrom = validFrom;
        this.validTill = validTill;
        this.brands = brands;
        this.fuels = fuels;
        this.services = services;
        this.fuelStationType = fuelStationType;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public java.util.Date getValidFrom() {
        return validFrom;
    }

    /**
     * Keeps the caller's Date instance without copying it.
     */
    public void setValidFrom(java.util.Date validFrom) {
        this.validFrom = validFrom;
    }

    public java.util.Date getValidTill() {
        return validTill;
    }

    /**
     * The same instance is kept, so a later change to that Date changes this field too.
     */
    public void setValidTill(java.util.Date validTill) {
        this.validTill = validTill;
    }

    public String getBrands() {
        return brands;
    }

    public void setBrands(String brands) {
        this.brands = brands;
    }

    public String getFuels() {
        return fuels;
    }

    public void setFuels(String fuels) {
        this.fuels = fuels;
    }

    public String getServices() {
        return services;
    }

    public void setServices(String services) {
        this.services = services;
    }

    public String getFuelStationType() {
        return fuelStationType;
    }

    public void setFuelStationType(String fuelStationType) {
        this.fuelStationType = fuelStationType;
    }

}
