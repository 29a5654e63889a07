/*
 * Extends com.yn.oblerex.db.User with a list of info entries of type T.
 */
package com.yn.oblerex.bean;

import java.util.List;

public class User<T> extends com.yn.oblerex.db.User{

	public List<T> info;
	
	
}
