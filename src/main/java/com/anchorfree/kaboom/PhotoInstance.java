/*
 * Pairs a photo file with the upload task started for it. Each instance gets its id from one
 * counter shared by the whole process. Equality and hashing use both the id and the file.
 */
package com.anchorfree.kaboom;

import com.anchorfree.kaboom.core.task.UploadTask;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class PhotoInstance {
  private static final AtomicInteger idCounter=new AtomicInteger(0);
  /**
   * Each construction takes the next value of the shared counter, starting at 1, so ids differ
   * between instances within a process.
   */
  private long id=idCounter.incrementAndGet();
  private File file;
  private UploadTask uploadTask;

  public long getId() {
    return id;
  }

  public File getFile() {
    return file;
  }

  public void setFile(File file) {
    this.file=file;
  }

  public UploadTask getUploadTask() {
    return uploadTask;
  }

  public void setUploadTask(UploadTask uploadTask) {
    this.uploadTask=uploadTask;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    PhotoInstance that=(PhotoInstance) o;

    if (id != that.id)
      return false;
    // Equal only when both files are null or the files are equal.
    return !(file != null ? !file.equals(that.file) : that.file != null);

  }

  @Override
  public int hashCode() {
    // Folds the 64-bit id into an int by XORing its high and low halves, then mixes in the file's
    // hash with the usual 31 multiplier.
    int result=(int) (id ^ (id >>> 32));
    result=31 * result + (file != null ? file.hashCode() : 0);
    return result;
  }
}
