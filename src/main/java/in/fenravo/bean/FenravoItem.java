/*
 * Holds one feed entry. fromEntity builds it from a network Joke: it drops unsupported types,
 * copies and trims fields, parses numeric strings, derives param with parseDuration, then routes
 * media URLs with processUrls. The order in fromEntity matters because parseDuration and
 * processUrls both branch on fenravoType, which is only set in the parse block. Items travel
 * between components as a Parcel, written and read field by field in one fixed order.
 * setUserAction keeps upCount and downCount in step with the user's vote, and static factories
 * build placeholder and test items.
 */
package in.fenravo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import common.util.log.Logger;
import in.fenravo.App;
import in.fenravo.data.network.entity.GodComment;
import in.fenravo.data.network.entity.JMedia;
import in.fenravo.data.network.entity.Joke;
import in.fenravo.data.network.entity.Labels;
import in.fenravo.router.UrlRouter;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The Fenravo Item Info.
 */

public class FenravoItem implements Parcelable {
    public int fenravoId = 0, fenravoType = 0, authorId = 0;
    public String authorName = "";
    public String authorIcon = "";
    public String title = "";
    public String summary = "";
    public String mediaUrl = "";
    public String mediaUrlOriginal = "";
    public String mediaPreviewUrl = "";
    public String mediaPreUrlOriginal = "";
    public String authorIconFormat = "";
    public String imageFormat = "";
    public String param = "";           //For video: duration; for type 1: a color
    public int commentCount = 0;
    /**
     * userAction -1 means no vote. Per setUserAction, 0 counts toward upCount and 1 toward
     * downCount.
     */
    public int upCount = 0, downCount = 0, userAction = -1;
    public String shareUrl = "";
    /**
     * These defaults remain whenever fromEntity's parse block fails before reaching width or
     * height.
     */
    public int width = 400, height = 300;
    public long createTime = 0;
    public long publishTime = 0;
    public int status = 0;

    public boolean isVerified = false, isAnonymous = false;

    public int follow = -1;

    public List<Labels> labels;

    public int playCount=0;

    public int injoys;

    public String userCityName, userCountryName;

    public GodComment godComment;
    public ArrayList<JMedia> subMedias;

    public int shareCount = 0;

    public int verifyLevel = 0;

    public boolean isSelected = false;

    public boolean isContributeItem = false;

    public int rejectReason = 0;

    /**
     * Builds a type 2 item with id -1 and fixed 200 by 200 size and marker strings.
     */
    public static FenravoItem createTestItem() {
        FenravoItem item = new FenravoItem();
        item.fenravoId = -1;
        item.width = 200;
        item.height = 200;
        item.authorIcon = "test";
        item.authorName = "   ";
        item.mediaPreviewUrl = "test";
        item.mediaUrl = "test";
        item.fenravoType = 2;
        return item;
    }

    /**
     * The millisecond clock is cast to int, so the id keeps only the low 32 bits and may be
     * negative. The empty title becomes " - " followed by that id.
     */
    public static FenravoItem createTestVideoItem() {
        FenravoItem item = new FenravoItem();
        item.fenravoId = (int) System.currentTimeMillis();
        item.title += " - " + item.fenravoId;
        item.mediaPreviewUrl = "https://media.example/res/demo/watermark_test/152514137366661.png";
        item.mediaUrl = "http://media.example/res/demo/watermark_test/152514137366661.mp4";
        item.fenravoType = 5;
        item.width = 640;
        item.height = 352;
        item.labels = new ArrayList<>();
        return item;
    }

