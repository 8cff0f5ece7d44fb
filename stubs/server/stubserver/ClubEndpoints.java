/*
 * Keeps all club state in memory for each StubServer, recorded in a weak map so that of(server)
 * finds the same instance. Reads take the member from the token when there is one, and writes go
 * through server.memberOf. Times come from a private clock that rises at least one second for each
 * new item. Posts, comments and replies share one id counter. clear() empties the lists and maps
 * but leaves the clock and the id counter running.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Book clubs, one per seeded book (club id = book id): following, the chase (a member grab-publishes
 * the club's next chapter, the club votes on it, three accepts adopt it into the chase list and the
 * chaser rank, three rejects drop it), and the club's posts with their comments and replies.
 * Chapter read, publish and vote have no endpoint named in the app's tree; they are
 * get_chase_section.php, publish_chase_section.php and vote_chase_section.php here, and a post is
 * reported through report_post.php.
 * Posts, comments and replies are kept in the public lists below (times in server seconds) so that
 * other endpoints (a member's posts, replies to a member) can read them; {@link #of} finds the
 * instance of a server.
 */
public class ClubEndpoints {
	static final int kVotesToDecide = 3;
	static final int kPostPage = 20;
	static final int kCommentPage = 10;
	private static final Map<StubServer, ClubEndpoints> byServer = new WeakHashMap<StubServer, ClubEndpoints>();

	/** {pid, cid, uid, un, avatar, title, text, pics, ct_t, up_t, cmt_num} */
	public final List<JSONObject> posts = new ArrayList<JSONObject>();
	/** {cmt_id, cid, pid, uid, un, avatar, text, ct_t} */
	public final List<JSONObject> comments = new ArrayList<JSONObject>();
	/** {rid, cid, pid, cmt_id, uid, un, text, ct_t, and by_rid, by_uid, by_un when it answers a reply} */
	public final List<JSONObject> replies = new ArrayList<JSONObject>();
	/** Reported posts: {cid, pid, uid}. */
	public final List<JSONObject> reports = new ArrayList<JSONObject>();
	/** Club ids each member follows. */
	public final Map<Long, Set<Integer>> attention = new HashMap<Long, Set<Integer>>();
	/** Adopted chase chapters by club, oldest first: {sid, sn, intro, text, uid, un}. */
	final Map<Integer, List<JSONObject>> adopted = new HashMap<Integer, List<JSONObject>>();
	/** The chapter waiting for the club's vote, by club: the adopted fields plus accept_c, reject_c, voters. */
	final Map<Integer, JSONObject> voting = new HashMap<Integer, JSONObject>();
	final StubServer server;
	private long clock = 1766000000;
	private long lastId = 0;

	ClubEndpoints(StubServer server) {
		this.server = server;
	}

	public static ClubEndpoints of(StubServer server) {
		return byServer.get(server);
	}

	/** Forgets what requests stored, back to the seed (a test class shares one server). */
	public void clear() {
		posts.clear();
		comments.clear();
		replies.clear();
		reports.clear();
		attention.clear();
		adopted.clear();
		voting.clear();
	}

	static void register(StubServer server) {
		ClubEndpoints c = new ClubEndpoints(server);
		byServer.put(server, c);
		Map<String, StubServer.Endpoint> e = server.endpoints;
		e.put("/query_book_clubs.php", c::clubs);
		e.put("/query_book_club_info.php", c::info);
		e.put("/set_book_club_attention.php", c::setAttention);
		e.put("/report_open_tieba.php", req -> new JSONObject());
		e.put("/club/chase/query_book_club_intro.php", req -> {
			JSONObject book = c.book(req.optInt("bid"));
			return book == null ? StubServer.error(1, "书吧不存在") : new JSONObject()
					.put("board", new JSONObject().put("title", book.getString("name") + "吧").put("text", c.postsOf(book.getInt("id")).size() + "个帖子"))
					.put("tieba", new JSONObject().put("show", DiscoverEndpoints.hasForum(server, book) ? 1 : 0).put("title", book.getString("name") + "贴吧").put("text_prefix", "帖子："));
		});
		e.put("/get_chase_section_list.php", c::chaseSections);
		e.put("/get_chaser_rank.php", c::chaserRank);
		e.put("/get_chase_section.php", c::chaseSection);
		e.put("/publish_chase_section.php", c::publishSection);
		e.put("/vote_chase_section.php", c::vote);
		e.put("/get_post_list.php", c::newPosts);
		e.put("/get_hot_post_list.php", c::hotPosts);
		e.put("/add_post.php", c::addPost);
		e.put("/get_post_detail.php", c::postDetail);
		e.put("/get_post_comment_list.php", c::commentList);
		e.put("/add_post_comment.php", c::addComment);
		e.put("/get_post_comment_reply_list.php", c::replyList);
		e.put("/add_comment_reply.php", c::addReply);
		e.put("/delete_post.php", c::deletePost);
		e.put("/delete_post_comment.php", c::deleteComment);
		e.put("/delete_comment_reply.php", c::deleteReply);
		e.put("/report_post.php", c::reportPost);
	}

