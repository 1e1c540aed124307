/*
 * Holds a command code, a result code, an error message and an image path, each read and written
 * only through a plain getter and setter with no checks.
 */
package com.ixretec.dreamtime.bean;

public class ImageObject {
	private int Command;
	private int Result;
	private String ErrorMsg;
	private String ImgPath;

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

	public void setErrorMsg(String ErrorMsg) {
		this.ErrorMsg = ErrorMsg;
	}

	public String getErrorMsg() {
		return ErrorMsg;
	}

	public void setImgPath(String ImgPath) {
		this.ImgPath = ImgPath;
	}

	public String getImgPath() {
		return ImgPath;
	}

}
