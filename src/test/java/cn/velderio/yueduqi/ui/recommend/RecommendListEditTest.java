/*
 * Tests making and changing recommend lists through the create screen, the list info screen and
 * its book pickers, the tag editor and the own and collected list screens. Each test checks both
 * the screens and the JSON bodies the stub server received. create() fills the form, saves, and
 * follows to the info screen, waiting for its empty tip so the new list has loaded before the test
 * acts. A save while logged out goes to /create_recommend.php, and a save after login goes to
 * /member_create_recommend.php, so most tests log in a new member first. Refusals use
 * refuse/restore inside finally, so later tests see the normal stub.
 */
package cn.velderio.yueduqi.ui.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.velderio.ui.widget.ProgressHud;
import cn.velderio.yueduqi.ActivityCollectRecommendlist;
import cn.velderio.yueduqi.ActivityEditTag;
import cn.velderio.yueduqi.ActivityMyRecommendlist;
import cn.velderio.yueduqi.ActivityTagRecommendList;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.BookInfo;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.cache.BookCache;
import cn.velderio.yueduqi.model.favorite.BookCollection;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Making and editing lists: create, add books, remove, reasons, tags, collect, own lists. */
@RunWith(RobolectricTestRunner.class)
public class RecommendListEditTest extends RecommendTestBase {
	/** Creates a list on the create screen and returns the opened list, loaded. */
	private ActivityRecommendInfo create(String title) throws Exception {
		// Built without an intent; whether the save goes to the guest or the member endpoint
		// depends on the login state at that moment.
		ActivityCreateRecommend create = Robolectric.buildActivity(ActivityCreateRecommend.class).setup().get();
		((TextView) create.findViewById(R.id.title_input)).setText(title);
		((TextView) create.findViewById(R.id.desc_input)).setText("简介");
		create.findViewById(R.id.bn_save).performClick();
		ActivityRecommendInfo info = next(create, ActivityRecommendInfo.class);
		// The empty tip shows only once the new list has loaded with no books, which makes it a
		// safe point to start adding.
		waitFor(() -> info.findViewById(R.id.info_empty_tip).isShown());
		return info;
	}

	private static List<String> books(ActivityRecommendInfo info) {
		return rows((ListView) info.findViewById(R.id.info_book_list), R.id.item_title_text);
	}

	/**
	 * Returns the body of the most recent request at this path; it throws if none arrived, so
	 * callers act or wait first.
	 */
	private static JSONObject last(String path) {
		List<JSONObject> all = server.received(path);
		return all.get(all.size() - 1);
	}

	@Test
	public void aListNeedsATitleAndOpensOnceCreated() throws Exception {
		ActivityCreateRecommend guest = Robolectric.buildActivity(ActivityCreateRecommend.class).setup().get();
		((TextView) guest.findViewById(R.id.title_input)).setText("   ");
		guest.findViewById(R.id.bn_save).performClick();
		assertEquals("标题不能为空", toast());
		// Counting member creations before the guest save lets the next asserts prove that the
		// guest list went only to the guest endpoint.
		int memberCreates = server.received("/member_create_recommend.php").size();
		((TextView) guest.findViewById(R.id.title_input)).setText("游客书单");
		guest.findViewById(R.id.bn_save).performClick();
		next(guest, ActivityRecommendInfo.class);
		assertEquals("游客书单", last("/create_recommend.php").getString("title"));
		assertEquals(memberCreates, server.received("/member_create_recommend.php").size());

		// Once logged in, the save goes to the member endpoint, and after the two creations in
		// this test the manager holds 2 lists.
		login(member("书友乙"));
		ActivityRecommendInfo info = create("夏日书单");
		assertEquals("新建书单", text(info, R.id.recommend_bar_title));
		assertEquals("夏日书单", text(info, R.id.textRecommendTitle));
		assertEquals("夏日书单", last("/member_create_recommend.php").getString("title"));
		assertEquals(2, Reader.getAppApi().getShelfManager().getRecommendManager().size());
		// On one's own list the edit bar is shown and the collect button is hidden.
		assertTrue(info.findViewById(R.id.info_edit_bar).isShown());
		assertFalse(info.findViewById(R.id.bn_collect).isShown());
	}

	@Test
	public void aRefusedCreationAddsNoListAndKeepsTheForm() throws Exception {
		login(member("书友庚"));
		int lists = Reader.getAppApi().getShelfManager().getRecommendManager().size();
		ActivityCreateRecommend create = Robolectric.buildActivity(ActivityCreateRecommend.class).setup().get();
		((TextView) create.findViewById(R.id.title_input)).setText("被拒的书单");
		var original = refuse("/member_create_recommend.php");
		try {
			create.findViewById(R.id.bn_save).performClick();
			// Waiting for either outcome means a wrong success ends the wait at once, and the
			// asserts below then show which outcome happened.
			waitFor(() -> "创建失败".equals(toast()) || create.isFinishing());
		} finally {
			restore("/member_create_recommend.php", original);
		}
		assertEquals("创建失败", toast());
		assertFalse(create.isFinishing());
		assertEquals("被拒的书单", text(create, R.id.title_input));
		assertEquals(lists, Reader.getAppApi().getShelfManager().getRecommendManager().size());
	}

