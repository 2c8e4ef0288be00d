package com.obvaren.emicall.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Uid lists for the web API, as CommonUtils builds them.
 */
public final class ListUtils {

    /**
     * The uids joined with commas, for one web API parameter.
     */
    public static String buildUidString(List<String> list) {
        return CommonUtils.joinWithComma(list);
    }

    /** Batches of at most 100. */
    public static ArrayList<List<String>> splitList(List<String> list) {
        return CommonUtils.partitionIntoBatches(list);
    }
}
