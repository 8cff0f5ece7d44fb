/*
 * Search front end: hot keywords, the current search keyword, a finish listener and the paged
 * suggestion list for that keyword.
 */
package cn.velderio.yueduqi.model.search;

import cn.velderio.yueduqi.model.BookList;

import java.util.List;

public interface SearchService {
    public List getKeywords();
    public void setKeyword(String keyword);
    public void setListener(SearchListener listener);
    
    public BookList getSuggestions();
}
