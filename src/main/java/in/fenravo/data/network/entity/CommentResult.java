package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A Comment plus the point value that came back with it.
 */
public class CommentResult extends Comment {

  @SerializedName("point")
  private int point;

  public int getPoint() {
    return point;
  }

  @Override
  public String toString() {
    return "CommentResult{" +
        "id=" + getCommentId() +
        ", point=" + point +
        '}';
  }
}
