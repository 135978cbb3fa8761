// Stand-in for ironSource's custom params store (com.ironsource.base.CustomParams): one shared set of optional values,
// null when not set.
package com.ironsource.base;

public class CustomParams {

    private static CustomParams instance;

    private Integer age;
    private String gender;
    private String mediationSegment;

    private CustomParams() {
    }

    public static synchronized CustomParams getInstance() {
        if (instance == null) {
            instance = new CustomParams();
        }
        return instance;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMediationSegment() {
        return mediationSegment;
    }

    public void setMediationSegment(String mediationSegment) {
        this.mediationSegment = mediationSegment;
    }
}
