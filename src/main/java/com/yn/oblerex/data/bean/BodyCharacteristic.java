/*
 * Gives body traits named int constants through an interface. Its members are public static final
 * by default, and their values are 1, 2 or 3.
 */
package com.yn.oblerex.data.bean;

public interface BodyCharacteristic {

	// 脖子粗
	public static final int Wide_Neck = 1;
	// 脖子短
	public static final int Short_Neck = 2;
	// 肩窄
	public static final int Narrow_Shoulder = 2;
	// 胸软
	public static final int Soft_Chest = 2;
	// 驼背
	public static final int Humpback = 1;
	// 肚子大
	public static final int Big_Belly = 1;
	// 腰圆柱
	public static final int Cylinder_Waist = 3;
	// 屁股大
	public static final int Big_Butt = 1;
	// 腿短
	public static final int Short_Leg = 1;
	// 大腿粗
	public static final int Wide_Thigh = 1;
	// 小腿粗
	public static final int Wide_Shank = 1;

}
