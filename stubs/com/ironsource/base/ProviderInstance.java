// Stand-in for ironSource's provider instance (com.ironsource.base.ProviderInstance): a provider name and the custom
// params copied onto it.
package com.ironsource.base;

public class ProviderInstance {

    private final String providerName;
    private int age;
    private String gender;
    private String mediationSegment;

    public ProviderInstance(String providerName) {
        this.providerName = providerName;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getAge() {
        return age;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGender() {
        return gender;
    }

    public void setMediationSegment(String mediationSegment) {
        this.mediationSegment = mediationSegment;
    }

    public String getMediationSegment() {
        return mediationSegment;
    }
}
