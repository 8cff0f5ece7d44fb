/*
 * List adapter over a BookList: each row is a BookItemView bound to the book at its position. A
 * recycled row view is rebound instead of building a new one.
 */
package cn.velderio.yueduqi.ui.stat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.velderio.yueduqi.BookItemView;
import cn.velderio.yueduqi.model.BookList;

import java.util.ArrayList;

public class ItemAdapter extends BaseAdapter {

	private BookList books;
	private Context context;
	/**
	 * Every BookItemView this adapter has created, appended once when it is built.
	 */
	private ArrayList views = new ArrayList();
	
	public ItemAdapter(Context cxt, BookList books){
		this.context = cxt;
		this.books = books;
	}
	
	@Override
	public int getCount() {
		return books.getCount();
	}

	@Override
	public Object getItem(int position) {
		return books.getBook(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookItemView v = null;
		// A new view is built only when the list has none to recycle. Otherwise the recycled view
		// is reused and rebound below.
		if (convertView == null){
			v = new BookItemView(context);
			views.add(v);
		}else{
			v = (BookItemView)convertView;
		}

		v.setBookItem(books.getBook(position));

		return v;
	}

}
