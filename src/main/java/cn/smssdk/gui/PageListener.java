package cn.smssdk.gui;

import android.app.Activity;

public interface PageListener {
	/** 验证电话号码之后要进入下一步时调用此方法, 此时传出的phone是格式化后的电话号
	 * @return true为确认可以发送信息到这个电话上, false则不发
	 * */	
	boolean beforeNextStep(Activity activity, String formatedPhone);
}
