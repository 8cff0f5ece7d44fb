/*
 * Decides whether a book title is hidden for the current distribution channel by matching it
 * against a prefix list. The list is built once, on the first call, from the channel name.
 * PagedBookList calls this for every parsed book and counts the blocked ones instead of showing
 * them.
 */
package cn.velderio.yueduqi.model;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 包含定制版的过滤规则
 * 
 */
public class TitleFilter {
	/**
	 * Null until the first call. After that it is never rebuilt, so a channel that changes later
	 * has no effect.
	 */
	private static ArrayList blockedPrefixes;

	public static boolean isBlockedTitle(String title) {
		// The list is assigned before the channel check, so a null channel on the first call
		// leaves it empty. Every later call then iterates an empty list and returns false.
		if (blockedPrefixes == null) {
			blockedPrefixes = new ArrayList();

			String channel = Reader.getInstance().getChannel();
			// With no channel, nothing is filtered.
			if (channel == null) {
				return false;
			} else if (channel.equals("xiaomi")) {
				// Only this one channel gets entries; for any other non-null channel the list
				// stays empty and every title passes.
				blockedPrefixes.add("拒入黑道和不良少年战斗的日子");
				blockedPrefixes.add("永不放弃之混在黑社会");
				blockedPrefixes.add("东北往事之黑道风云二十年");
				blockedPrefixes.add("杀手从良路");
				blockedPrefixes.add("不良之只手遮天");
				blockedPrefixes.add("不良之年少轻狂");
				blockedPrefixes.add("坏蛋是怎样炼成的");
				blockedPrefixes.add("坏蛋是怎样练成的");
				blockedPrefixes.add("无心惹桃花");
				blockedPrefixes.add("校园艳福王");
				blockedPrefixes.add("无忌传人");
				blockedPrefixes.add("校园狂少");
				blockedPrefixes.add("风流学生纵横校园");
				blockedPrefixes.add("雄途");
				blockedPrefixes.add("我当马仔那些年");
				blockedPrefixes.add("血色青春");
				blockedPrefixes.add("校园黑道公子");
				blockedPrefixes.add("校园黑道王子");
				blockedPrefixes.add("好色小姨");
				blockedPrefixes.add("艳绝乡村");
			}
		}

		Iterator iter = blockedPrefixes.iterator();
		while (iter.hasNext()) {
			// Prefix match: a title that begins with an entry is blocked, as is any longer title
			// such as the same name plus a volume suffix.
			if (title.startsWith((String) iter.next())) {
				return true;
			}
		}

		return false;
	}
}
