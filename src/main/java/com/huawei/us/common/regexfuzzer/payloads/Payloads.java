package com.huawei.us.common.regexfuzzer.payloads;

import java.util.Iterator;
import java.util.List;

/**
 * The attack strings built for one regular expression.
 */
public class Payloads implements Iterable<String> {

    private final List<String> samples;

    public Payloads(List<String> samples) {
        this.samples = samples;
    }

    @Override
    public Iterator<String> iterator() {
        return samples.iterator();
    }
}
