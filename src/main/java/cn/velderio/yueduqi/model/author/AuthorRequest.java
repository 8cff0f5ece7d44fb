/*
 * Paged book list query for one author: the address comes from the shared URL table and the
 * request body carries only the current author name.
 */
package cn.velderio.yueduqi.model.author;

import cn.velderio.yueduqi.model.PagedBookList;
import cn.velderio.yueduqi.model.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorRequest extends PagedBookList {
    private String author;
    
    /**
     * Returns true only when the name differs from the stored one, so the caller resets paging
     * only on a real change; the first call always returns true because the stored name starts
     * null.
     */
    boolean setAuthor(String author) {
        if (this.author == null || !this.author.equals(author)) {
            this.author = author;
            return true;
        }
        
        return false;
    }

    @Override
    protected String getUrl() {
        return ServerUrls.getAuthorBooksUrl();
    }

    @Override
    protected JSONObject buildParams() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("author", author);
        } catch (JSONException e) {}

        return obj;
    }
}
