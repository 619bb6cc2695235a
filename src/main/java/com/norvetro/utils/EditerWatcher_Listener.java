/*
 * A TextWatcher base class that turns edits into four empty callbacks for subclasses to override.
 * They report the new text when it is not empty, whether the field has text, the current length,
 * and a single changed character with its position. last_lenght keeps the previous length so a
 * grown text can be told apart from one that did not grow.
 */
package com.norvetro.utils;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class EditerWatcher_Listener implements TextWatcher{

	int last_lenght = 0;
	@Override
	public void afterTextChanged(Editable s) {
		// Empty text never reaches changes().
		if(!s.toString().equals("")){
			changes(s.toString());
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		//判断输入框中是否有数据
		if(s.toString().equals("")){
			ishaveString(false);
		}else{
			ishaveString(true);
		}
		changesSize(s.length());
		
		if(s != null && !s.equals("") && s.length() != 0){
			// Only one-character changes are reported. Going from "ab" to "abc" gives start 2 and
			// count 1, and the length rose from 2 to 3, so "c", 2, true is passed. If the length
			// did not grow, the character before start is passed with false, unless start is 0.
			if(count == 1){
				if(last_lenght < s.length()){
					inputs_position(s.toString().substring(start, start+1),start,true);
				}else{
					if(start != 0){
						inputs_position(s.toString().substring(start-1, start),start,false);
					}						
				}
			}
			last_lenght = s.length();
		}else{
			last_lenght = 0;
		}
		}

		/**
		 * 输入有变且不为空时,传入当前文本
		 * @param text 变化后的文本
		 */
		public void changes(String text){}
		/**
		 * 输入有变时,传入当前字数
		 */
		public void changesSize(int size){}
		/**
		 * 输入字符改变,传入改变的字符和光标指向位置
		 * @param string 改变的字符
		 * @param position 光标指向位置
		 * @param is_input 属于输入还是减少字符
		 */
		public void inputs_position(String string,int position,boolean is_input){}
		
		/**
		 *  判断输入框中是否有数据
		 * @param ishave
		 */
		
		public void ishaveString(boolean ishave){}
		
}
