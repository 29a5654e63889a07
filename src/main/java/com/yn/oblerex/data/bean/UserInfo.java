/*
 * Holds the body and preference attributes tied to one uid, with id as a nullable Integer and
 * every other value as a String. A caller can start empty, start from just a uid, or hand all
 * twenty-nine values to the full constructor at once; after that each setter replaces a single
 * field and each getter returns it unchanged, with no validation or conversion anywhere. toString
 * is the one method that reads all fields together.
 */
package com.yn.oblerex.data.bean;

public class UserInfo {
    /**
     * uid is the only field the one-argument constructor sets; all others stay null until their
     * setters run.
     */
    private String uid;
    /**
     * id is a boxed Integer, so it can be null; unboxing it into an int while it is null throws
     * NullPointerException.
     */
    private Integer id;
    private String for_who;
    /**
     * height, weight and age are strings; an unset one is null rather than zero, so numeric use
     * needs a null check and parsing first.
     */
    private String height;
    private String weight;
    /**
     * h_w is kept as given; no code here derives it from height and weight, so the three can
     * disagree.
     */
    private String h_w;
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
    /**
     * style exists here but not in Profile, which in turn carries account fields such as uname,
     * cellphone and balance that this class lacks.
     */
    private String style;

    /**
     * Leaves every field null, id included.
     */
    public UserInfo() {
    }

    /**
     * Builds a record known only by its uid; id stays null.
     */
    public UserInfo(String uid) {
        this.uid = uid;
    }

    /**
     * Parameters follow the field declaration order from uid to style, and twenty-eight of the
     * twenty-nine are strings, so swapping two of them still compiles and stores each value in the
     * other's field. For example, passing weight where height belongs makes getHeight return the
     * weight text. Every argument is stored as passed, nulls included.
     */
    public UserInfo(String uid, Integer id, String for_who, String height, String weight, String h_w, String gender, String age, String somatotype, String complexion, String belly, String shoulder, String slanting_shoulder, String leg_length, String leg_size, String back, String chest_size, String waist, String butt_type, String butt_size, String chest_solidity, String thigh, String shank, String head, String neck_size, String neck_length, String face_type, String humpback, String style) {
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

    /**
     * Getters return the stored reference directly, or null for anything not yet set.
     */
    public String getAge() {
        return age;
    }

    public String getBack() {
        return back;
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

    /**
     * May return null when the object came from either shorter constructor or from setId(null).
     */
    public Integer getId() {
        return id;
    }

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

    public String getStyle() {
        return style;
    }

    public String getThigh() {
        return thigh;
    }

    public String getUid() {
        return uid;
    }

    public String getWaist() {
        return waist;
    }

    public String getWeight() {
        return weight;
    }

    /**
     * Setters assign without trimming or checks, so null is accepted and simply clears the field.
     */
    public void setAge(String age) {
        this.age = age;
    }

    public void setBack(String back) {
        this.back = back;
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

    /**
     * Takes an Integer, so an int argument is autoboxed and null is allowed.
     */
    public void setId(Integer id) {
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

    public void setStyle(String style) {
        this.style = style;
    }

    public void setThigh(String thigh) {
        this.thigh = thigh;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setWaist(String waist) {
        this.waist = waist;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    /**
     * Each String is wrapped in single quotes but id is not, so an unset string prints as 'null'
     * while an unset id prints as plain null. For new UserInfo("u1") the output starts
     * UserInfo{uid='u1', id=null, for_who='null' and continues the same way through style.
     */
    @Override public String toString() {
        return "UserInfo{" +
                "uid='" + uid + '\'' +
                ", id=" + id +
                ", for_who='" + for_who + '\'' +
                ", height='" + height + '\'' +
                ", weight='" + weight + '\'' +
                ", h_w='" + h_w + '\'' +
                ", gender='" + gender + '\'' +
                ", age='" + age + '\'' +
                ", somatotype='" + somatotype + '\'' +
                ", complexion='" + complexion + '\'' +
                ", belly='" + belly + '\'' +
                ", shoulder='" + shoulder + '\'' +
                ", slanting_shoulder='" + slanting_shoulder + '\'' +
                ", leg_length='" + leg_length + '\'' +
                ", leg_size='" + leg_size + '\'' +
                ", back='" + back + '\'' +
                ", chest_size='" + chest_size + '\'' +
                ", waist='" + waist + '\'' +
                ", butt_type='" + butt_type + '\'' +
                ", butt_size='" + butt_size + '\'' +
                ", chest_solidity='" + chest_solidity + '\'' +
                ", thigh='" + thigh + '\'' +
                ", shank='" + shank + '\'' +
                ", head='" + head + '\'' +
                ", neck_size='" + neck_size + '\'' +
                ", neck_length='" + neck_length + '\'' +
                ", face_type='" + face_type + '\'' +
                ", humpback='" + humpback + '\'' +
                ", style='" + style + '\'' +
                '}';
    }
}
