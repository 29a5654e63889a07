/*
 * Extends a collocation with whether the viewer can praise it or has collected it, plus height,
 * weight, age and coded body-trait fields; each trait code turns into text through
 * BodyType.getBodyType with the field name as key.
 */
package com.yn.oblerex.entity;

public class CollocationDetails extends Collocation {

	public int can_praise;
	public int is_collected;

	public float height;
	public float weight;
	public int age;
	public int somatotype;
	public int complexion;
	public int belly;
	public int shoulder;
	public int neck_size;
	public int leg_length;
	public int leg_size;
	public int back;
	public int chest_size;
	public int waist;
	public int butt_size;
	public int butt_type;
	public int chest_solidity;
	public int shank;

	public int thigh;
	public int head;
	public int neck_length;
	public int face_type;
	
	public int slanting_shoulder;
	public int humpback;

}
