/*
 * Turns "@name" mentions into styled text and reads them back out of an input field.
 * setAt(EditText, String) inserts "@name " at the cursor, appends it to the remembered nameStr,
 * then setAtImageSpan rewrites the whole field so each remembered mention is drawn as a bitmap
 * produced by getNameBitmap. The four list methods filter a caller's AtInfo selection by style and
 * by whether "@name" still appears in the field's text. The setAt overloads taking only a view
 * instead colour every "@" run up to the next whitespace blue.
 */
package com.ixtavio.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtavio.android.entity.AtInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AtUtil {
	private Context context;
	public AtUtil(Context context) {
		super();
		this.context = context;
	}
	private String nameStr;
	private String lastNameStr;
	private void setAtImageSpan(EditText editText,String nameStr) {
		String content = String.valueOf(editText.getText());
		String tmp = content;
		// A trailing "@" is dropped from the text written back to the field.
		if(content.endsWith("@"))
		{
			tmp = content.substring(0,content.length()-1);
		}

		SpannableString ss = new SpannableString(tmp);//创建另一个ss,将所有名字换成图片，最后加到输入框内
		if (null != nameStr) {
			// Splitting on spaces yields tokens that keep their "@" prefix, which is how they
			// appear in the text; blank tokens from doubled spaces are skipped, so getNameBitmap
			// never gets an empty string.
			final String[] names = nameStr.split(" ");
			if (null != names && names.length > 0) {
				for (String name : names) {
					if (null == name || 0 >= name.trim().length()) {
						continue;
					}
					final Bitmap bmp = getNameBitmap(name);
					// indexOf finds only the first occurrence, so a name mentioned twice gets its
					// image once and repeated entries in nameStr reuse that same position.
					if (tmp.indexOf(name)<0) {
						continue;
					}
					if(tmp.indexOf(name)+name.length()>tmp.length())
					{
						continue;
					}
					ss.setSpan(new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {//定义一个span，重写getDrawable返回我们的bitmap
								@Override
								public Drawable getDrawable() {
									BitmapDrawable drawable = new BitmapDrawable(context.getResources(),bmp);//创建drawable
									drawable.setBounds(0, 0,bmp.getWidth(),bmp.getHeight());//设置范围，如果不设置这个，图片显示不出来
									return drawable;
								}
					}, tmp.indexOf(name), tmp.indexOf(name)+name.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//将我们的图片span设置到符串相应位置
				}
			}
		}
		// setTextKeepState replaces the text while keeping the cursor and selection.
		editText.setTextKeepState(ss);
	}
	private Bitmap getNameBitmap(String name) {
		String text = "" +name;
		Paint paint = new Paint();
		paint.setColor(Color.BLUE);
		paint.setAntiAlias(true);
		paint.setTextSize(30);
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);//得到该文字所需大小，有了这个才能知道所需要的画布长宽
		int width = (int)paint.measureText(text);//得到该段字符串所需宽度
		// Width comes from measureText and height from the text bounds, so the bitmap is just
		// large enough for a 30 px line of blue text.
		Bitmap bmp = Bitmap.createBitmap(width, rect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		// Drawing the baseline at height minus bounds.bottom keeps descenders inside the bitmap.
		canvas.drawText(text, rect.left, rect.height()-rect.bottom, paint);
		return bmp;
	}
	public void setAt(EditText editText,String name) {
		String tmpNameStr = "@"+name+" ";
		if (null == this.nameStr) {
			this.nameStr = tmpNameStr;
		}else {
			this.nameStr+=tmpNameStr;
		}
		lastNameStr = tmpNameStr;
		int curIndex = editText.getSelectionStart();
		// A space is put before the mention unless it goes at the very start, so it does not run
		// into preceding text; at cursor 3 in "hi " the insert is " @Ann ".
		if (curIndex>0) {
			tmpNameStr = " "+tmpNameStr;
		}
		editText.getText().insert(curIndex, tmpNameStr);
		// All remembered mentions are re-imaged each time, not only the new one.
		setAtImageSpan(editText, this.nameStr);
	}

	public List<String> getAtGropuIdList(EditText editText,ArrayList<AtInfo> selectAtList) {
		List<String> idList = new ArrayList<String>();
		String bodyText = editText.getText().toString();
		for (AtInfo atInfo : selectAtList) {
			if (atInfo.style == AtInfo.STYLE_GROUP) {
				String name = "@"+atInfo.name;
				// Matching is a plain substring test, so "@Ann" also matches inside "@Anna"; STYLE_GROUP
				// entries are groups, STYLE_USER users.
				if (bodyText.indexOf(name, 0)!=-1) {
					idList.add(atInfo.id);
				}
			}
		}
		return idList;
	} 

	/**
	 * Same filter as getAtGropuIdList, returning the entries themselves.
	 */
	public List<AtInfo> getAtGropuList(EditText editText,ArrayList<AtInfo> selectAtList) {
		List<AtInfo> idList = new ArrayList<AtInfo>();
		String bodyText = editText.getText().toString();
		for (AtInfo atInfo : selectAtList) {
			if (atInfo.style == AtInfo.STYLE_GROUP) {
				String name = "@"+atInfo.name;
				if (bodyText.indexOf(name, 0)!=-1) {
					idList.add(atInfo);
				}
			}
		}
		return idList;
	} 

	/**
	 * Same substring test applied to STYLE_USER entries, returning their ids.
	 */
	public List<String> getAtUserIdList(EditText editText,ArrayList<AtInfo> selectAtList) {
		List<String> idList = new ArrayList<String>();
		String bodyText = editText.getText().toString();
		for (AtInfo atInfo : selectAtList) {
			if (atInfo.style == AtInfo.STYLE_USER) {
				String name = "@"+atInfo.name;
				if (bodyText.indexOf(name, 0)!=-1) {
					idList.add(atInfo.id);
				}
			}
		}
		return idList;
	} 

	/**
	 * Same filter as getAtUserIdList, returning the entries themselves.
	 */
	public List<AtInfo> getAtUserList(EditText editText,ArrayList<AtInfo> selectAtList) {
		List<AtInfo> idList = new ArrayList<AtInfo>();
		String bodyText = editText.getText().toString();
		for (AtInfo atInfo : selectAtList) {
			if (atInfo.style == AtInfo.STYLE_USER) {
				String name = "@"+atInfo.name;
				if (bodyText.indexOf(name, 0)!=-1) {
					idList.add(atInfo);
				}
			}
		}
		return idList;
	} 

	public void setAt(TextView textView) {
		String content=textView.getText().toString();
		// The lazy match runs from "@" to the first whitespace, which it includes, so a mention at
		// the very end of the text with nothing after it is not coloured.
		Pattern pattern = Pattern.compile("@.*?\\s");
		Matcher matcher = pattern.matcher(content);
		SpannableStringBuilder sb = new SpannableStringBuilder(content);
		while(matcher.find()){
			int start = matcher.start();
			int end = matcher.end();
			//要让正则匹配到的字符串颜色有变化
			ForegroundColorSpan span = new ForegroundColorSpan(Color.BLUE);
			// EXCLUSIVE_INCLUSIVE lets text typed right at a span's end take on the blue colour.
			sb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE); 
			}
		textView.setText(sb);
	} 


	public void setAt(EditText textView) {
		String content=textView.getText().toString();
		// Same colouring as the TextView overload, written back into the input field.
		Pattern pattern = Pattern.compile("@.*?\\s");
		Matcher matcher = pattern.matcher(content);
		SpannableStringBuilder sb = new SpannableStringBuilder(content);
		while(matcher.find()){
			int start = matcher.start();
			int end = matcher.end();
			//要让正则匹配到的字符串颜色有变化
			ForegroundColorSpan span = new ForegroundColorSpan(Color.BLUE);
			sb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE); 
			}
		textView.setText(sb);
	} 
}
