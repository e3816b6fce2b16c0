/*
 * Builds at class load a sorted array of GBK codes and a parallel array of pinyin from TABLE. Each
 * input character is encoded to GBK, and a binary search picks the last table entry whose code
 * does not exceed the character's. Every character between two entries therefore takes the earlier
 * entry's pinyin. Both arrays are never changed after construction, so the single shared instance
 * can serve all callers.
 */
package com.zalneno.smartcity.zjg.my12345.utils;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * 汉字转拼音。GB2312一级汉字（0xB0A1-0xD7F9）按拼音排列，下表为每个拼音的第一个汉字，
 * 按汉字的GBK编码查表得到拼音；其他字符原样保留。
 */
public class CharacterParser {
	/**
	 * Entries are separated by single spaces and each is one Chinese character followed by its
	 * pinyin. The entries must stay in ascending GBK code order for binarySearch, and a doubled
	 * space would create an empty entry that fails in charAt.
	 */
	private static final String TABLE = "啊a 埃ai 鞍an 肮ang 凹ao 芭ba 白bai 斑ban 邦bang 苞bao 杯bei 奔ben 崩beng "
			+ "逼bi 鞭bian 标biao 鳖bie 彬bin 兵bing 玻bo 捕bu 擦ca 猜cai 餐can 苍cang "
			+ "操cao 厕ce 层ceng 插cha 拆chai 搀chan 昌chang 超chao 车che 郴chen "
			+ "撑cheng 吃chi 充chong 抽chou 初chu 揣chuai 川chuan 疮chuang 吹chui "
			+ "春chun 戳chuo 疵ci 聪cong 凑cou 粗cu 蹿cuan 摧cui 村cun 磋cuo 搭da 呆dai "
			+ "耽dan 当dang 刀dao 德de 蹬deng 堤di 颠dian 碉diao 跌die 丁ding 丢diu "
			+ "东dong 兜dou 督du 端duan 堆dui 墩dun 掇duo 蛾e 恩en 而er 发fa 藩fan "
			+ "坊fang 菲fei 芬fen 丰feng 佛fo 否fou 夫fu 噶ga 该gai 干gan 冈gang 篙gao "
			+ "哥ge 给gei 根gen 耕geng 工gong 钩gou 辜gu 刮gua 乖guai 棺guan 光guang "
			+ "瑰gui 辊gun 锅guo 哈ha 骸hai 酣han 夯hang 壕hao 呵he 嘿hei 痕hen 哼heng "
			+ "轰hong 喉hou 呼hu 花hua 槐huai 欢huan 荒huang 灰hui 荤hun 豁huo 击ji "
			+ "嘉jia 歼jian 僵jiang 蕉jiao 揭jie 巾jin 荆jing 炯jiong 揪jiu 鞠ju "
			+ "捐juan 撅jue 均jun 喀ka 开kai 刊kan 康kang 考kao 坷ke 肯ken 坑keng "
			+ "空kong 抠kou 枯ku 夸kua 块kuai 宽kuan 匡kuang 亏kui 坤kun 括kuo 垃la "
			+ "莱lai 蓝lan 琅lang 捞lao 勒le 雷lei 棱leng 厘li 俩lia 联lian 粮liang "
			+ "撩liao 列lie 琳lin 玲ling 溜liu 龙long 楼lou 芦lu 驴lv 峦luan 掠lue "
			+ "抡lun 萝luo 妈ma 埋mai 瞒man 芒mang 猫mao 么me 玫mei 门men 萌meng 眯mi "
			+ "棉mian 苗miao 蔑mie 民min 明ming 谬miu 摸mo 谋mou 拇mu 拿na 氖nai 南nan "
			+ "囊nang 挠nao 呢ne 馁nei 嫩nen 能neng 妮ni 蔫nian 娘niang 鸟niao 捏nie "
			+ "您nin 柠ning 牛niu 脓nong 奴nu 女nv 暖nuan 虐nue 挪nuo 哦o 欧ou 啪pa "
			+ "拍pai 攀pan 乓pang 抛pao 呸pei 喷pen 砰peng 坯pi 篇pian 飘piao 撇pie "
			+ "拼pin 乒ping 坡po 剖pou 扑pu 期qi 掐qia 牵qian 枪qiang 橇qiao 切qie "
			+ "钦qin 青qing 琼qiong 秋qiu 趋qu 圈quan 缺que 裙qun 然ran 瓤rang 饶rao "
			+ "惹re 壬ren 扔reng 日ri 戎rong 揉rou 茹ru 软ruan 蕊rui 闰run 若ruo 撒sa "
			+ "腮sai 三san 桑sang 搔sao 瑟se 森sen 僧seng 莎sha 筛shai 珊shan 墒shang "
			+ "梢shao 奢she 砷shen 声sheng 师shi 收shou 蔬shu 刷shua 摔shuai 栓shuan "
			+ "霜shuang 谁shui 吮shun 说shuo 斯si 松song 搜sou 苏su 酸suan 虽sui 孙sun "
			+ "蓑suo 塌ta 胎tai 坍tan 汤tang 掏tao 特te 藤teng 梯ti 天tian 挑tiao 贴tie "
			+ "厅ting 通tong 偷tou 凸tu 湍tuan 推tui 吞tun 拖tuo 挖wa 歪wai 豌wan "
			+ "汪wang 威wei 瘟wen 嗡weng 挝wo 巫wu 昔xi 瞎xia 掀xian 相xiang 萧xiao "
			+ "楔xie 薪xin 星xing 兄xiong 休xiu 墟xu 轩xuan 靴xue 勋xun 压ya 焉yan "
			+ "殃yang 邀yao 椰ye 一yi 茵yin 英ying 哟yo 拥yong 幽you 迂yu 鸳yuan 曰yue "
			+ "耘yun 匝za 栽zai 咱zan 赃zang 遭zao 责ze 贼zei 怎zen 增zeng 扎zha 摘zhai "
			+ "瞻zhan 樟zhang 招zhao 遮zhe 珍zhen 蒸zheng 芝zhi 中zhong 舟zhou 珠zhu "
			+ "抓zhua 拽zhuai 专zhuan 桩zhuang 椎zhui 谆zhun 捉zhuo 兹zi 鬃zong 邹zou "
			+ "租zu 钻zuan 嘴zui 尊zun 昨zuo";
	private static final int FIRST_CODE = 0xB0A1;
	private static final int LAST_CODE = 0xD7F9;
	private static final Charset GBK = Charset.forName("GBK");

