/*
 * Lists the pages an ad can be shown from, each with an integer code. Declaration order differs
 * from code order (kPaiHang is 1), and fromValue returns kUnKnow for an unmatched code.
 */
package cn.velderio.yueduqi.model.ad;

public enum PageSource {
	
	kUnKnow(0),
	kReadLastPage(2),
	kMain(3),
	kPaiHang(1),
	kJingPin(4),
	kBookInfo(5),
	kJokeAndNews(6),
	;
	
	private int value;
	
	PageSource(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return this.value;
	}
	
	public static PageSource fromValue(int value){
		for (PageSource source : PageSource.values()) {
			if (source.getValue() == value) {
				return source;
			}
		}
		
		return kUnKnow;
	}
}
