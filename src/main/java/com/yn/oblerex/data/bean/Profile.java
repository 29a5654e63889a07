/*
 * Holds one account's details alongside a long set of body-measurement attributes, every value
 * kept as a String with one getter and one setter each. The measurement fields carry the same
 * names as those in UserInfo, but the two classes share no supertype, so moving data between them
 * has to be done field by field. Nothing here validates, converts or derives values: what a setter
 * stores is exactly what the matching getter returns, and a field never set stays null.
 */
package com.yn.oblerex.data.bean;

/**
 * Only the implicit no-argument constructor exists, so an instance starts with all fields null and
 * is filled through the setters or, since the fields are package-private, by direct assignment
 * from code in the same package.
 */
public class Profile {
    /**
     * id and uid are two separate strings; no code here links them or checks that either is
     * present.
     */
    String id;
    String uname;
    String cellphone;
    /**
     * balance is stored as text, so a caller doing arithmetic must parse it and handle null or
     * non-numeric values itself.
     */
    String balance;
    String gender;
    /**
     * age, height and weight are strings too; an unset one is null, not zero, so comparisons need
     * a null check and parsing first.
     */
    String age;
    String avatar;
    String for_who;
    String uid;
    String height;
    String weight;
    /**
     * h_w is stored and returned as given; nothing here computes it from height and weight, so it
     * can disagree with them.
     */
    String h_w;
    String somatotype;
    String complexion;
    String belly;
    String shoulder;
    String slanting_shoulder;
    String leg_length;
    String leg_size;
    String back;
    String chest_size;
    String waist;
    String butt_type;
    String butt_size;
    String chest_solidity;
    String thigh;
    String shank;
    String head;
    String neck_size;
    String neck_length;
    String face_type;
    String humpback;

    /**
     * Every getter returns the field reference directly, or null when nothing was set.
     */
    public String getAge() {
        return age;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBack() {
        return back;
    }

    public String getBalance() {
        return balance;
    }

    public String getBelly() {
        return belly;
    }

    public String getButt_size() {
        return butt_size;
    }

    public String getButt_type() {
        return butt_type;
    }

    public String getCellphone() {
        return cellphone;
    }

    public String getChest_size() {
        return chest_size;
    }

    public String getChest_solidity() {
        return chest_solidity;
    }

    public String getComplexion() {
        return complexion;
    }

    public String getFace_type() {
        return face_type;
    }

    public String getFor_who() {
        return for_who;
    }

    public String getGender() {
        return gender;
    }

    public String getH_w() {
        return h_w;
    }

    public String getHead() {
        return head;
    }

    public String getHeight() {
        return height;
    }

    public String getHumpback() {
        return humpback;
    }

    public String getId() {
        return id;
    }

    /**
     * Accessor names keep the underscores of their fields, as in getLeg_length, so each pair
     * corresponds to exactly one field.
     */
    public String getLeg_length() {
        return leg_length;
    }

    public String getLeg_size() {
        return leg_size;
    }

    public String getNeck_length() {
        return neck_length;
    }

    public String getNeck_size() {
        return neck_size;
    }

    public String getShank() {
        return shank;
    }

    public String getShoulder() {
        return shoulder;
    }

    public String getSlanting_shoulder() {
        return slanting_shoulder;
    }

    public String getSomatotype() {
        return somatotype;
    }

    public String getThigh() {
        return thigh;
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getWaist() {
        return waist;
    }

    public String getWeight() {
        return weight;
    }

    /**
     * Setters assign without trimming or null checks, so passing null clears the field and a later
     * getter returns null.
     */
    public void setAge(String age) {
        this.age = age;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBack(String back) {
        this.back = back;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setBelly(String belly) {
        this.belly = belly;
    }

    public void setButt_size(String butt_size) {
        this.butt_size = butt_size;
    }

    public void setButt_type(String butt_type) {
        this.butt_type = butt_type;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public void setChest_size(String chest_size) {
        this.chest_size = chest_size;
    }

    public void setChest_solidity(String chest_solidity) {
        this.chest_solidity = chest_solidity;
    }

    public void setComplexion(String complexion) {
        this.complexion = complexion;
    }

    public void setFace_type(String face_type) {
        this.face_type = face_type;
    }

    public void setFor_who(String for_who) {
        this.for_who = for_who;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setH_w(String h_w) {
        this.h_w = h_w;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setHumpback(String humpback) {
        this.humpback = humpback;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLeg_length(String leg_length) {
        this.leg_length = leg_length;
    }

    public void setLeg_size(String leg_size) {
        this.leg_size = leg_size;
    }

    public void setNeck_length(String neck_length) {
        this.neck_length = neck_length;
    }

    public void setNeck_size(String neck_size) {
        this.neck_size = neck_size;
    }

    public void setShank(String shank) {
        this.shank = shank;
    }

    public void setShoulder(String shoulder) {
        this.shoulder = shoulder;
    }

    public void setSlanting_shoulder(String slanting_shoulder) {
        this.slanting_shoulder = slanting_shoulder;
    }

    public void setSomatotype(String somatotype) {
        this.somatotype = somatotype;
    }

    public void setThigh(String thigh) {
        this.thigh = thigh;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setWaist(String waist) {
        this.waist = waist;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
