/*
 * A list row that shows a book's cover, name, author and description, and redraws the cover when
 * its image source reports a load. setBookItem moves this row's listener registration from the
 * previous book's cover source to the new one, so only the shown cover updates the row. recycle
 * drops the last registration when the row is discarded.
 */
package cn.velderio.yueduqi;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velderio.yueduqi.model.Book;
import cn.velderio.yueduqi.model.book.ImageListener;
import cn.velderio.yueduqi.model.book.ImageSource;

public class BookItemView extends LinearLayout implements ImageListener {
    private TextView nameView;
    private TextView authorView;
    private ImageView coverView;
    private TextView descriptionView;
    private ImageSource imageSource;

    public BookItemView(Context context) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.book_item, this, true);

        nameView = (TextView) findViewById(R.id.book_item_name);
        authorView = (TextView) findViewById(R.id.book_item_author);
        coverView = (ImageView) findViewById(R.id.book_item_cover);
        descriptionView = (TextView) findViewById(R.id.book_item_description);
    }

    public void recycle() {
        if (this.imageSource != null) {
            this.imageSource.removeListener(this);
        }
    }

    public void setBookItem(Book book) {
        // The book is kept as the view's tag, so getTag on this row returns it.
        setTag(book);

        // Unregister from the previous cover first; otherwise the old source would still call
        // onLoaded on this reused row.
        if (this.imageSource != null) {
            this.imageSource.removeListener(this);
        }

        this.imageSource = book.getCover();
        this.imageSource.addListener(this);

        // Shows whatever bitmap the source holds now; onLoaded replaces it once loading finishes.
        coverView.setImageBitmap(this.imageSource.getBitmap());
        nameView.setText(book.getName());
        authorView.setText(book.getAuthor());
        descriptionView.setText(book.getDescription());
    }

    @Override
    public void onLoaded(boolean ok) {
        // On a failed load the current image is left as it is.
        if (ok) {
            coverView.setImageBitmap(this.imageSource.getBitmap());
        }
    }
}
