/*
 * Builds one shared Desensitizer when the class loads, from a configured list of sensitive keys,
 * and exposes it through a static filter call. The static block parses the key list into
 * ValueMasker objects and appends them to MASKER_LIST. Each masker carries the shared mask string
 * and its group's count. Static initializers run in source order, so the list field, the block and
 * the desensitizer field must stay in that order.
 */
package com.huawei.us.common.log.tools;

import com.huawei.us.common.log.desensitiser.Desensitizer;
import com.huawei.us.common.log.desensitiser.masker.Masker;
import com.huawei.us.common.log.desensitiser.masker.ValueMasker;
import com.huawei.us.common.resource.SystemConfigUtil;

import java.util.ArrayList;
import java.util.List;

public class SensitiveFilterACTools {

    private static final String DEFAULT_MASK = SystemConfigUtil.getStringValueByName(
        "ac.sensitive.replacement",
        "*****#*#*****"
    );

    private static final List<Masker> MASKER_LIST = new ArrayList<>();

    static {
        /*
         * Format: "(key1|key2|...){n}" groups, where n is the mask length given to the maskers of the keys
         * in the group.
         */
        String sensitiveFieldList = SystemConfigUtil.getStringValueByName(
            "ac.sensitive.field.list.regexp",
            "(session|decrypt|mima|sharekey|checkpwd|crypto|cardno|PINNUMBER|encrypt|register|"
                + "secret|passwd|password|udaConnection|udaUserPasswd|uupd|credential|zookeeperAuthInfo|"
                + "TLS|zookeeperAuthInfoNoTime|auth|token|pwd|dec|enc|pswd|pin|sms|email|mail|personal|"
                + "phonenumber|PhoneNum|Location|cookie|GPS|Phone|latitude|longitude|aes|cbc|ebc|MD5|SHA1|"
                + "RSA|DESKeySpec|HMAC|CNY|USD|DSA|DES|base64|IMEI|MEID|IMSI|admin|suites|administrator|"
                + "authenticationcode|caInfo|deviceId|deviceName|fixation|ftpid|ftppass|ftppasswd|ftppassword|"
                + "ftpuser|imapuser|loginId|loginname|mac|pass|passcode|privilege|profileId|root|sharecode|"
                + "subscriberId|superuser|tgt|sysadmin|uid|verfiycode|sshusr|msisdn|ticket|version){20}"
        );
        setMaskerList(sensitiveFieldList);
    }

    /**
     * Must stay after the static block: placed above it, this would be built from a still-empty
     * list and mask nothing.
     */
    private static final Desensitizer desensitizer = new Desensitizer(MASKER_LIST);

    public static String filterSensitiveMsg(String origin) {
        return desensitizer.desensitize(origin);
    }

    public static ArrayList<ValueMasker> createValueMasker(String[] valueList, int shield) {
        ArrayList<ValueMasker> valueMaskers = new ArrayList<>();
        for (String value : valueList) {
            valueMaskers.add(new ValueMasker(value, DEFAULT_MASK, shield));
        }
        return valueMaskers;
    }

    private static void setMaskerList(String value) {
        // Splitting "(a|b){20}(c){5}" on "}" gives "(a|b){20" and "(c){5", and String.split drops
        // the trailing empty piece. Each group then splits on "){" into "(a|b" and "20", the
        // leading "(" is cut off, and the names "a" and "b" both get count 20. A group without
        // "){" or without a number throws here, which fails class loading.
        String[] groups = value.split("}");
        for (String group : groups) {
            String fieldListStr = group.split("\\)\\{")[0].substring(1);
            // 意味着字段
            String[] fieldList = fieldListStr.split("\\|");
            // 意味着后面xx个字符
            int shieldCount = Integer.parseInt(group.split("\\)\\{")[1]);
            SensitiveFilterACTools.MASKER_LIST.addAll(createValueMasker(fieldList, shieldCount));
        }
    }
}
