/*
 * Converts Chinese characters to romanized syllable spellings by encoding each character in GBK,
 * packing its bytes into a signed int code, and looking that code up in a table of start codes
 * built once by the static initializer. The lookup chooses the entry with the greatest start code
 * not above the character's code, so each entry covers a band of codes that ends just before the
 * next entry's code. Characters whose code falls outside the table's span, such as single-byte
 * ASCII, come back unchanged. The string overload applies the character conversion to each char in
 * turn and concatenates the results.
 */
package com.ixderex.mp3.android.utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultCnToSpell {

	/**
	 * Parallel to asciiCodes: the spelling at index i belongs to the band that starts at
	 * asciiCodes.get(i). Both lists are static and filled only during class initialization, then
	 * read by every lookup.
	 */
	private static List<String> spells = new ArrayList<String>(400);
	/**
	 * Band start codes, indexed the same as spells. They must stay in ascending order, because
	 * cnToSpell finds bands with Collections.binarySearch, and an unsorted list gives undefined
	 * results.
	 */
	private static List<Integer> asciiCodes = new ArrayList<Integer>(400);

	static {
		// Every spelling begins with a space, and that space is copied into the output, so a
		// converted string has a space before each syllable. New entries must be placed at the
		// position that keeps the codes ascending, or the binary search will pick the wrong band.
		addSpell(" a", -20319);
		addSpell(" ai", -20317);
		addSpell(" an", -20304);
		addSpell(" ang", -20295);
		addSpell(" ao", -20292);
		addSpell(" ba", -20283);
		addSpell(" bai", -20265);
		addSpell(" ban", -20257);
		addSpell(" bang", -20242);
		addSpell(" bao", -20230);
		addSpell(" bei", -20051);
		addSpell(" ben", -20036);
		addSpell(" beng", -20032);
		addSpell(" bi", -20026);
		addSpell(" bian", -20002);
		addSpell(" biao", -19990);
		addSpell(" bie", -19986);
		addSpell(" bin", -19982);
		addSpell(" bing", -19976);
		addSpell(" bo", -19805);
		addSpell(" bu", -19784);
		addSpell(" ca", -19775);
		addSpell(" cai", -19774);
		addSpell(" can", -19763);
		addSpell(" cang", -19756);
		addSpell(" cao", -19751);
		addSpell(" ce", -19746);
		addSpell(" ceng", -19741);
		addSpell(" cha", -19739);
		addSpell(" chai", -19728);
		addSpell(" chan", -19725);
		addSpell(" chang", -19715);
		addSpell(" chao", -19540);
		addSpell(" che", -19531);
		addSpell(" chen", -19525);
		addSpell(" cheng", -19515);
		addSpell(" chi", -19500);
		addSpell(" chong", -19484);
		addSpell(" chou", -19479);
		addSpell(" chu", -19467);
		addSpell(" chuai", -19289);
		addSpell(" chuan", -19288);
		addSpell(" chuang", -19281);
		addSpell(" chui", -19275);
		addSpell(" chun", -19270);
		addSpell(" chuo", -19263);
		addSpell(" ci", -19261);
		addSpell(" cong", -19249);
		addSpell(" cou", -19243);
		addSpell(" cu", -19242);
		addSpell(" cuan", -19238);
		addSpell(" cui", -19235);
		addSpell(" cun", -19227);
		addSpell(" cuo", -19224);
		addSpell(" da", -19218);
		addSpell(" dai", -19212);
		addSpell(" dan", -19038);
		addSpell(" dang", -19023);
		addSpell(" dao", -19018);
		addSpell(" de", -19006);
		addSpell(" deng", -19003);
		addSpell(" di", -18996);
		addSpell(" dian", -18977);
		addSpell(" diao", -18961);
		addSpell(" die", -18952);
		addSpell(" ding", -18783);
		addSpell(" diu", -18774);
		addSpell(" dong", -18773);
		addSpell(" dou", -18763);
		addSpell(" du", -18756);
		addSpell(" duan", -18741);
		addSpell(" dui", -18735);
		addSpell(" dun", -18731);
		addSpell(" duo", -18722);
		addSpell(" e", -18710);
		addSpell(" en", -18697);
		addSpell(" er", -18696);
		addSpell(" fa", -18526);
		addSpell(" fan", -18518);
		addSpell(" fang", -18501);
		addSpell(" fei", -18490);
		addSpell(" fen", -18478);
		addSpell(" feng", -18463);
		addSpell(" fo", -18448);
		addSpell(" fou", -18447);
		addSpell(" fu", -18446);
		addSpell(" ga", -18239);
		addSpell(" gai", -18237);
		addSpell(" gan", -18231);
		addSpell(" gang", -18220);
		addSpell(" gao", -18211);
		addSpell(" ge", -18201);
		addSpell(" gei", -18184);
		addSpell(" gen", -18183);
		addSpell(" geng", -18181);
		addSpell(" gong", -18012);
		addSpell(" gou", -17997);
		addSpell(" gu", -17988);
		addSpell(" gua", -17970);
		addSpell(" guai", -17964);
		addSpell(" guan", -17961);
		addSpell(" guang", -17950);
		addSpell(" gui", -17947);
		addSpell(" gun", -17931);
		addSpell(" guo", -17928);
		addSpell(" ha", -17922);
		addSpell(" hai", -17759);
		addSpell(" han", -17752);
		addSpell(" hang", -17733);
		addSpell(" hao", -17730);
		addSpell(" he", -17721);
		addSpell(" hei", -17703);
		addSpell(" hen", -17701);
		addSpell(" heng", -17697);
		addSpell(" hong", -17692);
		addSpell(" hou", -17683);
		addSpell(" hu", -17676);
		addSpell(" hua", -17496);
		addSpell(" huai", -17487);
		addSpell(" huan", -17482);
		addSpell(" huang", -17468);
		addSpell(" hui", -17454);
		addSpell(" hun", -17433);
		addSpell(" huo", -17427);
		addSpell(" ji", -17417);
		addSpell(" jia", -17202);
		addSpell(" jian", -17185);
		addSpell(" jiang", -16983);
		addSpell(" jiao", -16970);
		addSpell(" jie", -16942);
		addSpell(" jin", -16915);
		addSpell(" jing", -16733);
		addSpell(" jiong", -16708);
		addSpell(" jiu", -16706);
		addSpell(" ju", -16689);
		addSpell(" juan", -16664);
		addSpell(" jue", -16657);
		addSpell(" jun", -16647);
		addSpell(" ka", -16474);
		addSpell(" kai", -16470);
		addSpell(" kan", -16465);
		addSpell(" kang", -16459);
		addSpell(" kao", -16452);
		addSpell(" ke", -16448);
		addSpell(" ken", -16433);
		addSpell(" keng", -16429);
		addSpell(" kong", -16427);
		addSpell(" kou", -16423);
		addSpell(" ku", -16419);
		addSpell(" kua", -16412);
		addSpell(" kuai", -16407);
		addSpell(" kuan", -16403);
		addSpell(" kuang", -16401);
		addSpell(" kui", -16393);
		addSpell(" kun", -16220);
		addSpell(" kuo", -16216);
		addSpell(" la", -16212);
		addSpell(" lai", -16205);
		addSpell(" lan", -16202);
		addSpell(" lang", -16187);
		addSpell(" lao", -16180);
		addSpell(" le", -16171);
		addSpell(" lei", -16169);
		addSpell(" leng", -16158);
		addSpell(" li", -16155);
		addSpell(" lia", -15959);
		addSpell(" lian", -15958);
		addSpell(" liang", -15944);
		addSpell(" liao", -15933);
		addSpell(" lie", -15920);
		addSpell(" lin", -15915);
		addSpell(" ling", -15903);
		addSpell(" liu", -15889);
		addSpell(" long", -15878);
		addSpell(" lou", -15707);
		addSpell(" lu", -15701);
		addSpell(" lv", -15681);
		addSpell(" luan", -15667);
		addSpell(" lue", -15661);
		addSpell(" lun", -15659);
		addSpell(" luo", -15652);
		addSpell(" ma", -15640);
		addSpell(" mai", -15631);
		addSpell(" man", -15625);
		addSpell(" mang", -15454);
		addSpell(" mao", -15448);
		addSpell(" me", -15436);
		addSpell(" mei", -15435);
		addSpell(" men", -15419);
		addSpell(" meng", -15416);
		addSpell(" mi", -15408);
		addSpell(" mian", -15394);
		addSpell(" miao", -15385);
		addSpell(" mie", -15377);
		addSpell(" min", -15375);
		addSpell(" ming", -15369);
		addSpell(" miu", -15363);
		addSpell(" mo", -15362);
		addSpell(" mou", -15183);
		addSpell(" mu", -15180);
		addSpell(" na", -15165);
		addSpell(" nai", -15158);
		addSpell(" nan", -15153);
		addSpell(" nang", -15150);
		addSpell(" nao", -15149);
		addSpell(" ne", -15144);
		addSpell(" nei", -15143);
		addSpell(" nen", -15141);
		addSpell(" neng", -15140);
		addSpell(" ni", -15139);
		addSpell(" nian", -15128);
		addSpell(" niang", -15121);
		addSpell(" niao", -15119);
		addSpell(" nie", -15117);
		addSpell(" nin", -15110);
		addSpell(" ning", -15109);
		addSpell(" niu", -14941);
		addSpell(" nong", -14937);
		addSpell(" nu", -14933);
		addSpell(" nv", -14930);
		addSpell(" nuan", -14929);
		addSpell(" nue", -14928);
		addSpell(" nuo", -14926);
		addSpell(" o", -14922);
		addSpell(" ou", -14921);
		addSpell(" pa", -14914);
		addSpell(" pai", -14908);
		addSpell(" pan", -14902);
		addSpell(" pang", -14894);
		addSpell(" pao", -14889);
		addSpell(" pei", -14882);
		addSpell(" pen", -14873);
		addSpell(" peng", -14871);
		addSpell(" pi", -14857);
		addSpell(" pian", -14678);
		addSpell(" piao", -14674);
		addSpell(" pie", -14670);
		addSpell(" pin", -14668);
		addSpell(" ping", -14663);
		addSpell(" po", -14654);
		addSpell(" pu", -14645);
		addSpell(" qi", -14630);
		addSpell(" qia", -14594);
		addSpell(" qian", -14429);
		addSpell(" qiang", -14407);
		addSpell(" qiao", -14399);
		addSpell(" qie", -14384);
		addSpell(" qin", -14379);
		addSpell(" qing", -14368);
		addSpell(" qiong", -14355);
		addSpell(" qiu", -14353);
		addSpell(" qu", -14345);
		addSpell(" quan", -14170);
		addSpell(" que", -14159);
		addSpell(" qun", -14151);
		addSpell(" ran", -14149);
		addSpell(" rang", -14145);
		addSpell(" rao", -14140);
		addSpell(" re", -14137);
		addSpell(" ren", -14135);
		addSpell(" reng", -14125);
		addSpell(" ri", -14123);
		addSpell(" rong", -14122);
		addSpell(" rou", -14112);
		addSpell(" ru", -14109);
		addSpell(" ruan", -14099);
		addSpell(" rui", -14097);
		addSpell(" run", -14094);
		addSpell(" ruo", -14092);
		addSpell(" sa", -14090);
		addSpell(" sai", -14087);
		addSpell(" san", -14083);
		addSpell(" sang", -13917);
		addSpell(" sao", -13914);
		addSpell(" se", -13910);
		addSpell(" sen", -13907);
		addSpell(" seng", -13906);
		addSpell(" sha", -13905);
		addSpell(" shai", -13896);
		addSpell(" shan", -13894);
		addSpell(" shang", -13878);
		addSpell(" shao", -13870);
		addSpell(" she", -13859);
		addSpell(" shen", -13847);
		addSpell(" sheng", -13831);
		addSpell(" shi", -13658);
		addSpell(" shou", -13611);
		addSpell(" shu", -13601);
		addSpell(" shua", -13406);
		addSpell(" shuai", -13404);
		addSpell(" shuan", -13400);
		addSpell(" shuang", -13398);
		addSpell(" shui", -13395);
		addSpell(" shun", -13391);
		addSpell(" shuo", -13387);
		addSpell(" si", -13383);
		addSpell(" song", -13367);
		addSpell(" sou", -13359);
		addSpell(" su", -13356);
		addSpell(" suan", -13343);
		addSpell(" sui", -13340);
		addSpell(" sun", -13329);
		addSpell(" suo", -13326);
		addSpell(" ta", -13318);
		addSpell(" tai", -13147);
		addSpell(" tan", -13138);
		addSpell(" tang", -13120);
		addSpell(" tao", -13107);
		addSpell(" te", -13096);
		addSpell(" teng", -13095);
		addSpell(" ti", -13091);
		addSpell(" tian", -13076);
		addSpell(" tiao", -13068);
		addSpell(" tie", -13063);
		addSpell(" ting", -13060);
		addSpell(" tong", -12888);
		addSpell(" tou", -12875);
		addSpell(" tu", -12871);
		addSpell(" tuan", -12860);
		addSpell(" tui", -12858);
		addSpell(" tun", -12852);
		addSpell(" tuo", -12849);
		addSpell(" wa", -12838);
		addSpell(" wai", -12831);
		addSpell(" wan", -12829);
		addSpell(" wang", -12812);
		addSpell(" wei", -12802);
		addSpell(" wen", -12607);
		addSpell(" weng", -12597);
		addSpell(" wo", -12594);
		addSpell(" wu", -12585);
		addSpell(" xi", -12556);
		addSpell(" xia", -12359);
		addSpell(" xian", -12346);
		addSpell(" xiang", -12320);
		addSpell(" xiao", -12300);
		addSpell(" xie", -12120);
		addSpell(" xin", -12099);
		addSpell(" xing", -12089);
		addSpell(" xiong", -12074);
		addSpell(" xiu", -12067);
		addSpell(" xu", -12058);
		addSpell(" xuan", -12039);
		addSpell(" xue", -11867);
		addSpell(" xun", -11861);
		addSpell(" ya", -11847);
		addSpell(" yan", -11831);
		addSpell(" yang", -11798);
		addSpell(" yao", -11781);
		addSpell(" ye", -11604);
		addSpell(" yi", -11589);
		addSpell(" yin", -11536);
		addSpell(" ying", -11358);
		addSpell(" yo", -11340);
		addSpell(" yong", -11339);
		addSpell(" you", -11324);
		addSpell(" yu", -11303);
		addSpell(" yuan", -11097);
		addSpell(" yue", -11077);
		addSpell(" yun", -11067);
		addSpell(" za", -11055);
		addSpell(" zai", -11052);
		addSpell(" zan", -11045);
		addSpell(" zang", -11041);
		addSpell(" zao", -11038);
		addSpell(" ze", -11024);
		addSpell(" zei", -11020);
		addSpell(" zen", -11019);
		addSpell(" zeng", -11018);
		addSpell(" zha", -11014);
		addSpell(" zhai", -10838);
		addSpell(" zhan", -10832);
		addSpell(" zhang", -10815);
		addSpell(" zhao", -10800);
		addSpell(" zhe", -10790);
		addSpell(" zhen", -10780);
		addSpell(" zheng", -10764);
		addSpell(" zhi", -10587);
		addSpell(" zhong", -10544);
		addSpell(" zhou", -10533);
		addSpell(" zhu", -10519);
		addSpell(" zhua", -10331);
		addSpell(" zhuai", -10329);
		addSpell(" zhuan", -10328);
		addSpell(" zhuang", -10322);
		addSpell(" zhui", -10315);
		addSpell(" zhun", -10309);
		addSpell(" zhuo", -10307);
		addSpell(" zi", -10296);
		addSpell(" zong", -10281);
		addSpell(" zou", -10274);
		addSpell(" zu", -10270);
		addSpell(" zuan", -10262);
		addSpell(" zui", -10260);
		addSpell(" zun", -10256);
		// The last band has no following entry, so it runs from this code up to the upper bound of
		// the range check in cnToSpell.
		addSpell(" zuo", -10254);
	}

	/**
	 * Appends to both lists in one step so they stay the same length and aligned by index. Adding
	 * to only one list would shift the pairing of every later entry.
	 */
	private static void addSpell(String spell, int asciiCode) {
		spells.add(spell);
		asciiCodes.add(asciiCode);
	}

	/**
	 * Returns the GBK bytes of the character as one int, using Java's signed byte values, so
	 * two-byte codes come out negative and can be compared with the table's start codes.
	 */
	public static int getCnAscii(char cn) throws UnsupportedEncodingException {
		// Throws UnsupportedEncodingException if the runtime has no GBK charset. cnToSpell wraps
		// that exception in an unchecked one.
		byte[] bytes = (String.valueOf(cn)).getBytes("GBK");
		if (bytes.length == 1) {
			// A one-byte encoding is returned as a signed byte. ASCII characters give 0 to 127,
			// which is above the table's span, so cnToSpell passes them through.
			return bytes[0];
		}

		// The lead byte is sign-extended before the shift, which keeps the result negative, while
		// the trail byte is masked so only its low eight bits are ORed in. Example: lead 0xC0
		// (-64) shifted gives -16384, and ORing trail 0x80 (128) gives -16256.
		return (bytes[0] << 8) | (bytes[1] & 0xff);
	}

	/**
	 * Returns the spelling of the band that holds the character's code, with its leading space, or
	 * the character itself as a one-character string when the code is outside the table's span.
	 */
	public static String cnToSpell(char cn) {
		try {
			int ascii = getCnAscii(cn);
			// The lower bound equals the first start code, so any code that passes has a band at
			// or below it, and the index computed below is never negative. Without this check, a
			// code below the table would produce index -1 and spells.get would throw.
			if (ascii < -20319 || ascii > -10247) {
				return String.valueOf(cn);
			}

			// On an exact hit, binarySearch returns the entry's index. Otherwise it returns
			// -(insertion point) - 1, where the insertion point is the index of the first start
			// code greater than the searched code.
			int i = Collections.binarySearch(asciiCodes, ascii);
			if (i < 0) {
				// ~i recovers the insertion point, and subtracting one moves back to the last
				// start code below the searched code. Example: -20300 is not in the list, and the
				// first start code above it is -20295 at index 3, so i is -4, ~i is 3, and the
				// result is index 2, " an" with start code -20304.
				i = ~i - 1;
			}

			return spells.get(i);
		} catch (UnsupportedEncodingException e) {
			// The checked encoding exception becomes unchecked here, so neither overload declares
			// it and callers need no try block.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Converts each char separately, so the output holds one spelling per Chinese character and
	 * every other character unchanged. An empty string returns "", and a null string throws
	 * NullPointerException when length() is called.
	 */
	public static String cnToSpell(String cnStr) {
		// Each call builds its own buffer, so StringBuffer's internal locking has nothing to
		// coordinate here and does not affect the result.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < cnStr.length(); i++) {
			// Works on single UTF-16 chars. A character stored as a surrogate pair is encoded one
			// half at a time and is not treated as a single character.
			buffer.append(cnToSpell(cnStr.charAt(i)));
		}
		return buffer.toString();
	}
}
