/*
 * One credit record with its amount, state, date, type, description and image.
 */
package com.yn.oblerex.entity;

public class Credit {
	
	public int id;
	public int state;
	public float credit;
	public String date;
	public String description;
	public String type;
	public String img;

}
