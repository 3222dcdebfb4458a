/*
 * Gson-mapped language choice that pairs display text with a value; equality depends on the value
 * alone.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class Language {

  @SerializedName("text")
  private String text;

  @SerializedName("value")
  private String value;

  public Language() {
    this.value = "";
    this.text = "";

  }

  public String getText() {
    return text;
  }

  public String getValue() {
    return value;
  }

  /**
   * Compares only value, so two entries with different text but the same value are equal. The
   * other entry's value must be non-null, because equals is called on it.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Language) {
      Language other = (Language) obj;
      return other.value.equals(this.value);
    }

    return false;
  }

  @Override
  public String toString() {
    return "Language{" +
        "value='" + value + '\'' +
        ", text='" + text + '\'' +
        '}';
  }

  public void setText(String text) {
    this.text = text;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
