/*
 * compare ranks contacts by sortLetters first, with "#" after every letter. Within one letter, it
 * ranks by the full upper-case pinyin of the names. The static helpers pinyin and sortLetter build
 * both keys.
 */
package com.bralevo.newcontact;

import com.bralevo.data.bean.ContactInfo;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Comparator;

/** Orders contacts by the pinyin of their names, "#" last. */
public class PinyinComparator implements Comparator<ContactInfo> {

    @Override
    public int compare(ContactInfo o1, ContactInfo o2) {
        if (o1.sortLetters.equals(o2.sortLetters)) {
            // Example: "张三" and "Zoe" both have "Z". Their keys "ZHANGSAN" and "ZOE" differ at the
            // second character, and H comes before O, so 张三 sorts first.
            return pinyin(o1.name).compareTo(pinyin(o2.name));
        }
        // "#" (code 35) would sort before "A" (code 65) by plain comparison, so a "#" is placed
        // last by hand.
        if ("#".equals(o1.sortLetters)) {
            return 1;
        }
        if ("#".equals(o2.sortLetters)) {
            return -1;
        }
        return o1.sortLetters.compareTo(o2.sortLetters);
    }

    /** The name in upper-case pinyin: each Chinese character by its first reading, the rest as it is. */
    public static String pinyin(String name) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder builder = new StringBuilder();
        for (char c : (name == null ? "" : name).toCharArray()) {
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // A character with no reading, such as a Latin letter or a digit, is kept and
            // upper-cased. A character with several readings uses the first one listed.
            builder.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c).toUpperCase());
        }
        return builder.toString();
    }

    /** The letter A-Z that the name sorts under, or "#". */
    public static String sortLetter(String name) {
        String pinyin = pinyin(name);
        // Example: "123" gives the pinyin "123", which does not start with A-Z, so it sorts under
        // "#". An empty or null name also gives "#".
        return pinyin.matches("[A-Z].*") ? pinyin.substring(0, 1) : "#";
    }
}
