package com.alsania.data;

import java.io.Serializable;

/**
 * Carries a user's profile details as a serializable bean that callers fill through setters.
 * Nothing here parses, checks or converts the values.
 */
public class ProfileInfo implements Serializable {
    private String location;
    private String hobby;// 爱好
    private String signature;// 签名
    private String job;// 职业
    private String school;// 学校
    private String company;// 公司
    private String hometown;
    private String industry;
    private String education;

    /**
     * Age, height, weight and income are strings like the rest, so a value such as "170cm" is kept
     * exactly as given. Any numeric use is up to the caller.
     */
    private String age;
    private String height;
    private String weight;
    private String income;
    private String motto;
    private String website;
    private String email;

    private String constellation;

    /**
     * The constructor sets nothing, so every field is null until its setter runs.
     */
    public ProfileInfo() {

    }

    public String getLocation() {
        return location;
    }

    /**
     * Each setter stores the reference it receives as is, so passing null clears that field.
     */
    public void setLocation(String location) {
        this.location = location;
    }

    public String getHobby() {
        return hobby;
    }

    public void setHobby(String hoby) {
        this.hobby = hoby;
    }

    public void setSignature(String sign) {
        this.signature = sign;
    }

    public void setJob(String j) {
        this.job = j;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setCompany(String com) {
        this.company = com;
    }

    public void setHometown(String home) {
        this.hometown = home;
    }

    public void setIndustry(String ind) {
        this.industry = ind;
    }

    public void setEducation(String edu) {
        this.education = edu;
    }

    public String getHeight() {
        return height;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setMotto(String mot) {
        this.motto = mot;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public void setWebsite(String web) {
        this.website = web;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String class1) {
        this.constellation = class1;
    }
}
