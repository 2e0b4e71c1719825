// Stand-in for the TT ad SDK (older package): a dislike reason, possibly with second-level options.
package com.bytedance.sdk.openadsdk;

import java.util.ArrayList;
import java.util.List;

/** A reason the user may give for hiding an ad. */
public class FilterWord {
    private String name;
    private final List<FilterWord> options = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<FilterWord> getOptions() {
        return options;
    }

    public boolean hasSecondOptions() {
        return !options.isEmpty();
    }
}
