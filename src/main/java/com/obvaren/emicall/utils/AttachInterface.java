package com.obvaren.emicall.utils;

/**
 * The home activity as the older message list sees it; the same call as AttachableActivity.
 */
public interface AttachInterface extends AttachableActivity {
}
