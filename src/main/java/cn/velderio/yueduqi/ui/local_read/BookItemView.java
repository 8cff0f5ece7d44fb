/*
 * List row that inflates scan_book_item into itself and shows one file's name, its extension and
 * its size in kilobytes, plus a check image and an imported label whose visibility the caller
 * switches. setFile must run before getFilePath, which dereferences the stored file. The public
 * checked flag holds the value of the last setCheckState call.
 */
package cn.velderio.yueduqi.ui.local_read;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velderio.yueduqi.R;

import java.io.File;

public class BookItemView extends LinearLayout {
    private TextView nameView;
    private ImageView coverView;
    private TextView infoView;
    private ImageView checkView;
    private TextView importedView;
    public boolean checked = false;
    private File file;

    public BookItemView(Context context) {
        super(context);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.scan_book_item,this,true);
        nameView = (TextView) findViewById(R.id.name);
        coverView = (ImageView) findViewById(R.id.cover);
        infoView = (TextView) findViewById(R.id.info);
        checkView = (ImageView) findViewById(R.id.checkbox);
        importedView = (TextView) findViewById(R.id.imported);
    }

    /**
     * Returns the text after the last dot; with no dot, a trailing dot or an empty name it returns
     * the input unchanged, so "notes" gives "notes", "a.txt." gives "a.txt." and null gives null.
     */
    public String getExtension(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int i = filename.lastIndexOf('.');

            if ((i > -1) && (i < (filename.length() - 1))) {
                return filename.substring(i + 1);
            }
        }
        return filename;
    }
    
    /**
     * Both branches show the same bitmap passed in, so the caller picks the checked or unchecked
     * image; only the flag differs.
     */
    public void setCheckState(boolean check,Bitmap checked) {
        if (check) {
            this.checked = true;
            checkView.setImageBitmap(checked);
        } else {
            this.checked = false;
            checkView.setImageBitmap(checked);
        }
    }
    
    public File getFile() {
        return file;
    }
    
    public String getFilePath() {
        return file.getAbsolutePath();
    }

    public void setFile(File file) {
        this.file = file;
        nameView.setText(file.getName());
        String bookExtension = getExtension(file.getName().toString());
        double length = file.length();

        // Size in KiB with two decimals, e.g. 15360 bytes shows as "txt  15.00k".
        double k = length / 1024;
        infoView.setText(bookExtension+"  "+String.format("%.2f", k)+"k");
    }
    
    public void setHasImportView(boolean has) {
        if (has) {
            importedView.setVisibility(View.VISIBLE);
        } else {
            importedView.setVisibility(View.GONE);
        }
    }
    
    public void setimaCheckView(boolean has) {
        if (has) {
            checkView.setVisibility(View.VISIBLE);
        } else {
            checkView.setVisibility(View.GONE);
        }
    }
}