	/**
	 * Created eagerly, so the table is parsed when the class first loads.
	 */
	private static CharacterParser instance = new CharacterParser();

	private final int[] codes;
	private final String[] spells;

	private CharacterParser() {
		String[] entries = TABLE.split(" ");
		codes = new int[entries.length];
		spells = new String[entries.length];
		for (int i = 0; i < entries.length; i++) {
			// The first character gives the search key and the rest of the entry is its pinyin.
			codes[i] = gbkCode(entries[i].charAt(0));
			spells[i] = entries[i].substring(1);
		}
	}

	public static CharacterParser getInstance() {
		return instance;
	}

	/**
	 * 全拼（小写），如"人民医院"为"renminyiyuan"。
	 */
	public String getSelling(String chs) {
		return spellAll(chs, false);
	}

	/**
	 * 拼音首字母（大写），如"人民医院"为"RMYY"。
	 */
	public String getCaptalSelling(String chs) {
		// Only the first letter of each pinyin is kept, uppercased: "zhong" gives "Z".
		return spellAll(chs, true);
	}

	/** 逐字拼音（或其大写首字母）；不是汉字的字符照原样 */
	private String spellAll(String chs, boolean initials) {
		StringBuilder sb = new StringBuilder();
		if (chs == null) {
			return "";
		}
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String spell = spell(c);
			if (spell == null) {
				sb.append(c);
			} else if (initials) {
				sb.append(Character.toUpperCase(spell.charAt(0)));
			} else {
				sb.append(spell);
			}
		}
		return sb.toString();
	}

	private String spell(char c) {
		// ASCII characters are kept without being encoded.
		if (c < 0x80) {
			return null;
		}
		int code = gbkCode(c);
		// Characters whose code falls outside the table range, including those that do not encode
		// to two bytes, are kept unchanged.
		if (code < FIRST_CODE || code > LAST_CODE) {
			return null;
		}
		int index = Arrays.binarySearch(codes, code);
		if (index < 0) {
			// If the code lies between codes[k] and codes[k+1], binarySearch returns -(k+1)-1, and
			// -index-2 turns that back into k.
			index = -index - 2;
		}
		return spells[index];
	}

	private static int gbkCode(char c) {
		byte[] bytes = String.valueOf(c).getBytes(GBK);
		// A character GBK cannot encode becomes a one-byte replacement, so it gets -1 here.
		if (bytes.length != 2) {
			return -1;
		}
		// The masks stop sign extension, so bytes 0xB0 and 0xA1 combine to 0xB0A1 rather than a
		// negative number.
		return ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
	}
}
