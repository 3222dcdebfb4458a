package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A Comment plus the point value and the comment count that came back with it.
 */
public class CommentResult extends Comment {

  @SerializedName("point")
  private int point;

  @SerializedName("count")
  private int count;

  public int getPoint() {
    return point;
  }

  public int getCount() {
    return count;
  }

  @Override
  public String toString() {
    return "CommentResult{" +
        "id=" + getCommentId() +
        ", point=" + point +
        '}';
  }
}