	@Test
	public void booksAreAddedBySearchAndFromTheShelfAndSavedOnLeaving() throws Exception {
		login(member("书友丙"));
		// Book 102 gets a name in the chapter store and is put on the bookshelf, so the shelf
		// picker has exactly one row to offer.
		BookCache onShelf = Reader.getInstance().getChapterStore().getOrCreateState(102);
		onShelf.setName("城市之光");
		Reader.getInstance().getBookshelfManager().addBook(102);
		ActivityRecommendInfo info = create("周末读物");

		info.findViewById(R.id.bn_add_search).performClick();
		ActivitySelectBookFromSearch search = next(info, ActivitySelectBookFromSearch.class);
		// Typing fills the suggestion list; clicking a suggestion runs the search whose results
		// are checked next.
		search.searchInput.setText("山河");
		ListView suggestions = search.findViewById(R.id.suggest_list);
		waitFor(suggestions::isShown);
		assertEquals(Arrays.asList("山河远行"), rows(suggestions, R.id.suggest_text));
		suggestions.performItemClick(null, 0, 0);
		ListView results = search.findViewById(R.id.result_list);
		waitFor(() -> rows(results, R.id.item_title_text).size() == 1);
		// A fresh row view from the adapter is enough to reach the add button; the click opens the
		// reason dialog on the search screen.
		results.getAdapter().getView(0, null, results).findViewById(R.id.search_book_add_button).performClick();
		((EditText) search.dialog.findViewById(R.id.editRecommendReason)).setText("少年一路向北");
		// Confirming the reason adds the book and closes the search screen, returning to the info
		// screen.
		search.dialog.findViewById(R.id.recommend_done).performClick();
		assertTrue(search.isFinishing());

		info.findViewById(R.id.bn_add_shelf).performClick();
		ActivitySelectBookFromBookList shelf = next(info, ActivitySelectBookFromBookList.class);
		ListView shelfList = shelf.findViewById(R.id.shelf_book_list);
		assertEquals(Arrays.asList("城市之光"), rows(shelfList, R.id.book_list_item_title));
		shelfList.getAdapter().getView(0, null, shelfList).findViewById(R.id.book_list_add_button).performClick();
		assertTrue(shelf.isFinishing());
		// Books appear in the order they were added: the search pick first, then the shelf pick.
		assertEquals(Arrays.asList("山河远行", "城市之光"), books(info));

		// Leaving the info screen saves the list; the modify request carries the books in order,
		// each with its id and reason.
		info.onBackPressed();
		waitFor(info::isFinishing);
		JSONArray saved = last("/member_modify_recommend.php").getJSONArray("books");
		assertEquals(101, saved.getJSONObject(0).getInt("id"));
		assertEquals("少年一路向北", saved.getJSONObject(0).getString("desc"));
		assertEquals(102, saved.getJSONObject(1).getInt("id"));
	}

	@Test
	public void aBookIsRemovedOrGivenAReasonByALongPress() throws Exception {
		login(member("书友丁"));
		ActivityRecommendInfo info = create("长按书单");
		// updateBook fills the list directly with two books and reasons, skipping the pickers this
		// test does not need.
		info.bookList.updateBook(new BookInfo(new JSONObject().put("id", 101).put("name", "山河远行")), "好看");
		info.bookList.updateBook(new BookInfo(new JSONObject().put("id", 103).put("name", "长安旧事")), "也好看");
		ListView list = info.findViewById(R.id.info_book_list);

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Item 1 of the long-press dialog edits the reason; an empty reason is refused with a
		// toast and the dialog stays usable.
		chooseInDialog(1);
		info.recommendDialog.findViewById(R.id.recommend_done).performClick();
		assertEquals("请输入推荐语", toast());
		info.recommendInput.setText("改过的推荐语");
		info.recommendDialog.findViewById(R.id.recommend_done).performClick();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("改过的推荐语", ((TextView) row.findViewById(R.id.recommend_book_item_desc)).getText().toString());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		// Item 0 removes the book at the pressed position, leaving only the first book.
		chooseInDialog(0);
		assertEquals(Arrays.asList("山河远行"), books(info));
	}

	/**
	 * The tag input is hidden until the add button is tapped; it may still be shown after a
	 * confirm, so the button is tapped only when needed.
	 */
	private static void addTag(ActivityEditTag edit, String tag) {
		if (!edit.findViewById(R.id.add_tag_input).isShown()) {
			assertTrue(clickText(edit.findViewById(R.id.tagbuttonlist), "添加"));
		}
		((EditText) edit.findViewById(R.id.add_tag_input)).setText(tag);
		edit.findViewById(R.id.addTag_confirm).performClick();
	}

