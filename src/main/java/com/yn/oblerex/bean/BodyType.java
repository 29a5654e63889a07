/*
 * Turns one body attribute, given by its name and an int code, into a Chinese display label. The
 * names match the int attribute fields of CollocationDetails. Most attributes map codes 1 and 2,
 * and sometimes higher codes, to fixed labels. somatotype and complexion instead prefix a label
 * taken from Constants.BODY or Constants.SKIN. An unknown name, or any code without a case
 * (including 0), yields an empty string.
 */
package com.yn.oblerex.bean;

import com.yn.oblerex.core.Constants;

public class BodyType {

	/**
	 * c must not be null, because c.equals is called on it. Names are matched exactly and
	 * case-sensitively, and each branch returns at once, so only one attribute is looked up per
	 * call.
	 */
	public static String getBodyType(String c,int somatotype){
		String body_type="";
		
		if(c.equals("somatotype")){
			// Code n reads Constants.BODY[n - 1], so getBodyType("somatotype", 3) returns "体型"
			// followed by BODY[2], while 6 falls to the default.
			switch(somatotype){
			case 1:
				body_type="体型"+Constants.BODY[0];
				break;
			case 2:
				body_type="体型"+Constants.BODY[1];
				break;
			case 3:
				body_type="体型"+Constants.BODY[2];
				break;
			case 4:
				body_type="体型"+Constants.BODY[3];
				break;
			case 5:
				body_type="体型"+Constants.BODY[4];
				break;
			default:
				body_type="";
				break;
			}
			return body_type;
		}else if(c.equals("complexion")){
			// Same scheme with only three codes: code 2 gives "肤色" plus Constants.SKIN[1].
			switch(somatotype){
			case 1:
				body_type="肤色"+Constants.SKIN[0];
				break;
			case 2:
				body_type="肤色"+Constants.SKIN[1];
				break;
			case 3:
				body_type="肤色"+Constants.SKIN[2];
				break;
			default:
				body_type="";
				break;
			}
			return body_type;
		}else if(c.equals("belly")){
			switch(somatotype){
			case 1:
				body_type="肚子大";
				break;
			case 2:
				body_type="肚子平";
				break;
			default:
				body_type="";
				break;
			}
			return body_type;
		}else if(c.equals("shoulder")){
			switch(somatotype){
			case 1:
				body_type="肩宽";
				break;
			case 2:
				body_type="肩窄";
				break;
			default:
				body_type="";
				break;
			}
			return body_type;
		}else if(c.equals("slanting_shoulder")){
			// Only code 1 has a label here, so 2 returns an empty string, as in back and humpback.
			switch(somatotype){
			case 1:
				body_type="溜肩";
				break;
			default:
				body_type="";
				break;
			}
			return body_type;
		}else if(c.equals("leg_length")){
			switch(somatotype){
			case 1:
				body_type="腿短";
				break;
			case 2:
				body_type="腿长";
				break;
			default:
				body_type="";
				break;
			}
			return body_type;
		}else if(c.equals("leg_size")){
			switch(somatotype){
			case 1:
				body_type="腿粗";
				break;
			case 2:
				body_type="腿细";
				break;
			default:
				body_type="";
				break;
			}
			return body_type;
		}else if(c.equals("back")){
			switch(somatotype){
			case 1:
				body_type="背部肌肉大";
				break;
			default:
				body_type="";
				break;
			}
			return body_type;
		}else if(c.equals("chest_size")){
			switch(somatotype){
			case 1:
				body_type="胸大";
				break;
			case 2:
				body_type="胸平";
				break;
			default:
				body_type="";
				break;
			}
			return body_type;
		}else if(c.equals("waist")){
			// Waist uses three codes, and 3 gives "直筒腰".
			switch(somatotype){
			case 1:
				body_type="腰细";
				break;
			case 2:
				body_type="腰凹出";
				break;
			case 3:
				body_type="直筒腰";
				break;
			default:
				body_type="";
				break;
			}
			return body_type;
		}else if(c.equals("butt_size")){
			switch(somatotype){
			case 1:
				body_type="屁股大";
				break;
			case 2:
				body_type="屁股小"; 
				break;
			default:
				body_type="";
				break;
			}
			return body_type;
		}else if(c.equals("butt_type")){
			switch(somatotype){
			case 1:
				body_type="屁股翘";
				break;
			case 2:
				body_type="屁股扁";
				break;
			default:
				body_type="";
				break;
			}
			return body_type;
		}else if(c.equals("chest_solidity")){
			switch(somatotype){
			case 1:
				body_type="胸硬";
				break;
			case 2:
				body_type="胸软";
				break;
			default:
				body_type="";
				break;
			}
			return body_type;
		}else if(c.equals("thigh")){
			switch(somatotype){
			case 1:
				body_type="大腿粗";
				break;
			case 2:
				body_type="大腿细";
				break;
			default:
				body_type="";
				break;
			}
			return body_type;
		}else if(c.equals("shank")){
			switch(somatotype){
			case 1:
				body_type="小腿粗";
				break;
			case 2:
				body_type="小腿细";
				break;
			default:
				body_type="";
				break;
			}
			return body_type;
		}else if(c.equals("head")){
			switch(somatotype){
			case 1:
				body_type="头大";
				break;
			case 2:
				body_type="头小";
				break;
			default:
				body_type="";
				break;
			}
			return body_type;
		}else if(c.equals("neck_size")){
			switch(somatotype){
			case 1:
				body_type="脖子粗";
				break;
			case 2:
				body_type="脖子细"; 
				break;
			default:
				body_type="";
				break;
			}
			return body_type;
		}else if(c.equals("neck_length")){
			switch(somatotype){
			case 1:
				body_type="脖子长";
				break;
			case 2:
				body_type="脖子短";
				break;
			default:
				body_type="";
				break;
			}
			return body_type;
		}else if(c.equals("face_type")){
			// Face type has six codes, the widest range handled: getBodyType("face_type", 3)
			// returns "瓜子脸" and 7 returns an empty string.
			switch(somatotype){
			case 1:
				body_type="圆脸";
				break;
			case 2:
				body_type="方脸";
				break;
			case 3:
				body_type="瓜子脸";
				break;
			case 4:
				body_type="倒三角脸";
				break;
			case 5:
				body_type="椭圆脸";
				break;
			case 6:
				body_type="正三角脸";
				break;
			default:
				body_type="";
				break;
			}
			return body_type;
		}else if(c.equals("humpback")){
			switch(somatotype){
			case 1:
				body_type="驼背";
				break;
			default:
				body_type="";
				break;
			}
			return body_type;
		}else{
			return "";
		}
	}
}
