package com.android.egeanbindapp.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.android.egeanbindapp.R;

/**
 * 表情转换：把文字里的 [名称] 换成 R.drawable.emoji_N 的图片
 */
public class FaceConversionUtil {

	private static final Pattern FACE = Pattern.compile("\\[[^\\[\\]]+\\]");
	private static FaceConversionUtil instance;

	/** "[名称]" -> 图片资源 id */
	private final Map<String, Integer> emojiMap = new HashMap<String, Integer>();

	public static synchronized FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	/** 读入表情表，每项 "emoji_N.png,[名称]"；已读过则不再读 */
	public synchronized void getFileText(Context context) {
		if (!emojiMap.isEmpty()) {
			return;
		}
		for (String item : EmojiFileUtil.getEmoji()) {
			int comma = item.indexOf(',');
			if (comma < 0) {
				continue;
			}
			String file = item.substring(0, comma);
			String name = file.substring(0, file.lastIndexOf('.') < 0 ? file.length() : file.lastIndexOf('.'));
			try {
				emojiMap.put(item.substring(comma + 1), R.drawable.class.getField(name).getInt(null));
			} catch (Exception e) {
				// 资源表里没有这个图片，跳过
			}
		}
	}

	public synchronized SpannableString getExpressionString(Context context, String str) {
		SpannableString spannable = new SpannableString(str == null ? "" : str);
		int size = (int) (24 * context.getResources().getDisplayMetrics().density);
		Matcher m = FACE.matcher(spannable);
		while (m.find()) {
			Integer resId = emojiMap.get(m.group());
			if (resId == null) {
				continue;
			}
			Drawable d;
			try {
				d = context.getResources().getDrawable(resId);
			} catch (Exception e) {
				continue;
			}
			if (d == null) {
				continue;
			}
			d.setBounds(0, 0, size, size);
			spannable.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
