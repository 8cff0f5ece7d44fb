/*
 * A chapter row that keeps its checked state through the Checkable interface. When checked it
 * shows the check mark and clears the name's white background; when unchecked it hides the mark
 * and restores the white.
 */
package cn.velderio.yueduqi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChapterCheckableView extends LinearLayout implements Checkable {
    private TextView chapterNameView;
    private View checkMark;
    private boolean checked = false;

    public ChapterCheckableView(Context context) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.chapter_list_item, this, true);

        chapterNameView = (TextView) findViewById(R.id.chapter_list_item_name);
        checkMark = findViewById(R.id.chapter_list_check_mark);

        // Starts with the unchecked look, matching checked = false.
        this.chapterNameView.setBackgroundColor(0xFFFFFFFF);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    public void setChapterName(String chapterName) {
        this.chapterNameView.setText(chapterName);
    }

    @Override
    public void setChecked(boolean checked) {
        // An unchanged state returns early, so repeated calls cause no redraw.
        if (this.checked != checked) {
            this.checked = checked;

            if (checked) {
                this.checkMark.setVisibility(View.VISIBLE);
                // Color 0 is fully transparent.
                this.chapterNameView.setBackgroundColor(0);
            } else {
                // INVISIBLE rather than GONE keeps the mark's space, so the name does not shift
                // when toggled.
                this.checkMark.setVisibility(View.INVISIBLE);
                this.chapterNameView.setBackgroundColor(0xFFFFFFFF);
            }

            invalidate();
        }
    }

    @Override
    public void toggle() {
        setChecked(!this.checked);
    }

}