	@Test
	public void tagsTakeTwoToFiveCharactersNoRepeatsAtMostThreeAndFindTheList() throws Exception {
		login(member("书友戊"));
		ActivityRecommendInfo info = create("标签书单");
		View tags = info.findViewById(R.id.tagbuttonlistlabel);
		waitFor(() -> clickText(tags, "编辑"));
		ActivityEditTag edit = next(info, ActivityEditTag.class);
		// One character and six characters are both refused before any tag is added.
		addTag(edit, "书");
		assertEquals("请输入2到5个字！", toast());
		addTag(edit, "六个字的标签");
		assertEquals("请输入2到5个字！", toast());
		addTag(edit, "科幻");
		addTag(edit, "科幻");
		assertEquals("您已添加此标签！", toast());
		addTag(edit, "推理");
		addTag(edit, "悬疑");
		// Four tags are accepted on screen, but OK refuses more than three, and nothing reaches
		// the server.
		addTag(edit, "历史");
		edit.findViewById(R.id.btnOK).performClick();
		assertEquals("设置标签数超过上限", toast());
		assertTrue(server.received("/set_recommend_tags.php").isEmpty());

		// Tapping a tag chip, shown as the tag text followed by " ×", removes that tag; three tags
		// remain and OK then sends them in order.
		assertTrue(clickText(edit.findViewById(R.id.tagbuttonlist), "历史 ×"));
		edit.findViewById(R.id.btnOK).performClick();
		waitFor(edit::isFinishing);
		assertEquals(new JSONArray(Arrays.asList("科幻", "推理", "悬疑")).toString(),
				last("/set_recommend_tags.php").getJSONArray("tags").toString());
		// The editor's result is handed back by hand so the info screen reloads its tags; tapping
		// a new tag then finds this list.
		shadowOf(info).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
		waitFor(() -> clickText(tags, "推理"));
		ActivityTagRecommendList tagged = next(info, ActivityTagRecommendList.class);
		waitFor(() -> !ProgressHud.isShowing(tagged));
		assertEquals(Arrays.asList("标签书单"), rows((ListView) tagged.findViewById(R.id.tag_recommend_list), R.id.recommend_list_item_title));
	}

	@Test
	public void anotherUsersListIsCollectedAndUncollected() throws Exception {
		// pendingList is a static the info screen reads when it starts, so it must be set before
		// the build; with no login, the list belongs to another user.
		ActivityRecommendInfo.pendingList = new BookCollection(5002, "都市夜读", "下班路上读的都市故事。", 30);
		ActivityRecommendInfo info = Robolectric.buildActivity(ActivityRecommendInfo.class).setup().get();
		waitFor(() -> books(info).size() == 1);
		assertEquals("城市之光", books(info).get(0));
		assertTrue(text(info, R.id.poster).startsWith("夜行人"));
		assertFalse(info.findViewById(R.id.info_edit_bar).isShown());
		// Collecting hides the button at once, but the request is sent asynchronously, so the test
		// waits for it before reading its body.
		info.findViewById(R.id.bn_collect).performClick();
		assertEquals("收藏成功！", toast());
		assertFalse(info.findViewById(R.id.bn_collect).isShown());
		waitFor(() -> !server.received("/favor_recommend.php").isEmpty());
		assertEquals(5002, last("/favor_recommend.php").getInt("id"));

		ActivityCollectRecommendlist collected = Robolectric.buildActivity(ActivityCollectRecommendlist.class).setup().get();
		ListView list = collected.findViewById(R.id.my_recommend_list);
		assertEquals(Arrays.asList("都市夜读"), rows(list, R.id.recommend_list_item_title));
		// Item 0 of the dialog uncollects the list, and its row disappears at once.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		chooseInDialog(0);
		assertEquals("已取消收藏！", toast());
		assertTrue(rows(list, R.id.recommend_list_item_title).isEmpty());
	}

	@Test
	public void ownListsComeFromTheServerAndOneIsDeleted() throws Exception {
		String phone = member("书友己");
		// The list is created with the token of a separate login at the stub, as from another
		// phone, so the app can learn of it only from the server.
		post("/member_create_recommend.php", new JSONObject().put("title", "另一台手机上的书单").put("token", tokenElsewhere(phone)));
		login(phone);
		ActivityMyRecommendlist mine = Robolectric.buildActivity(ActivityMyRecommendlist.class).setup().get();
		ListView list = mine.findViewById(R.id.my_recommend_list);
		waitFor(() -> rows(list, R.id.recommend_list_item_title).equals(Arrays.asList("另一台手机上的书单")));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Deleting removes the row at once; the delete request follows asynchronously, and after
		// it the manager holds no lists.
		chooseInDialog(0);
		assertTrue(rows(list, R.id.recommend_list_item_title).isEmpty());
		waitFor(() -> !server.received("/member_delete_recommend.php").isEmpty());
		assertEquals(0, Reader.getAppApi().getShelfManager().getRecommendManager().size());
	}
}
