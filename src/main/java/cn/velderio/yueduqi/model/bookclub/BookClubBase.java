/*
 * Empty abstract base for book club data objects; ChaserRank extends it.
 */
package cn.velderio.yueduqi.model.bookclub;

public abstract class BookClubBase {
}
