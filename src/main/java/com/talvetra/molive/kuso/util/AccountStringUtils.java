/*
 * Static helpers for account input: a loose mobile-number check, a password check that returns a
 * ReturnType, a salted hash of a string, and masking of the middle digits of a phone number.
 */
package com.talvetra.molive.kuso.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.talvetra.mmutil.StringUtils;

/**
 * 帐号相关工具类
 */
public class AccountStringUtils {

    /**
     * 判断是否是手机号码，不精确判断，仅做基本验证
     */
    private static String PHONE_NUMBER_REGEX = "^1\\d{10}$";

    /**
     * 检测密码内容（长度）
     */
    private static String PASSWORD_REGEX = "[0-9a-zA-Z]{6,}";
    /**
     * Checked before the regex, so a short password reports LENGTH_SHORT rather than
     * CONTAINS_ILLEGAL.
     */
    private static int MIN_PASSWORD_LENGTH = 6;

    private static String WHITESPACE_REGEX = "\\s+";


    private static String CHINA_MOBILE_REGEX = "^1(3[4-9]|4[7]|5[0-27-9]|8[2-478]|7[8])\\d{8}$|(^1705\\d{7}$)";
    private static String CHINA_UNICOM_REGEX = "^1(3[0-2]|4[5]|5[56]|7[6]|8[56])\\d{8}$|(^1709\\d{7}$)";
    private static String CHINA_TELECOM_REGEX = "^1(3[3]|5[3]|7[7]|7[3]|8[019])\\d{8}$|(^1349\\d{7}$)|(^1700\\d{7}$)";


    /**
     * 判断是否是电话号码，仅对手机号码做基本验证。
     *
     * @param phone 电话号码
     * @return 是否是电话号码
     */
    public static boolean isMobileNumber(String phone) {
        // The pattern is compiled on every call, and a null phone makes matcher throw
        // NullPointerException. Example: "13812345678" matches, but "23812345678" and "1381234567"
        // do not.
        Pattern p = Pattern.compile(PHONE_NUMBER_REGEX);
        Matcher m = p.matcher(phone);
        return m.matches();
    }


    /**
     * 检查密码的强度，并且查看是否太短等
     *
     * @return 检查结果
     */
    public static ReturnType checkPasswordStrength(String passwd) {

        // Null and empty input never reach the regex. Example: "abc12" gives LENGTH_SHORT,
        // "abc123" gives OK, and "abc12!" gives CONTAINS_ILLEGAL because the whole string must be
        // letters and digits.
        if (passwd == null || TextUtils.isEmpty(passwd) || passwd.length() < MIN_PASSWORD_LENGTH) {
            return ReturnType.LENGTH_SHORT;
        }

        Pattern p = Pattern.compile(PASSWORD_REGEX);
        Matcher m = p.matcher(passwd);
        if (m.matches()) {
            return ReturnType.OK;
        } else {
            return ReturnType.CONTAINS_ILLEGAL;
        }
    }

    public static String encrypt(String originalString) {
        // Appends the fixed suffix "kuso" before hashing, so the same input always yields the same
        // result.
        return StringUtils.md5(originalString + "kuso");
    }

    /**
     * 将 8659...456 样式的电话格式转换为 **** 格式
     * 138****3456
     */
    public static String maskPhoneNumber(String regionAndPhoneStyleNumber) {
        // Scanning left to right, every run of eleven digits keeps its first three and last four
        // digits: "13812345678" becomes "138****5678".
        return regionAndPhoneStyleNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }

    public enum ReturnType {
        OK, LENGTH_SHORT, CONTAINS_ILLEGAL
    }
}
