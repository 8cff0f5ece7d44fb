/*
 * Provides the chapter list for an EpubBook by parsing the book's navigation document into
 * NavPoint entries with a NavMapHandler. Through CatalogSource it exposes the count, titles and
 * reading index. The reading index is read from and written to the owner's chapterIndex. The
 * listener, refresh and request methods do nothing.
 */
package cn.velderio.yueduqi.ui.local_read.epub;

import android.widget.Toast;

import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.cache.CatalogSource;
import cn.velderio.yueduqi.model.cache.ProgressListener;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class EpubCatalog implements CatalogSource {

	public ArrayList entries = new ArrayList();

	private NavMapHandler handler = null;
	private String baseHref;
	private EpubBook owner;

	public EpubCatalog(EpubBook owner) {
		this.owner = owner;
		// The path is taken once, so the catalog keeps reading the file the owner pointed to when
		// it was created.
		baseHref = owner.getFilePath();
	}
	
	/**
	 * Parses only while the list is empty, so repeat calls keep the existing entries and return
	 * true. An exception returns false and may leave a partly filled list.
	 */
	private boolean parseCatalog(){
		boolean ret = true;
		if(entries.size() == 0){
			handler = new NavMapHandler(entries);
			try{
				
				a.a.a.b.f nlibzipFile = new a.a.a.b.f();
				a.a.a.a.b_2 root = nlibzipFile.b(baseHref, "UTF-8");
				String text = new String(root.b());
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				reader.setContentHandler(handler);
				// Every external entity or DTD resolves to empty input, so the parser reads no
				// outside files.
				reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
				reader.parse(new InputSource(new StringReader(text)));
				
			}catch(Exception e){
				e.printStackTrace();
				ret = false;
			}
		}
		return ret;
	}

	@Override
	public void addListener(ProgressListener listener) {
		
	}

	@Override
	public int count() {
		return entries.size();
	}

	@Override
	public String titleAt(int index) {
		return ((NavPoint) entries.get(index)).title;
	}

	@Override
	public int readingIndex() {
		return owner.chapterIndex;
	}

	@Override
	public void removeListener(ProgressListener listener) {
		
	}

	@Override
	public int currentChapterId() {
		return 0;
	}

	/**
	 * An out-of-range index only shows a toast, and the current index is a no-op. Otherwise reload
	 * resets the offset, saves and loads the chapter before progress is pushed to the callback.
	 */
	@Override
	public void setReadingIndex(int index) {
		
		if(index >= 0 && index < entries.size()) {
			if(owner.chapterIndex != index){
				owner.chapterIndex = index;
				owner.reload();
				owner.notifyProgress();
			}
		}else {
			Reader.getInstance().showToast("invalid index: " + index,
	                Toast.LENGTH_SHORT);
		}

	
	}

	@Override
	public boolean needsRefresh() {
		return false;
	}

	@Override
	public boolean requestCatalog() {
		return false;
	}

	public boolean loadCatalog() {
		return parseCatalog();
	}

}
