/*
 * Holds one user's avatar, identifiers and body-profile measurements as plain strings, and carries
 * them between Android components through a Parcel. writeToParcel and the Parcel constructor,
 * reached through CREATOR, must handle the fields in exactly the same order, because Parcel
 * strings are read back by position, with no names. Nothing here validates or converts a value,
 * and any field may be null.
 */
package mobi.oblerex.android.db;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {

	/**
	 * DataHelper looks this record up by matching this value against the uid column.
	 */
	private String uid;//(主键)
	private String avatar;//头像
	/**
	 * id is a separate field from uid; nothing in this class derives one from the other.
	 */
	private String id;//专属ID
	private String for_who;//设计对象
	//身材档案
	private String height;//身高
	private String weight;//体重
	private String h_w;//头围
	private String gender;//性别
	private String age;//年龄
	private String somatotype;//体型类
	private String complexion;//肤色
	private String belly;//腹部
	private String shoulder;//肩部
	private String slanting_shoulder;//平斜肩
	private String leg_length;//腿长
	private String leg_size;//腿围
	private String back;//背部
	private String chest_size;//胸围
	private String waist;//腰围
	private String butt_type;//臀型
	private String butt_size;//臀围
	private String chest_solidity;//胸部坚挺度
	private String thigh;//大腿
	private String shank;//小腿
	private String head;//头型
	private String neck_size;//颈围
	private String neck_length;//颈长
	private String face_type;//脸型
	private String humpback;//驼背

	/**
	 * Leaves every field null.
	 */
	public UserInfo() {
	}

	/**
	 * Sets only uid; all profile fields stay null until their setters are called.
	 */
	public UserInfo(String uid) {
		super();
		this.uid = uid;
	}
	

	/**
	 * Arguments follow the field declaration order. Since all 29 are Strings, two swapped
	 * arguments still compile but silently store values in the wrong fields.
	 */
	public UserInfo(String uid, String avatar, String id, String for_who,
			String height, String weight, String h_w, String gender, String age,
			String somatotype, String complexion, String belly, String shoulder,
			String slanting_shoulder, String leg_length, String leg_size,
			String back, String chest_size, String waist, String butt_type,
			String butt_size, String chest_solidity, String thigh, String shank,
			String head, String neck_size, String neck_length,
			String face_type, String humpback) {
		super();
		this.uid = uid;
		this.avatar = avatar;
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
	}
	/**
	 * Each accessor below reads or writes one field with no checks, so null and empty strings pass
	 * through unchanged.
	 */
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFor_who() {
		return for_who;
	}
	public void setFor_who(String for_who) {
		this.for_who = for_who;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public String getH_w() {
		return h_w;
	}
	public void setH_w(String h_w) {
		this.h_w = h_w;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getSomatotype() {
		return somatotype;
	}
	public void setSomatotype(String somatotype) {
		this.somatotype = somatotype;
	}
	public String getComplexion() {
		return complexion;
	}
	public void setComplexion(String complexion) {
		this.complexion = complexion;
	}
	public String getBelly() {
		return belly;
	}
	public void setBelly(String belly) {
		this.belly = belly;
	}
	public String getShoulder() {
		return shoulder;
	}
	public void setShoulder(String shoulder) {
		this.shoulder = shoulder;
	}
	public String getSlanting_shoulder() {
		return slanting_shoulder;
	}
	public void setSlanting_shoulder(String slanting_shoulder) {
		this.slanting_shoulder = slanting_shoulder;
	}
	public String getLeg_length() {
		return leg_length;
	}
	public void setLeg_length(String leg_length) {
		this.leg_length = leg_length;
	}
	public String getLeg_size() {
		return leg_size;
	}
	public void setLeg_size(String leg_size) {
		this.leg_size = leg_size;
	}
	public String getBack() {
		return back;
	}
	public void setBack(String back) {
		this.back = back;
	}
	public String getChest_size() {
		return chest_size;
	}
	public void setChest_size(String chest_size) {
		this.chest_size = chest_size;
	}
	public String getWaist() {
		return waist;
	}
	public void setWaist(String waist) {
		this.waist = waist;
	}
	public String getButt_type() {
		return butt_type;
	}
	public void setButt_type(String butt_type) {
		this.butt_type = butt_type;
	}
	public String getButt_size() {
		return butt_size;
	}
	public void setButt_size(String butt_size) {
		this.butt_size = butt_size;
	}
	public String getChest_solidity() {
		return chest_solidity;
	}
	public void setChest_solidity(String chest_solidity) {
		this.chest_solidity = chest_solidity;
	}
	public String getThigh() {
		return thigh;
	}
	public void setThigh(String thigh) {
		this.thigh = thigh;
	}
	public String getShank() {
		return shank;
	}
	public void setShank(String shank) {
		this.shank = shank;
	}
	public String getHead() {
		return head;
	}
	public void setHead(String head) {
		this.head = head;
	}
	public String getNeck_size() {
		return neck_size;
	}
	public void setNeck_size(String neck_size) {
		this.neck_size = neck_size;
	}
	public String getNeck_length() {
		return neck_length;
	}
	public void setNeck_length(String neck_length) {
		this.neck_length = neck_length;
	}
	public String getFace_type() {
		return face_type;
	}
	public void setFace_type(String face_type) {
		this.face_type = face_type;
	}
	public String getHumpback() {
		return humpback;
	}
	public void setHumpback(String humpback) {
		this.humpback = humpback;
	}

	/**
	 * Returns 0 because the object holds no file descriptors; only strings are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes all 29 fields in declaration order. writeString accepts null, and the reader gets
	 * null back for it. A new field must be added here and in the Parcel constructor at the same
	 * position: a write inserted before weight without a matching read would shift every later
	 * value by one.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.uid);
		dest.writeString(this.avatar);
		dest.writeString(this.id);
		dest.writeString(this.for_who);
		dest.writeString(this.height);
		dest.writeString(this.weight);
		dest.writeString(this.h_w);
		dest.writeString(this.gender);
		dest.writeString(this.age);
		dest.writeString(this.somatotype);
		dest.writeString(this.complexion);
		dest.writeString(this.belly);
		dest.writeString(this.shoulder);
		dest.writeString(this.slanting_shoulder);
		dest.writeString(this.leg_length);
		dest.writeString(this.leg_size);
		dest.writeString(this.back);
		dest.writeString(this.chest_size);
		dest.writeString(this.waist);
		dest.writeString(this.butt_type);
		dest.writeString(this.butt_size);
		dest.writeString(this.chest_solidity);
		dest.writeString(this.thigh);
		dest.writeString(this.shank);
		dest.writeString(this.head);
		dest.writeString(this.neck_size);
		dest.writeString(this.neck_length);
		dest.writeString(this.face_type);
		dest.writeString(this.humpback);
	}

	/**
	 * Reads in exactly the order writeToParcel writes.
	 */
	protected UserInfo(Parcel in) {
		this.uid = in.readString();
		this.avatar = in.readString();
		this.id = in.readString();
		this.for_who = in.readString();
		this.height = in.readString();
		this.weight = in.readString();
		this.h_w = in.readString();
		this.gender = in.readString();
		this.age = in.readString();
		this.somatotype = in.readString();
		this.complexion = in.readString();
		this.belly = in.readString();
		this.shoulder = in.readString();
		this.slanting_shoulder = in.readString();
		this.leg_length = in.readString();
		this.leg_size = in.readString();
		this.back = in.readString();
		this.chest_size = in.readString();
		this.waist = in.readString();
		this.butt_type = in.readString();
		this.butt_size = in.readString();
		this.chest_solidity = in.readString();
		this.thigh = in.readString();
		this.shank = in.readString();
		this.head = in.readString();
		this.neck_size = in.readString();
		this.neck_length = in.readString();
		this.face_type = in.readString();
		this.humpback = in.readString();
	}

	/**
	 * The Parcelable mechanism looks up this static CREATOR field to rebuild objects;
	 * createFromParcel hands the work to the protected constructor above.
	 */
	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
		@Override
		public UserInfo createFromParcel(Parcel source) {
			return new UserInfo(source);
		}

		// Only allocates a typed array of the requested size, filled with nulls.
		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};
}