	/** Server seconds, one apart for each new item, so pages by time never split a second. */
	long now() {
		clock = Math.max(clock + 1, System.currentTimeMillis() / 1000);
		return clock;
	}

	long newId() {
		return ++lastId;
	}

	JSONObject book(int bid) throws Exception {
		JSONArray books = server.seed.getJSONArray("books");
		for (int i = 0; i < books.length(); i++) {
			if (books.getJSONObject(i).getInt("id") == bid) {
				return books.getJSONObject(i);
			}
		}
		return null;
	}

	/** The member of the request's token, or null when it has none (the reads work without login). */
	Long viewer(JSONObject req) {
		return server.tokens.get(req.optString("token"));
	}

	JSONObject member(long mid) {
		JSONObject m = server.members.get(mid);
		return m == null ? new JSONObject() : m;
	}

	int followers(int bid) {
		int count = 0;
		for (Set<Integer> clubs : attention.values()) {
			count += clubs.contains(bid) ? 1 : 0;
		}
		return count;
	}

	boolean follows(JSONObject req, int bid) {
		Long mid = viewer(req);
		return mid != null && attention.containsKey(mid) && attention.get(mid).contains(bid);
	}

	List<JSONObject> postsOf(long cid) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject p : posts) {
			if (p.optLong("cid") == cid) {
				list.add(p);
			}
		}
		return list;
	}

	List<JSONObject> adoptedOf(int bid) {
		return adopted.computeIfAbsent(bid, b -> new ArrayList<JSONObject>());
	}

	/** The chapter to grab next: the one after the seeded chapters and those adopted. */
	JSONObject chaseTarget(JSONObject book) throws Exception {
		JSONArray chapters = book.getJSONArray("chapters");
		int n = chapters.length() + adoptedOf(book.getInt("id")).size();
		int sid = chapters.getJSONObject(chapters.length() - 1).getInt("id") + 1 + adoptedOf(book.getInt("id")).size();
		return new JSONObject().put("sid", sid).put("sn", "第" + (n + 1) + "章");
	}

	JSONObject clubs(JSONObject req) throws Exception {
		JSONArray items = new JSONArray();
		JSONArray bids = req.optJSONArray("bids");
		for (int i = 0; bids != null && i < bids.length(); i++) {
			JSONObject book = book(bids.optInt(i));
			if (book != null) {
				int bid = book.getInt("id");
				items.put(new JSONObject().put("bid", bid).put("bn", book.getString("name")).put("ac", followers(bid))
						.put("pc", postsOf(bid).size()).put("isa", follows(req, bid) ? 1 : 0).put("cover", bid)
						.put("newst_status", book.optInt("status") == 1 ? 2 : adoptedOf(bid).isEmpty() ? 0 : 1));
			}
		}
		return new JSONObject().put("items", items);
	}

	JSONObject info(JSONObject req) throws Exception {
		int bid = req.optInt("bid");
		JSONObject book = book(bid);
		if (book == null) {
			return StubServer.error(1, "书吧不存在");
		}
		JSONObject args = new JSONObject().put("bid", bid);
		JSONArray top = new JSONArray().put(new JSONObject().put("type", 0).put("text", "欢迎来到" + book.getString("name") + "吧"));
		List<JSONObject> sections = adoptedOf(bid);
		if (!sections.isEmpty()) {
			JSONObject last = sections.get(sections.size() - 1);
			top.put(new JSONObject().put("type", 1).put("text", "最新抢发：" + last.getString("sn"))
					.put("args", new JSONObject().put("bid", bid).put("sid", last.getInt("sid"))));
		}
		top.put(new JSONObject().put("type", 2).put("text", "抢书排行榜").put("args", args));
		JSONObject reply = new JSONObject().put("bn", book.getString("name")).put("cover", bid).put("pc", postsOf(bid).size())
				.put("ac", followers(bid)).put("isa", follows(req, bid) ? 1 : 0).put("top", top)
				.put("board", new JSONArray()
						.put(new JSONObject().put("type", 5).put("title", "抢书").put("text", "已抢发" + sections.size() + "章").put("args", args))
						.put(new JSONObject().put("type", 6).put("title", "讨论区").put("text", postsOf(bid).size() + "个帖子").put("args", args)))
				.put("tieba", new JSONObject().put("show", DiscoverEndpoints.hasForum(server, book(bid)) ? 1 : 0));
		JSONObject vote = voting.get(bid);
		if (vote != null) {
			reply.put("vote", new JSONObject().put("sid", vote.getInt("sid")).put("sn", vote.getString("sn"))
					.put("intro", vote.getString("intro")).put("un", vote.getString("un"))
					.put("accept_c", vote.getInt("accept_c")).put("reject_c", vote.getInt("reject_c")));
		} else if (book.optInt("status") != 1) {
			reply.put("chase_newst", chaseTarget(book));
		}
		return reply;
	}

	JSONObject setAttention(JSONObject req) throws Exception {
		long mid = server.memberOf(req);
		if (book(req.optInt("bid")) == null) {
			return StubServer.error(1, "书吧不存在");
		}
		Set<Integer> clubs = attention.computeIfAbsent(mid, m -> new HashSet<Integer>());
		if (req.optInt("attention") == 1) {
			clubs.add(req.optInt("bid"));
		} else {
			clubs.remove(req.optInt("bid"));
		}
		return new JSONObject();
	}

	JSONObject chaseSections(JSONObject req) throws Exception {
		JSONArray list = new JSONArray();
		List<JSONObject> sections = adoptedOf(req.optInt("bid"));
		for (int i = sections.size() - 1; i >= 0; i--) {
			JSONObject s = sections.get(i);
			list.put(new JSONObject().put("sid", s.getInt("sid")).put("sn", s.getString("sn")).put("intro", s.getString("intro"))
					.put("un", s.getString("un")));
		}
		return new JSONObject().put("chase_sections", list);
	}

	JSONObject chaserRank(JSONObject req) throws Exception {
		Map<Long, Integer> counts = new HashMap<Long, Integer>();
		for (JSONObject s : adoptedOf(req.optInt("bid"))) {
			counts.merge(s.getLong("uid"), 1, Integer::sum);
		}
		List<Long> uids = new ArrayList<Long>(counts.keySet());
		uids.sort(Comparator.<Long, Integer>comparing(counts::get).reversed());
		JSONArray rank = new JSONArray();
		for (int i = 0; i < uids.size(); i++) {
			JSONObject m = member(uids.get(i));
			rank.put(new JSONObject().put("uid", uids.get(i)).put("un", m.optString("name")).put("avatar", m.optLong("avatar"))
					.put("st_num", counts.get(uids.get(i))).put("ranking", i + 1));
		}
		return new JSONObject().put("chaser_rank", rank);
	}

	JSONObject chaseSection(JSONObject req) throws Exception {
		int sid = req.optInt("sid");
		JSONObject vote = voting.get(req.optInt("bid"));
		JSONObject found = vote != null && vote.getInt("sid") == sid ? vote : null;
		for (JSONObject s : adoptedOf(req.optInt("bid"))) {
			found = s.getInt("sid") == sid ? s : found;
		}
		if (found == null) {
			return StubServer.error(11, "章节不存在");
		}
		return new JSONObject().put("sid", sid).put("sn", found.getString("sn")).put("un", found.getString("un"))
				.put("intro", found.getString("intro")).put("text", found.getString("text"))
				.put("accept_c", found.optInt("accept_c")).put("reject_c", found.optInt("reject_c"));
	}

	JSONObject publishSection(JSONObject req) throws Exception {
		long mid = server.memberOf(req);
		int bid = req.optInt("bid");
		JSONObject book = book(bid);
		if (book == null) {
			return StubServer.error(1, "书吧不存在");
		}
		String text = req.optString("text").trim();
		JSONObject target = chaseTarget(book);
		if (voting.containsKey(bid) || target.getInt("sid") != req.optInt("sid")) {
			return StubServer.error(12, "该章节已被抢发");
		}
		if (text.isEmpty()) {
			return StubServer.error(13, "章节内容不能为空");
		}
		voting.put(bid, target.put("text", text).put("intro", text.length() > 30 ? text.substring(0, 30) : text)
				.put("uid", mid).put("un", member(mid).optString("name")).put("accept_c", 0).put("reject_c", 0)
				.put("voters", new JSONArray()));
		return new JSONObject();
	}

	JSONObject vote(JSONObject req) throws Exception {
		long mid = server.memberOf(req);
		int bid = req.optInt("bid");
		JSONObject vote = voting.get(bid);
		if (vote == null || vote.getInt("sid") != req.optInt("sid")) {
			return StubServer.error(14, "投票已结束");
		}
		JSONArray voters = vote.getJSONArray("voters");
		for (int i = 0; i < voters.length(); i++) {
			if (voters.getLong(i) == mid) {
				return StubServer.error(15, "您已经投过票了");
			}
		}
		voters.put(mid);
		String key = req.optInt("vote") == 1 ? "accept_c" : "reject_c";
		vote.put(key, vote.getInt(key) + 1);
		if (vote.getInt("accept_c") >= kVotesToDecide) {
			adoptedOf(bid).add(vote);
			voting.remove(bid);
		} else if (vote.getInt("reject_c") >= kVotesToDecide) {
			voting.remove(bid);
		}
		return new JSONObject().put("accept_c", vote.getInt("accept_c")).put("reject_c", vote.getInt("reject_c"));
	}

	JSONObject summary(JSONObject p) throws Exception {
		return new JSONObject().put("pid", p.getLong("pid")).put("un", p.getString("un")).put("title", p.getString("title"))
				.put("text", p.getString("text")).put("pics", new JSONArray()).put("ct_t", p.getLong("ct_t"))
				.put("up_t", p.getLong("up_t")).put("cmt_num", p.getInt("cmt_num"));
	}

	/** Newest first, older than max_t when it is set; min_t is the last one's time, for the next page. */
	JSONObject newPosts(JSONObject req) throws Exception {
		long cid = req.optLong("cid");
		long maxTime = req.optLong("max_t");
		List<JSONObject> all = postsOf(cid);
		JSONArray page = new JSONArray();
		JSONObject reply = new JSONObject().put("total", all.size()).put("cid", cid);
		for (int i = all.size() - 1; i >= 0 && page.length() < kPostPage; i--) {
			if (maxTime == 0 || all.get(i).getLong("ct_t") < maxTime) {
				page.put(summary(all.get(i)));
				reply.put("min_t", all.get(i).getLong("ct_t"));
			}
		}
		return reply.put("posts", page);
	}

	/** Most commented first (then latest activity), a page from offset. */
	JSONObject hotPosts(JSONObject req) throws Exception {
		long cid = req.optLong("cid");
		List<JSONObject> all = postsOf(cid);
		all.sort(Comparator.comparing((JSONObject p) -> p.optInt("cmt_num")).thenComparing(p -> p.optLong("up_t")).reversed());
		JSONArray page = new JSONArray();
		for (int i = req.optInt("offset"); i < all.size() && page.length() < kPostPage; i++) {
			page.put(summary(all.get(i)));
		}
		return new JSONObject().put("total", all.size()).put("cid", cid).put("posts", page);
	}

	JSONObject addPost(JSONObject req) throws Exception {
		long mid = server.memberOf(req);
		if (book(req.optInt("cid")) == null) {
			return StubServer.error(1, "书吧不存在");
		}
		if (req.optString("title").trim().isEmpty() || req.optString("text").trim().isEmpty()) {
			return StubServer.error(21, "标题和内容不能为空");
		}
		long t = now();
		JSONObject m = member(mid);
		posts.add(new JSONObject().put("pid", newId()).put("cid", req.optLong("cid")).put("uid", mid).put("un", m.optString("name"))
				.put("avatar", m.optLong("avatar")).put("title", req.getString("title")).put("text", req.getString("text"))
				.put("pics", new JSONArray()).put("ct_t", t).put("up_t", t).put("cmt_num", 0));
		return new JSONObject();
	}

	JSONObject post(JSONObject req) {
		for (JSONObject p : posts) {
			if (p.optLong("pid") == req.optLong("pid") && p.optLong("cid") == req.optLong("cid")) {
				return p;
			}
		}
		return null;
	}

	JSONObject comment(JSONObject req) {
		for (JSONObject c : comments) {
			if (c.optLong("cmt_id") == req.optLong("cmt_id") && c.optLong("pid") == req.optLong("pid")) {
				return c;
			}
		}
		return null;
	}

	List<JSONObject> repliesOf(long cmtId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject r : replies) {
			if (r.optLong("cmt_id") == cmtId) {
				list.add(r);
			}
		}
		return list;
	}

	JSONObject replyJson(JSONObject r) throws Exception {
		JSONObject out = new JSONObject().put("rid", r.getLong("rid")).put("uid", r.getLong("uid")).put("un", r.getString("un"))
				.put("text", r.getString("text")).put("ct_t", r.getLong("ct_t"));
		if (r.has("by_uid")) {
			out.put("by_uid", r.getLong("by_uid")).put("by_un", r.getString("by_un"));
		}
		return out;
	}

	/** A comment with its first max replies (all when max is negative). */
	JSONObject commentJson(JSONObject c, int max) throws Exception {
		List<JSONObject> list = repliesOf(c.getLong("cmt_id"));
		JSONArray replys = new JSONArray();
		for (int i = 0; i < list.size() && (max < 0 || i < max); i++) {
			replys.put(replyJson(list.get(i)));
		}
		return new JSONObject().put("cmt_id", c.getLong("cmt_id")).put("uid", c.getLong("uid")).put("un", c.getString("un"))
				.put("avatar", c.optLong("avatar")).put("text", c.getString("text")).put("ct_t", c.getLong("ct_t"))
				.put("reply_num", list.size()).put("replys", replys);
	}

	/** Oldest first, newer than minTime; the post's text and max_t (the last one's time) go along. */
	JSONObject commentPage(JSONObject post, long minTime) throws Exception {
		JSONArray page = new JSONArray();
		int total = 0;
		JSONObject reply = new JSONObject().put("text", post.getString("text")).put("max_t", minTime);
		for (JSONObject c : comments) {
			if (c.optLong("pid") == post.getLong("pid")) {
				total++;
				if (c.getLong("ct_t") > minTime && page.length() < kCommentPage) {
					page.put(commentJson(c, 2));
					reply.put("max_t", c.getLong("ct_t"));
				}
			}
		}
		return reply.put("total", total).put("comments", page);
	}

	JSONObject postDetail(JSONObject req) throws Exception {
		JSONObject p = post(req);
		if (p == null) {
			return StubServer.error(22, "帖子不存在");
		}
		return commentPage(p, 0).put("title", p.getString("title")).put("un", p.getString("un")).put("uid", p.getLong("uid"))
				.put("avatar", p.optLong("avatar")).put("ct_t", p.getLong("ct_t"));
	}

	JSONObject commentList(JSONObject req) throws Exception {
		JSONObject p = post(req);
		return p == null ? StubServer.error(22, "帖子不存在") : commentPage(p, req.optLong("min_t"));
	}

	JSONObject addComment(JSONObject req) throws Exception {
		long mid = server.memberOf(req);
		JSONObject p = post(req);
		if (p == null) {
			return StubServer.error(22, "帖子不存在");
		}
		long t = now();
		long id = newId();
		JSONObject m = member(mid);
		comments.add(new JSONObject().put("cmt_id", id).put("cid", p.getLong("cid")).put("pid", p.getLong("pid")).put("uid", mid)
				.put("un", m.optString("name")).put("avatar", m.optLong("avatar")).put("text", req.optString("text")).put("ct_t", t));
		p.put("cmt_num", p.getInt("cmt_num") + 1).put("up_t", t);
		return new JSONObject().put("cmt_id", id).put("ct_t", t);
	}

	JSONObject replyList(JSONObject req) throws Exception {
		JSONObject c = comment(req);
		return c == null ? StubServer.error(23, "评论不存在") : commentJson(c, -1);
	}

	JSONObject addReply(JSONObject req) throws Exception {
		long mid = server.memberOf(req);
		JSONObject c = comment(req);
		if (c == null) {
			return StubServer.error(23, "评论不存在");
		}
		long t = now();
		long id = newId();
		JSONObject r = new JSONObject().put("rid", id).put("cid", c.getLong("cid")).put("pid", c.getLong("pid"))
				.put("cmt_id", c.getLong("cmt_id")).put("uid", mid).put("un", member(mid).optString("name"))
				.put("text", req.optString("text")).put("ct_t", t);
		if (req.has("by_uid")) {
			r.put("by_rid", req.optLong("by_rid")).put("by_uid", req.optLong("by_uid"))
					.put("by_un", member(req.optLong("by_uid")).optString("name"));
		}
		replies.add(r);
		return new JSONObject().put("rid", id).put("ct_t", t);
	}

	JSONObject deletePost(JSONObject req) throws Exception {
		long mid = server.memberOf(req);
		JSONObject p = post(req);
		if (p == null) {
			return StubServer.error(22, "帖子不存在");
		}
		if (p.getLong("uid") != mid) {
			return StubServer.error(24, "只能删除自己的帖子");
		}
		posts.remove(p);
		comments.removeIf(c -> c.optLong("pid") == p.optLong("pid"));
		replies.removeIf(r -> r.optLong("pid") == p.optLong("pid"));
		return new JSONObject();
	}

	/** The comment's author or the post's author may delete it. */
	JSONObject deleteComment(JSONObject req) throws Exception {
		long mid = server.memberOf(req);
		JSONObject p = post(req);
		JSONObject c = comment(req);
		if (p == null || c == null) {
			return StubServer.error(23, "评论不存在");
		}
		if (c.getLong("uid") != mid && p.getLong("uid") != mid) {
			return StubServer.error(24, "只能删除自己的评论");
		}
		comments.remove(c);
		replies.removeIf(r -> r.optLong("cmt_id") == c.optLong("cmt_id"));
		p.put("cmt_num", p.getInt("cmt_num") - 1);
		return new JSONObject();
	}

	/** The reply's author, the comment's author or the post's author may delete it. */
	JSONObject deleteReply(JSONObject req) throws Exception {
		long mid = server.memberOf(req);
		JSONObject p = post(req);
		JSONObject c = comment(req);
		JSONObject r = null;
		for (JSONObject each : replies) {
			r = each.optLong("rid") == req.optLong("rid") && each.optLong("cmt_id") == req.optLong("cmt_id") ? each : r;
		}
		if (p == null || c == null || r == null) {
			return StubServer.error(25, "回复不存在");
		}
		if (r.getLong("uid") != mid && c.getLong("uid") != mid && p.getLong("uid") != mid) {
			return StubServer.error(24, "只能删除自己的回复");
		}
		replies.remove(r);
		return new JSONObject();
	}

	JSONObject reportPost(JSONObject req) throws Exception {
		long mid = server.memberOf(req);
		if (post(req) == null) {
			return StubServer.error(22, "帖子不存在");
		}
		reports.add(new JSONObject().put("cid", req.optLong("cid")).put("pid", req.optLong("pid")).put("uid", mid));
		return new JSONObject();
	}
}
