/*
 * Shows a clear button only while an EditText holds text, and hides it otherwise.
 */
package com.norvetro.commonutils;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

public class EditTextUtils {

	/**
	 * 输入框有内容时显示清除按钮, 没有内容时隐藏 (drawables 为调用方原有的四个图标, 这里不用)
	 */
	public static void setTextChange(final ImageView clear, final EditText et, final Drawable[] drawables) {
		// Sets the starting state to match any text already present, because the watcher fires
		// only on later edits. INVISIBLE keeps the button's space in the layout, so the text field
		// does not shift when the button appears.
		clear.setVisibility(et.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			}
		});
	}
}
