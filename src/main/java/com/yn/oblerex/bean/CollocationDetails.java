/*
 * Extends Collocation with collection state, tips and the wearer's body data: height, weight, age
 * and int attribute codes.
 */
package com.yn.oblerex.bean;

public class CollocationDetails extends Collocation {

    public int is_collected;
    public String tips;

    // 人体特征的信息
    public float height;
    public float weight;
    public int age;
    /**
     * These codes share their names with the keys BodyType.getBodyType accepts, where 0 or an
     * unlisted code yields an empty label.
     */
    public int somatotype;
    public int head;
    public int neck_size;
    public int neck_length;
    public int shoulder;
    public int slanting_shoulder;
    public int back;
    public int belly;
    public int complexion;
    public int chest_size;
    public int chest_solidity;
    public int waist;
    public int thigh;
    public int shank;
    public int leg_length;
    public int leg_size;
    public int butt_size;
    public int butt_type;
    public int humpback;
    public int face_type;
}
