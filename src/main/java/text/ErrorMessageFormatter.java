/*
 * Maps an error code to user text: null or empty gives the generic message, the two known codes
 * get their own texts, and any other string is returned unchanged.
 */
package text;

import android.text.TextUtils;

/** The message a user sees for an ApiException code. */
public class ErrorMessageFormatter {
    public static String format(String code) {
        if (TextUtils.isEmpty(code)) {
            return "알 수 없는 오류가 발생했습니다.";
        }
        switch (code) {
            case "2004":
                return "버스 정보를 받아오지 못했습니다.\n잠시 후 다시 시도해 주세요.";
            case "1100":
                return "위젯 설정 정보가 없습니다.\n위젯을 다시 설정해 주세요.";
            default:
                return code;
        }
    }
}
