/*
 * Turns a body attribute key and its integer code into display text. An unknown key or code yields
 * an empty string.
 */
package com.yn.oblerex.data.bean;

import com.yn.oblerex.app.AppConfig;

/**
 * 通过key、value获取体型描述文字，未知时返回空串
 * */
public class BodyType {

	/**
	 * The key is compared with equals on itself, so it must not be null. The first branch whose
	 * key matches picks the switch for that code, and an unmatched code leaves the empty string.
	 * For example, ("leg_size", 2) returns the thin-leg text, while ("leg_size", 3) returns "".
	 */
	public static String getBodyType(String key, int value) {
		String string = "";
		// Codes 1 to 5 map to AppConfig.bodyTypes at index code minus 1 after a fixed prefix. For
		// example, code 3 reads bodyTypes[2], so the array needs at least five entries or codes up
		// to 5 throw ArrayIndexOutOfBoundsException.
		if (key.equals("somatotype")) {
			switch (value) {
			case 1:
				string = "体型" + AppConfig.bodyTypes[0];
				break;
			case 2:
				string = "体型" + AppConfig.bodyTypes[1];
				break;
			case 3:
				string = "体型" + AppConfig.bodyTypes[2];
				break;
			case 4:
				string = "体型" + AppConfig.bodyTypes[3];
				break;
			case 5:
				string = "体型" + AppConfig.bodyTypes[4];
				break;

			default:
				break;
			}
		} else if (key.equals("complexion")) {
			switch (value) {
			case 1:
				string = "肤色" + AppConfig.skinTones[0];
				break;
			case 2:
				string = "肤色" + AppConfig.skinTones[1];
				break;
			case 3:
				string = "肤色" + AppConfig.skinTones[2];
				break;

			default:
				break;
			}
		} else if (key.equals("belly")) {
			switch (value) {
			case 1:
				string = "肚子大";
				break;
			case 2:
				string = "肚子平";
				break;
			default:
				break;
			}
		} else if (key.equals("shoulder")) {
			switch (value) {
			case 1:
				string = "肩宽";
				break;
			case 2:
				string = "肩窄";
				break;
			default:
				break;
			}
		} else if (key.equals("slanting_shoulder")) {
			switch (value) {
			case 1:
				string = "溜肩";
				break;
			default:
				break;
			}
		} else if (key.equals("leg_length")) {
			switch (value) {
			case 1:
				string = "腿短";
				break;
			case 2:
				string = "腿长";
				break;
			default:
				break;
			}
		} else if (key.equals("leg_size")) {
			switch (value) {
			case 1:
				string = "腿粗";
				break;
			case 2:
				string = "腿细";
				break;
			default:
				break;
			}
		} else if (key.equals("back")) {
			switch (value) {
			case 1:
				string = "背部肌肉大";
				break;
			default:
				break;
			}
		} else if (key.equals("chest_size")) {
			switch (value) {
			case 1:
				string = "胸大";
				break;
			case 2:
				string = "胸平";
				break;
			default:
				break;
			}
		} else if (key.equals("waist")) {
			switch (value) {
			case 1:
				string = "腰细";
				break;
			case 2:
				string = "腰凹出";
				break;
			case 3:
				string = "直筒腰";
				break;
			default:
				break;
			}
		} else if (key.equals("butt_size")) {
			switch (value) {
			case 1:
				string = "屁股大";
				break;
			case 2:
				string = "屁股小";
				break;
			default:
				break;
			}
		} else if (key.equals("butt_type")) {
			switch (value) {
			case 1:
				string = "屁股翘";
				break;
			case 2:
				string = "屁股扁";
				break;
			default:
				break;
			}
		} else if (key.equals("chest_solidity")) {
			switch (value) {
			case 1:
				string = "胸硬";
				break;
			case 2:
				string = "胸软";
				break;
			default:
				break;
			}
		} else if (key.equals("thigh")) {
			switch (value) {
			case 1:
				string = "大腿粗";
				break;
			case 2:
				string = "大腿细";
				break;
			default:
				break;
			}
		} else if (key.equals("shank")) {
			switch (value) {
			case 1:
				string = "小腿粗";
				break;
			case 2:
				string = "小腿细";
				break;
			default:
				break;
			}
		} else if (key.equals("head")) {
			switch (value) {
			case 1:
				string = "头大";
				break;
			case 2:
				string = "头小";
				break;
			default:
				break;
			}
		} else if (key.equals("neck_size")) {
			switch (value) {
			case 1:
				string = "脖子粗";
				break;
			case 2:
				string = "脖子细";
				break;
			default:
				break;
			}
		} else if (key.equals("neck_length")) {
			switch (value) {
			case 1:
				string = "脖子长";
				break;
			case 2:
				string = "脖子短";
				break;
			default:
				break;
			}
		} else if (key.equals("face_type")) {
			switch (value) {
			case 1:
				string = "圆脸";
				break;
			case 2:
				string = "方脸";
				break;
			case 3:
				string = "瓜子脸";
				break;
			case 4:
				string = "倒三角脸";
				break;
			case 5:
				string = "椭圆脸";
				break;
			case 6:
				string = "正三角脸";
				break;
			default:
				break;
			}
		} else if (key.equals("humpback")) {
			switch (value) {
			case 1:
				string = "驼背";
				break;
			default:
				break;
			}
		}

		// Never null: the result is either a matched text or the initial empty string.
		return string;
	}
}
