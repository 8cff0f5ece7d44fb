/*
 * Feeds a fixed BookList to a list view as BookItemView rows. Every row it builds is tracked, so
 * recycleItems can unhook them all from their cover sources.
 */
package cn.velderio.yueduqi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.velderio.yueduqi.model.BookList;

import java.util.ArrayList;

public class BookShelfAdapter extends BaseAdapter {
    private Context context;
    private BookList bookList;
    private ArrayList<BookItemView> items = new ArrayList<BookItemView>();

    public BookShelfAdapter(Context context, BookList bookList) {
        this.context = context;
        this.bookList = bookList;
    }

    /**
     * Stops each tracked row listening to its cover, then empties the tracking list.
     */
    public void recycleItems() {
        for (BookItemView item : items) {
            item.recycle();
        }
        items.clear();
    }

    @Override
    public int getCount() {
        return this.bookList.getCount();
    }

    @Override
    public Object getItem(int position) {
        return this.bookList.getBook(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookItemView bookItem;

        if (convertView == null) {
            bookItem = new BookItemView(this.context);
            // Rows are recorded only when created, so each appears once in items.
            this.items.add(bookItem);
        } else {
            bookItem = (BookItemView) convertView;
        }

        bookItem.setBookItem(this.bookList.getBook(position));

        return bookItem;
    }
}
