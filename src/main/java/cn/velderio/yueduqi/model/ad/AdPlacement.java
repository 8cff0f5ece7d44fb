/*
 * Lists ad placements, each with a fixed integer code. fromValue scans every constant and returns
 * kUnKnow for an unmatched code such as 9.
 */
package cn.velderio.yueduqi.model.ad;

public enum AdPlacement {
		
		kUnKnow(0),
		kBanner(1),
		kRecommend(2),
		kPopup(3),
		kNotification(4),
		//书籍信息推荐
		kBookInfoRecommend(5),
		kTabYule(6),
		;
		
		private int value;
		
		AdPlacement(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return this.value;
		}
		
		public static AdPlacement fromValue(int value){
			for (AdPlacement placement : AdPlacement.values()) {
				if (placement.getValue() == value) {
					return placement;
				}
			}
			
			return kUnKnow;
		}
		
	}
