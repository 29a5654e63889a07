/*
 * Holds one profile record of body measurements and style choices for the person identified by
 * uid. DataHelper stores it whole through insertOrReplace or update, and finds it by its Uid
 * property. Every field except id is a String, so numeric-looking values such as height, weight
 * and age are kept as text exactly as given.
 */
package com.yn.oblerex.db;

public class UserInfo {
    /**
     * Lookup key: DataHelper.getUserInfo matches on this value.
     */
    private String uid;
    /**
     * Boxed, so it is null until set.
     */
    private Integer id;
    private String for_who;//为何人量体（本人或他人）
    private String height;
    private String weight;
    private String h_w;//生理指标
    private String gender;
    private String age;
    private String somatotype;
    private String complexion;
    private String belly;
    private String shoulder;
    private String slanting_shoulder;
    private String leg_length;
    private String leg_size;
    private String back;
    private String chest_size;
    private String waist;
    private String butt_type;
    private String butt_size;
    private String chest_solidity;
    private String thigh;
    private String shank;
    private String head;
    private String neck_size;
    private String neck_length;
    private String face_type;
    private String humpback;
    private String style;


    /**
     * Leaves every field null, including uid.
     */
    public UserInfo() {
    }

    /**
     * Sets only uid; every other field stays null until its setter is called.
     */
    public UserInfo(String uid) {
        this.uid = uid;
    }

    /**
     * Assigns arguments in field declaration order, from uid to style. All of them except id are
     * Strings, so swapping two of them still compiles and quietly stores each value in the wrong
     * field.
     */
    public UserInfo(String uid, Integer id, String for_who, String height, String weight, String h_w, String gender, String age, String somatotype,
                    String complexion, String belly, String shoulder, String slanting_shoulder, String leg_length, String leg_size, String back,
                    String chest_size, String waist, String butt_type, String butt_size, String chest_solidity, String thigh, String shank, String head,
                    String neck_size, String neck_length, String face_type, String humpback, String style) {
        this.uid = uid;
        this.id = id;
        this.for_who = for_who;
        this.height = height;
        this.weight = weight;
        this.h_w = h_w;
        this.gender = gender;
        this.age = age;
        this.somatotype = somatotype;
        this.complexion = complexion;
        this.belly = belly;
        this.shoulder = shoulder;
        this.slanting_shoulder = slanting_shoulder;
        this.leg_length = leg_length;
        this.leg_size = leg_size;
        this.back = back;
        this.chest_size = chest_size;
        this.waist = waist;
        this.butt_type = butt_type;
        this.butt_size = butt_size;
        this.chest_solidity = chest_solidity;
        this.thigh = thigh;
        this.shank = shank;
        this.head = head;
        this.neck_size = neck_size;
        this.neck_length = neck_length;
        this.face_type = face_type;
        this.humpback = humpback;
        this.style = style;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Returns the boxed value; assigning it to an int throws a NullPointerException while it is
     * still null.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getFor_who() {
        return for_who;
    }

    public void setFor_who(String for_who) {
        this.for_who = for_who;
    }

    /**
     * Text as stored, so a caller must parse it before doing any arithmetic.
     */
    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    /**
     * Returned as text with no unit attached, just as the setter received it.
     */
    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getH_w() {
        return h_w;
    }

    public void setH_w(String h_w) {
        this.h_w = h_w;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Stored as a String, so "25" and "25.0" count as different values.
     */
    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSomatotype() {
        return somatotype;
    }

    public void setSomatotype(String somatotype) {
        this.somatotype = somatotype;
    }

    public String getComplexion() {
        return complexion;
    }

    public void setComplexion(String complexion) {
        this.complexion = complexion;
    }

    public String getBelly() {
        return belly;
    }

    public void setBelly(String belly) {
        this.belly = belly;
    }

    public String getShoulder() {
        return shoulder;
    }

    public void setShoulder(String shoulder) {
        this.shoulder = shoulder;
    }

    /**
     * Like every getter here, returns the field directly, and null when it was never set.
     */
    public String getSlanting_shoulder() {
        return slanting_shoulder;
    }

    public void setSlanting_shoulder(String slanting_shoulder) {
        this.slanting_shoulder = slanting_shoulder;
    }

    public String getLeg_length() {
        return leg_length;
    }

    public void setLeg_length(String leg_length) {
        this.leg_length = leg_length;
    }

    public String getLeg_size() {
        return leg_size;
    }

    public void setLeg_size(String leg_size) {
        this.leg_size = leg_size;
    }

    public String getBack() {
        return back;
    }

    public void setBack(String back) {
        this.back = back;
    }

    public String getChest_size() {
        return chest_size;
    }

    public void setChest_size(String chest_size) {
        this.chest_size = chest_size;
    }

    /**
     * Plain text value; no range or format check is made on either side.
     */
    public String getWaist() {
        return waist;
    }

    public void setWaist(String waist) {
        this.waist = waist;
    }

    public String getButt_type() {
        return butt_type;
    }

    public void setButt_type(String butt_type) {
        this.butt_type = butt_type;
    }

    public String getButt_size() {
        return butt_size;
    }

    public void setButt_size(String butt_size) {
        this.butt_size = butt_size;
    }

    public String getChest_solidity() {
        return chest_solidity;
    }

    public void setChest_solidity(String chest_solidity) {
        this.chest_solidity = chest_solidity;
    }

    public String getThigh() {
        return thigh;
    }

    public void setThigh(String thigh) {
        this.thigh = thigh;
    }

    public String getShank() {
        return shank;
    }

    public void setShank(String shank) {
        this.shank = shank;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    /**
     * neck_size and neck_length are separate fields, each with its own accessor pair.
     */
    public String getNeck_size() {
        return neck_size;
    }

    public void setNeck_size(String neck_size) {
        this.neck_size = neck_size;
    }

    public String getNeck_length() {
        return neck_length;
    }

    public void setNeck_length(String neck_length) {
        this.neck_length = neck_length;
    }

    public String getFace_type() {
        return face_type;
    }

    public void setFace_type(String face_type) {
        this.face_type = face_type;
    }

    public String getHumpback() {
        return humpback;
    }

    public void setHumpback(String humpback) {
        this.humpback = humpback;
    }

    public String getStyle() {
        return style;
    }

    /**
     * Like every other setter here, stores the value as given, null included, with no validation.
     */
    public void setStyle(String style) {
        this.style = style;
    }
}
