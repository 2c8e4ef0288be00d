/*
 * Gives shared access to two emoji maps; emojiResourcesAlt refers to the same object as
 * EmotionUtils.moods_choose.
 */
package com.obvaren.emicall.utils;

import java.util.HashMap;

public final class EmojiMaps
{

	public static HashMap<String, Integer> emojiResources = new EmojiResourceMap();
	public static HashMap<String, Integer> emojiResourcesAlt = EmotionUtils.moods_choose;
}
