package com.norvetro.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputTools {

	/**
	 * 打开或关闭软键盘: "open" 打开, 其它关闭
	 */
	public static void KeyBoard(EditText et, String status) {
		InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if ("open".equals(status)) {
			imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
		} else {
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}
}
