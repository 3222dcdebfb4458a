package in.fenravo.social.entities;

/**
 * Share info for a comment; the comment text goes ahead of the content in the shared text.
 */
public class CommentShareInfo extends ShareInfo {

    private String comment = "";

    public String getComment() {
        return comment;
    }
}
