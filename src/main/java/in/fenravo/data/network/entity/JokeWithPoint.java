/*
 * A Joke with an extra point value, read from the "point" key and 0 when absent.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class JokeWithPoint extends Joke{

  @SerializedName("point")
  private int point;

  public JokeWithPoint() {
    super();
  }

  public int getPoint() {
    return point;
  }
}
