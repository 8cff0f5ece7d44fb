/*
 * Loads the list of chased sections for one book. load posts the book id and starts a task; on
 * success its callback fills the list through parseSections, and it then tells the listener the
 * outcome. The same list object is cleared and refilled on each parse, so a reference taken from
 * getSections sees the new contents.
 */
package cn.velderio.yueduqi.model.bookclub;

import cn.velderio.net.ApiClient;
import cn.velderio.net.SimpleTask;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChaseSectionLoader extends SectionLoader {
    /**
     * Read by the task callback; when it is null the outcome is not reported to anyone.
     */
    LoadCallback listener;
    
    private ArrayList sections = new ArrayList<ChaseSection>();
    private int bookId;

    public ChaseSectionLoader(int bookId) {
        this.bookId = bookId;
    }

    @Override
    public ArrayList getSections() {
        return sections;
    }

    @Override
    public void setListener(LoadCallback listener) {
        this.listener = listener;
    }
    
    /**
     * A missing chase_sections array leaves the list empty; elements that are not objects are
     * skipped.
     */
    public void parseSections(JSONObject obj) {
        sections.clear();
        JSONArray jsonArray = obj.optJSONArray("chase_sections");
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject secObj = jsonArray.optJSONObject(i);
            if (secObj != null) {
                ChaseSection section = new ChaseSection(secObj);
                sections.add(section);
            }
        }        
    }

    @Override
    public void load() {
        JSONObject req = new JSONObject();
        try {
            req.put("bid", bookId);
        } catch (JSONException e) {}

        ServerUrls.addHeaders(req);
        String url = ServerUrls.getApiUrl("get_chase_section_list.php");
        ApiClient client = Reader.getInstance().getNetworkHelper();
                
        // Unlike the detail and list loads, the third task argument here is always true, whatever
        // the login state.
        new SimpleTask(url, client, true, req, new ChaseSectionLoaderCallback(this)).start();
    }
}
