/*
 * Holds a collocation id and cover image behind getters and setters, unlike the other entity
 * classes here, whose fields are public.
 */
package com.yn.oblerex.entity;

public class Vote {
	String collocation_id;
	String collocation_surface;
	public String getCollocation_id() {
		return collocation_id;
	}
	public void setCollocation_id(String collocation_id) {
		this.collocation_id = collocation_id;
	}
	public String getCollocation_surface() {
		return collocation_surface;
	}
	public void setCollocation_surface(String collocation_surface) {
		this.collocation_surface = collocation_surface;
	}
	
	
}
