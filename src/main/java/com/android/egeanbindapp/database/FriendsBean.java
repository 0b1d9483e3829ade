package com.android.egeanbindapp.database;

public class FriendsBean {
	public int id;
	public int contermStatus;
	public String pn;
	public String sn;
	public String custno;
	public String account;
	public String name;
	public String birth;
	public String photoPath;
	public String mobile;
	public String gendere;
	public String address;

	public void setContermStatus(int contermStatus) {
		this.contermStatus = contermStatus;
	}

	public void setPn(String pn) {
		this.pn = pn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setCustno(String custno) {
		this.custno = custno;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setGendere(String gendere) {
		this.gendere = gendere;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
