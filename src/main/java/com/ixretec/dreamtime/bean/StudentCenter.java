/*
 * Holds a student's record (id, name, phone, avatar address, work count, star rating and status)
 * next to the same command, result and error-message trio as ImageObject, with one plain getter
 * and setter per field and no validation.
 */
package com.ixretec.dreamtime.bean;

public class StudentCenter {
	private int Command;
	private int Result;
	private String ErrorMsg;
	private int sumWork;// 总共工作次数
	private String phone;
	/**
	 * Any int is accepted; no star range is enforced here.
	 */
	private int evalStar;// 工作评价星级
	/**
	 * A bare int with no values defined or checked here, so its meaning rests with whatever code
	 * sets it.
	 */
	private int status;// 学生当前的工作状态
	private int stuId;
	private String logoImgUrl;// 学生头像的地址
	private String stuName;// 学生的名字

	public void setCommand(int Command) {
		this.Command = Command;
	}

	public int getCommand() {
		return Command;
	}

	public void setResult(int Result) {
		this.Result = Result;
	}

	public int getResult() {
		return Result;
	}

	public void setSumWork(int sumWork) {
		this.sumWork = sumWork;
	}

	public int getSumWork() {
		return sumWork;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return phone;
	}

	public void setEvalStar(int evalStar) {
		this.evalStar = evalStar;
	}

	public int getEvalStar() {
		return evalStar;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setStuId(int stuId) {
		this.stuId = stuId;
	}

	public int getStuId() {
		return stuId;
	}

	public void setLogoImgUrl(String logoImgUrl) {
		this.logoImgUrl = logoImgUrl;
	}

	public String getLogoImgUrl() {
		return logoImgUrl;
	}

	public void setErrorMsg(String ErrorMsg) {
		this.ErrorMsg = ErrorMsg;
	}

	public String getErrorMsg() {
		return ErrorMsg;
	}

	public void setStuName(String stuName) {
		this.stuName = stuName;
	}

	public String getStuName() {
		return stuName;
	}

}
