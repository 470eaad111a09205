/*
 * Validates user input with whole-string regular expressions; 18-digit ID numbers also get their
 * final check character verified.
 */
package com.velleto.tools;

/**
 * 输入校验
 */
public class RegexCheck {

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    /**
     * 用户名：字母开头，6-20 位字母、数字或下划线
     */
    public static boolean checkUsername(String username) {
        // Here \w means ASCII letters, digits and underscore; the first letter plus 5 to 19 more
        // gives 6 to 20 characters in total.
        return username != null && username.matches("[a-zA-Z]\\w{5,19}");
    }

    /**
     * 密码：6-20 位字母或数字
     */
    public static boolean checkPassword(String password) {
        return password != null && password.matches("[a-zA-Z0-9]{6,20}");
    }

    /**
     * 大陆手机号
     */
    public static boolean isPhoneNumber(String phone) {
        // Exactly 11 digits: 1, then 3 to 9, then nine more.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * 18 位身份证号：出生日期格式与末位校验码
     */
    public static boolean isLegalId(String id) {
        // The pattern guarantees that the first 17 characters are digits, which the weighted sum
        // below relies on.
        if (id == null || !id.matches("\\d{6}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // The weighted sum mod 11 indexes the check characters: remainder 0 requires 1 and
        // remainder 2 requires X; the comparison ignores case, so x also passes.
        return Character.toUpperCase(id.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
    }
}