    /**
     * Routes the media and preview URLs of media types through the app's router. Nothing changes
     * when no router is set. This needs fenravoType already parsed.
     */
    private void processUrls() {
        UrlRouter router = App.getInstance().getMediaRouter();
        if (router == null) {
            return;
        }
        // Only these six types carry routed media. The other types keep their URLs as given.
        if (fenravoType == 5 || fenravoType == 2 || fenravoType == 3 || fenravoType == 4 || fenravoType == 13 || fenravoType == 12) {
            mediaUrl = router.route(mediaUrl);
            mediaUrlOriginal = router.route(mediaUrlOriginal);
            mediaPreviewUrl = router.route(mediaPreviewUrl);
            mediaPreUrlOriginal = router.route(mediaPreUrlOriginal);
            // For type 5 the scheme is swapped after routing. String.replace changes every
            // "https:" in the text, not just the leading one.
            if (fenravoType == 5) {
                mediaUrl = mediaUrl.replace("https:", "http:");
                mediaUrlOriginal = mediaUrlOriginal.replace("https:", "http:");
            }
        }
    }

    /**
     * Two items are equal when their ids match and their summaries are equal. A null summary makes
     * an item unequal to everything, itself included.
     */
    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof FenravoItem
                && summary != null && fenravoId == ((FenravoItem) obj).fenravoId
                && summary.equals(((FenravoItem) obj).summary);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order of the Parcel constructor. Booleans go as single
     * bytes, labels as a generic list and subMedias as a typed list of JMedia.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.fenravoId);
        dest.writeInt(this.fenravoType);
        dest.writeInt(this.authorId);
        dest.writeString(this.authorName);
        dest.writeString(this.authorIcon);
        dest.writeString(this.title);
        dest.writeString(this.summary);
        dest.writeString(this.mediaUrl);
        dest.writeString(this.mediaUrlOriginal);
        dest.writeString(this.mediaPreviewUrl);
        dest.writeString(this.mediaPreUrlOriginal);
        dest.writeString(this.authorIconFormat);
        dest.writeString(this.imageFormat);
        dest.writeString(this.param);
        dest.writeInt(this.commentCount);
        dest.writeInt(this.upCount);
        dest.writeInt(this.downCount);
        dest.writeInt(this.userAction);
        dest.writeString(this.shareUrl);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeLong(this.createTime);
        dest.writeLong(this.publishTime);
        dest.writeInt(this.status);
        dest.writeList(this.labels);
        dest.writeByte(this.isVerified ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAnonymous ? (byte) 1 : (byte) 0);
        dest.writeInt(this.follow);
        dest.writeInt(this.playCount);
        dest.writeInt(this.injoys);
        dest.writeParcelable(this.godComment, flags);
        dest.writeTypedList(this.subMedias);
        dest.writeString(this.userCityName);
        dest.writeString(this.userCountryName);
        dest.writeInt(this.shareCount);
        dest.writeInt(this.verifyLevel);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isContributeItem ? (byte) 1 : (byte) 0);
        dest.writeInt(this.rejectReason);
    }

    /**
     * Placeholder rows use type -2 with a fixed 460 by 30 size. The id tells the bottom
     * placeholder (1) from the top one (0).
     */
    public static FenravoItem createPlaceholder(boolean isBottom) {
        FenravoItem item = new FenravoItem();
        if (isBottom) {
            item.fenravoId = 1;
        } else {
            item.fenravoId = 0;
        }
        item.width = 460;
        item.height = 30;
        item.fenravoType = -2;
        return item;
    }

    @Override
    public String toString() {
        return "FenravoItem{" +
                "fenravoId=" + fenravoId +
                ", fenravoType=" + fenravoType +
                ", authorId=" + authorId +
                ", authorName='" + authorName + '\'' +
                ", authorIcon='" + authorIcon + '\'' +
                ", title='" + title + '\'' +
                ", summary='" + summary + '\'' +
                ", mediaUrl='" + mediaUrl + '\'' +
                ", mediaUrlOriginal='" + mediaUrlOriginal + '\'' +
                ", mediaPreviewUrl='" + mediaPreviewUrl + '\'' +
                ", mediaPreUrlOriginal='" + mediaPreUrlOriginal + '\'' +
                ", authorIconFormat='" + authorIconFormat + '\'' +
                ", imageFormat='" + imageFormat + '\'' +
                ", param='" + param + '\'' +
                ", commentCount=" + commentCount +
                ", upCount=" + upCount +
                ", downCount=" + downCount +
                ", userAction=" + userAction +
                ", shareUrl='" + shareUrl + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", createTime=" + createTime +
                ", publishTime=" + publishTime +
                ", status=" + status +
                ", labels=" + labels +
                ", isVerified=" + isVerified +
                ", isAnonymous=" + isAnonymous +
                ", follow=" + follow +
                ", playCount=" + playCount +
                ", injoys=" + injoys +
                ", godComment=" + godComment +
                ", subMedias=" + subMedias +
                ", userCityName='" + userCityName + '\'' +
                ", userCountryName='" + userCountryName + '\'' +
                ", shareCount=" + shareCount +
                ", verifyLevel=" + verifyLevel +
                ", isSelected=" + isSelected +
                ", isContributeItem=" + isContributeItem +
                ", rejectReason=" + rejectReason +
                '}';
    }

    /**
     * A type is accepted only when it is non-null, non-empty and listed in
     * AppConstants.categoryIds.
     */
    public static boolean isUnsupportedType(String type) {
        return type == null || "".equals(type) ||
                !AppConstants.categoryIds.contains(type);
    }

    /**
     * Returns null for unsupported types, and for type 9 when CommonUtils.isYoutubeInstalled is
     * false. Otherwise it returns a new item with its own copies of godComment, subMedias and
     * labels.
     */
    public static FenravoItem fromEntity(Joke e) {
        if (isUnsupportedType(e.getFenravoType())) {
            Logger.warn("Unsupport joke Type! joke:" + e);
            return null;
        }
        if (Integer.valueOf(e.getFenravoType()) == 9 && !CommonUtils.isYoutubeInstalled) {
            Logger.warn("No install Youtube App! joke:" + e);
            return null;
        }

        FenravoItem newItem = new FenravoItem();

        newItem.fenravoId = e.getFenravoId();
        // Title, summary and both media URLs are trimmed. The original preview URL is copied as
        // is.
        newItem.title = e.getTitle().trim();
        // A non-numeric author id leaves authorId at 0.
        try {
            newItem.authorId = Integer.valueOf(e.getAuthorId());
        } catch (NumberFormatException nfe) {
            //ignore
        }
        newItem.authorName = e.getAuthorName();
        newItem.authorIcon = e.getAuthorIconUrl();
        newItem.summary = e.getSummary().trim();
        newItem.mediaUrl = e.getMediaUrlWithFallback().trim();
        newItem.mediaUrlOriginal = e.getPlayableMediaUrl().trim();
        newItem.mediaPreviewUrl = e.getPreviewUrlWithFallback().trim();
        newItem.mediaPreUrlOriginal = e.getPreviewUrl();
        newItem.authorIconFormat = e.getAuthorIconFormat();
        newItem.imageFormat = e.getImageFormat();
        newItem.shareUrl = e.getFullShareUrl();
        newItem.createTime = e.getCreateTime();
        newItem.publishTime = e.getPublishTime();
        newItem.status = e.getStatus();
        // The raw level is kept in verifyLevel, and AppConstants.isVerifiedLevel turns it into the
        // boolean.
        newItem.isVerified = AppConstants.isVerifiedLevel(e.getIsVerified());
        newItem.verifyLevel = e.getIsVerified();
        // Only the exact value 1 marks the item anonymous.
        newItem.isAnonymous = e.getIsAnonymous()==1;
        newItem.follow = -1;
        newItem.playCount = e.getPlayCount();
        newItem.injoys = e.getInjoys();
        newItem.userCityName = e.getUserCityName();
        newItem.userCountryName = e.getUserCountryName();
        newItem.shareCount = e.getShareCount();
        newItem.rejectReason = e.getReasonDetail();
        // godComment is never null after this. It stays an empty object when the entity has none.
        newItem.godComment = new GodComment();
        if (e.getGodComment() != null) {
            newItem.godComment.setCommentId(e.getGodComment().getCommentId());
            newItem.godComment.setAccountId(e.getGodComment().getAccountId());
            newItem.godComment.setNickName(e.getGodComment().getNickName());
            newItem.godComment.setUserImage(e.getGodComment().getUserImageUrl());
            newItem.godComment.setUserImageNew(e.getGodComment().getUserImageNew());
            newItem.godComment.setContent(e.getGodComment().getContent());
            newItem.godComment.setUserImageFormat(e.getGodComment().getUserImageFormat());
        }
        // Each resource is copied into a fresh JMedia. The "New" URLs come from getUrl and
        // getPreviewUrl.
        newItem.subMedias = new ArrayList<>();
        if (e.getFenravoResources()!=null && e.getFenravoResources().size()>0) {
            for (JMedia media : e.getFenravoResources()) {
                JMedia newJM = new JMedia();
                newJM.setMediaId(media.getMediaId());
                newJM.setSubType(media.getSubType());
                newJM.setSubTitle(media.getSubTitle());
                newJM.setMediaUrl(media.getMediaUrl());
                newJM.setMediaUrlNew(media.getUrl());
                newJM.setMediaPreviewUrl(media.getMediaPreviewUrl());
                newJM.setMediaPreviewUrlNew(media.getPreviewUrl());
                newItem.subMedias.add(newJM);
            }
        }
        // labels is always a non-null list here, empty when the entity has no labels.
        newItem.labels = new ArrayList<>();
        if (e.getLabels()!=null && e.getLabels().size()>0) {
            for (Labels labels : e.getLabels()) {
                Labels newLbl = new Labels();
                newLbl.setLabelId(labels.getLabelId());
                newLbl.setLabelName(labels.getLabelName());
                newLbl.setWeight(labels.getWeight());
                newItem.labels.add(newLbl);
            }
        }
        // The parses run in sequence and share one catch, so the first failure leaves that field
        // and every later one at its default. For example, a width of "abc" keeps width 400,
        // height 300, the three counts at 0 and userAction at -1, while fenravoType is already
        // set.
        try {
            newItem.fenravoType = Integer.parseInt(e.getFenravoType());
            newItem.width = Integer.parseInt(e.getWidth());
            newItem.height = Integer.parseInt(e.getHeight());
            newItem.commentCount = Integer.parseInt(e.getCommentCount());
            newItem.upCount = Integer.parseInt(e.getUpCount());
            newItem.downCount = Integer.parseInt(e.getDownCount());
            newItem.userAction = Integer.parseInt(e.getUserAction());
        } catch (Exception exc) {
            Logger.debug(exc.getLocalizedMessage());
        }
        // parseDuration switches on fenravoType, so it must run after the parse block above.
        newItem.param = newItem.parseDuration(e.getParam());
        // For type 1, parseDuration has already returned null, so param becomes a random entry of
        // labelColors. With 5 colours and a random draw of 0.73, the index is (int) 3.65, which is
        // 3.
        if (newItem.fenravoType == 1) {
            newItem.param = String.valueOf(AppConstants.labelColors[
                    (int) (AppConstants.labelColors.length * Math.random())]);
        }
        // Routing runs only after fenravoType is known, because processUrls picks its types from
        // it.
        newItem.processUrls();
        // Type 13 plays its preview, so mediaUrl takes the already routed preview URL.
        if (newItem.fenravoType == 13) {
            newItem.mediaUrl = newItem.mediaPreviewUrl;
        }
        return newItem;
    }

    public FenravoItem() {
    }

    /**
     * labels is created first because readList fills an existing list rather than making one.
     * subMedias is rebuilt through JMedia.CREATOR to match writeTypedList.
     */
    protected FenravoItem(Parcel in) {
        this.fenravoId = in.readInt();
        this.fenravoType = in.readInt();
        this.authorId = in.readInt();
        this.authorName = in.readString();
        this.authorIcon = in.readString();
        this.title = in.readString();
        this.summary = in.readString();
        this.mediaUrl = in.readString();
        this.mediaUrlOriginal = in.readString();
        this.mediaPreviewUrl = in.readString();
        this.mediaPreUrlOriginal = in.readString();
        this.authorIconFormat = in.readString();
        this.imageFormat = in.readString();
        this.param = in.readString();
        this.commentCount = in.readInt();
        this.upCount = in.readInt();
        this.downCount = in.readInt();
        this.userAction = in.readInt();
        this.shareUrl = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.createTime = in.readLong();
        this.publishTime = in.readLong();
        this.status = in.readInt();
        this.labels = new ArrayList<>();
        in.readList(this.labels, Labels.class.getClassLoader());
        this.isVerified = in.readByte() != 0;
        this.isAnonymous = in.readByte() != 0;
        this.follow = in.readInt();
        this.playCount = in.readInt();
        this.injoys = in.readInt();
        this.godComment = in.readParcelable(GodComment.class.getClassLoader());
        this.subMedias = in.createTypedArrayList(JMedia.CREATOR);
        this.userCityName = in.readString();
        this.userCountryName = in.readString();
        this.shareCount = in.readInt();
        this.verifyLevel = in.readInt();
        this.isSelected = in.readByte() != 0;
        this.isContributeItem = in.readByte() != 0;
        this.rejectReason = in.readInt();
    }

    /**
     * Moves the counts along with the vote. Starting from no vote with upCount 10,
     * setUserAction(0) gives upCount 11, and a later setUserAction(-1) brings it back to 10.
     * Calling it again with the current vote leaves the counts unchanged.
     */
    public void setUserAction(int action) {
        if (action == -1) {
            if (userAction == 0) {
                upCount--;
            } else if (userAction == 1) {
                downCount--;
            }
        } else {
            if (userAction != action) {
                if (action == 0) {
                    upCount++;
                } else if (action == 1) {
                    downCount++;
                }
            }
        }

        userAction = action;
    }

    public void setFenravoId(int fenravoId) {
        this.fenravoId = fenravoId;
    }

    /**
     * Setting the type here does not rerun parseDuration or processUrls.
     */
    public void setFenravoType(int fenravoType) {
        this.fenravoType = fenravoType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setAuthorIcon(String authorIcon) {
        this.authorIcon = authorIcon;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setMediaPreviewUrl(String mediaPreviewUrl) {
        this.mediaPreviewUrl = mediaPreviewUrl;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Required by Parcelable to rebuild items and arrays of items from a Parcel.
     */
    public static final Creator<FenravoItem> CREATOR = new Creator<FenravoItem>() {
        @Override
        public FenravoItem createFromParcel(Parcel source) {
            return new FenravoItem(source);
        }

        @Override
        public FenravoItem[] newArray(int size) {
            return new FenravoItem[size];
        }
    };

    /**
     * Type 5 reads the duration from param JSON and keeps the text before '.', dropping a leading
     * "00:". So "00:01:23.45" gives "01:23" and "01:02:03.5" gives "01:02:03". A duration with
     * no '.' is kept whole. Types 6, -2, 12 and 13 pass param through; every other
     * type gives null.
     */
    private String parseDuration(String s) {
        switch (fenravoType) {
            case 5: {
                // Gson returns null for a null string. Malformed JSON makes fromJson throw
                // JsonSyntaxException out of this method.
                Gson gson = new GsonBuilder().create();
                VideoParams param = gson.fromJson(s, VideoParams.class);
                if (param != null && param.getDuration() != null) {
                    String dur = param.getDuration();
                    // When there is no '.', end is the full length, so the whole duration is kept.
                    int end = dur.indexOf(".") < 0 ? dur.length() : dur.indexOf(".");
                    if (dur.startsWith("00:")) {
                        return dur.substring(3, end);
                    } else {
                        return dur.substring(0, end);
                    }
                }
                // A missing or null duration falls out of the switch and gives null.
                break;
            }
            case 6:
                return s;
            case -2:
                return s;
            case 12:
            case 13:
                return s;
        }
        return null;
    }

}
