import com.huawei.us.common.log.tools.SensitiveFilterACTools;
import com.huawei.us.common.regexfuzzer.RegexFuzzer;

/**
 * Prints the first argument desensitised, then for each further regex whether the default and the
 * strong check find it vulnerable.
 */
public class Example {

    public static void main(String[] args) {
        System.out.println(SensitiveFilterACTools.filterSensitiveMsg(args[0]));
        for (int i = 1; i < args.length; i++) {
            System.out.println(args[i] + " vulnerable: " + RegexFuzzer.isVulnerable(args[i])
                    + ", strong mode: " + RegexFuzzer.isVulnerable(args[i], true));
        }
    }
}
