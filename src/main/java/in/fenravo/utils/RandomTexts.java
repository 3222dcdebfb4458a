/*
 * Fixed English reply texts and eight pickers, each returning one of three of them at random. Each
 * of the 24 strings is returned by exactly one picker. The fields are public and not final, so
 * assigning one changes what its picker returns from then on.
 */
package in.fenravo.utils;

public class RandomTexts {

  /**
   * The order of these fields does not follow the pickers' grouping; only a picker's three
   * branches decide which texts it can return.
   */
  public static String postThumbUpText = "Thumb up to this excellent post!\ud83d\udc4d";

  public static String postLikeRequestText = "Check my post & give me a like!\u2764\ufe0f";

  public static String funnyCompliment = "You have talent to make me laugh! \ud83d\ude02\ud83d\ude02\ud83d\ude02";

  public static String funnyPostsPromo = "I also have funny posts. Visit mine.\ud83d\ude0a";

  public static String funnyContentPraise = "Very funny content! You deserve this.\ud83c\udf81";

  public static String followInviteWhy = "Hi! Why not follow me back?\ud83d\ude1b";

  public static String followInviteFriends = "Follow back & let's be friends!\ud83d\ude0a";

  public static String followFanText = "Hey I'm big fan. Follow back plz.";

  public static String creatorEnvyText = "I envy you. Fenravo Creator!";

  public static String profileClapText = "Excellent profile! Clap Clap.\ud83d\udc4f\ud83d\udc4f\ud83d\udc4f";

  public static String profileGoodText = "Your profile looks good. \ud83d\udc4d";

  public static String bestPostText = "Best post of the day!\ud83d\udc51";

  public static String likesComingText = "Likes and Comments are on the way!\ud83c\udf89";

  public static String osmPostText = "Must be an osm post!\u2764\ufe0f\u2764\ufe0f";

  public static String humorKingText = "1st step to become a humor king.\ud83d\udc51";

  public static String oopsRetryText = "Oops\u2026plz check what's wrong.\ud83d\ude41";

  public static String sorryNextTimeText = "Sorry\u2026 Post a better one next time";

  public static String commentSuperbText = "Your comment is superb! \ud83d\udc4d";

  public static String commentFunnierText = "Comment is funnier than post\ud83d\ude02\ud83d\ude02";

  public static String commentKingText = "Real comment king! \ud83d\udc51";

  public static String osmShareText = "Osm post! Sharing to my friends now.";

  public static String sharingPostText = "I\u2019m sharing your post. Check mine plz.";

  public static String loveShareText = "Love your post! Gonna share it.";

  public static String funnyContentReminder = "Remember: we need funny contents!\ud83d\ude0d";

  /**
   * Math.random() is in [0, 1), so multiplying by 3 and casting gives 0, 1 or 2, and adding 1
   * gives 1 to 3 with about equal chance. For example, 0.7 gives 2.1, then 2, then pos 3, which
   * returns funnyCompliment. Every picker below uses the same scheme.
   */
  public static String randomLikeText() {
    // pos is never 0 or 4, so the final return is reached exactly when pos is 3.
    int pos = (int) (Math.random() * 3) + 1;
    if (pos == 1) {
      return postThumbUpText;
    } else if (pos == 2) {
      return postLikeRequestText;
    }
    return funnyCompliment;
  }

  public static String randomCommentText() {
    int pos = (int) (Math.random() * 3) + 1;
    if (pos == 1) {
      return commentSuperbText;
    } else if (pos == 2) {
      return commentFunnierText;
    }
    return commentKingText;
  }

  public static String randomFunnyText() {
    int pos = (int) (Math.random() * 3) + 1;
    if (pos == 1) {
      return funnyContentPraise;
    } else if (pos == 2) {
      return creatorEnvyText;
    }
    return bestPostText;
  }

  public static String randomFollowText() {
    int pos = (int) (Math.random() * 3) + 1;
    if (pos == 1) {
      return followInviteWhy;
    } else if (pos == 2) {
      return followInviteFriends;
    }
    return followFanText;
  }

  public static String randomFailText() {
    int pos = (int) (Math.random() * 3) + 1;
    if (pos == 1) {
      return oopsRetryText;
    } else if (pos == 2) {
      return sorryNextTimeText;
    }
    return funnyContentReminder;
  }

  public static String randomLikesComingText() {
    int pos = (int) (Math.random() * 3) + 1;
    if (pos == 1) {
      return likesComingText;
    } else if (pos == 2) {
      return osmPostText;
    }
    return humorKingText;
  }

  public static String randomShareText() {
    int pos = (int) (Math.random() * 3) + 1;
    if (pos == 1) {
      return osmShareText;
    } else if (pos == 2) {
      return sharingPostText;
    }
    return loveShareText;
  }

  public static String randomProfileText() {
    int pos = (int) (Math.random() * 3) + 1;
    if (pos == 1) {
      return profileClapText;
    } else if (pos == 2) {
      return profileGoodText;
    }
    return funnyPostsPromo;
  }
}
