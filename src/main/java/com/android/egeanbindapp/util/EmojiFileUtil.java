/*
 * Supplies a fixed catalogue of emoji entries, each pairing an image file name with a bracketed
 * label, as one ordered list of strings. getEmoji builds and returns the list on demand; the class
 * keeps no state, so callers need no setup or call order.
 */
package com.android.egeanbindapp.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc 获取表情资源文件
 * ClassName: EmojiFileUtil
 * 
 */
public class EmojiFileUtil {
	/**
	 * 表情列表，每项为 "文件名,[名称]"
	 * 
	 * @return
	 */
	public static List<String> getEmoji() {
		// A new mutable ArrayList is built on every call, so a caller may change its copy without
		// affecting later calls. It ends up with 117 entries.
		List<String> emoji = new ArrayList<String>();
		// Each entry is "file,[label]"; no label contains a comma, so split(",") yields exactly
		// two parts, here "emoji_1.png" and "[可爱]".
		emoji.add("emoji_1.png,[可爱]");
		emoji.add("emoji_2.png,[笑脸]");
		emoji.add("emoji_3.png,[囧]");
		emoji.add("emoji_4.png,[生气]");
		emoji.add("emoji_5.png,[鬼脸]");
		emoji.add("emoji_6.png,[花心]");
		emoji.add("emoji_7.png,[害怕]");
		emoji.add("emoji_8.png,[我汗]");
		emoji.add("emoji_9.png,[尴尬]");
		emoji.add("emoji_10.png,[哼哼]");
		emoji.add("emoji_11.png,[忧郁]");
		emoji.add("emoji_12.png,[呲牙]");
		emoji.add("emoji_13.png,[媚眼]");
		emoji.add("emoji_14.png,[累]");
		emoji.add("emoji_15.png,[苦逼]");
		emoji.add("emoji_16.png,[瞌睡]");
		emoji.add("emoji_17.png,[哎呀]");
		emoji.add("emoji_18.png,[刺瞎]");
		emoji.add("emoji_19.png,[哭]");
		emoji.add("emoji_20.png,[激动]");
		emoji.add("emoji_21.png,[难过]");
		emoji.add("emoji_22.png,[害羞]");
		emoji.add("emoji_23.png,[高兴]");
		emoji.add("emoji_24.png,[愤怒]");
		emoji.add("emoji_25.png,[亲]");
		emoji.add("emoji_26.png,[飞吻]");
		emoji.add("emoji_27.png,[得意]");
		emoji.add("emoji_28.png,[惊恐]");
		emoji.add("emoji_29.png,[口罩]");
		emoji.add("emoji_30.png,[惊讶]");
		emoji.add("emoji_31.png,[委屈]");
		emoji.add("emoji_32.png,[生病]");
		emoji.add("emoji_33.png,[红心]");
		emoji.add("emoji_34.png,[心碎]");
		emoji.add("emoji_35.png,[玫瑰]");
		emoji.add("emoji_36.png,[花]");
		emoji.add("emoji_37.png,[外星人]");
		emoji.add("emoji_38.png,[金牛座]");
		emoji.add("emoji_39.png,[双子座]");
		emoji.add("emoji_40.png,[巨蟹座]");
		emoji.add("emoji_41.png,[狮子座]");
		emoji.add("emoji_42.png,[处女座]");
		emoji.add("emoji_43.png,[天平座]");
		emoji.add("emoji_44.png,[天蝎座]");
		emoji.add("emoji_45.png,[射手座]");
		emoji.add("emoji_46.png,[摩羯座]");
		emoji.add("emoji_47.png,[水瓶座]");
		emoji.add("emoji_48.png,[白羊座]");
		emoji.add("emoji_49.png,[双鱼座]");
		emoji.add("emoji_50.png,[星座]");
		emoji.add("emoji_51.png,[男孩]");
		emoji.add("emoji_52.png,[女孩]");
		emoji.add("emoji_53.png,[嘴唇]");
		emoji.add("emoji_54.png,[爸爸]");
		emoji.add("emoji_55.png,[妈妈]");
		emoji.add("emoji_56.png,[衣服]");
		emoji.add("emoji_57.png,[皮鞋]");
		emoji.add("emoji_58.png,[照相]");
		emoji.add("emoji_59.png,[电话]");
		emoji.add("emoji_60.png,[石头]");
		emoji.add("emoji_61.png,[胜利]");
		emoji.add("emoji_62.png,[禁止]");
		emoji.add("emoji_63.png,[滑雪]");
		emoji.add("emoji_64.png,[高尔夫]");
		emoji.add("emoji_65.png,[网球]");
		emoji.add("emoji_66.png,[棒球]");
		emoji.add("emoji_67.png,[冲浪]");
		emoji.add("emoji_68.png,[足球]");
		emoji.add("emoji_69.png,[小鱼]");
		emoji.add("emoji_70.png,[问号]");
		emoji.add("emoji_71.png,[叹号]");

		// File numbers jump from 71 to 179 here, so list position and file number differ from this
		// point on: index 71 is emoji_179.png and the last entry, index 116, is emoji_224.png.
		emoji.add("emoji_179.png,[顶]");
		emoji.add("emoji_180.png,[写字]");
		emoji.add("emoji_181.png,[衬衫]");
		emoji.add("emoji_182.png,[小花]");
		emoji.add("emoji_183.png,[郁金香]");
		emoji.add("emoji_184.png,[向日葵]");
		emoji.add("emoji_185.png,[鲜花]");
		emoji.add("emoji_186.png,[椰树]");
		emoji.add("emoji_187.png,[仙人掌]");
		emoji.add("emoji_188.png,[气球]");
		emoji.add("emoji_189.png,[炸弹]");
		emoji.add("emoji_190.png,[喝彩]");
		emoji.add("emoji_191.png,[剪子]");
		emoji.add("emoji_192.png,[蝴蝶结]");
		emoji.add("emoji_193.png,[机密]");
		emoji.add("emoji_194.png,[铃声]");
		emoji.add("emoji_195.png,[女帽]");
		emoji.add("emoji_196.png,[裙子]");
		emoji.add("emoji_197.png,[理发店]");
		emoji.add("emoji_198.png,[和服]");
		emoji.add("emoji_199.png,[比基尼]");
		emoji.add("emoji_200.png,[拎包]");
		emoji.add("emoji_201.png,[拍摄]");
		emoji.add("emoji_202.png,[铃铛]");
		emoji.add("emoji_203.png,[音乐]");
		emoji.add("emoji_204.png,[心星]");
		emoji.add("emoji_205.png,[粉心]");
		emoji.add("emoji_206.png,[丘比特]");
		emoji.add("emoji_207.png,[吹气]");
		emoji.add("emoji_208.png,[口水]");
		emoji.add("emoji_209.png,[对]");
		emoji.add("emoji_210.png,[错]");
		emoji.add("emoji_211.png,[绿茶]");
		emoji.add("emoji_212.png,[面包]");
		emoji.add("emoji_213.png,[面条]");
		emoji.add("emoji_214.png,[咖喱饭]");
		emoji.add("emoji_215.png,[饭团]");
		emoji.add("emoji_216.png,[麻辣烫]");
		emoji.add("emoji_217.png,[寿司]");
		emoji.add("emoji_218.png,[苹果]");
		emoji.add("emoji_219.png,[橙子]");
		emoji.add("emoji_220.png,[草莓]");
		emoji.add("emoji_221.png,[西瓜]");
		emoji.add("emoji_222.png,[柿子]");
		emoji.add("emoji_223.png,[眼睛]");
		emoji.add("emoji_224.png,[好的]");
		// Order follows insertion, so an index into the list means the same entry on every call.
		return emoji;

	}
}
