/*
 * Turns a coded body-trait value into a Chinese label for display. The key names the trait, such
 * as body shape, complexion or face shape, and the integer picks the label within it. The keys are
 * the same as the int field names in CollocationDetails. Any unknown key or out-of-range value
 * yields an empty string, never null.
 */
package com.yn.oblerex.entity;

public class BodyType {
	
	/**
	 * key must not be null, since equals is called on it. Example: ("somatotype", 3) gives the
	 * muscular-build label, while ("somatotype", 0) or ("height", 1) gives "".
	 */
	public static String getBodyType(String key, int value) {
		if(key.equals("somatotype")) {
			// Body shape runs from 1 (very thin) through 3 (muscular) to 5 (obese).
			switch(value) {
			case 1:
				return "体型瘦弱";
			case 2:
				return "体型偏瘦";
			case 3:
				return "体型精壮";
			case 4:
				return "体型偏胖";
			case 5:
				return "体型肥胖";
			default:
					return "";
			}
		} else if(key.equals("complexion")) {
			switch(value) {
			case 1:
				return "肤色偏白";
			case 2:
				return "肤色正常";
			case 3:
				return "肤色偏黑";
			
			default:
					return "";
			}
		}else if(key.equals("belly")) {
			switch(value) {
			case 1:
				return "肚子大";
			case 2:
				return "肚子平";
			default:
					return "";
			}
		}else if(key.equals("shoulder")) {
			switch(value) {
			case 1:
				return "肩宽";
			case 2:
				return "肩窄";
			default:
					return "";
			}
		}else if(key.equals("slanting_shoulder")) {
			// Sloped shoulders, like back and humpback below, only have the value 1, which flags
			// the trait; any other value gives no label.
			switch(value) {
			case 1:
				return "溜肩";
			default:
					return "";
			}
		}else if(key.equals("leg_length")) {
			switch(value) {
			case 1:
				return "腿短";
			case 2:
				return "腿长";
			default:
					return "";
			}
		}else if(key.equals("leg_size")) {
			switch(value) {
			case 1:
				return "腿粗";
			case 2:
				return "腿细";
			default:
					return "";
			}
		}else if(key.equals("back")) {
			switch(value) {
			case 1:
				return "背部肌肉大";
			default:
					return "";
			}
		}else if(key.equals("chest_size")) {
			switch(value) {
			case 1:
				return "胸大";
			case 2:
				return "胸平";
			default:
					return "";
			}
		}else if(key.equals("waist")) {
			switch(value) {
			case 1:
				return "腰细";
			case 2:
				return "腰凹出";
			case 3:
				return "直筒腰";
			default:
					return "";
			}
		}else if(key.equals("butt_size")) {
			switch(value) {
			case 1:
				return "屁股大";
			case 2:
				return "屁股小";
			default:
					return "";
			}
		}else if(key.equals("butt_type")) {
			switch(value) {
			case 1:
				return "屁股翘";
			case 2:
				return "屁股扁";
			default:
					return "";
			}
		}else if(key.equals("chest_solidity")) {
			switch(value) {
			case 1:
				return "胸硬";
			case 2:
				return "胸软";
			default:
					return "";
			}
		}else if(key.equals("thigh")) {
			switch(value) {
			case 1:
				return "大腿粗";
			case 2:
				return "大腿细";
			default:
					return "";
			}
		}else if(key.equals("shank")) {
			switch(value) {
			case 1:
				return "小腿粗";
			case 2:
				return "小腿细";
			default:
					return "";
			}
		}else if(key.equals("head")) {
			switch(value) {
			case 1:
				return "头大";
			case 2:
				return "头小";
			default:
					return "";
			}
		}else if(key.equals("neck_size")) {
			switch(value) {
			case 1:
				return "脖子粗";
			case 2:
				return "脖子细";
			default:
					return "";
			}
		}else if(key.equals("neck_length")) {
			// Here 1 means long and 2 short, the reverse of leg_length, where 1 means short.
			switch(value) {
			case 1:
				return "脖子长";
			case 2:
				return "脖子短";
			default:
					return "";
			}
		}else if(key.equals("face_type")) {
			// Face shape has six codes, from 1 round to 6 upright triangle.
			switch(value) {
			case 1:
				return "圆脸";
			case 2:
				return "方脸";
			case 3:
				return "瓜子脸";
			case 4:
				return "倒三角脸";
			case 5:
				return "椭圆脸";
			case 6:
				return "正三角脸";
			default:
					return "";
			}
		}else if(key.equals("humpback")) {
			switch(value) {
			case 1:
				return "驼背";
			default:
					return "";
			}
		}else {
			// An unrecognised key ends the same way as an unknown value: an empty string.
			return "";
		}
	}

}
