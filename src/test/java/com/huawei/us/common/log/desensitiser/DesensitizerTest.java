/*
 * Pins down desensitisation through SensitiveFilterACTools and through Desensitizer with
 * hand-built ValueMasker lists: overlapping keys and values, a key at the end, case, null and
 * empty input.
 */
package com.huawei.us.common.log.desensitiser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.huawei.us.common.log.desensitiser.masker.ValueMasker;
import com.huawei.us.common.log.tools.SensitiveFilterACTools;

import java.util.List;

import org.junit.jupiter.api.Test;

class DesensitizerTest {

    @Test
    void filterSensitiveMsgHidesValuesOfDefaultKeys() {
        // "pass" is undone by "password"; "secret" lies inside the hidden value.
        assertEquals("login ok, password*****#*#*****",
                SensitiveFilterACTools.filterSensitiveMsg("login ok, password=Secret123"));
        assertEquals("Token*****#*#*****", SensitiveFilterACTools.filterSensitiveMsg("Token: abc"));
        // The expected output keeps "tuvwxyz end", so twenty characters after the key are hidden,
        // the '=' included.
        assertEquals("token*****#*#*****tuvwxyz end",
                SensitiveFilterACTools.filterSensitiveMsg("token=abcdefghijklmnopqrstuvwxyz end"));
        assertEquals("nothing here", SensitiveFilterACTools.filterSensitiveMsg("nothing here"));
        // The low bytes of these characters spell "tokeN".
        assertEquals("ŴůūťŮ: 価格", SensitiveFilterACTools.filterSensitiveMsg("ŴůūťŮ: 価格"));
        assertEquals("", SensitiveFilterACTools.filterSensitiveMsg(""));
        assertNull(SensitiveFilterACTools.filterSensitiveMsg(null));
    }

    @Test
    void longerKeyUndoesShorterOne() {
        Desensitizer desensitizer = new Desensitizer(
                List.of(new ValueMasker("pass", "#", 3), new ValueMasker("passwd", "#", 5)));
        // Only the passwd result shows: its shield of five covers "=abcd" and leaves "efg". The
        // pass masker alone would have hidden "wd=".
        assertEquals("passwd#efg", desensitizer.desensitize("passwd=abcdefg"));
    }

    @Test
    void overlappingValuesBecomeOneMask() {
        Desensitizer desensitizer = new Desensitizer(
                List.of(new ValueMasker("a", "#", 3), new ValueMasker("b", "#", 3)));
        // Key b sits inside a's hidden "=b=", so ValueMasker returns max(4, min(7, 6)) = 6 and
        // appends nothing. One mask covers "=b=xy", leaving "z".
        assertEquals("a#z", desensitizer.desensitize("a=b=xyz"));
    }

    @Test
    void keyAtTheEndIsKept() {
        Desensitizer desensitizer = new Desensitizer(List.of(new ValueMasker("pass", "#", 3)));
        assertEquals("a#c pass", desensitizer.desensitize("a#c pass"));
        assertEquals("pass#", desensitizer.desensitize("pass=x"));
    }

    @Test
    void firstMaskerOfAKeyWinsWhateverItsCase() {
        Desensitizer desensitizer = new Desensitizer(
                List.of(new ValueMasker("Key", "#", 1), new ValueMasker("KEY", "*", 5)));
        // Both keys match "KEY" whatever the case. The expected "#" with one hidden character
        // shows the first masker is used.
        assertEquals("KEY#value", desensitizer.desensitize("KEY=value"));
    }
}
