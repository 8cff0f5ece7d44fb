/*
 * Keeps one ChaserRank per book id, created on first request; because the rank does not store its
 * id, callers have to pass that same id to loadRank.
 */
package cn.velderio.yueduqi.model.bookclub;

import android.util.SparseArray;

public class ChaserRankPool {
    static final ChaserRankPool INSTANCE =
            new ChaserRankPool();
    
    SparseArray ranks = new SparseArray();
    
    public static ChaserRankPool getInstance() {
        return INSTANCE;
    }
    
    public ChaserRank getRank(int bookId) {
        ChaserRank rank =
                (ChaserRank) ranks.get(bookId);
        if (rank == null) {
            rank = new ChaserRank();
            ranks.put(bookId, rank);
        }
        
        return rank;
    }
}
