package cn.velderio.yueduqi.model.cache;

import java.io.File;

import cn.velderio.util.AppUtil;
import cn.velderio.util.ScanTaskBase;

/**
 * Removes a directory that deleteFiles has already renamed off the book path.
 */
class StaleFileDeleter extends ScanTaskBase {
  private final File file;

  public StaleFileDeleter(File dir) {
    this.file = dir;
  }

  @Override
  protected Object doInBackground(Object... params) {
    AppUtil.delete(this.file);
    return null;
  }
}
