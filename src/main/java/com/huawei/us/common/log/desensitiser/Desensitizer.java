package com.huawei.us.common.log.desensitiser;

import com.huawei.us.common.log.desensitiser.masker.Masker;

import io.netty.buffer.search.AbstractMultiSearchProcessorFactory;
import io.netty.buffer.search.AhoCorasicSearchProcessorFactory;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Replaces text following configured keys using one Aho-Corasick pass, matching keys regardless of
 * ASCII case.
 */
public class Desensitizer {

    //AC多模匹配工具类，大小写敏感，是一种在有限的预定义的字符串集合中查找字符串的字符串匹配算法
    private final AhoCorasicSearchProcessorFactory factory;

    private final Masker[] maskers;

    public Desensitizer(List<Masker> maskerList) {
        // Collect maskers by lower case key
        Map<String, Masker> maskerMap = new LinkedHashMap<>();
        for (Masker masker : maskerList) {
            // Keys are lowercased because each input byte is lowercased before matching; for
            // duplicate keys the first masker wins.
            String key = masker.getKey().toLowerCase(Locale.ROOT);
            maskerMap.putIfAbsent(key, masker);
        }
        // The LinkedHashMap keeps insertion order, so a needle id from the search is also the
        // index of its masker here.
        maskers = maskerMap.values().toArray(new Masker[0]);
        // 设置匹配的基本内容
        byte[][] needles = maskerMap
                .keySet()
                .stream()
                .map(key -> key.getBytes(StandardCharsets.UTF_8))
                .toArray(byte[][]::new);
        // 生成AC工厂
        factory = AbstractMultiSearchProcessorFactory.newAhoCorasicSearchProcessorFactory(needles);
    }

    public String desensitize(String input) {
        // Null and empty input are returned unchanged.
        if (StringUtils.isEmpty(input)) {
            return input;
        }
        // 新获取一个AC查询的共享参数通过该AC参数根据匹配到的字段找到脱敏类
        AhoCorasicSearchProcessorFactory.Processor processor = factory.newSearchProcessor();
        int searchStartIdx = 0;
        int keyEndIdx = searchKey(processor, input, searchStartIdx, input.length());
        if (keyEndIdx < 0) {
            return input; // key not found
        }
        StringBuilder builder = new StringBuilder(input.length());
        // last copied input character index
        int copyStartIdx = 0;
        // State before the last masking, restored when a longer key covering the last key is found
        int lastKeyStartIdx = -1;
        int lastBuilderLen = 0;
        int lastCopyStartIdx = 0;
        while (keyEndIdx >= 0) {
            // A key found
            Masker masker = maskers[processor.getFoundNeedleId()];
            int keyStartIdx = keyEndIdx - masker.getKey().length() + 1;
            // Example: "pass" ends at 3 (start 0), then "passwd" ends at 5 (start 0); the "pass"
            // masking is undone and "passwd" masks from the original state.
            if (keyStartIdx <= lastKeyStartIdx) {
                // The current key contains the last key, discard the last masking
                builder.setLength(lastBuilderLen);
                copyStartIdx = lastCopyStartIdx;
            }
            lastCopyStartIdx = copyStartIdx;
            lastBuilderLen = builder.length();
            lastKeyStartIdx = keyStartIdx;
            // 获取脱敏的消息
            copyStartIdx = masker.mask(input, keyStartIdx, keyEndIdx, copyStartIdx, builder);
            // The processor keeps its state, so keys overlapping the previous one are still
            // reported.
            searchStartIdx = keyEndIdx + 1;
            keyEndIdx = searchKey(processor, input, searchStartIdx, input.length());
        }
        if (copyStartIdx < input.length()) {
            builder.append(input, copyStartIdx, input.length());
        }
        return builder.toString();
    }

    private int searchKey(AhoCorasicSearchProcessorFactory.Processor processor, String input, int start, int end) {
        for (int i = start; i < end; i++) {
            // A non-ASCII character passes as 0xFF, a byte no UTF-8 key holds, so it matches no key
            // instead of its low byte standing for an ASCII letter.
            char c = input.charAt(i);
            if (!caseInsensitiveProcess(processor, c < 0x80 ? (byte) c : (byte) 0xFF)) {
                return i;
            }
        }
        return -1;
    }

    private boolean caseInsensitiveProcess(AhoCorasicSearchProcessorFactory.Processor processor, byte value) {
        // Each byte is lowercased to match the needles, which were lowercased in the constructor.
        value = (byte) Character.toLowerCase(value);
        return processor.process(value);
    }
}
