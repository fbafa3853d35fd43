package com.baidu.location;

/** Stand-in for the Baidu location SDK's LocationClientOption; the stand-in client gives one fix whatever is set. */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String type) {
	}

	public void setIsNeedAddress(boolean need) {
	}

	public void setScanSpan(int span) {
	}
}
