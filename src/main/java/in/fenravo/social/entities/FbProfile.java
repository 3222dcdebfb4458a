/*
 * Holds a profile decoded from JSON, with each field bound to the JSON key named in its
 * `@SerializedName` annotation. Only `id`, `name` and `picture` have getters, and the image URL is
 * read through `getPicture().getData().getUrl()`. The nested `Properties` and `FieldsBuilder`
 * build an Android `Bundle` whose `"fields"` entry lists the requested field names, joined by
 * commas.
 */
package in.fenravo.social.entities;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;

import in.fenravo.utils.JsonUtils;

import java.util.HashSet;
import java.util.Set;

public class FbProfile {


    /**
     * Gson matches the annotation strings, not the Java names, so a field can be renamed safely
     * but changing an annotation string stops that key from being filled.
     */
    @SerializedName("verified")
    private boolean verified;
    @SerializedName("link")
    private String link;
    @SerializedName("id")
    private String id;
    @SerializedName("age_range")
    private AgeRange ageRange;
    @SerializedName("locale")
    private String locale;
    @SerializedName("picture")
    private Picture picture;
    @SerializedName("name")
    private String name;
    @SerializedName("gender")
    private String gender;
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("timezone")
    private String timezone;
    @SerializedName("email")
    private String email;
    @SerializedName("location")
    private Location2 location;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Picture getPicture() {
        return picture;
    }

    @Override
    public String toString() {
        return "FbProfile{" +
            "verified=" + verified +
            ", link='" + link + '\'' +
            ", id='" + id + '\'' +
            ", ageRange=" + ageRange +
            ", locale='" + locale + '\'' +
            ", picture=" + picture +
            ", name='" + name + '\'' +
            ", gender='" + gender + '\'' +
            ", birthday='" + birthday + '\'' +
            ", timezone=" + timezone +
            ", email='" + email + '\'' +
            ", location=" + location +
            '}';
    }


    /**
     * The `Bundle` is filled once, in the private constructor, so `FieldsBuilder.build()` is the
     * only way to get one; `getBundle()` hands back that same mutable instance each time.
     */
    public static class Properties {

        private final Bundle bundle = new Bundle();

        public Bundle getBundle() {
            return bundle;
        }

        /**
         * The names are joined at construction time, so fields added to the builder afterwards
         * never reach an already built bundle; the order follows `HashSet` iteration, not the
         * order of the `addField` calls.
         */
        private Properties(FieldsBuilder builder) {
            // requested fields are sent as a comma separated list
            bundle.putString("fields", JsonUtils.joinIterator(builder.pendingFields.iterator(), ","));

        }

        public static class FieldsBuilder {

            /**
             * Being a set, it drops duplicates: adding `"email"` twice sends it once. It is
             * package-private so that the `Properties` constructor can read it directly.
             */
            Set<String> pendingFields = new HashSet<>();

            public FieldsBuilder addField(String fieldName) {
                pendingFields.add(fieldName);
                return this;
            }

            /**
             * Each call makes a new `Properties` from the current set, and the builder stays
             * usable for more fields and further builds.
             */
            public Properties build() {
                return new Properties(this);
            }

        }

    }

    /**
     * Mirrors the nesting `picture.data.url` in the JSON, so the URL sits two objects below the
     * profile.
     */
    public class Picture {
        @SerializedName("data")
        private PictureData data;

        public PictureData getData() {
            return data;
        }
    }

    public class PictureData {
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public static class AgeRange {

    }

    public class Location2 {

    }


}
